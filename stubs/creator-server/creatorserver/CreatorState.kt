// The creator server stand-in's state and API: users, workspaces and applications from the seed,
// with records, comments, files, push registrations and installs kept in memory.
package creatorserver

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * Answers the creator API from the seed kept in this object's memory: route checks the bearer
 * token, then matches path segments to a handler that reads or edits the seed's JSON in place.
 * Unlike a live server, nothing is stored beyond this object, so every record, comment, upload,
 * install and authorisation added here is gone with it. Ids of every kind come from the single
 * nextId counter, and several answers are fixed or merely recorded rather than acted on.
 */
class CreatorState(seed: JSONObject) {
    private val users = seed.getJSONArray("users").objects()
    private val workspaces = seed.getJSONArray("workspaces").objects().toMutableList()
    private val applications = seed.getJSONArray("applications").objects().toMutableList()
    private val gallery = seed.getJSONArray("gallery").objects()
    private val notifications = seed.getJSONArray("notifications").objects()
    private val files = HashMap<String, ByteArray>()
    private val installTasks = HashMap<String, JSONObject>()
    private val pushRegistrations = HashMap<String, JSONObject>()
    private val reportPush = HashSet<String>()
    private var nextId = 100000L

    /** The files the seed's records name (an application's "files": path -> base64 content). */
    private val seededFiles = applications.mapNotNull { it.optJSONObject("files") }.flatMap { seeded ->
        seeded.keys().asSequence().map { it to java.util.Base64.getDecoder().decode(seeded.getString(it)) }.toList()
    }.toMap()

    /** A form's records, to which a test adds its own (read by tests). */
    fun formRecords(appLinkName: String, formName: String): JSONArray =
        records(applications.first { it.getString("link_name") == appLinkName }, formName)

    /** The comments of a record, replies included (read by tests). */
    fun formComments(appLinkName: String, recordId: String): List<JSONObject> =
        applications.first { it.getString("link_name") == appLinkName }.optJSONObject("comments")?.optJSONArray(recordId)?.objects() ?: emptyList()

    /** Whether support has been given edit access to an application (read by tests). */
    fun editSupportGiven(appLinkName: String): Boolean = applications.first { it.getString("link_name") == appLinkName }.optBoolean("edit_support")

    /** The install ids, push registrations and files the server holds (read by tests). */
    val registeredDevices: Map<String, JSONObject> get() = pushRegistrations
    val storedFiles: Map<String, ByteArray> get() = files

    /** The records of an application's form (read by tests). */
    fun recordsOf(appLinkName: String, formLinkName: String): List<JSONObject> =
        applications.firstOrNull { it.getString("link_name") == appLinkName }?.getJSONObject("records")?.optJSONArray(formLinkName)?.objects() ?: emptyList()

    /** The authorisations of an application's connection (read by tests). */
    fun authorizationsOf(appLinkName: String, connectionLinkName: String): List<JSONObject> =
        applications.firstOrNull { it.getString("link_name") == appLinkName }?.optJSONArray("connections")?.objects()
            ?.firstOrNull { it.getString("link_name") == connectionLinkName }?.getJSONArray("authorizations")?.objects() ?: emptyList()

    private fun ok(data: JSONObject = JSONObject()) = Response(200, data.put("code", 3000).toString())

    private fun fail(status: Int, code: Int, message: String): Nothing = throw ApiError(status, code, message)

    fun route(r: Request): Response {
        // An on-premise server keeps its accounts under /iam (ZOHOCreator.getOnPremiseClientDetails): paths
        // there are answered as the same paths without it.
        val p = if (r.path.firstOrNull() == "iam") r.path.drop(1) else r.path
        // Only the login parameter is read: the matching user's seeded token is answered without
        // checking the client, grant or password that an OAuth 2 token request carries.
        if (p == listOf("oauth", "v2", "token")) return issueToken(r)
        if (p == listOf("api", "v2", "portaldetails")) return portalDetails(r)
        if (p == listOf("api", "v2", "onPremiseClientDetails")) return Response(200, JSONObject().put("Client_ID", "local-client").put("Server_Name", "creator").toString())
        if (p.isEmpty()) return Response(200, "<html><body>creator</body></html>", "text/html")
        if (p.size == 4 && p[2] == "report-embed") return pivotPage(p[1], p[3])
        val user = users.firstOrNull { it.getString("token") == r.token } ?: fail(401, 2945, "INVALID_OAUTHTOKEN")
        // No token is removed, so the token just deleted still passes the user check above on the
        // next call, whereas deleting a token ends its use.
        if (p == listOf("apiauthtoken", "delete")) return Response(200, JSONObject().put("result", "success").toString())
        // Whatever file is asked for, the answer is an empty PNG body, not that file's content.
        if (p == listOf("file")) return Response(200, "", "image/png", ByteArray(0))
        return when (p.getOrNull(0)) {
            "api" -> api(r, user, p.drop(2))
            "mobileapi" -> mobileApi(r, user, p.drop(2))
            else -> fail(404, 404, "No such path")
        }
    }

    private fun issueToken(r: Request): Response {
        val user = users.firstOrNull { it.getString("login") == r.params["login"] } ?: fail(400, 400, "No such user")
        return Response(200, JSONObject().put("access_token", user.getString("token")).toString())
    }

    private fun portalDetails(r: Request): Response {
        val url = r.params["portal_url"] ?: fail(400, 400, "portal_url missing")
        val app = applications.first()
        // The portal id is one fixed number, and the first seeded application is answered for any
        // portal URL, instead of the portal that URL names.
        return ok(JSONObject().put("portal", JSONObject().put("portal_id", 900001L).put("portal_url", url)
            .put("shared_by", app.getString("workspace_name")).put("app_link_name", app.getString("link_name"))
            .put("app_display_name", app.getString("application_name")).put("self_signup", false)))
    }

