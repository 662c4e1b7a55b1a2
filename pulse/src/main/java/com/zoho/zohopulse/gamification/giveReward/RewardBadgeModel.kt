/*
 * Gson wrapper that maps the JSON key "rewardBadge" onto a nullable BadgeListModel stored as
 * memberBadgeHistory.
 */
package com.zoho.zohopulse.gamification.giveReward

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RewardBadgeModel(
      @Expose
      @SerializedName("rewardBadge") val memberBadgeHistory: BadgeListModel?

)
