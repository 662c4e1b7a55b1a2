/*
 * Keeps the SDK's shared state in one Kotlin object: server domains, portal settings, device
 * details, and the current application, component, form and report. It also provides static entry
 * points that build URLs through ZCURL, send them with NetworkUtil and pass the replies to the
 * JSON or XML parsers. initialize(context) fills in the files directory, device type, user-agent
 * and device-info strings, and it may override the default domains from a bundled properties
 * resource. Until it runs, getFilesDir returns "/" and the user agent holds only its default
 * prefix. Several fetches keep their raw reply in a file, read that file when the network is
 * unavailable, and rewrite it only after a fresh reply has parsed. The current-object setters
 * cascade, so setting the application clears the component and setting the component clears the
 * form, report and HTML view; callers must therefore set them from the outermost level inward.
 */
package com.zoho.creator.framework.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.api.ReportAPI
import com.zoho.creator.framework.dagger.AppComponent
import com.zoho.creator.framework.dagger.DaggerAppComponent
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.interfaces.ZCOauthHelper
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.interfaces.impl.SDKBuildConfigurationImpl
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.page.ZCHtmlView
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCCondition
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalElement
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.network.PostURLResponse
import com.zoho.creator.framework.repository.WorkSpaceRepository
import com.zoho.creator.framework.repository.ZCAppListRepository
import com.zoho.creator.framework.user.ZOHOUser
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringReader
import java.io.StringWriter
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URI
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Properties
import java.util.ResourceBundle
import javax.net.ssl.HttpsURLConnection
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import org.xml.sax.InputSource
import org.xml.sax.SAXException

/**
 * Because this is a Kotlin object, every field below exists as a single copy shared by all callers
 * in the process, and each current-object field holds whatever the last caller stored.
 */
object ZOHOCreator {
    // One copy of the object's state. Where callers read a value both as a property and through a
    // getX()/setX() function, the property is internal (its JVM accessors carry mangled names) and
    // the public functions below serve Java and the function-style Kotlin callers.
    @JvmStatic
    var prefix: String = "https"
    internal var serviceName: String = "ZohoCreator"
    private val service: String = "Creator"
    /**
     * The label used for the creator service when URLs are built. setDefaultCreatorDomain
     * overwrites it when the new domain starts with one of its listed prefixes and leaves it alone
     * otherwise.
     */
    var creatorServiceNameInUrl = "creator"
    val crmServiceNameInUrl = "crm"
    val contactsServiceNameInUrl = "contacts"
    val creatorExportServiceNameInUrl = "creatorexport"
    val accountsServiceNameInUrl = "accounts"
    val mapsAPIServiceNameInUrl = "mapsapi"
    val previewEngineServiceNameInUrl = "previewengine"
    /**
     * initialize overrides this when the bundled app-info resource supplies both AccountsDomain
     * and CreatorDomain. initialize assigns the field directly, so creatorServiceNameInUrl, crmURL
     * and previewEngineUrl are recomputed only when setDefaultCreatorDomain is called.
     */
    private var defaultCreatorDomain: String? = "creator.zoho.com"
    /**
     * initialize sets this together with defaultCreatorDomain; setDefaultAccountsDomain sets it
     * alone and also derives contactsURL from it.
     */
    private var defaultAccountsDomain: String? = "accounts.zoho.com"
    /**
     * setDefaultAccountsDomain derives this from the accounts domain by replacing the first
     * occurrence of the word "accounts" with "contacts".
     */
    var contactsURL: String = "contacts.zoho.com"
    /**
     * setDefaultCreatorDomain reassigns both crmURL and previewEngineUrl: to their local hosts
     * when the creator domain contains the local suffix, and back to these defaults otherwise.
     */
    var crmURL: String = "crm.zoho.com"
    val creatorExportURL: String = "creatorexport.zoho.com"
    val mapsAPIURL: String = "mapsapi.zoho.com"
    var previewEngineUrl: String = "previewengine.zoho.com"
    var scope: String = "creatorapi"
    var isCreatorPlatform = false
    /**
     * This is private and nothing in this object reassigns it, so isRoomDbFlowEnabled() returns
     * true.
     */
    private var isRoomDbFlowEnabled = true
    private var useDBForCaching: Boolean = true
    /**
     * Only setOAuthHelper sets this; it stays null until a caller supplies a helper.
     */
    private var zcoAuthHelper: ZCOauthHelper? = null
    internal val zCOAuthHelper: ZCOauthHelper?
        get() = zcoAuthHelper
    /** The property forms of isV2API(), isTabletUser() and isIndividualAppFlow(). */
    internal val isV2API: Boolean
        get() = isV2API()
    /**
     * Each read goes back to daggerAppComponent; no reference is cached here. The same holds for
     * zcAppRepository below.
     */
    internal val workSpaceRepository: WorkSpaceRepository
        get() = getWorkSpaceRepository()
    internal val zcAppRepository: ZCAppListRepository
        get() = getZCAppRepository()
    internal val creatorExportServerDomain: String
        get() = getCreatorExportServerDomain()
    internal val isTabletUser: Boolean
        get() = isTabletUser()
    val isIndividualAppFlow: Boolean
        get() = isIndividualAppFlow()
    /**
     * This must be set, through setRecordsDBHelper or recordsDBHelper, before
     * getFormOfflinedRecords or loadRecordsFromOfflineSubmissions runs, because both dereference
     * it with !!. getSelectedApplicationDetails skips its database writes while it is null.
     */
    internal var recordDBHelper: ZCRecordsDBHelper? = null
    /** The same helper as recordDBHelper, under the name the sign-out code sets it by. */
    internal var recordsDBHelper: ZCRecordsDBHelper?
        get() = recordDBHelper
        set(value) {
            recordDBHelper = value
        }
    /**
     * While this is null, every analytics, error-report and feedback call does nothing, and the
     * callbacks are never invoked.
     */
    internal var mobileInterface: MobileInterface? = null
    /**
     * Supplies isV2API, isNewExportFlow, the user-agent prefix, the SSL-bypass flag and the
     * form-log flag. initialize copies the user-agent prefix only once, so replace this with
     * setBuildConfiguration before calling initialize.
     */
    internal var buildConfiguration: BuildConfiguration = SDKBuildConfigurationImpl()
    /**
     * initialize reads this once. It picks the "/UIDK" or "/CoreDK" suffix of the user agent, and
     * when it is true, initialize does not set the user private directory.
     */
    var isUISDK = false

    /**
     * Holds only the bare prefix until initialize replaces it with the build configuration's
     * prefix, the Android release and the device name.
     */
    internal var userAgentString: String = "ZCAndroidSDK/"
    /**
     * Empty until initialize builds the colon-separated key=value string; it stays empty if the
     * package lookup in initialize fails.
     */
    private var zcDeviceInfo: String = ""
    /**
     * initialize sets this only when the app-info resource names both an owner and a link name;
     * otherwise it stays null.
     */
    private var configuredApplication: ZCApplication? = null

    /**
     * Assigning this, directly or through setCurrentApplication, clears currentComponent, and that
     * setter in turn clears the form, report and HTML view.
     */
    internal var currentApplication: ZCApplication? = null
        set(value) {
            field = value
            currentComponent = null
        }

    /**
     * setPortalDomain stores an empty string when given null, so this field never holds null.
     */
    internal var portalDomain: String = "creator.zoho.com"
    internal var portalUrl: String = ""
    /**
     * Zero means no portal. isCreatorLiveUrl and both isCreatorExportUrl overloads switch to their
     * portal branch only when this is nonzero, and isPortalDown can return true only then.
     */
    internal var portalID: Long = 0L
    @JvmStatic
    var portalStatus: String = ""
    internal var portalSharedBy: String = ""
    internal var portalAppLinkName: String = ""
    @JvmStatic
    var portalAppDisplayName: String = ""
    @JvmStatic
    var portalApplicationId: String = ""
    @JvmStatic
    var portalSubDomian: String = ""
    @JvmStatic
    var appOwner: String? = null
    @JvmStatic
    var appDisplayName: String? = null
    @JvmStatic
    var appLinkName: String? = null
    /**
     * isPortalDown compares this with messageString; setCustomerPortalDownMsg replaces it. Since
     * messageString starts empty, the default single space matches only after something stores
     * exactly one space there.
     */
    var portalDownMsg: String = " "
    @JvmStatic
    var portalselfSignUp: Boolean = false
    internal var oAuthImplementationEnabled: Boolean = true
    /** isTabletUser compares this against 3; initialize sets 3 for tablets, 2 for phones. */
    internal var deviceType: Int = 2
    /**
     * getFormattedCurrencyValue takes its currency pattern from this locale; setDeviceLocale falls
     * back to the JVM default locale when given null.
     */
    internal var deviceLocale: Locale = Locale("en")
    var appThemeColor: Int = 1
    internal var currentSectionList: List<ZCSection>? = null
    /**
     * isBookingsServiceApi() reports the second flag only while the build configuration is not V2.
     */
    internal var isBookingsService = false
    internal var isBookingsServiceApi = false
    /**
     * Backs getProperty and setProperty. initialize stores FILES_DIR_PATH here, and getFilesDir
     * reads it.
     */
    private val props = Properties()
    /**
     * This bundle is loaded once, when the object initializes, using the JVM default locale rather
     * than deviceLocale. To pick up another locale, call setResourceStringBundle.
     */
    internal var resourceString: ResourceBundle = ResourceBundle.getBundle("ResourceString", Locale.getDefault())
        private set
    var currentHtmlView: ZCHtmlView? = null
    internal var accessedComponents: Boolean? = false
    /**
     * initialize sets this to the string "false", and nothing in this object sets it to "true".
     * isCodeSignedApp() compares it with "true", and it is copied into zcDeviceInfo.
     */
    private var isCodeSignedApp: String? = null
    var zcPortal: ZCPortal? = null
        @JvmName("getZCPortal") get
        @JvmName("setZCPortal") set
    /**
     * Starts as a ZCAPI built from six nulls, so it stays non-null until something stores null
     * here.
     */
    internal var lastAccessedZCAPI: ZCAPI? = ZCAPI(null, null, null, null, null, null)
    /**
     * Every assignment, even of the same report, clears the bulk-edit record selection held in
     * ZOHOCreatorReportUtil. getFormOfflinedRecords and loadRecordsFromOfflineSubmissions also
     * assign here.
     */
    internal var currentView: ZCReport? = null
        set(value) {
            field = value
            ZOHOCreatorReportUtil.setCurrentBulkEditRecords(null)
        }
    internal var currentForm: ZCForm? = null
    /**
     * Assigning this clears currentForm, currentView (which also clears the bulk-edit records) and
     * currentHtmlView. Set the component before the form or report that belongs to it; otherwise
     * the later assignment wipes the earlier one.
     */
    internal var currentComponent: ZCComponent? = null
        set(value) {
            field = value
            currentForm = null
            currentView = null
            currentHtmlView = null
        }
    var messageString = ""
    /**
     * Keyed by appLinkName + "_" + appOwner, as built by getSelectedLanguageForApplication and
     * setSelectedLanguageForApplication.
     */
    internal var userSelectedLanguageForApplicationHashMap: HashMap<String, String> = HashMap()
    /**
     * initialize fills this from context.packageName as its first step; it is null before that.
     */
    private var applicationPackageName: String? = null
    /** Every repository accessor reads this. */
    private val daggerAppComponent: AppComponent = DaggerAppComponent.create()
    /**
     * Objects are reported as cleared until setIsAppMemoryNotCleared(true) is called.
     */
    private var isAppMemoryNotCleared: Boolean = false

    @JvmStatic
    fun getServiceName(): String = serviceName

    fun setServiceName(name: String) {
        serviceName = name
    }

    @JvmStatic
    fun getPortalDomain(): String = portalDomain

    @JvmStatic
    fun setPortalDomain(domain: String?) {
        // Null is stored as an empty string, and setPortalUrl, setPortalSharedBy and
        // setPortalAppLinkName below do the same.
        portalDomain = domain ?: ""
    }

    @JvmStatic
    fun getPortalUrl(): String = portalUrl

    @JvmStatic
    fun setPortalUrl(url: String?) {
        portalUrl = url ?: ""
    }

    @JvmStatic
    fun getPortalID(): Long = portalID

    @JvmStatic
    fun setPortalId(id: Long) {
        portalID = id
    }

    @JvmStatic
    fun getPortalSharedBy(): String = portalSharedBy

    @JvmStatic
    fun setPortalSharedBy(sharedBy: String?) {
        portalSharedBy = sharedBy ?: ""
    }

    @JvmStatic
    fun getPortalAppLinkName(): String = portalAppLinkName

    @JvmStatic
    fun setPortalAppLinkName(linkName: String?) {
        portalAppLinkName = linkName ?: ""
    }

    @JvmStatic
    fun getOAuthImplementationEnabled(): Boolean = oAuthImplementationEnabled

    fun setOAuthImplementationEnabled(enabled: Boolean) {
        oAuthImplementationEnabled = enabled
    }

    @JvmStatic
    fun getDeviceLocale(): Locale = deviceLocale

    @JvmStatic
    fun setDeviceLocale(locale: Locale?) {
        // A null locale falls back to the JVM default locale as it is at the time of the call.
        deviceLocale = locale ?: Locale.getDefault()
    }

    @JvmStatic
    fun getResourceString(): ResourceBundle = resourceString

    fun getLastAccessedZCAPI(): ZCAPI? = lastAccessedZCAPI

    fun getUserSelectedLanguageForApplicationHashMap(): HashMap<String, String> = userSelectedLanguageForApplicationHashMap

    fun setAccessedComponents(accessed: Boolean?) {
        accessedComponents = accessed
    }

    fun getAccessedComponents(): Boolean? = accessedComponents

    fun isBookingsService(): Boolean = isBookingsService

    fun setBookingsService(bookingsService: Boolean) {
        isBookingsService = bookingsService
    }

