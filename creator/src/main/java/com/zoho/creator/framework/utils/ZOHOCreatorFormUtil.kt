/*
 * Fetches form metadata from the server for adding, editing, bulk editing or adding to a lookup,
 * and turns it into ZCForm, ZCField and ZCRecordValue objects. It also writes those values back
 * out as JSON for submission and runs the server-side field, subform-row, calculation and
 * lookup-choice calls. Every loader goes through fetchForm, which builds the form with parseForm
 * and parseField, then fills it from any "record" with setRecordValues; the add, edit and
 * bulk-edit loaders then make the result the current form. Outgoing values always pass through
 * valueForSubmit and valueOf, which getFormValuesAsJSON, submitForm and formParams share. The
 * event calls send the current form values as formdata, block on runBlocking and hand the answered
 * actions to parseAndCallFormEvents.
 */
package com.zoho.creator.framework.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.model.components.form.ZCButtonType
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.form.ZCRecordActionResult
import com.zoho.creator.framework.model.components.form.ZCSubField
import com.zoho.creator.framework.model.components.form.ZCUserInput
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.network.NetworkUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads forms (add, edit, lookup add), submits them and runs their field calls. A form's meta is
 * {"code":3000,"form":{"link_name","display_name","type","success_message","fields":[field...],
 * "buttons":[{"name","link_name","type":"submit|reset|update|cancel|button"}]},"record":{values}}
 * where a field is {"link_name","display_name","type":code,"required","unique","hidden","disabled",
 * "max_char" (255 when absent),"decimal_length","number_format","default_value","choices":[{"key","value"}],
 * "allow_other_choice","is_lookup","has_on_user_input","has_formula","description","description_type",
 * "image_type","duration","allow_gallery","default_camera","camera_switch","timer","capture_coordinates","adjust_location","new_entries_allowed","max_rows",
 * "default_country","external_field_type" ("ZOHOCRM"),"module_type","subfields":[{"link_name","display_name"}],
 * "subform":{"link_name","display_name","fields":[...]}}. Form events (on load, on user
 * input, formula, rows, buttons) answer {"code":3000,"actions":[event...]}, run by parseAndCallFormEvents.
 */
object ZOHOCreatorFormUtil {

    /**
     * Looks up localized text by key from the app's resource strings; it gives the error messages
     * thrown below and the label of the "other" choice.
     */
    private fun resourceString(key: String): String = ZOHOCreator.getResourceString().getString(key)

    /** The form of a form component, for adding a record (formAccessType 1). */
    @Throws(ZCException::class)
    suspend fun getSelectedForm(component: ZCComponent, isNetworkAvailable: Boolean): ZCForm? {
        // Access type 1 is the add mode; the component's query string is turned into parameters
        // and sent with the meta request.
        val urlPair = FormAPI.V2.formMetaURL(component.appLinkName, component.componentLinkName, component.appOwner, 1,
            ZOHOCreator.getQueryStringParams(component.queryString), false, component.zcApp)
        // fetchForm also applies any "record" values the response carries, so the returned form
        // may already hold values besides the defaults.
        val form = fetchForm(urlPair, component.zcApp)
        // Reached only after a successful fetch; when fetchForm throws, whatever form was current
        // before stays current.
        ZOHOCreator.setCurrentForm(form)
        return form
    }

    /** The base form of a report, for adding a record from it; calendar dates and groups prefill fields. */
    @Throws(ZCException::class)
    suspend fun getFormForAddRecord(view: ZCReport, startDate: Any?, endDate: Any?, groupedFieldParams: Any?, isNetworkAvailable: Boolean): ZCForm? {
        // A report without a base form has nothing to add to, so this throws a general error with
        // the localized message and a diagnostic detail.
        val formLinkName = view.baseFormLinkName ?: throw ZCException(resourceString("an_error_has_occured"), ZCException.GENERAL_ERROR, "The report names no form")
        // The report's link name goes along as viewLinkName with the add-mode meta request.
        val urlPair = FormAPI.V2.formMetaURL(view.appLinkName, formLinkName, view.appOwner, 1,
            listOf(BasicNameValuePair("viewLinkName", view.componentLinkName)), false, view.zcApp)
        val form = fetchForm(urlPair, view.zcApp)
        // Kept on the form so later steps can tell which report the add started from.
        form.viewForAdd = view
        // Applied only when the report has a start date field and startDate is a Date or String,
        // and only to a form field of that name that has a record value; any other case leaves the
        // default in place. The end date line below works the same way.
        view.startDateField?.let { field -> dateText(startDate)?.let { form.getField(field.fieldName)?.recordValue?.value = it } }
        view.endDateField?.let { field -> dateText(endDate)?.let { form.getField(field.fieldName)?.recordValue?.value = it } }
        ZOHOCreator.setCurrentForm(form)
        return form
    }

