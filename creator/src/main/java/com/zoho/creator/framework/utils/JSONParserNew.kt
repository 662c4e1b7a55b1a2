/*
 * Turns JSON text from the server into the framework's model objects: sections with their
 * components, applications, workspaces, demo users, notifications, portals, file uploads and
 * connection forms. Nearly every public parser first passes the text through parseSuccess, which
 * turns non-JSON text or a failure code into a ZCException, and then reads fields with a default
 * for whatever is absent. parseComponent, parseWorkSpaces, parseChoices and parseEnvironment are
 * shared by several parsers, so changing one alters every response that nests that shape. The
 * section list parser also writes app-wide state through ZCTheme and ZOHOCreator properties, not
 * only the returned sections. Only the notification list, on-premise client details and
 * authorization creation parsers swallow errors; the others let them reach the caller.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.AppListInfo
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCDemoUser
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.ZCTranslation
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the V2 JSON responses. Every answer carries "code" (3000 is success); a failure carries
 * "message". The shapes are documented at each function; the creator server stand-in writes them.
 */
object JSONParserNew {

    /**
     * Also the fallback in parseSuccess, so a response with no "code" field at all counts as a
     * success.
     */
    private const val SUCCESS_CODE = 3000

    /**
     * User-facing error text is looked up by key in the resource strings rather than written as
     * literals here.
     */
    private fun resourceString(key: String): String = ZOHOCreator.getResourceString().getString(key)

    /** The object of a response, or a ZCException for text that is no JSON or a failure code. */
    @Throws(ZCException::class)
    internal fun parseSuccess(response: String?): JSONObject {
        // A null response is parsed as an empty string, which is not a JSON object, so null and
        // non-JSON text both end as the same ZCException, with the parser's own message kept in
        // the details.
        val json = try {
            JSONObject(response ?: "")
        } catch (e: JSONException) {
            throw ZCException(resourceString("an_error_has_occured"), ZCException.GENERAL_ERROR, "Response is not JSON: " + e.message)
        }
        // Example: {"code":4000,"message":"Denied"} throws a ZCException with message "Denied" and
        // apiStatusCode 4000, while {"result":1} passes because the code falls back to success.
        val code = json.optInt("code", SUCCESS_CODE)
        if (code != SUCCESS_CODE) {
            // When a failure carries no "message", the generic resource text is used instead.
            val exception = ZCException(json.optString("message", resourceString("an_error_has_occured")), ZCException.GENERAL_ERROR, "Error code: $code")
            // The exception type stays GENERAL_ERROR; the server's own code survives only in
            // apiStatusCode.
            exception.apiStatusCode = code
            throw exception
        }
        return json
    }

    /**
     * Unlike optString, this gives Kotlin null both for a missing key and for an explicit JSON
     * null, so absent text fields stay null in the model instead of becoming a default string.
     */
    private fun JSONObject.string(name: String): String? = if (has(name) && !isNull(name)) getString(name) else null

    /**
     * Null or empty text gives null, and text that does not fit the pattern also gives null
     * instead of an exception, so one bad date never fails a whole response.
     */
    private fun parseDate(value: String?, format: String): Date? {
        if (value.isNullOrEmpty()) {
            return null
        }
        return try {
            // A new formatter is made on each call because SimpleDateFormat keeps mutable parse
            // state and is not thread-safe; Locale.ENGLISH keeps parsing independent of the device
            // locale.
            SimpleDateFormat(format, Locale.ENGLISH).parse(value)
        } catch (e: java.text.ParseException) {
            null
        }
    }

    private fun parseEnvironment(value: String?): ZCEnvironment {
        // Enum names are matched ignoring case, so "production" and "PRODUCTION" both match; null,
        // empty or unknown names give PRODUCTION.
        return ZCEnvironment.values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: ZCEnvironment.PRODUCTION
    }

