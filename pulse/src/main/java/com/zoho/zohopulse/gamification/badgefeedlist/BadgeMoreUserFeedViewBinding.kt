/*
 * Fills a LinearLayout with one inflated avatar row per user object in a JSON array, loading each
 * picture by the user's id and opening that user's profile on tap.
 */
package com.zoho.zohopulse.gamification.badgefeedlist

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.gamification.loadProfileActivity
import com.zoho.zohopulse.gamification.profileImageLoading
import com.zoho.zohopulse.viewutils.CircularImageView
import org.json.JSONArray
import org.json.JSONObject

class BadgeMoreUserFeedViewBinding {
    fun addMoreUserUI(context: Context, view: LinearLayout, userListArray: JSONArray) {
        try {
            // Clearing first makes repeated calls replace the rows instead of appending to them,
            // and an empty array leaves the layout empty.
            view.removeAllViews()
            val userCount = userListArray.length()
            for (nCount in 0 until userCount) {
                val tempJsonObject = userListArray.getJSONObject(nCount)
                val userListHeadersViews = LayoutInflater.from(context).inflate(R.layout.add_more_user_view_reward_badge_list, null, false)

                val userImgView = userListHeadersViews.findViewById<CircularImageView>(R.id.user_img)
                userImgView.setTag(tempJsonObject)
                userImgView.setOnClickListener {
                    val jsonObject: JSONObject = it.tag as JSONObject
                    loadProfileActivity(it.context,jsonObject.optString("id"),jsonObject.optString("name"),it)
                }
                // The user's id also serves as the image key passed to profileImageLoading.
                val profileImgPath = tempJsonObject.optString("id")

                profileImageLoading(userImgView,profileImgPath)

                view.addView(userListHeadersViews)
            }



        } catch (ex: Exception) {
            // Any failure, such as an array element that is not an object, is only logged, and
            // rows added before it stay in place.
            PrintStackTrack.printStackTrack(ex)
        }



    }

}
