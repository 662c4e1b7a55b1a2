package com.zoho.creator.framework.api

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator

/** The form URL builders of both API versions, read as FormAPI.V1 and FormAPI.V2. */
object FormAPI {
/**
 * Each function only assembles a URLPair from a URL, a parameter list and a ZCAPI descriptor. No
 * request is sent from here.
 */
object V1 {

    fun formMetaURL(appLinkName: String, formLinkName: String, appOwner: String, formaccesstype: Int, paramsList: List<BasicNameValuePair>?): URLPair {
        // This is the same as the full overload, with isOffline left false.
        return formMetaURL(appLinkName, formLinkName, appOwner, formaccesstype, paramsList, false)
    }

    fun formMetaURL(appLinkName: String, formLinkName: String, appOwner: String, formaccesstype: Int, paramsList: List<BasicNameValuePair>?, isOffline: Boolean): URLPair {

        val oneAPI = ZCAPI("Load Form", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, null)

        val params = ZCURL.getParamsWithOwner(appOwner)
        params.add(BasicNameValuePair("metaData", "complete"))
        params.add(BasicNameValuePair("zcRefValue", "true"))
        // The locale is joined as language_country, such as "en_US". A locale without a country
        // gives "en_".
        params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))
        // The per-app language map is keyed by "<appLinkName>_<appOwner>", such as "app_owner".
        // zc_language is added only when that key has a value.
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) != null)
            params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner)))
        params.add(BasicNameValuePair("formAccessType", formaccesstype.toString() + ""))
        if (isOffline)
            params.add(BasicNameValuePair("isOffline", "true"))

        // Extra params are appended after the built-in ones. The list is not deduplicated, so a
        // repeated name is sent twice.
        if(paramsList != null){
            params.addAll(paramsList)
        }

        // For example, owner "o", app "a" and form "f" give
        // "<server>/api/o/json/a/form/f/fields/".
        return URLPair("${ZCURL.getCreatorServerURL()}/api/$appOwner/json/$appLinkName/form/$formLinkName/fields/", params, oneAPI)
    }

    fun editFormMetaURL(appLinkName: String, appOwner: String, viewLinkName: String, reclinkid: String?, paramsList: List<BasicNameValuePair>?): URLPair {
        // The edit form is loaded through the report (view) that holds the record, so the
        // descriptor uses REPORT and the view link name.
        val oneAPI = ZCAPI("Edit Form", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)

        val params = ZCURL.getParamsWithOwner(appOwner)
        params.add(BasicNameValuePair("metaData", "complete"))
        params.add(BasicNameValuePair("zcRefValue", "true"))
        params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) != null)
            params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner)))

        if(paramsList != null){
            params.addAll(paramsList)
        }
        return URLPair("${ZCURL.getCreatorServerURL()}/api/$appOwner/json/$appLinkName/view/$viewLinkName/record/$reclinkid/edit/", params, oneAPI)
    }

    fun bulkEditFormMetaURL(appLinkName: String, appOwner: String, viewLinkName: String): URLPair {
        val oneAPI = ZCAPI("Bulk Edit Form", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)

        val params = ZCURL.getParamsWithOwner(appOwner)
        params.add(BasicNameValuePair("metaData", "complete"))
        params.add(BasicNameValuePair("zcRefValue", "true"))
        // formaccesstype for bulk edit is 4
        params.add(BasicNameValuePair("formAccessType", 4.toString() + ""))
        params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) != null)
            params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner)))

        return URLPair("${ZCURL.getCreatorServerURL()}/api/$appOwner/json/$appLinkName/view/$viewLinkName/bulkeditfields/", params, oneAPI)
    }

    fun formOnLoad(
            appLinkName: String,
            formLinkName: String,
            appOwner: String,
            additionalParams: List<BasicNameValuePair>,
            formaccesstype: Int
    ): URLPair {
        // The target is picked by parameters rather than by path. The app, form and owner go in
        // sharedBy, appLinkName and formLinkName, with linkNameBased set to true.
        val oneAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: Form On Load")

        val params = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("sharedBy", appOwner))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("formLinkName", formLinkName))
        params.add(BasicNameValuePair("linkNameBased", "true"))
        params.add(BasicNameValuePair("formAccessType", formaccesstype.toString() + ""))
        params.add(BasicNameValuePair("zc_mversion", "v1"))
        params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) != null)
                params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner)))
        // additionalParams is appended last and is copied into a new list, so the caller's list is
        // not changed.
        params.addAll(additionalParams)

        return URLPair("${ZCURL.getCreatorServerURL()}/generateJSAPI.do", params, oneAPI)
    }

    fun formEditOnLoad(appLinkName: String, formLinkName: String, appOwner: String,
                       additionalparams: List<BasicNameValuePair>, subformparams: String?,
                       formaccesstype: Int): URLPair {

        // This matches formOnLoad except for the action label. subformparams is not used in
        // building the URL.
        val oneAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: Form Edit On Load")

        val params = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("sharedBy", appOwner))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("formLinkName", formLinkName))
        params.add(BasicNameValuePair("linkNameBased", "true"))
        params.add(BasicNameValuePair("formAccessType", formaccesstype.toString() + ""))
        params.add(BasicNameValuePair("zc_mversion", "v1"))
        params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))
       if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) != null)
            params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner)))

        params.addAll(additionalparams)

        return URLPair("${ZCURL.getCreatorServerURL()}/generateJSAPI.do", params, oneAPI)
    }

    /**
     * Unlike formOnLoad, no zc_locale or zc_language parameters are added here.
     */
    fun fieldOnUser(appLinkName: String, formLinkName: String, fieldLinkName: String, appOwner: String,
                    params: MutableList<BasicNameValuePair>, isFormula: Boolean, formaccesstype: Int): URLPair {

        val oneAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: Field On User Input")

        // This appends to the caller's own list, and that same list is returned inside the
        // URLPair. The caller's entries therefore come first and the defaults follow them, so a
        // reused list keeps growing with every call.
        params.addAll(ZCURL.getDefaultParams())
        params.add(BasicNameValuePair("sharedBy", appOwner))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("formLinkName", formLinkName))
        params.add(BasicNameValuePair("fieldName", fieldLinkName))
        params.add(BasicNameValuePair("linkNameBased", "true"))
        params.add(BasicNameValuePair("formAccessType", formaccesstype.toString() + ""))
        params.add(BasicNameValuePair("zc_mversion", "v1"))

        if (isFormula) {
            params.add(BasicNameValuePair("isFormula", "true"))
        }

        return URLPair("${ZCURL.getCreatorServerURL()}/generateJSAPI.do", params, oneAPI)
    }

    fun subFormOnUser(appLinkName: String, formLinkName: String,
                      subFormFieldLinkName: String, fieldLinkName: String, appOwner: String,
                      params: MutableList<BasicNameValuePair>, isFormula: Boolean,
                      rownum: Int, id: String): URLPair {

        val oneAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: Subform Field On User Input")

        // This mutates the caller's list, just as fieldOnUser does. Unlike fieldOnUser, it sends
        // no formAccessType parameter.
        params.addAll(ZCURL.getDefaultParams())
        params.add(BasicNameValuePair("sharedBy", appOwner))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("formLinkName", formLinkName))
        params.add(BasicNameValuePair("linkNameBased", "true"))
        params.add(BasicNameValuePair("fieldName", fieldLinkName))
        params.add(BasicNameValuePair("subformFieldName", subFormFieldLinkName))
        params.add(BasicNameValuePair("zc_mversion", "v1"))

        // "-1" marks a row that is not saved yet
        if (id == "-1") {
            // A new row is keyed by its position, so rownum 3 gives "t::row_3". A saved row joins
            // its id and position, so id "1234" with rownum 3 gives "1234_3".
            params.add(BasicNameValuePair("rowseqid", "t::row_$rownum"))
        } else {
            params.add(BasicNameValuePair("rowseqid", "$id" + "_" + rownum))
        }

        var urlPair: URLPair
        if (isFormula) {
            params.add(BasicNameValuePair("isFormula", "true"))
            // Formula fields go to calculateFormulaAPI.do, and every other field goes to
            // generateJSAPI.do.
            urlPair = URLPair("${ZCURL.getCreatorServerURL()}/calculateFormulaAPI.do", params, oneAPI)
        }else
            urlPair = URLPair("${ZCURL.getCreatorServerURL()}/generateJSAPI.do", params, oneAPI)

        return urlPair
    }

    fun subFormAddRow(appLinkName: String, formLinkName: String, fieldLinkName: String,
                      appOwner: String, params: MutableList<BasicNameValuePair>, rownum: Int): URLPair {

        val oneAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: SubForm On Add Row")

        // This mutates the caller's list. The row is always sent as new ("t::row_<rownum>"),
        // because no saved id is passed in.
        params.addAll(ZCURL.getDefaultParams())
        params.add(BasicNameValuePair("sharedBy", appOwner))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("formLinkName", formLinkName))
        params.add(BasicNameValuePair("fieldName", fieldLinkName))
        params.add(BasicNameValuePair("linkNameBased", "true"))
        params.add(BasicNameValuePair("zc_mversion", "v1"))
        params.add(BasicNameValuePair("rowactiontype", "onaddrow"))
        params.add(BasicNameValuePair("rowseqid", "t::row_$rownum"))

        // This status key must use the same "t::row_<rownum>" id as rowseqid above. For example,
        // fieldLinkName "Items" and rownum 2 give the key
        // "SF(Items).FD(t::row_2).SV(record::status)" with the value "added".
        params.add(BasicNameValuePair("SF($fieldLinkName).FD(t::row_$rownum).SV(record::status)", "added"))

        return URLPair("${ZCURL.getCreatorServerURL()}/generateJSAPI.do", params, oneAPI)
    }

    fun subFormDeleteRow(appLinkName: String, formLinkName: String,
                         fieldLinkName: String, appOwner: String,
                         params: MutableList<BasicNameValuePair>, id: String, rownum: Int): URLPair {

        val oneAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: Subform On Delete Row")

        params.addAll(ZCURL.getDefaultParams())
        params.add(BasicNameValuePair("sharedBy", appOwner))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("formLinkName", formLinkName))
        params.add(BasicNameValuePair("fieldName", fieldLinkName))
        params.add(BasicNameValuePair("linkNameBased", "true"))
        params.add(BasicNameValuePair("zc_mversion", "v1"))
        params.add(BasicNameValuePair("rowactiontype", "ondeleterow"))
        // This uses the same rowseqid rule as subFormOnUser: "-1" gives the "t::row_<rownum>"
        // form, and any other id gives "<id>_<rownum>".
        if (id == "-1") {
            params.add(BasicNameValuePair("rowseqid", "t::row_$rownum"))
        } else {
            params.add(BasicNameValuePair("rowseqid", "$id" + "_" + rownum))
        }

        return URLPair("${ZCURL.getCreatorServerURL()}/generateJSAPI.do", params, oneAPI)
    }

    fun xmlWriteURL(appOwner: String, appLinkName: String, xmlString: String, isCollaboration: Boolean): URLPair {

        var params:MutableList<BasicNameValuePair> = ZCURL.getParamsWithOwner(appOwner)
        params.add(BasicNameValuePair("XMLString", xmlString))

        // This runs only with a nonzero portal ID. In that case a current application must be set,
        // or the !! below throws.
        if (ZOHOCreator.getPortalID() != 0L) {
            val linkName = ZOHOCreator.getCurrentApplication()!!.getAppLinkName()
            params.add(BasicNameValuePair("appLinkName", linkName))
        }

        val oneAPI = ZCAPI("Xml Write", appLinkName, appOwner, null, null, null)

        var urlprefix = ZCURL.getCreatorServerURL()

        // collaboration writes go to the main creator server without the auth token
        if (isCollaboration) {
            // An app-specific host is rewritten in place to the main creator host. Any other
            // server URL is replaced outright by the fixed host.
            if (urlprefix.contains("appcreator.zoho.com")) {
                urlprefix = urlprefix.replace("appcreator.zoho.com", "creator.zoho.com")
            } else {
                urlprefix = "https://creator.zoho.com"
            }
            params = ZCURL.removeAuthToken(params)
        }

        val xmlURL = "$urlprefix/api/xml/write"
        return URLPair(xmlURL, params, oneAPI)
    }

    fun buttonOnClick(appLinkName: String, formLinkName: String, buttonName: String, appOwner: String, additionalParams: List<BasicNameValuePair>): URLPair {

        val oneAPI = ZCAPI("Submit Form", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, null)

        // A fresh list is built here, so the caller's additionalParams is only read, never
        // changed.
        val params = ArrayList<BasicNameValuePair>()
        params.addAll(ZCURL.getDefaultParams())
        params.add(BasicNameValuePair("sharedBy", appOwner))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("formLinkName", formLinkName))
        params.add(BasicNameValuePair("linkNameBased", "true"))
        params.add(BasicNameValuePair("buttonName", buttonName))
        params.addAll(additionalParams)

        return URLPair("${ZCURL.getCreatorServerURL()}/generateJSAPI.do", params, oneAPI)
    }

    fun lookupChoices(appLinkName: String,
                      formLinkName: String,
                      appOwner: String,
                      lookupFieldName: String,
                      startIndex: Int,
                      searchValue: String?,
                      subformcomponent:String?,
                      formaccesstype: Int,
                      additionalParams: List<BasicNameValuePair>,
                      isOffline: Boolean, lastSyncTime: String?,
                      setTrue: Boolean, combinedSearchValues: String?,
                      application: ZCApplication? = null
    ): URLPair {

        val oneAPI = ZCAPI("Lookup", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, null)

        val params = ZCURL.getDefaultParams()

        // setTrue raises the page size from 50 to 200 rows.
        if (setTrue) {
            params.add(BasicNameValuePair("limit", "200"))
        } else {
            params.add(BasicNameValuePair("limit", "50"))
        }

        params.add(BasicNameValuePair("appendRows", "true"))
        params.add(BasicNameValuePair("startindex", startIndex.toString() + ""))
        params.add(BasicNameValuePair("zcRefValue", "true"))
        params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))
        if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) != null){
            params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner)))
        }

        // combinedSearchValues wins whenever it is non-null, and searchValue is then dropped. An
        // empty searchValue is never sent.
        if (combinedSearchValues != null) {
            params.add(BasicNameValuePair("combinedSearchVals", combinedSearchValues))
        }else {
            if (searchValue != null && searchValue.isNotEmpty()) {
                params.add(BasicNameValuePair("searchValue", searchValue))
            }
        }

        if(subformcomponent != null){
            params.add(BasicNameValuePair("subformcomponent",subformcomponent))
        }

        params.add(BasicNameValuePair("zc_ownername", appOwner))
        params.add(BasicNameValuePair("formAccessType", formaccesstype.toString() + ""))

        // lastsynctime is sent only in offline mode, and it is passed through even when it is
        // null.
        if (isOffline) {
            params.add(BasicNameValuePair("offline", isOffline.toString() + ""))
            params.add(BasicNameValuePair("lastsynctime", lastSyncTime))
        }

        params.addAll(additionalParams)

        return URLPair("${ZCURL.getCreatorServerURL()}/api/$appOwner/json/$appLinkName/form/$formLinkName/lookup/$lookupFieldName/options/", params, oneAPI)
    }

    fun newFileUploadURL(sharedBy:String, appLinkName:String, formLinkName:String, formaccesstype: Int, params: MutableList<BasicNameValuePair>): URLPair {

        val oneAPI = ZCAPI("File Upload", appLinkName , sharedBy, ZCComponentType.FORM, formLinkName, null)

        // The auth token is collected into a fresh list and then appended, so it follows the
        // caller's own entries.
        params.addAll(ZCURL.getAuthtokenAsParam(java.util.ArrayList()))
        params.add(BasicNameValuePair("scope","mcreatorapi,creatorapi,crmapi"))
        params.add(BasicNameValuePair("sharedBy", sharedBy))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("formAccessType", "" + formaccesstype))
        var url = ZCURL.getCreatorServerURL()
        // the support feedback form is uploaded to the main creator server without the auth token
        if(sharedBy == "zoho1" && appLinkName == "support" && formLinkName == "Feedback") {
            // The return value of removeAuthToken is not assigned here, unlike in xmlWriteURL.
            // Only the host is switched, and only for this one owner, app and form combination.
            ZCURL.removeAuthToken(params)
            url = "https://creator.zoho.com"
        }
        return URLPair("$url/mfileupload.do", params, oneAPI)
    }

    fun  getAnnotateJson( recLinkId:String,  recordID:Long,  appOwner:String,  appLinkName:String,  viewLinkName:String,  fieldLinkName: String, subformcomponent:String?, application: ZCApplication?):URLPair {
        val oneAPI = ZCAPI("Download Annotate Json", appLinkName, appOwner, ZCComponentType.FORM, viewLinkName, null)

        var params:MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("sharedBy", appOwner))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("viewLinkName", viewLinkName))
        params.add(BasicNameValuePair("isannotation", "true"))
        params.add(BasicNameValuePair("reclinkid", "$recLinkId"))
        // Inside a subform, the field name is qualified with the subform name, such as
        // "Items.Photo". Outside a subform, fieldLinkName is not sent as a parameter and appears
        // only in filepath.
        if(subformcomponent != null){
            params.add(BasicNameValuePair("subFormFieldName", subformcomponent))
            params.add(BasicNameValuePair("fieldLinkName", "$subformcomponent.$fieldLinkName"))
        }
        // The stored annotation file is addressed by record and field. For example, recordID 42
        // and fieldLinkName "Photo" give "/42_Photo_annotate".
        params.add(BasicNameValuePair("filepath", "/${recordID}_${fieldLinkName}_annotate"))
        // Headers are attached only when an application is given; otherwise the URLPair carries
        // none.
        var headerList = if(application == null) null else ZCURL.getDefaultHeaders(application)
        return URLPair("${ZCURL.getCreatorServerURL()}/DownloadFileFromMig.do", params, oneAPI, headerList)
    }

    fun getFileUploadURLForNonAnnotatedOrigImage(recLinkId:String, filepath: String,  appOwner:String,
                                                                         appLinkName:String, viewLinkName:String, subFormFieldLinkName: String, fieldLinkName: String): URLPair {
        val oneAPI = ZCAPI("Download File", appLinkName, appOwner, ZCComponentType.FORM, viewLinkName, null)

        var params:MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("filepath", "/$filepath"))
        params.add(BasicNameValuePair("reclinkid", "$recLinkId"))
        params.add(BasicNameValuePair("sharedBy", appOwner))
        params.add(BasicNameValuePair("appLinkName", appLinkName))
        params.add(BasicNameValuePair("viewLinkName", viewLinkName))
        params.add(BasicNameValuePair("isannotation", "true"))
        // Empty names are left out rather than sent as blank values.
        if(subFormFieldLinkName.length>0){
            params.add(BasicNameValuePair("subFormFieldName", subFormFieldLinkName))
        }
        if(fieldLinkName.length>0){
            params.add(BasicNameValuePair("fieldLinkName", fieldLinkName))
        }
        return URLPair("${ZCURL.getCreatorServerURL()}/DownloadFileFromMig.do", params, oneAPI)
    }

    fun getPresetImageDownloadUrl(appOwner:String, appLinkName:String, formName:String, fieldLinkName:String): URLPair {
        val oneAPI = ZCAPI("Get Image File", appLinkName, appOwner, ZCComponentType.FORM, formName, null)

        var params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("zc_ownername", appOwner))
        params.add(BasicNameValuePair("applinkname", appLinkName))
        params.add(BasicNameValuePair("formname", formName))
        params.add(BasicNameValuePair("fieldname", fieldLinkName))
        return URLPair("${ZCURL.getCreatorServerURL()}/getimagefile.do", params, oneAPI)
    }

    fun crmLookupChoiceByID(crmModuleType: String, recordId: String): URLPair {
        val oneAPI = ZCAPI("CRM Lookup By Record ID", null, null, ZCComponentType.FORM, null, "CRM Module Type: $crmModuleType")

        // CRM calls carry the auth token and an explicit crmapi scope instead of the default
        // creator params.
        val params = ZCURL.getAuthtokenAsParam(java.util.ArrayList())
        params.add(BasicNameValuePair("scope", "crmapi"))
        params.add(BasicNameValuePair("id", recordId))
        params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))

        // The language comes from the current application when one is set, because no app is
        // passed in.
        val app = ZOHOCreator.getCurrentApplication()
        if(app != null){
            if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(app.getAppLinkName() + "_" + app.getAppOwner()) != null){
                params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(app.getAppLinkName() + "_" + app.getAppOwner())))
            }
        }
        return URLPair("${ZCURL.getCRMServerURL()}/crm/private/json/$crmModuleType/getRecordById", params, oneAPI)
    }

    fun crmLookupChoices(startindex: Int, crmModuleType: String, searchText: String?): URLPair {
        val oneAPI = ZCAPI("CRM Lookup", null, null, ZCComponentType.FORM, null, "CRM Module Type: $crmModuleType")

        val params = ZCURL.getAuthtokenAsParam(java.util.ArrayList())
        params.add(BasicNameValuePair("scope", "crmapi"))
        params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().getLanguage() + "_" + ZOHOCreator.getDeviceLocale().getCountry()))

        val app = ZOHOCreator.getCurrentApplication()
        if(app != null){
            if(ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(app.getAppLinkName() + "_" + app.getAppOwner()) != null){
                params.add(BasicNameValuePair("zc_language", ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(app.getAppLinkName() + "_" + app.getAppOwner())))
            }
        }

        val url: String
        // The match is case-insensitive, so "users" also hits getUsers. That branch sends no
        // paging and no search word.
        if(crmModuleType.equals("Users", true)){
            params.add(BasicNameValuePair("type", "ActiveUsers"))
            url = "${ZCURL.getCRMServerURL()}/crm/private/json/Users/getUsers"
        } else {
            params.add(BasicNameValuePair("limit", "50"))
            params.add(BasicNameValuePair("appendRows", "true"))
            params.add(BasicNameValuePair("fromIndex", startindex.toString() + ""))
            // The window is always 50 rows wide. For example, startindex 50 gives fromIndex 50 and
            // toIndex 100.
            params.add(BasicNameValuePair("toIndex", (startindex + 50).toString() + ""))
            if (searchText != null && searchText != ""){
                params.add(BasicNameValuePair("searchWord", searchText))
                url = "${ZCURL.getCRMServerURL()}/crm/private/json/$crmModuleType/getGSearchRecords"
            } else {
                url = "${ZCURL.getCRMServerURL()}/crm/private/json/$crmModuleType/getRecords"
            }
        }
        return URLPair(url, params, oneAPI)
    }

    fun crmLookupChoicesByRecordIdURLForNewAPI(crmModuleType:String, recordId:String): URLPair {

        val oneAPI = ZCAPI("CRM V2 Lookup", null, null, ZCComponentType.FORM, null, "CRM Module Type: $crmModuleType")

        // module names used by the CRM v2 API
        var moduleName = crmModuleType
        // These names are rewritten to the form the v2 path expects, and any other module name
        // passes through unchanged. The ActiveUsers check below still tests the original, unmapped
        // name.
        when(moduleName){
            "SalesOrders" -> moduleName = "Sales_Orders"
            "Users" -> moduleName = "users"
            "PurchaseOrders" -> moduleName = "Purchase_Orders"
            "PriceBooks" -> moduleName = "Price_Books"
        }
        val params = ArrayList<BasicNameValuePair>()
        // Only the exact name "Users" adds the ActiveUsers type.
        if(crmModuleType == "Users"){
            params.add(BasicNameValuePair("type", "ActiveUsers"))
        }
        return URLPair("${ZCURL.getCRMServerURL()}/crm/v2/$moduleName/$recordId", params, oneAPI)
    }

    fun crmLookChoicesURLForCreatorNewAPI(crmModuleType:String, appOwner:String, appLinkName:String, formLinkName:String, id:Long, crmrecid:String?, startIndex:Int, searchText:String?): URLPair {

        val api = ZCAPI("CRM Creator V2 Lookup", null, null, ZCComponentType.FORM, null, "CRM Module Type: $crmModuleType")

        // The id is sent as text, while the CRM module itself is named only in the descriptor and
        // in the type flag.
        val params = ZCURL.getDefaultParams()
        params.add(BasicNameValuePair("id", id.toString() + ""))
        if(crmModuleType == "Users"){
            params.add(BasicNameValuePair("type", "ActiveUsers"))
        }
        // When crmrecid is set, only that record is asked for, and searchText and startIndex are
        // ignored.
        if (crmrecid != null) {
            params.add(BasicNameValuePair("crmRecId", crmrecid))
        } else {
            if (searchText != null && searchText != "") {
                params.add(BasicNameValuePair("word", searchText))
            }
            if (startIndex != -1) {
                // Pages here are 1-based and hold 50 rows each, so the page is startIndex / 50 +
                // 1. For example, startIndex 0 or 49 gives page 1, 50 gives page 2 and 120 gives
                // page 3. A startIndex of -1 sends no paging parameters at all.
                params.add(BasicNameValuePair("page", (startIndex / 50 + 1).toString() + ""))
                params.add(BasicNameValuePair("per_page", 50.toString() + ""))
                params.add(BasicNameValuePair("isParam", "true"))
            }
        }
        return URLPair("${ZCURL.getCreatorServerURL()}/mobileapi/v2/$appOwner/$appLinkName/form/$formLinkName/getcrmvalues", params, api)
    }
}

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
        val header=ZCURL.getHeaderForForm(zcApp)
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
        val header=ZCURL.getHeaderForForm(zcApp)
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/meta", params, null, header)
    }

    fun submitRecordURL(appOwner : String, appLinkName : String, compLinkName : String, isOffline : Boolean, additionalParams : List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
        val ar = java.util.ArrayList<BasicNameValuePair>()
        val params = ZCURL.getDefaultParams()
        additionalParams?.let { params.addAll(it) }
        val header=ZCURL.getHeaderForForm(zcApp)
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ compLinkName, params, null, header)
    }

    fun editRecordURL(appOwner : String, appLinkName : String, viewLinkName : String?, pkValue : String?, additionalParams : List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
        val ar = java.util.ArrayList<BasicNameValuePair>()
        val params = ZCURL.getDefaultParams()
        additionalParams?.let { params.addAll(it) }
        val header=ZCURL.getHeaderForForm(zcApp)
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
        val header=ZCURL.getHeaderForForm(zcApp)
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
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/meta", params, zcAPI, ZCURL.getDefaultHeaders(zcApp))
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
        val header=ZCURL.getHeaderForForm(zcApp)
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
        return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/onload", body, zcAPI, ZCURL.getDefaultHeaders(zcApp))
    }

    internal fun fieldOnUserInput(appLinkName: String, formLinkName: String, fieldLinkName: String, appOwner: String, addtionalParams: ArrayList<BasicNameValuePair>, isCalculatedField: Boolean,  formAccessType: Int, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Field On User Input")
        // The caller's list is passed to `getAuthtokenAsParam`, and the result is used as the body
        // that `formAccessType` is added to.
        val body = ZCURL.getAuthtokenAsParam(addtionalParams)
        body.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        val header=ZCURL.getHeaderForForm(zcApp)
        // `isCalculatedField` only chooses the endpoint, "calculateformula" or "onuserinput". The
        // body, ZCAPI and header are the same for both.
        if (isCalculatedField) {
            return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + fieldLinkName+"/calculateformula", body, zcAPI, header)
        } else {
            return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/"+ formLinkName + "/field/" + fieldLinkName+"/onuserinput", body, zcAPI, header)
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
        val header = ZCURL.getHeaderForForm(zcApp)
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
            return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName+"."+subFormFieldLinkName+"/calculateformula", body, zcAPI, header)
        } else {
            return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "." + subFormFieldLinkName + "/onuserinput", body, zcAPI, header)
        }

    }

    internal fun subFormDeleteRow(appLinkName: String, formLinkName: String, fieldLinkName: String, appOwner: String, addtionalParams: List<BasicNameValuePair>, id: String, rowNumber: Int, formAccessType: Int, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName,appOwner, ZCComponentType.FORM,formLinkName,"Action: Subform On Delete Row")
        val body = ZCURL.getAuthtokenAsParam(addtionalParams)
        body.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        body.add(BasicNameValuePair("rowNumber", rowNumber.toString()))
        val header = ZCURL.getHeaderForForm(zcApp)
        // This uses the same `rowSeqID` rule as subform field input, so a row sent here matches
        // the id it had there.
        if (id == "-1") {
            body.add(BasicNameValuePair("rowSeqID", "t::row_" + rowNumber))
        } else {
            body.add(BasicNameValuePair("rowSeqID", id + "_" + rowNumber))
        }
        // Row deletion targets only `fieldLinkName`. The row is identified by `rowNumber` and
        // `rowSeqID` in the body.
        return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/deleterow", body, zcAPI, header)

    }

    internal fun subFormAddRow(appLinkName: String, formLinkName: String, fieldLinkName: String, appOwner: String, addtionalParams: List<BasicNameValuePair>, rowNumber: Int, formAccessType: Int,zcApp:ZCApplication?): URLPair {
        val zcAPI = ZCAPI("Deluge", appLinkName, appOwner, ZCComponentType.FORM, formLinkName,"Action: SubForm On Add Row")
        val body = ZCURL.getAuthtokenAsParam(addtionalParams)
        body.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        body.add(BasicNameValuePair("rowNumber", rowNumber.toString()))
        val header = ZCURL.getHeaderForForm(zcApp)
        // Added rows always get the temporary "t::row_<rowNumber>" id, because no record id is
        // taken here.
        body.add(BasicNameValuePair("rowSeqID", "t::row_" + rowNumber))
        return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/addrow", body, zcAPI, header)

    }

    internal fun buttonOnClickURL(appLinkName: String, formLinkName: String, buttonName: String, appOwner: String,formAccessType: Int, zcApp: ZCApplication?): URLPair {
        var ar = java.util.ArrayList<BasicNameValuePair>()
        var body = ZCURL.getAuthtokenAsParam(ar)
        body.add(BasicNameValuePair("formAccessType", "" + formAccessType))
        // `recType` carries the same number as `formAccessType`.
        body.add(BasicNameValuePair("recType", "" + formAccessType))
        val header=ZCURL.getHeaderForForm(zcApp)
        return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/button/" + buttonName+"/execute", body, null,header)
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
	val header=ZCURL.getHeaderForForm(zcApp)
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
        val header = if (zcApp != null) ZCURL.getDefaultHeaders(zcApp) else null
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
            appLinkName = ZOHOCreator.appOwner!!
            appOwnerName = ZOHOCreator.appLinkName!!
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
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        additionalParams?.let { params.addAll(it) }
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
        return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/ARsets", params, zcAPI, ZCURL.getHeaderForForm(zcApp))
    }

    fun arAssetFileDownloadApi(appLinkName: String, appOwner: String, formLinkName: String, fieldLinkName: String, formAccessType: Int, filePath: String, additionalParams: List<BasicNameValuePair>?, zcApp: ZCApplication?): URLPair {
        val zcAPI = ZCAPI("AR field API", appLinkName, appOwner, ZCComponentType.FORM, formLinkName, "Action: ARModel thumbnail")
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("formAccessType", formAccessType.toString()))
        // The file path is sent as a param, not in the URL path.
        params.add(BasicNameValuePair("filepath", filePath))
        additionalParams?.let { params.addAll(it) }
        return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/ARdownload", params, zcAPI, ZCURL.getHeaderForForm(zcApp))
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
        return URLPair(ZCURL.creatorServerURL + "/api/v2/" + appOwner + "/" + appLinkName + "/form/" + formLinkName + "/field/" + fieldLinkName + "/ARmarkers", params, zcAPI, ZCURL.getDefaultHeaders(zcApp))
    }
}
}
