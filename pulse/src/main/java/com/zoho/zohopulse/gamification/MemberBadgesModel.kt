package com.zoho.zohopulse.gamification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zoho.zohopulse.gamification.badgeHistory.BadgeListModel

/** `{"memberBadges":{"result", "badges":[...]}}` (also the reply listing the badges one can award). */
data class MemberBadgesModel(
    @Expose @SerializedName(value = "memberBadges", alternate = ["badges"]) val memberBadges: BadgeListModel? = null,
)