    /**
     * {"code":3000, "license_enabled":bool, "evaluationDays":"n", "theme":1-9, "layout":1|3|5|6|100,
     * "features":{"offline":bool}, "languages":{"type":"2","default":"en","values":[{"name","is_rtl"}]},
     * "sections":[{"id","link_name","display_name","is_hidden","icon","icon_type","icon_class","is_approval",
     * "modified_time":"yyyy-MM-dd HH:mm:ss.S","components":[component...]}]}. The rules are the XML
     * section list's: license_enabled other than true stops with code 3, themes outside 1..9 are 1,
     * unknown layouts are 1, hidden components go to the hidden list.
     */
    @Throws(ZCException::class)
    fun parseForSectionListV2(response: String, zcApp: ZCApplication): MutableList<ZCSection> {
        // A failure code stops here, before any global theme or property state is touched.
        val json = parseSuccess(response)
        // Only an explicit value other than true stops parsing; a response without license_enabled
        // goes on.
        if (json.has("license_enabled") && !json.optBoolean("license_enabled", false)) {
            throw ZCException(resourceString("please_subscribe_to_professional_edition_and_get_access"), 3)
        }
        if (json.has("evaluationDays")) {
            // Kept as text in the global property store, not on the application.
            ZOHOCreator.setProperty("evaluationDays", json.getString("evaluationDays"))
        }
        // Without "theme", both the app's theme fields and the global theme keep their previous
        // values.
        if (json.has("theme")) {
            var theme = json.optInt("theme", 1)
            // Example: 0 or 12 becomes 1, while 9 is kept.
            if (theme !in 1..9) {
                theme = 1
            }
            ZCTheme.setAppTheme(theme)
            zcApp.themeColor = theme
            zcApp.actualThemeColor = theme
        }
        // The layout is always set, defaulting to 1; hasLayout separately tells ZCTheme whether
        // the server sent one at all.
        val hasLayout = json.has("layout")
        var layout = json.optInt("layout", 1)
        // Example: layout 4 becomes 1, while 100 is kept.
        if (layout !in listOf(1, 3, 5, 6, 100)) {
            layout = 1
        }
        ZCTheme.setSectionListingType(layout)
        zcApp.sectionListLayoutType = layout
        ZCTheme.setSectionsLayoutAvailable(hasLayout)
        // The translation is replaced only when a "languages" object is present; each value must
        // have "name", otherwise getString throws a JSONException that is not wrapped in a
        // ZCException.
        json.optJSONObject("languages")?.let { languages ->
            val configurations = ArrayList<ZCTranslation.LanguageConfiguration>()
            val values = languages.optJSONArray("values") ?: JSONArray()
            for (i in 0 until values.length()) {
                val value = values.getJSONObject(i)
                configurations.add(ZCTranslation.LanguageConfiguration(value.getString("name"), value.optBoolean("is_rtl", false)))
            }
            zcApp.translation = ZCTranslation(languages.optString("type", "2"), configurations, languages.optString("default", ""))
        }
        // A missing "features" object or "offline" flag both mean no offline support.
        zcApp.isOfflineSupported = json.optJSONObject("features")?.optBoolean("offline", false) ?: false
        val sections = ArrayList<ZCSection>()
        val sectionsJson = json.optJSONArray("sections") ?: JSONArray()
        for (i in 0 until sectionsJson.length()) {
            val sectionJson = sectionsJson.getJSONObject(i)
            val isApproval = sectionJson.optBoolean("is_approval", false)
            // Approval sections ignore the server's link_name and all share one fixed link name.
            val linkName = if (isApproval) "zc_mobile_link_name__approval_section" else sectionJson.string("link_name")
            // A missing id becomes "-1", and a modified_time that is absent or unparseable becomes
            // a null date.
            val section = ZCSection(zcApp, sectionJson.string("display_name"), linkName, sectionJson.optBoolean("is_hidden", false),
                sectionJson.optString("id", "-1"), parseDate(sectionJson.string("modified_time"), "yyyy-MM-dd HH:mm:ss.S"), isApproval)
            section.setIconUnicodeValue(sectionJson.optString("icon", ""), sectionJson.optInt("icon_type", 1))
            section.iconClassName = sectionJson.string("icon_class")
            val visible = ArrayList<ZCComponent>()
            val hidden = ArrayList<ZCComponent>()
            val componentsJson = sectionJson.optJSONArray("components") ?: JSONArray()
            for (j in 0 until componentsJson.length()) {
                // Unsupported component types come back null and are left out of both lists.
                val component = parseComponent(zcApp, componentsJson.getJSONObject(j)) ?: continue
                if (component.isComponentHidden) hidden.add(component) else visible.add(component)
            }
            section.addComponents(visible)
            section.hiddenComponents = hidden
            // True also when the section has no components at all, e.g. an empty components array,
            // and when every component is hidden.
            section.isAllComponentsHidden = visible.isEmpty()
            sections.add(section)
        }
        return sections
    }

