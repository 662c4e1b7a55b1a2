package com.zoho.zohopulse.callback

import android.os.Bundle

/** Hears how fetching a sign-in token goes. */
interface IAMSupportCallback {
    fun onTokenFetchInitiated()
    fun onTokenFetchCompleted(bundle: Bundle)
    fun onTokenFetchFailed(e: Exception, name: String, desc: String)
}
