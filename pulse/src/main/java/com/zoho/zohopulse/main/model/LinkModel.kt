package com.zoho.zohopulse.main.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A link preview. */
data class LinkModel(
    @Expose @SerializedName("linkurl") val linkurl: String? = null,
    @Expose @SerializedName("imgWidth") val imgWidth: Int? = null,
    @Expose @SerializedName("title") val title: String? = null,
    @Expose @SerializedName("desc") val desc: String? = null,
    @Expose @SerializedName("fileId") val fileId: String? = null,
    @Expose @SerializedName("videoType") val videoType: String? = null,
    @Expose @SerializedName("videoId") val videoId: String? = null,
)