    private fun api(r: Request, user: JSONObject, p: List<String>): Response {
        when {
            p == listOf("user") -> return Response(200, userXml(user), "application/xml; charset=utf-8")
            p == listOf("myworkspaces") -> return ok(JSONObject().put("workspaces", JSONArray(workspacesOf(user).map { workspaceJson(it, user) })))
            p == listOf("applications") -> return applicationList(user, null)
            p.size == 2 && p[1] == "applications" -> return applicationList(user, p[0])
            p.size == 2 && p[1] == "makedefault" -> return makeDefault(user, p[0])
            p == listOf("pushnotification", "installid") -> return ok(JSONObject().put("installid", "ins-" + (nextId++)))
            p == listOf("pushnotification") || (p.size == 2 && p[1] == "pushnotification") -> return registerPush(r)
            p == listOf("pushnotification", "logs") -> return notificationLogs(null)
            p.size == 3 && p[1] == "pushnotification" && p[2] == "recorddetails" -> return recordDetails(r)
            p == listOf("temp", "appdetails") -> return bookingsApplication(user)
        }
        if (p.size < 3) fail(404, 404, "No such path")
        val app = application(user, p[0], p[1])
        val rest = p.drop(2)
        return when {
            rest == listOf("sections") -> sections(app)
            rest == listOf("components") -> components(app, r.params["components"])
            rest == listOf("demousers") -> ok(JSONObject().put("demo_users", app.optJSONArray("demo_users") ?: JSONArray()))
            // Granting edit support only sets the flag that editSupportGiven reads; no one is
            // actually given access to the application.
            rest == listOf("editsupport") -> ok().also { app.put("edit_support", true) }
            rest == listOf("pushnotification", "logs") -> notificationLogs(app)
            rest.getOrNull(0) == "form" -> formApi(r, app, rest.drop(1))
            rest.getOrNull(0) == "report" -> reportApi(r, user, app, rest.drop(1))
            rest.getOrNull(0) == "view" -> viewApi(r, user, app, rest.drop(1))
            rest.getOrNull(0) == "approvals" -> approvals(app, rest.getOrNull(1), r.params["type"])
            rest.getOrNull(0) == "connection" -> connectionApi(r, app, rest.drop(1))
            else -> fail(404, 404, "No such path")
        }
    }

    private fun mobileApi(r: Request, user: JSONObject, p: List<String>): Response {
        if (p.getOrNull(0) == "platform" && p.size == 3) {
            return if (p[2] == "install") install(user, p[1], r.params["appLinkName"]) else installStatus(r.params["taskId"])
        }
        if (p.size < 4) fail(404, 404, "No such path")
        val app = application(user, p[0], p[1])
        return when {
            p.size == 5 && p[2] == "view" && p[4] == "viewrecords" -> viewRecords(app, p[3], r.params)
            p.size == 5 && p[2] == "report" && p[4] == "showsummary" -> aggregateSummary(app, p[3], r.params)
            p.size == 4 && p[3] == "getPageZml" -> page(app, p[2])
            p.size == 4 && p[3] == "externalpagedata" -> pageData(app, p[2], r.params["elementIds"].orEmpty())
            p.size == 4 && p[3] == "pageImage" -> Response(200, "", "application/octet-stream", seededFiles[r.params["fileName"]] ?: fail(404, 2893, "No image"))
            else -> fail(404, 404, "No such path")
        }
    }

    // users, workspaces, applications

    private fun userXml(user: JSONObject): String {
        return "<response><result><FULL_NAME>${user.getString("full_name")}</FULL_NAME><DISPLAY_NAME>${user.getString("display_name")}</DISPLAY_NAME>" +
            "<ZUID>${user.getString("zuid")}</ZUID><EMAIL_ID>${user.getString("email")}</EMAIL_ID><LOGIN_USERNAME>${user.getString("login")}</LOGIN_USERNAME>" +
            "<GENDER>0</GENDER><LOCALE_INFO>${user.getString("locale")}</LOCALE_INFO><INSTALL_APP>${user.getBoolean("install_app")}</INSTALL_APP></result></response>"
    }

    private fun workspacesOf(user: JSONObject) = workspaces.filter { it.getString("owner") == user.getString("zuid") }

    private fun workspaceJson(ws: JSONObject, user: JSONObject) = JSONObject().put("workspace_id", ws.getString("workspace_id"))
        .put("workspace_name", ws.getString("workspace_name")).put("is_default", ws.optBoolean("is_default"))
        .put("is_mine", ws.getString("workspace_name") == user.getString("login")).put("install_app", ws.optBoolean("install_app"))
        .put("is_c6", ws.optBoolean("is_c6")).put("is_super_admin", true)

    private fun makeDefault(user: JSONObject, name: String): Response {
        val mine = workspacesOf(user)
        if (mine.none { it.getString("workspace_name") == name }) fail(404, 2894, "No such workspace")
        mine.forEach { it.put("is_default", it.getString("workspace_name") == name) }
        return ok()
    }

    private fun applicationList(user: JSONObject, workspace: String?): Response {
        val names = workspacesOf(user).map { it.getString("workspace_name") }
        val apps = applications.filter { it.getString("workspace_name") in names && (workspace == null || it.getString("workspace_name") == workspace) }
        val list = apps.map { app ->
            val json = JSONObject()
            for (key in listOf("application_id", "workspace_name", "link_name", "application_name", "category", "theme", "icon_type", "icon_text",
                "created_time", "created_by", "date_format", "time_zone", "environments")) {
                if (app.has(key)) json.put(key, app.get(key))
            }
            json.put("workspace_id", workspaces.first { it.getString("workspace_name") == app.getString("workspace_name") }.getString("workspace_id"))
            json.put("is_owner", app.getString("created_by") == user.getString("login"))
        }
        return ok(JSONObject().put("applications", JSONArray(list)).put("workspaces", JSONArray(workspacesOf(user).map { workspaceJson(it, user) })))
    }

    /** The application a bookings user reaches: the first of the user's that the seed marks "bookings". */
    private fun bookingsApplication(user: JSONObject): Response {
        val names = workspacesOf(user).map { it.getString("workspace_name") }
        val app = applications.firstOrNull { it.optBoolean("bookings") && it.getString("workspace_name") in names } ?: fail(404, 2892, "No bookings application")
        return ok(JSONObject().put("application", JSONObject().put("app_owner", app.getString("workspace_name"))
            .put("link_name", app.getString("link_name")).put("app_name", app.getString("application_name"))))
    }

    private fun application(user: JSONObject, owner: String, linkName: String): JSONObject {
        val names = workspacesOf(user).map { it.getString("workspace_name") }
        return applications.firstOrNull { it.getString("workspace_name") == owner && it.getString("link_name") == linkName && owner in names }
            ?: fail(404, 2892, "No application $owner/$linkName")
    }

    /**
     * The section list. The stand-in never grants a licence, so license_enabled is always false; an
     * application seeded "offline" may keep its reports on the device (features.offline).
     */
    private fun sections(app: JSONObject): Response {
        val components = app.getJSONArray("components").objects().associateBy { it.getString("link_name") }
        val sections = app.getJSONArray("sections").objects().map { section ->
            val json = JSONObject(section.toString())
            json.put("components", JSONArray(section.getJSONArray("components").strings().mapNotNull { components[it] }))
        }
        return ok(JSONObject().put("license_enabled", false).put("evaluationDays", "0").put("theme", app.optInt("theme", 1))
            .put("layout", app.optInt("layout", 1)).put("features", JSONObject().put("offline", app.optBoolean("offline"))).put("sections", JSONArray(sections))
            .putOpt("languages", app.optJSONObject("languages")))
    }

