package com.zoho.creator.ui.page.model

import com.zoho.creator.framework.model.components.ZCComponentType
import org.jsoup.nodes.Element

/** A pivot report named in an HTML page, and the element it is shown in. */
class PivotElementData(
    val appOwnerName: String,
    val appLinkName: String,
    val compLinkName: String,
    val compType: ZCComponentType,
    val pivotViewElement: Element
)
