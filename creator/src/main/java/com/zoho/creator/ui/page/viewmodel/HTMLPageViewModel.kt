/*
 * Turns a page's HTML into the HTML shown, resolving the creator components it names.
 * fetchHtmlPage takes the first snippet's HTML from the ZML of zcComponent. parseHtmlData parses
 * HTML with Jsoup, runs resolveEmbeddedComponents and posts the serialized document to
 * htmlContent. Resolution groups components by app for launchComponentSectionLoads, then passes
 * pivot charts and tables to launchPivotReportLoads, awaiting each wave before the next.
 */
package com.zoho.creator.ui.page.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.page.model.EmbedComponentInfo
import com.zoho.creator.ui.page.model.PivotElementData
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.parser.ZMLParser
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * An HTML page. Its HTML may name components of creator apps in elements carrying
 * `data-zc-component="<component>"` (or `"<owner>/<app>/<component>"`; the page's own app
 * otherwise): their types are looked up, and each pivot chart or table is rewritten into an iframe
 * of its report. The finished HTML is posted to [htmlContent].
 */
class HTMLPageViewModel(application: Application) : PageBaseViewModel(application) {

    /**
     * Keyed by "owner/appLinkName"; read by getComponentDisplayName.
     */
    val sectionsCache = HashMap<String, List<ZCSection>>()
    val componentDetailsCache = ArrayList<ZCComponent>()
    val htmlContent = MutableLiveData<String>()

    /** Fetches the page's HTML (a ZML page written as HTML) and prepares it. */
    fun fetchHtmlPage(properties: AsyncProperties) {
        viewModelScope.launch {
            val html = executeAsync(getApplication(), properties) {
                val zml = com.zoho.creator.framework.utils.ZOHOCreatorPageUtil.getZMLStringForPage(zcComponent, false)
                val page = ZMLParser.getZMLPage(zml)
                // Only the first PageSnippet counts; with none the result is an empty string
                // rather than null.
                page.getAllElements().filterIsInstance<PageSnippet>().firstOrNull()?.htmlContent ?: ""
            }
            // A null result is treated as failure, and nothing is passed on.
            if (html != null) {
                ParsedHtmlResultLambda(this@HTMLPageViewModel, html).invokeSuspend()
            }
        }
    }

    /**
     * Checks each section's componentsWithSameInstance, then its hiddenComponents, before moving
     * to the next section, and returns the first component whose link name matches; null sections
     * or no match give null.
     */
    fun getComponentFromSections(sections: List<ZCSection>?, componentLinkName: String): ZCComponent? {
        sections?.forEach { section ->
            section.componentsWithSameInstance.firstOrNull { it.componentLinkName == componentLinkName }?.let { return it }
            section.hiddenComponents?.firstOrNull { it.componentLinkName == componentLinkName }?.let { return it }
        }
        return null
    }

    /** The name of a component from the app's sections or details fetched so far, else its link name. */
    fun getComponentDisplayName(appLinkName: String, appOwner: String, componentLinkName: String): String {
        val sections = sectionsCache["$appOwner/$appLinkName"]
        val component = getComponentFromSections(sections, componentLinkName)
            ?: componentDetailsCache.firstOrNull { it.componentLinkName == componentLinkName }
        return component?.componentName ?: componentLinkName
    }

    fun parseHtmlData(html: String) {
        // viewModelScope runs on the main thread, so htmlContent is set directly once resolution
        // has returned.
        viewModelScope.launch {
            val document = Jsoup.parse(html)
            resolveEmbeddedComponents(document)
            htmlContent.value = document.outerHtml()
        }
    }

    private suspend fun resolveEmbeddedComponents(document: Document) {
        val owner = if (isComponentAvailable()) zcComponent.appOwner else ""
        val app = if (isComponentAvailable()) zcComponent.appLinkName else ""
        val components = ArrayList<EmbedComponentInfo>()
        for (element in document.select("[data-zc-component]")) {
            // Example: "ownerA/app1/orders" gives owner ownerA, app app1 and component orders;
            // "orders" alone takes the page's owner and app.
            val parts = element.attr("data-zc-component").split("/")
            components.add(if (parts.size >= 3) EmbedComponentInfo(parts[0], parts[1], parts[2], element)
            else EmbedComponentInfo(owner, app, parts[0], element))
        }
        if (components.isEmpty()) {
            return
        }
        val byApp = HashMap<String, ArrayList<EmbedComponentInfo>>()
        // The key matches the "owner/app" format of sectionsCache, and each app's components end
        // up in one list.
        components.forEach { byApp.getOrPut("${it.appOwnerName}/${it.appLinkName}") { ArrayList() }.add(it) }
        // coroutineScope returns only when every coroutine launched inside it has finished, so
        // componentType is read below after these loads complete.
        coroutineScope { launchComponentSectionLoads(this@HTMLPageViewModel, byApp) }
        val pivots = ArrayList<PivotElementData>()
        components.forEach {
            val type = it.componentType
            // Components whose type is still null, or of any other type, are skipped.
            if (type == ZCComponentType.PIVOT_CHART || type == ZCComponentType.PIVOT_TABLE) {
                pivots.add(PivotElementData(it.appOwnerName, it.appLinkName, it.componentLinkName, type, it.element))
            }
        }
        // Also awaited, so parseHtmlData serializes the document only after the pivot loads end.
        coroutineScope { launchPivotReportLoads(this@HTMLPageViewModel, pivots) }
    }
}
