package com.zoho.creator.ui.page.model

import com.zoho.creator.framework.model.components.ZCComponentType
import org.jsoup.nodes.Element

/** A component named in an HTML page, whose type is looked up in its application. */
class EmbedComponentInfo(
    val appOwnerName: String,
    val appLinkName: String,
    val componentLinkName: String,
    val element: Element
) {
    var componentType: ZCComponentType? = null
}
