/*
 * Carries a moderation request about members as four nullable fields, filled from JSON through
 * Gson's exposed serialized names and passed between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must stay in step: the same field order (partition,
 * entityId, userDetails, reason) and the same presence flag before each nested model, or every
 * value read after a mismatch is misaligned.
 */
package com.zoho.zohopulse.moderation

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.ReplyReasonModel
import com.zoho.zohopulse.main.model.tasks.PartitionMainModel
import com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel

/**
 * Keeps the class and its field names from being removed or renamed by code shrinking, so
 * reflection-based Gson mapping still finds them.
 */
@Keep
data class PartitionRequestMembersModel(
        @Expose
        @SerializedName("partition")
        var partition: PartitionMainModel?,

        @Expose
        @SerializedName("entityId")
        var entityId: String?,

        @Expose
        @SerializedName("userDetails")
        var userDetails: UserDetailsMainModel?,

        @Expose
        @SerializedName("reason")
        var reason: ReplyReasonModel?):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nested model is preceded by 0 (absent) or 1 (present)
        val partitionModel = partition
        // The property is copied to a local first because a var property cannot be smart-cast to
        // non-null after the check.
        if (partitionModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            partitionModel.writeToParcel(parcel, flags)
        }
        // writeString accepts null, and readString on the other side gives the null back, so
        // entityId needs no presence flag.
        parcel.writeString(entityId)
        val userDetailsModel = userDetails
        if (userDetailsModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            userDetailsModel.writeToParcel(parcel, flags)
        }
        val reasonModel = reason
        if (reasonModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            reasonModel.writeToParcel(parcel, flags)
        }
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PartitionRequestMembersModel> {
        override fun createFromParcel(parcel: Parcel): PartitionRequestMembersModel {
            // Kotlin evaluates the arguments left to right, so the reads follow the write order;
            // for example, flags 0, "id", 1 and 1 give a null partition with userDetails and
            // reason read. The reversed test on reason still maps 0 to null.
            return PartitionRequestMembersModel(
                if (parcel.readInt() == 0) null else PartitionMainModel.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                if (parcel.readInt() == 0) null else UserDetailsMainModel.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() != 0) ReplyReasonModel.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<PartitionRequestMembersModel?> {
            return arrayOfNulls(size)
        }
    }

}
