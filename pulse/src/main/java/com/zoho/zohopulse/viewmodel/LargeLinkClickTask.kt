/*
 * Opens the preview's URL with ACTION_VIEW; a null model or link does nothing.
 */
package com.zoho.zohopulse.viewmodel

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zoho.zohopulse.main.model.LinkModel

/** Opens a link preview's link in a browser. */
internal class LargeLinkClickTask(private val largeLink: LinkModel?, private val view: View) : () -> Unit {
    override fun invoke() {
        val link = largeLink?.linkurl ?: return
        val url = if (link.contains("://")) link else "https://$link"
        // NEW_TASK lets this start from a context that is not an Activity.
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
