/*
 * Two top-level helpers: one starts the profile screen for a member id, the other loads a member's
 * picture from the server into a round image view.
 */
package com.zoho.zohopulse.gamification

import android.content.Context
import android.content.Intent
import android.view.View
import com.zoho.zohopulse.apiUtils.ApiUtils
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.constants.BuildConstants
import com.zoho.zohopulse.main.profile.ProfileDetailActivity
import com.zoho.zohopulse.viewutils.CircularImageView
import com.zoho.zohopulse.volley.AppController

/** Opens a member's profile. */
fun loadProfileActivity(context: Context, id: String?, name: String?, @Suppress("UNUSED_PARAMETER") view: View?) {
    // A null or empty id opens nothing.
    if (id.isNullOrEmpty()) return
    context.startActivity(Intent(context, ProfileDetailActivity::class.java)
        .putExtra("user_id", id).putExtra("name", name).putExtra("activity_type", "userProfile"))
}

/** Shows a member's picture, or the placeholder when there is none. */
fun profileImageLoading(imageView: CircularImageView, userId: String) {
    // For userId "42" the URL ends with "api/profilePicture?scopeID=", then the current scope id,
    // then "&zuid=42".
    val url = BuildConstants.PULSE_API_URL + "api/profilePicture?scopeID=" + AppController.getInstance().currentScopeId + "&zuid=" + userId
    ApiUtils.setBitmapImage(url, imageView, R.drawable.ic_anonymous, R.drawable.ic_anonymous, true, null)
}
