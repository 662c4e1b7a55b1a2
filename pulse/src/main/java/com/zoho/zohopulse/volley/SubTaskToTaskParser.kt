/*
 * Models a response with an optional list of TaskSingleStreamModel entries and the result, reason,
 * errorCode and devReason strings, which Gson fills from JSON. For parcelling, the list is written
 * as a presence flag, an element count and then each task record in turn, followed by the four
 * strings. createFromParcel reads everything back in that order.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.tasks.TaskSingleStreamModel

data class SubTaskToTaskParser(
    @SerializedName(value = "tasks") @Expose val tasks : ArrayList<TaskSingleStreamModel>? = null,
    @SerializedName(value = "result") @Expose val result : String? = null,
    @SerializedName(value = "reason") @Expose val reason : String? = null,
    @SerializedName(value = "errorCode") @Expose val errorCode : String? = null,
    @SerializedName(value = "devReason") @Expose val devReason : String? = null

): Parcelable{
    companion object CREATOR : Parcelable.Creator<SubTaskToTaskParser> {
        override fun createFromParcel(parcel: Parcel): SubTaskToTaskParser {
            val tasks: ArrayList<TaskSingleStreamModel>?
            // presence flag, then the element count
            if (parcel.readInt() == 0) {
                tasks = null
            } else {
                // The count sets the list's capacity and the number of loop passes. Each
                // createFromParcel call must read exactly one task record, or the strings that
                // follow would be read wrongly.
                val size = parcel.readInt()
                tasks = ArrayList(size)
                repeat(size) {
                    tasks.add(TaskSingleStreamModel.CREATOR.createFromParcel(parcel))
                }
            }
            return SubTaskToTaskParser(
                tasks,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SubTaskToTaskParser?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val tasks = this.tasks
        // An empty list writes 1 and then 0, and it reads back as an empty list, not null. A list
        // of two tasks writes 1, 2, both task records and then the strings.
        if (tasks == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(tasks.size)
            for (task in tasks) {
                task.writeToParcel(dest, flags)
            }
        }
        dest.writeString(result)
        dest.writeString(reason)
        dest.writeString(errorCode)
        dest.writeString(devReason)
    }

    override fun describeContents(): Int {
        return 0
    }
}