    /**
     * A component: {"id","link_name","display_name","type":"form|report|calendar|...","sequence",
     * "is_hidden","notification","icon","icon_type","icon_class","stateless","default_date":"yyyy-MM-dd",
     * "latitude","longitude","radius","units","is_custom_location"}; unsupported types give null.
     */
    internal fun parseComponent(zcApp: ZCApplication, json: JSONObject): ZCComponent? {
        // Whether the mapped type is supported is decided by ZCComponent; an unsupported one
        // returns null, which callers skip.
        val type = ZCComponentType.getComponentType(json.string("type"))
        if (!ZCComponent.isCompTypeSupported(type)) {
            return null
        }
        // A missing sequence becomes -1, and missing display or link names become empty strings.
        val component = ZCComponent(zcApp, type, json.optString("display_name", ""), json.optString("link_name", ""), json.optInt("sequence", -1))
        component.componentID = json.optString("id", "-1")
        component.isComponentHidden = json.optBoolean("is_hidden", false)
        component.isNotificationEnabled = json.optBoolean("notification", false)
        component.isStateLessForm = json.optBoolean("stateless", false)
        component.setIconUnicodeValue(json.optString("icon", ""), json.optInt("icon_type", 1))
        component.iconClassName = json.string("icon_class")
        // default_date is passed on as raw text or null; converting it is left to setDefaultDate.
        component.setDefaultDate(json.string("default_date"))
        // When absent, the location fields default to 0.0 and 0.0, a radius of "100" (kept as
        // text) and units 1.
        component.latitude = json.optDouble("latitude", 0.0)
        component.longitude = json.optDouble("longitude", 0.0)
        component.mapRadius = json.optString("radius", "100")
        component.distanceUnit = json.optInt("units", 1)
        component.isCustomLocation = json.optBoolean("is_custom_location", false)
        return component
    }

    /** {"code":3000,"components":[component...]}: the components asked for, in the server's order. */
    @Throws(ZCException::class)
    fun parseComponentsDetailsResponse(zcApp: ZCApplication, compLinkNameList: List<String>, response: String): MutableList<ZCComponent> {
        // A missing components array gives an empty result.
        val array = parseSuccess(response).optJSONArray("components") ?: JSONArray()
        val components = ArrayList<ZCComponent>()
        for (i in 0 until array.length()) {
            val component = parseComponent(zcApp, array.getJSONObject(i)) ?: continue
            // An empty filter keeps every supported component; otherwise only those whose link
            // name is in the list are kept, in response order rather than list order, and a
            // duplicate in the response appears twice.
            if (compLinkNameList.isEmpty() || compLinkNameList.contains(component.componentLinkName)) {
                components.add(component)
            }
        }
        return components
    }

