/*
 * Wraps an optional BroadcastModel that Gson reads from the broadcastUserDetails key. It parcels
 * the model as an int presence flag followed, when the flag is 1, by the model's own fields.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.BroadcastModel

data class BroadcastUserDetailsParser(
    @SerializedName("broadcastUserDetails")
    @Expose
    val broadcastUserDetails: BroadcastModel? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else BroadcastModel.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether the value is present
        val broadcastUserDetails = this.broadcastUserDetails
        if (broadcastUserDetails == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            broadcastUserDetails.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BroadcastUserDetailsParser> {
        override fun createFromParcel(parcel: Parcel): BroadcastUserDetailsParser {
            return BroadcastUserDetailsParser(parcel)
        }

        override fun newArray(size: Int): Array<BroadcastUserDetailsParser?> {
            return arrayOfNulls(size)
        }
    }
}
