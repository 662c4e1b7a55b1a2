package com.zoho.zohopulse.main.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** How many people reacted one way. */
data class ReactionsItemModel(
    @Expose @SerializedName("type") val type: String? = null,
    @Expose @SerializedName("count") val count: Int? = null,
)
