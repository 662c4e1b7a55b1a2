/*
 * Represents the response to creating a task link. Gson fills result, reason, errorCode, devReason
 * and taskLinkId from JSON, and the object parcels as five nullable strings with no flags or
 * counts.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TaskLinkModel(
    @SerializedName(value = "result") @Expose val result : String?,
    @SerializedName(value = "reason") @Expose val reason : String?,
    @SerializedName(value = "errorCode") @Expose private val errorCode : String?,
    @SerializedName(value = "devReason") @Expose private val devReason : String?,
    @SerializedName(value = "taskLinkId") @Expose val taskLinkId : String?
):Parcelable{
    companion object CREATOR : Parcelable.Creator<TaskLinkModel> {
        override fun createFromParcel(parcel: Parcel): TaskLinkModel {
            // Fields are matched by position only, so this read order must mirror writeToParcel.
            // Swapping two writeString lines would silently put, for example, the reason into
            // result.
            return TaskLinkModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TaskLinkModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(result)
        dest.writeString(reason)
        dest.writeString(errorCode)
        dest.writeString(devReason)
        dest.writeString(taskLinkId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
