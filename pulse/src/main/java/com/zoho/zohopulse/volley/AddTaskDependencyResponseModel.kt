/*
 * Maps a JSON object with taskLinkIds, result, reason, errorCode and devReason keys and carries it
 * between Android components as a Parcelable. The Parcel constructor reads the five values in
 * exactly the order writeToParcel writes them: the id list first, then the four strings.
 * Reordering either side alone would shift every later value.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class AddTaskDependencyResponseModel(
    @Expose
    @SerializedName("taskLinkIds")
    val taskLinkIds: ArrayList<String>?,
    @Expose
    @SerializedName("result")
    val result: String?,
    @Expose
    @SerializedName("reason")
    val reason: String?,
    @Expose
    @SerializedName("errorCode")
    private val errorCode: String?,
    @Expose
    @SerializedName("devReason")
    private val devReason: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * errorCode and devReason are private, yet they are still written, so they survive a round
     * trip through a Parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(taskLinkIds)
        parcel.writeString(result)
        parcel.writeString(reason)
        parcel.writeString(errorCode)
        parcel.writeString(devReason)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR produces the static field that Android looks up when
     * unparcelling this type.
     */
    companion object CREATOR : Parcelable.Creator<AddTaskDependencyResponseModel> {
        override fun createFromParcel(parcel: Parcel): AddTaskDependencyResponseModel {
            return AddTaskDependencyResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<AddTaskDependencyResponseModel?> {
            return arrayOfNulls(size)
        }
    }

}
