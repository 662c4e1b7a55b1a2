package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import org.json.JSONObject
import support.SupportDeskStandIn

/**
 * The app's side of the SDK: analytics go to CreatorJAnalyticsUtil, error reports and feedback to
 * the support service (its stand-in in stubs/), TLS consent is always asked, and the browser and
 * sign-out are the app's own.
 */
class MobileInterfaceImpl : MobileInterface {
    override fun addJAnalyticsEvent(event: Int) = CreatorJAnalyticsUtil.addEvent(event)

    override fun addJAnalyticsEvent(event: Int, customProperty: HashMap<String, String>) = CreatorJAnalyticsUtil.addEvent(event)

    override fun addJAnalyticsNonFatelException(customMsgToAppend: String, throwable: Throwable?) =
        MobileUtil.addJAnalyticsNonFatalException(customMsgToAppend, throwable)

    override fun addJAnalyticsNonFatalException(customMsgToAppend: String, throwable: Throwable, customProperty: JSONObject) =
        MobileUtil.addJAnalyticsNonFatalException(customMsgToAppend, throwable)

    override fun reportError(context: Context, feedbackMessage: String, includeLogs: Boolean, logsUriList: List<Uri>, successCallback: TaskStatusCallback) =
        SupportDeskStandIn.send(context, "error", feedbackMessage, logsUriList, successCallback)

    override fun submitFeedback(context: Context, feedbackMessage: String, includeLogs: Boolean, includeDeviceInfo: Boolean, logsUriList: List<Uri>,
                                successCallback: TaskStatusCallback) {
        val message = if (includeDeviceInfo) feedbackMessage + "\n\n" + MobileUtil.getAppDeviceDetails(context) else feedbackMessage
        SupportDeskStandIn.send(context, "feedback", message, logsUriList, successCallback)
    }

    override fun changePreferenceIfSSLVersionUpgraded(isTLSv12Supported: Boolean) {
        ZCreatorApplication.delegate.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
            .putBoolean("IS_LOWER_SSL_VERSION_REPORTED", !isTLSv12Supported).apply()
    }

    override fun addNonFatelExceptionOnlyOnceForSSLVersion(protocols: Array<String>) {}

    override fun isConsentShouldShownToUserForSSLError(activity: Activity) = true

    override fun notifyConsentScreenShownToUserForSSLError(activity: Activity) {}

    override fun openUrlInBrowser(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun signOutFromApp(activity: Activity) = MobileUtil.signOut(activity, false, true)
}
