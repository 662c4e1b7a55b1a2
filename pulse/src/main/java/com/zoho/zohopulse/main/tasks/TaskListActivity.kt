/*
 * Loads the user's tasks as raw JSON through ApiInterface.tasks and hands the text to a
 * TaskViewJsonParser. The parsed list comes back in onJsonParsedSuccess, which refills the tasks
 * array that the RecyclerView adapter reads from. The swipe-and-drag helper works on that same
 * array. A drag moves entries in place and then posts the full id order. The swipe buttons either
 * call completeTask, which reloads everything, or open the time-log screen, whose result updates
 * one row's time sheet by position.
 */
package com.zoho.zohopulse.main.tasks

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.callback.CallBackEmpty
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.main.controller.TaskListViewController
import com.zoho.zohopulse.main.controller.TaskViewJsonParser
import com.zoho.zohopulse.main.model.tasks.TaskAssignedModel
import com.zoho.zohopulse.main.model.tasks.TasksListModel
import com.zoho.zohopulse.main.tasks.timelog.UserTimeLogActivity
import com.zoho.zohopulse.main.tasks.timelog.data.UserTimesheetModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.viewutils.customtouchhelper.ItemOptionButton
import com.zoho.zohopulse.viewutils.customtouchhelper.OptionButtonItemTouchHelper
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.GeneralResultParser
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The user's open tasks (from the home's drawer). Swiping a row shows its options (mark done,
 * log time); a long press drags it to a new place, which the server keeps.
 */
