/*
 * Shows one task's time logs. onCreateView reads the task id and the starting timesheet from the
 * arguments that newInstance builds, shows those totals at once, and fetches the logs. Fetching
 * and adding both feed the same callback, which copies the reply's totals into timesheet, redraws
 * them and replaces the list. Fragments have no back callback of their own, so the latest totals
 * reach the host only when it calls onBackPressed.
 */
package com.zoho.zohopulse.main.tasks.timelog.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.apiUtils.APIErrorHandler
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.UtilityFunctions
import com.zoho.zohopulse.main.tasks.timelog.UserTimeLogActivity
import com.zoho.zohopulse.main.tasks.timelog.data.TimeLogsModel
import com.zoho.zohopulse.main.tasks.timelog.data.TimeLogsParser
import com.zoho.zohopulse.main.tasks.timelog.data.UserTimesheetModel
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A task's time logs with the user's and everyone's totals; the user adds time in minutes. On
 * back the totals go to the host under the "TimeLog" result key.
 */
class UserTimeLogListFragment : Fragment() {
    private lateinit var taskId: String
    /**
     * Readable from outside but set only here; it starts from the passed-in sheet and replies
     * update only its two totals, so canAddTimeLog stays as passed.
     */
    var timesheet: UserTimesheetModel = UserTimesheetModel()
        private set
    private lateinit var totals: TextView
    private lateinit var list: ListView
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if the task id is missing, so the fragment must be built through
        // newInstance.
        taskId = requireArguments().getString(TASK_ID)!!
        // A missing sheet falls back to an empty one, whose canAddTimeLog is true.
        timesheet = requireArguments().getParcelable(TIME_SHEET) ?: UserTimesheetModel()
        val view = inflater.inflate(R.layout.fragment_user_time_log, container, false)
        totals = view.findViewById(R.id.time_log_totals)
        list = view.findViewById(R.id.time_log_list)
        val minutes = view.findViewById<EditText>(R.id.time_log_minutes)
        view.findViewById<View>(R.id.add_time_log).apply {
            visibility = if (timesheet.canAddTimeLog) View.VISIBLE else View.GONE
            setOnClickListener {
                // toIntOrNull gives null for empty or non-numeric text, and then nothing is sent;
                // the field is cleared either way. The add reply goes to the same callback, which
                // refreshes the list and the totals.
                minutes.text.toString().toIntOrNull()?.let { api.addTimeLog(taskId, it).enqueue(callback) }
                minutes.setText("")
            }
        }
        // Shows the passed-in totals, with "-" for missing ones, before the request returns.
        showTotals()
        api.taskTimeLogs(taskId).enqueue(callback)
        return view
    }

    private val callback = object : Callback<TimeLogsParser> {
        override fun onResponse(call: Call<TimeLogsParser>, response: Response<TimeLogsParser>) {
            // A null body (an error status) or a reply without the wrapper is dropped silently.
            val logs = response.body()?.timeLogs ?: return
            // A reply that arrives after the fragment has left its host is ignored, because
            // requireContext would throw.
            if (!isAdded) return
            if (logs.result == "failure") {
                APIErrorHandler(requireContext()).handleErrorAndShowMessage(UtilityFunctions.convertModelJsonObject(logs))
            } else if (isAdded) {
                show(logs)
            }
        }

        override fun onFailure(call: Call<TimeLogsParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
    }

    private fun show(logs: TimeLogsModel) {
        // copy keeps canAddTimeLog; null totals in the reply overwrite earlier values and then
        // show as "-".
        timesheet = timesheet.copy(overallUserFormattedTimeSheet = logs.overallUserFormattedTimeSheet, overallFormattedTimeSheet = logs.overallFormattedTimeSheet)
        showTotals()
        // A fresh adapter is set on each reply, and each row reads "name · formattedTime".
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
            logs.logs.orEmpty().map { "${it["name"]} · ${it["formattedTime"]}" })
    }

    private fun showTotals() {
        totals.text = getString(R.string.time_log_totals, timesheet.overallUserFormattedTimeSheet ?: "-", timesheet.overallFormattedTimeSheet ?: "-")
    }

    /** Hands the current totals back to the host. */
    fun onBackPressed() {
        // A listener registered on the same key in the parent fragment manager receives both
        // totals under their field names.
        parentFragmentManager.setFragmentResult(UserTimeLogActivity.timeLog, bundleOf(
            "overallUserFormattedTimeSheet" to timesheet.overallUserFormattedTimeSheet,
            "overallFormattedTimeSheet" to timesheet.overallFormattedTimeSheet,
        ))
    }

    companion object {
        private const val TASK_ID = "taskId"
        private const val TIME_SHEET = "timeSheetModel"

        /**
         * Builds the arguments that onCreateView depends on; the timesheet is stored as a
         * Parcelable.
         */
        fun newInstance(taskId: String, timeSheetModel: UserTimesheetModel) = UserTimeLogListFragment().apply {
            arguments = bundleOf(TASK_ID to taskId, TIME_SHEET to timeSheetModel)
        }
    }
}
