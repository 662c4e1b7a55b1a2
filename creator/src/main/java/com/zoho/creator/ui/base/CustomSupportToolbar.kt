package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

/**
 * The app's toolbar. State 1 draws the theme's bottom line (the drawable state `bottom_line`),
 * state 2 draws none. The toolbar mode says which custom title layout it shows.
 */
open class CustomSupportToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    private var toolbarMode = 1
    private var state = 2
    private var isBottomLineShouldDrawn = false
    private var isHideShadowIfAvailable = false

    var searchUIClientHelper: SearchUIClientHelper? = null

    fun setToolbarMode(toolbarMode: Int) {
        this.toolbarMode = toolbarMode
    }

    fun getToolbarMode(): Int = toolbarMode

    fun setState(state: Int) {
        if (this.state != state) {
            this.state = state
            refreshDrawableState()
        }
    }

    fun setIsBottomLineShouldDrawn(isBottomLineShouldDrawn: Boolean) {
        this.isBottomLineShouldDrawn = isBottomLineShouldDrawn
    }

    fun getIsLineDrawnAtBottom(): Boolean = isBottomLineShouldDrawn

    fun setIsHideShadowIfAvailable(isHideShadowIfAvailable: Boolean) {
        this.isHideShadowIfAvailable = isHideShadowIfAvailable
    }

    fun getIsHideShadowIfAvailable(): Boolean = isHideShadowIfAvailable

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (state == 1) {
            mergeDrawableStates(drawableState, intArrayOf(R.attr.bottom_line))
        }
        return drawableState
    }
}
