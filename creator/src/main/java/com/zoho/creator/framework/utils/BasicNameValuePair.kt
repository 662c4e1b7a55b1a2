/*
 * Pairs a request parameter name with an optional value and carries both across a parcel, name
 * first and value second.
 */
package com.zoho.creator.framework.utils

import android.os.Parcel
import android.os.Parcelable

/** A request parameter: a name and its value (absent values stay null). */
class BasicNameValuePair(val name: String, val value: String?) : Parcelable {

    /**
     * A null value prints as text: ("page", null) gives "page=null".
     */
    override fun toString(): String = "$name=$value"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BasicNameValuePair> {
        override fun createFromParcel(parcel: Parcel): BasicNameValuePair {
            // A missing name reads back as "", so name stays non-null.
            return BasicNameValuePair(parcel.readString() ?: "", parcel.readString())
        }

        override fun newArray(size: Int): Array<BasicNameValuePair?> = arrayOfNulls(size)
    }
}
