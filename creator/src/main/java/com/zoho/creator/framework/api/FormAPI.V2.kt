package com.zoho.creator.framework.api

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZCURLNew
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * This object builds a URLPair for each form endpoint under "/api/v2/". The "/api/v2/temp/"
 * variants take no ZCApplication and pass no headers.
 */
object V2 {

    /**
     * This builds the form meta request. `zcApp` defaults to null, and that null is what goes to
     * `getHeaderForForm`.
     */
    fun formMetaURL(appLinkName : String, compLinkName : String, appOwner : String, formAccessType : Int, additionalParams : List<BasicNameValuePair>?, isOffline : Boolean, zcApp: ZCApplication? = null): URLPair {
        val ar = java.util.ArrayList<BasicNameValuePair>()
        val params = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        params.add(BasicNameValuePair("id_required", "true"))
        // Caller params come after `formAccessType` and `id_required` and before the offline and
        // locale params. Nothing is de-duplicated, so a repeated key is sent twice.
        additionalParams?.let { params.addAll(it) }
        if (isOffline) {
            params.add(BasicNameValuePair("isOffline", "true"))
        }
        // The locale is built as "<language>_<country>", for example "en_US". If the device locale
        // has no country, the value ends with an underscore, as in "en_".
        params.add(BasicNameValuePair("zc_locale",ZOHOCreator.deviceLocale.language+"_"+ZOHOCreator.deviceLocale.country))
        // `zc_language` is sent only when a language was stored for this app. The map key is
        // "<appLinkName>_<appOwner>", so an app named "crm" owned by "jo" is looked up under
        // "crm_jo".
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) != null)
            params.add(BasicNameValuePair("zc_language",ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) as String))
        val header=ZCURLNew.getHeaderForForm(zcApp)
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ compLinkName + "/meta", params, null,header)
    }

    fun editFormMetaURL(appOwner : String, appLinkName : String, viewLinkName : String, formLinkName : String, recordLinkId : String, additionalParams : List<BasicNameValuePair>, zcApp: ZCApplication?): URLPair {
        val ar = java.util.ArrayList<BasicNameValuePair>()
        val params = ZCURL.getDefaultParams()
        // Edit meta always sends `formAccessType` 3, whatever the caller passes elsewhere. The
        // record is picked by `viewLinkName` and `ID`, which are added after the caller params.
        params.add(BasicNameValuePair("formAccessType", 3.toString()))
        params.add(BasicNameValuePair("id_required", "true"))
        params.addAll(additionalParams)
        params.add(BasicNameValuePair("viewLinkName", viewLinkName))
        params.add(BasicNameValuePair("ID", recordLinkId.toString()))
        params.add(BasicNameValuePair("zc_locale",ZOHOCreator.deviceLocale.language+"_"+ZOHOCreator.deviceLocale.country))
        // This uses the same per-app language lookup key as `formMetaURL`.
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) != null)
            params.add(BasicNameValuePair("zc_language",ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) as String))
        val header=ZCURLNew.getHeaderForForm(zcApp)
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/meta", params, null, header)
    }

    fun submitRecordURL(appOwner : String, appLinkName : String, compLinkName : String, isOffline : Boolean, additionalParams : List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
        val ar = java.util.ArrayList<BasicNameValuePair>()
        val params = ZCURL.getDefaultParams()
        additionalParams?.let { params.addAll(it) }
        val header=ZCURLNew.getHeaderForForm(zcApp)
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ compLinkName, params, null, header)
    }

    fun editRecordURL(appOwner : String, appLinkName : String, viewLinkName : String?, pkValue : String?, additionalParams : List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
        val ar = java.util.ArrayList<BasicNameValuePair>()
        val params = ZCURL.getDefaultParams()
        additionalParams?.let { params.addAll(it) }
        val header=ZCURLNew.getHeaderForForm(zcApp)
        // A null `viewLinkName` or `pkValue` becomes the text "null" in the path.
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/report/"+ viewLinkName+"/"+pkValue, params, null,header)
    }

    fun bulkEditRecordURL(appOwner: String, appLinkName: String, reportLinkName: String?, additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
        val ar = java.util.ArrayList<BasicNameValuePair>()
        val params = ZCURL.getDefaultParams()
        additionalParams?.let { params.addAll(it) }
        params.add(BasicNameValuePair("zc_locale",ZOHOCreator.deviceLocale.language+"_"+ZOHOCreator.deviceLocale.country))
        // The locale and language go after the caller params here, unlike `lookupChoices`, where
        // they also follow them.
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) != null )
            params.add(BasicNameValuePair("zc_language",ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) as String))
        val header=ZCURLNew.getHeaderForForm(zcApp)
	return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/report/"+ reportLinkName, params, null,header)
    }

    fun bulkEditFormMetaURL(zcApp: ZCApplication, viewLinkName : String, formLinkName : String): URLPair {
        val appOwner = zcApp.getAppOwner()
        val appLinkName = zcApp.getAppLinkName()
        val zcAPI = ZCAPI("Bulk Edit Form", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName,null)
        val params = ZCURL.getDefaultParams()
        // Bulk edit meta always sends `formAccessType` 4. It uses the default headers for `zcApp`,
        // not the form header.
        params.add(BasicNameValuePair("formAccessType", 4.toString()))
        params.add(BasicNameValuePair("viewLinkName", viewLinkName))
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/meta", params, zcAPI, ZCURLNew.getDefaultHeaders(zcApp))
    }

    fun lookupChoices(appLinkName: String, formLinkName: String, appOwner: String, lookupFieldName: String, from: Int, searchKey: String?, formAccessType: Int, additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("Lookup", appLinkName, appOwner, ZCComponentType.FORM, formLinkName,null)
        val params = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        params.add(BasicNameValuePair("from", from.toString()))
        // Lookup pages are fixed at 200 items, and `from` is the caller's offset. A null or empty
        // `searchKey` sends no `searchkey`, so the list is not filtered.
        params.add(BasicNameValuePair("limit", 200.toString()))
        // A blank string counts as non-empty here, so "  " is still sent as the search key.
        if (searchKey != null && !searchKey.isEmpty()) {
            params.add(BasicNameValuePair("searchkey", searchKey))
        }
        additionalParams?.let { params.addAll(it) }
        params.add(BasicNameValuePair("zc_locale",ZOHOCreator.deviceLocale.language+"_"+ZOHOCreator.deviceLocale.country))
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) != null)
            params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) as String))
        val header=ZCURLNew.getHeaderForForm(zcApp)
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + lookupFieldName+"/options",params,null,header)
    }

    fun offlineLookupChoiceDownloadURL(appLinkName: String, formLinkName: String, appOwner: String, fieldLinkName: String, formAccessType: Int, fromIndex: Int, limit: Int): URLPair {
        var ar = java.util.ArrayList<BasicNameValuePair>()
        // The param list starts from `getAuthtokenAsParam`, not `getDefaultParams`. Page size
        // comes from `limit`, and no ZCAPI or header is passed.
        var params = ZCURL.getAuthtokenAsParam(ar)
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        params.add(BasicNameValuePair("from", fromIndex.toString()))
        params.add(BasicNameValuePair("limit", limit.toString()))
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + fieldLinkName+"/getalloptions",params,null)
    }

    internal fun formOnload(appLinkName: String, formLinkName: String, appOwner: String, additionalParams: ArrayList<BasicNameValuePair>, formAccessType: Int, zcApp: ZCApplication): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Form On Load")
        // The body starts empty rather than from the default or auth token params. Only
        // `formAccessType`, the caller params and the locale values are sent, and the header is
        // the default one.
        val body = java.util.ArrayList<BasicNameValuePair>()
        body.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        body.addAll(additionalParams)
        body.add(BasicNameValuePair("zc_locale",ZOHOCreator.deviceLocale.language+"_"+ZOHOCreator.deviceLocale.country))
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) != null)
            body.add(BasicNameValuePair("zc_language",ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwner) as String))
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/onload", body, zcAPI, ZCURLNew.getDefaultHeaders(zcApp))
    }

    internal fun fieldOnUserInput(appLinkName: String, formLinkName: String, fieldLinkName: String, appOwner: String, addtionalParams: ArrayList<BasicNameValuePair>, isCalculatedField: Boolean,  formAccessType: Int, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Field On User Input")
        // The caller's list is passed to `getAuthtokenAsParam`, and the result is used as the body
        // that `formAccessType` is added to.
        val body = ZCURL.getAuthtokenAsParam(addtionalParams)
        body.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        val header=ZCURLNew.getHeaderForForm(zcApp)
        // `isCalculatedField` only chooses the endpoint, "calculateformula" or "onuserinput". The
        // body, ZCAPI and header are the same for both.
        if (isCalculatedField) {
            return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + fieldLinkName+"/calculateformula", body, zcAPI, header)
        } else {
            return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + fieldLinkName+"/onuserinput", body, zcAPI, header)
        }

    }

    internal fun subFormOnUser(
        appLinkName: String,
        formLinkName: String,
        subFormFieldLinkName: String,
        fieldLinkName: String,
        appOwner: String,
        addtionalParams: List<BasicNameValuePair>,
        isCalculatedField: Boolean,
        rowNumber: Int,
        id: String,
        formAccessType: Int, zcApp: ZCApplication?
    ): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName,"Action: Subform Field On User Input");
        val body = ZCURL.getAuthtokenAsParam(addtionalParams)
        body.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        // `rowNumber` is sent as its decimal text, for example "3".
        body.add(BasicNameValuePair("rowNumber", rowNumber.toString()+""))
        val header = ZCURLNew.getHeaderForForm(zcApp)
        // An id of "-1" marks a row with no saved record, so `rowSeqID` gets the temporary form
        // "t::row_<rowNumber>". For example, row 3 gives "t::row_3". Any other id gives
        // "<id>_<rowNumber>", so id "900" and row 3 give "900_3".
        if (id == "-1") {
            body.add(BasicNameValuePair("rowSeqID", "t::row_" + rowNumber))
        } else {
            body.add(BasicNameValuePair("rowSeqID", id + "_" + rowNumber))
        }
        if (isCalculatedField) {
            // The field segment is `fieldLinkName`, a dot, then `subFormFieldLinkName`, in that
            // order. Both the formula and the input endpoints use the same segment.
            return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName+"."+subFormFieldLinkName+"/calculateformula", body, zcAPI, header)
        } else {
            return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "." + subFormFieldLinkName + "/onuserinput", body, zcAPI, header)
        }

    }

    internal fun subFormDeleteRow(appLinkName: String, formLinkName: String, fieldLinkName: String, appOwner: String, addtionalParams: List<BasicNameValuePair>, id: String, rowNumber: Int, formAccessType: Int, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Subform On Delete Row")
        val body = ZCURL.getAuthtokenAsParam(addtionalParams)
        body.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        body.add(BasicNameValuePair("rowNumber", rowNumber.toString()))
        val header = ZCURLNew.getHeaderForForm(zcApp)
        // This uses the same `rowSeqID` rule as subform field input, so a row sent here matches
        // the id it had there.
        if (id == "-1") {
            body.add(BasicNameValuePair("rowSeqID", "t::row_" + rowNumber))
        } else {
            body.add(BasicNameValuePair("rowSeqID", id + "_" + rowNumber))
        }
        // Row deletion targets only `fieldLinkName`. The row is identified by `rowNumber` and
        // `rowSeqID` in the body.
        return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/deleterow", body, zcAPI, header)

    }

    internal fun subFormAddRow(appLinkName: String, formLinkName: String, fieldLinkName: String, appOwner: String, addtionalParams: List<BasicNameValuePair>, rowNumber: Int, formAccessType: Int,zcApp:ZCApplication?): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName,"Action: SubForm On Add Row")
        val body = ZCURL.getAuthtokenAsParam(addtionalParams)
        body.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        body.add(BasicNameValuePair("rowNumber", rowNumber.toString()))
        val header = ZCURLNew.getHeaderForForm(zcApp)
        // Added rows always get the temporary "t::row_<rowNumber>" id, because no record id is
        // taken here.
        body.add(BasicNameValuePair("rowSeqID", "t::row_" + rowNumber))
        return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/addrow", body, zcAPI, header)

    }

    internal fun buttonOnClickURL(appLinkName: String, formLinkName: String, buttonName: String, appOwner: String,formAccessType: Int, zcApp: ZCApplication?): URLPair {
        var ar = java.util.ArrayList<BasicNameValuePair>()
        var body = ZCURL.getAuthtokenAsParam(ar)
        body.add(BasicNameValuePair("formAccessType", "" + formAccessType))
        // `recType` carries the same number as `formAccessType`.
        body.add(BasicNameValuePair("recType", "" + formAccessType))
        val header=ZCURLNew.getHeaderForForm(zcApp)
        return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/button/" + buttonName+"/execute", body, null,header)
    }

    fun fileUploadURL(sharedBy : String, appLinkName : String, formLinkName : String, fieldLinkname : String, formAccessType: Int, params : List<BasicNameValuePair>, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("File Upload",appLinkName,sharedBy, ZCComponentType.FORM,formLinkName,null);
        ZCURL.getDefaultParams()
        val defaultURL = ZCURL.getCreatorServerURL()+"/api/v2/"+sharedBy+"/"+appLinkName+"/form/"+formLinkName+"/"+fieldLinkname+"/uploadfile"
        // Only this one fixed owner, app and form combination goes to a hard-coded https host
        // instead of the configured server. `removeAuthToken` is called on `params` before that
        // URL is used. Every other form uses `defaultURL`.
        val url = if(sharedBy == "zoho1" && appLinkName == "support" && formLinkName == "Feedback") {
            ZCURL.removeAuthToken(params)
            "https://creator.zoho.com" + "/api/v2/" + sharedBy + "/" + appLinkName + "/form/"+ formLinkName + "/" + fieldLinkname +"/uploadfile"
        } else {
            defaultURL
        }
	val header=ZCURLNew.getHeaderForForm(zcApp)
        return URLPair(url, params, zcAPI,header)
    }

    fun ziaFieldCalculate(appLinkName: String, appOwnerName: String, formLinkName: String, fieldLinkName: String, additionalParams: List<BasicNameValuePair>, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("Zia field API", appLinkName, appOwnerName, ZCComponentType.FORM, formLinkName, "Action: Zia field calculate api")
        // The params start empty, with no default params. Locale values come first and caller
        // params after them.
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("zc_locale", ZOHOCreator.deviceLocale.language+"_"+ZOHOCreator.deviceLocale.country))
        if (ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwnerName) != null) {
            params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName+"_"+appOwnerName) as String))
        }
        params.addAll(additionalParams)
        // With no `zcApp`, no header is sent at all.
        val header = if (zcApp != null) ZCURLNew.getDefaultHeaders(zcApp) else null
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwnerName + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/ziacalculate", params, zcAPI, header)
    }

    fun getPaymentCallbackURL(appOwner: String, appLinkName: String, hostedPageId: String, sessionId: String): URLPair {
        val params = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("hostedpageid", hostedPageId))
        params.add(BasicNameValuePair("sessionid", sessionId))
		// Payment callbacks use the "temp" path and send no ZCAPI or header. The hosted page and
		// session ids go as plain params.
		return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/handlePaymentCallBack", params,null)
    }

    fun getSendFeedbackMailURL(title: String, message: String): URLPair {
        var appLinkName: String
        var appOwnerName: String
        // A non-zero portal ID selects the portal getters; otherwise the app getters are used. Any
        // getter that returns null throws NullPointerException at `!!`.
        if (ZOHOCreator.getPortalID() != 0L) {
            appLinkName = ZOHOCreator.getPortalSharedBy()!!
            appOwnerName = ZOHOCreator.getPortalAppLinkName()!!
        } else {
            appLinkName = ZOHOCreator.getAppOwner()!!
            appOwnerName = ZOHOCreator.getAppLinkName()!!
        }
        val zcAPI = ZCAPI("Send feedback mail api", appOwnerName, appLinkName, null, null, null)
        val params = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("adminUserName", appLinkName))
        params.add(BasicNameValuePair("appLinkName", appOwnerName))
        params.add(BasicNameValuePair("title", title))
        params.add(BasicNameValuePair("message", message))
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/temp/mobile/sendfeedbackmail", params,null)
    }


    fun formMetaBookingsURL(appLinkName: String, formLinkName : String, appOwner: String, formAccessType: Int, additionalParams: List<BasicNameValuePair>?): URLPair {
        // This overload keeps `isOffline` false.
        return formMetaBookingsURL(appLinkName, formLinkName, appOwner, formAccessType, additionalParams, false)
    }

    fun formMetaBookingsURL(appLinkName: String, formLinkName : String, appOwner: String, formAccessType: Int, additionalParams: List<BasicNameValuePair>?, isOffline: Boolean): URLPair {
        val preParams = java.util.ArrayList<BasicNameValuePair>()
        val params = ZCURL.getAuthtokenAsParam(preParams)
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        // `isOffline` is sent only when true, never as "false".
        if (isOffline) {
            params.add(BasicNameValuePair("isOffline", "true"))
        }
        additionalParams?.let { params.addAll(it) }
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/formmeta", params, null)
    }

    fun formOnloadBookings(appLinkName: String, formLinkName : String, appOwner: String, additionalParams: List<BasicNameValuePair>, formAccessType: Int): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName,"Action: Form On Load")
        val params = ZCURL.getAuthtokenAsParam( additionalParams)
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/onload", params, zcAPI)
    }

    fun formEditOnLoadBookings(appLinkName: String, formLinkName : String, appOwner: String, additionalparams: List<BasicNameValuePair>, pkValue: String?, formAccessType: Int): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName,"Action: Form Edit On Load")
        val params = ZCURL.getAuthtokenAsParam(additionalparams)
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        // A null `pkValue` is sent as the text "null", not left out.
        params.add(BasicNameValuePair("pkValue", pkValue.toString()))
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/onload", params, zcAPI)
    }

    fun fieldOnUserBookings(appLinkName: String, formLinkName: String, fieldLinkName: String, appOwner: String, addtionalParams: List<BasicNameValuePair>, isCalculatedField: Boolean, formAccessType: Int): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName,"Action: Field On User Input")
        val params = ZCURL.getAuthtokenAsParam(addtionalParams)
        params.add(BasicNameValuePair("formAccessType", "" + formAccessType))
        // On this path a calculated field is flagged by "isFormula" in the params, instead of a
        // separate endpoint.
        if (isCalculatedField) {
            params.add(BasicNameValuePair("isFormula", "true"))
        }
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + fieldLinkName + "/execution", params, zcAPI)

    }

    fun editFormMetaBookingsURL(appLinkName: String, appOwner: String, formLinkName : String, viewLinkName : String, pkValue: String?, additionalParams: List<BasicNameValuePair>?): URLPair {
        val preParams = java.util.ArrayList<BasicNameValuePair>()
        val params = ZCURL.getAuthtokenAsParam(preParams)
        params.add(BasicNameValuePair("formAccessType", 3.toString()))
        // The report name, record id and edit flag come before the caller params, so caller values
        // with the same keys are sent after them.
        params.add(BasicNameValuePair("viewLinkName", viewLinkName))
        // A null `pkValue` throws NullPointerException here, before any URL is built.
        params.add(BasicNameValuePair("reclinkid", pkValue!! + ""))
        // `isEditRecord` is always "true" for this meta request.
        params.add(BasicNameValuePair("isEditRecord", true.toString() + ""))
        additionalParams?.let { params.addAll(it) }
        val url = ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/formmeta"
        return URLPair(url, params, null)
    }

    /**
     * Every submit starts from the auth token params, and the caller params are appended to them.
     */
    fun submitRecordBookingsURL(appOwner: String, appLinkName: String, compLinkName : String ,isOffline: Boolean, additionalParams: List<BasicNameValuePair>?): URLPair {
        val ar = java.util.ArrayList<BasicNameValuePair>()
        var params = ZCURL.getAuthtokenAsParam(ar)
        additionalParams?.let { params.addAll(it) }
        val url :String
        if(isOffline) {
            // For offline submits, the list returned by `removeAuthToken` replaces `params`, so
            // everything after this point uses that list.
            params = ZCURL.removeAuthToken(params)
            var ownerurl=ZCURL.getCreatorServerURL()
            // An offline submit never goes to the configured server as is. If the server URL
            // contains the checked host, only that substring is swapped, so the scheme and any
            // port stay. Any other server URL is replaced by the fixed https host.
            ownerurl = if(ownerurl.contains("appcreator.zoho.com")) ownerurl.replace("appcreator.zoho.com", "creator.zoho.com") else "https://creator.zoho.com"
            url = ownerurl + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/form/"+ compLinkName
        }
        else{
            // Online submits keep the configured server and the auth token.
            url = ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/form/"+ compLinkName
        }

        return URLPair(url, params,null)
    }

    fun buttonOnClickBookingsUrl(appLinkName: String, formLinkName : String, buttonName: String, appOwner: String,formAccessType: Int,additionalParams: List<BasicNameValuePair>): URLPair {
        var ar = java.util.ArrayList<BasicNameValuePair>()
        var body = ZCURL.getAuthtokenAsParam(ar)
        body.add(BasicNameValuePair("formAccessType", "" + formAccessType))
        // `recType` mirrors `formAccessType`, and the caller params follow both.
        body.add(BasicNameValuePair("recType", "" + formAccessType))
        body.addAll(additionalParams)
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/button/" + buttonName+"/execution", body,null)
    }

    fun editRecordBookingsURL(appOwner: String, appLinkName: String, compLinkName : String , pkValue: String?, additionalParams: List<BasicNameValuePair>?): URLPair {
        val ar = java.util.ArrayList<BasicNameValuePair>()
        var params = ZCURL.getAuthtokenAsParam(ar)
        additionalParams?.let { params.addAll(it) }
        // A null `pkValue` ends up in the path as the text "null".
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/view/"+ compLinkName+"/"+pkValue, params,null)
    }

    fun newFileUploadURLBookings(sharedBy: String, appLinkName: String, formLinkName: String, fieldLinkname: String, formAccessType: Int, params: List<BasicNameValuePair>): URLPair {
        val zcAPI = ZCAPI("File Upload", appLinkName,sharedBy, ZCComponentType.FORM, formLinkName,null)
        ZCURL.getAuthtokenAsParam( params)
        val defaultURL = ZCURL.getCreatorServerURL() + "/api/v2/temp/" + sharedBy + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + fieldLinkname + "/uploadfile"
        // This uses the same fixed owner, app and form check as `fileUploadURL`, with the "temp"
        // path and a "/field/" segment.
        val url=if (sharedBy == "zoho1" && appLinkName == "support" && formLinkName == "Feedback") {
            ZCURL.removeAuthToken(params)
            "https://creator.zoho.com" + "/api/v2/temp/" + sharedBy + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + fieldLinkname + "/uploadfile"
        } else {
            defaultURL
        }
        return URLPair(url, params, zcAPI)
    }

    fun lookupChoicesBookings(appLinkName: String, formLinkName : String, appOwner: String, lookupFieldName: String, from: Int, searchKey: String?, searchField: String?, formAccessType: Int, additionalParams: List<BasicNameValuePair>?, isCriteria: Boolean, criteria: String?, isFirstLookup: Boolean): URLPair {
        var params = ZCURL.getAuthtokenAsParam( java.util.ArrayList<BasicNameValuePair>())
        params.add(BasicNameValuePair("fromIDX", from.toString()))
        // This variant pages 50 at a time, and its offset and search keys are named "fromIDX" and
        // "searchVal".
        params.add(BasicNameValuePair("limit", 50.toString()))
        if (searchKey != null && !searchKey.isEmpty()) {
            params.add(BasicNameValuePair("searchVal", searchKey))
        }
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/temp/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + lookupFieldName+"/options",params,null)
    }

    fun arSetApi(appLinkName: String, appOwner: String, formLinkName: String, fieldLinkName: String, formAccessType: Int, arSetIDs: ArrayList<Long>, additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("AR field API", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: Fetch ARSet")
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        additionalParams?.let { params.addAll(it) }
        // The ids are joined with commas and no spaces, so [11, 42] gives "11,42". An empty list
        // still sends `ar_set_ids` with an empty value.
        var idStr = ""
        for (i in 0 until arSetIDs.size) {
            if (i == 0) {
                idStr += arSetIDs.get(i).toString()
            } else {
                idStr += "," + arSetIDs.get(i).toString()
            }
        }
        params.add(BasicNameValuePair("ar_set_ids", idStr))
        return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/ARsets", params, zcAPI, ZCURLNew.getHeaderForForm(zcApp))
    }

    fun arAssetFileDownloadApi(appLinkName: String, appOwner: String, formLinkName: String, fieldLinkName: String, formAccessType: Int, filePath: String, additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("AR field API", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: ARModel thumbnail")
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        // The file path is sent as a param, not in the URL path.
        params.add(BasicNameValuePair("filepath", filePath))
        additionalParams?.let { params.addAll(it) }
        return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/ARdownload", params, zcAPI, ZCURLNew.getHeaderForForm(zcApp))
    }


    fun getARMarkersDownloadUrl(zcApp:ZCApplication,appOwner: String, appLinkName: String, formLinkName: String, fieldLinkName: String, formAccessType: Int, arSetIds: List<String>, additionalParams: List<BasicNameValuePair>?): URLPair {
        val zcAPI = ZCAPI("AR field API", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: Form ARmarkers download")
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        // This uses the same comma format as `arSetApi`, so ["7", "9"] gives "7,9", and an empty
        // list gives an empty value.
        var idStr = arSetIds.joinToString(",")
        params.add(BasicNameValuePair("ar_set_ids", idStr))
        additionalParams?.let { params.addAll(it) }
        return URLPair(ZCURLNew.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/ARmarkers", params, zcAPI, ZCURLNew.getDefaultHeaders(zcApp))
    }
}
