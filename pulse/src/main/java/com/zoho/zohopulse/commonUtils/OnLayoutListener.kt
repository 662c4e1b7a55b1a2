/*
 * A callback with one method, onLayoutCompleted, taking and returning nothing.
 */
package com.zoho.zohopulse.commonUtils

interface OnLayoutListener {
    fun onLayoutCompleted()
}
