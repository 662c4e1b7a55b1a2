package com.zoho.creator.framework.utils

import com.zoho.creator.framework.dagger.AppComponent
import com.zoho.creator.framework.dagger.DaggerAppComponent
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.MobileInterface
import com.zoho.creator.framework.interfaces.ZCOauthHelper
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.interfaces.impl.SDKBuildConfigurationImpl
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.page.ZCHtmlView
import com.zoho.creator.framework.model.components.report.ZCReport
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import java.util.Properties
import java.util.ResourceBundle

object ZOHOCreator {
    @JvmStatic
    var prefix: String = "https"
    var serviceName: String = "ZohoCreator"
    private val service: String = "Creator"
    private var creatorServiceNameInUrl = "creator"
    private val crmServiceNameInUrl = "crm"
    private val contactsServiceNameInUrl = "contacts"
    private val creatorExportServiceNameInUrl = "creatorexport"
    private val accountsServiceNameInUrl = "accounts"
    private val mapsAPIServiceNameInUrl = "mapsapi"
    private val previewEngineServiceNameInUrl = "previewengine"
    var defaultCreatorDomain: String = "creator.zoho.com"
    var defaultAccountsDomain: String = "accounts.zoho.com"
    private var contactsURL: String = "contacts.zoho.com"
    private var crmURL: String = "crm.zoho.com"
    private val creatorExportURL: String = "creatorexport.zoho.com"
    private val mapsAPIURL: String = "mapsapi.zoho.com"
    private var previewEngineUrl: String = "previewengine.zoho.com"
    var scope: String = "creatorapi"
    var isCreatorPlatform = false
    private var isRoomDbFlowEnabled = true
    private var useDBForCaching: Boolean = true
    private var zcoAuthHelper: ZCOauthHelper? = null
    private var recordDBHelper: ZCRecordsDBHelper? = null
    private var mobileInterface: MobileInterface? = null

    private var buildConfiguration: BuildConfiguration = SDKBuildConfigurationImpl()
    var isUISDK = false

    private var userAgentString: String = "ZCAndroidSDK/"
    private var zcDeviceInfo: String = ""
    private var configuredApplication: ZCApplication? = null

    private var currentApplication: ZCApplication? = null

