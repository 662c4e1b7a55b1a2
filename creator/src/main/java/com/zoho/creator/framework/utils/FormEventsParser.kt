/*
 * Runs a JSON list of form events against a form. Each event is matched to a record value by field
 * name and optional subform row, then changes that field's value, visibility, enabled state or
 * choices. setValue matches incoming keys against the field's known choices, and findRecordValue
 * resolves plain and subform field names. parseAndSetFileUploadResponse stores the path from an
 * upload answer as the file value.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import org.json.JSONArray
import org.json.JSONObject

/**
 * Applies a form's events to its fields: [{"task":"setvalue","field","value"} | {"task":"hide"|"show"|
 * "enable"|"disable","field"} | {"task":"setchoices","field","choices":[{"key","value"}]} |
 * {"task":"alert","message"}]. A field name "Sub.Field" with "row" addresses a subform row. Alerts
 * are kept as the form's messages. Returns the alert messages.
 */
fun parseAndCallFormEvents(eventsJson: String?, form: ZCForm?, isFormula: Boolean, isFromSubForm: Boolean, isRowEvent: Boolean,
                           isOnLoadInputScan: Boolean): List<String> {
    val alerts = ArrayList<String>()
    // Null or empty JSON, or no form, gives an empty list without parsing.
    if (eventsJson.isNullOrEmpty() || form == null) {
        return alerts
    }
    // Malformed JSON throws JSONException here; it is not caught.
    val events = JSONArray(eventsJson)
    for (i in 0 until events.length()) {
        val event = events.getJSONObject(i)
        // Alerts come first because they name no field: {"task":"alert","message":"Saved"} adds
        // "Saved" and touches no field.
        if (event.optString("task") == "alert") {
            alerts.add(event.optString("message"))
            continue
        }
        // row defaults to -1, so a subform name without a row is skipped, as is an unknown field.
        val recordValue = findRecordValue(form, event.optString("field"), event.optInt("row", -1)) ?: continue
        val field = recordValue.field
        when (event.optString("task")) {
            "setvalue" -> setValue(recordValue, event)
            "hide" -> field.isHidden = true
            "show" -> field.isHidden = false
            "enable" -> field.isDisabled = false
            "disable" -> field.isDisabled = true
            "setchoices" -> {
                // Old choices are cleared first, so the new list replaces the old one rather than
                // being appended to it.
                recordValue.clearChoices()
                recordValue.addChoices(ZOHOCreatorFormUtil.withOtherChoice(recordValue, JSONParserNew.parseChoices(event.optJSONArray("choices") ?: JSONArray())))
                recordValue.isLastReachedForChoices = true
            }
        }
        // Every event whose field was found marks that field for rebuild, including events with an
        // unrecognised task.
        field.isRebuildRequired = true
    }
    return alerts
}

private fun setValue(recordValue: ZCRecordValue, event: JSONObject) {
    val field = recordValue.field
    val value = event.opt("value")
    // With known choices {a}, the value ["a","z"] gives the existing choice a and a new
    // ZCChoice("z","z"); a multi-choice field given a non-array value falls through to plain text.
    if (ZCFieldType.isMultiChoiceField(field.type) && value is JSONArray) {
        val keys = (0 until value.length()).map { value.getString(it) }
        recordValue.choiceValues = ArrayList(keys.map { key -> recordValue.choices.firstOrNull { it.key == key } ?: ZCChoice(key, key) })
    } else if (ZCFieldType.isSingleChoiceField(field.type)) {
        // A missing value gives the key "", which becomes both the choice and the value.
        val key = value?.toString() ?: ""
        recordValue.choiceValue = recordValue.choices.firstOrNull { it.key == key } ?: ZCChoice(key, key)
        recordValue.value = key
    } else {
        recordValue.value = value?.toString() ?: ""
    }
    field.previousRecordValue = recordValue
}

private fun findRecordValue(form: ZCForm, fieldName: String, row: Int): ZCRecordValue? {
    // Splits at the first dot: "Items.Qty" with row 2 looks up subform Items, entry 2, and the
    // value whose field is named Qty.
    val dot = fieldName.indexOf('.')
    if (dot < 0) {
        return form.getField(fieldName)?.recordValue
    }
    val subFormField = form.getField(fieldName.substring(0, dot)) ?: return null
    // A row outside 0 until the entry count, such as the default -1, finds nothing.
    if (row < 0 || row >= subFormField.subFormEntriesSize) {
        return null
    }
    val subFieldName = fieldName.substring(dot + 1)
    return subFormField.getSubFormEntry(row).values.firstOrNull { it.field.fieldName == subFieldName }
}

/** The V1 upload answer: the uploaded file's path is the value ({"filepath"} or the path as text). */
fun parseAndSetFileUploadResponse(response: String, recordValue: ZCRecordValue) {
    // " /a/b.png\n" gives "/a/b.png"; {"filepath":"/a/b.png"} gives the same path.
    val trimmed = response.trim()
    val path = if (trimmed.startsWith("{")) JSONObject(trimmed).optString("filepath", "") else trimmed
    // An empty path keeps the previous value, but the selected flag below is cleared either way.
    if (path.isNotEmpty()) {
        recordValue.value = path
        recordValue.fileValueId = path
    }
    recordValue.isFileSelected = false
}
