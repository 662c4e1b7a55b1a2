/*
 * Turns a picked time into a scheduling request. It parses the colon-separated time into the hour
 * and minute refs and checks that the date refs set by the date callback are filled. It then sends
 * either a read-later reminder or a scheduled-post time update for the stream. Both requests
 * report back through ReSchedulePostCallback with the same action.
 */
package com.zoho.zohopulse.viewmodel

import com.zoho.zohopulse.customFieldsTask.TimeDialogCallBack
import kotlin.jvm.internal.Ref

class ReSchedulePostTimeCallback(
    private var selectedHour: Ref.IntRef,
    private var selectedMin: Ref.IntRef,
    private var selectedYear: Ref.IntRef,
    private var selectedMonth: Ref.IntRef,
    private var selectedDate: Ref.IntRef,
    private var action: StreamAction,
    private var viewModel : StreamViewModel,
    private var streamId : String
) : TimeDialogCallBack {
    override fun onFinishDialog(time: String) {
        // The literal "error" (in any case) marks a failed pick and is ignored.
        if (!time.equals("error", ignoreCase = true)) {
            // Trailing empty pieces are dropped, and only the first two pieces are read. For
            // example, "09:05" gives hour 9 and minute 5.
            val splitTime: MutableList<String> = time.split(":").dropLastWhile { it.isEmpty() }.toMutableList()
            selectedHour.element = splitTime[0].toInt()
            selectedMin.element = splitTime[1].toInt()
            // Every date part must be positive and both time parts non-negative before a request
            // is sent. Otherwise the pick is silently dropped.
            if (selectedYear.element > 0 && selectedMonth.element > 0 && selectedDate.element > 0 && selectedHour.element >= 0 && selectedMin.element >= 0) {
                // Only the reminder action uses the reminder endpoint. Every other action updates
                // the scheduled post time.
                if (action == StreamAction.REMINDER_READ_LATER) {
                    viewModel.apiInterface.setPostReminderApi(viewModel.scopeId, streamId,  selectedYear.element, selectedMonth.element, selectedDate.element, selectedHour.element, selectedMin.element).enqueue(ReSchedulePostCallback(action, viewModel))
                } else {
                    viewModel.apiInterface.updateScheduledPostTimeApi(viewModel.scopeId, streamId,  selectedYear.element, selectedMonth.element, selectedDate.element, selectedHour.element, selectedMin.element).enqueue(ReSchedulePostCallback(action,viewModel))
                }
            }
        }
    }
}
