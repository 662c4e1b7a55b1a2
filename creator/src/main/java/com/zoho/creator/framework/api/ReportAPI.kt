/*
 * Builds URLPair request descriptors for server calls about reports. These cover loading records
 * and related records, decrypting a field, print and export summaries and audits, record comments,
 * deleting and duplicating records, custom actions, file and AR model downloads, auto-filter
 * options and record counts. Each builder in V2 puts together a parameter list and an endpoint
 * under ZCURL.getCreatorServerURL(), or under the preview engine server for media manifests. Most
 * also add the application's default headers before returning the URLPair. Several builders read
 * global state from ZOHOCreator: device locale, device type, the isV2API flag and the
 * per-application language map. Their output therefore follows that state at call time, and no
 * builder depends on another having been called first.
 */
package com.zoho.creator.framework.api

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCDatablock
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil

/**
 * Holds no state of its own; every value comes from the arguments or from ZOHOCreator and ZCURL at
 * call time.
 */
object ReportAPI {

    object V2 {
        /**
         * Builds the record-load request for a report, tagged with a "Load Report" ZCAPI so the
         * call can be identified with its app, owner and view.
         */
        fun viewURL(zcApp: ZCApplication, viewLinkName: String): URLPair {
            // appOwner must be set on the application, or the non-null assertion throws before
            // anything is built.
            val appOwner = zcApp.appOwner!!
            val appLinkName = zcApp.appLinkName
            val zcapi = ZCAPI("Load Report", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val headers = ZCURL.getDefaultHeaders(zcApp)
            val params = ZCURL.getParamsWithOwner(appOwner)
            params.add(BasicNameValuePair("splitsubformvalue", true.toString()))
            params.add(BasicNameValuePair("zml", "true"))
            // Locale is language, underscore, country: English in the United States gives "en_US".
            // A locale with no country gives "en_".
            params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().language.toString() + "_" + ZOHOCreator.getDeviceLocale().country.toString()))
            params.add(BasicNameValuePair("deviceType", ZOHOCreator.deviceType.toString()));
            // The language map is keyed by appLinkName, underscore, appOwner, so app "sales" owned
            // by "team" looks up "sales_team". zc_language is sent only when an entry exists.
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) != null) {
                val userSelectedLanguage = ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) as String
                params.add(BasicNameValuePair("zc_language", userSelectedLanguage))
            }
            // Parsing the literal "true" always yields "true", so this flag is sent as "true"
            // every time.
            params.add(BasicNameValuePair("newCalendarFormatting", java.lang.Boolean.parseBoolean("true").toString()))
            // The isV2API flag selects zcversion "2.2" for this call. Otherwise "2.0" is sent, and
            // the value is read fresh on each call.
            if (ZOHOCreator.isV2API) {
                params.add(BasicNameValuePair("zcversion", "2.2"))
            } else {
                params.add(BasicNameValuePair("zcversion", "2.0"))
            }


            val hostWithEndPoint = ZCURL.getCreatorServerURL() + "/mobileapi/v2/" + appOwner + "/" + appLinkName + "/view/" + viewLinkName + "/viewrecords"
            return URLPair(hostWithEndPoint, params, zcapi, headers)
        }

        /**
         * Same parameter scheme as viewURL but lighter: no subform, zml, calendar or zcversion
         * flags. It targets getrelatedrecords instead of viewrecords.
         */
        fun relatedViewUrl(zcApp: ZCApplication, viewLinkName: String): URLPair {
            // Unlike viewURL, appOwner is not asserted non-null here.
            val appOwner = zcApp.appOwner
            val appLinkName = zcApp.appLinkName
            val zcapi = ZCAPI("Related View", appLinkName, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val params = ZCURL.getParamsWithOwner(appOwner)
            params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().language.toString() + "_" + ZOHOCreator.getDeviceLocale().country.toString()))
            params.add(BasicNameValuePair("deviceType", ZOHOCreator.deviceType.toString()));
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) != null) {
                val userSelectedLanguage = ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(appLinkName + "_" + appOwner) as String
                params.add(BasicNameValuePair("zc_language", userSelectedLanguage))
            }
            val headers = ZCURL.getDefaultHeaders(zcApp)
            val hostWithEndPoint = ZCURL.getCreatorServerURL() + "/mobileapi/v2/" + appOwner + "/" + appLinkName + "/view/" + viewLinkName + "/getrelatedrecords"
            return URLPair(hostWithEndPoint, params, zcapi, headers)
        }

        /**
         * Asks the server to decrypt one column of one record. The column is named by labelName
         * and the record by recLinkId on top of the default params.
         */
        fun decryptedFieldValueURL(zcApp: ZCApplication, viewLinkName: String, recLinkId: String, columnName: String): URLPair {

            val appOwner = zcApp.appOwner
            val appLinkName = zcApp.appLinkName
            val params = ArrayList<BasicNameValuePair>()
            params.addAll(ZCURL.getDefaultParams())
            params.add(BasicNameValuePair("labelName", columnName))
            // Appending "" to the string's toString() leaves recLinkId unchanged.
            params.add(BasicNameValuePair("recLinkId", recLinkId.toString() + ""))
            val headers = ZCURL.getDefaultHeaders(zcApp)
            val hostWithEndPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + appLinkName + "/view/" + viewLinkName + "/decrypt"
            // No ZCAPI descriptor is attached to this request.
            return URLPair(hostWithEndPoint, params, null, headers)
        }

        /**
         * Builds the record-summary request used for print, PDF and export. recordIDs must hold at
         * least one id; only the first is placed in the path, and an empty list throws.
         */
        fun printViewURL(zcApp: ZCApplication, viewLinkName: String, recordIDs: List<String>, isPrintTemplate: Boolean, isPDF: Boolean, actionType: ZCActionType?): URLPair {
            // Parameters start from ZCURL.getAuthtokenAsParam applied to a fresh list, not from
            // getDefaultParams.
            val params: ArrayList<BasicNameValuePair> = ZCURL.getAuthtokenAsParam(ArrayList<BasicNameValuePair>())
            // isPrintTemplate and isPDFDownload are sent only when true, so a false flag means the
            // parameter is absent rather than "false".
            if (isPrintTemplate) {
                params.add(BasicNameValuePair("isPrintTemplate", isPrintTemplate.toString() + ""))
            }

            if (isPDF) {
                params.add(BasicNameValuePair("isPDFDownload", java.lang.Boolean.toString(isPDF)))
            }
            // Here the isV2API flag adds zcversion "2.1". When it is off, no zcversion is sent at
            // all.
            if (ZOHOCreator.isV2API) {
                params.add(BasicNameValuePair("zcversion", "2.1"))
            }
            var actionTypeStr: String? = null

            if (actionType != null) {
                // Only PRINT and EXPORT map to an actiontype value. Any other action type, or
                // null, leaves actiontype out.
                when (actionType) {
                    ZCActionType.PRINT -> {
                        actionTypeStr = "print"
                    }
                    ZCActionType.EXPORT -> {
                        actionTypeStr = "export"
                    }
                    else -> {
                        //Nothing needs to be done here
                    }
                }
                if(actionTypeStr != null) {
                    params.add(BasicNameValuePair("actiontype", actionTypeStr))
                }
            }
            val serverURL = ZCURL.getCreatorServerURL()
            val appOwner = zcApp.appOwner
            val applicationLink = zcApp.appLinkName
            val headers = ZCURL.getDefaultHeaders(zcApp)
            return URLPair(serverURL + "/mobileapi/v2/" + appOwner + "/" + applicationLink + "/view/" + viewLinkName + "/" + recordIDs[0] + "/getrecordsummary", params, null, headers)
        }

        /**
         * Builds the audit request that records a print or export action. Parameters go in this
         * order: default params, optional filetype, any caller-supplied record pairs, then
         * actiontype and record_count.
         */
        fun printExportAuditURL(zcApp: ZCApplication, viewLinkName: String, fileType: String?, action: String, recordCount: Int, records: List<BasicNameValuePair>?): URLPair {
            val params = ZCURL.getDefaultParams();
            if(fileType != null) {
                params.add(BasicNameValuePair("filetype", fileType))
            }
            if(records != null) {
                // The caller's pairs are appended as given, so duplicate names are kept.
                params.addAll(records)
            }
            params.add(BasicNameValuePair("actiontype", action))
            params.add(BasicNameValuePair("record_count", recordCount.toString()))
            val serverURL = ZCURL.getCreatorServerURL()
            val appOwner = zcApp.appOwner
            val applicationLink = zcApp.appLinkName
            val headers = ZCURL.getDefaultHeaders(zcApp)
            // This endpoint uses the /report/ path segment, unlike the summary call above, which
            // uses /view/.
            return URLPair("$serverURL/api/v2/$appOwner/$applicationLink/report/$viewLinkName/audit",  params, null, headers)
        }

        /**
         * Of its inputs, only filepath, appOwner, appLinkName and viewLinkName shape the request;
         * the other parameters play no part in it.
         */
        fun getTempFileDownloadV2URL(filepath: String, appOwner: String, appLinkName: String, viewLinkName: String, isComponent: Boolean, filelinkName: String?, rowID: String?, zgid: String?): URLPair {
            val params = ZCURL.getAuthtokenAsParam(java.util.ArrayList<BasicNameValuePair>())
            // A leading slash is added, so "docs/a.pdf" is sent as "/docs/a.pdf". A path that
            // already starts with "/" gets a second one.
            params.add(BasicNameValuePair("filepath", "/" + filepath))
            val endPoint = ZCURL.getCreatorServerURL() + "/api/v2/temp" + "/" + appOwner + "/" + appLinkName + "/view/" + viewLinkName + "/downloadFile"
            // Built with the three-argument URLPair, so no default headers and no ZCAPI are
            // attached.
            return URLPair(endPoint, params, null)
        }

        /**
         * Builds the aggregate-summary request using the caller's params list.
         */
        fun getReportAggregateSummaryUrl(zcApp: ZCApplication, viewLinkName: String, params: ArrayList<BasicNameValuePair>): URLPair {
            val appOwner = zcApp.appOwner
            val applicationLink = zcApp.appLinkName
            val zcapi = ZCAPI("Report Aggregate Summary Api", applicationLink, appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val parameter = ZCURL.getDefaultParams();
            // The default params and any zc_language are added into the caller's own list, so the
            // list passed in is modified and grows on each call.
            params.addAll(parameter)
            val deviceLanguageList = ZOHOCreator.userSelectedLanguageForApplicationHashMap;
            if (deviceLanguageList.get(applicationLink + "_" + appOwner) != null) {
                val userSelectedLanguage = ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(applicationLink + "_" + appOwner) as String
                params.add(BasicNameValuePair("zc_language", userSelectedLanguage))
            }
            val headers = ZCURL.getDefaultHeaders(zcApp)
            val serverURL = ZCURL.getCreatorServerURL()
            return URLPair("$serverURL/mobileapi/v2/$appOwner/$applicationLink/report/$viewLinkName/showsummary", params, zcapi, headers)
        }

        /**
         * Side effect free function to get comments base url for a record
         */
        private fun getCommentsBaseURLForRecord(application: ZCApplication, componentType: String, recLinkID: String): String {
            return ZCURL.getCreatorServerURL() + "/api/v2/" + application.appOwner  + "/" + application.appLinkName + "/view" + "/" + componentType + "/" + recLinkID + "/comments"
        }

        /**
         * Appends the comment id to the record's comments path. The URL is the same for replying
         * and deleting; only the ZCAPI name passed in differs between those two callers.
         */
        private fun getCommentActionsURLForRecord(application: ZCApplication, componentType: String, recLinkID: String, commentId: Long, apiName: String): URLPair {
            val creatorAPI = ZCAPI(apiName, application.appLinkName, application.appOwner, ZCComponentType.REPORT, componentType, null)
            val params = ZCURL.getDefaultParams()
            val baseUrl = getCommentsBaseURLForRecord(application, componentType, recLinkID)
            return URLPair("$baseUrl/$commentId", params, creatorAPI, ZCURL.getDefaultHeaders(application));
        }

        /**
         * Fetches a page of comments. from and limit are sent as decimal strings, for example 0
         * and 20 for the first twenty.
         */
        fun getCommentsFetchURLForRecord(zcApp: ZCApplication, viewLinkName: String, recLinkID: String, replyID: Long, from: Int, limit: Int): URLPair {
            // Both appOwner and appLinkName are asserted non-null here, so a missing value throws
            // before the URL is built.
            val appOwner = zcApp.appOwner!!
            val applicationLink = zcApp.appLinkName!!
            var apiName = "Record comments fetch api"
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("from", from.toString()))
            params.add(BasicNameValuePair("limit", limit.toString()))
            var baseUrl = getCommentsBaseURLForRecord(zcApp, viewLinkName, recLinkID)
            // A replyID of -1 selects top-level comments. Any other value fetches the replies to
            // that comment: replyID 42 gives ".../comments/42" and relabels the ZCAPI as the reply
            // fetch.
            if(replyID != -1L) {
                apiName = "Record reply comments fetch api"
                baseUrl = "$baseUrl/$replyID"
            }
            val creatorAPI = ZCAPI(apiName, applicationLink
                    , appOwner, ZCComponentType.REPORT, viewLinkName, null)
            return URLPair(baseUrl, params, creatorAPI, ZCURL.getDefaultHeaders(zcApp))
        }

        /**
         * Posts a new top-level comment to the bare comments path, with no comment id appended.
         */
        fun getAddCommentURLForRecord(zcApp: ZCApplication, viewLinkName: String, recLinkID: String): URLPair {
            val apiName = "Record - add comment api"
            val applicationLink = zcApp.appLinkName
            val appOwner = zcApp.appOwner
            val creatorAPI = ZCAPI(apiName, applicationLink
                    , appOwner, ZCComponentType.REPORT, viewLinkName, null)
            val params = ZCURL.getDefaultParams()
            val baseUrl = getCommentsBaseURLForRecord(zcApp, viewLinkName, recLinkID);
            return URLPair(baseUrl, params, creatorAPI, ZCURL.getDefaultHeaders(zcApp))
        }

        /**
         * The id of the comment being answered goes into the path.
         */
        fun getAddReplyCommentURLForRecord(zcApp: ZCApplication, viewLinkName: String, recLinkID: String, commentId: Long): URLPair {
            val apiName = "Record - add reply comment api"
            return getCommentActionsURLForRecord(zcApp, viewLinkName, recLinkID, commentId, apiName)
        }

        /**
         * Same URL as a reply to that comment; only the ZCAPI name differs.
         */
        fun getDeleteCommentURLForRecord(zcApp: ZCApplication, viewLinkName: String, recLinkID: String, commentId: Long): URLPair {
            val apiName = "Record - delete comment api"
            return getCommentActionsURLForRecord(zcApp, viewLinkName, recLinkID, commentId, apiName)
        }

        /**
         * Looks up users to mention in a comment. The search text is sent as searchkey and also
         * passed as the last ZCAPI argument, where the other builders here pass null.
         */
        fun getUsersListURLForCommentMention(zcApp: ZCApplication, viewLinkName: String, query: String): URLPair {
            val apiName = "Record - comment userlist api"
            val applicationLink = zcApp.appLinkName
            val appOwner = zcApp.appOwner
            val creatorAPI = ZCAPI(apiName, applicationLink
                    , appOwner, ZCComponentType.REPORT, viewLinkName, query)
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("searchkey", query))
            return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/view/" + viewLinkName + "/users", params, creatorAPI, ZCURL.getDefaultHeaders(zcApp))
        }

        /**
         * With a record id the path ends ".../report/<report>/<recLinkID>". With null it ends at
         * the report itself.
         */
        private fun getRecordActionURLV2(application: ZCApplication, componentType: String, recLinkID: String?): URLPair {
            val endPoint: String
            if (recLinkID != null) {
                endPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + application.appOwner + "/" + application.appLinkName + "/report" + "/" + componentType + "/" + recLinkID
            } else {
                endPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + application.appOwner + "/" + application.appLinkName + "/report" + "/" + componentType
            }
            val params = ZCURL.getDefaultParams()
            return URLPair(endPoint, params, null, ZCURL.getDefaultHeaders(application))
        }

        /**
         * Passes straight through, so a null recLinkID yields the report-level endpoint without a
         * record segment.
         */
        fun getDeleteRecordURLV2(zcApp: ZCApplication, viewLinkName: String, recLinkID: String?): URLPair {
            return getRecordActionURLV2(zcApp, viewLinkName, recLinkID)
        }

        /**
         * Targets ".../report/<report>/record/duplicate" with default params and headers. Which
         * record is duplicated is not part of the URL.
         */
        fun getDuplicateRecordURLV2(zcApp: ZCApplication, viewLinkName: String): URLPair {
            val endPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/report" + "/" + viewLinkName + "/record/duplicate"
            return URLPair(endPoint, ZCURL.getDefaultParams(), null, ZCURL.getDefaultHeaders(zcApp))
        }

        /**
         * Runs a named workflow action on a report. It sends zc_locale and any zc_language but,
         * unlike viewURL, no deviceType.
         */
        fun getCustomActionExecuteURLV2(zcApp: ZCApplication, viewLinkName: String, workflowLinkName: String): URLPair {
            val applicationLink = zcApp.appLinkName
            val appOwner = zcApp.appOwner
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().language.toString() + "_" + ZOHOCreator.getDeviceLocale().country.toString()))
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(applicationLink + "_" + appOwner) != null) {
                val userSelectedLanguage = ZOHOCreator.userSelectedLanguageForApplicationHashMap.get(applicationLink + "_" + appOwner) as String
                params.add(BasicNameValuePair("zc_language", userSelectedLanguage))
            }
            return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + appOwner + "/" + applicationLink + "/report" +
                    "/" + viewLinkName + "/action" + "/" + workflowLinkName + "/execute", params, null, ZCURL.getDefaultHeaders(zcApp))
        }

        /**
         * Requests file details for a file field. The record id in the path depends on the kind of
         * data block the field is shown in.
         */
        fun getFilePreviewInfoUrl(baseReport: ZCReport, recordID: String, datablock: ZCDatablock?, toFetchColumn: ZCField, filePath: String): URLPair {
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("fieldname", toFetchColumn.fieldName))
            params.add(BasicNameValuePair("filepath", filePath))
            var baseRecordId: String? = null;
            // Block type 2 is a related data block
            if (datablock != null && datablock.getBlockType() == 2) {
                // For a related data block, the record id comes from the field's base view. The
                // safe call yields null when the field has no base view.
                baseRecordId = (toFetchColumn.baseView)?.getBaseRecordIdForRelatedDataBlockCase()
            } else {
                // In every other case, including a null datablock, the id is derived from recordID
                // and the field.
                baseRecordId = ZOHOCreatorReportUtil.getBaseRecordId(recordID, toFetchColumn)
            }
            // Null when the field has no base view, whichever branch ran
            // above.
            val baseView = toFetchColumn.baseView
            // Extra report parameters derived from the record and field are merged into params
            // after fieldname and filepath.
            val baseParams = ZOHOCreatorReportUtil.getNewAdditionalParamsForReport(recordID, toFetchColumn)
            ZOHOCreatorReportUtil.addAdditionalParamsToURL(params, baseParams)
            // The path uses the base report's owner, app and component names, not those of the
            // field's base view.
            val url = ZCURL.getCreatorServerURL() + "/api/v2/" + baseReport.getAppOwner() + "/" + baseReport.getAppLinkName() + "/report/" + baseReport.getComponentLinkName() + "/" + baseRecordId + "/" + "filedetails"
            return URLPair(url, params, null, ZCURL.getDefaultHeaders(baseReport.getZCApp()))
        }

        /**
         * Points at the preview engine server rather than the Creator server.
         */
        fun getDashManifestUrlForFilePreview(fileId: String, isVideo: Boolean): URLPair {
            val serverUrl = ZCURL.getPreviewEngineServerURL()
            // Video ids map to "/video/CREATOR/<id>/dash_manifest" and audio ids to
            // "/audio/CREATOR/<id>" with no suffix. Params and ZCAPI are both null.
            return URLPair(serverUrl + "/" + (if (isVideo) "video" else "audio") + "/CREATOR/" + fileId + (if (isVideo) "/dash_manifest" else ""), null, null)
        }

        /**
         * Uses the same ARdownload endpoint as the model download below; the two differ only in
         * which file key is sent as filepath.
         */
        fun getARModelThumbnailDownloadUrlPair(workspaceName: String, appLinkName: String, componentLinkName: String, recordId: String, fieldLinkName : String, thumbnailFileKey : String, relatedRecordId: String?, zcApp: ZCApplication): URLPair {
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("filepath",thumbnailFileKey))
            // relatedRecId is sent only when it is non-null and not blank, so "" and "  " are both
            // left out.
            if(relatedRecordId != null && !relatedRecordId.isBlank()){
                params.add(BasicNameValuePair("relatedRecId",relatedRecordId))
            }

            val endPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + workspaceName + "/" + appLinkName + "/report/" + componentLinkName + "/" + recordId + "/" + fieldLinkName + "/ARdownload"
            return URLPair(endPoint,params,null,ZCURL.getDefaultHeaders(zcApp))
        }

        /**
         * Same shape as the thumbnail builder, with the model file key as filepath.
         */
        fun getARModelDownloadUrlPair(workspaceName: String, appLinkName: String, componentLinkName: String, recordId: String, fieldLinkName : String, modelFileKey : String, relatedRecordId: String?, zcApp: ZCApplication): URLPair {
            val params = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("filepath",modelFileKey))
            if(relatedRecordId != null && !relatedRecordId.isBlank()){
                params.add(BasicNameValuePair("relatedRecId",relatedRecordId))
            }

            val endPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + workspaceName + "/" + appLinkName + "/report/" + componentLinkName + "/" + recordId + "/" + fieldLinkName + "/ARdownload"
            return URLPair(endPoint,params,null,ZCURL.getDefaultHeaders(zcApp))
        }

        /**
         * Hits ARdetails with no filepath; only the optional relatedRecId is added to the
         * defaults.
         */
        fun getARModelDetailsUrlPair(workspaceName: String, appLinkName: String, componentLinkName: String, recordId: String, fieldLinkName : String, relatedRecordId : String?,  zcApp: ZCApplication): URLPair {
            val params = ZCURL.getDefaultParams()
            if(relatedRecordId != null && !relatedRecordId.isBlank()){
                params.add(BasicNameValuePair("relatedRecId",relatedRecordId))
            }

            val endPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + workspaceName + "/" + appLinkName + "/report/" + componentLinkName + "/" + recordId + "/" + fieldLinkName + "/ARdetails"
            return URLPair(endPoint,params,null,ZCURL.getDefaultHeaders(zcApp))
        }


        /**
         * Fetches auto-filter options for all fields of a report, using default params only.
         */
        fun getAllAutoFilterOptionsUrl(zcApp: ZCApplication, reportLinkName: String): URLPair {
            val params = ZCURL.getDefaultParams()
            val endPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/report/" + reportLinkName + "/allautofilteroptions"
            return URLPair(endPoint,params,null,ZCURL.getDefaultHeaders(zcApp))
        }
        /**
         * Fetches auto-filter options for one field. A null pageNo sends no from parameter; pageNo
         * 3 sends from=3.
         */
        fun getAutoFilterOptionsForFieldUrl(zcApp: ZCApplication, reportLinkName: String, fieldLinkName : String, pageNo : Int? = null): URLPair {
            val params = ZCURL.getDefaultParams()
            pageNo?.also {
                params.add(BasicNameValuePair("from",it.toString()))
            }
            val endPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/report/" + reportLinkName + "/field/" + fieldLinkName + "/autofilteroptions"
            return URLPair(endPoint,params,null,ZCURL.getDefaultHeaders(zcApp))
        }

        /**
         * Builds the record-count request. Criteria from the base view and the component's query
         * string can both narrow the count.
         */
        fun getRecordsCountUrl(zcApp: ZCApplication, zcComponent: ZCComponent, baseView: ZCReport?, considerQueryParams: Boolean, considerCriteria: Boolean): URLPair {
            val params = ZCURL.getDefaultParams()
            // Criteria are added only when asked for and when a base view exists. A null baseView
            // silently skips them.
            if(considerCriteria && baseView != null){
                ZOHOCreatorReportUtil.addCriteriaParamsForRecordsFetch(baseView,false,params)
            }
            // Query-string params are included when the component always requires them or when the
            // caller asks for them.
            if(zcComponent.isNeedToIncludeQueryAlways || considerQueryParams){
                val queryParams = ZOHOCreator.getQueryStringParams(zcComponent.queryString);
                // A query param is skipped if its name is already in params, so default and
                // criteria values win over the query string. The inner scan sees params as it
                // grows, so a name repeated in the query string keeps only its first value. For
                // example, if params holds "from" and the query has "from" and "x", only "x" is
                // added.
                loop@for(queryParam in queryParams){
                    for(parameter in params){
                        if(parameter.name == queryParam.name){
                            continue@loop
                        }
                    }
                    params.add(queryParam)
                }
            }
            // Counts are requested for the component's link name, not the base view's.
            val endPoint = ZCURL.getCreatorServerURL() + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/report/" + zcComponent.componentLinkName + "/recordcount"
            return URLPair(endPoint,params,null,ZCURL.getDefaultHeaders(zcApp))
        }
    }

}
