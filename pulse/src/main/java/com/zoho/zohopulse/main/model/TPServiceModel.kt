/*
 * Holds a type, a name and an optional isLink flag, which Gson maps to and from JSON keys of the
 * same names. As a Parcelable it can be passed between Android components. writeToParcel and the
 * private Parcel constructor must handle fields in the same order: type, name, then isLink.
 */
package com.zoho.zohopulse.main.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TPServiceModel(
        @field:Expose
        @field:SerializedName("type")
        val type: String?,
        @field:Expose
        @field:SerializedName("name")
        private var name: String?,
        @field:Expose
        @field:SerializedName("isLink")
        private var isLink: Boolean?
) : Parcelable {
    constructor() : this(null, null, null) {}

    /**
     * Reads the fields in write order. For isLink, a first int of 0 gives null; otherwise a second
     * int gives the value, so a stored 1,1 becomes true.
     */
    private constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) null else source.readInt() != 0
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        this.writeString(type)
        this.writeString(name)
        // Nullable Boolean: a presence flag, followed by the value only when present
        if (isLink == null) {
            this.writeInt(0)
        } else {
            this.writeInt(1)
            this.writeInt(if (isLink == true) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TPServiceModel> = object : Parcelable.Creator<TPServiceModel> {
            override fun createFromParcel(source: Parcel): TPServiceModel = TPServiceModel(source)
            override fun newArray(size: Int): Array<TPServiceModel?> = arrayOfNulls(size)
        }
    }
}
