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
        var headerList = if(application == null) null else ZCURLNew.getDefaultHeaders(application)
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
