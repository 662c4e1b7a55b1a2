/*
 * Turns ZML text into a ZMLPage tree, and later puts fetched external data into that tree's
 * elements. getZMLPage parses the XML with DOM, then goes down it through parseContainer and
 * parseElement. One IdCounter hands ids out in document order, and every parent gets its id before
 * its children. setCommonAttributes puts size, margins, alignment, title, data form and action on
 * both containers and leaf elements. Tags it does not know are skipped, and missing or unreadable
 * colours fall back to defaults. parseAndSetExternalData and findRelatedElement work on a page
 * that is already built.
 */
package com.zoho.creator.zml.android.parser

import android.graphics.Color
import com.zoho.creator.zml.android.model.BackgroundImage
import com.zoho.creator.zml.android.model.ChartColumnData
import com.zoho.creator.zml.android.model.ChartDataSet
import com.zoho.creator.zml.android.model.ChartSeries
import com.zoho.creator.zml.android.model.GaugeRange
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageButton
import com.zoho.creator.zml.android.model.PageChart
import com.zoho.creator.zml.android.model.PageColumn
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.PageElementContainer
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageGauge
import com.zoho.creator.zml.android.model.PageImage
import com.zoho.creator.zml.android.model.PagePanel
import com.zoho.creator.zml.android.model.PageRow
import com.zoho.creator.zml.android.model.PageSearch
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.PageText
import com.zoho.creator.zml.android.model.PageWidget
import com.zoho.creator.zml.android.model.RelatedElement
import com.zoho.creator.zml.android.model.TextStyle
import com.zoho.creator.zml.android.model.Title
import com.zoho.creator.zml.android.model.Viewer
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.util.ZMLException
import com.zoho.creator.zml.android.util.ZMLUtil
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Reads ZML: `<zml>` (attributes bgColor, displayType, layoutType, print, pdf; an optional
 * `<clienttasks>` JSON) holding `<row>`s of `<column>`s of elements: text, image, button, panel
 * (`<pr>` rows of `<pc>` columns), embed, snippet, chart, gauge, widget, search and viewer.
 * `<zml><dsp>html</dsp></zml>` is a page written as HTML. Sizes are in dp; colours are "#rrggbb",
 * "#aarrggbb" or "transparent".
 */
object ZMLParser {

    /**
     * Ids count up from this value, one per element created. Each parse starts again from here.
     */
    private const val FIRST_ELEMENT_ID = 0xA00000

    /**
     * Colours for series that have none, taken by series index modulo the list size. Example: the
     * series at index 9 gets 9 % 8 = 1, the second colour.
     */
    private val defaultChartColors = listOf("#1E88E5", "#43A047", "#FB8C00", "#8E24AA", "#E53935", "#00ACC1", "#FDD835", "#6D4C41").map { Color.parseColor(it) }

    /** HTML font sizes 1 to 7, for sizes written that way. */
    private val htmlFontSizes = floatArrayOf(10f, 13f, 16f, 18f, 24f, 32f, 48f)

