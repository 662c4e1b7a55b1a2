/*
 * Keyboard detection runs inside measurement. Each onMeasure compares the window's visible frame
 * with the root view height and notifies the listener only when the state flips. keyboardShown
 * holds the last state. setKeyboardShown changes it without notifying, which shifts what the next
 * measure counts as a change. hideKeyBoard asks the input method service to hide the keyboard for
 * this window and clears focus from the activity's focused view.
 */
package com.zoho.creator.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard shows or hides: the keyboard is
 * taken as shown when the window's visible frame is more than a quarter of the screen shorter than
 * the screen.
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

    public interface SoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }

    private boolean keyboardShown = false;
    private SoftKeyboardVisibilityChangeListener listener;
    private final Rect visibleFrame = new Rect();

    public SoftKeyboardHandledLinearLayout(Context context) {
        super(context);
    }

    public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public boolean getKeyboardShown() {
        return keyboardShown;
    }

    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (getContext() instanceof Activity && ((Activity) getContext()).getCurrentFocus() != null) {
            ((Activity) getContext()).getCurrentFocus().clearFocus();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = getRootView().getHeight();
        // A root height of 0, as before the first layout, skips detection and keeps the stored
        // state.
        if (screenHeight > 0) {
            // For example, a 2000 px root with a visible bottom of 1200 leaves 800 px, above 500,
            // so the keyboard counts as shown.
            boolean shownNow = screenHeight - visibleFrame.bottom > screenHeight / 4;
            if (shownNow != keyboardShown) {
                keyboardShown = shownNow;
                if (listener != null) {
                    if (shownNow) {
                        listener.onSoftKeyboardShow();
                    } else {
                        listener.onSoftKeyboardHide();
                    }
                }
            }
        }
        // Detection runs before the normal measure, so listeners fire during the measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
