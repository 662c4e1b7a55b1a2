/*
 * Resolves the report URL for one pivot report placeholder in a parsed HTML page and points the
 * page at that URL. The component is rebuilt from the placeholder's owner, app and component link
 * names, then passed to the pivot URL lookup. If that lookup fails, the element is left untouched.
 * An iframe placeholder only gets its src set. Any other tag is swapped in the document tree for a
 * titled, fixed-height, scrollable box that holds a new iframe.
 */
package com.zoho.creator.ui.page.viewmodel

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil
import com.zoho.creator.ui.page.model.PivotElementData
import org.jsoup.nodes.Element
import org.jsoup.parser.Tag

internal suspend fun HTMLPageViewModel.fetchAndHandlePivotReportURL(pivotReportElement: PivotElementData) {
    val reportURL: String? = try {
        ZOHOCreatorReportUtil.getPivotReportURL(
            ZCComponent(
                ZCApplication(
                    pivotReportElement.appOwnerName,
                    pivotReportElement.appLinkName,
                    pivotReportElement.appLinkName,
                    false,
                    null
                ),
                pivotReportElement.compType,
                pivotReportElement.compLinkName,
                pivotReportElement.compLinkName,
                -1
            )
        )
    } catch (e: ZCException) {
        e.printStackTrace()
        // Returning here skips every DOM change, so the placeholder keeps whatever content it had
        // before.
        return
    }
    try {
        val pivotViewElement = pivotReportElement.pivotViewElement
        // Only the tag name chooses the path, and an existing iframe keeps its other attributes
        // and its place in the tree.
        if (pivotViewElement.tagName() == "iframe") {
            pivotViewElement.attr("src", reportURL.toString())
            pivotViewElement.attr("loading", "lazy")
        } else {
            // Replace the placeholder with a titled, scrollable container holding the report iframe
            val surroundingDiv = Element(Tag.valueOf("div"), "")
            val componentNameHeaderElement = Element(Tag.valueOf("h4"), "")
            componentNameHeaderElement.attr("style", "padding-left:8px;padding-right:8px;")
            componentNameHeaderElement.text(
                getComponentDisplayName(
                    pivotReportElement.appLinkName,
                    pivotReportElement.appOwnerName,
                    pivotReportElement.compLinkName
                ).toString()
            )
            surroundingDiv.appendChild(componentNameHeaderElement)
            val viewElement = Element(Tag.valueOf("div"), "")
            val divElementVal = "width:100%;height:400px;overflow-x:scroll;overflow-y:scroll;"
            if (pivotViewElement.hasAttr("class")) {
                viewElement.attr("class", pivotViewElement.attr("class"))
            }
            if (pivotViewElement.hasAttr("style")) {
                // The base sizing rules come first so that the element's own style overrides them
                // under the CSS cascade. For example, an original height:200px comes after
                // height:400px and wins.
                viewElement.attr("style", divElementVal + pivotViewElement.attr("style"))
            } else {
                viewElement.attr("style", divElementVal)
            }

            val reportIframeElement = Element(Tag.valueOf("iframe"), "")
            reportIframeElement.attr("src", reportURL.toString())
            reportIframeElement.attr("frameborder", "0")
            reportIframeElement.attr("scrolling", "auto")
            reportIframeElement.attr("loading", "lazy")
            reportIframeElement.attr("style", "box-sizing:border-box;width:100%;height:100%;")
            viewElement.appendChild(reportIframeElement)
            surroundingDiv.appendChild(viewElement)
            // The new container takes the placeholder's place in its parent, and the old element
            // leaves the document along with any children.
            pivotViewElement.replaceWith(surroundingDiv)
        }
    } catch (e: ZCException) {
        e.printStackTrace()
    }
}
