/*
 * Turns server JSON answers into model objects and keyed maps, and coordinates a batch of field
 * input threads. runThreadsAndWait registers each thread in a shared map under a unique name,
 * starts them all and blocks until the map is empty or the failure flag is set.
 * removeFromThreadPool followed by checkComplete, or clearThreadPoolAndthrowException, ends that
 * wait, and the exception passed to the latter is then thrown to the waiting caller. Answers
 * carrying a success code are opened with JSONParserNew.parseSuccess, and parseTasks turns script
 * task arrays into Task objects for approval results and page client tasks.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCRecordActionResult
import com.zoho.creator.framework.model.components.page.ZCClientTask
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalElement
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.model.workflow.ActionCancelTask
import com.zoho.creator.framework.model.workflow.AlertTask
import com.zoho.creator.framework.model.workflow.InfoTask
import com.zoho.creator.framework.model.workflow.OpenURLTask
import com.zoho.creator.framework.model.workflow.SuccessMessageTask
import com.zoho.creator.framework.model.workflow.Task
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the JSON of the gallery, approvals, bookings and page calls, keeps the pool of field
 * input threads (OnUserInputThread) and reads script task lists.
 */
object JSONParserKt {

    /** Set when a field input thread failed; the pool then stops and hands on the exception. */
    @Volatile
    var isExceptionOccurredMultiThreading = false

    /**
     * Keyed by the thread names set in runThreadsAndWait; an empty map is what ends the wait.
     */
    private val threadPool = ConcurrentHashMap<String, OnUserInputThread>()
    /**
     * Monitor for the wait and notify between the waiting caller and the finishing threads.
     */
    private val poolLock = Object()
    /**
     * The exception last handed to clearThreadPoolAndthrowException during the current run, thrown
     * by runThreadsAndWait once the wait ends.
     */
    private var poolException: ZCException? = null

    /** Runs the threads (each named by its field) and waits until all are done; a failure is thrown. */
    @Throws(ZCException::class)
    fun runThreadsAndWait(threads: List<OnUserInputThread>) {
        // Both are reset so that a failure from an earlier run neither ends this wait early nor
        // gets thrown again.
        isExceptionOccurredMultiThreading = false
        poolException = null
        // The name is the field name plus the list position: two threads for field City at
        // positions 0 and 3 become City_0 and City_3, so they do not overwrite each other's map
        // entry.
        threads.forEachIndexed { index, thread ->
            thread.setThreName(thread.field.fieldName + "_" + index)
            threadPool[thread.threadName] = thread
        }
        // Every thread is registered before any starts, so a thread that finishes fast cannot
        // empty the map while others are still unregistered.
        threads.forEach { it.start() }
        synchronized(poolLock) {
            while (threadPool.isNotEmpty() && !isExceptionOccurredMultiThreading) {
                // Waits in slices of 100 ms and rechecks, so the loop also ends when threads leave
                // the map without a notify.
                poolLock.wait(100)
            }
        }
        // With no failure recorded, the method returns normally.
        poolException?.let { throw it }
    }

    fun removeFromThreadPool(threadName: String) {
        // Removal alone does not wake the waiter; checkComplete does, or else the next 100 ms
        // recheck.
        threadPool.remove(threadName)
    }

    fun checkComplete() {
        synchronized(poolLock) {
            // Wakes the waiting caller only when no registered thread remains.
            if (threadPool.isEmpty()) {
                poolLock.notifyAll()
            }
        }
    }

    fun clearThreadPoolAndthrowException(exception: ZCException) {
        // The exception is stored before the map is cleared, so a caller woken by the empty map
        // finds it already in place.
        poolException = exception
        // Clearing the map is what ends the wait here; isExceptionOccurredMultiThreading is left
        // as it is.
        threadPool.clear()
        synchronized(poolLock) {
            poolLock.notifyAll()
        }
    }

    /** Image links of the creator server inside HTML get the server's address in front. */
    fun replaceURLForCreatorImage(value: String): String {
        // src="/img/a.png" becomes src="<server URL>/img/a.png"; absolute links and other
        // attributes are untouched.
        return value.replace("src=\"/", "src=\"" + ZCURL.getCreatorServerURL() + "/")
    }

    fun parseDoubleValue(value: String?, defaultValue: Double): Double {
        // "2.5" gives 2.5; null or "abc" gives defaultValue.
        return value?.toDoubleOrNull() ?: defaultValue
    }

