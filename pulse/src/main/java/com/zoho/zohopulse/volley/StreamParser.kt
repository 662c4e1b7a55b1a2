/*
 * Describes a response with an optional ConnectSingleStreamModel and the result, reason, errorCode
 * and devReason strings, which Gson reads from JSON. writeToParcel writes a presence flag, then
 * the stream record if there is one, then the four strings. createFromParcel reads them in that
 * same order, and SingleStreamParser reuses both methods.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel

data class StreamParser(
    @SerializedName(value = "stream")
    @Expose
    var stream: ConnectSingleStreamModel? = null,
    @SerializedName(value = "result")
    @Expose
    var result: String? = null,
    @SerializedName(value = "reason")
    @Expose
    var reason: String? = null,
    @SerializedName(value = "errorCode")
    @Expose
    val errorCode: String? = null,
    @SerializedName(value = "devReason")
    @Expose
    val devReason: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<StreamParser> {
        override fun createFromParcel(parcel: Parcel): StreamParser {
            // Only the stream needs a flag: writeString and readString already carry null values
            // for the four strings.
            return StreamParser(
                // presence flag: 0 means no stream was written
                if (parcel.readInt() == 0) null else ConnectSingleStreamModel.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<StreamParser?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // stream is a var, so it is copied into a local first, because Kotlin will not smart-cast
        // a mutable property after a null check.
        val stream = this.stream
        if (stream == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            stream.writeToParcel(dest, flags)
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
