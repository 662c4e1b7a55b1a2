/*
 * Gson wrapper for the memberBadgeHistory key, whose value carries the result status and the badge
 * list.
 */
package com.zoho.zohopulse.gamification.badgeHistory

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MemberBadgeHistoryModel(
        @SerializedName("memberBadgeHistory")
        @Expose
         val memberBadgeHistory: BadgeListModel?
)