    private fun components(app: JSONObject, names: String?): Response {
        val wanted = names?.split(',')?.toSet()
        return ok(JSONObject().put("components", JSONArray(app.getJSONArray("components").objects().filter { wanted == null || it.getString("link_name") in wanted })))
    }

    // forms and records

    private fun form(app: JSONObject, linkName: String) = app.getJSONArray("forms").objects().firstOrNull { it.getString("link_name") == linkName }
        ?: fail(404, 2893, "No form $linkName")

    private fun report(app: JSONObject, linkName: String) = app.getJSONArray("reports").objects().firstOrNull { it.getString("link_name") == linkName }
        ?: fail(404, 2893, "No report $linkName")

    private fun records(app: JSONObject, formName: String): JSONArray {
        val all = app.getJSONObject("records")
        if (!all.has(formName)) all.put(formName, JSONArray())
        return all.getJSONArray(formName)
    }

    private fun formMetaJson(app: JSONObject, form: JSONObject): JSONObject {
        val fields = form.getJSONArray("fields").objects().map { field ->
            val json = JSONObject(field.toString())
            json.remove("lookup")
            if (field.has("lookup")) {
                json.put("choices", JSONArray(records(app, field.getString("lookup")).objects().map {
                    JSONObject().put("key", it.getString(firstFieldOf(app, field.getString("lookup")))).put("value", it.getString(firstFieldOf(app, field.getString("lookup"))))
                }))
            }
            json
        }
        return JSONObject().put("link_name", form.getString("link_name")).put("display_name", form.getString("display_name"))
            .put("success_message", form.optString("success_message")).put("fields", JSONArray(fields))
            .put("buttons", form.optJSONArray("buttons")?.let { buttons -> JSONArray(buttons.objects().map { JSONObject(it.toString()).apply { remove("actions") } }) }
                ?: JSONArray().put(JSONObject().put("name", "Submit").put("link_name", "submit").put("type", "submit")))
    }

    private fun firstFieldOf(app: JSONObject, formName: String) = form(app, formName).getJSONArray("fields").getJSONObject(0).getString("link_name")

    private fun formApi(r: Request, app: JSONObject, p: List<String>): Response {
        val form = form(app, p[0])
        return when {
            p.size == 2 && p[1] == "meta" -> {
                // A lookup field's form for adding a record to it is the form it looks up.
                val lookupField = r.params["lookupFieldName"]?.let { name -> form.getJSONArray("fields").objects().first { it.getString("link_name") == name } }
                val meta = JSONObject().put("form", formMetaJson(app, lookupField?.let { form(app, it.getString("lookup")) } ?: form))
                if (r.params["formAccessType"] == "3") {
                    val record = records(app, p[0]).objects().firstOrNull { it.getString("ID") == r.params["ID"] } ?: fail(404, 2893, "No record")
                    meta.put("record", record)
                }
                ok(meta)
            }
            p.size == 1 && r.method == "POST" -> addRecord(app, form, r.json().getJSONObject("data"))
            p.size == 4 && p[1] == "field" && (p[3] == "onuserinput" || p[3] == "calculateformula") -> fieldEvent(app, form, p[2], r.params)
            p.size == 4 && p[1] == "field" && p[3] == "options" -> lookupOptions(app, form, p[2], r.params)
            p.size == 2 && p[1] == "onload" -> ok(JSONObject().put("actions", form.optJSONArray("on_load") ?: JSONArray()))
            p.size == 4 && p[1] == "field" && (p[3] == "addrow" || p[3] == "deleterow") -> rowEvent(form, p[2], p[3] == "deleterow", r.params)
            p.size == 4 && p[1] == "button" && p[3] == "execute" -> ok(JSONObject().put("actions",
                form.optJSONArray("buttons")?.objects()?.firstOrNull { it.optString("link_name") == p[2] }?.optJSONArray("actions") ?: fail(404, 2893, "No button ${p[2]}")))
            p.size == 4 && p[1] == "field" && p[3] == "ARsets" -> ok(JSONObject().put("ar_sets",
                form.getJSONArray("fields").objects().firstOrNull { it.getString("link_name") == p[2] }?.optJSONArray("ar_sets") ?: JSONArray()))
            p.size == 4 && p[1] == "field" && p[3] == "ARdownload" -> Response(200, "", "image/png", ByteArray(0))
            p.size == 3 && p[2] == "uploadfile" -> upload(r)
            else -> fail(404, 404, "No such form path")
        }
    }

    private fun validate(form: JSONObject, data: JSONObject) {
        for (field in form.getJSONArray("fields").objects()) {
            val name = field.getString("link_name")
            // Only required and max_char are enforced; a value of the wrong type for its field is
            // stored as sent, where the live service rejects it.
            if (field.optBoolean("required") && data.optString(name).isEmpty()) fail(400, 3002, "Enter a value for ${field.getString("display_name")}")
            if (field.has("max_char") && data.optString(name).length > field.getInt("max_char")) fail(400, 3002, "${field.getString("display_name")} is too long")
        }
    }

    private fun addRecord(app: JSONObject, form: JSONObject, data: JSONObject): Response {
        validate(form, data)
        val record = JSONObject(data.toString()).put("ID", (nextId++).toString())
        records(app, form.getString("link_name")).put(record)
        return ok(JSONObject().put("data", JSONObject().put("ID", record.getString("ID"))).put("message", form.optString("success_message", "Data added")))
    }

    /**
     * A field's on-input rules from the seed: set a field from the looked-up record of a lookup
     * field, or to the product of two fields; the answer lists the resulting set-value actions.
     */
    private fun fieldEvent(app: JSONObject, form: JSONObject, fieldName: String, params: Map<String, String>): Response {
        val values = JSONObject(params["formdata"] ?: "{}").optJSONObject("data") ?: JSONObject()
        val actions = JSONArray()
        val rules = form.optJSONObject("on_user_input")?.optJSONArray(fieldName)?.objects() ?: emptyList()
        for (rule in rules) {
            val target = rule.getString("field")
            val value = when {
                rule.has("from_lookup") -> {
                    val lookupForm = form.getJSONArray("fields").objects().first { it.getString("link_name") == fieldName }.getString("lookup")
                    val key = values.optString(fieldName)
                    records(app, lookupForm).objects().firstOrNull { it.optString(firstFieldOf(app, lookupForm)) == key }?.optString(rule.getString("from_lookup"))
                }
                rule.has("multiply") -> {
                    val operands = rule.getJSONArray("multiply").strings().map { values.optString(it).toBigDecimalOrNull() }
                    if (operands.any { it == null }) null else operands.filterNotNull().reduce { a, b -> a.multiply(b) }.setScale(2).toPlainString()
                }
                else -> null
            } ?: continue
            values.put(target, value)
            actions.put(JSONObject().put("task", "setvalue").put("field", target).put("value", value))
        }
        return ok(JSONObject().put("actions", actions))
    }

