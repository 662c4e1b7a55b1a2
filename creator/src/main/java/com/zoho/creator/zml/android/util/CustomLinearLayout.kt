/*
 * LinearLayout that can clip to rounded corners or a circle and draw either one border around
 * itself or a separately coloured line on each side. Border setters store values and clear
 * willNotDraw so onDraw runs. Because the border is drawn in onDraw, before the children, children
 * paint over it. Configuration changes reach an optional listener through a posted runnable.
 */
package com.zoho.creator.zml.android.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout

class CustomLinearLayout(context: Context) : LinearLayout(context), IView {

    private var cornersMask: Path = Path()
    var cornerRadius:Int = 0
        set(value) {
            field = value
            initCorners()
        }
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var borderColor: Int = 0
    private var borderLeftColor: Int = 0
    private var borderTopColor: Int = 0
    private var borderRightColor: Int = 0
    private var borderBottomColor: Int = 0
    private var borderWidth: Int = 0

    companion object {
        private val pdMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    public override fun onDraw(canvas: Canvas) {
        val hasRadius: Boolean = cornerRadius > 0 && width > 0 && height > 0
        super.onDraw(canvas)
        // Reset at the start of every draw because the side-line branch below changes the paint
        // colour.
        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth.toFloat()
        // Edges sit half a stroke inside the view so the centred stroke stays within bounds; a 6px
        // border puts lines at 3 and at width minus 3.
        val width = width
        val height = height
        // Branch order picks the border: a positive radius always strokes the rounded or circular
        // path in borderColor. With no radius, a non-transparent borderColor strokes the full
        // rect. Only when borderColor is transparent are the four side colours used.
        if (cornerRadius > 0)
            if (cornerRadius == width / 2 && width == height) canvas.drawOval((borderWidth / 2).toFloat(), (borderWidth / 2).toFloat(), (width - borderWidth / 2).toFloat(), (height - borderWidth / 2).toFloat(), borderPaint)
            else canvas.drawRoundRect((borderWidth / 2).toFloat(), (borderWidth / 2).toFloat(), (width - borderWidth / 2).toFloat(), (height - borderWidth / 2).toFloat(), (cornerRadius - borderWidth / 2).toFloat(), (cornerRadius - borderWidth / 2).toFloat(), borderPaint)
        else if(borderColor != Color.TRANSPARENT)
            canvas.drawRect((borderWidth / 2).toFloat(), (borderWidth / 2).toFloat(), (width - borderWidth / 2).toFloat(), (height - borderWidth / 2).toFloat(), borderPaint)
        else {
            // Each side line spans the full width or height, so neighbouring sides overlap in the
            // corners; a side left transparent is skipped.
            if(borderLeftColor != Color.TRANSPARENT) {
                borderPaint.color = borderLeftColor
                canvas.drawLine((borderWidth / 2).toFloat(), height.toFloat(), (borderWidth / 2).toFloat(), 0f, borderPaint)
            }
            if(borderTopColor != Color.TRANSPARENT) {
                borderPaint.color = borderTopColor
                canvas.drawLine(0f, (borderWidth / 2).toFloat(), width.toFloat(), (borderWidth / 2).toFloat(), borderPaint)
            }
            if(borderRightColor != Color.TRANSPARENT) {
                borderPaint.color = borderRightColor
                canvas.drawLine((width - borderWidth / 2).toFloat(), height.toFloat(), (width - borderWidth / 2).toFloat(), 0f, borderPaint)
            }
            if(borderBottomColor != Color.TRANSPARENT) {
                borderPaint.color = borderBottomColor
                canvas.drawLine(0f, (height - borderWidth / 2).toFloat(), width.toFloat(), (height - borderWidth / 2).toFloat(), borderPaint)
            }
        }
    }

    /**
     * Only stores the width, which is read at the next draw; unlike the colour setters it leaves
     * willNotDraw as it is.
     */
    fun setBorderWidth(borderWidth: Int) {
        this.borderWidth = borderWidth
    }

    /**
     * Clearing willNotDraw is what makes the framework call onDraw, which a ViewGroup without a
     * background otherwise skips.
     */
    fun setBorderColor(borderColor: Int) {
        this.borderColor = borderColor
        this.setWillNotDraw(false)
    }

    /**
     * Side colours take effect only while cornerRadius is 0 and borderColor is transparent.
     */
    fun setBorderLeftColor(borderColor: Int) {
        this.borderLeftColor = borderColor
        this.setWillNotDraw(false)
    }

    fun setBorderTopColor(borderColor: Int) {
        this.borderTopColor = borderColor
        this.setWillNotDraw(false)
    }

    fun setBorderRightColor(borderColor: Int) {
        this.borderRightColor = borderColor
        this.setWillNotDraw(false)
    }

    fun setBorderBottomColor(borderColor: Int) {
        this.borderBottomColor = borderColor
        this.setWillNotDraw(false)
    }

    private fun initCorners() {
        if(cornerRadius > 0) {
            clipToOutline = true
            outlineProvider = object: ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Same outline rules as the frame layout: a circle for a square at half-width
                    // radius, otherwise a rounded rect with four extra pixels of radius.
                    if(cornerRadius == (width/2) && width == height) outline.setOval(0, 0, view.width, view.height)
                    else if(cornerRadius > 0) outline.setRoundRect(0, 0, view.width, view.height, (cornerRadius + 4).toFloat())
                    else outline.setRect(0, 0, view.width, view.height)
                }
            }
        } else outlineProvider = ViewOutlineProvider.BOUNDS
    }

    override fun setBackgroundDrawable(drawable: Drawable) {
        val oldBg = background
        super.setBackgroundDrawable(drawable)
    }

    var onImageChangeListener: OnImageChangeListener?
        get() = null
        set(value) {}

    var onConfigChangeListener: OnConfigChangeListener? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The posted runnable runs after the current dispatch returns and reads the listener
        // again, so clearing it in between skips the call.
        if (onConfigChangeListener != null) {
            post { onConfigChangeListener?.onConfigChanged(this, newConfig) }
        }
    }

}
