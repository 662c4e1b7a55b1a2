/*
 * Gson wrapper that reads the revokeBadge key into a RevokeModel, left null when the key is
 * absent.
 */
package com.zoho.zohopulse.gamification.badgeHistory

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RevokeBadgeModel(
        @SerializedName("revokeBadge")
        @Expose
        val revokeModel:RevokeModel?
)