    var portalDomain: String = "creator.zoho.com"
    var portalUrl: String = ""
    var portalID: Long = 0L
    var portalStatus: String = ""
    var portalSharedBy: String = ""
    var portalAppLinkName: String = ""
    var portalAppDisplayName: String = ""
    var portalApplicationId: String = ""
    var portalSubDomian: String = ""
    var appOwner: String? = null
    var appDisplayName: String? = null
    var appLinkName: String? = null
    var portalDownMsg: String = " "
    var portalselfSignUp: Boolean = false
    var oAuthImplementationEnabled: Boolean = true
    /**
     * isTabletUser compares this against 3.
     */
    private var deviceType: Int = 2
    @JvmStatic
    var deviceLocale: Locale? = Locale("en")
    var appThemeColor: Int = 1
    private var currentSectionList: MutableList<ZCSection>? = null
    var isBookingsService = false
    private var isBookingsServiceApi = false
    private val props = Properties()
    /**
     * This bundle is loaded once, when the object initializes, using the JVM default locale rather
     * than deviceLocale. To pick up another locale, reassign it.
     */
    var resourceString = ResourceBundle.getBundle("ResourceString", Locale.getDefault())
    private var currentHtmlView: ZCHtmlView? = null
    private var accessedComponents: Boolean? = false
    private var isCodeSignedApp: String? = null
    private var zcPortal: ZCPortal? = null
    private var lastAccessedZCAPI: ZCAPI? = ZCAPI(null, null, null, null, null, null)
    var currentView: ZCReport? = null
    private var currentForm: ZCForm? = null
    private var currentComponent: ZCComponent? = null
    var messageString = ""
    var userSelectedLanguageForApplicationHashMap: HashMap<String, String> = HashMap()
    private var applicationPackageName: String? = null
    private val daggerAppComponent: AppComponent = DaggerAppComponent.create()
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
            portalDomainFromPortalURL = portalDomainFromPortalURL.split("/".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()[0]
        }
        return portalDomainFromPortalURL
    }

    /**
     * A null query gives an empty list, and so does an empty one, because the trailing empty piece
     * from split is dropped. Each pair is split at its first "=", so "a=b=c" gives name "a" and
     * value "b=c". A pair with no "=" gets an empty value. Only values are decoded; names are kept
     * as they are.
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
        var splitArray = arrayOfNulls<String>(1)
        splitArray[0] = ""
        if (url != null && url.isNotEmpty()) {
            // "?" takes priority; the first "=" is used only when there is no "?".
            val queryParamDelimPos = url.indexOf("?")
            val firstParamDelimPos = url.indexOf("=")
            if (queryParamDelimPos != -1 || firstParamDelimPos != -1) {
                val delimPos = if (queryParamDelimPos != -1) {
                    queryParamDelimPos
                } else {
                    firstParamDelimPos
                }
                // The delimiter is kept in the path part, and the query is then appended whole to
                // the last segment. So "a/b?x=1/2" splits into ["a", "b?x=1/2"], and slashes
                // inside the query are never split.
                val urlWOQueryString: String = url.substring(0, delimPos + 1)
                val queryString: String = url.substring(delimPos + 1)
                splitArray = urlWOQueryString.split("/".toRegex()).dropLastWhile {
                    it.isEmpty()
                }.toTypedArray()
                if (splitArray.isNotEmpty()) {
                    splitArray[splitArray.size - 1] = splitArray[splitArray.size - 1] + queryString
                }
            } else {
                splitArray = url.split("/".toRegex()).dropLastWhile {
                    it.isEmpty()
                }.toTypedArray()
            }
        }
        // A null or empty url returns a one-element array holding "".
        return splitArray
    }

    fun getFormattedCurrencyValue(currencyValue: String, valueType: Int): String {
        var currencyValue = currencyValue
        // Empty or non-numeric input is returned unchanged, and no formatting is attempted.
        if (currencyValue.isEmpty()) {
            return currencyValue
        }
        try {
            currencyValue.toDouble()
        } catch (e: Exception) {
            return currencyValue
        }
        // Type 0 uses the locale's currency pattern with the symbol blanked out, so only grouping
        // and the decimal separator remain.
        if (valueType == 0) {
            val currencyFmt = NumberFormat.getCurrencyInstance(
                deviceLocale ?: Locale.getDefault()
            ) as DecimalFormat
            // Setting the minimum fraction digits below also raises this maximum, so the input's
            // own precision is kept. For example, "12.50" keeps two decimals and "12" gets none.
            currencyFmt.maximumFractionDigits = 0

            if (currencyValue.indexOf('.') > -1) {
                currencyFmt.minimumFractionDigits =
                    currencyValue.substring(currencyValue.indexOf('.') + 1).length
            }

            val currencySymbol = ""
            val symbols = currencyFmt.decimalFormatSymbols
            symbols.currencySymbol = currencySymbol
            currencyFmt.decimalFormatSymbols = symbols
            currencyValue = currencyFmt.format(java.lang.Double.parseDouble(currencyValue))

            // Trims characters with codes up to 32 from both ends, because the blanked symbol can
            // leave padding behind.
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
            // The no-break space is removed everywhere, including where a locale uses it between
            // the symbol and the number or as a grouping separator.
            currencyValue = currencyValue.replace("\u00A0", "")
            return currencyValue
        } else {
            return rawDataToGivenFormat(currencyValue, valueType)
        }
    }

    fun isBookingsServiceApi(): Boolean {
        // The bookings flag is honoured only when the build is not V2.
        return isBookingsServiceApi && !isV2API()
    }

    fun setBookingsServiceApi(bookingsServiceApi: Boolean) {
        isBookingsServiceApi = bookingsServiceApi
    }

    fun isRoomDbFlowEnabled(): Boolean {
        return isRoomDbFlowEnabled
    }

    fun isV2API(): Boolean {
        return buildConfiguration.isV2API()
    }

    fun getChoiceLimit(): Int {
        // The cap on choices is 200 under V2 and 50 otherwise.
        return if (isV2API()) {
            200
        } else {
            50
        }
    }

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

    /**
     * True only when deviceType is 3. The initial value 2 reports false.
     */
    fun isTabletUser(): Boolean {
        return deviceType == 3
    }

    fun getFilesDir(): String {
        val filesDirPath = getProperty("FILES_DIR_PATH")
        // Falls back to the root path when the FILES_DIR_PATH property is unset.
        return filesDirPath ?: "/"
    }

    fun isAppMemoryNotCleared(): Boolean {
        return isAppMemoryNotCleared
    }

    fun setIsAppMemoryNotCleared(isAppMemoryNotCleared: Boolean) {
        this.isAppMemoryNotCleared = isAppMemoryNotCleared
    }

    /**
     * This is the inverse of isAppMemoryNotCleared. Because that flag starts false, objects are
     * reported as cleared until setIsAppMemoryNotCleared(true) is called.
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
        // Clearing the current component keeps a component from the previous application from
        // staying current under the new one.
        this.currentApplication = currentApplication
        setCurrentComponent(null)
    }

    fun getCurrentSectionList(): List<ZCSection>? {
        return currentSectionList
    }

    fun setCurrentSectionList(currentSectionList: MutableList<ZCSection>?) {
        ZOHOCreator.currentSectionList = currentSectionList
    }

    /**
     * Object properties initialize in declaration order. Accessors that read this flag are
     * methods, so its late position does not affect them.
     */
    private var isAppMemoryNotCleared: Boolean = false
}