    /**
     * {"code":3000,"applications":[{"application_id","workspace_name","workspace_id","link_name",
     * "application_name","category","is_owner","theme","icon_type","icon_text","created_time":
     * "yyyy-MM-dd HH:mm:ss","created_by","date_format","time_zone","shared_group","environments":[..]}],
     * "workspaces":[{workspace...}]}
     */
    @Throws(ZCException::class)
    fun parseApplicationListV2(workSpace: ZCWorkSpace?, response: String): AppListInfo {
        val json = parseSuccess(response)
        val apps = ArrayList<ZCApplication>()
        val array = json.optJSONArray("applications") ?: JSONArray()
        for (i in 0 until array.length()) {
            val app = array.getJSONObject(i)
            // The workspace name falls back to the given workspace's name and then to "";
            // created_time uses a pattern without fractional seconds.
            val application = ZCApplication(app.optString("workspace_name", workSpace?.name ?: ""), app.string("application_name"),
                app.string("link_name"), app.optBoolean("is_owner", false), parseDate(app.string("created_time"), "yyyy-MM-dd HH:mm:ss"))
            application.applicationID = app.optString("application_id", "-1")
            // Same fallback as the workspace name: the item's id, then the given workspace's id,
            // then "".
            application.workspaceId = app.optString("workspace_id", workSpace?.workSpaceId ?: "")
            application.appCategory = app.optInt("category", 1)
            // Same clamp as the section list: e.g. theme 10 becomes 1, and the clamped value goes
            // into all three theme fields.
            var theme = app.optInt("theme", 1)
            if (theme !in 1..9) {
                theme = 1
            }
            application.themeColor = theme
            application.actualThemeColor = theme
            application.themeColorFromResponse = theme
            application.appIconType = app.optInt("icon_type", 1)
            application.appIconText = app.string("icon_text")
            application.createdBy = app.string("created_by")
            application.dateFormat = app.string("date_format")
            application.timeZone = app.string("time_zone")
            application.appSharedGroupName = app.string("shared_group")
            // Each environment name goes through parseEnvironment, so unknown names become
            // PRODUCTION; without the array, listOfEnvironments is left untouched.
            app.optJSONArray("environments")?.let { environments ->
                application.listOfEnvironments = (0 until environments.length()).map { parseEnvironment(environments.getString(it)) }
            }
            apps.add(application)
        }
        // Workspaces come from the same response, and a missing array gives an empty list.
        return AppListInfo(apps, parseWorkSpaces(json.optJSONArray("workspaces")))
    }

    /**
     * A null array gives an empty list; every entry needs workspace_id and workspace_name or
     * getString throws. One workspace is made per element in array order, which
     * parseWorkSpaceListV2 relies on to match by position.
     */
    private fun parseWorkSpaces(array: JSONArray?): MutableList<ZCWorkSpace> {
        val workSpaces = ArrayList<ZCWorkSpace>()
        if (array == null) {
            return workSpaces
        }
        for (i in 0 until array.length()) {
            val ws = array.getJSONObject(i)
            val workSpace = ZCWorkSpace(ws.getString("workspace_id"), ws.getString("workspace_name"), ws.optBoolean("is_default", false),
                ws.optBoolean("install_app", false), ws.optBoolean("is_c6", false))
            workSpace.isSuperAdmin = ws.optBoolean("is_super_admin", false)
            workSpaces.add(workSpace)
        }
        return workSpaces
    }

    /** {"code":3000,"workspaces":[{"workspace_id","workspace_name","is_default","is_mine","install_app","is_c6","is_super_admin"}]} */
    @Throws(ZCException::class)
    fun parseWorkSpaceListV2(response: String): WorkSpaceInfo {
        val array = parseSuccess(response).optJSONArray("workspaces") ?: JSONArray()
        val workSpaces = parseWorkSpaces(array)
        var mine: ZCWorkSpace? = null
        for (i in 0 until array.length()) {
            // Index i lines up with workSpaces[i] because parseWorkSpaces keeps order and count;
            // if several entries are marked mine, the last one wins.
            if (array.getJSONObject(i).optBoolean("is_mine", false)) {
                mine = workSpaces[i]
            }
        }
        // The default is the first workspace flagged default; both it and mine can be null.
        return WorkSpaceInfo(mine, workSpaces.firstOrNull { it.isDefault }, workSpaces)
    }

