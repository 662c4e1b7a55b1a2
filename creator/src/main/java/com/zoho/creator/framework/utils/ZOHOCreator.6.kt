package com.zoho.creator.framework.utils

import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.view.WindowManager
import com.zoho.creator.framework.dagger.AppComponent
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.repository.WorkSpaceRepository
import com.zoho.creator.framework.repository.ZCAppListRepository
import com.zoho.creator.framework.user.ZOHOUser
import java.util.HashMap
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

// Record and push notification lookups, application and portal list fetching,
// and the analytics, feedback and gallery-app install helpers.
object ZOHOCreator {

    /**
     * Every repository accessor reads this, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var daggerAppComponent : AppComponent
    private var scope : String? = null
    private var portalDownMsg : String? = null
    /**
     * While this is null, every analytics, error-report and feedback call below does nothing, and
     * the callbacks are never invoked.
     */
    private var mobileInterface: MobileInterface? = null

    @Throws(ZCException::class)
    suspend fun getRecordInfoFromRefIdV2(refId : String, ownerName : String) : ZCNotificationRecordInfo {

        val getRecordDetailsForNotificationURLV2 = ZCURLNew.getRecordDetailsForNotificationURLV2(ownerName, refId)

        val getRecordDetailsForNotificationServicesAPIResponse = NetworkUtil.postURLUsingGETMethod(getRecordDetailsForNotificationURLV2, "")

        return JSONParserNew.parseRecordInfoInNotificationAPIResponse(refId, getRecordDetailsForNotificationServicesAPIResponse)
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getPushNotificationInstallIdForRegistration(): String {
        return getPushNotificationInstallIdForRegistrationV2()
    }

    @Throws(ZCException::class)
    private suspend fun getPushNotificationInstallIdForRegistrationV2(): String {

        var pushNotificationInstallId = ""

        val getPushNotificationInstallIdURLV2 = ZCURLNew.getPushNotificationInstallIdURLV2()

        val getPushNotificationInstallIdServicesAPIResponse = NetworkUtil.postURLUsingPostMethod(getPushNotificationInstallIdURLV2, "")

        // A null parse result falls back to the empty string, so callers get "" rather than an
        // exception and must check for it.
        pushNotificationInstallId = JSONParserNew.parseGetInstallIdResponseV2(getPushNotificationInstallIdServicesAPIResponse)?: pushNotificationInstallId

        return pushNotificationInstallId
    }

    fun isTablet(context: Context) : Boolean{
        val size = Point()

        val windowManager = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)

        windowManager.defaultDisplay.getRealSize(size)

        val xdpi = size.x / context.resources.displayMetrics.density
        val ydpi = size.y / context.resources.displayMetrics.density

        // Compares the shorter side in dp, so orientation does not matter; for example 1600x2560
        // px at density 2.0 gives 800x1280 dp, and 800 >= 590 counts as a tablet. The real size
        // includes system bars.
        return (Math.min(xdpi, ydpi) >= 590)
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun getApplicationListSync(fromCache: Boolean): MutableList<ZCApplication> {
        // runBlocking holds the calling thread until the fetch finishes, so a slow network stalls
        // whichever thread calls this.
        return runBlocking {
            getApplicationList(fromCache)
        }
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getApplicationList(fromCache: Boolean): MutableList<ZCApplication> {
        return getApplicationListRevamped(null, fromCache)
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getApplicationList(workspace: ZCWorkSpace?, fromCache: Boolean = true): MutableList<ZCApplication> {
            return getApplicationListRevamped(workspace, fromCache)
    }

    @Throws(ZCException::class)
    suspend fun getZohoUserObjectRevamped(fromCache: Boolean): ZOHOUser? {
        // The flag is inverted here, so fromCache = true reaches the repository as false.
        return daggerAppComponent.getUserRepository().getZohoUser(!fromCache)
    }

    @Throws(ZCException::class)
    suspend fun getApplicationListRevamped(workspace: ZCWorkSpace?, fromCache: Boolean): MutableList<ZCApplication> {
        val applicationList = daggerAppComponent.getZCAppRepository().getApplicationList(workspace, fromCache)
        // Only a null list is turned into an error with code 2; an empty list is returned to the
        // caller unchanged.
        if (applicationList==null){
            throw ZCException(getResourceString().getString("an_error_has_occured"), 2, "App List is empty")
        }
        return applicationList
    }

    fun getWorkSpaceRepository(): WorkSpaceRepository {
        return daggerAppComponent.getWorkSpaceRepository()
    }

    fun getZCAppRepository(): ZCAppListRepository {
        return daggerAppComponent.getZCAppRepository()
    }

    @Throws(ZCException::class)
    private suspend fun getPortalDetailsResponseV2(portalURL: String): ZCPortal? {
        var portalDetailsURL = portalURL
        if (!portalURL.startsWith("https://") && !portalURL.startsWith("http://")) {
            portalDetailsURL = "https://$portalURL"
        }

        val getPortalDetailsV2 = ZCURLNew.getPortalDetailsV2(portalDetailsURL)

        val response = NetworkUtil.postURLUsingGETMethod(getPortalDetailsV2, "Portal Details API")
        // The parser receives the caller's original portalURL, not the prefixed one.
        return JSONParserNew.parsePortalDetailsV2(portalURL, response)
    }

   //The method to get the ZCPortal object of the  portal from the given portal URL
    @Throws(ZCException::class)
    suspend fun getPortalDetailsNew(portalURL: String): ZCPortal? {
        return getPortalDetailsResponseV2(portalURL)
    }

    fun setCustomerPortalDownMsg(portalDownMsg: String) {
        this.portalDownMsg = portalDownMsg
    }

    fun addJAnalyticsNonFatelException(customMsgToAppend: String, exception : Throwable) {
        mobileInterface?.addJAnalyticsNonFatelException(customMsgToAppend, exception)
    }

    fun addJAnalyticsEvent(event : Int){
        mobileInterface?.addJAnalyticsEvent(event)
    }

    fun addJAnalyticsEvent(event : Int, customProperty : HashMap<String, String>){
        mobileInterface?.addJAnalyticsEvent(event, customProperty)
    }

    fun addJAnalyticsNonFatalException(customMsgToAppend: String, throwable : Throwable){
        mobileInterface?.addJAnalyticsNonFatelException(customMsgToAppend, throwable)
    }

    fun addJAnalyticsNonFatalException(customMsgToAppend: String, throwable : Throwable, customProperty : JSONObject){
        mobileInterface?.addJAnalyticsNonFatalException(customMsgToAppend, throwable, customProperty)
    }
    
    fun reportError(context : Context, feedbackMessage : String, includeLogs : Boolean, logsUriList : List<Uri>, successCallback : TaskStatusCallback){
        mobileInterface?.reportError(context, feedbackMessage, includeLogs, logsUriList, successCallback)
    }

    fun submitFeedback(context : Context, feedbackMessage : String, includeLogs : Boolean, includeDeviceInfo : Boolean, logsUriList : List<Uri>, successCallback : TaskStatusCallback){
        mobileInterface?.submitFeedback(context, feedbackMessage, includeLogs, includeDeviceInfo, logsUriList, successCallback)
    }

    @Throws(ZCException::class)
    suspend fun installGalleryApp(loginUserName: String?, installationApp: String?): HashMap<String, String> {
        // A null or empty login name fails with code 5 before any network request is made.
        if (loginUserName==null || loginUserName.isEmpty()){
            throw ZCException(getResourceString().getString("an_error_has_occured"), 5, "Invalid Login UserName")
        }

        val response = ZCURL.getGalleryAppInstallURL(loginUserName, installationApp)
        val apiUrl = response.url
        val paramsString = response.nvPair

        val responseString = NetworkUtil.postURL(apiUrl, paramsString)
        val installationResponse = JSONParserKt.parseForGalleryAppInstallation(responseString)

        // A null map and an empty map both fail with code 2, and the message carries the login
        // name and app for diagnosis.
        if (installationResponse==null || installationResponse.size==0){
            throw ZCException(getResourceString().getString("an_error_has_occured"), 2, "LoginUserName:$loginUserName, InstallationApp:$installationApp").setApiDetails("Install Gallery app", response.zcApi)
        }

        return installationResponse
    }
}
