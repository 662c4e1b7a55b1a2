/*
 * Gson model exposing the nullable string found under the JSON key "result".
 */
package com.zoho.zohopulse.gamification.giveReward

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BadgeListModel(

        @Expose
        @SerializedName("result") val result: String?

        )
