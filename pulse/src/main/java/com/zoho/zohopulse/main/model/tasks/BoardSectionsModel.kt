package com.zoho.zohopulse.main.model.tasks

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The sections of a task board. */
data class BoardSectionsModel(
    @Expose @SerializedName("result") val result: String? = null,
    @Expose @SerializedName("sections") val sections: List<Map<String, String>>? = null,
)
