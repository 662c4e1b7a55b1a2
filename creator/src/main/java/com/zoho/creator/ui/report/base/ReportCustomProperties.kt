/*
 * Report display options on top of the component properties: auto-scrolling, cache-first loading
 * and footer shadow, all on by default.
 */
package com.zoho.creator.ui.report.base

import com.zoho.creator.ui.base.ComponentCustomProperties

open class ReportCustomProperties : ComponentCustomProperties() {
    var isAutoScrollingEnabled = true
    var loadFromCacheIfAvailable = true
    var isFooterShadowEnabled = true
}
