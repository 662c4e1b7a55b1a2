/*
 * A Glide target that sets a loaded bitmap as a ViewGroup's background. The background the view
 * had when the target was built is kept: a plain colour stays under the image, and that background
 * comes back when Glide clears the load.
 */
package com.zoho.creator.zml.android.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zoho.creator.zml.android.model.BackgroundImage

/** Puts a loaded background image over the element's background colour. */
class BackgroundImageCustomTarget private constructor(private val context: Context, val backgroundImage: BackgroundImage,
                                                      private val view: ViewGroup) : CustomTarget<Bitmap>() {

    /**
     * This is read once, at construction. A background set on the view afterwards is neither
     * layered under the image nor restored.
     */
    private val colorBackground: Drawable? = view.background

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val image = BitmapDrawable(context.resources, resource)
        // Only a ColorDrawable is kept beneath the bitmap. Any other background, or none, is
        // replaced by the bitmap alone.
        view.background = if (colorBackground is ColorDrawable) LayerDrawable(arrayOf(colorBackground, image)) else image
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        view.background = colorBackground
    }

    companion object {
        fun getInstance(context: Context, backgroundImage: BackgroundImage, view: ViewGroup) =
            BackgroundImageCustomTarget(context, backgroundImage, view)
    }
}
