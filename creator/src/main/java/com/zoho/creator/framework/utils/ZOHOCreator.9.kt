package com.zoho.creator.framework.utils

import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.api.ReportAPI
import com.zoho.creator.framework.dagger.AppComponent
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.network.PostURLResponse
import com.zoho.creator.framework.user.ZOHOUser
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.net.URI

object ZOHOCreator {
    private var recordDBHelper: ZCRecordsDBHelper? = null
    private lateinit var daggerAppComponent: AppComponent

    // Shows the offline submitted records of the form as a temporary report
    fun loadRecordsFromOfflineSubmissions(zcForm: ZCForm, loadRecentlyAdded: Boolean) {
        val zcRecordsDBHelper = recordDBHelper
        // recordDBHelper must have been set before this is called, or the !! throws.
        val recordIdAndCompLinkNameList: HashMap<Int, HashMap<String, String>> = zcRecordsDBHelper!!.getActionCompLinkNameFromOfflineTable(loadRecentlyAdded)
        val recordIdList: MutableList<String> = ArrayList()
        if (recordIdAndCompLinkNameList.isNotEmpty()) {
            // Keys must run from 0 to size-1 without gaps, because each one is looked up by index
            // and a missing key makes the !! throw.
            for (index in 0 until recordIdAndCompLinkNameList.size) {
                val hashMap: HashMap<String, String> = recordIdAndCompLinkNameList.get(index)!!
                val recordId: String? = hashMap.get("REC_ID")
                val compLinkName: String? = hashMap.get("COMP_LINK_NAME")
                @Suppress("UNUSED_VARIABLE")
                val compDisplayName: String? = hashMap.get("COMP_ID")
                if (compLinkName == zcForm.componentLinkName) {
                    recordIdList.add(recordId!!)
                }
            }
        }
        val zcFields: MutableList<ZCField> = zcForm.fields
        val zcFieldsForManageFile: MutableList<ZCField> = ArrayList<ZCField>()
        for (i in zcFields.indices) {
            val zcField: ZCField = zcFields[i]
            // Columns are rebuilt from the form's fields so the temporary report shows every form
            // field. Sub-form fields also carry their sub-form, so nested rows can still be shown.
            val tempZcField: ZCField = ZCColumn(zcField.getFieldName(), zcField.type, zcField.displayName!!)
            if (zcField.type === ZCFieldType.SUB_FORM) {
                tempZcField.setSubForm(zcField.getSubForm())
            }
            zcFieldsForManageFile.add(tempZcField)
        }
        // The offline table is keyed as appLinkName_appOwner_componentLinkName, so a form "orders"
        // of app "shop" owned by "ann" reads "shop_ann_orders".
        val recordList: List<ZCRecord> = ZCOfflineUtil.getAllOfflinedRecords(recordIdList, zcForm.getAppLinkName()+"_"+zcForm.getAppOwner()+"_"+zcForm.getComponentLinkName(), zcFields, zcForm)
        // The "_Offline" suffix on both names keeps this temporary report apart from a real report
        // of the same form.
        val reportView: ZCReport = ZCReport(zcForm.zCApp, ZCComponentType.REPORT, zcForm.getComponentName()+"_"+"Offline", zcForm.getComponentLinkName()+"_"+"Offline")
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
        val url: URLPair = ZCURLNew.getOnPremiseClientDetailsURL(serverURLTemp)
        val connectionResponse: PostURLResponse = NetworkUtil.postUrlHttpMethod(url, "On Premise Client Details API", "GET", null, true)
        val onPremiseClientDetailsJSONResponse: String = connectionResponse.getResponse()
        val onPremiseClientDetailsMap: HashMap<String, Any> = JSONParserNew.parseOnPremiseClientDetails(onPremiseClientDetailsJSONResponse)

        // An empty parse result is treated as a failure rather than returned, so callers always
        // get at least the accounts URL.
        if (onPremiseClientDetailsMap.isEmpty()) {
            val resourceString = getResourceString().getString("an_error_has_occured")
            throw ZCException(resourceString, 2, "Client Details is empty")
        }

        // Servers that omit the accounts URL are assumed to serve it under /iam on the same host.
        if (onPremiseClientDetailsMap.containsKey("Accounts_URL").not()) {
            onPremiseClientDetailsMap.set("Accounts_URL", "$serverURLTemp/iam")
        }

        return onPremiseClientDetailsMap

    }
    fun getBase64EncodedString(input: String?, encodeType: Int): String {
        // A null input encodes to an empty string. encodeType takes android.util.Base64 flags.
        if(input==null){
            return ""
        }
        val dataTemp: ByteArray = input.toByteArray(Charsets.UTF_8)
        val encodedstring = Base64.encodeToString(dataTemp, encodeType)
        return encodedstring
    }
    fun getComponentDetailsSync(zcApp: ZCApplication, componentLinkNameList: MutableList<String>): MutableList<ZCComponent> {
        val blockingResult = runBlocking { getComponentDetails(zcApp, componentLinkNameList) }
        return blockingResult
    }

