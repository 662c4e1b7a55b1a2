package com.zoho.creator.ui.base.interfaces

/** Lets an embedded component keep its parent from taking its touch events. */
interface EmbeddableTouchActionHelper {
    fun requestParentToDisallowInterceptTouchEvent(disallowIntercept: Boolean)
}
