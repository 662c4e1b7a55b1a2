/*
 * Holds one task's id, a title given as a list of string maps, and a status map, all read by Gson
 * through the @SerializedName keys. It parcels itself through writeAsJson, and GsonParcelCreator
 * builds it back.
 */
package com.zoho.zohopulse.main.tasks

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.main.model.GsonParcelCreator
import com.zoho.zohopulse.main.model.writeAsJson

/** One task as a task reply carries it. */
data class TaskSingleStreamModel(
    @Expose @SerializedName("id") val id: String? = null,
    @Expose @SerializedName("title") val title: List<Map<String, String>>? = null,
    @Expose @SerializedName("taskStatus") val taskStatus: Map<String, String>? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = writeAsJson(dest)

    companion object {
        // @JvmField exposes CREATOR as the static field that Android's Parcelable lookup requires.
        @JvmField
        val CREATOR = GsonParcelCreator(TaskSingleStreamModel::class.java)
    }
}
