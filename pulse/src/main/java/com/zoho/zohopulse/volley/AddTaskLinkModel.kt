/*
 * Wraps a TaskLinkModel under the addTaskLink JSON key and parcels it by handing the whole job to
 * that model, with no header of its own.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddTaskLinkModel(
    @Expose
    @SerializedName("addTaskLink")
    val addTaskLink: TaskLinkModel
) : Parcelable {
    /**
     * This reads through TaskLinkModel.CREATOR with no presence flag, so the parcel must hold a
     * non-null TaskLinkModel at this position.
     */
    constructor(parcel: Parcel) : this(
        TaskLinkModel.CREATOR.createFromParcel(parcel)
        ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        addTaskLink.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddTaskLinkModel> {
        override fun createFromParcel(parcel: Parcel): AddTaskLinkModel {
            return AddTaskLinkModel(parcel)
        }

        override fun newArray(size: Int): Array<AddTaskLinkModel?> {
            return arrayOfNulls(size)
        }
    }
}
