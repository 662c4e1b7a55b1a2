package com.zoho.creator.zml.android.model

import android.graphics.Color

/** A parsed ZML page: its rows and page settings. */
class ZMLPage(val pageRows: List<PageRow>) {
    var bgColor: Int = Color.parseColor("#F5F5F5")
    /** "card" draws rows and columns as cards; anything else is the plain layout. */
    var displayType = ""
    /** "stacked" when the page is laid out for a narrow screen. */
    var layoutType = ""
    var isPrintEnabled = false
    var isPdfEnabled = false
    /** The page's client tasks as JSON ({"tasks":[...]}), run when it loads. */
    var clientTaskString: String? = null

    fun getAllElements(): List<PageElement> {
        val all = ArrayList<PageElement>()
        fun walk(element: PageElement) {
            all.add(element)
            if (element is PageElementContainer) {
                for (i in 0 until element.childCount) {
                    element.getChildElement(i)?.let { walk(it) }
                }
            }
        }
        pageRows.forEach { walk(it) }
        return all
    }

    fun getExternalDataElements(): List<PageElement> = getAllElements().filter { it.hasExternalData }

    fun getExternalDataElementIds(): List<String> = getExternalDataElements().map { it.name }

    /** The elements that show records of the given form (an empty form link name matches none). */
    fun getRelatedElements(appOwner: String, appLinkName: String, formLinkName: String): List<RelatedElement> =
        getAllElements().filter {
            formLinkName.isNotEmpty() && it.dataFormLinkName == formLinkName
                    && (it.dataAppLinkName == null || it.dataAppLinkName == appLinkName)
                    && (it.dataOwner == null || it.dataOwner == appOwner)
        }.map { RelatedElement(it.elementId, it.name, it.elementType) }
}