class TaskListActivity : ParentActivity(), TaskListViewController {
    /**
     * The one list behind the adapter, the swipe buttons and the result handlers; every position
     * used in this class indexes into it, so each change must be paired with an adapter
     * notification.
     */
    val tasks = ArrayList<TasksListModel>()
    lateinit var list: RecyclerView
    lateinit var touchHelper: OptionButtonItemTouchHelper
    /**
     * Each read calls Retrofit's create again, and scopeId below is likewise read at request time,
     * so a scope switch takes effect on the next call.
     */
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)
    private val scopeId get() = AppController.getInstance().currentScopeId

    /**
     * getListener hands this activity to the parser as its TaskListViewController, so the parser
     * can report to onJsonParsedSuccess and onJsonParsingFailed below.
     */
    private val parser = object : TaskViewJsonParser() {
        override fun getListener(): TaskListViewController = this@TaskListActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_task_list, parentContainer, true)
        list = findViewById(R.id.task_list)
        list.layoutManager = LinearLayoutManager(this)
        // adapter is a property declared further down, but all property initializers run during
        // construction, so it already exists here.
        list.adapter = adapter
        // Rows can be dragged up or down and swiped toward the start edge only.
        touchHelper = object : OptionButtonItemTouchHelper(this, list, ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START) {
            override fun instantiateUnderlayButton(swipeDirs: Int, viewHolder: RecyclerView.ViewHolder, buttonStatus: ArrayList<ItemOptionButton>) {
                // A row that is animating or removed can report RecyclerView.NO_POSITION (-1);
                // getOrNull then returns null and the row gets no buttons.
                val task = tasks.getOrNull(viewHolder.bindingAdapterPosition) ?: return
                // Mark done appears only for tasks the user may complete, so a row shows one or
                // two buttons; the Int each button's callback receives is passed on as the list
                // position.
                if (task.isCanComplete) buttonStatus += ItemOptionButton(getString(R.string.mark_done), ContextCompat.getColor(this@TaskListActivity, R.color.townhall_upvote_color)) { completeTask(it) }
                buttonStatus += ItemOptionButton(getString(R.string.add_time), Color.DKGRAY) { openTimeLog(it) }
            }

            override fun onItemRearrange(recyclerView: RecyclerView, fromPos: Int, toPos: Int) {
                // A negative position is ignored and leaves the list unchanged.
                if (fromPos < 0 || toPos < 0) return
                // Moves one entry per step: moving from 0 to 2 in [A, B, C], removeAt(0) leaves
                // [B, C] and add(2, A) gives [B, C, A], matching the moved row.
                tasks.add(toPos, tasks.removeAt(fromPos))
                adapter.notifyItemMoved(fromPos, toPos)
            }

            // Sends the whole current order to the server, not just the moved row.
            override fun onItemMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) = saveOrder()
        }
        touchHelper.setCanSwipeItem(true)
        touchHelper.setCanDragItem(true)
        load()
    }

    fun load() {
        // The body is read as raw text; a null body, which Retrofit gives for an error status,
        // reaches the parser as an empty string. The no-op CallBackEmpty means nothing runs after
        // parsing.
        api.tasks(scopeId, MY_TASKS).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                parser.parseTaskListResponse(response.body()?.string().orEmpty(), object : CallBackEmpty {
                    override fun onClickBack() {}
                }, MY_TASKS, TaskAssignedModel(), true)
            }

            // A network failure is only logged; the list keeps what it showed before.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    override fun onJsonParsedSuccess(model: TaskAssignedModel) {
        // Replaces the list wholesale, so the server's order overrides any local order; a null
        // task list counts as empty and shows the empty view.
        tasks.clear()
        tasks += model.tasksListModelArrayList.orEmpty()
        findViewById<View>(R.id.task_empty).visibility = if (tasks.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    /**
     * The failure reason is dropped; the user sees only a generic toast.
     */
    override fun onJsonParsingFailed(reason: String) = CommonUtilUI.showToast(getString(R.string.something_went_wrong))

    fun completeTask(position: Int) {
        // An out-of-range position yields null and nothing is sent.
        val task = tasks.getOrNull(position) ?: return
        api.completeTask(scopeId, task.id).enqueue(object : Callback<GeneralResultParser> {
            // Any HTTP response, success or error status, triggers a full reload, so the row
            // disappears only if the server no longer lists it; a network failure is just logged.
            override fun onResponse(call: Call<GeneralResultParser>, response: Response<GeneralResultParser>) = load()
            override fun onFailure(call: Call<GeneralResultParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    fun openTimeLog(position: Int) {
        // The time-log screen gets the task id, a timesheet that holds only the overall total (the
        // user's total stays null and canAddTimeLog keeps its default of true), and the position
        // so the result can be mapped back to this row.
        val task = tasks.getOrNull(position) ?: return
        startActivityForResult(Intent(this, UserTimeLogActivity::class.java).putExtra("taskId", task.id)
            .putExtra("timeSheetModel", UserTimesheetModel(overallFormattedTimeSheet = task.formattedTimeSheet)).putExtra("position", position), TIME_LOG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code with result code 122 and a non-null Intent is handled; any other
        // result changes nothing.
        if (requestCode == TIME_LOG && resultCode == 122 && data != null) {
            // Defaults to -1 when missing, and getOrNull then skips the update.
            val position = data.getIntExtra("position", -1)
            // Only the overall total is copied into the row, and the subtitle shows it when the
            // row is bound again.
            tasks.getOrNull(position)?.formattedTimeSheet = data.getStringExtra("overallFormattedTimeSheet")
            adapter.notifyItemChanged(position)
        }
    }

    private fun saveOrder() {
        // Sends every id in display order, joined by commas, e.g. "t1,t2,t3". The reply is ignored
        // and a failure is only logged, so a rejected order stays on screen until the next load.
        api.reorderTasks(scopeId, tasks.joinToString(",") { it.id }).enqueue(object : Callback<GeneralResultParser> {
            override fun onResponse(call: Call<GeneralResultParser>, response: Response<GeneralResultParser>) {}
            override fun onFailure(call: Call<GeneralResultParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = tasks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.task_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val task = tasks[position]
            holder.itemView.tag = true
            holder.itemView.findViewById<TextView>(R.id.task_title).text = task.title
            holder.itemView.findViewById<TextView>(R.id.task_due).apply {
                // Joins the end date (dropped when null or empty), the group name and the time
                // sheet, skipping nulls: with an empty end date, group "Design" and time sheet
                // "2h", the line reads "Design · 2h".
                text = listOfNotNull(task.formattedEndDate?.takeIf { it.isNotEmpty() }, task.partitionMainModel?.name, task.formattedTimeSheet).joinToString(" · ")
                // Overdue tasks get the reaction color and others get gray; the color is set on
                // every bind because rows are recycled.
                setTextColor(if (task.isOverDue) ContextCompat.getColor(context, R.color.angry_reaction) else Color.GRAY)
            }
        }
    }

    companion object {
        /**
         * Sent both as the tasks query type and to the parser.
         */
        const val MY_TASKS = "myTasks"
        /**
         * The request code that onActivityResult matches.
         */
        const val TIME_LOG = 121
    }
}
