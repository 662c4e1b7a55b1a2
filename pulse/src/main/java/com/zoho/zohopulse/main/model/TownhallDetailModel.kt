/*
 * Carries a townhall's details: id, title, description, start and end times, invited and panel
 * member and group strings, four option flags, result, reason and four id lists. It extends
 * BaseObservable so it can be used with data binding. As a Parcelable it can be passed between
 * Android components. writeToParcel and the private Parcel constructor must agree on field order
 * and types. The CREATOR companion is what Android uses to rebuild the object.
 */
package com.zoho.zohopulse.main.model

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.BaseObservable

/**
 * Member and group data is held twice: once as String fields and once as ArrayList<String> id
 * lists. startTime and endTime are non-null Longs.
 */
data class TownhallDetailModel(
        val id: String?,
        var title: String?,
        val desc: String?,
        var startTime: Long,
        var endTime: Long,

        var tagsList: String?,
        var invitedMembersList: String?,
        var invitedGroupsList: String?,
        var panelMembersList: String?,
        var panelGroupsList: String?,
        var enableAnonymous: Boolean,
        var anyOneCanAnswer: Boolean,
        var isPrivate: Boolean,
        var hasPreference: Boolean,
        val result: String?,
        private val reason: String?,
        var privateMemberIds: ArrayList<String>?,
        var privateGroupdIds: ArrayList<String>?,
        var panelistMemberIds: ArrayList<String>?,
        var panelistGroupIds: ArrayList<String>?


) : BaseObservable(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes twenty values in exactly the order the private constructor reads them. Adding,
     * removing or reordering a field needs the same change in both places, or every later value is
     * read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(desc)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        dest.writeString(tagsList)
        dest.writeString(invitedMembersList)
        dest.writeString(invitedGroupsList)
        dest.writeString(panelMembersList)
        dest.writeString(panelGroupsList)
        // Each Boolean is stored as an int, 1 for true and 0 for false, because the constructor
        // decodes it with readInt() != 0.
        dest.writeInt(if (enableAnonymous) 1 else 0)
        dest.writeInt(if (anyOneCanAnswer) 1 else 0)
        dest.writeInt(if (isPrivate) 1 else 0)
        dest.writeInt(if (hasPreference) 1 else 0)
        dest.writeString(result)
        dest.writeString(reason)
        // writeStringList records a null list as length -1, and createStringArrayList turns that
        // back into null, so null id lists survive the round trip.
        dest.writeStringList(privateMemberIds)
        dest.writeStringList(privateGroupdIds)
        dest.writeStringList(panelistMemberIds)
        dest.writeStringList(panelistGroupIds)

    }

    /**
     * Mirrors writeToParcel: three strings, two longs, five strings, four flags, two strings, then
     * four string lists.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.createStringArrayList(),
            parcel.createStringArrayList(),
            parcel.createStringArrayList()
    )

    /**
     * Naming the companion CREATOR gives the static CREATOR field that Android looks up to
     * unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<TownhallDetailModel> {
        override fun createFromParcel(parcel: Parcel): TownhallDetailModel {
            return TownhallDetailModel(parcel)
        }

        // Returns an array of nulls of the requested size for the caller to fill.
        override fun newArray(size: Int): Array<TownhallDetailModel?> {
            return arrayOfNulls(size)
        }
    }


}
