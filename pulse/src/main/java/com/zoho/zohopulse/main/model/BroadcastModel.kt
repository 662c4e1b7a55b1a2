/*
 * Carries broadcast fields read by Gson. It crosses a Parcel as a single JSON string: writeAsJson
 * writes it out and GsonParcelCreator parses it back. Its flags are nullable Booleans, so an
 * absent key stays null instead of turning into false.
 */
package com.zoho.zohopulse.main.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The signed-in user's side of a broadcast: its conference key, their meeting ids, and its state. */
data class BroadcastModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("confkey") val confkey: String? = null,
    @Expose @SerializedName("userOTP") val userOTP: String? = null,
    @Expose @SerializedName("userId") val userId: String? = null,
    @Expose @SerializedName("isHost") val isHost: Boolean? = null,
    @Expose @SerializedName("isScheduledConference") val isScheduledConference: Boolean? = null,
    @Expose @SerializedName("isConfOver") val isConfOver: Boolean? = null,
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Ignores flags and writes the whole object as one JSON string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = writeAsJson(dest)

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Parcelable lookup expects to
        // find it.
        @JvmField
        val CREATOR = GsonParcelCreator(BroadcastModel::class.java)
    }
}
