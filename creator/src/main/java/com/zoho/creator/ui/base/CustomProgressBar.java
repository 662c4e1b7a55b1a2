/*
 * Tints both the indeterminate and the progress drawable with one colour. By default that is
 * ZCBaseUtilKt's theme text colour; passing false uses ZCBaseUtil.getThemeColor with argument 1.
 * The constructors apply the default, so a later call replaces it.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A progress bar in the current application's theme colour (or the default colour when told so). */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZCAppSpecificProgressBar(true);
    }

    public void setZCAppSpecificProgressBar(boolean isAppSpecific) {
        int color = isAppSpecific ? ZCBaseUtilKt.INSTANCE.getThemeTextColor(getContext()) : ZCBaseUtil.getThemeColor(1, getContext());
        setIndeterminateTintList(ColorStateList.valueOf(color));
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
