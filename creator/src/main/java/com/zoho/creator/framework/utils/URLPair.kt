/*
 * Holds a request URL with its name-value parameters, its ZCAPI and optional headers, and carries
 * them through a Parcel. Each construction, including one from a Parcel, stores zcApi in
 * ZOHOCreator.lastAccessedZCAPI. writeToParcel writes url, the parameter list, zcApi and a header
 * Bundle in that order, and the Parcel constructor reads them back in the same order. A null
 * header map travels as a null Bundle.
 */
package com.zoho.creator.framework.utils

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class URLPair(val url: String, val nvPair: List<BasicNameValuePair>?, val zcApi: ZCAPI?, val headers: Map<String, String>? = null): Parcelable {

    /**
     * This flag is not written to the Parcel, so a copy made from a Parcel starts as false.
     */
    var isParsingFromString = false
    init {
        ZOHOCreator.lastAccessedZCAPI = zcApi
    }

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createTypedArrayList(BasicNameValuePair),
        parcel.readParcelable(ZCAPI::class.java.classLoader),
            readHeaders(parcel.readBundle())) {
        }

    fun toURLString() : String {
        return ZCURL.getEncodedURLString(this)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeTypedList(nvPair)
        parcel.writeParcelable(zcApi, flags)
        if (headers == null) {
            parcel.writeBundle(null)
        } else {
            val bundle = Bundle()
            for ((key, value) in headers) {
                bundle.putString(key, value)
            }
            parcel.writeBundle((bundle))
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adds the params only when nvPair passes the MutableList check, so when nvPair is null the
     * params are not added.
     */
    fun addParamsToParamList(params: List<BasicNameValuePair>) {
        if (nvPair is MutableList<BasicNameValuePair>) {
            nvPair.addAll(params)
        }
    }

    companion object CREATOR : Parcelable.Creator<URLPair> {
        override fun createFromParcel(parcel: Parcel): URLPair {
            return URLPair(parcel)
        }

        override fun newArray(size: Int): Array<URLPair?> {
            return arrayOfNulls(size)
        }

        private fun readHeaders(bundle: Bundle?): Map<String, String>? {
            if (bundle == null) {
                return null
            }
            val result = mutableMapOf<String, String>()
            for (key in bundle.keySet()) {
                val value = bundle.getString(key)
                // writeToParcel stores each header with putString, so each key maps to a String,
                // and !! throws if a Bundle holds a null value.
                result[key] = value!!
            }
            return result
        }
    }
}