    @Throws(ZCException::class)
    fun parseSetDefaultWorkSpaceAPIResponse(response: String): Boolean {
        // Success is decided by parseSuccess alone: this returns true or throws, and never returns
        // false.
        parseSuccess(response)
        return true
    }

    @Throws(ZCException::class)
    fun parseEditAccessAPIResponse(response: String) {
        // Nothing is returned; success is the absence of an exception.
        parseSuccess(response)
    }

    /** {"code":3000,"demo_users":[{"id","name","email"}]} */
    @Throws(ZCException::class)
    fun parseDemoUsersListResponse(response: String): MutableList<ZCDemoUser> {
        // Each user needs an id; a missing name becomes "" and a missing email null.
        val array = parseSuccess(response).optJSONArray("demo_users") ?: JSONArray()
        return (0 until array.length()).map {
            val user = array.getJSONObject(it)
            ZCDemoUser(user.getString("id"), user.optString("name", ""), user.string("email"))
        }.toMutableList()
    }

    /** {"code":3000,"installid":"..."} */
    @Throws(ZCException::class)
    fun parseGetInstallIdResponseV2(response: String): String? {
        // Null when installid is absent or JSON null.
        return parseSuccess(response).string("installid")
    }

    @Throws(ZCException::class)
    fun parsePushNotificationEnableResponseForReport(response: String): Boolean {
        // As with the other acknowledgement parsers, returns true or throws.
        parseSuccess(response)
        return true
    }

    @Throws(ZCException::class)
    fun parsePushNotificationDisableResponseForReport(response: String): Boolean {
        // Returns true or throws; the response body is not read beyond its code.
        parseSuccess(response)
        return true
    }

    /**
     * {"code":3000,"notifications":[{"id","message","rfid","app_owner","app_link_name",
     * "app_display_name","time":millis,"is_read"}]}; a response that is not such a list gives null.
     */
    fun parseForNotificationsListV2(response: String): List<ZCNotification>? {
        return try {
            // getJSONArray, not optJSONArray: a missing list throws and so yields null, while an
            // empty list yields an empty result.
            val array = parseSuccess(response).getJSONArray("notifications")
            (0 until array.length()).map {
                val item = array.getJSONObject(it)
                // One item without an id makes the whole call return null.
                val notification = ZCNotification(item.getString("id"), item.optString("message", ""), item.string("rfid"))
                notification.appOwner = item.string("app_owner")
                notification.appLinkName = item.string("app_link_name")
                notification.appDisplayName = item.string("app_display_name")
                // The time is read as milliseconds since the epoch; without it the time stays
                // null.
                notification.notifiedTime = if (item.has("time")) Date(item.getLong("time")) else null
                notification.isRead = item.optBoolean("is_read", false)
                notification
            }
        } catch (e: ZCException) {
            // A failure code also ends as null here instead of reaching the caller.
            null
        } catch (e: JSONException) {
            null
        }
    }

    /** {"code":3000,"record":{"app_owner","app_link_name","report_link_name","record_id","environment"}} */
    @Throws(ZCException::class)
    fun parseRecordInfoInNotificationAPIResponse(refId: String, response: String): ZCNotificationRecordInfo {
        // Unlike the portal parser, a missing record object is an error; refId appears only in the
        // exception's details.
        val record = parseSuccess(response).optJSONObject("record")
            ?: throw ZCException(resourceString("an_error_has_occured"), ZCException.GENERAL_ERROR, "No record for reference $refId")
        val info = ZCNotificationRecordInfo(record.string("app_owner"), record.string("app_link_name"), record.string("report_link_name"),
            record.string("record_id"))
        // A missing or unknown environment becomes PRODUCTION.
        info.appEnvironment = parseEnvironment(record.string("environment"))
        // The display name falls back to the link name.
        info.appDisplayName = record.optString("app_display_name", info.appLinkName)
        return info

    }