    /**
     * Turns a calendar value into field text: a Date becomes day, English month abbreviation, year
     * and 24-hour time, a String passes through untouched, and any other type, null included,
     * gives null so the caller skips the field.
     */
    private fun dateText(date: Any?): String? {
        return when (date) {
            is Date -> SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(date)
            is String -> date
            else -> null
        }
    }

    /** The base form of a report, filled with a record's values for editing (formAccessType 3). */
    @Throws(ZCException::class)
    suspend fun getFormForEditRecord(view: ZCReport, recordId: String?, isNetworkAvailable: Boolean): ZCForm? {
        // Same guard as the add path: without a base form this throws before any request is made.
        val formLinkName = view.baseFormLinkName ?: throw ZCException(resourceString("an_error_has_occured"), ZCException.GENERAL_ERROR, "The report names no form")
        // A missing record ID is sent as "-1", and the same value is stored on the form below, so
        // the edit URL built in submitForm uses the same ID as the meta request.
        val urlPair = FormAPI.V2.editFormMetaURL(view.appOwner, view.appLinkName, view.componentLinkName, formLinkName, recordId ?: "-1",
            ArrayList(), view.zcApp)
        val form = fetchForm(urlPair, view.zcApp)
        form.viewForEdit = view
        form.viewForEditRecordID = recordId ?: "-1"
        // Forced to 3 whatever type the server returned, because submitForm chooses the edit
        // request by formType 3.
        form.formType = 3
        ZOHOCreator.setCurrentForm(form)
        return form
    }

    /** The base form of a report, for editing the chosen records together (formAccessType 4). */
    @Throws(ZCException::class)
    suspend fun getFormForBulkEdit(view: ZCReport): ZCForm {
        // Bulk edit needs no record ID here; the IDs of the records to change are read only at
        // submit time.
        val formLinkName = view.baseFormLinkName ?: throw ZCException(resourceString("an_error_has_occured"), ZCException.GENERAL_ERROR, "The report names no form")
        val form = fetchForm(FormAPI.V2.bulkEditFormMetaURL(view.zcApp, view.componentLinkName, formLinkName), view.zcApp)
        // While this is set, submitForm takes the bulk-edit path ahead of any formType check.
        form.viewForBulkEdit = view
        ZOHOCreator.setCurrentForm(form)
        return form
    }

    /** The lookup's own form, to add a record to it; kept on the field as its lookupForm. */
    @Throws(ZCException::class)
    suspend fun getFormForAddToLookup(lookupField: ZCField) {
        // A lookup field that is not attached to a form returns silently, without making a
        // request.
        val baseForm = lookupField.baseForm ?: return
        // The request is built from the base form's names plus lookupFieldName, and the server's
        // answer is taken as the form to add to.
        val urlPair = FormAPI.V2.formMetaURL(baseForm.appLinkName, baseForm.componentLinkName, baseForm.appOwner, 1,
            listOf(BasicNameValuePair("lookupFieldName", lookupField.fieldName)), false, baseForm.zcApp)
        val form = fetchForm(urlPair, baseForm.zcApp)
        // The link goes both ways, form to field and field to form; unlike the other loaders, this
        // one does not make the fetched form current.
        form.baseLookupField = lookupField
        lookupField.lookupForm = form
    }

    /**
     * Shared by every loader: requests the meta, checks it with parseSuccess, requires a "form"
     * object and parses it. A response without "form" throws a general ZCException, and failures
     * raised by parseSuccess propagate unchanged.
     */
    @Throws(ZCException::class)
    private suspend fun fetchForm(urlPair: URLPair, application: ZCApplication?): ZCForm {
        val response = NetworkUtil.postURLUsingGETMethod(urlPair, "Form meta API")
        val json = JSONParserNew.parseSuccess(response)
        val formJson = json.optJSONObject("form") ?: throw ZCException(resourceString("an_error_has_occured"), ZCException.GENERAL_ERROR, "No form in the response")
        val form = parseForm(application, formJson)
        // Values are applied after parsing because setRecordValues matches them against the fields
        // and choices parseForm has just built; a key that names no field is ignored.
        json.optJSONObject("record")?.let { setRecordValues(form, it) }
        return form
    }