    fun getCurrentView(): ZCReport? = currentView

    fun setCurrentView(view: ZCReport?) {
        currentView = view
    }

    fun getCurrentForm(): ZCForm? = currentForm

    fun setCurrentForm(form: ZCForm?) {
        currentForm = form
    }

    fun getCurrentComponent(): ZCComponent? = currentComponent

    /** The demo users of the application's current environment. */
    @Throws(ZCException::class)
    suspend fun getDemoUsers(zcApp: ZCApplication): MutableList<ZCDemoUser> {
        return getDemoUsersList(zcApp.appLinkName, zcApp.appOwner, zcApp.currentEnvironment)
    }

    fun getQueryStringParams(queryString: String?): List<BasicNameValuePair> = getQueryStringParams(queryString, true)

    /** Installs a gallery application; its task id (or the server's error) is kept on it. */
    @Throws(ZCException::class)
    suspend fun installGalleryApp(loginUserName: String?, galleryApp: ZCGalleryApplication) {
        // Calls the String overload, which throws for an empty login name or an empty parsed
        // result. If the returned map lacks either key, that property is set to null.
        val result = installGalleryApp(loginUserName, galleryApp.appLinkName)
        galleryApp.installationTaskId = result["INSTALLATION_TASK_ID"]
        galleryApp.errorMessage = result["ERROR"]
    }

    fun setCurrentComponent(component: ZCComponent?) {
        currentComponent = component
    }

