/*
 * Turns the current values of a form's fields into request data: a JSON body for submitting the
 * form, and name/value pairs for fetching lookup choices that depend on other fields.
 * getJsonStringForSubmit walks zcFields and converts each field's record value according to the
 * field's kind. It nests the results under "data", with an optional callback object alongside
 * them. getDependentFieldsValuesAsParams resolves names through fieldHashMap and passes each field
 * to addFieldValueInParam, which flattens values to plain strings. Callers fill fieldHashMap,
 * modulus and exponent; password values are encrypted with whatever modulus and exponent hold when
 * submitting.
 */
package com.zoho.creator.framework.model.connection

import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.CryptoUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ZCConnectionForm(val zcFields: ArrayList<ZCField>) {

    /**
     * Keyed by field link name and read only when building dependent params; nothing here fills
     * it, so lookups find nothing until a caller does.
     */
    var fieldHashMap: HashMap<String, ZCField> = HashMap()
    /**
     * modulus and exponent are the RSA public key parts handed to CryptoUtil for password fields.
     */
    var modulus: String = ""
    var exponent: String = ""

    /**
     * Produces {"data":{fieldName:value,...,"zc_callback":{...}}}; fields with no recordValue are
     * left out entirely.
     */
    fun getJsonStringForSubmit(callbackJson: String?): String {
        var value: Any?
        var choiceValues: ArrayList<ZCChoice>
        var singleChoiceValue: ZCChoice?
        val json = JSONObject()
        val dataJson = JSONObject()
        zcFields?.let {
            for (field in it) {
                val recordValue = field.recordValue
                if (recordValue != null) {
                    // Multi-choice fields send a JSON array of choice keys; an empty selection
                    // still sends an empty array.
                    if (ZCFieldType.isMultiChoiceField(field.type)) {
                        choiceValues = recordValue.choiceValues
                        value = JSONArray()
                        if (choiceValues.size != 0) {
                            var j = 0
                            val k = choiceValues.size
                            while (j < k) {
                                value.put(choiceValues.get(j).key)
                                j++
                            }
                        }
                    }else if (ZCFieldType.isSingleChoiceField(field.type)) {
                        singleChoiceValue = recordValue.choiceValue
                        value = if (singleChoiceValue != null) {
                            // The "other" choice sends the user's free text instead of a key.
                            if (singleChoiceValue.key.equals(ZCRecordValue.allowOtherChoiceKey)) {
                                recordValue.otherChoiceValue
                            }else {
                                // Plain fields and external fields of module "Users"
                                // (case-insensitive) send the choice key; any other external field
                                // sends the choice's display value.
                                if (field.externalFieldType.equals("")) {
                                    singleChoiceValue.key
                                }else {
                                    if (field.moduleType.equals("Users", true)) {
                                        singleChoiceValue.key
                                    }else {
                                        singleChoiceValue.value
                                    }
                                }
                            }
                        }else {
                            ""
                        }
                    }else {
                        // recordValue.value must be non-null here; a null value throws at the !!
                        // check.
                        if (field.type == ZCFieldType.PASSWORD) {
                            // Passwords are sent RSA-encrypted with the form's public key
                            if (recordValue.value!!.isNotEmpty()) {
                                value = CryptoUtil.getRSAEncryptedString(recordValue.value, modulus, exponent)
                            }else {
                                value = ""
                            }
                        }else {
                            if (recordValue.value!!.isNotEmpty()) {
                                value = recordValue.value
                            }else {
                                value = ""
                            }
                        }
                    }
                    // A null value, such as missing "other" text, is skipped, and a JSONException
                    // from put drops only that field.
                    try {
                        if (value != null) {
                            dataJson.put(field.fieldName,value)
                        }
                    } catch (e:JSONException) {
                        //Ignore
                    }
                }
            }
        }
        // The callback string must parse as a JSON object; if it doesn't, it is silently omitted.
        if (callbackJson != null) {
            try {
                dataJson.put("zc_callback",JSONObject(callbackJson))
            }catch (e:JSONException) {
                //Ignore
            }
        }
        json.put("data",dataJson)
        return json.toString()
    }

    /**
     * Returns an empty list for a null field; pairs follow the order of lookupFilterFields,
     * skipping names missing from fieldHashMap or without a record value.
     */
    fun getDependentFieldsValuesAsParams(field: ZCField?): List<BasicNameValuePair> {
        val params = ArrayList<BasicNameValuePair>()
        if (field != null) {
            if (this.zcFields != null) {
                for (fieldLinkName in field.lookupFilterFields) {
                    val tempField = this.fieldHashMap[fieldLinkName]
                    if (tempField != null) {
                        val recordValue = tempField.recordValue
                        if (recordValue != null) {
                            addFieldValueInParam(tempField, recordValue, params)
                        }
                    }
                }
            }
        }
        return params
    }

    /**
     * Appends at most one pair per call; an empty multi-choice selection adds nothing, while a
     * single-choice field with no choice adds an empty string.
     */
    fun addFieldValueInParam(field: ZCField, recordValue: ZCRecordValue, params: MutableList<BasicNameValuePair>) {
        var fieldValue: String? = ""
        if (ZCFieldType.isMultiChoiceField(field.type)) {
            val choiceValues = recordValue.choiceValues
            if (choiceValues.size != 0 && !choiceValues[0].equals("")) {
                val sz = choiceValues.size
                for (j in 0 until sz) {
                    // Keys are comma-joined, so keys a and b give "a,b".
                    if (fieldValue!!.isEmpty()) {
                        fieldValue = choiceValues[j].key
                    }else {
                        fieldValue = fieldValue + "," + choiceValues[j].key
                    }
                }
                params.add(BasicNameValuePair(field.fieldName, fieldValue))
            }
        }else if (ZCFieldType.isSingleChoiceField(field.type)) {
            val choiceValue = recordValue.choiceValue
            if (choiceValue != null) {
                // Unlike submission, every non-other choice sends its key, external or not.
                if (choiceValue.key.equals(ZCRecordValue.allowOtherChoiceKey)) {
                    params.add(BasicNameValuePair(field.fieldName, recordValue.otherChoiceValue))
                }else {
                    params.add(BasicNameValuePair(field.fieldName, choiceValue.key))
                }
            }else {
                params.add(BasicNameValuePair(field.fieldName, ""))
            }
        }else {
            // All other types send recordValue.value as is, passwords included.
            params.add(BasicNameValuePair(field.fieldName, recordValue.value))
        }
    }
}
