/*
 * A single no-argument callback named onClickBack.
 */
package com.zoho.zohopulse.callback

interface CallBackEmpty {
    fun onClickBack()
}
