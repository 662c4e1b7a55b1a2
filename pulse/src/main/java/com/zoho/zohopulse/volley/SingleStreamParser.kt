/*
 * Wraps the single stream object found under the JSON key singleStream. It parcels that object by
 * handing the work entirely to StreamParser and adds no flag or field of its own.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SingleStreamParser(
    @SerializedName(value = "singleStream")
    @Expose
    val singleStream: StreamParser
): Parcelable {
    companion object CREATOR : Parcelable.Creator<SingleStreamParser> {
        override fun createFromParcel(parcel: Parcel): SingleStreamParser {
            // No presence flag is read here, so the parcel must begin directly with a StreamParser
            // record like the one writeToParcel below produces.
            return SingleStreamParser(StreamParser.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<SingleStreamParser?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        singleStream.writeToParcel(dest, flags)
    }
    override fun describeContents(): Int {
        return 0
    }
}
