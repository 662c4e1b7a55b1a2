/*
 * Gson wrapper that unpacks the StreamParser found under the addTask key.
 */
package com.zoho.zohopulse.volley

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddTaskParser(
    @Expose
    @SerializedName("addTask")
    val addTask: StreamParser
)
