/*
 * Holds the working state of one form screen and runs its background work. extractIntentData
 * copies the launch intent's extras into fields, and it must run first because those values pick
 * the entry mode and, through the numeric state field, which task startCoroutineTask launches in
 * viewModelScope. Most tasks run through executeAsync and report a Boolean on loadFormActionEvent
 * via postValueActionEvent, so the fragment can watch one LiveData for completion. For offline
 * edits, constructFormForOfflineEdit rebuilds loadedForm's values, hidden and disabled flags, and
 * subform rows from the local record database. The open-url helpers save and restore the global
 * current component and view around navigating elsewhere.
 */
package com.zoho.creator.ui.form.model

import android.app.Application
import android.content.Intent
import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.OpenUrlValueHolder
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import com.zoho.creator.ui.form.FormFragment
import com.zoho.creator.ui.form.VideoCompressionManager
import com.zoho.creator.ui.form.logs.LogMessage
import com.zoho.creator.ui.form.logs.LogsUtil
import kotlinx.coroutines.launch
import org.json.JSONArray

class FormViewModel(val applicationInstance: Application) : BaseViewModel(applicationInstance) {

    var zcSections: List<ZCSection>? = null
    /**
     * Only ever switched on, when the ISFROMSECTION extra is true; nothing here resets it to
     * false.
     */
    private var doSync = false
    var isAccessedComponent = false
        private set
    private var isFromHtmlView = false
    var intent_zc_form_type = 1
        private set
    val userObjects = HashMap<String, Any>()
    var formEntryType = 1
    var isUnsyncedEntries = false
        private set
    var intent_isFailedEntry = false
        private set
    var intent_isBulkSubmission = false
        private set
    /**
     * Both record positions are written only when the recordposition extra exists. Without that
     * extra, this one stays 0 and the next stays -1, so only the -1 variant shows that no position
     * was given.
     */
    private var intent_recordPosition = 0
    private var intent_recordPositionWithDefaultMinusOne = -1
    /**
     * Both record ids come from the same RECORDLINKID extra. They differ only in their fallback:
     * "-1" for the online id and "0" for the offline id, used when the key is present but its
     * value is null.
     */
    var recordID_fromIntent = "-1"
        private set
    var offlineRecordID_fromIntent = "0"
        private set
    private var intent_view_link_name: String? = null
    private var intent_form_link_name: String? = null
    var isOfflineEntryEdit = false
        private set
    var calSelectedStartDate: String? = null
        private set
    var calSelectedEndDate: String? = null
        private set
    var calGroupedFieldParams: MutableList<BasicNameValuePair>? = null
        private set
    private var calStartDateField: String? = null
    private var calEndDateField: String? = null
    var isRelatedViewAddRecord = false
        private set
    /**
     * Selects the branch startCoroutineTask runs. It starts at 100 (load form), and
     * extractIntentData moves it to 334 for a bulk-submission record edit. Callers change it
     * before relaunching to run submit, subform, scan and similar tasks.
     */
    var state = 100
    var onLoadInputScanningList: List<ZCField> = arrayListOf()
    var subFormOnLoadInputScanningList: List<ZCField>? = arrayListOf()
    var jsonArrayOnLoadInputScan: JSONArray = JSONArray()
    var onLoadDelugeExectionFields: List<ZCField>? = null
    var isSubFormEntry = false
        private set
    var zohoUser: ZOHOUser? = null
        private set

    var progressBarId: Int = 0
    var reloadPageId: Int = 0
    var queryString: String? = null
    var isShowCrouton: Boolean = false
    var logUtil: LogsUtil? = null

    /**
     * Does nothing when logUtil has not been set, so logging is optional for every caller.
     */
    fun writeLog(occurredPlace: String, logMessage: String) {
        logUtil?.writeLogMessage(LogMessage(occurredPlace, logMessage))
    }

    var isZCComponentObtained: Boolean = false

    var bulkSubmission = false
        private set
    var bulkSubmitEntriesUnsyned = false
        private set

    var zc_nexturl_after_update: String = ""
        private set

