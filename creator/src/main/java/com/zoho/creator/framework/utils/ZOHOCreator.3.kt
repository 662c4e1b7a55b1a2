package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCColumn
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.user.ZOHOUser
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Properties

object ZOHOCreator {

    var contactsURL: String? = null
    var crmURL: String? = null
    var previewEngineUrl: String? = null

    private var creatorServiceNameInUrl = "creator"
    private val contactsServiceNameInUrl: String
    private val accountsServiceNameInUrl: String

    @JvmStatic
    var appOwner: String? = null

    @JvmStatic
    var appLinkName: String? = null

    private var recordDBHelper: ZCRecordsDBHelper? = null

    private val props: Properties = Properties()

    private var defaultCreatorDomain: String? = null
    private var defaultAccountsDomain: String? = null

    fun getDefaultAccountsDomain(): String? {
        return defaultAccountsDomain
    }

    fun setDefaultAccountsDomain(defaultAccountsDomain: String) {
        this.defaultAccountsDomain = defaultAccountsDomain
        // The accounts service name is used as a regex pattern, so its metacharacters are
        // interpreted. Only the first match is replaced, and with no match contactsURL equals the
        // accounts domain.
        contactsURL = Regex(accountsServiceNameInUrl).replaceFirst(defaultAccountsDomain, contactsServiceNameInUrl)
    }

    internal fun getDefaultCreatorDomain(): String? {
        return defaultCreatorDomain
    }