    suspend fun getComponentDetails(zcApp: ZCApplication, compLinkNameList: MutableList<String>): MutableList<ZCComponent> {
        val componentDetailURL: URLPair = ZCURLNew.getComponentDetailFetchUrl(zcApp, compLinkNameList)
        val componentStructureResponse: String = NetworkUtil.postURLUsingGETMethod(componentDetailURL, "")
        // An empty body is rejected before parsing, with error code 2.
        if (componentStructureResponse.length == 0) {
            val resourceString = getResourceString().getString("an_error_has_occured")
            throw ZCException(resourceString, 2, "Response is empty")
        }
        val zcComponentsList: MutableList<ZCComponent> = JSONParserNew.parseComponentsDetailsResponse(zcApp, compLinkNameList, componentStructureResponse)
        return zcComponentsList
    }

    fun showConsentForInvalidSSLCertificateForDomain(activityContext: AppCompatActivity, fragmentContext: Fragment?, serverURL: String, loadingRequestcode: Int): Boolean {
        // URI throws on malformed text, and a URL without a scheme has no host.
        val uriProviderAfterServerEdit = URI(serverURL)
        val serverDomain = uriProviderAfterServerEdit.host
        return CustomSocketFactory.showConsentForInvalidSSLCertificateForDomain(activityContext, fragmentContext, serverDomain, loadingRequestcode)
    }

    suspend fun getWorkSpaceList(user: ZOHOUser, customAppsAccessible: Boolean): WorkSpaceInfo? {
        var workSpaceInfo: WorkSpaceInfo = daggerAppComponent.workSpaceRepository.getWorkSpaceInfo(customAppsAccessible)
        return workSpaceInfo
    }

    @Throws(InterruptedException::class)
    fun checkAuditForPrintSync(report: ZCReport, exportType: Int): Boolean {
        // runBlocking holds the calling thread until the request ends, so this must not run on the
        // main thread.
        return runBlocking { checkAuditForPrint(report,exportType)}
    }

    suspend fun checkAuditForPrint(report: ZCReport, exportType: Int): Boolean {
        var result = false
        val criteriaParams: MutableList<BasicNameValuePair> = java.util.ArrayList()
        ZOHOCreatorReportUtil.addCriteriaParamsForRecordsFetch(report, false, criteriaParams)
        val auditUrl: URLPair = ReportAPI.V2.printExportAuditURL(report.zCApp, report.componentLinkName, null, "print", exportType, criteriaParams)
        val response: String = NetworkUtil.postURLUsingPostMethod(auditUrl, "")
        try {
            val json = JSONObject(response)
            if (json.has("code")) {
                val code: Int = json.getInt("code")
                // Only a JSON reply whose code is 3000 allows printing. A missing code, any other
                // code or unparsable text all give false. Network errors thrown before the try
                // still reach the caller.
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
        val setDefaultWorkSpaceURL = ZCURLNew.getSetDefaultWorkSpaceURLV2(workSpace.getName())
        val response: String = NetworkUtil.postURLUsingPostMethod(setDefaultWorkSpaceURL, "")
        result = JSONParserNew.parseSetDefaultWorkSpaceAPIResponse(response)
        // The current user and the stored default change only after the server confirms, and only
        // if a user is signed in.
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
        val demoUserIdURL = ZCURLNew.getDemoUsersListUrl(appLinkName, appOwner,environment)
        val demoUsersResponse = NetworkUtil.postURLUsingGETMethod(demoUserIdURL, "")
        demoUsersList = JSONParserNew.parseDemoUsersListResponse(demoUsersResponse)
        return demoUsersList
    }

    // Joins the environment and demo user header values into a cache key
    fun getHeadersValueKeyForRequestCache(headers: Map<String, String>?): String? {
        // Returns null with no headers and an empty string when neither header is present. Values
        // join in map iteration order, so {environment=dev, demo_user_id=42} gives "dev_42".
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
}