    /**
     * Reads every extra with a default, so missing extras leave most fields at their declared
     * defaults. When readAccessedComponent is true, isAccessedComponent keeps its current value
     * instead of being read from the intent.
     */
    fun extractIntentData(intent: Intent, readAccessedComponent: Boolean) {

        zohoUser = intent.getParcelableExtra("ZOHOUSER")

        formEntryType = intent.getIntExtra("FORM_ENTRY_TYPE", 1)

        if (!readAccessedComponent) {
            isAccessedComponent = intent.getBooleanExtra("isAccessedComponent", false)
        }
        // The next URL comes from the intent when present; otherwise it comes from the global
        // current component's formZCNextUrl. It stays an empty string when neither provides one.
        if (intent.hasExtra("zc_NextUrl")) {
            zc_nexturl_after_update = intent.getStringExtra("zc_NextUrl") ?: ""
        } else {
            if (ZOHOCreator.currentComponent != null) {
                zc_nexturl_after_update = ZOHOCreator.currentComponent!!.formZCNextUrl ?: ""
            }
        }
        if (intent.hasExtra("ISFAILEDENTRY")) {
            intent_isFailedEntry = intent.getBooleanExtra("ISFAILEDENTRY", false)
        }
        if (intent.hasExtra("BULK_SUBMISSION")) {
            intent_isBulkSubmission = intent.getBooleanExtra("BULK_SUBMISSION", false)
        }
        if (intent.hasExtra("recordposition")) {
            // hasExtra being true means extras is non-null here, which the !! relies on.
            intent_recordPosition = intent.extras!!.getInt("recordposition")
            intent_recordPositionWithDefaultMinusOne = intent.getIntExtra("recordposition", -1)
        }
        if (intent.hasExtra("RECORDLINKID")) {
            recordID_fromIntent = intent.extras!!.getString("RECORDLINKID", "-1")
            offlineRecordID_fromIntent = intent.extras!!.getString("RECORDLINKID", "0")
        }
        if (intent.hasExtra("VIEW_LINK_NAME")) {
            intent_view_link_name = intent.getStringExtra("VIEW_LINK_NAME")
        }
        if (intent.hasExtra("FORM_LINK_NAME")) {
            intent_form_link_name = intent.getStringExtra("FORM_LINK_NAME")
        }
        if (intent.hasExtra("ZC_FORM_TYPE")) {
            intent_zc_form_type = intent.getIntExtra("ZC_FORM_TYPE", 1)
        }
        if (intent.hasExtra("openAsPopup")) {
            isOpenedAsPopup = intent.getBooleanExtra("openAsPopup", false)
        }
        isFromHtmlView = intent.getBooleanExtra("ISFROMHTMLVIEW", false)
        if (intent.hasExtra("ISFROMSECTION")) {

            if (intent.extras!!.getBoolean("ISFROMSECTION", false)) {
                doSync = true
            }
        }
        isOfflineEntryEdit = intent.getBooleanExtra("OFFLINE_ENTRY_EDIT", false)
        isUnsyncedEntries = intent.getBooleanExtra("UNSYNCED_ENTRIES", false)
        // The global offline-record-edit flag is only ever set to true here and is never cleared
        // by this method.
        if (intent.hasExtra("IS_OFFLINE_ENTRIES_UNSYNCED")) {
            if (intent.extras!!.getBoolean("IS_OFFLINE_ENTRIES_UNSYNCED", false)) {
                ZCBaseUtil.setinOfflineRecordEdit(true)
            }
        }
        // For a bulk-submission record edit, switching state to 334 makes startCoroutineTask run
        // the bulk edit task instead of the default form load at 100.
        if (intent.hasExtra("BULK_SUBMISSION")) {
            if (intent.extras!!.getBoolean("BULK_SUBMISSION", false)) {
                bulkSubmission = true
                bulkSubmitEntriesUnsyned = intent.getBooleanExtra("BULK_SUBMIT_ENTRIES_UNSYNCED", false)

                if (intent.getBooleanExtra("BULK_SUBMISSION_RECORD_EDIT", false)) {
                    // bulk submission record edit state
                    state = 334
                }
            }
        }

        calSelectedStartDate = intent.getStringExtra("CAL_SELECTED_STARTDATE")
        calSelectedEndDate = intent.getStringExtra("CAL_SELECTED_ENDDATE")
        // The grouped calendar fields arrive as two parallel arrays. For example, names ["a","b"]
        // and values ["1","2"] become pairs (a,1) and (b,2). If either array is missing or the
        // lengths differ, calGroupedFieldParams is left unchanged, which is null on a first call.
        val linkNames = intent.getStringArrayExtra("CAL_GROUPED_FIELD_LINK_NAMES")
        val values = intent.getStringArrayExtra("CAL_GROUPED_FIELD_VALUES")
        if (linkNames != null && values != null && linkNames.size == values.size) {
            calGroupedFieldParams = ArrayList()
            for (i in linkNames.indices) {
                calGroupedFieldParams!!.add(BasicNameValuePair(linkNames[i], values[i]))
            }
        }
        calStartDateField = intent.getStringExtra("START_DATE_FIELD")
        calEndDateField = intent.getStringExtra("END_DATE_FIELD")
        isSubFormEntry = intent.getBooleanExtra("isSubFormEntry", false)
        isRelatedViewAddRecord = intent.getBooleanExtra("RELATED_VIEW_ADD_RECORD", false)
    }