    /**
     * A subform's add-row or delete-row rules from the seed ("on_add_row"/"on_delete_row" by
     * subform): set a field to the number of rows, counted in the form data without the row being
     * deleted.
     */
    private fun rowEvent(form: JSONObject, subFormName: String, isDelete: Boolean, params: Map<String, String>): Response {
        val values = JSONObject(params["formdata"] ?: "{}").optJSONObject("data") ?: JSONObject()
        val rows = values.optJSONArray(subFormName)?.length() ?: 0
        val rules = form.optJSONObject(if (isDelete) "on_delete_row" else "on_add_row")?.optJSONArray(subFormName)?.objects() ?: emptyList()
        val actions = JSONArray()
        for (rule in rules) {
            val count = if (isDelete) rows - 1 else rows
            actions.put(JSONObject().put("task", "setvalue").put("field", rule.getString("field")).put("value", count.toString()))
        }
        return ok(JSONObject().put("actions", actions))
    }

    private fun lookupOptions(app: JSONObject, form: JSONObject, fieldName: String, params: Map<String, String>): Response {
        val field = form.getJSONArray("fields").objects().first { it.getString("link_name") == fieldName }
        // A field of an outside service (a CRM module) looks up the records that service holds.
        val outside = field.optJSONArray("external_records")
        val keys = if (outside != null) (0 until outside.length()).map { outside.getString(it) } else {
            val lookupForm = field.optString("lookup").ifEmpty { fail(400, 400, "$fieldName is no lookup") }
            val key = firstFieldOf(app, lookupForm)
            records(app, lookupForm).objects().map { it.getString(key) }
        }
        val search = params["searchkey"]?.lowercase()
        val all = keys.filter { search == null || it.lowercase().contains(search) }
        val from = (params["from"]?.toIntOrNull() ?: 1) - 1
        val limit = params["limit"]?.toIntOrNull() ?: 200
        val page = all.drop(from).take(limit)
        return ok(JSONObject().put("choices", JSONArray(page.map { JSONObject().put("key", it).put("value", it) })).put("last_reached", from + limit >= all.size))
    }

    /** A multipart upload (part "file"); the file is kept and its path answered. */
    private fun upload(r: Request): Response {
        val boundary = "--" + r.contentType.substringAfter("boundary=", "").ifEmpty { fail(400, 400, "Not multipart") }
        val text = String(r.body, Charsets.ISO_8859_1)
        val part = text.split(boundary).firstOrNull { it.contains("name=\"file\"") } ?: fail(400, 400, "No file part")
        val name = Regex("filename=\"([^\"]*)\"").find(part)?.groupValues?.get(1) ?: "file"
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val path = "/" + (nextId++) + "_" + name
        files[path] = content.toByteArray(Charsets.ISO_8859_1)
        return ok(JSONObject().put("data", JSONObject().put("filepath", path).put("file_name", name)))
    }

    private fun reportApi(r: Request, user: JSONObject, app: JSONObject, p: List<String>): Response {
        val report = report(app, p[0])
        val formName = report.getString("form")
        return when {
            p.size == 2 && p[1] == "recordcount" -> ok(JSONObject().put("data", JSONObject().put("count", reportRecords(app, report, r.params).size)))
            p.size == 2 && p[1] == "audit" -> {
                if (!report.optBoolean("print")) fail(403, 2899, "Printing is not allowed in this report")
                ok()
            }
            p.size == 2 && p[1] == "pushnotification" -> {
                val key = app.getString("link_name") + "/" + p[0]
                // Turning a report's notifications on or off only records the key that layoutXml
                // reads; no notification is ever sent when its records change, as a live server
                // would send.
                if (r.method == "DELETE") reportPush.remove(key) else reportPush.add(key)
                ok()
            }
            p.size == 3 && p[1] == "record" && p[2] == "duplicate" -> {
                val list = records(app, formName)
                val ids = r.json().getJSONObject("data").getJSONArray("ids").strings()
                list.objects().filter { it.getString("ID") in ids }.forEach { list.put(JSONObject(it.toString()).put("ID", (nextId++).toString())) }
                ok(JSONObject().put("message", "Record duplicated"))
            }
            p.size == 4 && p[1] == "action" && p[3] == "execute" -> runAction(app, report, p[2], r.json().getJSONObject("data").getJSONArray("ids").strings())
            p.size == 2 && p[1] == "export" -> export(app, report, r.params)
            p.size == 2 && r.method == "PATCH" -> editRecord(app, report, p[1], r.json().getJSONObject("data"))
            p.size == 1 && r.method == "PATCH" -> {
                // bulk edit: the same values for each record of "ids"
                val ids = r.json().getJSONArray("ids").strings()
                ids.forEach { editRecord(app, report, it, r.json().getJSONObject("data")) }
                ok(JSONObject().put("message", "${ids.size} records updated"))
            }
            p.size == 2 && r.method == "DELETE" -> {
                val list = records(app, formName)
                val index = list.objects().indexOfFirst { it.getString("ID") == p[1] }
                if (index < 0) fail(404, 2893, "No record")
                list.remove(index)
                ok(JSONObject().put("message", "Record deleted"))
            }
            p.size == 5 && p[4] == "downloadfile" || p.size == 4 && p[3] == "downloadfile" -> {
                // The file is found by filepath alone, uploaded files first, then seeded ones; the
                // record ID and field in the path are never checked against it, whereas a live
                // server serves the file of the named record.
                val bytes = files[r.params["filepath"]] ?: seededFiles[r.params["filepath"]] ?: fail(404, 2893, "No file")
                Response(200, "", "application/octet-stream", bytes)
            }
            p.size == 4 && p[2] == "approval" -> {
                val approval = app.getJSONArray("approvals").objects().firstOrNull { it.getString("record_id") == p[1] } ?: fail(404, 2893, "No approval")
                approval.put("status", if (p[3] == "approve") "approved" else "rejected")
                ok(JSONObject().put("record_id", p[1]).put("message", "Record " + approval.getString("status")))
            }
            else -> fail(404, 404, "No such report path")
        }
    }

