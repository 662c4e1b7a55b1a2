/*
 * Carries a single message that Gson maps from the "msg" key. It crosses a Parcel as its JSON
 * form, which GsonParcelCreator parses back.
 */
package com.zoho.zohopulse.main.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The reason a member gave with a request. */
data class ReplyReasonModel(
    @Expose @SerializedName("msg") val msg: String? = null,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Ignores flags and writes the object as one JSON string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = writeAsJson(dest)

    companion object {
        @JvmField
        val CREATOR = GsonParcelCreator(ReplyReasonModel::class.java)
    }
}