    internal fun getPortalDomainFromPortalURL(portalURL: String): String {
        var portalDomainFromPortalURL = portalURL
        if (portalDomainFromPortalURL.startsWith("https://") || portalDomainFromPortalURL.startsWith("http://")) {
            if (portalDomainFromPortalURL.startsWith("https://") && portalDomainFromPortalURL.length > "https://".length) {
                portalDomainFromPortalURL = portalDomainFromPortalURL.substring("https://".length)
            } else if (portalDomainFromPortalURL.startsWith("http://") && portalDomainFromPortalURL.length > "http://".length) {
                portalDomainFromPortalURL = portalDomainFromPortalURL.substring("http://".length)
            } else {
                return ""
            }
        }
        if (portalDomainFromPortalURL.contains("/portal/")) {
            portalDomainFromPortalURL = portalDomainFromPortalURL.substring(0, portalDomainFromPortalURL.indexOf("/portal/"))
        } else if (portalDomainFromPortalURL != "/") {
            // split drops trailing empty segments, so "host/" still yields "host" at index 0. A
            // leading "/" makes index 0 the empty string.
            portalDomainFromPortalURL = portalDomainFromPortalURL.split("/".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()[0]
        }
        return portalDomainFromPortalURL
    }

    /**
     * Splits the string on "&" and then each piece at its first "=". Example: "a=1&b&c=x=y" gives
     * (a,"1"), (b,"") and (c,"x=y"). Names are never decoded; values are decoded only when
     * needDecode is true. Null input gives an empty list, and a trailing "&" adds nothing because
     * split drops trailing empty pieces.
     */
    fun getQueryStringParams(
        queryString: String?,
        needDecode: Boolean
    ): List<BasicNameValuePair> {
        val paramsList = ArrayList<BasicNameValuePair>()
        if (queryString != null) {
            val queryParamPairs = queryString.split("&".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()
            for (paramPair in queryParamPairs) {
                val paramName: String
                var paramValue: String
                val separatorPos = paramPair.indexOf("=")
                if (separatorPos >= 0) {
                    paramName = paramPair.substring(0, separatorPos)
                    paramValue = paramPair.substring(separatorPos + 1, paramPair.length)
                } else {
                    paramName = paramPair
                    paramValue = ""
                }
                if (needDecode) {
                    // Decoding turns "+" into a space. If URLDecoder rejects the value, for
                    // example a "%" not followed by two hex digits, the raw value is kept.
                    paramValue = decodeValue(paramValue)
                }
                paramsList.add(BasicNameValuePair(paramName, paramValue))
            }
        }
        return paramsList
    }

    /**
     * Split the URL to get the URL path params in string array
     *
     * @param url actual url non encoded to split
     * @return String array of url path params
     */
    fun splitUrl(url: String?): Array<String?> {
        // Starts as [""], so null or empty input returns a one-element array holding the empty
        // string.
        var splitArray = arrayOfNulls<String>(1)
        splitArray[0] = ""
        if (url != null && url.isNotEmpty()) {
            val queryParamDelimPos = url.indexOf("?")
            val firstParamDelimPos = url.indexOf("=")
            // The first "?" is the boundary. Only when there is no "?" does the first "=" serve as
            // the boundary instead. Everything after the boundary is kept whole, slashes included.
            if (queryParamDelimPos != -1 || firstParamDelimPos != -1) {
                val delimPos = if (queryParamDelimPos != -1) {
                    queryParamDelimPos
                } else {
                    firstParamDelimPos
                }
                // The boundary character stays on the path part. Example: for "a/b/c?x=1/2", the
                // path part "a/b/c?" splits into ["a","b","c?"], and the last element becomes
                // "c?x=1/2".
                val urlWOQueryString: String = url.substring(0, delimPos + 1)
                val queryString: String = url.substring(delimPos + 1)
                splitArray = urlWOQueryString.split("/".toRegex()).dropLastWhile {
                    it.isEmpty()
                }.toTypedArray()
                if (splitArray.isNotEmpty()) {
                    splitArray[splitArray.size - 1] = splitArray[splitArray.size - 1] + queryString
                }
            } else {
                // Without "?" or "=", a leading slash gives an empty first element and trailing
                // slashes are dropped, so "/a/b/" becomes ["","a","b"].
                splitArray = url.split("/".toRegex()).dropLastWhile {
                    it.isEmpty()
                }.toTypedArray()
            }
        }
        return splitArray
    }

    /**
     * Empty or non-numeric input is returned unchanged. Type 0 formats the value with the device
     * locale's currency pattern but an empty currency symbol; every other type goes to
     * rawDataToGivenFormat.
     */
    fun getFormattedCurrencyValue(currencyValue: String, valueType: Int): String {
        var currencyValue = currencyValue
        if (currencyValue.isEmpty()) {
            return currencyValue
        }
        try {
            currencyValue.toDouble()
        } catch (e: Exception) {
            return currencyValue
        }
        if (valueType == 0) {
            val currencyFmt = NumberFormat.getCurrencyInstance(
                deviceLocale ?: Locale.getDefault()
            ) as DecimalFormat
            // Setting the maximum fraction digits to 0 also lowers the minimum to 0. A minimum set
            // afterwards raises the maximum to match, so the output keeps as many decimals as the
            // input has. Example in an en-US locale: "1234.50" gives "1,234.50" and "1234" gives
            // "1,234".
            currencyFmt.maximumFractionDigits = 0

            if (currencyValue.indexOf('.') > -1) {
                currencyFmt.minimumFractionDigits =
                    currencyValue.substring(currencyValue.indexOf('.') + 1).length
            }

            // Emptying the symbol leaves only the amount, but the locale pattern can still leave
            // spaces where the symbol stood; the trimming loop below removes them.
            val currencySymbol = ""
            val symbols = currencyFmt.decimalFormatSymbols
            symbols.currencySymbol = currencySymbol
            currencyFmt.decimalFormatSymbols = symbols
            currencyValue = currencyFmt.format(java.lang.Double.parseDouble(currencyValue))

            // Skips leading characters, then trailing ones, whose code is 32 or less. This is the
            // same set of characters String.trim removes.
            var start = 0
            var end = currencyValue.length - 1
            var gotstart = false
            while (start <= end) {
                val currentChar = if (!gotstart) currencyValue[start] else currencyValue[end]
                val numSpace = if (currentChar.code <= 32) true else false
                if (!gotstart) {
                    if (!numSpace) {
                        gotstart = true
                    } else {
                        start++
                    }
                } else if (!numSpace) {
                    break
                } else {
                    --end
                }
            }

            currencyValue = currencyValue.subSequence(start, end + 1).toString()
            // Removes no-break spaces. The trimming loop misses them because their code is above
            // 32, and some locales use them for grouping or beside the symbol.
            currencyValue = currencyValue.replace("\u00A0", "")
            return currencyValue
        } else {
            return rawDataToGivenFormat(currencyValue, valueType)
        }
    }

    fun isBookingsServiceApi(): Boolean {
        // Reports the stored flag only while the build configuration is not V2.
        return isBookingsServiceApi && !isV2API()
    }

    fun setBookingsServiceApi(bookingsServiceApi: Boolean) {
        isBookingsServiceApi = bookingsServiceApi
    }

    fun isRoomDbFlowEnabled(): Boolean {
        return isRoomDbFlowEnabled
    }

    fun isV2API(): Boolean {
        // Asks buildConfiguration on every call, so replacing it through setBuildConfiguration
        // changes the answer immediately; getChoiceLimit and isBookingsServiceApi depend on this.
        return buildConfiguration.isV2API()
    }

    fun getChoiceLimit(): Int {
        return if (isV2API()) {
            200
        } else {
            50
        }
    }

    /**
     * These getters back the internal property-style names. creatorServiceNameInUrl, contactsURL,
     * crmURL and previewEngineUrl can change at runtime through the domain setters further down;
     * the other values are fixed vals.
     */
    internal fun getCreatorServiceNameInUrl(): String {
        return creatorServiceNameInUrl
    }

    internal fun getCrmServiceNameInUrl(): String {
        return crmServiceNameInUrl
    }

    internal fun getContactsServiceNameInUrl(): String {
        return contactsServiceNameInUrl
    }

    internal fun getCreatorExportServiceNameInUrl(): String {
        return creatorExportServiceNameInUrl
    }

    internal fun getAccountsServiceNameInUrl(): String {
        return accountsServiceNameInUrl
    }

    internal fun getMapsAPIServiceNameInUrl(): String {
        return mapsAPIServiceNameInUrl
    }

    internal fun getPreviewEngineServiceNameInUrl(): String {
        return previewEngineServiceNameInUrl
    }

    internal fun getContactsURL(): String {
        return contactsURL
    }

    internal fun getCrmURL(): String {
        return crmURL
    }

    internal fun getCreatorExportURL(): String {
        return creatorExportURL
    }

    internal fun getMapsAPIURL(): String {
        return mapsAPIURL
    }

    internal fun getPreviewEngineUrl(): String {
        return previewEngineUrl
    }

    fun getBuildConfiguration(): BuildConfiguration {
        return buildConfiguration
    }

    fun isNewExportFlow(): Boolean {
        return buildConfiguration.isNewExportFlowEnabled()
    }

    fun getUserAgentString(): String {
        return userAgentString
    }

    fun getZcDeviceInfo(): String {
        return zcDeviceInfo
    }

    internal fun getApplicationPackageName(): String? {
        return applicationPackageName
    }

    fun getZCOAuthHelper(): ZCOauthHelper? {
        return zcoAuthHelper
    }

    fun setOAuthHelper(zcOauthHelper: ZCOauthHelper?) {
        zcoAuthHelper = zcOauthHelper
    }

    fun getRecordDBHelper(): ZCRecordsDBHelper? {
        return recordDBHelper
    }

    fun setRecordsDBHelper(recordsDBHelper: ZCRecordsDBHelper?) {
        recordDBHelper = recordsDBHelper
    }

    fun getMobileInterface(): MobileInterface? {
        return mobileInterface
    }

    fun setMobileInterface(anMobileInterface: MobileInterface?) {
        mobileInterface = anMobileInterface
    }

    fun getDeviceType(): Int {
        return deviceType
    }

    fun isTabletUser(): Boolean {
        // Matches the 3 that initialize stores when isTablet returns true. Before initialize runs,
        // deviceType is 2 and this returns false.
        return deviceType == 3
    }

    fun getFilesDir(): String {
        // Falls back to "/" until initialize has stored the files directory.
        val filesDirPath: String? = props.getProperty("FILES_DIR_PATH")
        return filesDirPath ?: "/"
    }

    fun isAppMemoryNotCleared(): Boolean {
        return isAppMemoryNotCleared
    }

    fun setIsAppMemoryNotCleared(isAppMemoryNotCleared: Boolean) {
        this.isAppMemoryNotCleared = isAppMemoryNotCleared
    }

    /**
     * Always the negation of isAppMemoryNotCleared, so it returns true until
     * setIsAppMemoryNotCleared(true) is called.
     */
    fun isAppStaticObjectsCleared(): Boolean {
        return !isAppMemoryNotCleared
    }

    fun getConfiguredApplication(): ZCApplication? {
        return configuredApplication
    }

    fun getCurrentApplication(): ZCApplication? {
        return currentApplication
    }

    fun setCurrentApplication(currentApplication: ZCApplication?) {
        this.currentApplication = currentApplication
        setCurrentComponent(null)
    }

    fun getCurrentSectionList(): List<ZCSection>? {
        return currentSectionList
    }

    fun setCurrentSectionList(currentSectionList: List<ZCSection>?) {
        ZOHOCreator.currentSectionList = currentSectionList
    }

    /**
     * Uppercases only the first character. Null or empty input gives "", a string that already
     * starts uppercase is returned as is, and "abc" becomes "Abc".
     */
    private fun capitalize(str: String?): String {
        if (str == null || str.isEmpty()) {
            return ""
        }

        val firstChar = str.get(0)
        return if (Character.isUpperCase(firstChar))
            str
        else
            (Character.toUpperCase(firstChar).toString() + str.substring(1))
    }

    /**
     * Steps in order: records the package name and files directory, derives the device name and
     * type, builds userAgentString, applies the bundled app-info properties and portal string if
     * present, builds zcDeviceInfo, and sets the user private directory unless isUISDK is true. A
     * NameNotFoundException from getPackageInfo skips every step after the files directory,
     * leaving deviceType, userAgentString and zcDeviceInfo unchanged.
     */
    @JvmStatic
    fun initialize(context: Context) {
        var appOwnerString: String? = null
        var appLinkNameString: String? = null
        var portalIdString: String? = null

        try {
            applicationPackageName = context.packageName
            setProperty("FILES_DIR_PATH", context.filesDir.path)

            val packageManager: PackageManager = context.packageManager
            val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val manufacturer: String = Build.MANUFACTURER
            val model: String = Build.MODEL

            val deviceName: String

            // When the model already begins with the manufacturer, the model is used alone so the
            // manufacturer does not appear twice. Otherwise the name is the capitalized
            // manufacturer, a space, then the model.
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model)
            } else {
                deviceName = capitalize(manufacturer) + " " + model
            }

            // 3 marks a tablet, 2 a phone
            deviceType = if (isTablet(context)) 3 else 2

            // Only the user agent gets the " Tablet" suffix. zcDeviceInfo below uses deviceName
            // without it and reports the device type as devicetype instead.
            var finalDeviceName: String = deviceName
            if (isTablet(context)) {
                finalDeviceName += " Tablet"
            }

            isCodeSignedApp = "false"

            // The result has the shape <userAgentPrefix>/1.4(Linux; Android <release>;<device
            // name>) followed by /UIDK or /CoreDK.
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
                // Looks for the raw resource "zcapp_info" first and "creator_app_info" second.
                // getIdentifier returns 0 for a missing name; if both are missing, the block ends
                // and the portal string is not read either.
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

                try {
                    // use closes the stream even when load throws. A failed load leaves
                    // appProperties empty, so every lookup below returns null.
                    inputStream.use { appProperties.load(it) }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                appOwnerString = appProperties.getProperty("AppOwnerName", null)
                appLinkNameString = appProperties.getProperty("AppLinkName", null)
                val accountDomain: String? = appProperties.getProperty("AccountsDomain", null)
                val creatorDomain: String? = appProperties.getProperty("CreatorDomain", null)
                val portalUrlString: String? = appProperties.getProperty("PortalURL", null)

                // The two domains are applied only together and only when both are non-empty; a
                // resource that gives just one leaves both defaults unchanged.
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
                if (
                    (owner != null) &&
                        (linkName != null) &&
                        owner.length != 0 &&
                        linkName.length != 0
                ) {
                    // The link name is passed twice, the second time as the display name, because
                    // the resource has no separate name for the app.
                    configuredApplication =
                        ZCApplication(owner, linkName, linkName, false, null)
                }

                val resourceIDString: Int = context.resources.getIdentifier(
                    "c_portal",
                    "string",
                    context.packageName
                )

                // Without a "c_portal" string resource, no portal is configured.
                if (resourceIDString == 0) {
                    return@appInfo
                }

                try {
                    portalIdString = context.resources.getString(resourceIDString)
                    // A non-numeric portal string throws NumberFormatException, and a missing
                    // PortalURL, owner or link name throws at the !! below. The generic catch
                    // handles both, so only the portal setup is skipped and the rest of initialize
                    // continues.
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

            // Colon-separated key=value pairs; os is always 2, and codesignedapp is the string set
            // above.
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

            // ZCFileUtil's private directory is set here only for the core SDK.
            if (!isUISDK) {
                ZCFileUtil.setUserPrivateDirectory(context.filesDir)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getSelectedLanguageForApplication(appLinkName: String, appOwner: String): String? {
        // Returns null when no language was stored for this application. The key joins the link
        // name and the owner with "_" in that order, so arguments must be passed in the same order
        // as to the setter.
        return userSelectedLanguageForApplicationHashMap[appLinkName + "_" + appOwner]
    }

    @JvmStatic
    fun setSelectedLanguageForApplication(appLinkName: String, appOwner: String, language: String) {
        userSelectedLanguageForApplicationHashMap.put(appLinkName + "_" + appOwner, language)
    }

    @JvmStatic
    fun setResourceStringBundle() {
        // Reloads the bundle with the JVM default locale at call time. This is how a locale change
        // reaches the texts used in thrown ZCException messages.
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
        baseRecId: String = recordId ?: ""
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

    /**
     * Only filePath, appOwner, appLinkName, viewLinkName, baseRecId, colLinkName and application
     * reach getFileDownloadURLV2; recordIdLong, recordId and colAutoNumber do not affect the URL.
     */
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
        return ZCURL.getFileDownloadURLV2(
            appOwner,
            appLinkName,
            viewLinkName,
            baseRecId,
            colLinkName,
            filePath,
            null,
            application
        )
    }

    /**
     * A real base record id ("-1" marks none) combined with a non-blank column uses the regular V2
     * file URL, with recordId and colAutoNumber added. Everything else uses the report API's
     * temporary-file URL; for example, baseRecId "-1" always takes that second route, whatever the
     * column.
     */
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
        if (baseRecId != "-1" && !colLinkName.isNullOrBlank()) {
            val urlPair: URLPair =
                ZCURL.getFileDownloadURLV2(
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
     * Walks from the given report toward its root. While a report has a base lookup field, the
     * walk moves to that field's base view and remembers the field's lookup record id. A report
     * without one but with a related-data-block parent moves there and takes that record id
     * instead. The walk returns the first report with neither, paired with the last remembered id,
     * or null when that id is "-1" or nothing was remembered. Every lookup field on the path must
     * have its baseView set.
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
        // True only for a portal (nonzero portalID) whose messageString equals portalDownMsg
        // exactly.
        if (portalID != 0L) {
            if (messageString == portalDownMsg) {
                return true
            }
        }
        return false
    }

    fun getDefaultAccountsDomain(): String? {
        return defaultAccountsDomain
    }

    fun setDefaultAccountsDomain(defaultAccountsDomain: String) {
        this.defaultAccountsDomain = defaultAccountsDomain
        // replaceFirst treats the service name as a pattern and replaces only its first
        // occurrence, so "accounts.<dc>" becomes "contacts.<dc>". A domain without that word
        // leaves contactsURL equal to the domain itself.
        contactsURL = Regex(accountsServiceNameInUrl).replaceFirst(defaultAccountsDomain, contactsServiceNameInUrl)
    }

    internal fun getDefaultCreatorDomain(): String? {
        return defaultCreatorDomain
    }

    fun setDefaultCreatorDomain(defaultCreatorDomain: String) {
        this.defaultCreatorDomain = defaultCreatorDomain
        // Prefixes are tested in this order and the first match wins. "bookingslab" must stay
        // ahead of "bookings", since it also starts with "bookings". A domain that matches none
        // keeps the previous service name rather than resetting it.
        if (defaultCreatorDomain.startsWith("precreator")) {
            creatorServiceNameInUrl = "precreator"
        } else if (defaultCreatorDomain.startsWith("creatorlab")) {
            creatorServiceNameInUrl = "creatorlab"
        } else if (defaultCreatorDomain.startsWith("icreator")) {
            creatorServiceNameInUrl = "icreator"
        } else if (defaultCreatorDomain.startsWith("creatorinteg")) {
            creatorServiceNameInUrl = "creatorinteg"
        } else if (defaultCreatorDomain.startsWith("creatorqa")) {
            creatorServiceNameInUrl = "creatorqa"
        } else if (defaultCreatorDomain.startsWith("creatorperformance")) {
            creatorServiceNameInUrl = "creatorperformance"
        } else if (defaultCreatorDomain.startsWith("creatordebug")) {
            creatorServiceNameInUrl = "creatordebug"
        } else if (defaultCreatorDomain.startsWith("migcreator")) {
            creatorServiceNameInUrl = "migcreator"
        } else if (defaultCreatorDomain.startsWith("bookingslab")) {
            creatorServiceNameInUrl = "bookingslab"
        } else if (defaultCreatorDomain.startsWith("bookings")) {
            creatorServiceNameInUrl = "bookings"
        }
        // Decided on every call, independent of the prefix checks above. A domain containing the
        // local suffix points CRM and the preview engine at their local hosts; any other domain
        // restores the defaults.
        if (defaultCreatorDomain.contains(".localzoho.com")) {
            crmURL = "crm.localzoho.com"
            previewEngineUrl = "previewengine.localzoho.com"
        } else {
            crmURL = "crm.zoho.com"
            previewEngineUrl = "previewengine.zoho.com"
        }
    }

    /**
     * Follows field.baseView through its lookup fields and related-data-block parents until it
     * reaches a report with neither. The file URL is then built against that report, using the
     * original field's name. The record id is the lookup record id of the last lookup field
     * followed, or currentRecordId when none was followed. If the walk ends right after a
     * related-data-block step, that step's record id is used instead. field.baseView must not be
     * null.
     */
    fun getFileDownloadURLPairV2(
        currentReport: ZCReport,
        currentRecordId: String,
        datablock: ZCDatablock?,
        field: ZCField,
        filePath: String,
        privateLink: String?
    ): URLPair {
        var recordId: String? = currentRecordId
        var tempLookUpField: ZCField = field
        var lookUpField: ZCField? = null

        val fieldBaseView = field.baseView!!
        if (fieldBaseView.parentDataBlockObjectForRelatedDataBlockCase != null) {
            fieldBaseView.parentDataBlockObjectForRelatedDataBlockCase
        }

        // Follow the lookup fields back to the report that holds the file's record
        while (true) {
            var tempBaseView = tempLookUpField.baseView!!
            var nextLookUpField = tempBaseView.baseLookupField
            if (nextLookUpField == null) {
                if (tempBaseView.baseReportForRelatedDataBlockCase != null) {
                    recordId = tempBaseView.baseRecordIdForRelatedDataBlockCase
                    tempBaseView = tempBaseView.baseReportForRelatedDataBlockCase!!
                    nextLookUpField = tempBaseView.baseLookupField
                    lookUpField = nextLookUpField
                }
                if (nextLookUpField == null) {
                    val urlRecordId = if (lookUpField != null) lookUpField.baseLookupRecID else recordId
                    val urlPair = ZCURL.getFileDownloadURLV2(
                        tempBaseView.appOwner,
                        tempBaseView.appLinkName,
                        tempBaseView.componentLinkName,
                        urlRecordId!!,
                        field.fieldName,
                        filePath,
                        null,
                        currentReport.zcApp
                    )
                    // The cast lets the extra report parameters, derived from currentRecordId and
                    // the field, be added to the returned pair's own list, so that list must
                    // accept additions.
                    ZOHOCreatorReportUtil.addAdditionalParamsToURL(
                        urlPair.nvPair as MutableList<BasicNameValuePair>,
                        ZOHOCreatorReportUtil.getNewAdditionalParamsForReport(
                            currentRecordId,
                            field
                        )
                    )
                    return urlPair
                }
            }
            lookUpField = nextLookUpField
            tempLookUpField = nextLookUpField
        }
    }

    @JvmStatic
    fun getProperty(key: String): String {
        return props.getProperty(key)
    }

    @JvmStatic
    fun setProperty(key: String, value: String?) {
        // The value must be non-null, because Properties is a Hashtable and rejects null with
        // NullPointerException despite the nullable parameter.
        props.setProperty(key, value)
    }

    @JvmStatic
    fun setCurrentApplication(
        appOwner: String,
        appName: String?,
        appLinkName: String,
    ) {
        // Switching the application also clears the component, form, view and HTML view.
        setCurrentApplication(
            ZCApplication(appOwner, appName, appLinkName, false, null)
        )
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getSelectedApplicationDetails(
        application: ZCApplication,
        fetchFromLocalDatabase: Boolean,
    ): List<ZCSection> {
        var metaFile =
            ZCFileUtil.getSectionListMetaFile(application.appOwner!!, application.appLinkName!!)
        var metaJSONFile =
            ZCFileUtil.getSectionListMetaJSONFile(application.appOwner!!, application.appLinkName!!)
        // Records the meta file's modification time before the fetch. When both files exist, the
        // JSON file's time wins; -1 means neither existed.
        var metaFileLastModifiedDate: Long = -1
        if (metaFile.exists()) {
            metaFileLastModifiedDate = metaFile.lastModified()
        }
        if (metaJSONFile.exists()) {
            metaFileLastModifiedDate = metaJSONFile.lastModified()
        }
        // The theme is copied into ZCTheme before parsing and read back afterwards, so a change
        // made while parsing the section list reaches the application.
        ZCTheme.appTheme = application.themeColor
        // fetchFromLocalDatabase is passed on as isNetworkCallNecessary.
        val sectionList = getSectionList(application, fetchFromLocalDatabase)
        setCurrentSectionList(sectionList)

        application.themeColor = ZCTheme.appTheme
        application.actualThemeColor = ZCTheme.appTheme
        application.sectionListLayoutType = ZCTheme.getSectionListingType()
        // With no records database helper, neither the app row nor the component info is stored.
        if (getRecordDBHelper() != null) {
            getRecordDBHelper()!!.insertIntoZCAppTable(application)

            // Store the component info when the section list meta file was refreshed, and always in development and stage
            metaFile = ZCFileUtil.getSectionListMetaFile(application.appOwner!!, application.appLinkName!!)

            // getSectionList deletes the XML meta file after a fresh fetch, so the JSON file is
            // checked when the XML file is gone.
            if (metaFile.exists().not()) {
                metaJSONFile = ZCFileUtil.getSectionListMetaJSONFile(
                    application.appOwner!!,
                    application.appLinkName!!
                )
                metaFile = metaJSONFile
            }

            // In production, a meta file whose timestamp did not change means cached data was
            // used, so the component table is not rewritten.
            if ((metaFile.exists() && (metaFile.lastModified() > metaFileLastModifiedDate || metaFileLastModifiedDate == -1L))
                || application.currentEnvironment == ZCEnvironment.DEVELOPMENT
                || application.currentEnvironment == ZCEnvironment.STAGE
            ) {
                getRecordDBHelper()!!.storeComponentsInfoInTable(application, sectionList)
            }
        }
        return sectionList
    }

    /**
     * Null gives "". Decoding uses UTF-8 form rules: "+" becomes a space and %XX sequences become
     * bytes. A malformed escape throws IllegalArgumentException, which is caught, so the undecoded
     * value is returned.
     */
    internal fun decodeValue(value: String?): String {
        var rawUrl = value ?: return ""
        try {
            rawUrl = URLDecoder.decode(value, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return rawUrl
    }

    fun getOfflineTableName(formObject: ZCForm): String {
        // The table name is appLinkName_appOwner_componentLinkName.
        // loadRecordsFromOfflineSubmissions builds the same string inline, so the two must change
        // together.
        return formObject.appLinkName + "_" + formObject.appOwner + "_" + formObject.componentLinkName
    }

    /**
     * Builds an editable, deletable "_Offline" report around the form's offline entries and makes
     * it the current view. recordDBHelper must be set.
     */
    fun getFormOfflinedRecords(formObject: ZCForm, fetchFromLocalDb: Boolean): List<ZCRecord> {
        val offlineTableName = getOfflineTableName(formObject)
        val offlineRecIDArr =
            ZOHOCreator.recordDBHelper!!.getOfflineEntriesRecIdList(offlineTableName, fetchFromLocalDb)
        val formFields = formObject.fields
        val columnList: MutableList<ZCColumn> = ArrayList()
        for (field in formFields) {
            // NOTES fields get no column, so their record values are skipped again below, where
            // getColumn would find nothing for them.
            if (field.type != ZCFieldType.NOTES) {
                val column = ZCColumn(field.fieldName, field.type, field.displayName!!)
                column.recordValue = field.recordValue
                if (field.type == ZCFieldType.SUB_FORM) {
                    column.subForm = field.subForm
                    // Links the subform back to its field on the form itself, not on a copy.
                    field.subForm!!.baseSubFormField = field
                } else if (field.type == ZCFieldType.AUTO_NUMBER) {
                    column.hidden = true
                    // Auto-number fields are hidden on the form's own field as well as on the
                    // column, so the form keeps that change after this call.
                    field.hidden = true
                } else if (field.type == ZCFieldType.SECTION) {
                    column.hidden = true
                }
                columnList.add(column)
            }
        }
        val offlineReport = ZCReport(
            formObject.zcApp,
            ZCComponentType.REPORT,
            formObject.componentName + "_Offline",
            formObject.componentLinkName + "_Offline"
        )
        offlineReport.editAllowed = true
        offlineReport.deleteAllowed = true
        offlineReport.addColumns(columnList)

        val recordsArr = ZCOfflineUtil.getAllOfflinedRecords(
            offlineRecIDArr,
            offlineTableName,
            formFields,
            formObject
        )
        for (record in recordsArr) {
            for (recordValue in record.values) {
                if (recordValue.field.type == ZCFieldType.NOTES) {
                    continue
                }
                // Points each value at the report's column instead of the form field, so the
                // report reads column flags such as hidden. buildRecordValueMap runs only after
                // every value of the record has been re-pointed.
                val column = offlineReport.getColumn(recordValue.field.fieldName) as ZCColumn
                recordValue.field = column
            }
            record.buildRecordValueMap()
        }
        offlineReport.addRecords(recordsArr)
        offlineReport.totalNoOfRecords = recordsArr.size

        // Copy the record actions and tabs into the offline report
        ZOHOCreatorReportUtil.setRecordActionAndTabsInView(offlineReport, false, true)
        try {
            // Apply the action display criteria to the offline records
            JSONParserKt.setActionDisplayCriteriaToRecords(offlineReport, offlineReport.records)
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
        }

        offlineReport.lastReached = true
        // Assigning the view also clears any bulk-edit selection.
        setCurrentView(offlineReport)
        return recordsArr
    }

    fun getCurrentUser(): ZOHOUser? {
        return ZOHOUser.getCurrentUser()
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun getZohoUser(checkForValidAuthToken: Boolean): ZOHOUser? {
        return ZOHOUser.getUserObject(checkForValidAuthToken)
    }

    /**
     * forceLogout is passed to getZohoUser as checkForValidAuthToken. If no user can be obtained,
     * the method returns quietly without signing anyone out. A failure to delete the auth token on
     * the server is only logged, and the local logout still runs.
     */
    suspend fun logout(forceLogout: Boolean) {
        val currentUser: ZOHOUser? = try {
            getZohoUser(forceLogout)
        } catch (e: ZCException) {
            e.printStackTrace()
            null
        }
        if (currentUser == null) {
            return
        }
        // Only a user signed in with an auth token (not through OAuth) has one to delete on the server.
        val authToken = currentUser.authToken
        if (authToken != null) try {
            val finalURL = ZCURL.deleteAuthToken(authToken)
            NetworkUtil.postURL(finalURL.url, finalURL.nvPair)
        } catch (e: ZCException) {
            e.printStackTrace()
        }
        currentUser.logout()
    }

    @JvmStatic
    fun getSectionListSync(zcApp: ZCApplication, isNetworkAvailable: Boolean): List<ZCSection> {
        // runBlocking holds the calling thread until the suspend fetch, network call included, has
        // finished.
        return runBlocking {
            getSectionList(zcApp, isNetworkAvailable)
        }
    }

    @JvmStatic
    suspend fun getSectionList(application: ZCApplication, isNetworkCallNecessary: Boolean): List<ZCSection> {
        return getSectionListV2(application, isNetworkCallNecessary)
    }

    /**
     * Reads the cached meta file without any request only in production, when a meta file exists
     * and isNetworkCallNecessary is false. A network-unavailable error is swallowed only when that
     * cache could be used; any other failure is rethrown. After a fresh, non-empty reply, both
     * meta files are deleted and the reply is saved as JSON, if the application allows caching.
     * Example: in production, with the JSON file present and isNetworkCallNecessary false, no
     * request is made, the JSON file is parsed and nothing is rewritten.
     */
    private suspend fun getSectionListV2(application: ZCApplication, isNetworkCallNecessary: Boolean): List<ZCSection> {
        val sections: List<ZCSection>
        val appLinkName = application.appLinkName!!
        val appOwner = application.appOwner!!
        val fileUtil = ZCFileUtil
        val sectionListMetaJSONFile = fileUtil.getSectionListMetaJSONFile(appOwner, appLinkName)
        val sectionListMetaXMLFile = fileUtil.getSectionListMetaFile(appOwner, appLinkName)
        val isCachedSectionDataIfExists =
            application.currentEnvironment == ZCEnvironment.PRODUCTION && (sectionListMetaXMLFile.exists() || sectionListMetaJSONFile.exists())
        val sectionListURLV2 = ZCURL.getSectionListURLV2(application)
        val time = System.currentTimeMillis()
        var responseStr: String? = null
        var isXMLResponse = false
        var isCacheDataRequired = false
        if (isNetworkCallNecessary || isCachedSectionDataIfExists.not()) {
            try {
                responseStr = NetworkUtil.postURLUsingGETMethod(
                    sectionListURLV2,
                    "Section List API"
                ) as String?
            } catch (e: ZCException) {
                val isNetworkUnAvailableException = e.isNetworkUnAvailableException
                if (isNetworkUnAvailableException.not() || isCachedSectionDataIfExists.not()) {
                    throw e
                }
            }
        }
        // Fall back to the cached meta file when no response was fetched
        if (responseStr == null || responseStr.length == 0) {
            // The XML meta file is preferred when both exist, and only the XML path goes through
            // the DOM parser.
            if (sectionListMetaXMLFile.exists()) {
                responseStr = readResponseFromFile(sectionListMetaXMLFile)
                isXMLResponse = true
            } else {
                responseStr = readResponseFromFile(sectionListMetaJSONFile)
            }
            isCacheDataRequired = true
        }
        if (responseStr != null && responseStr.length != 0) {
            if (isXMLResponse) {
                val doc = convertXMLStringToDocument(responseStr)
                sections = XMLParserKt.parseForSectionList(doc!!, application)
            } else {
                sections = JSONParserNew.parseForSectionListV2(responseStr, application)
            }
            if (!isCacheDataRequired && application.isCachingAllowed) {
                if (sectionListMetaJSONFile.exists()) {
                    sectionListMetaJSONFile.delete()
                }
                if (sectionListMetaXMLFile.exists()) {
                    sectionListMetaXMLFile.delete()
                }
                writeResponseToFile(responseStr, sectionListMetaJSONFile)
            }
        } else {
            // Reached when neither the network nor a meta file gave any text. The thrown error
            // carries code 2 and the section-list API details.
            val desException = resourceString.getString("an_error_has_occured")
            throw ZCException(
                desException,
                2,
                ""
            ).setApiDetails("Fetch section list", sectionListURLV2.zcApi)
        }
        return sections
    }

    suspend fun enableEditAccessToTheApplication(appOwner: String, appName: String) {
        val editAccessURLV2 = ZCURL.getEditAccessURLV2(appOwner, appName)
        val response = NetworkUtil.postURLUsingPostMethod(editAccessURLV2, "", null)
        JSONParserNew.parseEditAccessAPIResponse(response)

    }

    internal fun decodeValueList(privateList: MutableList<String>): List<String> {
        val listCount = privateList.size
        // Decodes in place and returns the same list object, so anyone else holding the list sees
        // the decoded values.
        for (i in 0..<listCount) {
            val decodedValue = decodeValue(privateList[i]!!)
            if (decodedValue != null) {
                privateList[i] = decodedValue
            }
        }
        return privateList
    }

    /**
     * Drops every "authtoken" parameter, matched case-insensitively, before the URL string is
     * built for an exception message.
     */
    fun getURLStringForException(
        url: String,
        parameterList: List<BasicNameValuePair>?
    ): String {
        val list = mutableListOf<BasicNameValuePair>()
        if (parameterList != null) {
            val listCount = parameterList.size
            for (i in 0..<listCount) {
                val nameValuePair = parameterList[i]
                if (nameValuePair.name.equals(
                        "authtoken",
                        ignoreCase = true
                    ).not()
                ) {
                    list.add(nameValuePair)
                }
            }
        }
        return getURLString(url, list)
    }

    /**
     * Appends "?" unless the URL already ends with "/", then adds name=value pairs joined by "&"
     * without encoding. Example: "u" with (a,1),(b,2) gives "u?a=1&b=2", while "u/" with the same
     * pairs gives "u/a=1&b=2". A null or empty list still leaves the "?" on a URL without a
     * trailing slash.
     */
    fun getURLString(url: String, parameterList: List<BasicNameValuePair>?): String {
        val urlString = StringBuffer(url)
        if (url.endsWith("/").not()) {
            urlString.append("?")
        }
        if (parameterList != null) {
            val listCount = parameterList.size
            for (i in 0..<listCount) {
                val nameValuePair = parameterList[i]
                urlString.append(nameValuePair.name)
                urlString.append("=")
                urlString.append(nameValuePair.value)
                if (i != parameterList.size - 1) {
                    urlString.append("&")
                }
            }
        }
        return urlString.toString()
    }

    @JvmStatic
    fun convertDocumentToString(docs: Document?): String? {
        try {
            // A Transformer created without a stylesheet copies the document unchanged; if the
            // transform fails, the method returns null.
            val domSource = DOMSource(docs)
            val writer = StringWriter()
            val result = StreamResult(writer)
            val tf = TransformerFactory.newInstance()
            val transformer = tf.newTransformer()
            transformer.transform(domSource, result)
            return writer.toString()
        } catch (e: TransformerException) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun convertXMLStringToDocument(xmlStr: String?): Document? {
        // Returns null for null input or for any configuration or parse failure. If the factory
        // rejects one of the features below, the exception is logged and parsing goes ahead
        // without that setting.
        if (xmlStr != null) {
            val factory = DocumentBuilderFactory.newInstance()
            // Keep external entities out of the parsed document where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: ParserConfigurationException) {
                e.printStackTrace()
            }
            val builder: DocumentBuilder
            try {
                builder = factory.newDocumentBuilder()
                return builder.parse(InputSource(StringReader(xmlStr)))
            } catch (e: ParserConfigurationException) {
                e.printStackTrace()
            } catch (e: SAXException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Returns null if the file is missing or unreadable. Lines are rejoined with "\n" and a
     * newline is appended after the last line, so line endings and the final newline can differ
     * from the file. An empty file gives "".
     */
    fun readResponseFromFile(file: File): String? {
        var bufferedReader: BufferedReader? = null
        try {
            bufferedReader = BufferedReader(FileReader(file))
            val stringBuilder = StringBuilder()
            var line = bufferedReader.readLine()
            while (line != null) {
                stringBuilder.append(line)
                stringBuilder.append('\n')
                line = bufferedReader.readLine()
            }
            return stringBuilder.toString()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Creates the file first, so a null or empty reply still leaves an empty file behind.
     * PrintWriter truncates any old contents, and println adds a line separator. IO failures,
     * including a missing parent directory, are only logged.
     */
    internal fun writeResponseToFile(responseStr: String?, newFile: File) {
        try {
            if (newFile.exists().not()) {
                newFile.createNewFile()
            }
            if (responseStr == null || responseStr.length == 0) {
                return
            }
            val out = PrintWriter(newFile, "UTF-8")
            out.println(responseStr)
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards its parameters to registerUnRegisterPushNotificationV2 in the same order; flag is
     * not forwarded.
     */
    @JvmStatic
    private suspend fun registerPushNotification(
        appOwner: String?, appName: String?, action: String?, deviceId: String?,
        deviceName: String?, deviceType: String?, pushToken: String?, userId: String?,
        flag: Boolean, baseUrl: String?
    ): String {
        val result: String = registerUnRegisterPushNotificationV2(
            appOwner,
            appName,
            action,
            deviceId,
            deviceName,
            deviceType,
            pushToken,
            userId,
            baseUrl
        )

        return result
    }

    /**
     * "register" sends the JSON body with POST and "unregister" sends the same body with DELETE,
     * both to the same endpoint; any other action throws before a request is made. The result is
     * "success" for a "registered" or "unregistered" message, "failure" for any other message, and
     * "" when the reply has no message or is not JSON.
     */
    private suspend fun registerUnRegisterPushNotificationV2(
        appOwner: String?, appName: String?, action: String?, deviceId: String?,
        deviceName: String?, deviceType: String?, pushToken: String?, userId: String?, baseUrl: String?
    ): String {
        var message = ""
        val registerDeregisterPushURLV2 =
            ZCURL.getPushNotificationRegisterDeRegisterURLV2(baseUrl)
        val requestObj =
            ZCURL.getPushNotificationBodyJson(
                appOwner,
                appName,
                deviceId,
                deviceName,
                deviceType,
                pushToken,
                userId
            )

        val response = when (action) {
            "register" -> {
                val bodyStr = requestObj.toString()
                NetworkUtil.postUrlHttpMethod(registerDeregisterPushURLV2, null, "POST",bodyStr, false)
            }
            "unregister" -> {
                val bodyStr = requestObj.toString()
                NetworkUtil.postUrlHttpMethod(registerDeregisterPushURLV2, null, "DELETE",bodyStr, false)
            }
            else -> {
                val desException = resourceString.getString("an_error_has_occured")
                throw ZCException(desException, ZCException.GENERAL_ERROR, "")
            }
        }
        try {
            val json = JSONObject(response.response)
            if (json.has("message")) {
                message = json.getString("message")
                message = if (message == "registered" || message == "unregistered") {
                    "success"
                } else {
                    "failure"
                }
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        return message
    }

    /**
     * Stored in the CreatorAppPref file; unRegisterPushNotification removes it again in its
     * finally block.
     */
    fun storeInsIdInPref(context: Context, insId: String?) {
        val preference = context.getSharedPreferences("CreatorAppPref", Context.MODE_PRIVATE)
        preference.edit().putString("insId", insId).apply()
    }

    fun getInsIdFromPref(context: Context): String? {
        val preference = context.getSharedPreferences("CreatorAppPref", Context.MODE_PRIVATE)
        return preference.getString("insId", null)
    }

    /**
     * The registration id stored under "RegistrationID" in the Login preferences; null if it was
     * never stored.
     */
    private fun getPushNotificationDeviceId(context: Context): String? {
        val preference = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        return preference.getString("RegistrationID", null)
    }

    /**
     * Stored as the text "true" or "false"; isPushNotificationRegistered reads it back with
     * "false" as the default.
     */
    fun storePushNotificationRegistered(context: Context, isRegistered: Boolean) {
        val preference = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        val editor = preference.edit()
        editor.putString("notificationReg", isRegistered.toString())
        editor.apply()
    }

    fun isPushNotificationRegistered(context: Context): Boolean {
        val preference = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
        return preference.getString("notificationReg", "false")!!.toBoolean()
    }

    /**
     * Does nothing unless both the registered flag and a registration id are stored. Otherwise it
     * makes sure an install id exists, fetching and storing one from the server if needed, and
     * then sends the unregister request. The Login preference keys are removed only when that
     * request finishes without throwing; a ZCException is logged instead. The finally block
     * removes insId in every case, early returns included.
     */
    suspend fun unRegisterPushNotification(context: Context, displayName: String? = null) {
        try {
            // 1. check whether push notification has been activated
            var status = isPushNotificationRegistered(context)
            if (!status) {
                return
            }
            // 2. get registration id
            val registrationId = getPushNotificationDeviceId(context)
            if (registrationId.isNullOrEmpty()) {
                return
            }
            var installId = getInsIdFromPref(context)
            if (installId.isNullOrEmpty()) {
                installId = getPushNotificationInstallIdForRegistration()
                storeInsIdInPref(context, installId)
            }
            context.getSharedPreferences("Login", Context.MODE_PRIVATE)
                .getString("NotificationDebugBuildAppId", null)
            val currentApplicationId = context.packageName
            val osVersion = Build.VERSION.RELEASE
            val deviceName = Build.BRAND + " " + Build.MODEL
            val is_Code_Signed = isCodeSignedApp()
            registerPushNotification(installId, registrationId, "unregister", "AND", currentApplicationId, osVersion, "CNS", deviceName, is_Code_Signed, displayName)
            val preference = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
            val editor = preference.edit()
            editor.remove("notificationReg")
            editor.remove("RegistrationID")
            editor.remove("NotificationDebugBuildAppId")
            editor.apply()
        } catch (exception: ZCException) {
            Log.e("ZOHO Creator", exception.message ?: "")
        } finally {
            val preference = context.getSharedPreferences("CreatorAppPref", Context.MODE_PRIVATE)
            preference.edit().remove("insId").apply()
        }
    }


    @JvmStatic
    @Throws(ZCException::class)
    suspend fun enablePushNotificationForReport(componentLinkNames: List<ZCComponent>, application: ZCApplication, actionType: String?): HashMap<String, Boolean> {
        return enablePushNotificationForReportV2(application, componentLinkNames, actionType)
    }

    /**
     * Only the first component of the list is used, both for the URL and as the single key of the
     * result map; an empty list throws IndexOutOfBoundsException. "enable" sends a POST and
     * "disable" a DELETE to the same URL, and any other action throws.
     */
    @Throws(ZCException::class)
    private suspend fun enablePushNotificationForReportV2(application: ZCApplication, componentLinkNames: List<ZCComponent>, actionType: String?): HashMap<String, Boolean> {
        val urlForAddPrivilege = ZCURL.getEnableDisablePushNotificationForReportURLV2(application, componentLinkNames[0].getComponentLinkName())
        var operationResult: Boolean
        val resultMap = HashMap<String, Boolean>()
        when (actionType) {
            "enable" -> {
                val urlContents = NetworkUtil.postURLUsingPostMethod(urlForAddPrivilege, "")
                operationResult = JSONParserNew.parsePushNotificationEnableResponseForReport(urlContents)
            }
            "disable" -> {
                val urlContents = NetworkUtil.postURLUsingDeleteMethod(urlForAddPrivilege, "")
                operationResult = JSONParserNew.parsePushNotificationDisableResponseForReport(urlContents)
            }
            else -> {
                throw ZCException(resourceString.getString("an_error_has_occured"), ZCException.GENERAL_ERROR)
            }
        }
        resultMap[componentLinkNames[0].getComponentLinkName()] = operationResult
        return resultMap
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getNotificationList(appLinkName: String?, fromCache: Boolean): List<ZCNotification> {
        return getNotificationList(appLinkName, null, null, fromCache)
    }

    @Throws(ZCException::class)
    suspend fun getNotificationList(applicationLinkName: String?, referenceId: String?, anOwnerName: String?, fromCache: Boolean): List<ZCNotification> {
        return getNotificationListV2(referenceId, anOwnerName, fromCache)
    }

    /**
     * With fromCache and an existing file, no request is made. Otherwise the server is asked; a
     * network-unavailable error falls back to the file if one exists, and any other error is
     * rethrown. A null parse result throws, and only a fresh reply replaces the cached file.
     */
    @Throws(ZCException::class)
    suspend fun getNotificationListV2(refId: String?, anOwnerName: String?, fromCache: Boolean): List<ZCNotification> {
        var responseForNotifications: List<ZCNotification>? = null
        val notificationListFile = ZCFileUtil.getNotificationListFile()
        val urlData = ZCURL.getNotificationListURLV2(refId,
                anOwnerName,
                200
        )
        var isContentRead = false
        var isFromCache = true
        var responseText: String? = null
        if (fromCache && notificationListFile.exists()) {
            isContentRead = true
        }
        if (!isContentRead) {
            try {
                responseText = NetworkUtil.postURLUsingGETMethod(urlData, "")
            } catch (e: ZCException) {
                if (e.isNetworkUnAvailableException && notificationListFile.exists()) {
                    isContentRead = true
                } else {
                    throw e
                }
            }
        }
        // No response from the server: fall back to the cached file
        if (responseText == null) {
            responseText = readResponseFromFile(notificationListFile)
            isFromCache = true
        } else {
            isFromCache = false
        }
        responseForNotifications = JSONParserNew.parseForNotificationsListV2(responseText!!)
        if (responseForNotifications == null) {
            throw ZCException(resourceString.getString("an_error_has_occured"), ZCException.GENERAL_ERROR, "").setApiDetails("Get Notification list", urlData.zcApi)
        }
        if (!isFromCache) {
            if (notificationListFile.exists()) {
                notificationListFile.delete()
            }
            ZOHOCreator.writeResponseToFile(responseText!!, notificationListFile)
        }

        return responseForNotifications
    }

    suspend fun getRecordInfoFromRfidAndAppOwner(rfidAndAppOwnerName: String): ZCNotificationRecordInfo {
        // Expects "rfid,ownerName". Without a comma, the second index throws
        // IndexOutOfBoundsException; any parts after the second are ignored.
        val splittedString = rfidAndAppOwnerName.split(",") // For split that string into app owner name and rfid
        val recordRfid = splittedString[0]
        val appOwnerName = splittedString[1]
        return getRecordInfoFromRefId(recordRfid, appOwnerName)
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getRecordInfoFromRefId(refId: String, appOwnerName: String): ZCNotificationRecordInfo {
        return getRecordInfoFromRefIdV2(refId, appOwnerName)
    }

    @Throws(ZCException::class)
    suspend fun getRecordInfoFromRefIdV2(refId : String, ownerName : String) : ZCNotificationRecordInfo {

        val getRecordDetailsForNotificationURLV2 = ZCURL.getRecordDetailsForNotificationURLV2(ownerName, refId)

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

        val getPushNotificationInstallIdURLV2 = ZCURL.getPushNotificationInstallIdURLV2()

        val getPushNotificationInstallIdServicesAPIResponse = NetworkUtil.postURLUsingPostMethod(getPushNotificationInstallIdURLV2, "")

        // When the parser finds no install id, the result is an empty string rather than null.
        pushNotificationInstallId = JSONParserNew.parseGetInstallIdResponseV2(getPushNotificationInstallIdServicesAPIResponse)?: pushNotificationInstallId

        return pushNotificationInstallId
    }

    /**
     * Uses the full physical display size rather than the app window, divided by the density to
     * get dp; the shorter side must be at least 590 dp. Example: 1200x1920 px at density 2.0 is
     * 600 dp on the short side, so a tablet; 1080x2340 px at density 2.75 is about 393 dp, so a
     * phone.
     */
    fun isTablet(context: Context) : Boolean{
        val size = Point()

        val windowManager = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)

        windowManager.defaultDisplay.getRealSize(size)

        val xdpi = size.x / context.resources.displayMetrics.density
        val ydpi = size.y / context.resources.displayMetrics.density

        return (Math.min(xdpi, ydpi) >= 590)
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun getApplicationListSync(fromCache: Boolean): MutableList<ZCApplication> {
        // Blocks the calling thread until the suspend fetch completes.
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
        // The repository's flag is the negation of fromCache, so it is asked to refresh when
        // fromCache is false.
        return daggerAppComponent.getUserRepository().getZohoUser(!fromCache)
    }

    @Throws(ZCException::class)
    suspend fun getApplicationListRevamped(workspace: ZCWorkSpace?, fromCache: Boolean): MutableList<ZCApplication> {
        val applicationList = daggerAppComponent.getZCAppRepository().getApplicationList(workspace, fromCache)
        // Only a null list from the repository throws; an empty list is returned as it is.
        if (applicationList==null){
            throw ZCException(getResourceString().getString("an_error_has_occured"), ZCException.GENERAL_ERROR, "App List is empty")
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

        val getPortalDetailsV2 = ZCURL.getPortalDetailsV2(portalDetailsURL)

        val response = NetworkUtil.postURLUsingGETMethod(getPortalDetailsV2, "Portal Details API")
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
        // Both addJAnalyticsNonFatelException and the two-argument addJAnalyticsNonFatalException
        // forward to the same interface method.
        mobileInterface?.addJAnalyticsNonFatelException(customMsgToAppend, exception)
    }

    fun addJAnalyticsEvent(event : Int){
        mobileInterface?.addJAnalyticsEvent(event)
    }

    fun addJAnalyticsEvent(event : Int, customProperty : HashMap<String, String>){
        mobileInterface?.addJAnalyticsEvent(event, customProperty)
    }

    @JvmName("addJAnalyticsEventWithNullableValues")
    fun addJAnalyticsEvent(event : Int, customProperty : HashMap<String, String?>){
        val values: HashMap<String, String> = HashMap(customProperty.mapValues { it.value ?: "" })
        addJAnalyticsEvent(event, values)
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
        // Throws before any request when the login name is null or empty, and after the request
        // when the parsed map is null or empty. Otherwise it returns the map whose keys the
        // ZCGalleryApplication overload reads.
        if (loginUserName==null || loginUserName.isEmpty()){
            throw ZCException(getResourceString().getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "Invalid Login UserName")
        }

        val response = ZCURL.getGalleryAppInstallURL(loginUserName, installationApp)
        val apiUrl = response.url
        val paramsString = response.nvPair

        val responseString = NetworkUtil.postURL(apiUrl, paramsString)
        val installationResponse = JSONParserKt.parseForGalleryAppInstallation(responseString)

        if (installationResponse==null || installationResponse.size==0){
            throw ZCException(getResourceString().getString("an_error_has_occured"), ZCException.GENERAL_ERROR, "LoginUserName:$loginUserName, InstallationApp:$installationApp").setApiDetails("Install Gallery app", response.zcApi)
        }

        return installationResponse
    }

    @Throws(ZCException::class)
    fun isGalleryAppInstalledSync(loginUserName:String,taskID: String):Boolean
    {
        // Blocks the calling thread until the installation check returns.
        return runBlocking {
            isGalleryAppInstalled(loginUserName, taskID)
        }
    }
    @Throws(ZCException::class)
    public suspend fun isGalleryAppInstalled(loginUserName:String?,taskID: String?):Boolean
    {
        var resultMap:HashMap<String,String> = getGalleryAppInstalledAppLinkName(loginUserName, taskID)
        // Throws when the check reports a non-empty ERROR. It returns true once APP_LINK_NAME is
        // present and false while it is absent.
        if ( (resultMap.get("ERROR") != null) && (resultMap.get("ERROR")!!.length != 0))
        {
            throw ZCException(resourceString.getString("an_error_has_occured"),ZCException.GENERAL_ERROR,resultMap.get("ERROR") as String)
        }
        if(resultMap.get("APP_LINK_NAME") != null)
        {
            return true
        }
        return false
    }

    @Throws(ZCException::class)
    suspend fun getGalleryAppInstalledAppLinkName(loginUserName:String?,taskID: String?):HashMap<String, String>
    {
        if(loginUserName != null && loginUserName.length != 0)
        {
            var urlNVPair:URLPair = ZCURL.getGalleryAppInstallationCheckURL(loginUserName,taskID)
            val result: String = NetworkUtil.postURL(urlNVPair.url,urlNVPair.nvPair)
            return JSONParserKt.parseForCheckGalleryAppInstallation(result)
        }
        else{
            throw ZCException(resourceString.getString("an_error_has_occured"),ZCException.ERROR_OCCURED,"Invalid Login UserName")
        }
    }

    /**
     * Creates the "page-cache" folder under the user private directory with mkdir, which makes
     * only the last level, so the private directory must already exist. The returned file comes
     * from ZCFileUtil.getPageCacheMetaFile.
     */
    internal fun getFileToCachePage(pageComponent: ZCComponent) :File
    {
        var cachePageFolder = File(ZCFileUtil.getUserPrivateDirectory(), "page-cache")

        var isCachePageFolderExist = cachePageFolder.exists()

        if(isCachePageFolderExist == false)
        {
            cachePageFolder.mkdir()
        }

        return ZCFileUtil.getPageCacheMetaFile(pageComponent.appOwner,pageComponent.appLinkName, pageComponent.componentLinkName)
    }

    @JvmStatic
    @Throws(ZCException::class, JSONException::class)
    suspend fun getApprovalTaskList(application: ZCApplication,approvalType:String?,searchText:String?,top:Int,skip:Int):HashMap<String,Any>{
        val urlNVPair:URLPair =ZCURL.getApprovalTasksListURL(application, approvalType,
                searchText, top, skip);
        val resultString:String = NetworkUtil.postURLUsingGETMethod(urlNVPair,"approvalAPI")
        return JSONParserKt.parseApprovalListJSON(resultString, application.appLinkName!!, application.appOwner!!);
    }

    // Allowed operator codes per field type.
    fun isValidOperator(fieldType: ZCFieldType, operatorType: Int): Boolean {
        // Field types are compared by their string names. Number and auto-number fields accept
        // nine codes, decision check boxes two, and date and date-time fields whatever
        // ZCCondition.isDateOperator allows. Media fields accept only 29 and 30. Every other type
        // accepts a nine-code list that shares 18, 19, 29 and 30 with the number list.
        if (ZCFieldType.isNumberField(fieldType) || fieldType.toString() == "AUTO NUMBER") {
            if (!(operatorType == 18 || operatorType == 19 || operatorType == 29 || operatorType == 30
                            || operatorType == 20 || operatorType == 21 || operatorType == 22 || operatorType == 23 || operatorType == 58)) {
                return false
            }
        } else if (fieldType.toString().equals("DECISION CHECK BOX")) {
            if (!(operatorType == 49 || operatorType == 50)) {
                return false
            }
        } else if (fieldType.toString().equals("DATE") || fieldType.toString().equals("DATE TIME")) {
            return ZCCondition.isDateOperator(operatorType)
        } else if (ZCFieldType.isMediaField(fieldType)) {
            if (!(operatorType == 29 || operatorType == 30)) {
                return false
            }
        } else if (!(
                        operatorType == 18 || operatorType == 19
                                || operatorType == 29 || operatorType == 30 || operatorType == 24 || operatorType == 25
                                || operatorType == 28 || operatorType == 26 || operatorType == 27)) {
            return false
        }
        return true
    }

    @JvmStatic
    fun isCreatorLiveUrl(urlString: String): Boolean{
        // For a portal, the URL's host must equal the portal server or be one of its subdomains,
        // compared case-insensitively, with the port kept only when the server string contains
        // one. Otherwise the authority, including any port and user part, must equal the current
        // creator server, be one of its live domains, or be any recognized creator server domain.
        // A URL with an empty authority is rejected.
        if (portalID!=0L) {
            val portalServer = ZCURL.getCreatorServerURLWithoutPrefix()
            return isHostOfDomain(getHostFromUrl(urlString, portalServer.contains(":")), portalServer)
        }
        var domainName = getDomainFromUrl(urlString)
        if (domainName.isBlank()) return false
        var serverName = ZCURL.getCreatorServerURLWithoutPrefix()
        return serverName == domainName
                || getLiveServerDomains(serverName).contains(domainName)
                || isCreatorServerDomain(domainName)
    }


    fun isLiveServerDomainOfCurrentServer(urlDomain:String):Boolean{
        return getLiveServerDomains(ZCURL.getCreatorServerURLWithoutPrefix()).contains(urlDomain)
    }

    fun getDomainFromUrl(urlString: String):String {
        var index = urlString.indexOf("://")
        index = if (index == -1) 0 else index + 3
        var end: Int = urlString.indexOf("/", index)
        var anchorEnd: Int = urlString.indexOf("#", index)
        var paramEnd = urlString.indexOf("?", index)
        if (end == -1 || (anchorEnd != -1 && anchorEnd < end)) end = anchorEnd
        if (end != -1 && (paramEnd == -1 || paramEnd >= end)) paramEnd = end
        return if (paramEnd != -1) {
            urlString.substring(index, paramEnd)
        } else {
            urlString.substring(index)
        }
    }
    private fun getHostFromUrl(urlString: String, keepPort: Boolean): String {
        val authority = getDomainFromUrl(urlString).substringAfterLast("@")
        return if (keepPort) authority else authority.substringBefore(":")
    }

    /**
     * Case-insensitive match of the domain itself or of any host ending in "." plus the domain, so
     * "x.a.b" matches "a.b" but "xa.b" does not.
     */
    private fun isHostOfDomain(host: String, domain: String): Boolean {
        if (host.isEmpty() || domain.isEmpty()) return false
        return host.equals(domain, true) || host.endsWith(".$domain", true)
    }

    /**
     * Lowercases the host and looks for "creatorexport.zoho." at the start or right after a dot.
     * The text that follows must be exactly one supported suffix, so extra labels or a port after
     * it fail. Only the first occurrence preceded by a dot is checked.
     */
    private fun isCreatorExportHost(host: String): Boolean {
        val name = host.lowercase(Locale.ROOT)
        val base = "creatorexport.zoho"
        val start = if (name.startsWith("$base.")) {
            0
        } else {
            val index = name.indexOf(".$base.")
            if (index == -1) return false
            index + 1
        }
        return isCreatorSupportedZohoDC(name.substring(start + base.length))
    }

    /**
     * Returns the authority from getDomainFromUrl, port included, only when isCreatorLiveUrl
     * accepts the URL; otherwise it returns null.
     */
    fun getDomainNameIfUrlIsCreatorUrl(urlString: String):String?{
        if (isCreatorLiveUrl(urlString)){
            return getDomainFromUrl(urlString)
        }
        return null
    }

    private fun isCreatorSupportedZohoDC(zohoDomain:String): Boolean {
        // Suffixes are compared with their leading dot; six are listed.
        return when(zohoDomain){
            ".eu", ".com", ".in", ".jp", ".com.au", ".com.cn" -> true
            else -> false
        }
    }
    /**
     * The app-server list has eight names and the creator list nine. Matching is exact and
     * case-sensitive.
     */
    private fun isSupportedCreatorServers(serverName:String, isAppServer:Boolean): Boolean {
        return if (isAppServer){
            return serverName == "app" ||
                    serverName == "iapp" ||
                    serverName == "preapp" ||
                    serverName == "debugapp" ||
                    serverName == "performanceapp" ||
                    serverName == "integapp" ||
                    serverName == "qaapp"||
                    serverName == "labapp";
        }else{
            serverName == "creator" ||
                    serverName == "precreator" ||
                    serverName == "icreator" ||
                    serverName == "creatordebug" ||
                    serverName == "creatorperformance" ||
                    serverName == "creatorinteg" ||
                    serverName == "creatorqa" ||
                    serverName == "creatorlab"||
                    serverName == "creatorplatform";
        }
    }
    /**
     * Produces results only for a recognized creator server domain whose second label is "zoho" or
     * "localzoho" and whose first label does not end in "app". It then returns two variants: one
     * with "creator" replaced by "creatorapp", and one with "creator" replaced by "app" and "zoho"
     * by "zohocreator". replace acts on every occurrence, so "localzoho" becomes
     * "localzohocreator" in the second variant.
     */
    private fun getLiveServerDomains(serverName:String):List<String>{
        if (isCreatorServerDomain(serverName)){
            val splitted = serverName.split(".", limit = 3)
            if (splitted.size < 2) return listOf()
            when(splitted[1]){
                "zoho","localzoho" ->{
                   if (splitted[0].endsWith("app")){
                       return listOf()
                   }else{
                       val liveDomains = mutableListOf<String>()
                       liveDomains.add(serverName.replace("creator","creatorapp"))
                       liveDomains.add(serverName.replace("creator","app").replace("zoho","zohocreator"))

                       return liveDomains
                   }
                }
            }
            return listOf()
        }
        return listOf()
    }

    /**
     * Splits the name into at most three parts: the first label, the second label, and the rest,
     * which must be a supported suffix. Under "zoho" or "localzoho", one trailing "app" is cut
     * from the first label before the creator-list check, so "creatorapp" passes as "creator".
     * Under "zohocreator" or "localzohocreator", the first label must be an app-server name.
     */
    private fun isCreatorServerDomain(serverName:String):Boolean{
        val splitted: List<String> = serverName.split(".", limit = 3);
        if ( splitted.size < 3)return false

        var appName = splitted[0]
        if (!isCreatorSupportedZohoDC("."+splitted[2])) return false
        when(splitted[1]){
            "zoho", "localzoho" -> {
                if(appName.endsWith("app")){
                    appName = appName.substring(0,appName.length - 3)
                }
                return isSupportedCreatorServers(appName,false)
            }
            "zohocreator","localzohocreator" -> return isSupportedCreatorServers(appName,true)
        }
        return false
    }

    @JvmStatic
    public fun isCreatorExportUrl(urlString: String): Boolean {
        // For portals this is the same host check as in isCreatorLiveUrl. Otherwise only the host,
        // without its port, is tested against the export base.
        if (portalID!=0L) {
            val portalServer = ZCURL.getCreatorServerURLWithoutPrefix()
            return isHostOfDomain(getHostFromUrl(urlString, portalServer.contains(":")), portalServer)
        }
        return isCreatorExportHost(getHostFromUrl(urlString, false))
    }


    @JvmStatic
    public fun isCreatorExportUrl(url: URL): Boolean {
        if (portalID != 0L) {
            val portalServer = ZCURL.getCreatorServerURLWithoutPrefix()
            // The port is added only when the portal server string contains a colon and the URL
            // names a port explicitly; URL.getPort returns -1 otherwise.
            val host = if (portalServer.contains(":") && url.port != -1) "${url.host}:${url.port}" else url.host
            return isHostOfDomain(host, portalServer)
        }
        return isCreatorExportHost(url.host)
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getApprovalDetails(
            application: ZCApplication,
            formLinkName:String?,
            recordID:String?,
            approvalID:String?): ZCRecordApprovalElement? {
        val urlNVPair:URLPair = ZCURL.getApprovalDetailsUrl(application,
                formLinkName, recordID, approvalID);
        val resultString:String =  NetworkUtil.postURLUsingGETMethod(urlNVPair,"approvalDetailsAPI")
        val recordApprovalElement:ZCRecordApprovalElement? = JSONParserKt.parseForRecordApprovalElement(resultString)

        // A null parse result throws code 2, with the request URL in the message and its authtoken
        // parameters removed by getURLStringForException.
        if (recordApprovalElement == null){
            throw ZCException(resourceString.getString("an_error_has_occured"),
                    2, resourceString.getString("unable_to_get")
                    + getURLStringForException(urlNVPair.url, urlNVPair.nvPair))
                    .setApiDetails("Get approval details",urlNVPair.zcApi);
        }

        return recordApprovalElement
    }

    @Throws(ZCException::class, InterruptedException::class)
    fun getZCResponseForAppInviteSync(zcForm: ZCForm, referralCode: String): ZCActionResult? = runBlocking {
        getZCResponseForAppInvite(zcForm, referralCode)
    }

    @Throws(ZCException::class)
    suspend fun getZCResponseForAppInvite(form: ZCForm?, referralCode: String?): ZCActionResult? {
        val baseNameValuePairs = ArrayList<BasicNameValuePair>().apply {
            add(BasicNameValuePair("Referral_Code", referralCode))
        }
        // The referral code is the only parameter sent. The request uses the stored
        // portalAppLinkName and portalSharedBy, so they must be set first; by default both are
        // empty strings.
        val result = FormAPI.V1.buttonOnClick(
            portalAppLinkName!!, "zc_app_invite_form", "apply_referral_code",
            portalSharedBy!!, baseNameValuePairs)
        val response = NetworkUtil.postURL(result.url, result.nvPair)
        return ZOHOCreatorFormUtil.parseResponseDocumentForJSONString(response, form)
    }


     @JvmOverloads
     fun setCustomSocketFactoryIfRequired(allRequests: Boolean = false) {
        try {
                if (allRequests || HttpsURLConnection.getDefaultSSLSocketFactory() !is CustomSocketFactory) {
                    HttpsURLConnection.setDefaultSSLSocketFactory(CustomSocketFactory())
                }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        }
    }

    fun interceptHttpConnectionObject(httpConnection: URLConnection) {
        // Only HTTPS connections get a per-host factory, and only while the build configuration's
        // bypassSSLErrorWithConsent flag is on; other connections are left untouched.
        if (buildConfiguration.bypassSSLErrorWithConsent && httpConnection is HttpsURLConnection) {
            httpConnection.sslSocketFactory = CustomSocketFactory(httpConnection.url.host)
        }
    }


     @Throws(ZCException::class)
     suspend fun getAuthtokenForAutomation(customAPITemplateId: String?, zcApiLinkName: String?, baseNameValuePairs: List<BasicNameValuePair>?): String {
        val stringBuilder = ZCURL.getAutomationAuthtokenUrl(customAPITemplateId, zcApiLinkName, baseNameValuePairs)

        val apiName = "automationAuthtokenAPI"
        val response = NetworkUtil.postUrlHttpMethod(stringBuilder,
            apiName, "GET", null, true) as PostURLResponse

        val token = response.response

        // An empty reply body throws, with "Automation token is empty" as the error id.
        if (token.isEmpty()) {
            val errorId = "Automation token is empty"
            throw ZCException(resourceString.getString("an_error_has_occured"), ZCException.GENERAL_ERROR, errorId)
        }

        return token
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun approvalActionOnRecord(application: ZCApplication?, reportLinkName: String?, zcRecID: String?, methodName: String?, comments: String?): ZCActionResult? {
        val stringBuilder = ZCURL.getApprovalActionUrl(application, reportLinkName, zcRecID, methodName, comments)

        // The approval action is sent as a GET request.
        val approvalActionNetworkResponse = NetworkUtil.postURLUsingGETMethod(stringBuilder, "approvalActionAPI")

        return JSONParserKt.parseForApprovalFunctionReturnValues(approvalActionNetworkResponse)
    }


    fun getContactsDomain(): String? {
        return contactsURL
    }

    fun isCodeSignedApp(): Boolean {
        return "true".equals(isCodeSignedApp)
    }

    internal fun isIndividualAppFlow(): Boolean {
        return isCodeSignedApp() || true
    }

    @Throws(ZCException::class)
    suspend fun getAppDetailsForBookingsService(shouldUseCache: Boolean): ZCApplication {
        var application: ZCApplication? = null
        var response: String? = null
        val cachedFile = ZCFileUtil.bookingsAppDetailsFile
        val apiDetails = ZCURL.getUserInfoForAppServiceUrl(true)
        val isFetchFromNetwork: Boolean
        // With shouldUseCache and an existing file, the cached text is parsed and no request is
        // made. Otherwise the network is used, and only that reply rewrites the cache, and only
        // after it has parsed. A parse failure throws code 11 when the reply contains an html tag
        // and code 2 otherwise.
        if (shouldUseCache && cachedFile.exists()) {
            isFetchFromNetwork = false
            response = readResponseFromFile(cachedFile)
        } else {
            isFetchFromNetwork = true
            response = NetworkUtil.postURLUsingGETMethod(apiDetails, "Bookings appdetails api")
        }
        application = JSONParserKt.parseAppDetailsForAppService(response)
        application?.themeColor = 10
        if (application == null) {
            val errorDesc = resourceString.getString("an_error_has_occured")
            var errorCode = 2
            if (response != null && (response.contains("<html") || response.contains("<HTML"))) {
                errorCode = 11
            }
            throw ZCException(errorDesc, errorCode, "Error occured while fetching app details for bookings service.").setApiDetails("Fetch app details", apiDetails.zcApi)
        }
        if (isFetchFromNetwork) {
            if (cachedFile.exists()) {
                cachedFile.delete()
            }
            writeResponseToFile(response, cachedFile)
        }
        return application
    }

    // Accepts a plain decimal value as is; otherwise converts from the given format
    // or from the first other known format that matches.
    fun anyFormatToRawData(currencyValue: String?, currencyFormat: Int): String {
        var value: String? = ""
        if (currencyValue == null || currencyValue.length == 0) {
            return value!!
        }
        // Patterns are tried in a fixed order: plain (0), the given format, then 1, 3, 5 and 4,
        // each skipped when it equals the given format; the first match decides the conversion.
        // Format 2 is tried only when it is the given format. Because the plain pattern comes
        // first, with the dot-grouped format 4 the value "1.234" is returned unchanged, while
        // "1.234,56" matches format 4 and becomes "1234.56". A value that matches nothing gives
        // "".
        if (currencyValue.matches(Regex(getRegexForCurrencyFormat(0)))) {
            return currencyValue
        } else if (currencyFormat != 0
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(currencyFormat)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(currencyFormat), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(currencyFormat), ".")
        } else if (currencyFormat != 1
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(1)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(1), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(1), ".")
        } else if (currencyFormat != 3
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(3)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(3), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(3), ".")
        } else if (currencyFormat != 5
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(5)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(5), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(5), ".")
        } else if (currencyFormat != 4
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(4)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(4), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(4), ".")
        }
        return value!!
    }

    fun anyFormatToGivenFormat(currencyValue: String?, currencyFormat: Int): String {
        var value: String? = ""
        if (currencyValue == null || currencyValue.length == 0) {
            return value!!
        }
        // Detects the value's format in the same order as anyFormatToRawData, then renders the raw
        // value found in currencyFormat. Example: "1,234.5" with format 4 fails both the plain
        // pattern and format 4's pattern, matches format 1, and comes out as "1.234,5".
        if (currencyValue.matches(Regex(getRegexForCurrencyFormat(0)))) {
            return rawDataToGivenFormat(currencyValue, currencyFormat)
        } else if (currencyFormat != 0
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(currencyFormat)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(currencyFormat), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(currencyFormat), ".")
            return rawDataToGivenFormat(value, currencyFormat)
        } else if (currencyFormat != 1
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(1)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(1), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(1), ".")
            return rawDataToGivenFormat(value, currencyFormat)
        } else if (currencyFormat != 3
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(3)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(3), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(3), ".")
            return rawDataToGivenFormat(value, currencyFormat)
        } else if (currencyFormat != 5
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(5)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(5), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(5), ".")
            return rawDataToGivenFormat(value, currencyFormat)
        } else if (currencyFormat != 4
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(4)))
        ) {
            value = currencyValue
            value = value.replace(ZCField.getThousandSeparatorForFormat(4), "")
            value = value.replace(ZCField.getDecimalSeparatorForFormat(4), ".")
            return rawDataToGivenFormat(value, currencyFormat)
        }
        return value!!
    }

    fun givenFormatToRawData(currencyValue: String?, currencyFormat: Int): String? {
        var value = currencyValue
        // Converts only when the value matches the given format's pattern. A non-matching, null or
        // empty value is returned unchanged, and format 0 values pass through untouched.
        if (value != null && value.length != 0) {
            if (value.matches(Regex(getRegexForCurrencyFormat(currencyFormat)))) {
                if (currencyFormat != 0) {
                    value = value!!.replace(ZCField.getThousandSeparatorForFormat(currencyFormat), "")
                    value = value.replace(ZCField.getDecimalSeparatorForFormat(currencyFormat), ".")
                }
            }
        }
        return value
    }

    fun validateCurrencyValue(currencyValue: String?, currencyFormat: Int): String? {
        var value = currencyValue
        // Returns null for a value that does not match the format's pattern. Otherwise the value
        // is normalized to raw and rendered again in the same format, so "1234.5" with format 1
        // becomes "1,234.5". Null or empty input is returned as it is.
        if (value != null && value.length != 0) {
            if (value.matches(Regex(getRegexForCurrencyFormat(currencyFormat)))) {
                if (currencyFormat != 0) {
                    value = value!!.replace(ZCField.getThousandSeparatorForFormat(currencyFormat), "")
                    value = value.replace(ZCField.getDecimalSeparatorForFormat(currencyFormat), ".")
                }
                value = rawDataToGivenFormat(value, currencyFormat)
            } else {
                value = null
            }
        }
        return value
    }

    fun rawDataToGivenFormat(rawData: String?, currencyFormat: Int): String {
        // Splits at the first ".", groups the integer part with formatIntegerValue and reattaches
        // the decimal digits unchanged after the format's decimal separator, so decimals are never
        // rounded. Empty input gives "", and format 0 returns the input as it is.
        if (rawData == null || rawData.length == 0) {
            return ""
        }
        if (currencyFormat == 0) {
            return rawData
        }
        var value = rawData
        var decimalPart = ""
        val indexOfDecimal = value.indexOf('.')
        if (indexOfDecimal != -1) {
            decimalPart = value.substring(indexOfDecimal + 1)
            value = value.substring(0, indexOfDecimal)
        }
        var integerValue = formatIntegerValue(value!!, currencyFormat)
        if (decimalPart.length != 0) {
            integerValue = integerValue + ZCField.getDecimalSeparatorForFormat(currencyFormat) + decimalPart
        }
        return integerValue
    }

    fun formatIntegerValue(currencyValue: String, currencyFormat: Int): String {
        // Any failure, such as a non-numeric value or an empty separator string for the format,
        // returns the input unchanged. Only the first character of each separator is used. The
        // pattern has no decimal places, so a fraction passed in directly is rounded half-even:
        // "2.5" gives "2".
        try {
            val bigDecimal = BigDecimal(currencyValue)
            val dfs = DecimalFormatSymbols(Locale.US)
            dfs!!.setGroupingSeparator(ZCField.getThousandSeparatorForFormat(currencyFormat)[0])
            dfs!!.setDecimalSeparator(ZCField.getDecimalSeparatorForFormat(currencyFormat)[0])
            val decimalFormat = DecimalFormat(getCurrencyGroupingFormat(currencyFormat), dfs)
            if (currencyFormat == 2) {
                // DecimalFormat groups every group by the last group's size, so "##,##,###" alone
                // would give 1,234,567. Type 2 groups the last three digits, then pairs.
                return groupInPairsAfterThousands(decimalFormat.apply { isGroupingUsed = false }.format(bigDecimal),
                        ZCField.getThousandSeparatorForFormat(currencyFormat)[0])
            }
            return decimalFormat.format(bigDecimal)
        } catch (e: Exception) {
            return currencyValue
        }
    }

    /**
     * Groups the last three digits first, then the remaining digits in pairs from the right.
     * Example with ",": "12345678" has head "12345", whose odd length puts "1" alone first, giving
     * "1,23,45,678". "-1234" gives "-1,234", and three digits or fewer are returned as they are.
     */
    private fun groupInPairsAfterThousands(digits: String, separator: Char): String {
        val sign = if (digits.startsWith("-")) "-" else ""
        val number = digits.removePrefix("-")
        if (number.length <= 3) {
            return digits
        }
        val head = number.substring(0, number.length - 3)
        val pairs = StringBuilder()
        var start = head.length % 2
        if (start > 0) {
            pairs.append(head, 0, start)
        }
        while (start < head.length) {
            if (pairs.isNotEmpty()) {
                pairs.append(separator)
            }
            pairs.append(head, start, start + 2)
            start += 2
        }
        return sign + pairs + separator + number.substring(number.length - 3)
    }

    // Shows the offline submitted records of the form as a temporary report
    fun loadRecordsFromOfflineSubmissions(zcForm: ZCForm, loadRecentlyAdded: Boolean) {
        // recordDBHelper must be set. Unlike getFormOfflinedRecords, the columns here are fresh
        // copies carrying only name, type, display name and subform. Nothing is hidden, no edit or
        // delete flags are set, and record values are not re-pointed at the columns.
        val zcRecordsDBHelper = recordDBHelper
        val recordIdAndCompLinkNameList: HashMap<Int, HashMap<String, String>> = zcRecordsDBHelper!!.getActionCompLinkNameFromOfflineTable(loadRecentlyAdded)
        val recordIdList: MutableList<String> = ArrayList()
        if (recordIdAndCompLinkNameList.isNotEmpty()) {
            // Reads the map by keys 0 to size-1, so the helper must number its rows consecutively
            // from 0; a gap makes the !! throw.
            for (index in 0 until recordIdAndCompLinkNameList.size) {
                val hashMap: HashMap<String, String> = recordIdAndCompLinkNameList.get(index)!!
                val recordId: String? = hashMap.get("REC_ID")
                val compLinkName: String? = hashMap.get("COMP_LINK_NAME")
                @Suppress("UNUSED_VARIABLE")
                val compDisplayName: String? = hashMap.get("COMP_ID")
                // Keeps only rows saved for this form's component.
                if (compLinkName == zcForm.componentLinkName) {
                    recordIdList.add(recordId!!)
                }
            }
        }
        val zcFields: MutableList<ZCField> = zcForm.fields
        val zcFieldsForManageFile: MutableList<ZCField> = ArrayList<ZCField>()
        for (i in zcFields.indices) {
            val zcField: ZCField = zcFields[i]
            val tempZcField: ZCField = ZCColumn(zcField.getFieldName(), zcField.type, zcField.displayName!!)
            if (zcField.type === ZCFieldType.SUB_FORM) {
                tempZcField.setSubForm(zcField.getSubForm())
            }
            zcFieldsForManageFile.add(tempZcField)
        }
        val recordList: List<ZCRecord> = ZCOfflineUtil.getAllOfflinedRecords(recordIdList, zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName(), zcFields, zcForm)
        val reportView: ZCReport = ZCReport(zcForm.zcApp, ZCComponentType.REPORT, zcForm.getComponentName()+"_"+"Offline", zcForm.getComponentLinkName()+"_"+"Offline")
        reportView.addColumns(zcFieldsForManageFile)
        reportView.addRecords(recordList)
        setCurrentView(reportView)
    }
    @JvmStatic
    @Throws(ZCException::class)
    suspend fun getOnPremiseClientDetails(serverURL: String): HashMap<String, Any> {
        var serverURLTemp: String = serverURL
        if (!serverURLTemp.startsWith("https://") && !serverURLTemp.startsWith("http://")) {
            serverURLTemp = "https://" + serverURLTemp
        }
        if (serverURLTemp.endsWith("/")) {
            serverURLTemp = serverURLTemp.substring(0, serverURLTemp.length - 1)
        }
        val url: URLPair = ZCURL.getOnPremiseClientDetailsURL(serverURLTemp)
        val connectionResponse: PostURLResponse = NetworkUtil.postUrlHttpMethod(url, "On Premise Client Details API", "GET", null, true)
        val onPremiseClientDetailsJSONResponse: String = connectionResponse.response
        val onPremiseClientDetailsMap: HashMap<String, Any> = JSONParserNew.parseOnPremiseClientDetails(onPremiseClientDetailsJSONResponse)

        if (onPremiseClientDetailsMap.isEmpty()) {
            val resourceString = getResourceString().getString("an_error_has_occured")
            throw ZCException(resourceString, ZCException.GENERAL_ERROR, "Client Details is empty")
        }

        if (onPremiseClientDetailsMap.containsKey("Accounts_URL").not()) {
            onPremiseClientDetailsMap.set("Accounts_URL", "$serverURLTemp/iam")
        }

        return onPremiseClientDetailsMap

    }
    fun getBase64EncodedString(input: String?, encodeType: Int): String {
        // Null gives "". The string is encoded as UTF-8 bytes, and encodeType is passed to
        // android.util.Base64 as its flags, for example Base64.NO_WRAP to leave out line breaks.
        if(input==null){
            return ""
        }
        val dataTemp: ByteArray = input.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(dataTemp, encodeType)
    }
    fun getComponentDetailsSync(zcApp: ZCApplication, componentLinkNameList: MutableList<String>): MutableList<ZCComponent> {
        // Blocks the calling thread until the component details arrive.
        return runBlocking { getComponentDetails(zcApp, componentLinkNameList) }
    }

    suspend fun getComponentDetails(zcApp: ZCApplication, compLinkNameList: MutableList<String>): MutableList<ZCComponent> {
        val componentDetailURL: URLPair = ZCURL.getComponentDetailFetchUrl(zcApp, compLinkNameList)
        val componentStructureResponse: String = NetworkUtil.postURLUsingGETMethod(componentDetailURL, "")
        // An empty reply throws before parsing; the parser also receives the requested link names.
        if (componentStructureResponse.length == 0) {
            val resourceString = getResourceString().getString("an_error_has_occured")
            throw ZCException(resourceString, ZCException.GENERAL_ERROR, "Response is empty")
        }
        return JSONParserNew.parseComponentsDetailsResponse(zcApp, compLinkNameList, componentStructureResponse)
    }

    fun showConsentForInvalidSSLCertificateForDomain(activityContext: AppCompatActivity, fragmentContext: Fragment?, serverURL: String, loadingRequestcode: Int): Boolean {
        // java.net.URI finds a host only when serverURL has a scheme; "host/path" parses as a
        // path, so a null host is passed on.
        val uriProviderAfterServerEdit = URI(serverURL)
        val serverDomain = uriProviderAfterServerEdit.host
        return CustomSocketFactory.showConsentForInvalidSSLCertificateForDomain(activityContext, fragmentContext, serverDomain, loadingRequestcode)
    }

    suspend fun getWorkSpaceList(user: ZOHOUser, customAppsAccessible: Boolean): WorkSpaceInfo? {
        return daggerAppComponent.workSpaceRepository.getWorkSpaceInfo(customAppsAccessible)
    }

    @Throws(InterruptedException::class)
    fun checkAuditForPrintSync(report: ZCReport, exportType: Int): Boolean {
        // Blocks the calling thread until the audit request returns.
        return runBlocking { checkAuditForPrint(report,exportType)}
    }

    suspend fun checkAuditForPrint(report: ZCReport, exportType: Int): Boolean {
        // Sends the report's current criteria with a "print" audit request. The result is true
        // only when the JSON reply has a "code" equal to 3000; a reply that is not JSON or has no
        // code gives false. Errors from the request itself happen outside the try and propagate to
        // the caller.
        var result = false
        val criteriaParams: MutableList<BasicNameValuePair> = java.util.ArrayList()
        ZOHOCreatorReportUtil.addCriteriaParamsForRecordsFetch(report, false, criteriaParams)
        val auditUrl: URLPair = ReportAPI.V2.printExportAuditURL(report.zcApp, report.componentLinkName, null, "print", exportType, criteriaParams)
        val response: String = NetworkUtil.postURLUsingPostMethod(auditUrl, "")
        try {
            val json = JSONObject(response)
            if (json.has("code")) {
                val code: Int = json.getInt("code")
                if (code == 3000) {
                    result = true
                }
            }
        } catch (e: java.lang.Exception) {
            result = false
        }
        return result
    }

    suspend fun setDefaultWorkSpaceForUser(workSpace: ZCWorkSpace): Boolean {
        var result = false
        val setDefaultWorkSpaceURL = ZCURL.getSetDefaultWorkSpaceURLV2(workSpace.getName())
        val response: String = NetworkUtil.postURLUsingPostMethod(setDefaultWorkSpaceURL, "")
        result = JSONParserNew.parseSetDefaultWorkSpaceAPIResponse(response)
        // The in-memory user and the user repository are updated only after the server confirms,
        // and only when a user is signed in. The returned flag reflects the server reply alone.
        if (result) {
            val currentUser = ZOHOUser.getCurrentUser()
            if (currentUser != null) {
                currentUser.setDefaultWorkSpaceId(workSpace.getWorkSpaceId())
                daggerAppComponent.userRepository.setDefaultWorkSpaceId(workSpace.getWorkSpaceId())
            }
        }
        return result

    }

    @Throws(ZCException::class)
    suspend fun getDemoUsersList(appLinkName: String, appOwner :String,environment: ZCEnvironment): MutableList<ZCDemoUser> {
        val demoUsersList: MutableList<ZCDemoUser>
        val demoUserIdURL = ZCURL.getDemoUsersListUrl(appOwner, appLinkName, environment)
        val demoUsersResponse = NetworkUtil.postURLUsingGETMethod(demoUserIdURL, "")
        demoUsersList = JSONParserNew.parseDemoUsersListResponse(demoUsersResponse)
        return demoUsersList
    }

    // Joins the environment and demo user header values into a cache key
    fun getHeadersValueKeyForRequestCache(headers: Map<String, String>?): String? {
        // Null headers give null, and headers without either name give "". Values are joined in
        // the map's iteration order, so {environment=development, demo_user_id=42} in that order
        // gives "development_42".
        if (headers == null) {
            return null
        }
        val key = StringBuilder()
        for (i in headers.entries) {
            val header = i.key
            val value = i.value
            if (header == "environment" || header == "demo_user_id") {
                if (key.isNotEmpty()) {
                    key.append('_')
                }
                key.append(value)

            }
        }
        return key.toString()
    }

  //A function to get the Reference list available from the Connection Utility
  suspend fun getConnectionReferencesForApp(application : ZCApplication) : ArrayList<ZCConnection>{
    val urlObject : URLPair = ZCURL.getConnectionReferencesUrl(application)
    val responseValue = NetworkUtil.postURLUsingGETMethod(urlObject, "Connection - references api")
    return JSONParserNew.parseConnectionReferencesResponse(responseValue)
  }

  //A function to get all the params which are necessary to authorize the current connection
  suspend fun getServiceAuthParamsForConnectionAuthorization(application : ZCApplication, connection : ZCConnection) : ZCConnectionForm? {
    val urlObject : URLPair = ZCURL.getServiceAuthParamsUrlForConnectionAuthorization(application,connection)
    val responseValue = NetworkUtil.postURLUsingGETMethod(urlObject, "Connection - authorization params api")
    return JSONParserNew.parseServiceAuthParamsResponseForConnection(responseValue, application)
  }

  //A function to get all the components in the current connection
  suspend fun getComponentsForConnection(application : ZCApplication, connection : ZCConnection) : ArrayList<String> {
    val urlObject : URLPair = ZCURL.getComponentsUrlForConnection(application,connection)
    val responseValue = NetworkUtil.postURLUsingGETMethod(urlObject, "Connection - component list api")
    return JSONParserNew.parseComponentsResponseForConnection(responseValue)
  }
  
  //A function to get all the authorized accounts for the current connection
  suspend fun getExistingAuthorizationsForConnection(application : ZCApplication,connection : ZCConnection) : ZCConnectionAuthorizations? {
    val urlObject : URLPair = ZCURL.getAuthorizationsUrlForConnection(application,connection)
    val responseValue = NetworkUtil.postURLUsingGETMethod(urlObject, "Connection - authorized accounts api")
    return JSONParserNew.parseExistingAuthorizationsResponseForConnection(responseValue)
  }

  //A function to reuse the already exisiting authorization
  suspend fun reuseAuthorizationForConnection(application : ZCApplication,connection : ZCConnection,authorizationData : ZCConnectionAuthorizationData, authName : String) : Boolean {
    val urlObject : URLPair = ZCURL.getReuseAuthorizationUrlForConnection(application,connection, authorizationData)
    val jsonObject : JSONObject = JSONObject()
    val dataObject : JSONObject = JSONObject()
    // The PATCH body is {"data":{"auth_name": ...}}. The name is authName for a CONNECTION-type
    // authorization and the authorization's own name otherwise.
    val value = if (authorizationData.type == ZCConnectionAuthorizationData.Type.CONNECTION) {
      authName
    } else {
      authorizationData.name
    }
    dataObject.put("auth_name", value)
    jsonObject.put("data", dataObject)
    val requestBody = jsonObject.toString()
    val responseValue = NetworkUtil.postURLUsingPatchMethod(urlObject, "Connection - reuse auth api",requestBody)
    return JSONParserNew.parseReuseAuthorizationResponseForConnection(responseValue)
  }

  //A function to create and authorize a new connection
  suspend fun createAuthorizationForConnection(application : ZCApplication,connection : ZCConnection,authParamsString : String) : ZCActionResult {
    val urlObject : URLPair = ZCURL.getCreateAuthorizationUrlForConnection(application,connection)
    val responseValue = NetworkUtil.postURLUsingPostMethod(urlObject, "Connection - create authorization api",authParamsString)
    return JSONParserNew.parseAuthorizationCreationResponseForConnection(responseValue)
  }

  @Throws(ZCException::class)
  suspend fun optionsForConnection(application: ZCApplication, connection: ZCConnection, field: ZCField, form: ZCConnectionForm) : ArrayList<ZCChoice> {
    // Values already chosen in the fields this one depends on are sent as parameters, and the
    // request uses the HTTP OPTIONS method.
    val selectedValues : List<BasicNameValuePair> = form.getDependentFieldsValuesAsParams(field)
    val urlObject : URLPair = ZCURL.getOptionsUrlForConnection(application,connection,field.fieldName, selectedValues)
    val responseValue = NetworkUtil.postURLUsingOPTIONSMethod(urlObject, "Connection - options api")
    return JSONParserNew.parseOptionsResponseForConnection(responseValue)
  }

  @Throws(ZCException::class)
  suspend fun validateSSLForDomain(domain: String){
    // Requests the domain itself with GET. The reply is not used, so only a thrown exception
    // reports a failed connection.
    val urlObject = URLPair(domain, null, null)
    NetworkUtil.postUrlHttpMethod(urlObject, null, "GET", null, true)
  }

  fun isFormLogsEnabled(): Boolean {
    return buildConfiguration.isFormLogEnabled
  }

  /**
   * Only type 2 differs. formatIntegerValue formats type 2 without grouping and then pairs the
   * digits itself, because DecimalFormat cannot mix group sizes.
   */
  fun getCurrencyGroupingFormat(groupingType : Int) : String {
    return when(groupingType) {
      1 -> "#,###,###"
      2 -> "##,##,###"
      else -> "#,###,###"
    }
  }

  /**
   * Every pattern also matches "" and a lone sign, because all of its parts are optional, and
   * types 1 and 2 share one pattern. Type 3's \s accepts any whitespace, tab included, as a group
   * separator. An unknown type gives "", which as a Regex matches only the empty string; since
   * every caller returns early on empty input, such a type never matches.
   */
  fun getRegexForCurrencyFormat(groupingType: Int) : String {
    return when(groupingType) {
      // Regex to validate the number with dot or no symbol as decimal symbols & no thousand separator
      0 -> "^(\\+|-)?[0-9]*(\\.?[0-9]*)?\$"

      // Regex to validate the number with dot or no symbol as decimal symbols & comma as thousand separator
      1 -> "^(\\+|-)?[0-9]*(,?[0-9]*)*(\\.?[0-9]*)?\$"

      // Regex to validate the number with dot or no symbol as decimal symbols & comma as thousand separator
      2 -> "^(\\+|-)?[0-9]*(,?[0-9]*)*(\\.?[0-9]*)?\$"

      // Regex to validate the number with comma or no symbol as decimal symbols & dot as thousand separator
      4 -> "^(\\+|-)?[0-9]*(\\.?[0-9]*)*(,?[0-9]*)?\$"

      // Regex to validate the number with comma or no symbol as decimal symbols & space as thousand separator
      3 -> "^(\\+|-)?[0-9]*(\\s?[0-9]*)*(,?[0-9]*)?\$"

      // Regex to validate the number with dot or no symbol as decimal symbols & apostrophe as thousand separator
      5 -> "^(\\+|-)?[0-9]*('?[0-9]*)*(\\.?[0-9]*)?\$"

      else -> ""
    }
  }

  fun setBuildConfiguration(value: BuildConfiguration) {
    // Later reads see the new configuration at once, but userAgentString keeps the prefix from the
    // last initialize until initialize runs again.
    ZOHOCreator.buildConfiguration = value
  }
}