    @Throws(ZMLException::class)
    fun getZMLPage(zml: String): ZMLPage {
        // Any exception from the XML parser is wrapped in a ZMLException along with its message.
        val root = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(zml))).documentElement
        } catch (e: Exception) {
            throw ZMLException("Not ZML: " + e.message, e)
        }
        if (root.tagName != "zml") {
            throw ZMLException("The root element is <${root.tagName}>, not <zml>")
        }
        val ids = IdCounter()
        // If a dsp child is present, it wins: any rows are ignored and the page becomes one row
        // holding one column holding one HTML snippet.
        val html = children(root).firstOrNull { it.tagName == "dsp" }
        val rows = if (html != null) {
            listOf(htmlPageRow(html.textContent, ids))
        } else {
            // Only row tags directly under zml become page rows. The cast holds because
            // parseContainer makes a PageRow for "row".
            children(root).filter { it.tagName == "row" }.map { parseContainer(it, ids) as PageRow }
        }
        val page = ZMLPage(rows)
        // Leaves the ZMLPage default when bgColor is missing or unreadable.
        page.bgColor = color(root.getAttribute("bgColor"), page.bgColor)
        page.displayType = root.getAttribute("displayType")
        page.layoutType = root.getAttribute("layoutType")
        // Only the exact text "true" turns printing or PDF on. Any other value turns it off.
        page.isPrintEnabled = root.getAttribute("print") == "true"
        page.isPdfEnabled = root.getAttribute("pdf") == "true"
        // Null when there is no clienttasks child. Otherwise it is the trimmed JSON text.
        page.clientTaskString = children(root).firstOrNull { it.tagName == "clienttasks" }?.textContent?.trim()
        return page
    }

    /**
     * A mutable holder, so that every recursive call draws from and moves the same counter.
     */
    private class IdCounter {
        var next = FIRST_ELEMENT_ID
    }

    /**
     * Uses three ids in this order: row, column, snippet. All three have empty names. On a fresh
     * parse they are FIRST_ELEMENT_ID, +1 and +2.
     */
    private fun htmlPageRow(html: String, ids: IdCounter): PageRow {
        val row = PageRow(ids.next++, PageElement.ROW, "")
        val column = PageColumn(ids.next++, PageElement.COLUMN, "")
        val snippet = PageSnippet(ids.next++, "")
        snippet.htmlContent = html
        snippet.isHtmlPage = true
        column.addChildElement(snippet)
        row.addChildElement(column)
        return row
    }

    /**
     * Keeps element nodes only, so text and comment nodes between tags are dropped.
     */
    private fun children(element: Element): List<Element> {
        val list = ArrayList<Element>()
        val nodes = element.childNodes
        for (i in 0 until nodes.length) {
            (nodes.item(i) as? Element)?.let { list.add(it) }
        }
        return list
    }

    private fun parseContainer(node: Element, ids: IdCounter): PageElementContainer {
        // It is only called for row, pr, column, pc and panel tags, so the else branch is always
        // panel.
        val container = when (node.tagName) {
            "row" -> PageRow(ids.next++, PageElement.ROW, node.getAttribute("id"))
            "pr" -> PageRow(ids.next++, PageElement.PANEL_ROW, node.getAttribute("id"))
            "column" -> parseColumn(node, PageElement.COLUMN, ids)
            "pc" -> parseColumn(node, PageElement.PANEL_COLUMN, ids)
            else -> PagePanel(ids.next++, node.getAttribute("id"))
        }
        setCommonAttributes(container, node)
        // Children are added in document order. Tags that parseElement does not know return null
        // and are left out.
        for (child in children(node)) {
            parseElement(child, ids)?.let { container.addChildElement(it) }
        }
        return container
    }

    private fun parseColumn(node: Element, type: Int, ids: IdCounter): PageColumn {
        val column = PageColumn(ids.next++, type, node.getAttribute("id"))
        // Shorthand padding is the default for each side. Example: padding="8" with paddingTop="4"
        // gives 4 at the top and 8 on the other sides.
        val padding = number(node.getAttribute("padding"), 0f)
        column.paddingLeft = number(node.getAttribute("paddingLeft"), padding)
        column.paddingTop = number(node.getAttribute("paddingTop"), padding)
        column.paddingRight = number(node.getAttribute("paddingRight"), padding)
        column.paddingBottom = number(node.getAttribute("paddingBottom"), padding)
        column.borderWidth = number(node.getAttribute("borderWidth"), 0f)
        column.borderColor = color(node.getAttribute("borderColor"), 0)
        column.leftBorderColor = color(node.getAttribute("borderLeftColor"), 0)
        column.topBorderColor = color(node.getAttribute("borderTopColor"), 0)
        column.rightBorderColor = color(node.getAttribute("borderRightColor"), 0)
        column.bottomBorderColor = color(node.getAttribute("borderBottomColor"), 0)
        column.overlayColor = color(node.getAttribute("overlayColor"), Color.TRANSPARENT)
        column.backgroundImage = backgroundImage(node)
        // The column's value attribute holds its field placeholders. An empty value becomes null.
        column.fieldValues = node.getAttribute("value").ifEmpty { null }
        return column
    }

    /**
     * Returns null for tags it does not know. Container tags recurse through parseContainer, which
     * applies its own common attributes.
     */
    private fun parseElement(node: Element, ids: IdCounter): PageElement? {
        val name = node.getAttribute("id")
        val element: PageElement = when (node.tagName) {
            "row", "pr", "column", "pc", "panel" -> return parseContainer(node, ids)
            "text" -> PageText(ids.next++, name).apply {
                // The value attribute wins. If it is empty, the element's trimmed text content is
                // used.
                value = node.getAttribute("value").ifEmpty { node.textContent.trim() }
                textStyle = textStyle(node, "")
                prefixValue = node.getAttribute("prefix")
                suffixValue = node.getAttribute("suffix")
                // Prefix and suffix styles start from the element's own text style, so only the
                // attributes that differ need writing. When there is no prefix or suffix text, the
                // style stays null.
                prefixTextStyle = if (prefixValue.isEmpty()) null else textStyle(node, "prefix", textStyle)
                suffixTextStyle = if (suffixValue.isEmpty()) null else textStyle(node, "suffix", textStyle)
                renderAsHtml = node.getAttribute("html") == "true"
                textAlignment = when (node.getAttribute("textAlign")) {
                    "center" -> 802
                    "right" -> 803
                    else -> 801
                }
                // Read as a float and cut to an int, so "2.7" gives 2.
                numOfLines = number(node.getAttribute("numOfLines"), 0f).toInt()
            }
            "image" -> PageImage(ids.next++, name).apply {
                imageType = when (node.getAttribute("type")) {
                    "icon" -> 901
                    "gallery" -> 902
                    else -> 903
                }
                value = node.getAttribute("value").ifEmpty { null }
                isSolidIcon = node.getAttribute("solid") == "true"
                // Missing sizes and colours keep the PageImage defaults.
                iconSize = number(node.getAttribute("size"), iconSize)
                color = color(node.getAttribute("color"), color)
                cornerRadius = number(node.getAttribute("cornerRadius"), 0f)
            }
            "button" -> PageButton(ids.next++, name).apply {
                buttonText = node.getAttribute("text")
                buttonTextStyle = textStyle(node, "")
                // Only "pill" maps to 1001. Any other type gives 0.
                buttonType = if (node.getAttribute("type") == "pill") 1001 else 0
                cornerRadius = number(node.getAttribute("cornerRadius"), 0f)
            }
            "embed" -> PageEmbed(ids.next++, name).apply {
                type = node.getAttribute("type")
                appOwner = node.getAttribute("owner").ifEmpty { null }
                appLinkName = node.getAttribute("app").ifEmpty { null }
                componentLinkName = node.getAttribute("linkName").ifEmpty { null }
                queryString = node.getAttribute("params").ifEmpty { null }
            }
            "snippet" -> PageSnippet(ids.next++, name).apply {
                // Only type "url" gives 101. Everything else is HTML.
                type = if (node.getAttribute("type") == "url") 101 else 100
                url = node.getAttribute("url").ifEmpty { null }
                htmlContent = node.textContent.trim().ifEmpty { null }
            }
            "chart" -> parseChart(node, PageChart(ids.next++, name))
            "gauge" -> PageGauge(ids.next++, name).apply {
                // The gauge type goes through number, so a missing type keeps 1.
                gaugeType = number(node.getAttribute("type"), 1f).toInt()
                setGaugeValues(this, node.getAttribute("value"), node.getAttribute("valueString"), node.getAttribute("target"), node.getAttribute("max"))
                filledColor = color(node.getAttribute("filledColor"), filledColor)
                nonFilledColor = color(node.getAttribute("nonFilledColor"), nonFilledColor)
                needleColor = color(node.getAttribute("needleColor"), needleColor)
                targetMarkerColor = color(node.getAttribute("targetColor"), targetMarkerColor)
                displayName = node.getAttribute("displayName")
                progressValueStyle = textStyle(node, "value")
                targetValueStyle = textStyle(node, "target")
                minMaxValueStyle = textStyle(node, "minMax")
                // Only range children count. A missing from or to gives 0, and a bad colour gives
                // gray.
                children(node).filter { it.tagName == "range" }.forEach {
                    addRange(GaugeRange(number(it.getAttribute("from"), 0f).toDouble(), number(it.getAttribute("to"), 0f).toDouble(), color(it.getAttribute("color"), Color.GRAY)))
                }
            }
            "widget" -> PageWidget(ids.next++, name).apply { widgetUrl = node.getAttribute("url") }
            "search" -> PageSearch(ids.next++, name).apply {
                backgroundColor = color(node.getAttribute("bgColor"), backgroundColor)
                overlayColor = color(node.getAttribute("overlayColor"), overlayColor)
                backgroundImage = backgroundImage(node)
                placeholder = node.getAttribute("placeholder")
            }
            "viewer" -> Viewer(ids.next++, name).apply {
                // Copies every attribute, common ones such as id and width included, into params.
                val attributes = node.attributes
                for (i in 0 until attributes.length) {
                    params[attributes.item(i).nodeName] = attributes.item(i).nodeValue
                }
            }
            else -> return null
        }
        // Common attributes are set after the type-specific ones. Containers get theirs in
        // parseContainer instead.
        setCommonAttributes(element, node)
        return element
    }

    private fun setCommonAttributes(element: PageElement, node: Element) {
        element.bgColor = color(node.getAttribute("bgColor"), element.bgColor)
        element.width = node.getAttribute("width")
        element.height = node.getAttribute("height")
        // Shorthand margin is the default for each side, in the same way as column padding.
        val margin = number(node.getAttribute("margin"), 0f)
        element.marginLeft = number(node.getAttribute("marginLeft"), margin)
        element.marginTop = number(node.getAttribute("marginTop"), margin)
        element.marginRight = number(node.getAttribute("marginRight"), margin)
        element.marginBottom = number(node.getAttribute("marginBottom"), margin)
        // Unknown or missing align gives 0, which keeps the layout's default. valign works the
        // same way.
        element.hAlignInternal = when (node.getAttribute("align")) {
            "center" -> 111
            "left" -> 112
            "right" -> 113
            else -> 0
        }
        element.vAlignInternal = when (node.getAttribute("valign")) {
            "middle" -> 101
            "top" -> 102
            "bottom" -> 103
            else -> 0
        }
        val titleText = node.getAttribute("title")
        if (titleText.isNotEmpty()) {
            val title = Title(titleText, textStyle(node, "title"))
            // titleHidden="true" stores the title as a space-holding titleInternal instead of a
            // visible title.
            if (node.getAttribute("titleHidden") == "true") element.titleInternal = title else element.title = title
        }
        // Empty strings become null. ZMLPage.getRelatedElements reads a null owner or app as
        // matching any owner or app.
        element.dataOwner = node.getAttribute("owner").ifEmpty { null }
        element.dataAppLinkName = node.getAttribute("app").ifEmpty { null }
        element.dataFormLinkName = node.getAttribute("form").ifEmpty { null }
        element.hasExternalData = node.getAttribute("externalData") == "true"
        // Only the first action child is read. Its type maps to an action code, and all its other
        // attributes become parameters.
        children(node).firstOrNull { it.tagName == "action" }?.let { actionNode ->
            val action = PageAction(actionType(actionNode.getAttribute("type")))
            val attributes = actionNode.attributes
            for (i in 0 until attributes.length) {
                if (attributes.item(i).nodeName != "type") {
                    action.paramsMap[attributes.item(i).nodeName] = attributes.item(i).nodeValue
                }
            }
            element.action = action
        }
    }

    /**
     * A missing or unknown type falls back to OPEN_URL.
     */
    private fun actionType(type: String) = when (type) {
        "form" -> PageAction.OPEN_FORM
        "report" -> PageAction.OPEN_REPORT
        "page" -> PageAction.OPEN_PAGE
        "function" -> PageAction.EXECUTE_FUNCTION
        "share" -> PageAction.SHARE
        else -> PageAction.OPEN_URL
    }

    /**
     * With no bgImage there is no background image. A bgImageType of "gallery" gives 50031;
     * anything else gives 50032.
     */
    private fun backgroundImage(node: Element): BackgroundImage? {
        val value = node.getAttribute("bgImage").ifEmpty { return null }
        return BackgroundImage(if (node.getAttribute("bgImageType") == "gallery") 50031 else 50032, value)
    }

    /** The text style written with the given attribute prefix ("" for the element's own), over base. */
    private fun textStyle(node: Element, prefix: String, base: TextStyle? = null): TextStyle {
        // A non-empty prefix is joined to the capitalised name. Example: prefix "title" with
        // "size" reads titleSize.
        fun attribute(name: String) = node.getAttribute(if (prefix.isEmpty()) name else prefix + name.replaceFirstChar { it.uppercase() })
        val style = TextStyle()
        val size = attribute("size")
        // Whole numbers 1 to 7 are read as HTML font sizes; other values are read as dp. Example:
        // size="3" gives 16, size="12" gives 12, and size="0" gives 0.
        val sizeCode = size.toIntOrNull()
        style.textSize = if (sizeCode != null && sizeCode in 1..7) htmlFontSizes[sizeCode - 1] else number(size, base?.textSize ?: style.textSize)
        // Each attribute that is missing takes the base style's value, or the TextStyle default
        // when there is no base.
        style.textColor = color(attribute("color"), base?.textColor ?: style.textColor)
        style.fontFamily = attribute("font").ifEmpty { base?.fontFamily }
        style.isBold = flag(attribute("bold"), base?.isBold ?: false)
        style.isItalic = flag(attribute("italic"), base?.isItalic ?: false)
        style.isUppercase = flag(attribute("uppercase"), base?.isUppercase ?: false)
        style.isUnderlineEnabled = flag(attribute("underline"), base?.isUnderlineEnabled ?: false)
        return style
    }

    /**
     * An empty value keeps the default. Any non-empty value other than "true" gives false.
     */
    private fun flag(value: String, default: Boolean) = if (value.isEmpty()) default else value == "true"

    private fun number(value: String?, default: Float) = ZMLUtil.stringToFloat(value, default)

    /**
     * Blank gives the default and "transparent" gives TRANSPARENT. Text that Color.parseColor
     * rejects also falls back to the default, because it throws IllegalArgumentException.
     */
    private fun color(value: String?, default: Int): Int {
        if (value.isNullOrBlank()) return default
        if (value == "transparent") return Color.TRANSPARENT
        return try {
            Color.parseColor(value.trim())
        } catch (e: IllegalArgumentException) {
            default
        }
    }

    private fun parseChart(node: Element, chart: PageChart): PageChart {
        // A missing type keeps 601, and "legend" falls back to the current position.
        chart.chartType = number(node.getAttribute("type"), 601f).toInt()
        chart.legendPosition = node.getAttribute("legend").ifEmpty { chart.legendPosition }
        chart.xAxisTitle = node.getAttribute("xTitle").ifEmpty { null }
        chart.yAxisTitle = node.getAttribute("yTitle").ifEmpty { null }
        val series = children(node).filter { it.tagName == "series" }.mapIndexed { i, it ->
            ChartSeries(it.getAttribute("name"), color(it.getAttribute("color"), defaultChartColors[i % defaultChartColors.size]))
        }
        // Each group child becomes a list of its own data children.
        val groups = children(node).filter { it.tagName == "group" }.map { group -> children(group).filter { it.tagName == "data" }.map { columnData(it) } }
        val columns = children(node).filter { it.tagName == "data" }.map { columnData(it) }
        // When there is any group, data written directly under the chart is ignored.
        setChartData(chart, series, if (groups.isEmpty()) listOf(columns) else groups)
        return chart
    }

    /**
     * Values are split on commas and any part that is not a number is dropped. Example: "1, x, 3"
     * gives [1, 3]. Series names are optional.
     */
    private fun columnData(node: Element) = ChartColumnData(node.getAttribute("x"),
        node.getAttribute("values").split(',').mapNotNull { it.trim().toFloatOrNull() }.toFloatArray(),
        node.getAttribute("series").ifEmpty { null }?.split(',')?.map { it.trim() }?.toTypedArray())

    /** A stacked chart gets one data set per group; any chart gets the columns of all groups. */
    private fun setChartData(chart: PageChart, series: List<ChartSeries>, groups: List<List<ChartColumnData>>) {
        chart.seriesList = series
        // With no series, the default palette is used so that dataColors is never empty.
        chart.dataColors = series.map { it.seriesColor }.ifEmpty { defaultChartColors }
        // Plain charts read the columns of all groups joined into one list.
        chart.columnDataList = groups.flatten()
        // Only stacked types get data sets, one for each non-empty group. Other types get null.
        chart.dataSets = if (chart.isStackedChart) groups.filter { it.isNotEmpty() }.map { ChartDataSet(it, series, chart.dataColors) } else null
    }

    private fun setGaugeValues(gauge: PageGauge, value: String?, valueString: String?, target: String?, max: String?) {
        // Each value is read with the gauge's current value as the default. A null valueString
        // becomes "".
        gauge.progressValue = number(value, gauge.progressValue.toFloat()).toDouble()
        gauge.progressValueString = valueString ?: ""
        gauge.targetValue = number(target, gauge.targetValue.toFloat()).toDouble()
        gauge.maximumValue = number(max, gauge.maximumValue.toFloat()).toDouble()
    }

    /**
     * Sets the data fetched for external data elements, keyed by element id (name): text
     * {"value"}, image {"value"}, gauge {"value","valueString","target","max"}, chart
     * {"series":[{"name","color"}],"data":[{"x","values":[],"series":[]}]}; {"error": message} marks
     * a text element as failed.
     */
    fun parseAndSetExternalData(elements: List<PageElement>, data: JSONObject) {
        for (element in elements) {
            // Elements with no entry under their name in data are left unchanged.
            val elementData = data.optJSONObject(element.name) ?: continue
            // optString returns "" when there is no error, so isErrorOccurred stays false.
            val error = elementData.optString("error")
            when (element) {
                is PageText -> {
                    element.isErrorOccurred = error.isNotEmpty()
                    element.errorMsg = error.ifEmpty { null }
                    // The old value stays when "value" is missing.
                    element.value = elementData.optString("value", element.value)
                }
                is PageImage -> element.value = elementData.optString("value", element.value ?: "").ifEmpty { null }
                is PageGauge -> setGaugeValues(element, elementData.optString("value", ""), elementData.optString("valueString", ""),
                    elementData.optString("target", ""), elementData.optString("max", ""))
                is PageChart -> {
                    // A missing series array gives no series, so setChartData falls back to the
                    // default palette.
                    val seriesArray = elementData.optJSONArray("series") ?: JSONArray()
                    val series = (0 until seriesArray.length()).map { i ->
                        val item = seriesArray.getJSONObject(i)
                        ChartSeries(item.optString("name"), color(item.optString("color"), defaultChartColors[i % defaultChartColors.size]))
                    }
                    val dataArray = elementData.optJSONArray("data") ?: JSONArray()
                    val columns = (0 until dataArray.length()).map { i ->
                        val item = dataArray.getJSONObject(i)
                        val values = item.optJSONArray("values") ?: JSONArray()
                        val names = item.optJSONArray("series")
                        // Missing or non-numeric values become 0. Series names are optional.
                        ChartColumnData(item.optString("x"), FloatArray(values.length()) { values.optDouble(it, 0.0).toFloat() },
                            names?.let { n -> Array(n.length()) { n.optString(it) } })
                    }
                    // External data is one group, so a stacked chart gets one data set.
                    setChartData(element, series, listOf(columns))
                }
                else -> {}
            }
        }
    }

    /**
     * A match is decided by elementId alone.
     */
    fun isRelatedElement(relatedElement: RelatedElement, element: PageElement?) = element != null && element.elementId == relatedElement.elementId

    /** The related element among the descendants of element, or null. */
    fun findRelatedElement(element: PageElement, relatedElement: RelatedElement): PageElement? {
        // Elements that are not containers have no descendants to search.
        if (element !is PageElementContainer) return null
        for (i in 0 until element.childCount) {
            val child = element.getChildElement(i) ?: continue
            // The search is depth first: a child is checked before its own descendants, and the
            // first match is returned.
            if (isRelatedElement(relatedElement, child)) return child
            findRelatedElement(child, relatedElement)?.let { return it }
        }
        return null
    }
}