    /** The gallery catalogue: {"applications":[{"app_name","link_name","application_id","description","icon_text","theme"}]}. */
    fun parseGalleryApplicationListNew(response: String): List<ZCGalleryApplication>? {
        return try {
            // A missing "applications" array, or any item lacking app_name or link_name, makes the
            // whole result null rather than a partial list.
            val array = JSONObject(response).getJSONArray("applications")
            (0 until array.length()).map {
                val item = array.getJSONObject(it)
                val app = ZCGalleryApplication(item.getString("app_name"), item.getString("link_name"))
                // Absent fields take defaults: id "-1", description and icon text "", theme 1.
                app.applicationID = item.optString("application_id", "-1")
                app.shortDescription = item.optString("description", "")
                app.appIconText = item.optString("icon_text", "")
                app.themeColor = item.optInt("theme", 1)
                // Absent categories give null, not an empty list.
                app.galleryAppCategories = item.optJSONArray("categories")?.let { categories -> (0 until categories.length()).map { categories.getString(it) } }

                app
            }
        } catch (e: JSONException) {
            null
        }
    }

    /** {"code":3000,"task_id":"..."} as INSTALLATION_TASK_ID, or the failure's message as ERROR. */
    fun parseForGalleryAppInstallation(response: String): HashMap<String, String>? {
        val result = HashMap<String, String>()
        try {
            val json = JSONObject(response)
            // {"code":3000,"task_id":"t1"} gives INSTALLATION_TASK_ID=t1;
            // {"code":2945,"message":"x"} gives ERROR=x.
            if (json.optInt("code") == 3000) {
                // Code 3000 without a task_id throws JSONException, which yields null.
                result["INSTALLATION_TASK_ID"] = json.getString("task_id")
            } else {
                result["ERROR"] = json.optString("message", "")
            }
        } catch (e: JSONException) {
            return null
        }
        return result
    }

    /** {"code":3000,"status":"installed|pending|failed","app_link_name","message"} as APP_LINK_NAME or ERROR. */
    @Throws(ZCException::class)
    fun parseForCheckGalleryAppInstallation(response: String): HashMap<String, String> {
        val json = JSONParserNew.parseSuccess(response)
        val result = HashMap<String, String>()
        // Any other status, such as pending, leaves the map empty.
        when (json.optString("status")) {
            "installed" -> result["APP_LINK_NAME"] = json.getString("app_link_name")
            "failed" -> result["ERROR"] = json.optString("message", "failed")
        }
        return result
    }

    /**
     * {"code":3000,"tasks":[approval...],"has_more":bool} as TASKS (List<ZCRecordApprovalElement>)
     * and HAS_MORE; an approval: {"approval_id","record_id","form_link_name","display_value","actions":[{"name","link_name"}]}.
     */
    @Throws(ZCException::class)
    fun parseApprovalListJSON(response: String, appLinkName: String, appOwner: String): HashMap<String, Any> {
        val json = JSONParserNew.parseSuccess(response)
        // Absent tasks give an empty list, and an absent has_more gives false.
        val array = json.optJSONArray("tasks") ?: JSONArray()
        val tasks = (0 until array.length()).map { parseApproval(array.getJSONObject(it)) }
        return hashMapOf("TASKS" to tasks, "HAS_MORE" to json.optBoolean("has_more", false))
    }

    private fun parseApproval(item: JSONObject): ZCRecordApprovalElement {
        // A missing approval_id throws JSONException, which none of the callers here catch; an
        // absent record_id becomes "".
        val element = ZCRecordApprovalElement(item.getString("approval_id"), item.optString("record_id"))
        element.formLinkName = item.optString("form_link_name")
        element.reportLinkName = item.optString("report_link_name")

        val actions = item.optJSONArray("actions") ?: JSONArray()
        element.actions = (0 until actions.length()).map {
            val action = actions.getJSONObject(it)
            // Every action is typed CUSTOM_ACTION, keeping only its name and link name.
            ZCAction(ZCActionType.CUSTOM_ACTION, action.optString("name"), action.optString("link_name"))
        }
        return element
    }

    /** {"code":3000,"approval":{approval...}} */
    @Throws(ZCException::class)
    fun parseForRecordApprovalElement(response: String): ZCRecordApprovalElement? {
        // An answer without an approval object gives null.
        return JSONParserNew.parseSuccess(response).optJSONObject("approval")?.let { parseApproval(it) }
    }

