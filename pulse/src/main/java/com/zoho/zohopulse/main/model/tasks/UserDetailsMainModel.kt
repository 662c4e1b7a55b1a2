/*
 * Holds one user's identity, role, permission and view-time fields, which Gson fills by JSON key
 * and Android passes between components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order and with the same encoding, since a Parcel has no field
 * names. equals and hashCode cover the same fourteen fields, so any two instances that compare
 * equal also hash equally.
 */
package com.zoho.zohopulse.main.model.tasks

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable or has a default, so Gson can fill only the keys present in the JSON
 * and leave the rest unset; language and canDelete are private, so outside code cannot read them,
 * though they still take part in parceling, equality and toString.
 */
class UserDetailsMainModel(
    @SerializedName("zuid")
    @Expose
    var zuid: String? = null,

    @SerializedName("id")
    @Expose
    var id: String? = null,

    @SerializedName("type")
    @Expose
    var type: String? = null,

    @SerializedName("role")
    @Expose
    var role: String? = null,

    @SerializedName("name")
    @Expose
    var name: String? = null,

    @SerializedName("canFollow")
    @Expose
    var canFollow: Boolean? = null,

    @SerializedName("hasCustomImg")
    @Expose
    var hasCustomImg: Boolean? = null,

    @SerializedName("bgColor")
    @Expose
    var bgColor: String? = null,

    @SerializedName("isSelected")
    @Expose
    var isSelected: Boolean = false,

    @SerializedName("formattedViewedTime")
    @Expose
    var formattedViewedTime: String? = null,

    @SerializedName("formattedFirstViewedTime")
    @Expose
    var formattedFirstViewedTime: String? = null,

    @SerializedName("emailId")
    @Expose
    var emailId: String? = null,

    @SerializedName("language")
    @Expose
    private var language: String? = null,

    @SerializedName("canDelete")
    @Expose
    private var canDelete: Boolean? = null,
    ) : Parcelable {

    /**
     * Positional arguments leave zuid through name null, set canFollow and hasCustomImg to false
     * rather than null, set isSelected to false, and leave the last four strings null; canDelete
     * falls back to its default of null.
     */
    constructor() : this(null, null, null, null, null, false, false, null, false, null, null, null, null)

    // Nullable booleans are written as a presence flag followed by the value
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
    ) {
    }

    /**
     * Compares all fourteen fields, including the UI flag isSelected and the private fields, so
     * toggling selection makes an object unequal to its earlier copy.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserDetailsMainModel) return false

        if (zuid != other.zuid) return false
        if (id != other.id) return false
        if (type != other.type) return false
        if (role != other.role) return false
        if (name != other.name) return false
        if (canFollow != other.canFollow) return false
        if (hasCustomImg != other.hasCustomImg) return false
        if (bgColor != other.bgColor) return false
        if (isSelected != other.isSelected) return false
        if (formattedViewedTime != other.formattedViewedTime) return false
        if (formattedFirstViewedTime != other.formattedFirstViewedTime) return false
        if (emailId != other.emailId) return false
        if (language != other.language) return false
        if (canDelete != other.canDelete) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier fold with 0 for nulls and 1 or 0 for isSelected; because
     * isSelected is included, changing it while the object sits in a HashSet or is a HashMap key
     * moves its bucket.
     */
    override fun hashCode(): Int {
        var result = zuid?.hashCode() ?: 0
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (role?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (canFollow?.hashCode() ?: 0)
        result = 31 * result + (hasCustomImg?.hashCode() ?: 0)
        result = 31 * result + (bgColor?.hashCode() ?: 0)
        result = 31 * result + (if (isSelected) 1 else 0)
        result = 31 * result + (formattedViewedTime?.hashCode() ?: 0)
        result = 31 * result + (formattedFirstViewedTime?.hashCode() ?: 0)
        result = 31 * result + (emailId?.hashCode() ?: 0)
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + (canDelete?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "UserDetailsMainModel(zuid=$zuid, id=$id, type=$type, role=$role, name=$name, canFollow=$canFollow, hasCustomImg=$hasCustomImg" +
                ", bgColor=$bgColor, isSelected=$isSelected, formattedViewedTime=$formattedViewedTime, formattedFirstViewedTime=$formattedFirstViewedTime" +
                ", emailId=$emailId, language=$language, canDelete=$canDelete)"
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zuid)
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(role)
        parcel.writeString(name)
        // canFollow = false writes 1 then 0, and null writes just 0, so the reader can tell null
        // apart from false.
        if (canFollow == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(if (canFollow!!) 1 else 0) }
        if (hasCustomImg == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(if (hasCustomImg!!) 1 else 0) }
        parcel.writeString(bgColor)
        // isSelected is non-null, so it takes a single int with no presence flag, matching the
        // single readInt in the Parcel constructor.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(formattedViewedTime)
        parcel.writeString(formattedFirstViewedTime)
        parcel.writeString(emailId)
        parcel.writeString(language)
        if (canDelete == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(if (canDelete!!) 1 else 0) }
    }

    /**
     * Android's Parcelable mechanism looks up the static CREATOR field to rebuild instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<UserDetailsMainModel> {
        override fun createFromParcel(parcel: Parcel): UserDetailsMainModel {
            return UserDetailsMainModel(parcel)
        }

        override fun newArray(size: Int): Array<UserDetailsMainModel?> {
            // The array is returned with every slot null, for the framework to fill.
            return arrayOfNulls(size)
        }
    }
}
