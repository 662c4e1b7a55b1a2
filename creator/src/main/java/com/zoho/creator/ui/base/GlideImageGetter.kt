/*
 * Gives Html an empty LevelListDrawable at once so the text can be laid out, and puts the real
 * image into it later from a Glide target. When the image arrives, the holder gets its bounds and
 * level, and the text view is handed its own text again so the text is drawn anew with the loaded
 * image.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Loads the images of an HTML text (with the user's token on creator URLs) and redraws the text
 * view when each arrives, at most [setMaxSize] pixels wide.
 */
class GlideImageGetter(private val context: Context, private val textView: TextView?, private val zcApp: ZCApplication?) : Html.ImageGetter {

    /**
     * Int.MAX_VALUE means the width has no limit until setMaxSize is called.
     */
    private var maxSize = Int.MAX_VALUE

    fun setMaxSize(maxSize: Int) {
        this.maxSize = maxSize
    }

    override fun getDrawable(source: String): Drawable {
        val holder = LevelListDrawable()
        // Only creator live URLs are wrapped by getGlideUrl; any other source is loaded from its
        // plain string.
        val model: Any = if (ZOHOCreator.isCreatorLiveUrl(source)) ZCBaseUtilKt.getGlideUrl(source, null) else source
        ZCBaseUtilKt.getGlideRequestManager(context).load(model).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val width = minOf(resource.intrinsicWidth, maxSize)
                // The height keeps the image's aspect ratio: an 800 by 600 image with a maximum of
                // 400 becomes 400 by 300. A width of zero or less skips the scaling, so there is
                // no division by zero.
                val height = if (resource.intrinsicWidth > 0) resource.intrinsicHeight * width / resource.intrinsicWidth else resource.intrinsicHeight
                // Until this level is added, the holder has no drawable for any level and so draws
                // nothing. Setting the level to 1 below switches it to the loaded image.
                holder.addLevel(1, 1, resource)
                holder.setBounds(0, 0, width, height)
                holder.level = 1
                // Assigning the same text again makes the view lay out its spans anew, so the new
                // bounds of the holder take effect.
                textView?.let { it.text = it.text }
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        return holder
    }
}
