/*
 * Builds URLPair request descriptors for page components. Each function picks an endpoint under
 * the Creator server URL and fills a parameter list that starts from ZCURL defaults. Most
 * functions also attach a ZCAPI label and the default headers of the component's app. Nothing is
 * sent from here; callers get back the URL, parameters, optional ZCAPI and headers. No state is
 * kept between calls, but the language-aware builders read the device locale and a per-application
 * language map from ZOHOCreator each time they run.
 */
package com.zoho.creator.framework.api

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.page.ZCJSWidgetRequest
import com.zoho.creator.framework.utils.BasicNameValuePair
import com.zoho.creator.framework.utils.URLPair
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZCURL
import com.zoho.creator.framework.utils.ZOHOCreator

object PageAPI {

    object V1 {

        /**
         * Starts from the shared-by parameters for appOwner instead of the plain defaults. It then
         * adds the app and view link names and zc_locale as language_country, for example "en_US".
         * Caller params go last, so a duplicate name is sent twice rather than replaced. No
         * headers are passed to URLPair.
         */
        fun htmlViewURL(appLinkName: String, viewLinkName: String, appOwner: String, params: MutableList<BasicNameValuePair>?): URLPair {
            var zcapi = ZCAPI("Html View", appLinkName, appOwner, ZCComponentType.PAGE, viewLinkName, null)
            val defaultParams = ZCURL.getSharedByParamsWithOwner(appOwner)
            defaultParams.add(BasicNameValuePair("appLinkName", appLinkName))
            defaultParams.add(BasicNameValuePair("viewLinkName", viewLinkName))
            defaultParams.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().language + "_" + ZOHOCreator.getDeviceLocale().country))
            // The map key is appLinkName, an underscore, then appOwner, so app "crm" owned by
            // "owner1" is looked up as "crm_owner1". Unlike the V2 builders, any non-null value is
            // sent here, including a blank one or "def".
            if (ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName + "_" + appOwner) != null) {
                defaultParams.add(BasicNameValuePair("zc_language", ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(appLinkName + "_" + appOwner)))
            }
            if (params != null) {
                defaultParams.addAll(params)
            }
            return URLPair(ZCURL.getCreatorServerURL() + "/showHtmlViewApi.do", defaultParams, zcapi)
        }
    }

    object V2 {

        /**
         * Sends zc_locale, and zc_language when the rule below allows it. It then appends
         * queryParams after the defaults and targets the getMobilePage endpoint with the app's
         * default headers.
         */
        fun getPageURL(zcComponent: ZCComponent, queryParams: MutableList<BasicNameValuePair>): URLPair {
            val appOwner = zcComponent.getAppOwner()
            val applinkName = zcComponent.getAppLinkName()
            val componentLinkName = zcComponent.getComponentLinkName()
            val headers = ZCURL.getDefaultHeaders(zcComponent.getZCApp())
            var zcapi = ZCAPI("Page content fetch api", applinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            val defaultParams = ZCURL.getDefaultParams();
            defaultParams.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().language + "_" + ZOHOCreator.getDeviceLocale().country))
            // Skips zc_language when the stored value is null, empty, whitespace-only or exactly
            // "def"; any other string, such as "fr", is sent as is.
            if (!ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(applinkName + "_" + appOwner).isNullOrBlank() && ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(applinkName + "_" + appOwner) != "def") {
                defaultParams.add(BasicNameValuePair("zc_language", ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(applinkName + "_" + appOwner)))

            }
            defaultParams.addAll(queryParams);
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/${appOwner}/${applinkName}/${componentLinkName}/getMobilePage", defaultParams, zcapi, headers);
        }

        /**
         * Adds no locale or language parameters, only the defaults followed by the caller's
         * queryParams, and sends them with the app's default headers.
         */
        fun getUpdatedZMLFetchURL(zcComponent: ZCComponent, queryParams: MutableList<BasicNameValuePair>): URLPair {
            val appOwner = zcComponent.getAppOwner()
            val applinkName = zcComponent.getAppLinkName()
            val componentLinkName = zcComponent.getComponentLinkName()
            val headers = ZCURL.getDefaultHeaders(zcComponent.getZCApp())
            var zcapi = ZCAPI("Get updated XML for Page", applinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            val defaultParams = ZCURL.getDefaultParams()
            defaultParams.addAll(queryParams)
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/${appOwner}/${applinkName}/${componentLinkName}/updatedzml", defaultParams, zcapi, headers)
        }

        /**
         * Same parameters as getUpdatedZMLFetchURL, but the path goes under /temp/ and ends in
         * getupdatedzml. No headers argument is given to URLPair.
         */
        fun getUpdatedZMLFetchTempURL(zcComponent: ZCComponent, queryParams: MutableList<BasicNameValuePair>): URLPair {
            val appOwner = zcComponent.getAppOwner()
            val applinkName = zcComponent.getAppLinkName()
            val componentLinkName = zcComponent.getComponentLinkName()
            var zcapi = ZCAPI("Get updated XML for Page", applinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            val defaultParams = ZCURL.getDefaultParams()
            defaultParams.addAll(queryParams)
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/temp/${appOwner}/${applinkName}/${componentLinkName}/getupdatedzml", defaultParams, zcapi)
        }

        /**
         * Builds the call for a page element's action. elementId is always sent, and args falls
         * back to "{}" when zmlArgument is null or empty, so the server always gets an args value.
         * The ZCAPI detail string embeds the raw argument, which appears as "null" when
         * zmlArgument is null. Unlike the other mobileapi builders here, this path has a /page/
         * segment.
         */
        fun getExecuteFunctionURLForZMLPage(zcComponent: ZCComponent, elementId: String, zmlArgument: String?, zmlConfiguration: String?): URLPair {
            val appOwner = zcComponent.getAppOwner()
            val applinkName = zcComponent.getAppLinkName()
            val componentLinkName = zcComponent.getComponentLinkName()
            val headers = ZCURL.getDefaultHeaders(zcComponent.getZCApp())
            var zcapi = ZCAPI("Execute ZML Function", applinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, "${elementId} ; args = $zmlArgument")
            val defaultParams = ZCURL.getDefaultParams();
            defaultParams.add(BasicNameValuePair("elementId", elementId))
            if (zmlArgument != null && zmlArgument.isNotEmpty()) {
                defaultParams.add(BasicNameValuePair("args", zmlArgument))
            } else {
                defaultParams.add(BasicNameValuePair("args", "{}"))
            }

            // config is sent only when a non-empty configuration string is supplied; otherwise the
            // parameter is left out entirely.
            if (zmlConfiguration != null && zmlConfiguration.isNotEmpty()) {
                defaultParams.add(BasicNameValuePair("config", zmlConfiguration))
            }
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/${appOwner}/${applinkName}/page/${componentLinkName}/pageNewBtnAction", defaultParams, zcapi, headers);
        }

        /**
         * Passes null as the ZCAPI, so this request carries no API label; only fileName is added
         * to the defaults.
         */
        fun getMyLibraryImageSourceDownloadUrlForPage(zcComponent: ZCComponent, fileName: String): URLPair {
            val defaultParams = ZCURL.getDefaultParams()
            defaultParams.add(BasicNameValuePair("fileName", fileName))
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/${zcComponent.getAppOwner()}/${zcComponent.getAppLinkName()}/${zcComponent.getComponentLinkName()}/pageImage", defaultParams, null, ZCURL.getDefaultHeaders(zcComponent.getZCApp()))
        }

        fun getExternalDataURLForZMLPage(zcComponent: ZCComponent, params: MutableList<BasicNameValuePair>): URLPair {
            val appOwner = zcComponent.getAppOwner()
            val applinkName = zcComponent.getAppLinkName()
            val componentLinkName = zcComponent.getComponentLinkName()
            val headers = ZCURL.getDefaultHeaders(zcComponent.getZCApp())
            var zcapi = ZCAPI("External page data fetch api", applinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            // Unlike the other builders, this appends the defaults onto the caller's own list and
            // returns that list. The caller's params therefore come first, and the caller's list
            // is changed by the call.
            params.addAll(ZCURL.getDefaultParams())
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/${appOwner}/${applinkName}/${componentLinkName}/externalpagedata", params, zcapi, headers)


        }

        /**
         * The temp variant also changes the caller's list in the same way. Its path is under
         * /temp/ ending in getexternalpagedata, and it passes no headers.
         */
        fun getExternalDataTempURLForZMLPage(zcComponent: ZCComponent, params: MutableList<BasicNameValuePair>): URLPair {
            val appOwner = zcComponent.getAppOwner()
            val applinkName = zcComponent.getAppLinkName()
            val componentLinkName = zcComponent.getComponentLinkName()
            var zcapi = ZCAPI("External page data fetch api", applinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            params.addAll(ZCURL.getDefaultParams())
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/temp/${appOwner}/${applinkName}/${componentLinkName}/getexternalpagedata", params, zcapi)


        }


        /**
         * Same parameters and language rule as getPageURL; only the endpoint differs, ending in
         * getPageZml.
         */
        fun getZMLPageFetchURL(zcComponent: ZCComponent, queryParams: MutableList<BasicNameValuePair>): URLPair {
            val appOwner = zcComponent.getAppOwner()
            val applinkName = zcComponent.getAppLinkName()
            val componentLinkName = zcComponent.getComponentLinkName()
            val headers = ZCURL.getDefaultHeaders(zcComponent.getZCApp())
            var zcapi = ZCAPI("Page content fetch api", applinkName, appOwner, ZCComponentType.ZML_PAGE, componentLinkName, null)
            val defaultParams = ZCURL.getDefaultParams();
            defaultParams.add(BasicNameValuePair("zc_locale", ZOHOCreator.getDeviceLocale().language + "_" + ZOHOCreator.getDeviceLocale().country))
            if (!ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(applinkName + "_" + appOwner).isNullOrBlank() && ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(applinkName + "_" + appOwner) != "def") {
                defaultParams.add(BasicNameValuePair("zc_language", ZOHOCreator.getUserSelectedLanguageForApplicationHashMap().get(applinkName + "_" + appOwner)))

            }
            defaultParams.addAll(queryParams);
            return URLPair(ZCURL.getCreatorServerURL() + "/mobileapi/v2/${appOwner}/${applinkName}/${componentLinkName}/getPageZml", defaultParams, zcapi, headers);
        }

        /**
         * Uses the /api/v2/ path family rather than /mobileapi/v2/. The model key is sent as
         * filepath, with no ZCAPI label.
         */
        fun getARModelDownloadURL(zcComponent: ZCComponent, modelFileKey: String): URLPair {
            val defaultParams = ZCURL.getDefaultParams()
            defaultParams.add(BasicNameValuePair("filepath", modelFileKey))
            return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + zcComponent.getAppOwner() + "/" + zcComponent.getAppLinkName() + "/page/" + zcComponent.getComponentLinkName() + "/ARdownload", defaultParams, null, ZCURL.getDefaultHeaders(zcComponent.getZCApp()));

        }

        fun getARMarkersDownloadUrl(zcComponent: ZCComponent, arSetIds: List<String>): URLPair {
            val defaultParams = ZCURL.getDefaultParams();
            // The ids are joined with commas, so ["a", "b"] becomes "a,b". An empty list sends an
            // empty ar_set_ids value.
            defaultParams.add(BasicNameValuePair("ar_set_ids", arSetIds.joinToString(",")))
            return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + zcComponent.getAppOwner() + "/" + zcComponent.getAppLinkName() + "/page/" + zcComponent.getComponentLinkName() + "/ARmarkers", defaultParams, null, ZCURL.getDefaultHeaders(zcComponent.getZCApp()));

        }

        /**
         * Same shape as getARMarkersDownloadUrl, built from the defaults plus the comma-joined
         * ids, but the path ends in ARsets.
         */
        fun getARSetsDetailUrl(zcComponent: ZCComponent, arSetIds: List<String>): URLPair {
            val defaultParams = ZCURL.getDefaultParams();
            defaultParams.add(BasicNameValuePair("ar_set_ids", arSetIds.joinToString(",")))
            return URLPair(ZCURL.getCreatorServerURL() + "/api/v2/" + zcComponent.getAppOwner() + "/" + zcComponent.getAppLinkName() + "/page/" + zcComponent.getComponentLinkName() + "/ARsets", defaultParams, null, ZCURL.getDefaultHeaders(zcComponent.getZCApp()));

        }
    }

    /**
     * serverURL holds the query parameters, not a URL. The final URL is the base chosen below
     * followed by request.path as given. For example, an empty host with path "api/x" gives the
     * server URL, then "/api/x". The request goes out with the app's default headers and no ZCAPI.
     */
    fun getURLForJSWidgetRequest(zcComponent: ZCComponent, request: ZCJSWidgetRequest): URLPair {
        var serverURL = ZCURL.getDefaultParams()

        // An empty host falls back to the Creator server URL with a trailing slash. Otherwise the
        // slash-ended prefix is joined directly to request.host, so any separator before the path
        // must come from host or path.
        val creatorServerUrl = if (request.host.isEmpty()) {
            ZCURL.getCreatorServerURL() + "/"
        } else {
            ZCURL.getPrefixWithSlash() + request.host
        }
        // The params string is parsed into name-value pairs only when it is non-null and not
        // blank; otherwise just the defaults are sent.
        if (request.params.isNullOrBlank().not()) {
            serverURL.addAll(ZOHOCreator.getQueryStringParams(request.params, true))
        }
        return URLPair(creatorServerUrl + request.path, serverURL, null, ZCURL.getDefaultHeaders(zcComponent.getZCApp()))
    }
}
