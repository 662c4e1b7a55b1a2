package com.zoho.creator.a.sectionlist

import com.zoho.creator.ui.base.AsyncProperties

/**
 * The priority a section-list call asks for. The view model runs its calls on its own coroutines
 * as they are made, with no queue to reorder, so the asked priority is only kept here.
 */
class AsyncPriority {
    val MAX_PRIORITY = Thread.MAX_PRIORITY
    var priority = Thread.NORM_PRIORITY
}

internal fun AsyncProperties.setUsingPriority(init: AsyncPriority.() -> Unit) {
    AsyncPriority().init()
}
