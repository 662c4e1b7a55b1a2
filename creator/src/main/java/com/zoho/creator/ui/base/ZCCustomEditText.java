/*
 * An edit box that applies the app's normal typeface when created, lets callers switch to another
 * text style, and never hands back a null text. The fixed-font-size flag is only stored and
 * returned here.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

/** An EditText in the app's font; a fixed font size ignores the app's font scale. */
public class ZCCustomEditText extends AppCompatEditText {

    private boolean isFixedFontSize = false;

    public ZCCustomEditText(Context context) {
        this(context, null);
    }

    public ZCCustomEditText(Context context, AttributeSet attrs) {
        // Falls back to the platform's edit-text style attribute, so code-created instances look
        // like a standard EditText.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ZCCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The typeface manager is not called while the view is drawn in the layout editor.
        if (!isInEditMode()) {
            TypefaceManager.getInstance().applyTypeface(this, ZCCustomTextStyle.NORMAL);
        }
    }

    /** Never null: an empty text is an empty Editable. */
    @NonNull
    @Override
    public Editable getText() {
        Editable text = super.getText();
        // The empty builder returned here is not attached to the view, so edits made to it do not
        // show up in the field.
        return text != null ? text : new SpannableStringBuilder();
    }

    public void setIsFixedFontSize(boolean isFixedFontSize) {
        this.isFixedFontSize = isFixedFontSize;
    }

    public boolean getIsFixedFontSize() {
        return isFixedFontSize;
    }

    public void setTextStyle(TextStyle textStyle) {
        TypefaceManager.getInstance().applyTypeface(this, textStyle);
    }
}
