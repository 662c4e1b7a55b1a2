/*
 * Gson shape of a revoke response, holding only its result status string.
 */
package com.zoho.zohopulse.gamification.badgeHistory

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RevokeModel(
        @SerializedName("result")
        @Expose
        val result:String?
)
