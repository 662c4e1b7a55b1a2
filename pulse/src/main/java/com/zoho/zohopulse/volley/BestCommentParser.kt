/*
 * Wraps an optional UpdateBestComment that Gson reads from the updateBestComment key. It parcels
 * the value behind a leading int flag, so null survives the round trip.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BestCommentParser(
    @SerializedName("updateBestComment")
    @Expose
    val updateBestComment: UpdateBestComment? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else UpdateBestComment.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether the value is present
        val updateBestComment = this.updateBestComment
        if (updateBestComment == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested fields follow the flag directly, which is the layout the Parcel
            // constructor consumes.
            updateBestComment.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BestCommentParser> {
        override fun createFromParcel(parcel: Parcel): BestCommentParser {
            return BestCommentParser(parcel)
        }

        override fun newArray(size: Int): Array<BestCommentParser?> {
            return arrayOfNulls(size)
        }
    }
}