    fun setDefaultCreatorDomain(defaultCreatorDomain: String) {
        this.defaultCreatorDomain = defaultCreatorDomain
        // Order matters: "bookingslab" must be tested before "bookings", which is also its prefix.
        // A domain matching no prefix leaves the current service name unchanged.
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
        // Only a domain containing ".localzoho.com" gets the local CRM and preview engine hosts.
        // Every other domain gets the zoho.com hosts.
        if (defaultCreatorDomain.contains(".localzoho.com")) {
            crmURL = "crm.localzoho.com"
            previewEngineUrl = "previewengine.localzoho.com"
        } else {
            crmURL = "crm.zoho.com"
            previewEngineUrl = "previewengine.zoho.com"
        }
    }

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
            // The chain of baseLookupField links must end, or this loop never returns. Every base
            // view on it must be non-null.
            var tempBaseView = tempLookUpField.baseView!!
            var nextLookUpField = tempBaseView.baseLookupField
            if (nextLookUpField == null) {
                // In the related data block case, the record id switches to the base record and
                // the walk continues from the base report.
                if (tempBaseView.baseReportForRelatedDataBlockCase != null) {
                    recordId = tempBaseView.baseRecordIdForRelatedDataBlockCase
                    tempBaseView = tempBaseView.baseReportForRelatedDataBlockCase!!
                    nextLookUpField = tempBaseView.baseLookupField
                    lookUpField = nextLookUpField
                }
                if (nextLookUpField == null) {
                    // Once a lookup was followed, the file lives in the looked-up record, so its
                    // baseLookupRecID is used instead of the current record id.
                    val urlRecordId = if (lookUpField != null) lookUpField.baseLookupRecID else recordId
                    val urlPair = ZCURLNew.getFileDownloadURLV2(
                        tempBaseView.appOwner,
                        tempBaseView.appLinkName,
                        tempBaseView.componentLinkName,
                        urlRecordId,
                        field.fieldName,
                        filePath,
                        privateLink,
                        currentReport.zcApp
                    )
                    // The extra parameters are appended in place to the pair's own list, so the
                    // returned pair carries them.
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
        // Properties returns null for a missing key, which fails the non-null String return with a
        // NullPointerException.
        return props.getProperty(key)
    }

    @JvmStatic
    fun setProperty(key: String, value: String?) {
        // Properties is a Hashtable, so a null value throws NullPointerException.
        props.setProperty(key, value)
    }

    @JvmStatic
    fun setCurrentApplication(
        appOwner: String,
        appName: String?,
        appLinkName: String,
    ) {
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
        // -1 means neither meta file existed before the fetch. When both exist, the JSON file's
        // time wins.
        var metaFileLastModifiedDate: Long = -1
        if (metaFile.exists()) {
            metaFileLastModifiedDate = metaFile.lastModified()
        }
        if (metaJSONFile.exists()) {
            metaFileLastModifiedDate = metaJSONFile.lastModified()
        }
        // The application's theme is set before the fetch so that loading the section list can
        // update it. It is then read back below.
        ZCTheme.appTheme = application.themeColor
        val sectionList = getSectionList(application, fetchFromLocalDatabase)
        setCurrentSectionList(sectionList)

        application.themeColor = ZCTheme.appTheme
        application.actualThemeColor = ZCTheme.appTheme
        application.sectionListLayoutType = ZCTheme.getSectionListingType()
        if (getRecordDBHelper() != null) {
            getRecordDBHelper()!!.insertIntoZCAppTable(application)

            // Store the component info when the section list meta file was refreshed, and always in development and stage
            metaFile = ZCFileUtil.getSectionListMetaFile(application.appOwner!!, application.appLinkName!!)

            // Falls back to the JSON meta file when the plain meta file is absent.
            if (metaFile.exists().not()) {
                metaJSONFile = ZCFileUtil.getSectionListMetaJSONFile(
                    application.appOwner!!,
                    application.appLinkName!!
                )
                metaFile = metaJSONFile
            }

            // The components are stored when the meta file is newer than before the fetch, or when
            // it first appears.
            if ((metaFile.exists() && (metaFile.lastModified() > metaFileLastModifiedDate || metaFileLastModifiedDate == -1L))
                || application.currentEnvironment == ZCEnvironment.DEVELOPMENT
                || application.currentEnvironment == ZCEnvironment.STAGE
            ) {
                getRecordDBHelper()!!.storeComponentsInfoInTable(application, sectionList)
            }
        }
        return sectionList
    }

    internal fun decodeValue(value: String?): String {
        // A null value gives "". A malformed escape leaves the value undecoded instead of
        // throwing.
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
        // Example: appLinkName "myapp", owner "owner1" and form "orders" give
        // "myapp_owner1_orders".
        return formObject.appLinkName + "_" + formObject.appOwner + "_" + formObject.componentLinkName
    }

    fun getFormOfflinedRecords(formObject: ZCForm, fetchFromLocalDb: Boolean): List<ZCRecord> {
        val offlineTableName = getOfflineTableName(formObject)
        // recordDBHelper must be set before this is called.
        val offlineRecIDArr =
            ZOHOCreator.recordDBHelper!!.getOfflineEntriesRecIdList(offlineTableName, fetchFromLocalDb)
        val formFields = formObject.fields
        val columnList: MutableList<ZCColumn> = ArrayList()
        for (field in formFields) {
            // NOTES fields get no column, so their record values are skipped below.
            if (field.type != ZCFieldType.NOTES) {
                val column = ZCColumn(field.fieldName, field.type, field.displayName!!)
                column.recordValue = field.recordValue
                if (field.type == ZCFieldType.SUB_FORM) {
                    column.subForm = field.subForm
                    // Links the subform back to its parent field.
                    field.subForm!!.baseSubFormField = field
                } else if (field.type == ZCFieldType.AUTO_NUMBER) {
                    column.hidden = true
                    // AUTO_NUMBER is hidden on the field too, while SECTION is hidden only on the
                    // column.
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
                val column = offlineReport.getColumn(recordValue.field.fieldName) as ZCColumn
                // Repoints each value to the report's column, which must exist for every non-NOTES
                // field. The value map is rebuilt only after this.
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

        // All offline records are loaded at once, so the report has no further pages.
        offlineReport.lastReached = true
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

    suspend fun logout(forceLogout: Boolean) {
        // A failed user lookup is treated like having no user, and logout does nothing.
        val currentUser: ZOHOUser? = try {
            getZohoUser(forceLogout)
        } catch (e: ZCException) {
            e.printStackTrace()
            null
        }
        if (currentUser == null) {
            return
        }
        val finalURL = ZCURL.deleteAuthToken(currentUser.authToken!!)
        try {
            // A failed token deletion is ignored, so the local logout still happens.
            NetworkUtil.postURL(finalURL.url, finalURL.nvPair)
        } catch (e: ZCException) {
            e.printStackTrace()
        }
        currentUser.logout()
    }
}
