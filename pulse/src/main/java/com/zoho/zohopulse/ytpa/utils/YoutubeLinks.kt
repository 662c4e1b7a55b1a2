package com.zoho.zohopulse.ytpa.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a video by its id in whatever app plays video links. */
fun Context.openYoutubeLinkl(videoId: String?) {
    if (videoId.isNullOrEmpty()) return
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoId")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