    /**
     * Refreshes the global section list only for an accessed component with a current application;
     * otherwise it does nothing. Being suspend, it must be called from a coroutine.
     */
    suspend fun checkIsAccessedComponent() {
        if (isAccessedComponent) {
            if (ZOHOCreator.currentApplication != null) {
                val sectionList = ZOHOCreator.getSectionList(ZOHOCreator.currentApplication!!, false)
                ZOHOCreator.currentSectionList = sectionList
            }
        }
    }

    /**
     * Builds AsyncProperties from progressBarId, reloadPageId and isShowCrouton, with the fragment
     * as completion listener. Those three fields must therefore be set before calling this.
     */
    fun startCoroutineTask(fragmentContext: FormFragment) {
        startCoroutineTask(asyncProperties(fragmentContext) {
            progressbarId = progressBarId
            networkErrorId = reloadPageId
            showCrouton = isShowCrouton
            taskCompleteListener = fragmentContext
        }, fragmentContext)
    }

    /**
     * Dispatches on state, and a state with no branch does nothing. Most branches post their
     * result to loadFormActionEvent. States 101 and 105 instead hand the fragment to their tasks
     * and post nothing from here.
     */
    fun startCoroutineTask(asyncProperty: AsyncProperties, fragmentContext: FormFragment) {
        when (state) {
            // load form
            100 -> {
                loadForm(asyncProperty, fragmentContext)
            }
            // submit form
            101 -> {
                submitForm(asyncProperty, fragmentContext)
            }
            112 -> {
                writeLog("FormViewModel.LOAD_FORM_FOR_UNSYNCED_RECORD", "")
                loadFormForUnSyncedRecords(asyncProperty)
            }
            113 -> {
                writeLog("FormViewModel.LOAD_FORM_FOR_OFFLINE_RECORD_EDIT", "")
                loadFormForOfflineRecordEdit(asyncProperty)
            }
            334 -> {
                writeLog("FormViewModel.BULK_SUBMISSION_RECORD_EDIT", "")
                viewModelScope.launch {
                    val result = executeAsync(applicationInstance, asyncProperty) { bulkSubmitRecordEditTask(this@FormViewModel) }
                    // A null result posts false. A non-null result that is not a Boolean would
                    // make the cast throw.
                    postValueActionEvent(result as Boolean?)
                }
            }
            400 -> {
                writeLog("FormViewModel.DELETE_BULK_SUBMIT_ENTRY", "")
                viewModelScope.launch {
                    val result = executeAsync(applicationInstance, asyncProperty) { deleteFailedEntry() }
                    postValueActionEvent(result as Boolean?)
                }
            }
            4003 -> {
                writeLog("FormViewModel.OPEN_URL_SECTION_FETCH", "")
                viewModelScope.launch {
                    val result = executeAsync(applicationInstance, asyncProperty) { openUrlSectionsTask() }
                    postValueActionEvent(result as Boolean?)
                }
            }
            108 -> {
                writeLog("FormViewModel.LINK_NAME_ERROR", "")
                viewModelScope.launch {
                    val result = executeAsync(applicationInstance, asyncProperty) { sectionComponentTask() }
                    postValueActionEvent(result as Boolean?)
                }
            }
            109 -> {
                writeLog("FormViewModel.APP_LINK_NAME_ERROR", "")
                viewModelScope.launch {
                    val result = executeAsync(applicationInstance, asyncProperty) { cleanFilesTask() }
                    postValueActionEvent(result as Boolean?)
                }
            }
            105 -> {
                writeLog("FormViewModel.SUBFORM_ONADD_ROW", "SubFormOnAddRow action")
                // add row loader
                asyncProperty.loaderType = 999
                asyncProperty.loaderText = ZCBaseUtil.getLoaderText()
                viewModelScope.launch {
                    addSubFormRowTask(fragmentContext, asyncProperty)
                }
            }
            116 -> {
                writeLog("FormViewModel.SUBFORM_ON_DELETE_ROW_NEW", "SubFormOnDeleteRow action")
                viewModelScope.launch {
                    val result = executeAsync(applicationInstance, asyncProperty) { deleteSubFormRowTask() }
                    postValueActionEvent(result as Boolean?)
                }
            }
            117 -> {
                writeLog("FormViewModel.SUBFORM_ONADD_ROW_AND_ON_USER_INPUT", "SubFormOnAddRow OnnUserInput action")
                subFormOnAddRowAndOnUserInput(asyncProperty)
            }
            118 -> {
                writeLog("FormViewModel.ADDRESS_COORDINATES", "GeoCordinate fetch")
                viewModelScope.launch {
                    val result = executeAsync(applicationInstance, asyncProperty) { startCoroutineTaskCoroutine() }
                    postValueActionEvent(result as Boolean?)
                }
            }
            // NFC scanning after form load and on-user-input for load-time input scanning share
            // one scan task.
            110, 119 -> {
                writeLog("FormViewModel.ONUSER_INPUT_FOR_ONLOAD_INPUT_SCANNING, NFC_SCANNING_AFTER_FORM_LOAD", "after scan parseAndCallFormEvents")
                viewModelScope.launch {
                    val result = executeAsync(applicationInstance, asyncProperty) { loadInputScanTask() }
                    postValueActionEvent(result as Boolean?)
                }
            }
        }
    }

