package com.zoho.creator.zml.android.model

import android.graphics.Color

/**
 * One element of a ZML page. elementId is unique in the page (it also serves as the element view's
 * id); name is the id the ZML gives the element, which the page's data calls use.
 */
abstract class PageElement(val elementId: Int, val elementType: Int, val name: String) {
    var action: PageAction? = null
    var bgColor: Int = Color.TRANSPARENT
    /** The title shown above the element. */
    var title: Title? = null
    /** A title that only holds its space (hidden), so elements in a column line up. */
    var titleInternal: Title? = null
    /** "auto", "fill", "40%" or a size in dp; empty keeps the layout's default. */
    var width: String = ""
    var height: String = ""
    var marginLeft = 0f
    var marginTop = 0f
    var marginRight = 0f
    var marginBottom = 0f
    /** 111 centre, 112 left, 113 right; 0 keeps the default. */
    var hAlignInternal = 0
    /** 101 middle, 102 top, 103 bottom; 0 keeps the default. */
    var vAlignInternal = 0
    var parentElement: PageElementContainer? = null
    /** The form whose records this element shows (owner, app, form link name), when it shows any. */
    var dataOwner: String? = null
    var dataAppLinkName: String? = null
    var dataFormLinkName: String? = null
    /** The element's content is fetched apart from the page (the page's external data call). */
    var hasExternalData = false

    companion object {
        const val ROW = 1
        const val COLUMN = 2
        const val GAUGE = 3
        const val PANEL_ROW = 4
        const val PANEL_COLUMN = 5
        const val VIEWER = 6
        const val WIDGET = 7
        const val PANEL = 8
        const val BUTTON = 9
        const val IMAGE = 10
        const val TEXT = 11
        const val CHART = 12
        const val EMBED = 13
        const val SNIPPET = 14
        const val SEARCH = 15
    }
}

/** An element holding others: a row, a column or a panel. */
abstract class PageElementContainer(elementId: Int, elementType: Int, name: String) : PageElement(elementId, elementType, name) {
    private val children = ArrayList<PageElement>()

    val childCount get() = children.size

    /** The child at an index, or (for a number past the indices) the child with that element id. */
    fun getChildElement(indexOrElementId: Int): PageElement? =
        children.getOrNull(indexOrElementId) ?: children.firstOrNull { it.elementId == indexOrElementId }

    fun addChildElement(element: PageElement) {
        element.parentElement = this
        children.add(element)
    }

}

/** What tapping an element does: actionType with its parameters (204 open a URL, 206 share, ...). */
class PageAction(val actionType: Int) {
    val paramsMap = HashMap<String, String>()

    /** The text a share action hands on. */
    fun getContentString(): String = paramsMap["content"] ?: ""

    companion object {
        const val OPEN_FORM = 201
        const val OPEN_REPORT = 202
        const val OPEN_PAGE = 203
        const val OPEN_URL = 204
        const val EXECUTE_FUNCTION = 205
        const val SHARE = 206
    }
}

class TextStyle {
    /** In dp (sp in list items). */
    var textSize = 14f
    var textColor: Int = Color.parseColor("#333333")
    var fontFamily: String? = null
    var isBold = false
    var isItalic = false
    var isUppercase = false
    var isUnderlineEnabled = false
}

class Title(val title: String, val textStyle: TextStyle)

/** bgType 50031: a gallery image; 50032: a file or URL image. */
class BackgroundImage(val bgType: Int, val bgImageValue: String?)

/** An element to refresh after a form's records change. */
class RelatedElement(val elementId: Int, val name: String, val elementType: Int)
