/*
 * Keeps one shared list of page event listeners for the whole process, with no duplicates.
 */
package com.zoho.creator.ui.page

import android.app.Activity
import com.zoho.creator.framework.model.components.ZCComponent

/** Where the app registers who wants to know that a page has loaded. */
object ZCPageDelegate {

    interface PageEventListener {
        fun onPageLoaded(activity: Activity, component: ZCComponent)
    }

    /**
     * Additions are checked with contains, so a listener equal to one already added is skipped.
     */
    private val pageEventListeners = ArrayList<PageEventListener>()

    /**
     * Returns the live list, so later additions and removals show through it.
     */
    @JvmStatic
    fun getPageEventListeners(): List<PageEventListener> = pageEventListeners

    @JvmStatic
    fun addPageEventListener(listener: PageEventListener) {
        if (!pageEventListeners.contains(listener)) {
            pageEventListeners.add(listener)
        }
    }

    @JvmStatic
    fun removePageEventListener(listener: PageEventListener) {
        pageEventListeners.remove(listener)
    }
}