    /**
     * Written with postValue, so tasks can report from any thread. Rapid posts may reach observers
     * as only the latest value.
     */
    val loadFormActionEvent = MutableLiveData<Boolean>()

    /**
     * A null result is logged and reported as false, so observers always receive a non-null
     * Boolean.
     */
    fun postValueActionEvent(isActionCompleted: Boolean?) {
        if (isActionCompleted != null) {
            loadFormActionEvent.postValue(isActionCompleted)
        } else {
            writeLog("FormViewModel.postValueActionEvent", "isActionCompleted null or false")
            loadFormActionEvent.postValue(false)
        }
    }

    var zcComponent: ZCComponent? = null
    var isOnUserInputRunning = false

    /**
     * Runs loadFormCoroutine under executeAsync and posts its Boolean result; the fragment
     * argument is not passed on.
     */
    fun loadForm(asyncProperties: AsyncProperties, fragmentContext: FormFragment) {
        writeLog("FormViewModel.LoadForm", "FormEntry type: ${formEntryType}")
        viewModelScope.launch {
            val result = executeAsync(applicationInstance, asyncProperties) { loadFormCoroutine() }
            postValueActionEvent(result as Boolean?)
        }
    }

    var response: ZCActionResult? = null
    var isFormContainsVideoField = false
    var subFormFieldName: String = ""
    var isRulesRunning: Boolean = false
    var retainActionLoader: Boolean = false

    /**
     * retainActionLoader lasts for one submission: it is reset here and that submission runs with
     * showLoading off. Every submission sets dismissLoading to false and uses loader type 997.
     */
    fun submitForm(asyncProperties: AsyncProperties, fragmentContext: FormFragment) {
        writeLog("FormViewModel.submitForm", "submit action")
        if (retainActionLoader) {
            retainActionLoader = false
            asyncProperties.showLoading = false
        }
        asyncProperties.dismissLoading = false
        // submit loader
        asyncProperties.loaderType = 997
        asyncProperties.loaderText = ZCBaseUtil.getLoaderText()
        viewModelScope.launch {
            submitFormTask(fragmentContext, asyncProperties, this@FormViewModel)
        }
    }

