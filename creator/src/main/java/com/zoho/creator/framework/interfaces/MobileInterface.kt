/*
 * Declares the calls the SDK makes into the host app: analytics events, non-fatal error reports,
 * error and feedback submission, TLS version handling and consent, opening URLs, and signing out.
 */
package com.zoho.creator.framework.interfaces

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.json.JSONObject

/** What the SDK asks of the host app: analytics, error reports, feedback, sign-out, TLS consent. */
interface MobileInterface {
    fun addJAnalyticsEvent(event: Int)

    /**
     * Sends the same event with extra key-value properties.
     */
    fun addJAnalyticsEvent(event: Int, customProperty: HashMap<String, String>)

    fun addJAnalyticsNonFatelException(customMsgToAppend: String, throwable: Throwable?)

    /**
     * Unlike the overload above, this one needs a non-null throwable, and its extra properties
     * come as JSON.
     */
    fun addJAnalyticsNonFatalException(customMsgToAppend: String, throwable: Throwable, customProperty: JSONObject)

    /**
     * The outcome arrives later through successCallback, not as a return value.
     */
    fun reportError(context: Context, feedbackMessage: String, includeLogs: Boolean, logsUriList: List<Uri>, successCallback: TaskStatusCallback)

    fun submitFeedback(context: Context, feedbackMessage: String, includeLogs: Boolean, includeDeviceInfo: Boolean, logsUriList: List<Uri>, successCallback: TaskStatusCallback)

    fun changePreferenceIfSSLVersionUpgraded(isTLSv12Supported: Boolean)

    fun addNonFatelExceptionOnlyOnceForSSLVersion(protocols: Array<String>)

    fun isConsentShouldShownToUserForSSLError(activity: Activity): Boolean

    fun notifyConsentScreenShownToUserForSSLError(activity: Activity)

    fun openUrlInBrowser(activity: Activity, url: String)

    fun signOutFromApp(activity: Activity)
}