    /**
     * A report's custom action (seeded in the report's "actions": {"id","name","set":{field: value},
     * "tasks":[script tasks]}) run on the records of [ids]: its "set" values are saved on them and
     * its script's tasks (alerts, links) are answered for the app to run.
     */
    private fun runAction(app: JSONObject, report: JSONObject, actionId: String, ids: List<String>): Response {
        val action = report.optJSONArray("actions")?.objects()?.firstOrNull { it.getString("id") == actionId }
            ?: return ok(JSONObject().put("message", "Action $actionId done for ${ids.size} records").put("tasks", JSONArray()))
        val values = action.optJSONObject("set")
        records(app, report.getString("form")).objects().filter { it.getString("ID") in ids }.forEach { record ->
            values?.keys()?.forEach { record.put(it, values.get(it)) }
        }
        return ok(JSONObject().put("message", action.optString("message")).put("tasks", action.optJSONArray("tasks") ?: JSONArray()))
    }

    private fun editRecord(app: JSONObject, report: JSONObject, id: String, data: JSONObject): Response {
        val record = records(app, report.getString("form")).objects().firstOrNull { it.getString("ID") == id } ?: fail(404, 2893, "No record")
        validate(form(app, report.getString("form")), JSONObject(record.toString()).also { merged -> data.keys().forEach { merged.put(it, data.get(it)) } })
        data.keys().forEach { record.put(it, data.get(it)) }
        return ok(JSONObject().put("data", JSONObject().put("ID", id)).put("message", "Data updated"))
    }

    private fun viewRecords(app: JSONObject, reportName: String, params: Map<String, String>): Response {
        val report = report(app, reportName)
        val form = form(app, report.getString("form"))
        val fields = form.getJSONArray("fields").objects().associateBy { it.getString("link_name") }
        val columns = report.getJSONArray("columns").strings().map {
            JSONObject().put("link_name", it).put("display_name", fields.getValue(it).getString("display_name")).put("type", fields.getValue(it).getInt("type"))
                .putOpt("linked_view", report.optJSONObject("linked_views")?.optString(it)?.ifEmpty { null })
        }
        val all = reportRecords(app, report, params)
        val from = (params["from"]?.toIntOrNull() ?: 1) - 1
        val limit = params["limit"]?.toIntOrNull() ?: 200
        val reportJson = JSONObject().put("link_name", reportName).put("display_name", report.getString("display_name")).put("type", report.optString("type", "report"))
            .put("base_form", report.getString("form")).put("comments", report.optBoolean("comments"))
            .put("permissions", JSONObject().put("add", true).put("edit", true).put("delete", true).put("duplicate", true)
                .put("bulk_edit", report.optBoolean("bulk_edit")).put("export", true).put("print", report.optBoolean("print")))
            .put("columns", JSONArray(columns)).put("layout", layoutXml(app, reportName, report))
            .put("filters", JSONArray(report.optJSONArray("filters")?.strings()?.map { name ->
                JSONObject().put("link_name", name).put("display_name", fields.getValue(name).getString("display_name"))
                    .put("values", fields.getValue(name).optJSONArray("choices") ?: JSONArray())
            } ?: emptyList<JSONObject>()))
        // A calendar's date fields and first view.
        listOf("start_date_field", "end_date_field", "default_view").forEach { if (report.has(it)) reportJson.put(it, report.get(it)) }
        // A kanban board's field and its columns: the field's choices.
        if (report.has("kanban_field")) {
            reportJson.put("kanban_field", report.getString("kanban_field"))
                .put("kanban_columns", fields.getValue(report.getString("kanban_field")).getJSONArray("choices"))
        }
        val comments = app.optJSONObject("comments")
        val page = all.drop(from).take(limit).map { record ->
            JSONObject(record.toString()).put("comments_count", comments?.optJSONArray(record.getString("ID"))?.length() ?: 0).also {
                // A URL field's value is the link the report shows.
                columns.filter { column -> column.getInt("type") == 17 && !record.optString(column.getString("link_name")).contains("href") }.forEach { column ->
                    val url = record.optString(column.getString("link_name"))
                    if (url.isNotEmpty()) it.put(column.getString("link_name"), "<a href=\"$url\">$url</a>")
                }
                // A map report's records carry their place, from its latitude and longitude fields.
                if (report.has("latitude_field")) {
                    it.put("latitude", record.optString(report.getString("latitude_field")).toDoubleOrNull())
                        .put("longitude", record.optString(report.getString("longitude_field")).toDoubleOrNull())
                }
            }
        }
        return ok(JSONObject().put("report", reportJson).put("records", JSONArray(page)).put("last_reached", from + limit >= all.size)
            .put("total", all.size))
    }

    /**
     * The records of a report (its search, sort and filters in [params] applied; only those of
     * zc_SelectedRecId's IDs when it is given) as CSV: its columns' names, then a row per record.
     */
    private fun export(app: JSONObject, report: JSONObject, params: Map<String, String>): Response {
        val fields = form(app, report.getString("form")).getJSONArray("fields").objects().associateBy { it.getString("link_name") }
        val columns = report.getJSONArray("columns").strings()
        fun text(value: Any?): String = when (value) {
            null -> ""
            is JSONArray -> (0 until value.length()).joinToString(", ") { value.get(it).toString() }
            is JSONObject -> value.keys().asSequence().map { value.optString(it) }.filter { it.isNotEmpty() }.joinToString(" ")
            else -> value.toString()
        }
        fun cell(text: String) = if (text.any { it == ',' || it == '"' || it == '\n' }) "\"" + text.replace("\"", "\"\"") + "\"" else text
        val rows = listOf(columns.map { fields.getValue(it).getString("display_name") }) +
            reportRecords(app, report, params).filter { record -> params["zc_SelectedRecId"]?.split(",")?.contains(record.optString("ID")) ?: true }
                .map { record -> columns.map { text(record.opt(it)) } }
        return Response(200, rows.joinToString("") { row -> row.joinToString(",") { cell(it) } + "\r\n" }, "text/csv; charset=utf-8")
    }

    /** The records of a report that its search, sort and filters (in [params]) give. */
    private fun reportRecords(app: JSONObject, report: JSONObject, params: Map<String, String>): List<JSONObject> {
        val filters = report.optJSONArray("filters")?.strings() ?: emptyList()
        // A related block's records: those whose lookup field (named as a parameter) holds the record of that ID.
        val lookups = form(app, report.getString("form")).getJSONArray("fields").objects().filter { it.has("lookup") && params.containsKey(it.getString("link_name")) }
        // A subform's report ("subform_of": {"form","field"}) holds the rows of that form's records.
        val source = report.optJSONObject("subform_of")?.let { parent ->
            records(app, parent.getString("form")).objects().flatMap { it.optJSONArray(parent.getString("field"))?.objects() ?: emptyList() }
        } ?: records(app, report.getString("form")).objects()
        return criteria(source, params).filter { record ->
            filters.all { name -> params[name]?.split(",")?.contains(record.optString(name)) ?: true } &&
                (params["ID"] == null || record.optString("ID") == params["ID"]) &&
                lookups.all { field ->
                    val lookupForm = field.getString("lookup")
                    val target = records(app, lookupForm).objects().firstOrNull { it.optString("ID") == params[field.getString("link_name")] }
                    target != null && record.optString(field.getString("link_name")) == target.optString(firstFieldOf(app, lookupForm))
                }
        }
    }