    /** A form from its JSON (see the object's doc); subforms are forms of their field. */
    fun parseForm(application: ZCApplication?, formJson: JSONObject): ZCForm {
        // optString turns a missing display or link name into an empty string rather than failing.
        val form = ZCForm(application, formJson.optString("display_name"), formJson.optString("link_name"))
        // Type defaults to 1, the add mode, when the meta omits it.
        form.formType = formJson.optInt("type", 1)
        form.successMessage = formJson.optString("success_message", "")
        val fieldsJson = formJson.optJSONArray("fields") ?: JSONArray()
        for (i in 0 until fieldsJson.length()) {
            // Fields keep their JSON order, which getFormValuesAsJSON and valueForSubmit later
            // walk in the same order.
            form.fields.add(parseField(form, fieldsJson.getJSONObject(i)))
        }
        val buttonsJson = formJson.optJSONArray("buttons") ?: JSONArray()
        for (i in 0 until buttonsJson.length()) {
            val button = buttonsJson.getJSONObject(i)
            // The type is matched to the enum constant names ignoring case, so "submit" matches a
            // constant named SUBMIT; a missing or unknown type falls back to BUTTON.
            val type = ZCButtonType.values().firstOrNull { it.name.equals(button.optString("type"), ignoreCase = true) } ?: ZCButtonType.BUTTON
            form.buttons.add(ZCButton(button.optString("name"), button.optString("link_name"), type))
        }
        return form
    }

    private fun parseField(form: ZCForm, json: JSONObject): ZCField {
        // link_name is required: getString throws a JSONException when it is absent, which aborts
        // parsing of the whole form. A missing type code is read as 1.
        val field = ZCField(json.getString("link_name"), ZCFieldType.getFieldType(json.optInt("type", 1)), json.optString("display_name"))
        field.baseForm = form
        field.isRequired = json.optBoolean("required", false)
        field.isUnique = json.optBoolean("unique", false)
        field.isHidden = json.optBoolean("hidden", false)
        field.isDisabled = json.optBoolean("disabled", false)
        // Defaults when absent: 255 characters, a decimal length of -1 and number format 0.
        field.maxChar = json.optInt("max_char", 255)
        field.maxDecimalCharLength = json.optInt("decimal_length", -1)
        field.numberFormat = json.optInt("number_format", 0)
        field.isLookup = json.optBoolean("is_lookup", false)
        field.isHasOnUserInput = json.optBoolean("has_on_user_input", false)
        field.isHasOnUserInputForFormula = json.optBoolean("has_formula", false)
        field.descriptionMessage = json.optString("description", "")
        field.descriptiontype = json.optInt("description_type", 0)
        field.imageType = json.optInt("image_type", 0)
        field.duration = json.optInt("duration", 0)
        // Gallery picking is allowed unless the meta says otherwise; an image field's user input
        // below copies this flag.
        field.isAllowFromGallery = json.optBoolean("allow_gallery", true)
        // Only image fields get a new ZCUserInput; every other type keeps the userInput it was
        // constructed with.
        if (field.type == ZCFieldType.IMAGE) {
            field.userInput = ZCUserInput().apply {
                defaultCamera = json.optInt("default_camera", 0)
                isCameraSwitchAllowed = json.optBoolean("camera_switch", true)
                isImageFromGalleryAllowed = field.isAllowFromGallery
                isTimerEnabled = json.optBoolean("timer", false)
            }
        }
        field.isCaptureGeoCoordinates = json.optBoolean("capture_coordinates", false)
        field.isAdjustLocation = json.optBoolean("adjust_location", false)
        field.isNewEntriesAllowed = json.optBoolean("new_entries_allowed", false)
        field.maximumRows = json.optInt("max_rows", 0)
        field.defaultCountry = json.optString("default_country", "")
        field.externalFieldType = json.optString("external_field_type", "")
        field.moduleType = json.optString("module_type", "")
        // Without "subfields", zcSubFieldsList stays as the ZCField constructor left it.
        json.optJSONArray("subfields")?.let { parseSubFields(field, it) }
        // The default value seeds the record value; setRecordValues may later overwrite it with
        // the record's own value.
        val recordValue = ZCRecordValue(field, json.optString("default_value", ""))
        // Must be set before withOtherChoice runs, because that function reads this flag to decide
        // whether to append the "other" choice.
        recordValue.isAllowotherchoice = json.optBoolean("allow_other_choice", false)
        json.optJSONArray("choices")?.let {
            recordValue.initChoicesToRecValue(withOtherChoice(recordValue, JSONParserNew.parseChoices(it)))
            // Marks the meta's choices as the complete list unless the field is a lookup, whose
            // further pages still come through loadChoices.
            recordValue.isLastReachedForChoices = !field.isLookup
        }
        field.recordValue = recordValue
        // A subform is parsed recursively with parseForm under the same application, linked back
        // to this field, and each of its fields is flagged as a subform field.
        json.optJSONObject("subform")?.let { subFormJson ->
            val subForm = parseForm(form.zcApp, subFormJson)
            subForm.baseSubFormField = field
            subForm.fields.forEach { it.isSubformField = true }
            field.subForm = subForm
        }
        return field
    }

