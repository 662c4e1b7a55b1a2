/*
 * Carries the response to setting a task reminder. Gson fills an optional task and the result,
 * reason, errorCode and devReason strings from JSON, and the object can also travel through an
 * Android Parcel. writeToParcel and createFromParcel must handle the fields in the same order,
 * because a parcel keeps values by position only.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.tasks.TaskSingleStreamModel

data class SetTaskReminderResponseParser(
    @SerializedName(value = "task") @Expose private val task : TaskSingleStreamModel?,
    @SerializedName(value = "result") @Expose val result : String?,
    @SerializedName(value = "reason") @Expose private val reason : String?,
    @SerializedName(value = "errorCode") @Expose private val errorCode : String?,
    @SerializedName(value = "devReason") @Expose private val devReason : String?
) : Parcelable{
    companion object CREATOR : Parcelable.Creator<SetTaskReminderResponseParser> {
        override fun createFromParcel(parcel: Parcel): SetTaskReminderResponseParser {
            // Kotlin evaluates arguments left to right, so the reads take the flag, the task
            // record and then the four strings in exactly the order writeToParcel wrote them.
            return SetTaskReminderResponseParser(
                // presence flag: 0 means no task was written
                if (parcel.readInt() == 0) null else TaskSingleStreamModel.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SetTaskReminderResponseParser?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // task is a private val, so this null check smart-casts it for the writeToParcel call
        // below.
        if (task == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            task.writeToParcel(parcel, flags)
        }
        parcel.writeString(result)
        parcel.writeString(reason)
        parcel.writeString(errorCode)
        parcel.writeString(devReason)
    }
}
