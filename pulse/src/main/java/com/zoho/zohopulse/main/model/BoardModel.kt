package com.zoho.zohopulse.main.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A task board, as the board organizer lists it. */
data class BoardModel(
    @Expose @SerializedName("id") val id: String? = null,
    @Expose @SerializedName("name") val name: String? = null,
)