    /**
     * The least, greatest, total and average (to two places) of each number column (number,
     * decimal, percent, currency) of a report, over the records its criteria give.
     */
    private fun aggregateSummary(app: JSONObject, reportName: String, params: Map<String, String>): Response {
        val report = report(app, reportName)
        val fields = form(app, report.getString("form")).getJSONArray("fields").objects().associateBy { it.getString("link_name") }
        val rows = reportRecords(app, report, params)
        val aggregates = report.getJSONArray("columns").strings().filter { fields.getValue(it).getInt("type") in 5..8 }.mapNotNull { name ->
            val values = rows.mapNotNull { it.optString(name).toBigDecimalOrNull() }
            if (values.isEmpty()) return@mapNotNull null
            val sum = values.reduce { a, b -> a.add(b) }
            JSONObject().put("field", name).put("min", values.minOrNull()!!.toPlainString()).put("max", values.maxOrNull()!!.toPlainString())
                .put("sum", sum.toPlainString()).put("average", sum.divide(values.size.toBigDecimal(), 2, java.math.RoundingMode.HALF_UP).toPlainString())
        }
        return ok(JSONObject().put("aggregates", JSONArray(aggregates)))
    }

    /**
     * The records a report's search and sort ask for: zc_search_<field>=<operator>:<value> (18 is,
     * 19 is not, 26 contains, 27 not contains, 24 starts with, 25 ends with, 29 empty, 30 not
     * empty, 20/21/22/23 less, greater, at most, at least as numbers) and zc_sort=<field>:asc|desc,...
     */
    private fun criteria(records: List<JSONObject>, params: Map<String, String>): List<JSONObject> {
        var result = records
        params.filterKeys { it.startsWith("zc_search_") }.forEach { (key, condition) ->
            val field = key.removePrefix("zc_search_")
            val operator = condition.substringBefore(":").toIntOrNull() ?: 18
            val value = condition.substringAfter(":", "")
            result = result.filter {
                val text = it.opt(field)?.toString() ?: ""
                val number = text.toDoubleOrNull()
                val wanted = value.toDoubleOrNull()
                when (operator) {
                    19 -> !text.equals(value, true)
                    26 -> text.contains(value, true)
                    27 -> !text.contains(value, true)
                    24 -> text.startsWith(value, true)
                    25 -> text.endsWith(value, true)
                    29 -> text.isEmpty()
                    30 -> text.isNotEmpty()
                    20 -> number != null && wanted != null && number < wanted
                    21 -> number != null && wanted != null && number > wanted
                    22 -> number != null && wanted != null && number <= wanted
                    23 -> number != null && wanted != null && number >= wanted
                    else -> text.equals(value, true)
                }
            }
        }
        val sortKeys = params["zc_sort"]?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
        if (sortKeys.isNotEmpty()) {
            val comparators = sortKeys.map { key ->
                val field = key.substringBefore(":")
                val byField = Comparator<JSONObject> { a, b ->
                    val x = a.opt(field)?.toString() ?: ""
                    val y = b.opt(field)?.toString() ?: ""
                    val xn = x.toDoubleOrNull()
                    val yn = y.toDoubleOrNull()
                    if (xn != null && yn != null) xn.compareTo(yn) else x.compareTo(y, true)
                }
                if (key.substringAfter(":", "asc") == "desc") byField.reversed() else byField
            }
            result = result.sortedWith { a, b -> comparators.asSequence().map { it.compare(a, b) }.firstOrNull { it != 0 } ?: 0 }
        }
        return result
    }

    /**
     * The report's quick view (a record's fields, tap opens its summary, record actions) and detail
     * view (every column in one block, record actions in the header), as the layout XML the SDK reads.
     */
    private fun layoutXml(app: JSONObject, reportName: String, report: JSONObject): String {
        fun items(vararg types: Pair<String, Int>) = types.joinToString("") { "<item name='${it.first}' type='${it.second}'/>" }
        val fields = report.getJSONArray("columns").strings().joinToString("") { "<field>$it</field>" }
        // The seed's custom actions ("actions": [{"id","name"}]) follow the record actions.
        val recordActions = items("Edit" to 2, "Delete" to 3, "Duplicate" to 4) +
            (report.optJSONArray("actions")?.objects() ?: emptyList()).joinToString("") { "<item name='${it.getString("name")}' type='0' functionid='${it.getString("id")}'/>" }
        // A report seeded "notifications" offers to turn its notifications on (18) or, once on, off (19).
        val notifications = if (!report.optBoolean("notifications")) "" else if (app.getString("link_name") + "/" + reportName in reportPush)
            items("Disable notifications" to 19) else items("Enable notifications" to 18)
        fun block(id: String, extra: String) = "<datablock identifier='$id' viewlinkname='$reportName' viewid='1' blocktype='1' title='Details'>" +
            extra + "<zml><layoutfields>$fields</layoutfields></zml></datablock>"
        // The seed's related blocks ("related": [{"title","report","field"}]): the records of another
        // report (shown with its own columns) whose lookup field holds the shown record.
        val related = (report.optJSONArray("related")?.objects() ?: emptyList()).mapIndexed { i, block ->
            "<datablock identifier='rel$i' viewlinkname='${block.getString("report")}' viewid='${i + 2}' blocktype='2' title='${block.getString("title")}' " +
                "fieldname='${block.getString("field")}' formlinkname='${report(app, block.getString("report")).getString("form")}'/>"
        }.joinToString("")
        return "<layouts><quickview><menu position='header'>" + items("Add" to 1, "Search" to 8, "Filter" to 9, "Sort" to 11, "Group" to 10,
            "Print" to 7, "Export" to 6, "Delete" to 3, "Bulk edit" to 5) + notifications + "</menu><datablocks>" +
            block("qv", "<ontap>" + items("View" to 12) + "</ontap><menu position='bottom'>$recordActions</menu>") +
            "</datablocks></quickview><detailview><menu position='header'>$recordActions</menu><datablocks>" + block("dv", "") + related + "</datablocks></detailview></layouts>"
    }

