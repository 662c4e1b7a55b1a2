package com.zoho.zohopulse.volley

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Holds the API response to cancelling a group join request.
 *
 * @property cancelGroupJoinRequest The details of the cancellation response.
 *     This field is annotated for JSON serialization and deserialization.
 */
@Keep
data class CancelGroupJoinRequest(
    @Expose
    @SerializedName("cancelGroupJoinRequest")
    var cancelGroupJoinRequest: GeneralApiResponseParser
) : Parcelable {
    /**
     * Constructor for creating a [CancelGroupJoinRequest] from a [Parcel].
     *
     * @param parcel The parcel containing the data necessary to recreate the object.
     */
    constructor(parcel: Parcel) : this(
        GeneralApiResponseParser.CREATOR.createFromParcel(parcel)
    ) {
    }

    /**
     * Returns a bitmask describing the kinds of special objects
     * contained in this Parcelable object.
     *
     * @return Always returns 0 as this object does not contain any special items.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the object's data to the given parcel.
     *
     * @param dest The parcel to which the object's data should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No presence flag is written because the field is non-null. The constructor reads the
        // nested object straight from the parcel, so both sides must stay flag-free.
        cancelGroupJoinRequest.writeToParcel(dest, flags)
    }

    companion object {
        /**
         * Creator for instances of [CancelGroupJoinRequest]
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CancelGroupJoinRequest> {
            // Delegates to the Parcel constructor, which reads the whole parcel as one
            // GeneralApiResponseParser.
            override fun createFromParcel(parcel: Parcel): CancelGroupJoinRequest {
                return CancelGroupJoinRequest(parcel)
            }

            override fun newArray(size: Int): Array<CancelGroupJoinRequest?> {
                return arrayOfNulls(size)
            }
        }

    }
}