    fun subFormOnAddRowAndOnUserInput(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            val result = executeAsync(applicationInstance, asyncProperties) { subFormOnAddRowAndOnUserInputTask(this@FormViewModel) }
            postValueActionEvent(result as Boolean?)
        }
    }

    fun loadFormForOfflineRecordEdit(asyncProperty: AsyncProperties) {
        viewModelScope.launch {
            val result = executeAsync(applicationInstance, asyncProperty) { loadOfflineEditForm() }
            postValueActionEvent(result as Boolean?)
        }
    }

    /**
     * Requires loadedForm and the current form to be non-null, since both are forced with !!.
     * Values are matched into loadedForm's fields by fieldName. Failed media uploads are re-queued
     * only when addFailedFiles is true.
     */
    fun constructFormForOfflineEdit(addFailedFiles: Boolean, record: ZCRecord) {
        val recordValueList = record.values
        val loadedForm = loadedForm!!
        val fields = loadedForm.fields

        val recordDBHelper = ZOHOCreator.getRecordDBHelper()

        val currentform = ZOHOCreator.getCurrentForm()

        // The stored geo location is read only when loadedForm matches the current form on owner,
        // app link name and component link name.
        if (loadedForm.appOwner == currentform!!.appOwner) {
            if (loadedForm.appLinkName == currentform.appLinkName) {
                if (loadedForm.componentLinkName == currentform.componentLinkName) {
                    // offline records table of the form
                    val tablename = "zc_" + loadedForm.appLinkName + "_" + loadedForm.appOwner + "_" + loadedForm.componentLinkName
                    val geo_location_string = recordDBHelper!!.readValueFromTableBasedOnColumnValue("[$tablename]", "REC_ID", record.recordId, "ZC_GEO_LOCATION")
                    if (geo_location_string != null && geo_location_string.isNotEmpty()) {
                        // The stored value is "lat,lon". For example "12.5,77.1" gives latitude
                        // 12.5 and longitude 77.1.
                        val geolocationString = geo_location_string.split(",").toTypedArray()
                        val lat = geolocationString[0]
                        val lon = geolocationString[1]
                        val location = Location("")
                        location.latitude = lat.toDouble()
                        location.longitude = lon.toDouble()
                        loadedForm.geoLocation = location
                    }
                }
            }
        }

        // Hidden and disabled flags are rebuilt from the database before values are assigned, so
        // the fields reflect the saved record rather than earlier rule results.
        setFieldPropertiesForOfflineEdit(ZOHOCreator.getCurrentForm(), false, ZOHOCreator.getCurrentForm(), record.recordId, fields)

        // For each field, the first record value with the same fieldName is used and the search
        // stops. Fields without a match keep their current recordValue.
        for (field in fields) {
            for (recordValue in recordValueList) {
                if (field.fieldName == recordValue.field.fieldName) {
                    recordValue.field = field
                    if (addFailedFiles && ZCFieldType.isMediaField(field.type)) {
                        if (recordValue.isFileSelected) {
                            loadedForm.addToFailedFileuploadFields(recordValue)
                        }
                    }

                    if (field.type == ZCFieldType.SUB_FORM) {
                        val subFormEntryData = recordValue.value
                        if (subFormEntryData != null && subFormEntryData.isNotEmpty()) {
                            // A subform value is a comma-separated list of row ids. Each row is
                            // read from the table zc_<app>_<owner>_<form>_<subform> and rebuilt
                            // with record id "-1".
                            val subformEntryIds = subFormEntryData.split(",")
                            if (subformEntryIds.isNotEmpty()) {
                                val subForm = field.subForm
                                for (recordParamId in subformEntryIds) {
                                    val valuesMap = recordDBHelper!!.readValueFromTableWithRecId("zc_" + ZOHOCreator.getCurrentForm()!!.appLinkName + "_" + ZOHOCreator.getCurrentForm()!!.appOwner + "_" + ZOHOCreator.getCurrentForm()!!.componentLinkName + "_" + subForm!!.componentLinkName, recordParamId)
                                    val subFormFields = subForm.fields
                                    val recordValues = ArrayList<ZCRecordValue>()

                                    setFieldPropertiesForOfflineEdit(subForm, true, ZOHOCreator.getCurrentForm(), recordParamId, subFormFields)
                                    for (subFormField in subFormFields) {
                                        var value = valuesMap[subFormField.fieldName]
                                        // Columns missing from the stored row become an empty
                                        // string before conversion.
                                        value = value ?: ""
                                        val recordvalue = ZCOfflineUtil.getRecordValueForOfflineValue(value, subForm, subFormField)
                                        if (ZCFieldType.isChoiceField(subFormField.type)) {
                                            // Choices are copied from the subform field's current
                                            // recordValue, which must be non-null here.
                                            recordvalue.addChoices(subFormField.recordValue!!.choices)
                                        }

                                        if (addFailedFiles && ZCFieldType.isMediaField(subFormField.type)) {
                                            if (recordvalue.isFileSelected) {
                                                loadedForm.addToFailedFileuploadFields(recordvalue)
                                            }
                                        }

                                        recordValues.add(recordvalue)

                                        // Lookup fields in a subform are linked back to that
                                        // subform, and the subform to its parent SUB_FORM field.
                                        if (subFormField.isLookup) {
                                            subForm.baseSubFormField = field
                                            recordvalue.field.baseForm = subForm
                                            subFormField.baseForm = subForm
                                        }
                                    }
                                    val subFormEntry = ZCRecord("-1", recordValues)
                                    field.addSubFormEntry(subFormEntry)
                                }
                            }
                        }
                    }

                    // Choice lists and their paging flags are taken from the field's existing
                    // recordValue. This must happen before field.recordValue is replaced below;
                    // otherwise the choices would be lost.
                    if (ZCFieldType.isChoiceField(field.type)) {
                        val choices = field.recordValue!!.choices
                        recordValue.addChoices(choices)
                        recordValue.isLastReachedForChoices = field.recordValue!!.isLastReachedForChoices
                        recordValue.isAllowotherchoice = field.recordValue!!.isAllowotherchoice
                        if (field.type == ZCFieldType.EXTERNAL_FIELD || field.isLookup)
                            recordValue.lookupLoadingStarted = false
                    }

                    if (field.isLookup) {
                        recordValue.field.baseForm = loadedForm
                        field.baseForm = loadedForm
                    }
                    field.recordValue = recordValue
                    break
                }
            }
        }
    }

    /**
     * Clears isDisabled on every field and isHidden on every non-SECTION field, then applies the
     * stored comma-separated lists. For example, "f1,f3" hides f1 and f3. Names that match no
     * field are ignored.
     */
    private fun setFieldPropertiesForOfflineEdit(currentForm: ZCForm?, isSubForm: Boolean, currentSubForm: ZCForm?, recordId: String?, fields: List<ZCField>) {
        val recordDBHelper = ZOHOCreator.getRecordDBHelper()

        var hiddenFieldsString: String? = recordDBHelper!!.getFormHiddenFieldsInRecord(currentForm!!, isSubForm, currentSubForm, recordId)
        var disabledFields = recordDBHelper!!.getFormDisabledFieldsInRecord(currentForm, isSubForm, currentSubForm, recordId)

        for (currentField in fields) {
            if (currentField.type != ZCFieldType.SECTION) {
                currentField.isHidden = false
            }
            currentField.isDisabled = false
        }

        if (hiddenFieldsString != null && hiddenFieldsString.isNotEmpty()) {
            val hiddenFields = hiddenFieldsString.split(",")
            for (hiddenField in hiddenFields) {
                for (field in fields) {
                    if (field.fieldName == hiddenField) {
                        field.isHidden = true
                        break
                    }
                }
            }
        }

        if (disabledFields != null && disabledFields.isNotEmpty()) {
            val disabledFieldsList = disabledFields.split(",")
            for (disabledField in disabledFieldsList) {
                for (field in fields) {
                    if (field.fieldName == disabledField) {
                        field.isDisabled = true
                        break
                    }
                }
            }
        }
    }

    /**
     * Acts only on address fields set to capture geo coordinates. Subform fields use
     * changedRecordValue and changedPrevRecordValue instead of the field's own values.
     */
    fun setGeoCoordinates(field: ZCField?) {
        if (field == null || field.type != ZCFieldType.ADDRESS || !field.isCaptureGeoCoordinates) {
            return
        } else {
            var recordValue: ZCRecordValue?
            var prevRecordValue: ZCRecordValue?
            prevRecordValue = field.previousRecordValue
            recordValue = field.recordValue
            if (field.isSubformField) {
                prevRecordValue = changedPrevRecordValue
                recordValue = changedRecordValue
            }

            if (recordValue != null && prevRecordValue != null) {
                // Geocoding runs only when the previous value is flagged as changed. Both flags
                // are cleared afterwards, so it does not repeat until the address changes again.
                if (prevRecordValue.addressValueChange) {
                    val fetchedCoordinates = ZCBaseUtil.getLatLongFromGeocoder(prevRecordValue.displayValue)

                    if (field.isAdjustLocation) {
                        field.isRebuildRequired = true
                    }

                    // The geocoder result is split on ", ". For example, "12.9, 77.6" gives
                    // latitude "12.9" and longitude "77.6". An empty result clears both
                    // coordinates.
                    if (fetchedCoordinates.isNotEmpty()) {
                        var coord = fetchedCoordinates.split(", ")
                        recordValue.latitude = coord[0]
                        recordValue.longitude = coord[1]

                    } else {
                        recordValue.latitude = ""
                        recordValue.longitude = ""
                    }
                    prevRecordValue.addressValueChange = false
                    recordValue.addressValueChange = false
                }
            }
        }
    }

    private var zcCurrentViewBeforeOpenUrl: ZCReport? = null
    var zcComponentBeforeOpenUrl: ZCComponent? = null
        private set
    private var themeColorBeforeOpenUrl: Int = 0
    var openUrlValueHolder: OpenUrlValueHolder? = null

    var isOpenedAsPopup = false
        private set
    var openurleditRecord = false
    var openUrlOtherAppRequestCode = -1
        private set

    var openurl_edit_record_id = "-1"

    var loadedForm: ZCForm? = null
    var isFeedbackForm = false
        private set

    var filesDirectoryFilePath: String = ""
    /**
     * Set by callers for subform edits; setGeoCoordinates reads these in place of the field's own
     * values.
     */
    var changedRecordValue: ZCRecordValue? = null
    var changedPrevRecordValue: ZCRecordValue? = null
    var changedInputField: ZCField? = null
    var baseSubFormField: ZCField? = null
    var isVideoCompressionRunning = false
    val videoQueue: MutableList<VideoCompressionManager> = ArrayList()
    var isButtonClickDone = false
    var zcButton: ZCButton? = null
    var exitFromForm = false

    /**
     * Saves this model's zcComponent, the global current view and the app theme color, but only
     * when a current application exists.
     */
    fun storeCurrentComponentForOpenUrl() {
        if (ZOHOCreator.currentApplication != null) {
            zcComponentBeforeOpenUrl = zcComponent
            zcCurrentViewBeforeOpenUrl = ZOHOCreator.currentView
            themeColorBeforeOpenUrl = ZOHOCreator.currentApplication!!.themeColor
        }
    }

    /**
     * Restores only if a component was saved, and then requires a current application. The saved
     * values are not cleared, so calling this again reapplies them.
     */
    fun restoreCurrentComponentAfterOpenUrl() {
        val componentBeforeOpenUrl = zcComponentBeforeOpenUrl
        if (componentBeforeOpenUrl != null) {
            ZOHOCreator.currentComponent = componentBeforeOpenUrl
            ZOHOCreator.currentApplication!!.themeColor = themeColorBeforeOpenUrl
            val currentViewBeforeOpenUrl = zcCurrentViewBeforeOpenUrl
            if (currentViewBeforeOpenUrl != null) {
                ZOHOCreator.currentView = currentViewBeforeOpenUrl
            }

        }
    }

    /**
     * Runs loadFormForUnSyncedRecordsCoroutine under executeAsync and posts its Boolean result to
     * loadFormActionEvent.
     */
    fun loadFormForUnSyncedRecords(asyncProperty: AsyncProperties) {
        viewModelScope.launch {
            val result = executeAsync(applicationInstance, asyncProperty) { loadFormForUnSyncedRecordsCoroutine() }
            postValueActionEvent(result as Boolean?)
        }
    }

    private var openUrlLsit: List<ZCOpenUrl> = ArrayList()
}
