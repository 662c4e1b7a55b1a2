package com.zoho.creator.framework.utils

import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.network.PostURLResponse
import java.math.BigDecimal
import java.net.URLConnection
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.runBlocking

object ZOHOCreator {
    private var isCodeSignedApp: String? = null
    private var contactsURL: String? = null
    private lateinit var buildConfiguration: BuildConfiguration

    @Throws(ZCException::class, InterruptedException::class)
    fun getZCResponseForAppInviteSync(zcForm: ZCForm, referralCode: String): ZCActionResult? = runBlocking {
        getZCResponseForAppInvite(zcForm, referralCode)
    }

    @Throws(ZCException::class)
    suspend fun getZCResponseForAppInvite(form: ZCForm?, referralCode: String?): ZCActionResult? {
        val baseNameValuePairs = ArrayList<BasicNameValuePair>().apply {
            add(BasicNameValuePair("Referral_Code", referralCode))
        }
        // portalAppLinkName and portalSharedBy must be set, or the !! throws a
        // NullPointerException. The form is used only to parse the response and is not sent.
        val result = FormAPI.V1.buttonOnClick(
            portalAppLinkName!!, "zc_app_invite_form", "apply_referral_code",
            portalSharedBy!!, baseNameValuePairs)
        val actionResult = ZOHOCreatorFormUtil.parseResponseDocumentForJSONString(result, form)
        return actionResult
    }


     /**
      * This replaces the process-wide default for every HttpsURLConnection. Without allRequests
      * the default is replaced only when it is not already a CustomSocketFactory. With allRequests
      * a new instance is always installed. If creating the factory fails, the error is only
      * printed and the old default stays.
      */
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

    /**
     * Reads buildConfiguration, so it throws if that lateinit property has not been set. The
     * factory is bound to this connection's host and only takes effect if set before the
     * connection opens.
     */
    fun interceptHttpConnectionObject(httpConnection: URLConnection) {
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

        // An empty body is treated as a failure with code 2 instead of returning an empty token.
        if (token.isEmpty()) {
            val errorId = "Automation token is empty"
            throw ZCException(resourceString.getString("an_error_has_occured"), 2, errorId)
        }

        return token
    }

    @JvmStatic
    @Throws(ZCException::class)
    suspend fun approvalActionOnRecord(application: ZCApplication?, reportLinkName: String?, zcRecID: String?, methodName: String?, comments: String?): ZCActionResult? {
        val stringBuilder = ZCURL.getApprovalActionUrl(application, reportLinkName, zcRecID, methodName, comments)

        val approvalActionNetworkResponse = NetworkUtil.postURLUsingGETMethod(stringBuilder, "approvalActionAPI")

        return JSONParserKt.parseForApprovalFunctionReturnValues(approvalActionNetworkResponse as String)
    }


    fun getContactsDomain(): String? {
        return contactsURL
    }

    /**
     * Only the exact lowercase "true" counts. A null value is false.
     */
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
        // The network is skipped only when the cache is allowed and the file already exists.
        if (shouldUseCache && cachedFile.exists()) {
            isFetchFromNetwork = false
            response = readResponseFromFile(cachedFile)
        } else {
            isFetchFromNetwork = true
            response = NetworkUtil.postURLUsingGETMethod(apiDetails, "Bookings appdetails api") as String
        }
        application = JSONParserKt.parseAppDetailsForAppService(response)
        application?.themeColor = 10
        // An HTML body, such as an error or login page, is reported with code 11. Every other
        // parse failure gets code 2.
        if (application == null) {
            val errorDesc = resourceString.getString("an_error_has_occured")
            var errorCode = 2
            if (response != null && (response.contains("<html") || response.contains("<HTML"))) {
                errorCode = 11
            }
            throw ZCException(errorDesc, errorCode, "Error occured while fetching app details for bookings service.").setApiDetails("Fetch app details", apiDetails.zcApi)
        }
        // The cache is rewritten only after a network response has parsed, so a failed fetch
        // leaves the previous file in place. A response read from the cache is never written back.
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
        if (currencyValue.matches(Regex(getRegexForCurrencyFormat(0)))) {
            return currencyValue
        } else if (currencyFormat != 0
            && currencyValue.matches(Regex(getRegexForCurrencyFormat(currencyFormat)))
        ) {
            value = currencyValue
            // Thousand separators are removed before the decimal separator is turned into '.', so
            // the two steps cannot clash when a format uses '.' for thousands. If a format used
            // ',' for thousands and '.' for decimals, "1,234.50" would become "1234.50".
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

    /**
     * Same detection order as anyFormatToRawData, but every match is re-rendered in currencyFormat
     * rather than in the format it matched. Unmatched input yields "".
     */
    fun anyFormatToGivenFormat(currencyValue: String?, currencyFormat: Int): String {
        var value: String? = ""
        if (currencyValue == null || currencyValue.length == 0) {
            return value!!
        }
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

    /**
     * Input that does not match currencyFormat is returned as it is. Null and empty values also
     * pass through.
     */
    fun givenFormatToRawData(currencyValue: String?, currencyFormat: Int): String? {
        var value = currencyValue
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

    /**
     * Unlike givenFormatToRawData, input that does not match returns null, so callers can treat
     * null as a validation failure. Empty input is returned as it is.
     */
    fun validateCurrencyValue(currencyValue: String?, currencyFormat: Int): String? {
        var value = currencyValue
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

    /**
     * The fraction is kept as written, without rounding or regrouping. Only the integer part is
     * grouped: "12345.6" splits into "12345" and "6", which are joined again with the format's
     * decimal separator.
     */
    fun rawDataToGivenFormat(rawData: String?, currencyFormat: Int): String {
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

    /**
     * DecimalFormatSymbols starts from Locale.US so the device locale cannot change any symbol
     * that is not overridden. Only the first character of each separator string is used. If
     * parsing fails, the input is returned unformatted instead of throwing.
     */
    fun formatIntegerValue(currencyValue: String, currencyFormat: Int): String {
        try {
            val bigDecimal = BigDecimal(currencyValue)
            val dfs = DecimalFormatSymbols(Locale.US)
            dfs!!.setGroupingSeparator(ZCField.getThousandSeparatorForFormat(currencyFormat)[0])
            dfs!!.setDecimalSeparator(ZCField.getDecimalSeparatorForFormat(currencyFormat)[0])
            val decimalFormat = DecimalFormat(getCurrencyGroupingFormat(currencyFormat), dfs)
            return decimalFormat.format(bigDecimal)
        } catch (e: Exception) {
            return currencyValue
        }
    }

}
