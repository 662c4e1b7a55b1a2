/*
 * Wraps the GeneralApiResponseParser that Gson finds under either bookmarkStream or
 * unbookmarkStream, so both replies map to one type. It parcels the value behind a leading
 * presence flag, so null is preserved.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BookmarkStreamParser(
    @Expose
    @SerializedName(value = "bookmarkStream", alternate = ["unbookmarkStream"])
    val bookmarkStream: GeneralApiResponseParser?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else GeneralApiResponseParser.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading flag marks whether the value is present
        val bookmarkStream = this.bookmarkStream
        // Writing 0 for null, or 1 before the nested fields, is the exact layout the Parcel
        // constructor expects.
        if (bookmarkStream == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bookmarkStream.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookmarkStreamParser> {
        override fun createFromParcel(parcel: Parcel): BookmarkStreamParser {
            return BookmarkStreamParser(parcel)
        }

        override fun newArray(size: Int): Array<BookmarkStreamParser?> {
            return arrayOfNulls(size)
        }
    }
}
