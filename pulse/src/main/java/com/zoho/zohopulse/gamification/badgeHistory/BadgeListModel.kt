/*
 * Gson shape of a badge list response: a result status plus a list whose entries may each be null.
 */
package com.zoho.zohopulse.gamification.badgeHistory

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BadgeListModel(
        @SerializedName("result")
        @Expose
        val result: String?,

        @SerializedName("badges")
        @Expose
        val badges : List<BadgesModel?>?,
)
