package com.zoho.creator.ui.base.interfaces

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCComponentBaseFragment

/**
 * A page that refreshes its elements related to a component changed inside it (for example an
 * embedded report after its record changed). True when it did.
 */
interface RelatedElementRefreshHelper {
    fun refreshRelatedElementsIfAvailableInPage(fragment: ZCComponentBaseFragment<*>, zcComponent: ZCComponent): Boolean
}
