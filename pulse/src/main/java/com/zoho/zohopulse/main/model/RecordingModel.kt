package com.zoho.zohopulse.main.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A recording of a broadcast, as the server lists it (all values as text). */
data class RecordingModel(
    @Expose @SerializedName("fileId") val fileId: String? = null,
    @Expose @SerializedName("contentType") val contentType: String? = null,
    @Expose @SerializedName("imgHeight") val imgHeight: String? = null,
    @Expose @SerializedName("imgWidth") val imgWidth: String? = null,
    @Expose @SerializedName("extension") val extension: String? = null,
    @Expose @SerializedName("fileName") val fileName: String? = null,
    @Expose @SerializedName("fileSize") val fileSize: String? = null,
    @Expose @SerializedName("thumbnailId") val thumbnailId: String? = null,
)
