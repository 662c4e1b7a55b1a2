/*
 * Holds toolbar flags for other code to read (mode, bottom-line and hide-shadow flags, a search
 * helper) and exposes one custom drawable state. setState refreshes the drawable state only when
 * the value changes, and onCreateDrawableState then adds bottom_line while the state is 1, so a
 * state-list background can pick its bottom-line item.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper;

/**
 * The app's toolbar. State 1 draws the theme's bottom line (the drawable state bottom_line), state
 * 2 draws none. The toolbar mode says which custom title layout it shows.
 */
public class CustomSupportToolbar extends Toolbar {

    /**
     * Only stored and returned here.
     */
    private int toolbarMode = 1;
    /**
     * Starts at 2, so a new toolbar has no bottom_line state until setState(1).
     */
    private int state = 2;
    /**
     * Only stored and returned by getIsLineDrawnAtBottom; the drawable state follows state alone,
     * not this flag.
     */
    private boolean isBottomLineShouldDrawn = false;
    private boolean isHideShadowIfAvailable = false;
    private SearchUIClientHelper searchUIClientHelper;

    public CustomSupportToolbar(Context context) {
        super(context);
    }

    public CustomSupportToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSupportToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchUIClientHelper getSearchUIClientHelper() {
        return searchUIClientHelper;
    }

    public void setSearchUIClientHelper(SearchUIClientHelper searchUIClientHelper) {
        this.searchUIClientHelper = searchUIClientHelper;
    }

    public void setToolbarMode(int toolbarMode) {
        this.toolbarMode = toolbarMode;
    }

    public int getToolbarMode() {
        return toolbarMode;
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            refreshDrawableState();
        }
    }

    public void setIsBottomLineShouldDrawn(boolean isBottomLineShouldDrawn) {
        this.isBottomLineShouldDrawn = isBottomLineShouldDrawn;
    }

    public boolean getIsLineDrawnAtBottom() {
        return isBottomLineShouldDrawn;
    }

    public void setIsHideShadowIfAvailable(boolean isHideShadowIfAvailable) {
        this.isHideShadowIfAvailable = isHideShadowIfAvailable;
    }

    public boolean getIsHideShadowIfAvailable() {
        return isHideShadowIfAvailable;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for bottom_line; without it
        // the merge would write past the array's end.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (state == 1) {
            mergeDrawableStates(drawableState, new int[]{R.attr.bottom_line});
        }
        return drawableState;
    }
}
