/*
 * Wraps an optional StartBroadcastModel found under the JSON key startBroadcast. When parcelled,
 * it writes an int flag and then the model's own record, but only if the model exists.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StartBroadcastParser(
    @SerializedName(value = "startBroadcast")
    @Expose
    val startBroadcast: StartBroadcastModel? = null
):Parcelable {
    companion object CREATOR : Parcelable.Creator<StartBroadcastParser> {
        override fun createFromParcel(parcel: Parcel): StartBroadcastParser {
            // presence flag: 0 means no model was written
            return StartBroadcastParser(
                if (parcel.readInt() == 0) null else StartBroadcastModel.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<StartBroadcastParser?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // startBroadcast is a val, so this check smart-casts it. A model with a result makes the
        // parcel hold 1 and then that string, while a null model makes it hold only 0.
        if (startBroadcast == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            startBroadcast.writeToParcel(dest, flags)
        }
    }
    override fun describeContents(): Int {
        return 0
    }
}
