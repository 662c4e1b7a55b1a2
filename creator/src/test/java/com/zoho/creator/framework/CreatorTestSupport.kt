package com.zoho.creator.framework

import androidx.test.core.app.ApplicationProvider
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import creatorserver.CreatorServer
import signin.SignInStandIn
import java.util.ArrayList

/**
 * Starts the creator server stand-in on a free loopback port, points the SDK at it through its
 * own settings (prefix, creator and accounts domains) and signs the given user in with the
 * sign-in stand-in, as the app's start does.
 */
fun startCreatorServer(login: String = "jane"): CreatorServer {
    val server = CreatorServer.start(0)
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    ZOHOCreator.initialize(context)
    ZCFileUtil.setUserPrivateDirectory(context.filesDir)
    ZOHOCreator.prefix = "http"
    ZOHOCreator.setDefaultCreatorDomain(server.domain)
    ZOHOCreator.setDefaultAccountsDomain(server.domain)
    val signIn = SignInStandIn()
    ZOHOCreator.setOAuthHelper(signIn)
    check(signIn.signIn(login))
    ZOHOUser.setZOHOUser(ZOHOUser(login, "", ArrayList(), "", null))
    return server
}

/** The seed's order application, as the app list gives it. */
fun ordersApp() = ZCApplication("jane", "Orders", "orders", true, null)

/** The host app's side of the SDK, noting the error reports it is handed. */
class RecordingMobileInterface(private val onReport: (String) -> Unit) : com.zoho.creator.framework.interfaces.MobileInterface {
    override fun addJAnalyticsEvent(event: Int) {}
    override fun addJAnalyticsEvent(event: Int, customProperty: HashMap<String, String>) {}
    override fun addJAnalyticsNonFatelException(customMsgToAppend: String, throwable: Throwable?) {}
    override fun addJAnalyticsNonFatalException(customMsgToAppend: String, throwable: Throwable, customProperty: org.json.JSONObject) {}
    override fun reportError(context: android.content.Context, feedbackMessage: String, includeLogs: Boolean, logsUriList: List<android.net.Uri>,
                             successCallback: com.zoho.creator.framework.interfaces.TaskStatusCallback) = onReport(feedbackMessage)
    override fun submitFeedback(context: android.content.Context, feedbackMessage: String, includeLogs: Boolean, includeDeviceInfo: Boolean,
                                logsUriList: List<android.net.Uri>, successCallback: com.zoho.creator.framework.interfaces.TaskStatusCallback) = onReport(feedbackMessage)
    override fun changePreferenceIfSSLVersionUpgraded(isTLSv12Supported: Boolean) {}
    override fun addNonFatelExceptionOnlyOnceForSSLVersion(protocols: Array<String>) {}
    override fun isConsentShouldShownToUserForSSLError(activity: android.app.Activity) = true
    override fun notifyConsentScreenShownToUserForSSLError(activity: android.app.Activity) {}
    override fun openUrlInBrowser(activity: android.app.Activity, url: String) {}
    override fun signOutFromApp(activity: android.app.Activity) {}
}