    private fun viewApi(r: Request, user: JSONObject, app: JSONObject, p: List<String>): Response {
        if (p.size == 2 && p[1] == "users") {
            val search = r.params["searchkey"]?.lowercase() ?: ""
            return ok(JSONObject().put("users", JSONArray(users.filter { it.getString("display_name").lowercase().contains(search) }.map { userJson(it) })))
        }
        if (p.size < 3 || p[2] != "comments") fail(404, 404, "No such view path")
        val all = app.optJSONObject("comments") ?: JSONObject().also { app.put("comments", it) }
        if (!all.has(p[1])) all.put(p[1], JSONArray())
        val list = all.getJSONArray(p[1])
        return when (r.method) {
            "GET" -> {
                // Top-level comments, or the replies of the comment whose id follows "comments".
                val parent = p.getOrNull(3)?.toLong() ?: -1L
                val thread = list.objects().filter { it.optLong("parent_id", -1L) == parent }
                ok(JSONObject().put("comments", JSONArray(thread.map { comment ->
                    commentJson(comment, user).put("replies_count", list.objects().count { it.optLong("parent_id", -1L) == comment.getLong("id") })
                })))
            }
            "POST" -> {
                val data = r.json().getJSONObject("data")
                val comment = JSONObject().put("id", nextId++).put("author", user.getString("zuid")).put("content", data.getString("content"))
                    .put("parent_id", p.getOrNull(3)?.toLong() ?: -1L).put("mentions", data.optJSONArray("mentions") ?: JSONArray())
                list.put(comment)
                ok(JSONObject().put("comment", commentJson(comment, user)))
            }
            "DELETE" -> {
                val index = list.objects().indexOfFirst { it.getLong("id").toString() == p.getOrNull(3) }
                if (index < 0) fail(404, 2893, "No comment")
                val id = list.getJSONObject(index).getLong("id")
                // A comment goes with its replies.
                for (i in list.length() - 1 downTo 0) {
                    val comment = list.getJSONObject(i)
                    if (comment.getLong("id") == id || comment.optLong("parent_id", -1L) == id) list.remove(i)
                }
                ok()
            }
            else -> fail(405, 405, "Method not allowed")
        }
    }

    private fun userJson(user: JSONObject) = JSONObject().put("id", user.getString("zuid")).put("name", user.getString("display_name")).put("email", user.getString("email"))

    private fun commentJson(comment: JSONObject, viewer: JSONObject): JSONObject {
        val author = users.first { it.getString("zuid") == comment.getString("author") }
        return JSONObject().put("id", comment.getLong("id")).put("parent_id", comment.optLong("parent_id", -1L)).put("author", userJson(author))
            .put("content", comment.getString("content")).put("created_time", "2024-03-02 10:00:00")
            .put("delete_allowed", author.getString("zuid") == viewer.getString("zuid"))
            .put("mentions", JSONArray((comment.optJSONArray("mentions")?.objects() ?: emptyList()).mapNotNull { mention ->
                users.firstOrNull { it.getString("zuid") == mention.optString("user_id") }?.let {
                    JSONObject().put("user", userJson(it)).put("offset", mention.optInt("offset")).put("length", mention.optInt("length"))
                }
            }))
    }

    /** A pivot report's page: the sum of its value field for each value of its row field. */
    private fun pivotPage(appLinkName: String, reportName: String): Response {
        val app = applications.firstOrNull { it.getString("link_name") == appLinkName } ?: fail(404, 404, "No such application")
        val pivot = report(app, reportName).getJSONObject("pivot")
        val sums = LinkedHashMap<String, Double>()
        records(app, report(app, reportName).getString("form")).objects().forEach {
            val key = it.optString(pivot.getString("row"))
            sums[key] = (sums[key] ?: 0.0) + (it.optString(pivot.getString("value")).toDoubleOrNull() ?: 0.0)
        }
        val rows = sums.entries.joinToString("") { "<tr><td>${it.key}</td><td>${it.value}</td></tr>" }
        // Only a bare HTML table of sums is served, in the order each row value first appears, not
        // the report's embedded page.
        return Response(200, "<html><body><table><tr><th>${pivot.getString("row")}</th><th>${pivot.getString("value")}</th></tr>$rows</table></body></html>",
            "text/html")
    }

    private fun page(app: JSONObject, pageName: String): Response {
        val zml = app.optJSONObject("pages")?.optString(pageName)?.ifEmpty { null } ?: fail(404, 2893, "No page $pageName")
        return ok(JSONObject().put("zml", zml))
    }

