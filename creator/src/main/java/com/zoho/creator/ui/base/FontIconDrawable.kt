/*
 * Draws one text glyph as a Drawable through a single Paint that holds the typeface, the text size
 * in pixels and the color. The glyph's width and height are measured from that Paint when the
 * object is built. The intrinsic size reported to layouts is that measurement plus the padding
 * from setPadding. draw places the glyph at the top-left of its bounds, shifted by the padding.
 * The secondary constructor first builds everything with the shared icon typeface at 36 dp, then
 * switches to a font loaded from the assets and measures again.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue

/** One glyph of the icon font, [sizeInDp] high, in [color]; padding is added around it. */
class FontIconDrawable(context: Context?, private val glyph: String, sizeInDp: Int, color: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = TypefaceManager.getInstance().getFontIconTypeface(context)
        // The dp size becomes pixels for the current screen density; for example, 36 dp on a
        // screen with density 2.0 gives a 72 px text size. A null context throws here, although
        // the typeface lookup on the line above receives it as nullable.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp.toFloat(), context!!.resources.displayMetrics)
        this.color = color
        textAlign = Paint.Align.LEFT
    }
    /**
     * These are vars and not vals because the secondary constructor measures again after it
     * changes the typeface. Padding is kept out of these values and added only in
     * getIntrinsicWidth and getIntrinsicHeight.
     */
    private var glyphWidth = paint.measureText(glyph).toInt()
    /**
     * The ascent is negative, so the height runs from the top of the font to its bottom; for
     * example, an ascent of -50 and a descent of 15 give 65.
     */
    private var glyphHeight = (paint.fontMetrics.descent - paint.fontMetrics.ascent).toInt()
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0

    /** A glyph of an icon font kept in the app's assets (fontName), 36 dp high; fontFamilyType names the font's family. */
    constructor(context: Context?, fontName: String, glyph: String, fontFamilyType: Int, color: Int) : this(context!!, glyph, 36, color) {
        // This replaces the typeface that the primary constructor set. The width and height must
        // then be measured again, or the intrinsic size would still describe the glyph in the
        // earlier font.
        paint.typeface = Typeface.createFromAsset(context.assets, fontName)
        glyphWidth = paint.measureText(glyph).toInt()
        glyphHeight = (paint.fontMetrics.descent - paint.fontMetrics.ascent).toInt()
    }


    /**
     * A change in padding changes the intrinsic width and height too, so a view may need a new
     * layout, and not only a redraw, before the new size shows.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
        invalidateSelf()
    }

    override fun getIntrinsicWidth(): Int = glyphWidth + paddingLeft + paddingRight

    override fun getIntrinsicHeight(): Int = glyphHeight + paddingTop + paddingBottom

    override fun draw(canvas: Canvas) {
        // The baseline is the top of the bounds plus the top padding minus the ascent, so the
        // tallest part of the font starts at the padding; for example, a top of 0, padding of 4
        // and ascent of -50 put the baseline at 54.
        canvas.drawText(glyph, bounds.left + paddingLeft.toFloat(), bounds.top + paddingTop - paint.fontMetrics.ascent, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * TRANSLUCENT because only the glyph's own pixels are painted and the area around it stays
     * transparent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