    /** A field that allows another choice offers it last: the "other" choice, whose typed text is the value. */
    fun withOtherChoice(recordValue: ZCRecordValue, choices: List<ZCChoice>): List<ZCChoice> =
        if (recordValue.isAllowotherchoice) choices + ZCChoice(ZCRecordValue.allowOtherChoiceKey, resourceString("other_choice")) else choices

    /**
     * A name's or address's parts, [{"link_name","display_name","hidden","disabled"}]: prefix,
     * first_name, last_name, suffix, address_line_1, address_line_2, district_city,
     * state_province, postal_code, country. Each part that is present is shown.
     */
    private fun parseSubFields(field: ZCField, array: JSONArray) {
        // Each entry becomes a ZCSubField in list order, and valueOf later uses this order when it
        // sends a name's or address's parts.
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            // A part without link_name makes getString throw a JSONException.
            val linkName = json.getString("link_name")
            val subField = ZCSubField(linkName, json.optString("display_name"))
            subField.isSubFieldHidden = json.optBoolean("hidden", false)
            subField.isSubFieldDisabled = json.optBoolean("disabled", false)
            field.zcSubFieldsList.add(subField)
            // Each known part name also sets the matching flag and label name on the field; the
            // label is the link name itself, not display_name. A part with any other name is kept
            // only in the list.
            when (linkName) {
                "prefix" -> { field.isPrefix = true; field.prefixLabelName = linkName }
                "first_name" -> { field.isFirstName = true; field.firstNameLabelName = linkName }
                "last_name" -> { field.isLastName = true; field.lastNameLabelName = linkName }
                "suffix" -> { field.isSuffix = true; field.suffixLabelName = linkName }
                "address_line_1" -> { field.isAddressLine1 = true; field.addressLine1LabelName = linkName }
                "address_line_2" -> { field.isAddressLine2 = true; field.addressLine2LabelName = linkName }
                "district_city" -> { field.isDistrictCity = true; field.districtCityLabelName = linkName }
                "state_province" -> { field.isStateProvince = true; field.stateProvinceLabelName = linkName }
                "postal_code" -> { field.isPostalCode = true; field.postalCodeLabelName = linkName }
                "country" -> { field.isCountry = true; field.countryLabelName = linkName }
            }
        }
    }

    /** {field: value, choice field: key or [keys], name or address: {part: value}, subform: [{row values with "ID"}]} */
    fun setRecordValues(form: ZCForm, values: JSONObject) {
        // Only fields named in values change; every other field keeps its default.
        for (field in form.fields) {
            if (!values.has(field.fieldName)) {
                continue
            }
            // A field without a record value gets an empty one first, so every branch below has
            // somewhere to write.
            val recordValue = field.recordValue ?: ZCRecordValue(field, "").also { field.recordValue = it }
            val value = values.get(field.fieldName)
            when {
                // Subform values must be an array; a subform field given any other value falls
                // through to the later branches.
                field.type == ZCFieldType.SUB_FORM && value is JSONArray -> {
                    // Clearing first makes the entries exactly the rows in values, instead of
                    // adding them to existing rows.
                    field.clearSubFormEntries()
                    for (i in 0 until value.length()) {
                        val row = value.getJSONObject(i)
                        // If the field has no parsed subform, every row is skipped, leaving the
                        // entries empty.
                        val subForm = field.subForm ?: continue
                        // Each row gets one record value per subform field, in subform order. A
                        // missing key gives empty text, and any other value is stored through
                        // toString, so numbers and arrays are kept as text.
                        val rowValues = subForm.fields.map { subField ->
                            ZCRecordValue(subField, if (row.has(subField.fieldName)) row.get(subField.fieldName).toString() else "").also { rowValue ->
                                val rowKeys = row.optJSONArray(subField.fieldName)
                                // A multi-choice cell given as an array also gets its choices,
                                // matched by key against the subform field's known choices.
                                if (rowKeys != null && ZCFieldType.isMultiChoiceField(subField.type)) {
                                    rowValue.choiceValues = ArrayList((0 until rowKeys.length()).map { rowKeys.getString(it) }.map { key ->
                                        subField.recordValue?.choices?.firstOrNull { it.key == key } ?: ZCChoice(key, key)
                                    })
                                }
                            }
                        }
                        // A row without "ID" gets "-1", which valueForSubmit treats as a new row
                        // and sends with no ID.
                        field.addSubFormEntry(ZCRecord(row.optString("ID", "-1"), rowValues))
                    }
                }
                // Only an array is read as multi-choice keys; any other value for such a field
                // goes on to the later branches.
                ZCFieldType.isMultiChoiceField(field.type) && value is JSONArray -> {
                    val keys = (0 until value.length()).map { value.getString(it) }
                    // Each key is matched against the known choices, and an unknown key becomes a
                    // choice whose key and label are both the key. For example, keys ["a","x"]
                    // with choices a→Apple give Apple and x/x.
                    recordValue.choiceValues = ArrayList(keys.map { key -> recordValue.choices.firstOrNull { it.key == key } ?: ZCChoice(key, key) })
                }
                // Keys are matched the same way: key "2" with choices 1→Red and 2→Blue sets
                // choiceValue to Blue and value to "2". valueOf falls back to that raw value when
                // no choice is set.
                ZCFieldType.isSingleChoiceField(field.type) -> {
                    val key = value.toString()
                    recordValue.choiceValue = recordValue.choices.firstOrNull { it.key == key } ?: ZCChoice(key, key)
                    recordValue.value = key
                }
                else -> recordValue.value = value.toString()
            }
        }
    }

    /** The form's values as the server takes them: {"data":{field: value, ...}}. */
    fun getFormValuesAsJSON(form: ZCForm): JSONObject {
        // A field for which valueForSubmit gives null is left out of data instead of being sent as
        // null.
        val data = JSONObject()
        for (field in form.fields) {
            valueForSubmit(field)?.let { data.put(field.fieldName, it) }
        }
        // The server takes the values wrapped in a top-level "data" object.
        return JSONObject().put("data", data)
    }

    /**
     * Decides what a field sends: nothing for a field without a record value or for a section or
     * notes field, an array of row objects for a subform, and valueOf's result for everything
     * else.
     */
    private fun valueForSubmit(field: ZCField): Any? {
        val recordValue = field.recordValue ?: return null
        return when {
            field.type == ZCFieldType.SECTION || field.type == ZCFieldType.NOTES -> null
            field.type == ZCFieldType.SUB_FORM -> {
                val rows = JSONArray()
                for (entry in field.subFormEntries) {
                    val row = JSONObject()
                    // A new row, whose ID is "-1", goes without "ID".
                    if (entry.recordId != "-1") row.put("ID", entry.recordId)
                    // valueForSubmit acts only as a filter here: it drops section and notes cells
                    // and cells whose subform field has no record value. The value sent is the
                    // row's own, through valueOf.
                    entry.values.forEach { value -> valueForSubmit(value.field)?.let { row.put(value.field.fieldName, valueOf(value)) } }
                    rows.put(row)
                }
                rows
            }
            else -> valueOf(recordValue)
        }
    }

    /**
     * The order of branches matters: multi-choice, then the "other" choice, then single choice and
     * external fields, then name and address JSON; anything else sends its raw value.
     */
    private fun valueOf(recordValue: ZCRecordValue): Any {
        val field = recordValue.field
        return when {
            // Multi-choice sends an array of the chosen keys; choices a and x give ["a","x"].
            ZCFieldType.isMultiChoiceField(field.type) -> JSONArray(recordValue.choiceValues.map { it.key })
            // A CRM field's picked record is its choice too.
            // The "other" choice sends the text typed for it.
            recordValue.choiceValue?.key == ZCRecordValue.allowOtherChoiceKey -> recordValue.otherChoiceValue ?: ""
            // Sends the picked key, falling back to the raw value when no choice is set.
            ZCFieldType.isSingleChoiceField(field.type) || field.type == ZCFieldType.EXTERNAL_FIELD -> recordValue.choiceValue?.key ?: recordValue.value
            // A name's or address's parts, which the form keeps as JSON text, go as an object, in the form's order of parts;
            // an address's captured coordinates go with them.
            (field.type == ZCFieldType.NAME || field.type == ZCFieldType.ADDRESS) && recordValue.value?.startsWith("{") == true -> {
                // JSONObject throws a JSONException if text that starts with "{" is not valid
                // JSON.
                val parts = JSONObject(recordValue.value)
                // The parts follow the order of zcSubFieldsList, with latitude and longitude
                // appended at the end.
                val names = field.zcSubFieldsList.map { it.subFieldLinkName } + listOf("latitude", "longitude")
                // putOpt skips null values, so parts missing from the stored JSON are left out,
                // and stored keys that are not listed are dropped. For example,
                // {"first_name":"x","nick":"y"} with subfields prefix and first_name gives
                // {"first_name":"x"}.
                JSONObject().also { json -> names.forEach { json.putOpt(it, parts.opt(it)) } }
            }
            else -> recordValue.value
        }
    }

    /**
     * Adds (formType 1) or updates (3) the form's record, or gives the report's chosen records the
     * bulk-edit fields' values; the server's message comes back in the result.
     */
    @Throws(ZCException::class)
    suspend fun submitForm(form: ZCForm): ZCActionResult {
        // The add and edit requests send the whole form's values as this body.
        val body = getFormValuesAsJSON(form).toString()
        val bulkEditView = form.viewForBulkEdit
        // The path is chosen in order: bulk edit when viewForBulkEdit is set, otherwise edit for
        // formType 3, otherwise add. So a bulk-edit form never takes the edit path, even when its
        // type is 3.
        val response = if (bulkEditView != null) {
            val data = JSONObject()
            // Only bulkEditFields go into the payload, so fields outside that list are not sent to
            // the records.
            form.bulkEditFields.forEach { field -> valueForSubmit(field)?.let { data.put(field.fieldName, it) } }
            // The IDs come from the report util's current bulk-edit records; when there are none,
            // the ids array is empty.
            val ids = JSONArray(ZOHOCreatorReportUtil.getCurrentBulkEditRecords().orEmpty().map { it.recordId })
            val urlPair = FormAPI.V2.bulkEditRecordURL(form.appOwner, form.appLinkName, bulkEditView.componentLinkName, null, form.zcApp)
            // The body is {"ids":[...],"data":{...}}, sent with the patch method.
            NetworkUtil.postURLUsingPatchMethod(urlPair, "Bulk edit records API", JSONObject().put("ids", ids).put("data", data).toString())
        } else if (form.formType == 3) {
            val view = form.viewForEdit
            // Uses the record ID stored by getFormForEditRecord, which is "-1" when none was
            // given.
            val urlPair = FormAPI.V2.editRecordURL(form.appOwner, form.appLinkName, view?.componentLinkName, form.viewForEditRecordID, null, form.zcApp)
            NetworkUtil.postURLUsingPatchMethod(urlPair, "Edit record API", body)
        } else {
            val urlPair = FormAPI.V2.submitRecordURL(form.appOwner, form.appLinkName, form.componentLinkName, false, null, form.zcApp)
            NetworkUtil.postURLUsingPostMethod(urlPair, "Submit record API", body)
        }
        // When the response is not text, the parser gives null, and the caller gets an error
        // result with no message.
        return parseResponseDocumentForJSONString(response, form) ?: ZCActionResult().also { it.isError = true }
    }

    /**
     * {"code":3000,"message","data":{"ID"},"tasks":[task...]} as the result with one record result;
     * a failure (with "message" and field "errors") as an error result.
     */
    fun parseResponseDocumentForJSONString(response: Any?, form: ZCForm?): ZCActionResult? {
        // Any response that is not a String, null included, gives null rather than a result.
        val text = response as? String ?: return null
        val result = ZCActionResult()
        try {
            val json = JSONParserNew.parseSuccess(text)
            // The record ID is data's "ID", null when there is no "data" object. The message falls
            // back to the form's success message, then to empty text.
            val recordResult = ZCRecordActionResult(json.optJSONObject("data")?.optString("ID"), json.optString("message", form?.successMessage ?: ""))
            // The tasks array is passed as found, null when the response has none.
            recordResult.taskActions = JSONParserKt.parseTasks(json.optJSONArray("tasks"))
            result.recordActionResults.add(recordResult)
            result.successMessage = recordResult.message
        } catch (e: ZCException) {
            result.isError = true
            result.mainErrorMessage = e.message
        }
        return result
    }

    /** The lookup's base form and field, sent along with requests of a form opened from a lookup. */
    fun getRelatedParamsForForm(form: ZCForm, lookupField: ZCField): List<BasicNameValuePair> {
        val params = ArrayList<BasicNameValuePair>()
        // The base form's link name goes only when the lookup field sits on a form, while
        // lookupFieldName is always sent.
        lookupField.baseForm?.let { params.add(BasicNameValuePair("baseFormLinkName", it.componentLinkName)) }
        params.add(BasicNameValuePair("lookupFieldName", lookupField.fieldName))
        return params
    }

    /**
     * Bookings forms send the same parameters as any other form opened from a lookup.
     */
    fun getRelatedParamsForBookingsForm(form: ZCForm, lookupField: ZCField): List<BasicNameValuePair> = getRelatedParamsForForm(form, lookupField)

    /** The image at a path, decoded; null when there is none. */
    fun getFinalImageFromPath(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /**
     * Builds the download URL for the field's AR asset from its base form's names and type,
     * sending a null fileKey as empty text. The field must have a base form, or the !! operator
     * throws.
     */
    fun arAssetFileDownloadURL(field: ZCField, fileKey: String?): URLPair {
        val form = field.baseForm!!
        return FormAPI.V2.arAssetFileDownloadApi(form.appLinkName, form.appOwner, form.componentLinkName, field.fieldName, form.formType,
            fileKey ?: "", null, form.zcApp)
    }

    /** The annotation drawn over an image field's value, kept as the value's annotate JSON. */
    @Throws(ZCException::class)
    fun downloadAnnotatedJsonForImageSync(isNetworkAvailable: Boolean, recordId: String?, report: ZCReport?, field: ZCField) {
        // Returns quietly when offline or without a record ID or report, leaving the annotation as
        // it was.
        if (!isNetworkAvailable || recordId == null || report == null) {
            return
        }
        // The record ID goes both as text and as a Long; a non-numeric ID gives -1 for the latter.
        val urlPair = FormAPI.V1.getAnnotateJson(recordId, recordId.toLongOrNull() ?: -1L, report.appOwner, report.appLinkName,
            report.componentLinkName, field.fieldName, null, report.zcApp)
        // runBlocking holds the calling thread until the response arrives.
        val response = runBlocking { NetworkUtil.postURLUsingGETMethod(urlPair, "Annotate JSON") }
        // If the field has no record value, the response is dropped.
        field.recordValue?.setAnnotateJson(response, field.fieldName)
    }

    @JvmOverloads
    fun getFileDownloadURLForNonAnnotatedOrigImage(recordId: String?, filePath: String, appOwner: String, appLinkName: String, viewLinkName: String,
                                                   subFormFieldName: String, fieldLinkName: String, application: ZCApplication? = null): URLPair {
        // A null record ID is sent as "-1".
        val urlPair = FormAPI.V1.getFileUploadURLForNonAnnotatedOrigImage(recordId ?: "-1", filePath, appOwner, appLinkName, viewLinkName, subFormFieldName, fieldLinkName)
        // Rebuilt with the same URL, parameters and API, adding the application's default headers
        // only when an application is given; otherwise the headers are null.
        return URLPair(urlPair.url, urlPair.nvPair, urlPair.zcApi, application?.let { ZCURL.getDefaultHeaders(it) })
    }

    /** The form's values as request parameters, for the form event calls. */
    private fun formParams(form: ZCForm): ArrayList<BasicNameValuePair> {
        // All of the form's values, as getFormValuesAsJSON builds them, go as one formdata
        // parameter, so each event call sees the form's current state.
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("formdata", getFormValuesAsJSON(form).toString()))
        return params
    }

    /**
     * Runs a field's on-user-input call (or its formula call) on the server and applies the
     * events it answers with to the form. Blocks the calling thread.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun runFieldEvent(form: ZCForm?, field: ZCField, isFormula: Boolean, requestData: String?) {
        // The passed form is used first, then the field's base form; with neither, no call is
        // made.
        val baseForm = form ?: field.baseForm ?: return
        val params = formParams(baseForm)
        // requestdata is added only when the caller supplies it.
        if (requestData != null) {
            params.add(BasicNameValuePair("requestdata", requestData))
        }
        val urlPair = FormAPI.V2.fieldOnUserInput(baseForm.appLinkName, baseForm.componentLinkName, field.fieldName, baseForm.appOwner,
            params, isFormula, baseForm.formType, baseForm.zcApp)
        val response = runBlocking { NetworkUtil.postURLUsingPostMethod(urlPair, "Field on user input API") }
        // A success without "actions" yields an empty array, so parseAndCallFormEvents always
        // receives array text.
        val actions = JSONParserNew.parseSuccess(response).optJSONArray("actions") ?: JSONArray()
        // The actions go on as JSON text together with the form they apply to and the isFormula
        // flag.
        parseAndCallFormEvents(actions.toString(), baseForm, isFormula, false, false, false)
    }

    /** Adds or deletes a subform row on the server and applies the row scripts' events. */
    @JvmStatic
    @Throws(ZCException::class)
    fun runSubFormRowEvent(subFormField: ZCField, isAdd: Boolean) {
        // A subform field that is not on a form returns without making a call.
        val form = subFormField.baseForm ?: return
        val params = formParams(form)
        // Adding numbers the row by the current count, so 3 rows give 3; deleting uses the
        // position held in subFormEntryPosition.
        val rowNumber = if (isAdd) subFormField.subFormEntriesSize else subFormField.subFormEntryPosition
        val urlPair = if (isAdd) {
            FormAPI.V2.subFormAddRow(form.appLinkName, form.componentLinkName, subFormField.fieldName, form.appOwner, params, rowNumber,
                form.formType, form.zcApp)
        } else {
            // The deleted row's record ID is read from the entry at that position before the
            // request.
            val rowId = subFormField.getSubFormEntry(rowNumber).recordId
            FormAPI.V2.subFormDeleteRow(form.appLinkName, form.componentLinkName, subFormField.fieldName, form.appOwner, params, rowId,
                rowNumber, form.formType, form.zcApp)
        }
        // Blocks the calling thread, like the other event calls.
        val response = runBlocking { NetworkUtil.postURLUsingPostMethod(urlPair, "Subform row API") }
        val actions = JSONParserNew.parseSuccess(response).optJSONArray("actions") ?: JSONArray()
        // Row events are passed with isFormula false.
        parseAndCallFormEvents(actions.toString(), form, false, false, false, false)
    }

    /** The server's calculation for a field's computed fields, applied like field events. */
    @JvmStatic
    @Throws(ZCException::class)
    fun runZiaFieldCalculate(field: ZCField) {
        // A field without a base form returns without making a call.
        val form = field.baseForm ?: return
        // The form's current values go along as formdata.
        val urlPair = FormAPI.V2.ziaFieldCalculate(form.appLinkName, form.appOwner, form.componentLinkName, field.fieldName, formParams(form), form.zcApp)
        val response = runBlocking { NetworkUtil.postURLUsingPostMethod(urlPair, "Field calculate API") }
        val actions = JSONParserNew.parseSuccess(response).optJSONArray("actions") ?: JSONArray()
        // Passed with isFormula true, so the calculation's actions are handled the same way as a
        // formula call's.
        parseAndCallFormEvents(actions.toString(), form, true, false, false, false)
    }

    /**
     * A page of a lookup field's choices, {"code":3000,"choices":[{"key","value"}],"last_reached":bool},
     * from the first or (more) the next; offline there is nothing to fetch.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun loadChoices(recordValue: ZCRecordValue, more: Boolean, isNetworkAvailable: Boolean): List<ZCChoice> {
        // Fetches from the server and also updates the record value's choice list and paging flags
        // before returning the new page.
        val field = recordValue.field
        // A field without a base form, or no network, gives an empty list without touching any
        // flag or choice.
        val form = field.baseForm ?: return emptyList()
        if (!isNetworkAvailable) {
            return emptyList()
        }
        // Set before the request, and it stays set if the request throws.
        recordValue.isLookupLoadingStarted = true
        val search = recordValue.searchString
        // Paging is by 1-based position: a fresh load starts at 1, and a load of more starts after
        // the choices already held, so 50 loaded choices give 51.
        val from = if (more) recordValue.choices.size + 1 else 1
        val urlPair = FormAPI.V2.lookupChoices(form.appLinkName, form.componentLinkName, form.appOwner, field.fieldName, from,
            search, form.formType, null, form.zcApp)
        val json = JSONParserNew.parseSuccess(runBlocking { NetworkUtil.postURLUsingGETMethod(urlPair, "Lookup choices API") })
        // The old choices are cleared only after a response that parseSuccess accepts, so a
        // request that throws leaves the old list in place.
        if (!more) {
            // During a search, only the search results are cleared, not the full list.
            if (search.isNullOrEmpty()) recordValue.clearChoices() else recordValue.clearChoicesForSearch()
        }
        val choices = JSONParserNew.parseChoices(json.optJSONArray("choices") ?: JSONArray())
        recordValue.addChoices(choices)
        // A missing last_reached counts as true, which stops further loading.
        val lastReached = json.optBoolean("last_reached", true)
        // Searching and plain browsing each keep their own end-of-list flag.
        if (search.isNullOrEmpty()) {
            recordValue.isLastReachedForChoices = lastReached
        } else {
            recordValue.isLastReachedForChoicesInSearch = lastReached
        }
        // Another page is wanted exactly when the server says the end was not reached.
        recordValue.isLoadMoreRequiredForChoices = !lastReached
        recordValue.isInitialChoiceFetchDone = true
        // Called after the choices are added and the flags are set, with only this page's choices.
        recordValue.actionsToDoneAfterLoadChoices(choices)
        return choices
    }
}
