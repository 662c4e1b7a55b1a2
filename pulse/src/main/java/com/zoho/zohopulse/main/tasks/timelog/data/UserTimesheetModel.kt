/*
 * Gson models for task time sheets. UserTimesheetModel travels between screens as a Parcelable.
 * TimeLogsParser and TimeLogsModel read the time-log replies, whose totals are then copied into a
 * UserTimesheetModel.
 */
package com.zoho.zohopulse.main.tasks.timelog.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.GsonParcelCreator
import com.zoho.zohopulse.main.model.writeAsJson

/** A task's time sheet as the task list shows it: the user's total and everyone's. */
data class UserTimesheetModel(
    @Expose @SerializedName("overallUserFormattedTimeSheet") val overallUserFormattedTimeSheet: String? = null,
    @Expose @SerializedName("overallFormattedTimeSheet") val overallFormattedTimeSheet: String? = null,
    @Expose @SerializedName("canAddTimeLog") val canAddTimeLog: Boolean = true,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Parcelling goes through writeAsJson, and the CREATOR below must read back what it writes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = writeAsJson(dest)

    companion object {
        @JvmField
        val CREATOR = GsonParcelCreator(UserTimesheetModel::class.java)
    }
}

/** `{"taskTimeLogs"|"addTimeLog": {"result", "logs":[{name, formattedTime}], totals}}`. */
data class TimeLogsParser(
    @Expose @SerializedName(value = "taskTimeLogs", alternate = ["addTimeLog"]) val timeLogs: TimeLogsModel? = null,
)

/**
 * When result is "failure", reason carries the server's text; the two totals are display strings
 * and are shown as given.
 */
data class TimeLogsModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("reason") val reason: String? = null,
    @Expose @SerializedName("logs") val logs: List<Map<String, String>>? = null,
    @Expose @SerializedName("overallUserFormattedTimeSheet") val overallUserFormattedTimeSheet: String? = null,
    @Expose @SerializedName("overallFormattedTimeSheet") val overallFormattedTimeSheet: String? = null,
)