    /** {"code":3000,"message","tasks":[task...]} or a failure: the result of an action with its script tasks. */
    fun parseForApprovalFunctionReturnValues(response: String): ZCActionResult? {
        // A ZCException becomes an error result carrying its message instead of propagating, so a
        // result object comes back in either case.
        val result = ZCActionResult()
        try {
            val json = JSONParserNew.parseSuccess(response)
            // A successful answer yields exactly one record result, with id "" when record_id is
            // absent.
            val recordResult = ZCRecordActionResult(json.optString("record_id"), json.optString("message", ""))
            recordResult.taskActions = parseTasks(json.optJSONArray("tasks"))
            result.recordActionResults.add(recordResult)
            result.successMessage = json.optString("message", "")
        } catch (e: ZCException) {
            result.isError = true
            result.mainErrorMessage = e.message
        }
        return result
    }

    /**
     * Script tasks: [{"type":"alert","messages":[..]} | {"type":"info","values":[..],"header"} |
     * {"type":"openurl","url","window":"same|new|popup|parent|iframe","name"} | {"type":"success","message"} |
     * {"type":"cancel","message"}]; unknown types are skipped.
     */
    fun parseTasks(array: JSONArray?): MutableList<Task> {
        // A null array gives an empty mutable list.
        val tasks = ArrayList<Task>()
        if (array == null) {
            return tasks
        }
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            // Reads a string array of the current item by name; an absent array gives an empty
            // list.
            fun strings(name: String): List<String> {
                val values = item.optJSONArray(name) ?: JSONArray()
                return (0 until values.length()).map { values.getString(it) }
            }
            // A missing or unrecognised type is skipped, so the result can be shorter than the
            // array.
            when (item.optString("type")) {
                "alert" -> tasks.add(AlertTask(strings("messages")))
                "info" -> tasks.add(InfoTask(strings("values")).also { it.headerMessage = item.optString("header") })
                "openurl" -> tasks.add(OpenURLTask(parseOpenUrl(item)))
                "success" -> tasks.add(SuccessMessageTask(item.optString("message")))
                "cancel" -> tasks.add(ActionCancelTask(item.optString("message")))
            }
        }
        return tasks
    }

    private fun parseOpenUrl(item: JSONObject): ZCOpenUrl {
        // "popup" maps to POPUP_WINDOW; an absent window and any unrecognised value both map to
        // SAME_WINDOW.
        val windowType = when (item.optString("window", "same")) {
            "new" -> ZCOpenUrl.WindowType.NEW_WINDOW
            "popup" -> ZCOpenUrl.WindowType.POPUP_WINDOW
            "parent" -> ZCOpenUrl.WindowType.PARENT_WINDOW
            "iframe" -> ZCOpenUrl.WindowType.IFRAME
            else -> ZCOpenUrl.WindowType.SAME_WINDOW
        }
        return ZCOpenUrl(item.optString("url"), windowType, item.optString("name", ""))
    }

    /** A page's client tasks: {"tasks":[task...]}; its open-url tasks are kept. */
    fun parseZMLPageClientTasks(clientTaskString: String?): ZCClientTask? {
        // Null or empty text gives null without parsing.
        if (clientTaskString.isNullOrEmpty()) {
            return null
        }
        return try {
            val clientTask = ZCClientTask()
            // Only open-URL tasks are kept; alerts, messages and other tasks are dropped.
            parseTasks(JSONObject(clientTaskString).optJSONArray("tasks")).filterIsInstance<OpenURLTask>().forEach {
                clientTask.openUrls.add(it.zcOpenUrl)
            }
            clientTask
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * The bookings application: {"code":3000,"application":{"app_owner","link_name","app_name"}};
     * anything else (an HTML page, a failure) gives null.
     */
    fun parseAppDetailsForAppService(response: String?): ZCApplication? {
        return try {
            // An answer without an application object gives null; a missing app_owner or link_name
            // throws JSONException, also caught as null, and an absent app_name becomes "".
            val app = JSONParserNew.parseSuccess(response).optJSONObject("application") ?: return null
            ZCApplication(app.getString("app_owner"), app.optString("app_name"), app.getString("link_name"), false, null)
        } catch (e: ZCException) {
            null
        } catch (e: JSONException) {
            null
        }
    }

    /** Records without their own summary actions take the report's. */
    @Throws(CloneNotSupportedException::class)
    fun setActionDisplayCriteriaToRecords(report: ZCReport, records: List<ZCRecord>) {
        for (record in records) {
            // Only empty slots are filled, so a record's own actions are kept.
            if (record.navigationMenuActionInSummary == null) {
                record.navigationMenuActionInSummary = report.navigationMenuActionInSummary
            }
            if (record.onTapRecordAction == null) {
                record.onTapRecordAction = report.quickViewOnTapRecordAction
            }
        }
    }
}