    /** {"code":3000,"portal":{"portal_id","portal_url","shared_by","app_link_name","sub_domain","application_id","self_signup","app_display_name"}} */
    @Throws(ZCException::class)
    fun parsePortalDetailsV2(portalURL: String, response: String): ZCPortal? {
        // A missing portal object gives null rather than an exception.
        val portal = parseSuccess(response).optJSONObject("portal") ?: return null
        // portal_id defaults to 0 and the URL falls back to the one passed in.
        return ZCPortal(null, portal.optLong("portal_id", 0L), portal.optString("portal_url", portalURL), portal.string("shared_by"),
            portal.string("app_link_name"), portal.string("sub_domain"), portal.string("application_id"), portal.optBoolean("self_signup", false),
            portal.string("app_display_name"))
    }

    /** The server's client details as a flat map (Accounts_URL, client id, ...). */
    fun parseOnPremiseClientDetails(response: String): HashMap<String, Any> {
        // No code check is made: every top-level key is copied with its raw JSON value, so nested
        // objects and arrays stay JSONObject and JSONArray; text that is not JSON gives an empty
        // map.
        val map = HashMap<String, Any>()
        try {
            val json = JSONObject(response)
            for (key in json.keys()) {
                map[key] = json.get(key)
            }
        } catch (e: JSONException) {
            // not JSON: no details
        }
        return map
    }

    /** {"code":3000,"data":{"filepath":"...","file_name":"..."}}: the uploaded file's path becomes the value. */
    @Throws(ZCException::class)
    fun parseAndSetFileUploadResponseV2(response: String, recordValue: ZCRecordValue) {
        // Without a data object the record value is left completely unchanged, isFileSelected
        // included.
        val data = parseSuccess(response).optJSONObject("data") ?: return
        // The server's file path becomes both the value and the file id.
        data.string("filepath")?.let {
            recordValue.value = it
            recordValue.fileValueId = it
        }
        data.string("file_name")?.let { recordValue.fileName = it }
        // Cleared whenever a data object came back, even one without a filepath.
        recordValue.isFileSelected = false
    }

