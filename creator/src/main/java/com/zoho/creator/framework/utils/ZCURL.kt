/*
 * Builds the URLPair values (URL, parameters, API descriptor, headers) for the SDK's server calls,
 * and the hosts they go to. getServerURLwithDomain picks a host by service number and rewrites it
 * from the user's DC values pfx, dclPfx and dclBd. creatorServerURL adds the scheme and, when
 * OAuth is on and a user is signed in, the OAuth helper's transformed URL; most endpoints start
 * from it. Parameter lists start empty, so the auth token is only added when a caller passes the
 * list through getAuthtokenAsParam. Environment and demo-user headers come from getDefaultHeaders
 * and are null in production. Nothing is cached: each call reads the current ZOHOCreator and
 * ZOHOUser state.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUserIdNamePair
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.report.ExportConfig
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.constants.APIHeaderConstants
import org.json.JSONArray
import org.json.JSONObject

object ZCURL {

        /**
         * Gives Java callers creatorServerURL, with its scheme and any OAuth rewrite, unlike
         * getCreatorServerURLWithoutPrefix, which returns only the host.
         */
        @JvmStatic
        fun getCreatorServerURL(): String = creatorServerURL

        /** The creator host (with a port when set) without the scheme. */
        @JvmStatic
        fun getCreatorServerURLWithoutPrefix(): String = getServerURLwithDomain(1) ?: ""

        /**
         * Service type 2, the export host, gets the same DC rewriting as the creator host; a null
         * lookup becomes an empty string.
         */
        @JvmStatic
        fun getCreatorExportServerURLWithoutPrefix(): String = getServerURLwithDomain(2) ?: ""

        /**
         * Service type 5, the accounts host, is what deleteAuthToken posts to; a null lookup
         * becomes an empty string.
         */
        @JvmStatic
        fun getAccountsServerURLWithoutPrefix(): String = getServerURLwithDomain(5) ?: ""

        /**
         * Service type 3 with ZOHOCreator.prefix and "://" in front; the OAuth rewrite in
         * creatorServerURL is not applied to this host.
         */
        @JvmStatic
        fun getCRMServerURL(): String = ZOHOCreator.prefix + "://" + getServerURLwithDomain(3)

        /**
         * The preview engine host is used as configured, without getServerURLwithDomain, so no DC
         * rewriting applies to it.
         */
        @JvmStatic
        fun getPreviewEngineServerURL(): String = ZOHOCreator.prefix + "://" + ZOHOCreator.previewEngineUrl

        @JvmStatic
        fun getPrefixWithSlash(): String = ZOHOCreator.prefix + "://"

        /** Every request starts from an empty, growable parameter list. */
        @JvmStatic
        fun getDefaultParams(): MutableList<BasicNameValuePair> = ArrayList()

        /** Without OAuth the user's auth token travels as the authtoken parameter. */
        @JvmStatic
        fun getAuthtokenAsParam(list: List<BasicNameValuePair>): ArrayList<BasicNameValuePair> {
            // An ArrayList argument is used and changed in place, so the caller's own list gains
            // the token too; any other List is copied first and the caller's list is left as it
            // was.
            val params = list as? ArrayList<BasicNameValuePair> ?: ArrayList(list)
            // With OAuth enabled the list is returned without an authtoken entry.
            if (!ZOHOCreator.oAuthImplementationEnabled) {
                val authToken = ZOHOUser.getCurrentUser()?.authToken
                // With no current user, or a null or empty token, nothing is added. Duplicate
                // names are not checked, so passing the same list through twice adds authtoken
                // twice.
                if (!authToken.isNullOrEmpty()) {
                    params.add(BasicNameValuePair("authtoken", authToken))
                }
            }
            return params
        }

        @JvmStatic
        fun removeAuthToken(list: List<BasicNameValuePair>): ArrayList<BasicNameValuePair> {
            // The in-place rule of getAuthtokenAsParam holds here too: an ArrayList argument loses
            // its authtoken entries itself.
            val params = list as? ArrayList<BasicNameValuePair> ?: ArrayList(list)
            // Every entry whose name matches in any letter case is removed, so "AuthToken" and
            // "AUTHTOKEN" go as well.
            params.removeAll { it.name.equals("authtoken", ignoreCase = true) }
            return params
        }

        @JvmStatic
        fun getParamsWithOwner(appOwner: String?): MutableList<BasicNameValuePair> {
            val params = getDefaultParams()
            // The pair is added even for a null appOwner, and then carries a null value.
            params.add(BasicNameValuePair("zc_ownername", appOwner))
            return params
        }

        @JvmStatic
        fun getSharedByParamsWithOwner(appOwner: String?): MutableList<BasicNameValuePair> {
            val params = getDefaultParams()
            // The same owner goes under the name sharedBy instead of zc_ownername.
            params.add(BasicNameValuePair("sharedBy", appOwner))
            return params
        }

        /**
         * Uses form-style UTF-8 encoding: a space becomes "+" and reserved characters become %XX,
         * so "a b&c" gives "a+b%26c".
         */
        fun encode(value: String): String = java.net.URLEncoder.encode(value, "UTF-8")

        /** The URL with its parameters appended as they are (ZOHOCreator.getURLString). */
        @JvmStatic
        fun getURLString(urlPair: URLPair): String {
            // Null entries in nvPair are dropped before the pairs are handed on, and a null nvPair
            // is passed on as null. Here values are not encoded, unlike getEncodedURLString.
            return ZOHOCreator.getURLString(urlPair.url, urlPair.nvPair?.filterNotNull())
        }

        /** The URL with its parameters URL-encoded, ready to open. */
        @JvmStatic
        fun getEncodedURLString(urlPair: URLPair): String {
            // Each name and value is encoded and joined as name=value with "&", and a null value
            // is sent as empty. For example q="a b" and n=null give "q=a+b&n=".
            val query = urlPair.nvPair?.filterNotNull()?.joinToString("&") { encode(it.name) + "=" + encode(it.value ?: "") } ?: ""
            // A null list, an empty list or one holding only nulls returns the URL unchanged, with
            // no trailing "?".
            if (query.isEmpty()) {
                return urlPair.url
            }
            // A URL that already has a query gets "&" instead of "?". For example "x?a=1" with
            // "b=2" gives "x?a=1&b=2".
            return urlPair.url + (if (urlPair.url.contains("?")) "&" else "?") + query
        }

        @JvmStatic
        fun getUrlPairFromString(url: String, params: List<BasicNameValuePair>?, headers: Map<String, String>?): URLPair {
            // The caller's params are copied into a new list, so adding to the pair's list later
            // leaves the caller's list unchanged; the pair gets no API descriptor.
            val allParams = getDefaultParams()
            if (params != null) {
                allParams.addAll(params)
            }
            return URLPair(url, allParams, null, headers)
        }

        @JvmStatic
        fun deleteAuthToken(authToken: String): URLPair {
            val params = getDefaultParams()
            // The token to delete is always sent explicitly as authtoken, whether or not OAuth is
            // enabled, and the request goes to the accounts host.
            params.add(BasicNameValuePair("authtoken", authToken))
            return URLPair(ZOHOCreator.prefix + "://" + getAccountsServerURLWithoutPrefix() + "/apiauthtoken/delete", params, null)
        }

        @JvmStatic
        fun getURLForPersonalPhoto(): URLPair {
            val params = getDefaultParams()
            params.add(BasicNameValuePair("t", "user"))
            // Service type 4 is the contacts host. With no current user the ID is sent as an empty
            // string.
            params.add(BasicNameValuePair("ID", ZOHOUser.getCurrentUser()?.zuId ?: ""))
            return URLPair(ZOHOCreator.prefix + "://" + getServerURLwithDomain(4) + "/file", params, null)
        }

        @JvmStatic
        fun getURLForProfileImage(ownerRecordId: String): URLPair {
            val params = getDefaultParams()
            params.add(BasicNameValuePair("t", "user"))
            // Makes the same /file request as getURLForPersonalPhoto, but for the given record id
            // instead of the current user's zuId.
            params.add(BasicNameValuePair("ID", ownerRecordId))
            return URLPair(ZOHOCreator.prefix + "://" + getServerURLwithDomain(4) + "/file", params, null)
        }

        @JvmStatic
        fun getFileDownloadURL(filePath: String, appOwner: String, appLinkName: String, viewLinkName: String, recordIdLong: Boolean,
                               rowAutoNumber: String?, colLinkName: String?, colAutoNumber: String?): URLPair {
            // This DownloadFile.do request carries the owner as zc_ownername, and its base URL
            // comes from creatorServerURL.
            val params = getParamsWithOwner(appOwner)
            params.add(BasicNameValuePair("filepath", filePath))
            params.add(BasicNameValuePair("appLinkName", appLinkName))
            params.add(BasicNameValuePair("viewLinkName", viewLinkName))
            // recId, fieldLinkName and colId are each added only when their argument is non-null,
            // so callers can leave out any of the three.
            if (rowAutoNumber != null) params.add(BasicNameValuePair("recId", rowAutoNumber))
            if (colLinkName != null) params.add(BasicNameValuePair("fieldLinkName", colLinkName))
            if (colAutoNumber != null) params.add(BasicNameValuePair("colId", colAutoNumber))
            return URLPair(creatorServerURL + "/DownloadFile.do", params, ZCAPI("Download file", appLinkName, appOwner, null, viewLinkName, null))
        }

        /** The page that offers the paid editions. */
        @JvmStatic
        fun getCreatorUpgradeUrl(): URLPair {
            return URLPair(creatorServerURL + "/upgrade", getDefaultParams(), null)
        }

        @JvmStatic
        fun getGalleryAppInstallURL(loginUserName: String, installationApp: String?): URLPair {
            val params = getDefaultParams()
            // A null installationApp is still sent as appLinkName, with a null value; the login
            // user name goes into the path.
            params.add(BasicNameValuePair("appLinkName", installationApp))
            return URLPair(creatorServerURL + "/mobileapi/v2/platform/" + loginUserName + "/install", params,
                ZCAPI("Install gallery app", installationApp, loginUserName, null, null, null))
        }

        @JvmStatic
        fun getGalleryAppInstallationCheckURL(loginUserName: String, taskId: String?): URLPair {
            val params = getDefaultParams()
            // The install check is keyed only by taskId, under the same user path as the install
            // call.
            params.add(BasicNameValuePair("taskId", taskId))
            return URLPair(creatorServerURL + "/mobileapi/v2/platform/" + loginUserName + "/isinstalled", params, null)
        }

        @JvmStatic
        fun getApprovalTasksListURL(application: ZCApplication, approvalType: String?, searchText: String?, top: Int, skip: Int): URLPair {
            val params = getDefaultParams()
            // A null approval type leaves out type. searchkey is left out for both null and empty
            // text, while top and skip are always sent as decimal text.
            if (approvalType != null) params.add(BasicNameValuePair("type", approvalType))
            if (!searchText.isNullOrEmpty()) params.add(BasicNameValuePair("searchkey", searchText))
            params.add(BasicNameValuePair("top", top.toString()))
            params.add(BasicNameValuePair("skip", skip.toString()))
            // Approval URLs carry the application's environment and demo-user headers, which are
            // null in production.
            return URLPair(creatorServerURL + "/api/v2/" + application.appOwner + "/" + application.appLinkName + "/approvals", params,
                ZCAPI("Approval tasks", application.appLinkName, application.appOwner, null, null, null), getDefaultHeaders(application))
        }

        @JvmStatic
        fun getApprovalDetailsUrl(application: ZCApplication, formLinkName: String?, recordID: String?, approvalID: String?): URLPair {
            val params = getDefaultParams()
            // formLinkName and recordId are optional query parameters, and approvalID is the last
            // segment of the path.
            if (formLinkName != null) params.add(BasicNameValuePair("formLinkName", formLinkName))
            if (recordID != null) params.add(BasicNameValuePair("recordId", recordID))
            return URLPair(creatorServerURL + "/api/v2/" + application.appOwner + "/" + application.appLinkName + "/approvals/" + approvalID, params,
                ZCAPI("Approval details", application.appLinkName, application.appOwner, null, formLinkName, null), getDefaultHeaders(application))
        }

        @JvmStatic
        fun getApprovalActionUrl(application: ZCApplication?, reportLinkName: String?, recordId: String?, methodName: String?, comments: String?): URLPair {
            val params = getDefaultParams()
            // Only non-empty comments are sent. The action itself is named by methodName at the
            // end of the path, after the record id.
            if (!comments.isNullOrEmpty()) params.add(BasicNameValuePair("comments", comments))
            return URLPair(creatorServerURL + "/api/v2/" + application?.appOwner + "/" + application?.appLinkName + "/report/" + reportLinkName + "/" + recordId +
                "/approval/" + methodName, params, ZCAPI("Approval action", application?.appLinkName, application?.appOwner, null, reportLinkName, null),
                application?.let { getDefaultHeaders(it) })
        }

        @JvmStatic
        fun getAutomationAuthtokenUrl(customAPITemplateId: String?, zcApiLinkName: String?, baseNameValuePairs: List<BasicNameValuePair>?): URLPair {
            val params = getDefaultParams()
            // The base pairs are appended as given after the empty defaults, and names are not
            // checked for duplicates.
            if (baseNameValuePairs != null) params.addAll(baseNameValuePairs)
            return URLPair(creatorServerURL + "/api/v2/automation/" + customAPITemplateId + "/" + zcApiLinkName + "/authtoken", params, null)
        }

        /** The application a bookings (app service) user reaches, with the user's details. */
        @JvmStatic
        fun getUserInfoForAppServiceUrl(withAppDetails: Boolean): URLPair {
            val params = getDefaultParams()
            // The flag is sent as the text "true" or "false".
            params.add(BasicNameValuePair("appdetails", withAppDetails.toString()))
            return URLPair(creatorServerURL + "/api/v2/temp/appdetails", params, ZCAPI("Bookings app details", null, null, null, null, null))
        }
        /**
         * Headers follow the application's current environment and demo user. This is null in
         * production.
         */
        fun getDefaultHeaders(zcApp: ZCApplication): HashMap<String, String>? {
            return getEnvironmentHeaders(zcApp.currentEnvironment, zcApp.currentDemoUser)
        }

        fun getEnvironmentHeaders(
            environment: ZCEnvironment,
            currentDemoUser: ZCDemoUserIdNamePair?
        ): HashMap<String, String>? {
            // Production gets no extra headers at all, so callers receive null rather than an
            // empty map. Every other environment always carries the "environment" header.
            if (environment != ZCEnvironment.PRODUCTION) {
                // A new map is built on every call, so a caller can change the returned headers
                // without affecting later requests.
                val apiHeaders = HashMap<String, String>()
                apiHeaders["environment"] =
                    APIHeaderConstants.ZCEnvironmentValues.getValue(environment)

                currentDemoUser?.let {
                    // An id of "-1" means no real demo user is selected, so no demo_user_id header
                    // is sent for it.
                    if (currentDemoUser.id != "-1") {
                        apiHeaders["demo_user_id"] = currentDemoUser.id
                    }
                }

                return apiHeaders
            }
            return null
        }

        /**
         * This is recomputed on every access, so changes to the DC values or sign-in state take
         * effect on the next URL built.
         */
        internal val creatorServerURL: String
            get() {
                // 1 is the creator service type
                var creatorURL = ZOHOCreator.prefix + "://" + getServerURLwithDomain(1)

                val zcCreator = ZOHOCreator
                // The URL is only rewritten when OAuth is enabled and a user is signed in. If
                // OAuth is enabled but no helper is set, the !! throws here.
                if (zcCreator.oAuthImplementationEnabled && zcCreator.getZCOAuthHelper()!!.isUserSignedIn) {
                    val transformedUrl =
                        zcCreator.getZCOAuthHelper()!!.getTransformedUrl(creatorURL)
                    // A null transformed URL falls back to the plain prefix-plus-host form built
                    // above.
                    if (transformedUrl != null) {
                        creatorURL = transformedUrl
                    }
                }

                return creatorURL
            }

        /**
         * Returns the host of a service type, without a scheme, from ZOHOCreator's configured
         * names and domains and the user's DC values. The result is null only when the chosen
         * default domain is null and neither DC rule below applies.
         */
        private fun getServerURLwithDomain(serviceType: Int): String? {
            val pfx: String?
            val dclPfx: String?
            val dclBd: String?

            pfx = ZOHOUser.isPfx
            // The DC values are read from ZOHOUser on every call, so a sign-in that changes them
            // affects the next URL built.
            dclPfx = ZOHOUser.dclPfx
            dclBd = ZOHOUser.dclBd

            val zcCreator = ZOHOCreator
            var serviceName: String? = zcCreator.creatorServiceNameInUrl
            var serviceURL: String? = zcCreator.getDefaultCreatorDomain()
            // Service types 1 to 6 pick a service name and default domain. Any other value keeps
            // the creator defaults set just above.
            when (serviceType) {
                // creator
                1 -> {
                    serviceName = zcCreator.creatorServiceNameInUrl
                    serviceURL = zcCreator.getDefaultCreatorDomain()
                }

                // creator export
                2 -> {
                    serviceName = zcCreator.creatorExportServiceNameInUrl
                    serviceURL = zcCreator.creatorExportURL
                }

                // crm
                3 -> {
                    serviceName = zcCreator.crmServiceNameInUrl
                    serviceURL = zcCreator.crmURL
                }

                // contacts
                4 -> {
                    serviceName = zcCreator.contactsServiceNameInUrl
                    serviceURL = zcCreator.contactsURL
                }

                // accounts
                5 -> {
                    serviceName = zcCreator.accountsServiceNameInUrl
                    serviceURL = zcCreator.getDefaultAccountsDomain()
                }

                // maps api
                6 -> {
                    serviceName = zcCreator.mapsAPIServiceNameInUrl
                    serviceURL = zcCreator.mapsAPIURL
                }
            }

            // The DC prefix applies only when isPfx is exactly "true" and dclPfx is non-empty. The
            // host becomes "<dclPfx>-<serviceName>.<dclBd>", for example "ab" + "creator" +
            // "example.in" gives "ab-creator.example.in". When dclBd is empty, ".zoho.com" is used
            // instead.
            if (pfx != null && pfx == "true" && dclPfx != null && dclPfx
                    .isNotEmpty()
            ) {
                serviceURL = "$dclPfx-$serviceName"
                serviceURL = if (dclBd != null && dclBd
                        .isNotEmpty()
                ) {
                    "$serviceURL.$dclBd"
                } else {
                    "$serviceURL.zoho.com"
                }
            } else {
                // Without the prefix, a non-empty dclBd still replaces the configured domain with
                // "<serviceName>.<dclBd>". Otherwise the per-service default picked above is kept.
                if (dclBd != null && dclBd.isNotEmpty()) {
                    // For example serviceName "creator" with dclBd "example.in" gives
                    // "creator.example.in", with no dash prefix.
                    serviceURL = "$serviceName.$dclBd"
                }
            }

            return serviceURL
        }


        /**
         * This is built on portalDomain rather than creatorServerURL, so no DC or OAuth host
         * rewriting applies.
         */
        fun getPortalDetailsV2(portalURL: String): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            // The portal is named only by this parameter; no owner or application is sent.
            params.add(BasicNameValuePair("portal_url", portalURL))

            return URLPair(
                ZOHOCreator.prefix + "://" + ZOHOCreator.portalDomain + "/api/v2/portaldetails",
                params,
                null
            )
        }

        fun getUserDetailsURLV2(): URLPair {
            // Outside a portal (portalID 0) the request has no parameters. Inside one, applinkname
            // and sharedBy name the current application.
            val params = ZCURL.getDefaultParams()
            // In portal mode (portalID non-zero) the current application must be set, or the !!
            // throws.
            if (ZOHOCreator.portalID != 0L) {
                params.add(
                    BasicNameValuePair(
                        "applinkname",
                        ZOHOCreator.currentApplication!!.appLinkName
                    )
                )
                params.add(
                    BasicNameValuePair(
                        "sharedBy",
                        ZOHOCreator.currentApplication!!.appOwner
                    ))
            }
            val url = ZCURL.creatorServerURL + "/api/v2/user"
            return URLPair(url, params, null)
        }

        fun getPushNotificationInstallIdURLV2(): URLPair {
            val params = ZCURL.getDefaultParams()
            // In portal mode only the app link name is added, as appLinkName with a capital L,
            // unlike applinkname in getUserDetailsURLV2. The current application must be set, or
            // the !! throws.
            if (ZOHOCreator.portalID != 0L) {
                params.add(
                    BasicNameValuePair(
                        "appLinkName",
                        ZOHOCreator.currentApplication!!.appLinkName
                    )
                )
            }
            val url = ZCURL.creatorServerURL + "/api/v2/pushnotification/installid"
            return URLPair(url, params, null)
        }

        /**
         * All fields are nested under a single "data" object. regId is sent under the key "nfid".
         */
        internal fun getPushNotificationBodyJson(insId: String?, regId: String?, appOs: String?, appId: String?,
                                        sinfo:String?, nfChannel: String?, dInfo: String?): JSONObject{
            val jsonObject = JSONObject()
            val jsonObjectData = JSONObject()
            // org.json's put with a null value removes the key, so any null argument is just
            // absent from data. For example a null dInfo sends no dinfo key.
            jsonObjectData.put("appos", appOs)
            jsonObjectData.put("nfid", regId)
            jsonObjectData.put("nfchannel", nfChannel)
            jsonObjectData.put("dinfo", dInfo)
            jsonObjectData.put("insid", insId)
            jsonObjectData.put("sinfo", sinfo)
            jsonObjectData.put("appid", appId)
            jsonObject.put("data",jsonObjectData)
            return jsonObject
        }

        fun getPushNotificationRegisterDeRegisterURLV2(appOwner: String?): URLPair {
            val params = ZCURL.getDefaultParams()

            // A null appOwner falls back to the current application's owner. This can itself be
            // null when no application is set.
            val appOwneName =
                if (appOwner == null) ZOHOCreator.currentApplication?.appOwner else appOwner

            // The app link name is added only in portal mode, and there the current application
            // must be set, or the !! throws.
            if (ZOHOCreator.portalID != 0L) {
                params.add(
                    BasicNameValuePair(
                        "appLinkName",
                        ZOHOCreator.currentApplication!!.appLinkName
                    )
                )
            }

            // The owner-scoped path is only used in the individual-app flow outside a portal. The
            // owner comes from the argument or, failing that, the current application.
            val url =
                if (ZOHOCreator.isIndividualAppFlow && ZOHOCreator.portalID == 0L) "${ZCURL.creatorServerURL}/api/v2/$appOwneName/pushnotification" else "${ZCURL.creatorServerURL}/api/v2/pushnotification"

            return URLPair(url, params, null)
        }

        fun getNotificationListURLV2(
            appOwner: String?,
            appLinkName: String?,
            limit: Int
        ): URLPair {
            val params = ZCURL.getDefaultParams()

            // Uses the same owner fallback as getPushNotificationRegisterDeRegisterURLV2; here the
            // owner is only used in the app-scoped path.
            val appOwneName =
                if (appOwner == null) ZOHOCreator.currentApplication?.appOwner else appOwner

            // Here a missing current application just skips the parameter instead of throwing.
            if (ZOHOCreator.portalID != 0L && ZOHOCreator.currentApplication != null) {
                params.add(
                    BasicNameValuePair(
                        "appLinkName",
                        ZOHOCreator.currentApplication?.appLinkName
                    )
                )
            }
            // limit is always sent, on both paths; for example 50 becomes limit=50.
            params.add(BasicNameValuePair("limit", limit.toString()))
            // App-scoped logs are only requested outside a portal and when an app link name is
            // given. Otherwise the account-wide logs path is used.
            val url =
                if (ZOHOCreator.portalID == 0L && appLinkName != null) ZCURL.creatorServerURL + "/api/v2/" + appOwneName + "/" + appLinkName + "/pushnotification/logs" else ZCURL.creatorServerURL + "/api/v2/pushnotification/logs"
            return URLPair(url, params, null)
        }

        fun getRecordDetailsForNotificationURLV2(sharedBy: String, rfid: String): URLPair {
            val params = ZCURL.getDefaultParams()
            // The notification is named by rfid and the owner by sharedBy in the path; no
            // environment headers go with this request.
            params.add(BasicNameValuePair("rfid", rfid))
            val url =
                ZCURL.creatorServerURL + "/api/v2/" + sharedBy + "/pushnotification/recorddetails"
            return URLPair(url, params, null)
        }

        fun getEnableDisablePushNotificationForReportURLV2(
            zcApp: ZCApplication,
            reportLinkName: String
        ): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()

            val url =
                (ZCURL.creatorServerURL + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/report/" + reportLinkName + "/pushnotification")

            // Unlike the other push notification URLs, this one carries zcApp's environment and
            // demo-user headers.
            return URLPair(url, params, null, getDefaultHeaders(zcApp))
        }

        fun getEditAccessURLV2(workspaceName: String, appLinkName: String): URLPair {
            val params = ZCURL.getDefaultParams()

            val url =
                ZCURL.creatorServerURL + "/api/v2/" + workspaceName + "/" + appLinkName + "/editsupport"
            return URLPair(url, params, null)
        }

        /**
         * As a property getter, this builds a new URLPair with a fresh parameter list on each
         * read.
         */
        val workSpaceListURLV2: URLPair
            get() {
                val params = ZCURL.getDefaultParams()
                val url = ZCURL.creatorServerURL + "/api/v2/myworkspaces"
                return URLPair(url, params, null)
            }

        fun getSetDefaultWorkSpaceURLV2(workspaceName: String): URLPair {
            val params = ZCURL.getDefaultParams()
            val url = ZCURL.creatorServerURL + "/api/v2/" + workspaceName + "/makedefault"
            return URLPair(url, params, null)
        }

        @JvmOverloads
        fun getApplicationListURLV2(workspaceName: String? = null): URLPair {
            val params = ZCURL.getDefaultParams()
            // complete and id_required are sent as "true" on both paths.
            params.add(BasicNameValuePair("complete", "true"))
            params.add(BasicNameValuePair("id_required", "true"))
            if (workspaceName != null) {
                val url =
                    "${ZCURL.creatorServerURL}/api/v2/$workspaceName/applications"
                return URLPair(url, params, null)
            } else {
                val url = "${ZCURL.creatorServerURL}/api/v2/applications"
                return URLPair(url, params, null)
            }
        }

        fun getSectionListURLV2(zcApp: ZCApplication): URLPair {
            // appOwner is used as it is in both the language key and the path.
            val appOwner: String? = zcApp.appOwner
            val applinkname: String = zcApp.appLinkName
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("complete", "true"))
            params.add(BasicNameValuePair("id_required", "true"))
            // The locale is sent as "<language>_<country>", for example "en_US". An empty country
            // leaves a trailing underscore, as in "en_".
            params.add(
                BasicNameValuePair(
                    "zc_locale",
                    "" + ZOHOCreator.getDeviceLocale()
                        .getLanguage() + "_" + ZOHOCreator.getDeviceLocale()
                        .getCountry()
                )
            )
            // Per-app language choices are keyed as "<appLinkName>_<appOwner>", for example
            // "orders_owner1". zc_language is only sent when a choice exists.
            if (ZOHOCreator.userSelectedLanguageForApplicationHashMap[applinkname + "_" + appOwner] != null) {
                params.add(
                    BasicNameValuePair(
                        "zc_language",
                        ZOHOCreator.userSelectedLanguageForApplicationHashMap[applinkname + "_" + appOwner]
                    )
                )
            }

            val url: String = (ZCURL.creatorServerURL) + "/api/v2/" + appOwner + "/" + applinkname + "/sections"

            return URLPair(url, params, null, getDefaultHeaders(zcApp))
        }

        fun getFileDownloadURLV2(
            workspaceName: String, appLinkName: String,
            reportLinkName: String, baseRecordId: String,
            fieldLinkName: String, filePath: String,
            size: String?,
            application: ZCApplication?
        ): URLPair {
            // This overload passes no image type and no subform linked view id.
            return getFileDownloadURLV2(
                workspaceName,
                appLinkName,
                reportLinkName,
                baseRecordId,
                fieldLinkName,
                filePath,
                size,
                null,
                null,
                application
            )
        }

        fun getFileDownloadURLV2(
            workspaceName: String,
            appLinkName: String,
            reportLinkName: String,
            baseRecordId: String,
            fieldLinkName: String,
            filePath: String,
            size: String?,
            imageType: String?,
            subFormLinkedViewId: String? = null,
            application: ZCApplication? = null,
        ): URLPair {
            val params = ZCURL.getDefaultParams()

            params.add(BasicNameValuePair("filepath", filePath))
            // The record id is sent twice: as recLinkID here and as a path segment of the URL
            // below.
            params.add(BasicNameValuePair("recLinkID", baseRecordId.toString()))
            // A null or empty size or image type is left out, not sent with an empty value.
            if (!size.isNullOrEmpty()) params.add(BasicNameValuePair("size", size))
            if (!imageType.isNullOrEmpty()) params.add(
                BasicNameValuePair(
                    "imagetype", imageType
                )
            )
            // A blank subform linked view id is treated as absent.
            if (subFormLinkedViewId?.isNotBlank() == true)
            {
                params.add(BasicNameValuePair("subFormLinkedViewId", subFormLinkedViewId))
            }
            
            val url =
                ZCURL.creatorServerURL + "/api/v2/" + workspaceName + "/" + appLinkName + "/report/" + reportLinkName + "/" + baseRecordId + "/" + fieldLinkName + "/downloadfile"

            // Environment headers are only attached when an application is supplied.
            val headers = application?.let { getDefaultHeaders(it) }
            return URLPair(url, params, null, headers)
        }

        fun getExportReportAPIV2(
            zcApp: ZCApplication,
            viewLinkName: String,
            fileType: String?,
            criteria: List<String>?,
            extraParams: List<BasicNameValuePair>?,
            config: ExportConfig?
        ): URLPair {

            // Parameters are added in this order, each only when present: filetype,
            // zc_SelectedRecId, the extra params, export_config.
            val urlParams = ZCURL.getDefaultParams()

            // Only add the file type if no config is provided
            if (config == null && fileType != null) {
                // With a config, filetype is not sent; the format is carried by export_type inside
                // export_config instead.
                urlParams.add(BasicNameValuePair("filetype", fileType))
            }

            if (criteria != null) {
                // Selected record ids are joined with commas, for example ["11", "12"] gives
                // "11,12". An empty list still adds the parameter, with an empty value.
                urlParams.add(
                    BasicNameValuePair(
                        "zc_SelectedRecId",
                        criteria.joinToString(",")
                    )
                )
            }

            if (extraParams != null) {
                // Extra parameters are appended after the defaults and are not checked for
                // duplicate names.
                urlParams.addAll(extraParams)
            }

            if (config != null) {
                // Add export config as JSON string parameter
                val exportConfigJson = org.json.JSONObject()
                // The config values all go into one JSON object, which is sent as the single
                // export_config parameter at the end.
                exportConfigJson.put("file_name", config.fileName)
                exportConfigJson.put("export_type", config.exportType)
                exportConfigJson.put("filter_type", config.filterType)
                // A null or empty column list sends no selected_columns key at all, not an empty
                // array.
                if (!config.selectedColumns.isNullOrEmpty()) {
                    val columnsArray = org.json.JSONArray()
                    config.selectedColumns?.forEach { columnsArray.put(it) }
                    exportConfigJson.put("selected_columns", columnsArray)
                }
                exportConfigJson.put("is_password_protected", config.isPasswordProtected)
                // The same password is sent as both password and confirm_password, so the two
                // always match.
                if (config.isPasswordProtected) {
                    exportConfigJson.put("password", config.password)
                    exportConfigJson.put("confirm_password", config.password)
                }
                // device_type comes from ZOHOCreator and is sent with every config, whatever the
                // export type.
                exportConfigJson.put("device_type", ZOHOCreator.deviceType)

                // Add page layout settings for PDF export
                if (config.exportType == "pdf") {
                    exportConfigJson.put("pdf_display_type", config.pdfDisplayType)
                    exportConfigJson.put("paper_size", config.paperSize)
                    exportConfigJson.put("orientation", config.orientation)
                    exportConfigJson.put("scaling_type", config.scalingType)

                    // Add custom scaling value if applicable
                    if (config.scalingType == 3) {
                        // Only scalingType 3 sends scaling_value; for any other type the value is
                        // not sent.
                        exportConfigJson.put("scaling_value", config.scalingValue)
                    }

                    // Add headers and footers
                    val headersArray = org.json.JSONArray()
                    // There is one entry per position key, in the map's iteration order. A missing
                    // pair value goes in as null, which org.json drops from the object.
                    for (position in config.headers.keys) {
                        val headerObj = org.json.JSONObject()
                        headerObj.put("position", position)
                        headerObj.put("type", config.headers[position]?.first)
                        headerObj.put("value", config.headers[position]?.second)
                        headersArray.put(headerObj)
                    }

                    val footersArray = org.json.JSONArray()
                    // Footers follow the same rule as headers: one object per position key, with
                    // null parts left out.
                    for (position in config.footers.keys) {
                        val footerObj = org.json.JSONObject()
                        footerObj.put("position", position)
                        footerObj.put("type", config.footers[position]?.first)
                        footerObj.put("value", config.footers[position]?.second)
                        footersArray.put(footerObj)
                    }

                    // Both arrays are sent even when empty; with no header entries, header_content
                    // is [].
                    exportConfigJson.put("header_content", headersArray)
                    exportConfigJson.put("footer_content", footersArray)

                    // Add margin configuration
                    val marginObj = org.json.JSONObject()
                    // The four margins are always sent together under margin, for PDF exports
                    // only.
                    marginObj.put("left", config.marginLeft)
                    marginObj.put("right", config.marginRight)
                    marginObj.put("top", config.marginTop)
                    marginObj.put("bottom", config.marginBottom)
                    exportConfigJson.put("margin", marginObj)
                }

                // Add the JSON object as a string parameter
                urlParams.add(BasicNameValuePair("export_config", exportConfigJson.toString()))
            }

            val headers: HashMap<String, String>? = getDefaultHeaders(zcApp)
            // The report is named in the path, and the headers follow zcApp's current environment
            // and demo user.
            val url =
                (ZCURL.creatorServerURL) + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/report/" + viewLinkName + "/export"
            return URLPair(url, urlParams, null, headers)
        }

        fun getHeaderForForm(application: ZCApplication?): HashMap<String, String>? {
            // Returns null both for a null application and for an application in production.
            return application?.let { getDefaultHeaders(it) }
        }

        /**
         * The caller supplies the full server base, so no prefix or DC handling is applied.
         */
        fun getOnPremiseClientDetailsURL(serverURL: String): URLPair {
            return URLPair(
                (serverURL + "/api/v2/onPremiseClientDetails"),
                ZCURL.getDefaultParams(),
                null
            )
        }

        fun getComponentDetailFetchUrl(
            zcApp: ZCApplication,
            compLinkNameList: List<String>
        ): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            params.add(BasicNameValuePair("id_required", "true"))
            params.add(BasicNameValuePair("complete", "true"))
            // Link names are joined with commas, so ["a", "b"] gives "a,b"; an empty list sends an
            // empty value.
            params.add(BasicNameValuePair("components", compLinkNameList.joinToString(",")))
            // From here on, URLs use this class's own creatorServerURL rather than the one on
            // ZCURL.
            val url: String =
                creatorServerURL + "/api/v2/" + zcApp.appOwner + "/" + zcApp.appLinkName + "/components"
            return URLPair(url, params, null, getDefaultHeaders(zcApp))
        }

        fun getDemoUsersListUrl(
            workspaceName: String,
            appLinkName: String,
            env: ZCEnvironment
        ): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            // Unlike getEnvironmentHeaders, this always sends the environment header, production
            // included, and never adds a demo user id.
            val headers = hashMapOf<String, String>()
            headers["environment"] =
                APIHeaderConstants.ZCEnvironmentValues.getValue(env)
            // The workspace name takes the owner's place in the path.
            val url: String =
                creatorServerURL + "/api/v2/" + workspaceName + "/" + appLinkName + "/demousers"
            return URLPair(url, params, null, headers)
        }

        fun getBlueprintInfoURL(
            appOwnerName: String,
            appLinkName: String,
            reportLinkName: String,
            recordID: String
        ): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            // No environment headers are attached here, unlike the connection URLs below.
            val url: String =
                creatorServerURL + "/api/v2/" + appOwnerName + "/" + appLinkName + "/report/" + reportLinkName + "/" + recordID + "/transitions"
            return URLPair(url, params, null)
        }

        fun getBlueprintExecuteURL(
            appOwnerName: String,
            appLinkName: String,
            reportLinkName: String
        ): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            // The execute path names only the report; no record id is in this URL.
            val url =
                creatorServerURL + "/api/v2/" + appOwnerName + "/" + appLinkName + "/report/" + reportLinkName + "/blueprint/execute"
            return URLPair(url, params, null)
        }

        fun getConnectionReferencesUrl(zcApplication: ZCApplication): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            // The connection URLs all carry the application's environment headers; they differ
            // only in the path after the application.
            val url =
                creatorServerURL + "/api/v2/" + zcApplication.appOwner + "/" + zcApplication.appLinkName + "/connection/references"
            return URLPair(url, params, null, getDefaultHeaders(zcApplication))
        }

        fun getComponentsUrlForConnection(
            zcApplication: ZCApplication,
            zcConnection: ZCConnection
        ): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            // The connection is named by its link name; references here are listed for this one
            // connection.
            val url =
                creatorServerURL + "/api/v2/" + zcApplication.appOwner + "/" + zcApplication.appLinkName + "/connection/" + zcConnection.connectionLinkName + "/references"
            return URLPair(url, params, null, getDefaultHeaders(zcApplication))
        }

        fun getAuthorizationsUrlForConnection(
            zcApplication: ZCApplication, zcConnection: ZCConnection
        ): URLPair {

            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            // Builds the same URL as getCreateAuthorizationUrlForConnection.
            val url =
                creatorServerURL + "/api/v2/" + zcApplication.appOwner + "/" + zcApplication.appLinkName + "/connection/" + zcConnection.connectionLinkName + "/authorisation"
            return URLPair(url, params, null, getDefaultHeaders(zcApplication))
        }

        fun getServiceAuthParamsUrlForConnectionAuthorization(
            zcApplication: ZCApplication,
            zcConnection: ZCConnection,
        ): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            // The connection's authparams path, which getOptionsUrlForConnection extends with a
            // field link name.
            val url =
                creatorServerURL + "/api/v2/" + zcApplication.appOwner + "/" + zcApplication.appLinkName + "/connection/" + zcConnection.connectionLinkName + "/authparams"
            return URLPair(url, params, null, getDefaultHeaders(zcApplication))
        }

        fun getReuseAuthorizationUrlForConnection(
            zcApplication: ZCApplication,
            zcConnection: ZCConnection,
            zcConnectionAuthorizationData: ZCConnectionAuthorizationData
        ): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            // The authorisation to reuse is named by its id, as the last path segment.
            val url =
                creatorServerURL + "/api/v2/" + zcApplication.appOwner + "/" + zcApplication.appLinkName + "/connection/" + zcConnection.connectionLinkName + "/authorisation/" + zcConnectionAuthorizationData.id
            return URLPair(url, params, null, getDefaultHeaders(zcApplication))
        }

        fun getCreateAuthorizationUrlForConnection(
            zcApplication: ZCApplication, zcConnection: ZCConnection
        ): URLPair {
            val params: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()
            val url =
                creatorServerURL + "/api/v2/" + zcApplication.appOwner + "/" + zcApplication.appLinkName + "/connection/" + zcConnection.connectionLinkName + "/authorisation"
            return URLPair(url, params, null, getDefaultHeaders(zcApplication))
        }

        fun getOptionsUrlForConnection(
            zcApplication: ZCApplication,
            zcConnection: ZCConnection,
            fieldLinkName: String,
            params: List<BasicNameValuePair>?,
        ): URLPair {
            val urlParams: MutableList<BasicNameValuePair> = ZCURL.getDefaultParams()

            if (params != null) {
                // The caller's params are copied after the empty defaults, so the list passed in
                // is never changed.
                urlParams.addAll(params)
            }
            // fieldLinkName picks the authparams field whose options are requested.
            val url =
                creatorServerURL + "/api/v2/" + zcApplication.appOwner + "/" + zcApplication.appLinkName + "/connection/" + zcConnection.connectionLinkName + "/authparams/" + fieldLinkName + "/options"
            return URLPair(url, urlParams, null, getDefaultHeaders(zcApplication))
        }

        /**
         * Generates a URL pair for downloading files from Stratus storage.
         *
         * @param stratusUrl The Stratus download URL.
         * @param headerJsonData JSON string sent as the x-stratus-extra header.
         * @return URLPair with the download URL and x-stratus-extra header, or null if the URL is blank.
         */
        fun getStratusDownloadUrlForARModel(stratusUrl: String, headerJsonData: String): URLPair? {
            // A blank URL returns null instead of a pair, so callers must handle that case.
            return if (stratusUrl.isBlank()) null
            else ZCURL.getUrlPairFromString(
                stratusUrl, null, hashMapOf(
                    "x-stratus-extra" to headerJsonData
                )
            )
        }
    }
