package com.zoho.creator.framework.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.zoho.creator.framework.api.ReportAPI
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.page.ZCHtmlView
import com.zoho.creator.framework.model.components.report.ZCReport
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.Locale
import java.util.Properties
import java.util.ResourceBundle

object ZOHOCreator {
    var currentForm: ZCForm? = null

    var currentHtmlView: ZCHtmlView? = null

    var currentView: ZCReport? = null
        set(value) {
            field = value
            // Any report change, including to null, clears the bulk-edit records so none carry
            // over from the previous report.
            ZOHOCreatorReportUtil.setCurrentBulkEditRecords(null)
        }

    var currentComponent: ZCComponent? = null
        set(value) {
            field = value
            // Clearing the other three here also runs the currentView setter, so switching
            // components always clears the current bulk-edit records.
            currentForm = null
            currentView = null
            currentHtmlView = null
        }

    var zcPortal: ZCPortal? = null
        /**
         * These JvmName annotations make Java callers see getZCPortal and setZCPortal instead of
         * the default getZcPortal.
         */
        @JvmName("getZCPortal") get
        @JvmName("setZCPortal") set

    @JvmStatic
    var portalID: Long = 0
        @JvmName("setPortalId") set

    @JvmStatic
    var portalselfSignUp: Boolean = false

    private var zcDeviceInfo: String? = null
    private var deviceType: Int = 0
    private var userAgentString: String? = null
    private var defaultCreatorDomain: String? = null
    private var defaultAccountsDomain: String? = null
    private var configuredApplication: ZCApplication? = null
    @JvmStatic
    var portalUrl: String? = null
    @JvmStatic
    var portalAppLinkName: String? = null
    @JvmStatic
    var portalAppDisplayName: String? = null
    private var applicationPackageName: String? = null
    private var isCodeSignedApp: String? = null
    private var isUISDK: Boolean = false
    @JvmStatic
    var portalSharedBy: String? = null

    @JvmStatic
    var resourceString: ResourceBundle? = null
        private set

    internal var userSelectedLanguageForApplicationHashMap: HashMap<String, String> = HashMap()
        private set

    var messageString: String = ""

    private lateinit var buildConfiguration: BuildConfiguration
    @JvmStatic
    var appDisplayName: String? = null
    @JvmStatic
    var appLinkName: String? = null
    @JvmStatic
    var appOwner: String? = null

    var appThemeColor: Int = 0
    @JvmStatic
    var portalApplicationId: String = ""

    var accessedComponents: Boolean? = null

    var portalDomain: String = ""
    var portalDownMsg: String? = null
    @JvmStatic
    var portalStatus: String = ""

    @JvmStatic
    var portalSubDomian: String = ""

    var lastAccessedZCAPI: ZCAPI? = null
        internal set

    private fun capitalize(str: String?): String {
        if (str == null || str.isEmpty()) {
            return ""
        }

        // Only the first character is changed, so "samsung" becomes "Samsung" and the rest is kept
        // as is.
        val firstChar = str.get(0)
        return if (Character.isUpperCase(firstChar))
            str
        else
            (Character.toUpperCase(firstChar).toString() + str.substring(1))
    }

    @JvmStatic
    fun initialize(context: Context) {
        var appOwnerString: String? = null
        var appLinkNameString: String? = null
        var portalIdString: String? = null

        try {
            applicationPackageName = context.packageName
            // The files directory is recorded before the package lookup, so it is set even if that
            // lookup fails.
            setProperty("FILES_DIR_PATH", context.filesDir.path)

            val packageManager: PackageManager = context.packageManager
            val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val manufacturer: String = Build.MANUFACTURER
            val model: String = Build.MODEL

            val deviceName: String

            // Avoids repeating the maker. Manufacturer "Google" with model "Google Pixel" gives
            // "Google Pixel", while "samsung" with "SM-G991B" gives "Samsung SM-G991B".
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model)
            } else {
                deviceName = capitalize(manufacturer) + " " + model
            }

            // 3 marks a tablet, 2 a phone
            deviceType = if (isTablet(context)) 3 else 2

            // The " Tablet" suffix goes only into the user agent string.
            var finalDeviceName: String = deviceName
            if (isTablet(context)) {
                finalDeviceName += " Tablet"
            }

            isCodeSignedApp = "false"

            userAgentString =
                buildConfiguration.userAgentPrefix +
                    "/1.4(Linux; Android " +
                    Build.VERSION.RELEASE +
                    ";" +
                    finalDeviceName +
                    ")" +
                    (if (isUISDK) "/UIDK" else "/CoreDK")

