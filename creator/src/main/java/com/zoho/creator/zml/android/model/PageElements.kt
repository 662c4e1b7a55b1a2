package com.zoho.creator.zml.android.model

import android.graphics.Color

/** A row of a page (elementType 1) or of a panel (4); its children are columns. */
class PageRow(elementId: Int, elementType: Int, name: String) : PageElementContainer(elementId, elementType, name) {
    private var isTopRow = false

    /** Rows placed straight on the page are top rows; rows inside columns are not. */
    fun setTopRow(topRow: Boolean) {
        isTopRow = topRow
    }

    fun isTopRow() = isTopRow
}

/** A column of a page row (elementType 2) or of a panel row (5). */
class PageColumn(elementId: Int, elementType: Int, name: String) : PageElementContainer(elementId, elementType, name) {
    var paddingLeft = 0f
    var paddingTop = 0f
    var paddingRight = 0f
    var paddingBottom = 0f
    var borderWidth = 0f
    var borderColor = 0
    var leftBorderColor = 0
    var topBorderColor = 0
    var rightBorderColor = 0
    var bottomBorderColor = 0
    var overlayColor: Int = Color.TRANSPARENT
    var backgroundImage: BackgroundImage? = null
    /** Field placeholders ("${Field}") the column's own value carries, filled per record in list items. */
    var fieldValues: String? = null
}

/** A panel: a card of panel rows. It remembers which related elements were found inside it. */
class PagePanel(elementId: Int, name: String) : PageElementContainer(elementId, PANEL, name) {
    private val relatedChildElements = ArrayList<RelatedElement>()

    fun hasRelatedChildElement(relatedElement: RelatedElement) = relatedChildElements.any { it.elementId == relatedElement.elementId }

    fun addRelatedChildElements(relatedElement: RelatedElement) {
        relatedChildElements.add(relatedElement)
    }
}

class PageText(elementId: Int, name: String) : PageElement(elementId, TEXT, name) {
    var value = ""
    var prefixValue = ""
    var suffixValue = ""
    var textStyle = TextStyle()
    var prefixTextStyle: TextStyle? = null
    var suffixTextStyle: TextStyle? = null
    var renderAsHtml = false
    /** 801 left, 802 centre, 803 right. */
    var textAlignment = 801
    /** 0 or less: no limit. */
    var numOfLines = 0
    var isErrorOccurred = false
    var errorMsg: String? = null
}

/** imageType 901: an icon (value is its hex code point); 902: a gallery image; 903: a file or URL. */
class PageImage(elementId: Int, name: String) : PageElement(elementId, IMAGE, name) {
    var imageType = 903
    var value: String? = null
    var isSolidIcon = false
    var iconSize = 24f
    var color: Int = Color.parseColor("#333333")
    var cornerRadius = 0f
}

/** buttonType 1001 is a pill. */
class PageButton(elementId: Int, name: String) : PageElement(elementId, BUTTON, name) {
    var buttonText: String? = null
    var buttonTextStyle = TextStyle()
    var buttonType = 0
    var cornerRadius = 0f
}

/** A form or report of an application, shown inside the page. */
class PageEmbed(elementId: Int, name: String) : PageElement(elementId, EMBED, name) {
    /** "form" or "report". */
    var type = ""
    var appOwner: String? = null
    var appLinkName: String? = null
    var componentLinkName: String? = null
    /** Query string handed to the component. */
    var queryString: String? = null
}

/** type 100: HTML (htmlContent); 101: a URL to a report or other page (url). */
class PageSnippet(elementId: Int, name: String) : PageElement(elementId, SNIPPET, name) {
    var type = 100
    var htmlContent: String? = null
    var url: String? = null
    var isSingleSnippet = false
    /** The whole page is this HTML (a page written as HTML rather than ZML). */
    var isHtmlPage = false
}

class GaugeRange(val from: Double, val to: Double, val color: Int)

/** gaugeType 1-4: circular gauges (needle, thin needle, ranges, plain); 5: a line gauge. */
class PageGauge(elementId: Int, name: String) : PageElement(elementId, GAUGE, name) {
    var gaugeType = 1
    var needleColor: Int = Color.parseColor("#444444")
    var filledColor: Int = Color.parseColor("#1E88E5")
    var nonFilledColor: Int = Color.parseColor("#E0E0E0")
    var targetMarkerColor: Int = Color.parseColor("#E53935")
    var maximumValue = 100.0
    var progressValue = 0.0
    var progressValueString = ""
    /** Below zero: no target. */
    var targetValue = -1.0
    var progressValueStyle = TextStyle()
    var targetValueStyle = TextStyle()
    var minMaxValueStyle = TextStyle()
    var displayName = ""
    private val ranges = ArrayList<GaugeRange>()

    fun getRanges(): List<GaugeRange> = ranges

    fun addRange(range: GaugeRange) {
        ranges.add(range)
    }
}

class PageWidget(elementId: Int, name: String) : PageElement(elementId, WIDGET, name) {
    /** The widget's height (the element's height) is a number of dp. */
    var widgetUrl = ""
}

/** A search box; the query opens the search's target (its action) with the words typed. */
class PageSearch(elementId: Int, name: String) : PageElement(elementId, SEARCH, name) {
    var backgroundColor: Int = Color.TRANSPARENT
    var backgroundImage: BackgroundImage? = null
    var overlayColor: Int = Color.TRANSPARENT
    var placeholder = ""
}

/** An element the host draws itself (such as a model viewer); params are its ZML attributes. */
class Viewer(elementId: Int, name: String) : PageElement(elementId, VIEWER, name) {
    val params = HashMap<String, String>()
}