    /**
     * The data of a page's external data elements, worked out from the records of the element's
     * form: aggregate "count" or "sum:<field>" gives {"value"}; groupBy "<field>" gives a chart of
     * record counts per value.
     */
    private fun pageData(app: JSONObject, pageName: String, elementIds: String): Response {
        val zml = app.optJSONObject("pages")?.optString(pageName)?.ifEmpty { null } ?: fail(404, 2893, "No page $pageName")
        val nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(zml))).getElementsByTagName("*")
        val data = JSONObject()
        for (i in 0 until nodes.length) {
            val node = nodes.item(i) as Element
            val id = node.getAttribute("id")
            if (id.isEmpty() || id !in elementIds.split(',')) continue
            val records = records(app, node.getAttribute("form"))
            val rows = (0 until records.length()).map { records.getJSONObject(it) }
            val aggregate = node.getAttribute("aggregate")
            val groupBy = node.getAttribute("groupBy")
            data.put(id, when {
                groupBy.isNotEmpty() -> JSONObject().put("series", JSONArray().put(JSONObject().put("name", node.getAttribute("form"))))
                    .put("data", JSONArray(rows.groupBy { it.optString(groupBy) }.map { (x, group) ->
                        JSONObject().put("x", x).put("values", JSONArray().put(group.size))
                    }))
                aggregate.startsWith("sum:") -> JSONObject().put("value", rows.sumOf { it.optString(aggregate.substring(4)).toDoubleOrNull() ?: 0.0 }.toString())
                else -> JSONObject().put("value", rows.size.toString())
            })
        }
        return ok(JSONObject().put("data", data))
    }

    // push notifications, approvals, gallery, connections

    private fun registerPush(r: Request): Response {
        val data = r.json().getJSONObject("data")
        val installId = data.optString("insid")
        return if (r.method == "DELETE") {
            pushRegistrations.remove(installId)
            Response(200, JSONObject().put("message", "unregistered").toString())
        } else {
            // The registration is only kept, keyed by its insid and replacing any earlier one;
            // nothing is ever pushed to the device.
            pushRegistrations[installId] = data
            Response(200, JSONObject().put("message", "registered").toString())
        }
    }

    private fun notificationLogs(app: JSONObject?): Response {
        val list = notifications.filter { app == null || it.getString("app_link_name") == app.getString("link_name") }
        return ok(JSONObject().put("notifications", JSONArray(list)))
    }

    private fun recordDetails(r: Request): Response {
        val notification = notifications.firstOrNull { it.getString("rfid") == r.params["rfid"] } ?: fail(404, 2893, "No such reference")
        return ok(JSONObject().put("record", JSONObject().put("app_owner", notification.getString("app_owner"))
            .put("app_link_name", notification.getString("app_link_name")).put("app_display_name", notification.getString("app_display_name"))
            .put("report_link_name", notification.getString("report"))

            .put("record_id", notification.getString("record_id")).put("environment", "production")))
    }

    /** An approval, or the tasks of a type: "completed" ones have been approved or rejected, the others are pending. */
    private fun approvals(app: JSONObject, id: String?, type: String?): Response {
        val list = app.optJSONArray("approvals")?.objects() ?: emptyList()
        fun json(a: JSONObject) = JSONObject(a.toString()).put("actions", JSONArray().put(JSONObject().put("name", "Approve").put("link_name", "approve"))
            .put(JSONObject().put("name", "Reject").put("link_name", "reject")))
        if (id != null) {
            return ok(JSONObject().put("approval", json(list.firstOrNull { it.getString("approval_id") == id } ?: fail(404, 2893, "No approval"))))
        }
        // has_more is always false: every matching task comes in one answer, with no paging.
        return ok(JSONObject().put("tasks", JSONArray(list.filter { (it.getString("status") == "pending") != (type == "completed") }.map { json(it) }))
            .put("has_more", false))
    }

    private fun install(user: JSONObject, login: String, linkName: String?): Response {
        if (!user.getBoolean("install_app") || login != user.getString("login")) return Response(200, JSONObject().put("code", 2945).put("message", "No permission to install").toString())
        val entry = gallery.firstOrNull { it.getString("link_name") == linkName } ?: return Response(200, JSONObject().put("code", 2893).put("message", "No such gallery app").toString())
        // The install finishes at once: the application is added before the task id is answered,
        // so installStatus reports installed on the first poll, where a gallery install runs as a
        // background task.
        val taskId = "task-" + (nextId++)
        installTasks[taskId] = entry
        val app = JSONObject().put("application_id", (nextId++).toString()).put("workspace_name", login).put("link_name", entry.getString("link_name"))
            .put("application_name", entry.getString("app_name")).put("theme", 2).put("category", 1).put("icon_type", 1).put("created_by", login)
            .put("sections", JSONArray()).put("components", JSONArray()).put("forms", JSONArray()).put("reports", JSONArray()).put("records", JSONObject())
        // The added application is empty, with no sections, forms, reports or records from the
        // gallery entry, unlike an installed gallery app.
        applications.add(app)
        return Response(200, JSONObject().put("code", 3000).put("task_id", taskId).toString())
    }

    private fun installStatus(taskId: String?): Response {
        val entry = installTasks[taskId] ?: return ok(JSONObject().put("status", "failed").put("message", "No such task"))
        return ok(JSONObject().put("status", "installed").put("app_link_name", entry.getString("link_name")))
    }

    private fun connectionApi(r: Request, app: JSONObject, p: List<String>): Response {
        val connections = app.optJSONArray("connections")?.objects() ?: emptyList()
        if (p == listOf("references")) {
            return ok(JSONObject().put("connections", JSONArray(connections.map {
                JSONObject().put("link_name", it.getString("link_name")).put("name", it.getString("name")).put("service_name", it.getString("service_name"))
                    .put("service_display_name", it.getString("service_display_name"))
            })))
        }
        val connection = connections.firstOrNull { it.getString("link_name") == p[0] } ?: fail(404, 2893, "No connection")
        val authorizations = connection.getJSONArray("authorizations")
        return when {
            p.size == 2 && p[1] == "references" -> ok(JSONObject().put("components", connection.getJSONArray("components")))
            p.size == 2 && p[1] == "authorisation" && r.method == "GET" -> ok(JSONObject().put("authorizations", authorizations)
                .put("connections", JSONArray(connections.filter { it !== connection && it.getString("service_name") == connection.getString("service_name") }
                    .map { JSONObject().put("id", it.getString("link_name")).put("name", it.getString("name")) })))
            p.size == 2 && p[1] == "authorisation" && r.method == "POST" -> {
                val data = r.json().getJSONObject("data")
                for (field in connection.getJSONArray("fields").objects()) {
                    if (field.optBoolean("required") && data.optString(field.getString("name")).isEmpty()) fail(400, 3002, "Enter ${field.getString("display_name")}")
                }
                // No request goes to the connected service: the authorisation is just a named
                // entry, kept whatever credentials were sent beyond the required ones, where a
                // real connection authorises against that service.
                authorizations.put(JSONObject().put("id", (nextId++).toString()).put("name", data.optString("account", "account")))
                ok(JSONObject().put("message", "Authorised"))
            }
            p.size == 3 && p[1] == "authorisation" -> {
                // reuse: an authorisation of this connection under a new name, or another authorised connection's account
                val name = r.json().getJSONObject("data").getString("auth_name")
                val other = connections.firstOrNull { it !== connection && it.getString("link_name") == p[2] }
                if (other == null) {
                    authorizations.objects().firstOrNull { it.getString("id") == p[2] }?.put("name", name) ?: fail(404, 2893, "No authorisation")
                } else if (other.getJSONArray("authorizations").length() == 0) {
                    fail(400, 2893, "${other.getString("name")} has no authorised account")
                } else {
                    authorizations.put(JSONObject().put("id", (nextId++).toString()).put("name", name))
                }
                ok()
            }
            p.size == 2 && p[1] == "authparams" -> ok(JSONObject().put("fields", JSONArray(connection.getJSONArray("fields").objects().map {
                JSONObject(it.toString()).apply { remove("options_by") }
            })))
            p.size == 4 && p[1] == "authparams" && p[3] == "options" -> {
                val field = connection.getJSONArray("fields").objects().first { it.getString("name") == p[2] }
                val by = field.optJSONObject("options_by")
                val options = if (by != null) {
                    val dependent = by.keys().next()
                    by.getJSONObject(dependent).optJSONArray(r.params[dependent] ?: "") ?: JSONArray()
                } else field.optJSONArray("options") ?: JSONArray()
                ok(JSONObject().put("options", options))
            }
            else -> fail(404, 404, "No such connection path")
        }
    }
}

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }
