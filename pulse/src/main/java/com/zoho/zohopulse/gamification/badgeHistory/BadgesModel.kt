/*
 * Gson shape of one awarded badge, with its display data, the receiving user's details and whether
 * it may be deleted.
 */
package com.zoho.zohopulse.gamification.badgeHistory

import com.zoho.zohopulse.main.model.tasks.UserDetailsMainModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BadgesModel(
        @SerializedName("id")
        @Expose
        val id: String?,

        @SerializedName("badgeName")
        @Expose
        val badgeName: String?,

        @SerializedName("badgeId")
        @Expose
        private val badgeId: String?,

        @SerializedName("formattedAchievedTime")
        @Expose
        val formattedAchievedTime: String?,

        @SerializedName("canDelete")
        @Expose
        val canDelete: Boolean?,

        @SerializedName("userDetails")
        @Expose
        val userDetails: UserDetailsMainModel?)