    /** {"code":3000,"connections":[{"link_name","name","service_name","service_display_name","is_environment_based","workspace_has_environment"}]} */
    @Throws(ZCException::class)
    fun parseConnectionReferencesResponse(response: String): ArrayList<ZCConnection> {
        val array = parseSuccess(response).optJSONArray("connections") ?: JSONArray()
        val connections = ArrayList<ZCConnection>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            // Every connection needs a link_name; the other text fields fall back to "" or null.
            val connection = ZCConnection(item.getString("link_name"), item.optString("name", ""), item.string("service_name"),
                item.string("service_display_name"))
            connection.isEnvironmentBased = item.optBoolean("is_environment_based", false)
            connection.isWorkspaceHasEnvironment = item.optBoolean("workspace_has_environment", false)
            connections.add(connection)
        }
        return connections
    }

    /** {"code":3000,"components":["linkname",...]}: the components that use a connection. */
    @Throws(ZCException::class)
    fun parseComponentsResponseForConnection(response: String): ArrayList<String> {
        val array = parseSuccess(response).optJSONArray("components") ?: JSONArray()
        // Each element is read as a link name string.
        return (0 until array.length()).mapTo(ArrayList()) { array.getString(it) }
    }

    /** {"code":3000,"authorizations":[{"id","name"}],"connections":[{"id","name"}]} */
    @Throws(ZCException::class)
    fun parseExistingAuthorizationsResponseForConnection(response: String): ZCConnectionAuthorizations {
        val json = parseSuccess(response)
        // A local function over the shared json parses both arrays the same way and tags each
        // entry with its type; a missing array gives an empty list.
        fun list(name: String, type: ZCConnectionAuthorizationData.Type): List<ZCConnectionAuthorizationData> {
            val array = json.optJSONArray(name) ?: JSONArray()
            return (0 until array.length()).map {
                val item = array.getJSONObject(it)
                ZCConnectionAuthorizationData(item.getString("id"), item.optString("name", ""), type)
            }
        }
        return ZCConnectionAuthorizations(list("authorizations", ZCConnectionAuthorizationData.Type.AUTHORIZATION),
            list("connections", ZCConnectionAuthorizationData.Type.CONNECTION))
    }

    /**
     * {"code":3000,"fields":[{"name","display_name","type":field type code,"required","options":[{"key","value"}],
     * "depends_on":["field",...]}],"modulus":"hex","exponent":"hex"}: the form an authorisation is created with.
     */
    @Throws(ZCException::class)
    fun parseServiceAuthParamsResponseForConnection(response: String, application: ZCApplication): ZCConnectionForm {
        val json = parseSuccess(response)
        val fields = ArrayList<ZCField>()
        val array = json.optJSONArray("fields") ?: JSONArray()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            // The field type code goes through ZCFieldType.getFieldType and defaults to 1; every
            // field needs a name.
            val field = ZCField(item.getString("name"), ZCFieldType.getFieldType(item.optInt("type", 1)), item.optString("display_name", ""))
            field.isRequired = item.optBoolean("required", false)
            // Each field starts with an empty record value, to which any options are attached as
            // its choices.
            val recordValue = ZCRecordValue(field, "")
            item.optJSONArray("options")?.let { recordValue.initChoicesToRecValue(parseChoices(it)) }
            field.recordValue = recordValue
            // The names in depends_on become the field's lookup filter fields.
            item.optJSONArray("depends_on")?.let { depends ->
                field.lookupFilterFields = (0 until depends.length()).map { depends.getString(it) }
            }
            fields.add(field)
        }
        val form = ZCConnectionForm(fields)
        // The map is keyed by field name; with duplicate names the later field wins in the map
        // while both stay in the list.
        fields.forEach { form.fieldHashMap[it.fieldName] = it }
        // Missing key parts become empty strings.
        form.modulus = json.optString("modulus", "")
        form.exponent = json.optString("exponent", "")
        return form
    }

    internal fun parseChoices(array: JSONArray): List<ZCChoice> {
        return (0 until array.length()).map {
            // An object's key falls back to its value and then to "", and its value to ""; any
            // other element gives its text as both. Example: ["A",{"value":"B"},{"key":"k"}] gives
            // (A,A), (B,B) and (k,"").
            val item = array.get(it)
            if (item is JSONObject) ZCChoice(item.optString("key", item.optString("value")), item.optString("value", "")) else ZCChoice(item.toString(), item.toString())
        }
    }

    /** {"code":3000,"options":[{"key","value"}]} */
    @Throws(ZCException::class)
    fun parseOptionsResponseForConnection(response: String): ArrayList<ZCChoice> {
        // A missing options array gives an empty list.
        return ArrayList(parseChoices(parseSuccess(response).optJSONArray("options") ?: JSONArray()))
    }

    @Throws(ZCException::class)
    fun parseReuseAuthorizationResponseForConnection(response: String): Boolean {
        // Returns true or throws, like the other acknowledgement parsers.
        parseSuccess(response)
        return true
    }

    /** {"code":3000,"message":"..."} or a failure with its message. */
    fun parseAuthorizationCreationResponseForConnection(response: String): ZCActionResult {
        // Failure codes and non-JSON text never throw here: the ZCException becomes isError with
        // its message, and a success without "message" leaves an empty success message.
        val result = ZCActionResult()
        try {
            result.successMessage = parseSuccess(response).optString("message", "")
        } catch (e: ZCException) {
            result.isError = true
            result.mainErrorMessage = e.message
        }
        return result
    }
}
