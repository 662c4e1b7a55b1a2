/*
 * FrameLayout that can clip itself to rounded corners or a circle and stroke a border over its
 * children. Setting cornerRadius installs an outline provider with outline clipping; a radius of 0
 * falls back to the plain bounds outline. Each draw renders the layout and its children first,
 * then strokes the border using the same circle-or-rounded test as the outline.
 */
package com.zoho.creator.zml.android.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

class CustomFrameLayout(context: Context) : FrameLayout(context), IView {

    private var cornersMask: Path = Path()
    var cornerRadius:Int = 0
        set(value) {
            field = value
            // Runs on every assignment, after the field is stored, so a new radius replaces the
            // provider instead of tweaking the old one.
            initCorners()
        }
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var borderColor: Int = 0
    private var borderWidth: Int = 0

    companion object {
        private val pdMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    override fun draw(canvas: Canvas) {
        val hasRadius: Boolean = cornerRadius > 0 && width > 0 && height > 0
        // Children are painted inside super.draw, so the border stroked below lands on top of
        // them.
        super.draw(canvas)
        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth.toFloat()

        // A stroke is centred on its path, so every edge is inset by half the border width. For a
        // 100x60 view with a 4px border the rect runs 2..98 by 2..58 and the stroke covers 0..100,
        // and a radius of 20 shrinks to 18. A square whose radius is half its side, such as 80x80
        // with radius 40, is stroked as a circle instead.
        val width = width
        val height = height

        (if (cornerRadius > 0)
            if (cornerRadius == width / 2 && width == height) canvas.drawOval((borderWidth / 2).toFloat(), (borderWidth / 2).toFloat(), (width - borderWidth / 2).toFloat(), (height - borderWidth / 2).toFloat(), borderPaint)
            else canvas.drawRoundRect((borderWidth / 2).toFloat(), (borderWidth / 2).toFloat(), (width - borderWidth / 2).toFloat(), (height - borderWidth / 2).toFloat(), (cornerRadius - borderWidth / 2).toFloat(), (cornerRadius - borderWidth / 2).toFloat(), borderPaint)
        else canvas.drawRect((borderWidth / 2).toFloat(), (borderWidth / 2).toFloat(), (width - borderWidth / 2).toFloat(), (height - borderWidth / 2).toFloat(), borderPaint))
    }
    private fun initCorners() {
        if(cornerRadius > 0) {
            // With clipToOutline on, the view's drawing and its children are cut to the outline
            // shape, not only its shadow.
            clipToOutline = true
            outlineProvider = object: ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The setRect branch is reached only if cornerRadius drops to 0 while this
                    // provider is installed, which the setter avoids by switching to BOUNDS. The
                    // rounded case uses a radius four pixels larger than cornerRadius.
                    if(cornerRadius == (width/2) && width == height) outline.setOval(0, 0, view.width, view.height)
                    else if(cornerRadius > 0) outline.setRoundRect(0, 0, view.width, view.height, (cornerRadius + 4).toFloat())
                    else outline.setRect(0, 0, view.width, view.height)
                }
            }
        } else outlineProvider = ViewOutlineProvider.BOUNDS
    }
    var onImageChangeListener: OnImageChangeListener?
        get() = null
        set(value) {}
    override fun setBackgroundDrawable(drawable: Drawable) {
        val oldBg = background
        super.setBackgroundDrawable(drawable)
    }
}
