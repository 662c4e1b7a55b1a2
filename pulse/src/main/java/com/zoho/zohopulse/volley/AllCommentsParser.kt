/*
 * Wraps a CommentsParser that Gson fills from either the allComments or the streamPrivateComments
 * key, so both replies share one type. It parcels by delegating to CommentsParser, with no extra
 * header.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AllCommentsParser(
    @Expose
    @SerializedName(value = "allComments", alternate = ["streamPrivateComments"])
    val allComments: CommentsParser = CommentsParser()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        CommentsParser.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        allComments.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AllCommentsParser> {
        override fun createFromParcel(parcel: Parcel): AllCommentsParser {
            return AllCommentsParser(parcel)
        }

        override fun newArray(size: Int): Array<AllCommentsParser?> {
            return arrayOfNulls(size)
        }
    }
}
