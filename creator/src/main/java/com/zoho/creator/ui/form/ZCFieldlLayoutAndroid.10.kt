package com.zoho.creator.ui.form

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.ui.base.CustomTooltipArrowView
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCCustomEditText
import com.zoho.creator.ui.base.ZCCustomTextView

// Layout of a single form field. Builds the description tooltip popup, clears the
// editor colour filter and scrolls the form while the soft keyboard is shown.
class ZCFieldlLayoutAndroid : LinearLayout {
    
    /**
     * This is shared by every field layout, and each call to constructToolTipPopupWindow replaces
     * it.
     */
    companion object {
        /**
         * to show message in the popup window
         */
        private var toolTipPopUpWindow: PopupWindow? = null
    }
    
    /*
     * Builds the description tooltip popup and shows it with its arrow
     * pointing up or down to the given view.
     */
    fun constructToolTipPopupWindow(editTextView: View, isTabletlayout: Boolean) {

        toolTipPopUpWindow = PopupWindow(context)
        val viewCoordinates = IntArray(2)
        editTextView.getLocationOnScreen(viewCoordinates)
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        val layoutInflater = context as Activity

        val inflater = layoutInflater.getLayoutInflater()
        val layout = inflater.inflate(R.layout.tooltip_message_with_arrowup_popup, null)
        val messageTextView = layout.findViewById<ZCCustomTextView>(R.id.toolTip_Text_message)

        // zcField must be set before this runs.
        messageTextView.text = zcField!!.getDescriptionMessage()
        messageTextView.setTextColor(Color.WHITE)
        toolTipPopUpWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        messageTextView.setBackgroundDrawable(resources.getDrawable(R.drawable.tooltip_popup))

        val arrowUp = layout.findViewById<CustomTooltipArrowView>(R.id.TooltipArrow_Up)
        arrowUp.setFillColorArrow(Color.parseColor("#616161"))
        arrowUp.setStrokeWidth(0.0)
        arrowUp.setDisableArrowShadowLayer(true)
        val arrowDown = layout.findViewById<CustomTooltipArrowView>(R.id.TooltipArrow_Down)
        arrowDown.setFillColorArrow(Color.parseColor("#616161"))
        arrowDown.setStrokeWidth(0.0)
        arrowDown.setDisableArrowShadowLayer(true)

        toolTipPopUpWindow!!.setContentView(layout)
        toolTipPopUpWindow!!.setOutsideTouchable(true)
        messageTextView.setElevation(3 * scale)

        // measure(0, 0) uses an UNSPECIFIED spec, so the popup reports its natural size before it
        // is shown; the centring and upward offsets below depend on it.
        layout.measure(0, 0)

        editTextView.measure(0, 0)
        val mPopUpWindowHeight = layout.getMeasuredHeight()
        /* decide whether the tooltip popup should be shown as arrow up or down */
        if (viewCoordinates[1] <= ZCFormUtil.getKeyboardHeight(mActivity!!)) {

            arrowUp.setVisibility(View.VISIBLE)
            arrowDown.setVisibility(View.GONE)
            if (formLayoutType != 2 && formLayoutType != 3) {
                if (isTabletlayout) {
                    val params = arrowUp.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.getScrollY(), Gravity.TOP or Gravity.LEFT)
                } else {
                    // This centres the popup on the field, shifted 10*scale left. A 1000 px field,
                    // 400 px popup and scale 2 give 500 - 200 - 20 = 280.
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.getWidth() / 2 - layout.getMeasuredWidth() / 2 - (10 * scale).toInt(), editTextView.getScrollY(), Gravity.TOP or Gravity.LEFT)
                }
            } else if (isTabletlayout) {
                if (formLayoutType == 2) {
                    val params = arrowUp.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.getScrollY(), Gravity.TOP or Gravity.LEFT)
                } else {
                    val params = arrowUp.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.RIGHT
                    params.rightMargin = (20 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, -layout.getMeasuredWidth(), editTextView.scrollY, Gravity.TOP or Gravity.RIGHT)
                }
            } else {
                // The x offset is 40% of the screen width plus 10*scale rounded to the nearest
                // pixel. A 1080 px width with scale 3 gives 432 + 30 = 462.
                toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.getDisplayMetrics().widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.getScrollY(), Gravity.TOP or Gravity.LEFT)
            }
        } else {

            arrowUp.setVisibility(View.GONE)
            arrowDown.setVisibility(View.VISIBLE)
            if (formLayoutType != 2 && formLayoutType != 3) {
                if (isTabletlayout) {
                    val params = arrowDown.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.BOTTOM or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    // The negative y offset lifts the popup above the field: scrollY 0, field 120
                    // px, popup 200 px gives -320.
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (20 * scale).toInt(), editTextView.getScrollY() - editTextView.getMeasuredHeight() - mPopUpWindowHeight, Gravity.TOP or Gravity.LEFT)
                } else if (zcField!!.getType() != ZCFieldType.NAME &&
                        zcField!!.getType() != ZCFieldType.ADDRESS &&
                        zcField!!.getType() != ZCFieldType.URL) {
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.getWidth() / 2 - layout.getMeasuredWidth() / 2 - (10 * scale).toInt(), editTextView.getScrollY() - editTextView.getMeasuredHeight() - mPopUpWindowHeight, Gravity.TOP or Gravity.LEFT)
                } else {
                    /* this condition check for editText hints */
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, fieldLinearlayout!!.getWidth() / 2 - layout.getMeasuredWidth() / 2 - (10 * scale).toInt(), editTextView.getScrollY() - editTextView.getMeasuredHeight() - layout.getHeight() - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                }
            } else if (isTabletlayout) {
                if (formLayoutType == 2) {
                    val params = arrowDown.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.BOTTOM or Gravity.LEFT
                    params.leftMargin = (10 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, (10 * scale).toInt(), editTextView.getScrollY() - editTextView.getHeight() - layout.getHeight() - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
                } else {
                    val params = arrowDown.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.BOTTOM or Gravity.RIGHT
                    params.rightMargin = (20 * scale).toInt()
                    toolTipPopUpWindow!!.showAsDropDown(editTextView, -layout.getMeasuredWidth(), editTextView.getScrollY() - editTextView.getHeight() - layout.getHeight() - (45 * scale).toInt(), Gravity.TOP or Gravity.RIGHT)
                }
            } else {
                toolTipPopUpWindow!!.showAsDropDown(editTextView, (resources.getDisplayMetrics().widthPixels * 0.4).toInt() + (10 * scale + 0.5f).toInt(), editTextView.getScrollY() - editTextView.getHeight() - layout.getHeight() - (45 * scale).toInt(), Gravity.TOP or Gravity.LEFT)
            }
        }
    }

    /**
     * This method is to clear color filter of the editor background
     */
    fun clearColorFiter(editText: ZCCustomEditText) {
        // The colour filter is cleared only when formLayoutType is 1.
        if (formLayoutType == 1) {
            val background = editText!!.getBackground()
            background.clearColorFilter()
            editText.setBackgroundDrawable(background)
        }
    }

    /**
     * Scrolls the form to keep the field visible while the keyboard is shown
     *
     * @param editTextView the focused field view
     */
    fun doScroll(editTextView: View) {
        val scrollView = mActivity!!.findViewById<NestedScrollView>(R.id.scrollview)
        val suggestionLayout = mActivity!!.findViewById<RelativeLayout>(R.id.suggestions_parent_layout)
        fragment.getExtraView()

        val fieldCordinates = IntArray(2)
        editTextView.getLocationOnScreen(fieldCordinates)

        val extraViewHeight: Int
        val rootViewClientHeight = editTextView.getRootView().getHeight()
        val displacement: Int
        val suggestionLayoutHeight: Int
        val bottomSpace: Int
        // The scroll below adds this margin, 45dp when formLayoutType is 1 and 30dp otherwise. At
        // density 2 these are 90 px and 60 px.
        val fieldHeight = if (formLayoutType == 1) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, fragment.getResources().getDisplayMetrics()) else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, fragment.getResources().getDisplayMetrics())

        /* keyboard height*/
        if (!isLongPress) {
            // Number and phone fields reserve the number pad height. A long press reserves no
            // keyboard space.
            if (ZCFieldType.isNumberField(zcField!!.getType()) || zcField!!.getType() == ZCFieldType.PHONE_NUMBER) {
                extraViewHeight = ZCFormUtil.getKeyboardHeightForNumberPad(mActivity!!)
            } else {
                extraViewHeight = ZCFormUtil.getKeyboardHeight(mActivity!!)
            }
        } else {
            extraViewHeight = 0
        }

        /* suggestion height*/
        if (suggestionLayout != null) {
            suggestionLayout.measure(0, 0)
            suggestionLayoutHeight = suggestionLayout.getMeasuredHeight()
            // A suggestion layout that measures 0 high still reserves 53*scale px below the field.
            bottomSpace = if (suggestionLayoutHeight == 0) {
                (scale * 53).toInt()
            } else {
                suggestionLayoutHeight
            }
            /* available ScreenSpace*/
            if (!isLongPress) {
                // This is the translationY that moves the suggestion bar above the keyboard. For
                // example, root 2000, keyboard 800, bar bottom 1900 and bottomSpace 106 give 2000
                // - 800 - 2006 = -806, moving it up by 806 px.
                displacement = rootViewClientHeight - extraViewHeight - (suggestionLayout.getBottom() + bottomSpace)
            } else {
                displacement = 0
            }
        } else {
            suggestionLayoutHeight = 0
            bottomSpace = 0
            displacement = 0
        }

        /*check for softinputfield visibility*/if (extraViewHeight == 0 && !isLongPress) {
            // With no keyboard height and no long press, the window resizes itself. The focused
            // field and its screen y are recorded for later use.
            mActivity!!.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            fragment.setFocusedField(zcField)
            fragment.setfocusedFieldLocation(fieldCordinates[1])
        } else {
            // Otherwise the window is not resized, so the form is scrolled and the suggestion bar
            // moved by hand.
            mActivity!!.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            fragment.getExtraView()!!.setVisibility(View.VISIBLE)
            val availableSpace: Int = rootViewClientHeight - fieldCordinates[1]
            /* check if field visible on current screen*/if (availableSpace < extraViewHeight + bottomSpace) {
                // Handler() posts to the current thread's looper, so this runs 200 ms later on the
                // UI thread.
                Handler().postDelayed({
                    val locationOfField: Int = extraViewHeight + bottomSpace
                    // This scrolls by the part of the keyboard and suggestion space that covers
                    // the field, plus fieldHeight. With root 2000, field top 1500, keyboard 800
                    // and bottomSpace 106, the scroll is 906 - 500 = 406 px plus fieldHeight.
                    val locationOfScrollView: Int = (locationOfField - (rootViewClientHeight - fieldCordinates[1])).toInt()
                    scrollView.scrollBy(0, locationOfScrollView + fieldHeight.toInt())
                }, 200)
            }
            /* slide the suggestion layout into place*/if (suggestionLayout != null) {
                val fieldList = mActivity!!.findViewById<View>(R.id.linearlayout_scrollview) as SoftKeyboardHandledLinearLayout
                val animatorSet = AnimatorSet()
                // The animation always starts from translationY 0, so every call slides the bar
                // from its laid-out position.
                val animation = ObjectAnimator.ofFloat(suggestionLayout, "translationY", *floatArrayOf(0f, displacement.toFloat()))
                // The bar stays hidden for 200 ms, then reappears and slides into place over 200
                // ms with deceleration.
                suggestionLayout.setVisibility(View.GONE)
                Handler().postDelayed({
                    suggestionLayout.setVisibility(View.VISIBLE)
                    animatorSet.playTogether(animation)
                    animatorSet.interpolator = DecelerateInterpolator()
                    animatorSet.duration = 200
                    animatorSet.start()
                }, 200)
            }
        }
    }
}