            // Reads the bundled app info; device info is still recorded when it is missing
            run appInfo@{
                // zcapp_info takes priority and creator_app_info is the fallback. getIdentifier
                // returns 0 when a resource is absent.
                var resourceID: Int = context.resources.getIdentifier(
                    "zcapp_info",
                    "raw",
                    context.packageName
                )

                if (resourceID == 0) {
                    resourceID = context.resources.getIdentifier(
                        "creator_app_info",
                        "raw",
                        context.packageName
                    )
                }

                if (resourceID == 0) {
                    return@appInfo
                }

                val inputStream: InputStream = context.resources.openRawResource(resourceID)
                val appProperties: Properties = Properties()

                // If loading fails the properties stay empty, every lookup below returns null, and
                // nothing gets configured.
                try {
                    appProperties.load(inputStream)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                appOwnerString = appProperties.getProperty("AppOwnerName", null)
                appLinkNameString = appProperties.getProperty("AppLinkName", null)
                val accountDomain: String? = appProperties.getProperty("AccountsDomain", null)
                val creatorDomain: String? = appProperties.getProperty("CreatorDomain", null)
                val portalUrlString: String? = appProperties.getProperty("PortalURL", null)

                // The default domains are set only as a pair, and only when both values are
                // non-empty.
                if (
                    (accountDomain != null) &&
                        (creatorDomain != null) &&
                        accountDomain.length != 0 &&
                        creatorDomain.length != 0
                ) {
                    defaultAccountsDomain = accountDomain
                    defaultCreatorDomain = creatorDomain
                }

                val owner = appOwnerString
                val linkName = appLinkNameString
                // An application is configured only when both owner and link name are non-empty.
                // The link name also serves as the display name.
                if (
                    (owner != null) &&
                        (linkName != null) &&
                        owner.length != 0 &&
                        linkName.length != 0
                ) {
                    configuredApplication =
                        ZCApplication(owner, linkName, linkName, false, null)
                }

                val resourceIDString: Int = context.resources.getIdentifier(
                    "c_portal",
                    "string",
                    context.packageName
                )

                // Without c_portal only the app-info step ends early. The device info below is
                // still built.
                if (resourceIDString == 0) {
                    return@appInfo
                }

                // A non-numeric c_portal, or a missing PortalURL, AppOwnerName or AppLinkName,
                // makes this block throw. The exception is only printed and the portal is left
                // unconfigured.
                try {
                    portalIdString = context.resources.getString(resourceIDString)
                    val portalId: Long = java.lang.Long.parseLong(portalIdString)

                    ZCConfigBuilder
                        .getZCConfigBuilder()
                        .setPortalDetails(
                            portalId,
                            portalUrlString!!,
                            appOwnerString!!,
                            appLinkNameString!!
                        ).build()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Colon-separated fields that use deviceName without the " Tablet" suffix, e.g.
            // "os=2:osversion=13:devicename=Google
            // Pixel:devicetype=2:appversion=1.0:codesignedapp=false".
            zcDeviceInfo =
                "os=2:osversion=" +
                    Build.VERSION.RELEASE +
                    ":devicename=" +
                    deviceName +
                    ":devicetype=" +
                    deviceType +
                    ":appversion=" +
                    packageInfo.versionName +
                    ":codesignedapp=" +
                    isCodeSignedApp

            // The private file directory is set for the core SDK only, not for the UI SDK.
            if (!isUISDK) {
                ZCFileUtil.setUserPrivateDirectory(context.filesDir)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getSelectedLanguageForApplication(appLinkName: String, appOwner: String): String? {
        // The key is the link name and the owner joined by "_", e.g. "inventory_owner". The setter
        // below must build it the same way.
        return userSelectedLanguageForApplicationHashMap[appLinkName + "_" + appOwner]
    }

    @JvmStatic
    fun setSelectedLanguageForApplication(appLinkName: String, appOwner: String, language: String) {
        userSelectedLanguageForApplicationHashMap.put(appLinkName + "_" + appOwner, language)
    }

    @JvmStatic
    fun setResourceStringBundle() {
        // Uses the device's default locale at the time of this call, so the bundle must be
        // reloaded after a locale change. getBundle throws when no matching bundle exists.
        resourceString =
            ResourceBundle.getBundle("ResourceString", Locale.getDefault())
    }

    @JvmStatic
    fun getUserProfileImageURL(): String {
        val urlPair: URLPair = ZCURL.getURLForPersonalPhoto()
        return ZCURL.getURLString(urlPair)
    }

    fun getUserProfileImageURL(ownerRecordId: Long): String {
        val urlPair: URLPair =
            ZCURL.getURLForProfileImage(
                ownerRecordId.toString()
            )
        return ZCURL.getURLString(urlPair)
    }

    @JvmStatic
    fun getFileDownloadURL(
        filePath: String,
        appOwner: String,
        appLinkName: String,
        viewLinkName: String,
        recordIdLong: Boolean,
        rowAutoNumber: String?,
        colLinkName: String?,
        colAutoNumber: String?
    ): String {
        val urlPair: URLPair =
            ZCURL.getFileDownloadURL(
                filePath,
                appOwner,
                appLinkName,
                viewLinkName,
                recordIdLong,
                rowAutoNumber,
                colLinkName,
                colAutoNumber
            )
        return ZCURL.getURLString(urlPair)
    }

    @JvmStatic
    fun getFileDownloadURL(
        filePath: String,
        appOwner: String,
        appLinkName: String,
        viewLinkName: String,
        recordIdLong: Boolean,
        colLinkName: String,
        recordId: String?,
        colAutoNumber: String?,
        baseRecId: String
    ): String {
        val urlPair: URLPair =
            getFileDownloadURLPair(
                filePath,
                appOwner,
                appLinkName,
                viewLinkName,
                recordIdLong,
                colLinkName,
                recordId,
                colAutoNumber,
                baseRecId,
                null
            )
        return ZCURL.getURLString(urlPair)
    }

    @JvmStatic
    fun getFileDownloadURLPair(
        filePath: String,
        appOwner: String,
        appLinkName: String,
        viewLinkName: String,
        recordIdLong: Boolean,
        colLinkName: String,
        recordId: String?,
        colAutoNumber: String?,
        baseRecId: String,
        application: ZCApplication? = null
    ): URLPair {
        return ZCURLNew.getFileDownloadURLV2(
            appOwner,
            appLinkName,
            viewLinkName,
            baseRecId,
            colLinkName,
            filePath,
            recordId,
            application
        )
    }

    internal fun getTempFileDownloadUrl(
        filePath: String,
        appOwner: String,
        appLinkName: String,
        viewLinkName: String,
        recordIdLong: Boolean,
        colLinkName: String?,
        recordId: String?,
        colAutoNumber: String?,
        baseRecId: String
    ): String {
        // A real base record id together with a non-blank column goes through the V2 file URL. A
        // baseRecId of "-1" or a blank column falls back to the temporary-file API.
        if (baseRecId != "-1" && !colLinkName.isNullOrBlank()) {
            val urlPair: URLPair =
                ZCURLNew.getFileDownloadURLV2(
                    appOwner,
                    appLinkName,
                    viewLinkName,
                    baseRecId,
                    colLinkName,
                    filePath,
                    recordId,
                    null,
                    colAutoNumber
                )
            return ZCURL.getURLString(urlPair)
        }

        val urlPair: URLPair =
            ReportAPI.V2.getTempFileDownloadV2URL(
                filePath,
                appOwner,
                appLinkName,
                viewLinkName,
                recordIdLong,
                colLinkName,
                recordId,
                colAutoNumber
            )
        return ZCURL.getURLString(urlPair)
    }

    /**
     * Walks up the chain of base reports. It follows each lookup field's base view, and when a
     * report has no lookup field it falls back to its related-data-block base report. It stops at
     * the first report that has neither. Each hop overwrites the record number, so the one
     * returned comes from the last hop, and a value of "-1" is returned as null.
     */
    fun getBaseReportFromCurrentReport(currentReport: ZCReport): ZOHOCreatorReportUtil.BaseReportPair {
        val baseRecId: String? = null
        var baseRecAutoNumber: String? = null
        var baseReport: ZCReport = currentReport

        while (true) {
            var field: ZCField? = baseReport.baseLookupField
            if (field == null) {
                if (baseReport.baseReportForRelatedDataBlockCase != null) {
                    baseRecAutoNumber = baseReport.baseRecordIdForRelatedDataBlockCase
                    baseReport = baseReport.baseReportForRelatedDataBlockCase!!
                    field = baseReport.baseLookupField
                }
                if (field == null) {
                    return ZOHOCreatorReportUtil.BaseReportPair(
                        baseReport,
                        if (baseRecAutoNumber != "-1") baseRecAutoNumber else baseRecId
                    )
                }
            }
            baseRecAutoNumber = field.baseLookupRecID
            baseReport = field.baseView!!
        }
    }

    @JvmStatic
    fun getCreatorServerDomain(): String {
        return ZCURL.getCreatorServerURLWithoutPrefix()
    }

    @JvmStatic
    fun getCreatorExportServerDomain(): String {
        return ZCURL.getCreatorExportServerURLWithoutPrefix()
    }

    @JvmStatic
    fun getAccountsServerDomain(): String {
        return ZCURL.getAccountsServerURLWithoutPrefix()
    }

    @JvmStatic
    fun getCreatorUpgradeURL(): String {
        val urlPair: URLPair = ZCURL.getCreatorUpgradeUrl()
        return ZCURL.getURLString(urlPair)
    }

    @JvmStatic
    internal fun isPortalDown(): Boolean {
        // Reports the portal as down only when a portal id is set and the current message equals
        // the stored portal-down message.
        if (portalID != 0L) {
            if (messageString == portalDownMsg) {
                return true
            }
        }
        return false
    }
}
