/*
 * Holds the result string returned when a broadcast is started; Gson fills it from the result key,
 * and it parcels as one nullable string.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StartBroadcastModel(
    @SerializedName(value = "result") @Expose val result : String? = null
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(result)
    }
    companion object CREATOR : Parcelable.Creator<StartBroadcastModel> {
        override fun createFromParcel(parcel: Parcel): StartBroadcastModel {
            // Reads back the single string that writeToParcel wrote, so a null result comes back
            // as null.
            return StartBroadcastModel(parcel.readString())
        }

        override fun newArray(size: Int): Array<StartBroadcastModel?> {
            return arrayOfNulls(size)
        }
    }
}
