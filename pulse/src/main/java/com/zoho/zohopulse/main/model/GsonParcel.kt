package com.zoho.zohopulse.main.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A Parcelable.Creator for models that travel in a Parcel as their own JSON: writeToParcel
 * writes `Gson().toJson(this)`, the creator reads it back.
 */
class GsonParcelCreator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), type)

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
}

fun Parcelable.writeAsJson(dest: Parcel) = dest.writeString(Gson().toJson(this))
