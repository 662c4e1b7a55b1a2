/*
 * Builds one form button view from a ZCButton model. The init block stores the model, the context
 * and the form callback interface, then inflates a layout. That layout is styled from the shared
 * ZCTheme state and gets a touch listener. setButtonProperties writes colors and shape into
 * ZCTheme, and customizeButtonLayout reads them back, so the two must run in that order. On a
 * touch release the listener hands the button to the form interface and either clicks at once or
 * shows progress. rebuildButtonLayout reapplies disabled and hidden state after the model changes.
 */
package com.zoho.creator.ui.form.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.form.ZCButton
import com.zoho.creator.framework.model.components.form.ZCButtonType
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.form.R
import com.zoho.creator.ui.form.ZCFormMethodsInterface

/**
 * The context must be an Activity, because init casts it to reach its layoutInflater. A plain
 * Context throws ClassCastException.
 */
class ZCButtonLayout(context: Context, zcButton: ZCButton, zcFormMethodInterface: ZCFormMethodsInterface?) : LinearLayout(context) {

	/**
	 * Horizontal text padding in dp, scaled at construction. Calling setButtonPadding afterwards
	 * does not repad the text view that was already built.
	 */
	private var buttonPadding = 15
	private lateinit var zcButton: ZCButton

	internal var id = 0
	var submitButtonBackGroundId = 0
	internal lateinit var context:Context
	private var zcFormMethodInterface:ZCFormMethodsInterface? = null

	var inflater: LayoutInflater? = null

	private var linearLayoutForSubmitButton: LinearLayout? = null
	private var button:LinearLayout? = null
	private var layoutForBtnSubmit: LinearLayout? = null
	private var buttonTextView: ZCCustomTextView? = null

	var k = 0

	/**
	 * Display density, set by constructLayoutForButton. Every dp value is multiplied by it, for
	 * example 15 dp at density 2.0 gives 30 px.
	 */
	var scale = 0f
	var view : View? = null
	val buttonType: ZCButtonType
		get() = zcButton.buttonType

	val buttonModel: ZCButton
		get() = zcButton

	fun getButton(): LinearLayout? {
		return button
	}

	fun setButton(button: LinearLayout?) {
		this.button = button
	}

	fun getLinearLayoutForSubmitButton(): LinearLayout? {
		return linearLayoutForSubmitButton
	}

	fun setLinearLayoutForSubmitButton(linearLayoutForSubmitButton: LinearLayout?) {
		this.linearLayoutForSubmitButton = linearLayoutForSubmitButton
	}

	fun getLayoutForBtnSubmit(): LinearLayout? {
		return layoutForBtnSubmit
	}

	fun setLayoutForBtnSubmit(layoutForBtnSubmit: LinearLayout?) {
		this.layoutForBtnSubmit = layoutForBtnSubmit
	}

	fun getButtonTextView(): ZCCustomTextView? {
		return buttonTextView
	}

	fun setButtonTextView(buttonTextView: ZCCustomTextView?) {
		this.buttonTextView = buttonTextView
	}

	private fun constructLayoutForButton() {

		// This must be set before any padding or margin below is computed, or every size
		// multiplies by zero.
		scale = context.resources.displayMetrics.density

		val view = LinearLayout(context)
		view.orientation = LinearLayout.VERTICAL

		// The listener returns false, so the event is left to the view's own handling rather than
		// consumed.
		val buttonTouchListener = OnTouchListener { v, event ->

			if(!zcButton.isButtonClickDisabled) {
				if(zcButton.buttonType != ZCButtonType.SUBMIT)
					ZCBaseUtil.setLoaderText((resources.getString(R.string.ui_label_loading))+"...");
				else if (zcFormMethodInterface!!.loadedForm != null && zcFormMethodInterface!!.loadedForm!!.formType == 3) {
					ZCBaseUtil.setLoaderText((resources.getString(R.string.form_label_updating))+"...");
				} else {
					ZCBaseUtil.setLoaderText((resources.getString(R.string.form_label_submitting))+"...");
				}
				zcFormMethodInterface!!.keyboard()
				// Only ACTION_UP triggers the click. Down and move events only set the loader text
				// and call keyboard().
				if (event.action == MotionEvent.ACTION_UP) {

                    zcFormMethodInterface!!.setButtonClickDone(true)
                    zcFormMethodInterface!!.setZCButton(zcButton)
                    zcFormMethodInterface!!.requestFocusToDummyView()
					// When delugeExectionThreadPoolSize() is nonzero, loading and the progress bar
					// are shown instead of clicking. When it is zero, doButtonClick runs right
					// away.
					if (zcFormMethodInterface!!.delugeExectionThreadPoolSize() != 0) {
						ZCBaseUtil.setShowLoading(true)
						zcFormMethodInterface!!.showSubmitProgressBar(true)
					}

					if(zcFormMethodInterface!!.delugeExectionThreadPoolSize() == 0) {
						zcFormMethodInterface!!.doButtonClick(zcButton, true)
					}

				}
			}
			false
		}

		this.view = inflater!!.inflate(R.layout.layout_for_button_submit, null)

		linearLayoutForSubmitButton = this.view!!.findViewById<View>(R.id.linearlayoutForBtnSubmit) as LinearLayout

		button = this.view!!.findViewById<View>(R.id.buttonSubmit) as LinearLayout

		layoutForBtnSubmit = this.view!!.findViewById<View>(R.id.layoutForBtnSubmit) as LinearLayout

		buttonTextView = this.view!!.findViewById<View>(R.id.buttonTextView) as ZCCustomTextView

		button?.gravity = Gravity.CENTER
		buttonTextView!!.setTextColor(ZCBaseUtilKt.getColorOnAppThemeColor(context))
		buttonTextView!!.text = zcButton.name
		buttonTextView!!.setPadding((buttonPadding * scale).toInt(), (5 * scale).toInt(), (buttonPadding * scale).toInt(), (5 * scale).toInt())
		buttonTextView!!.gravity = Gravity.CENTER

		button?.isFocusable = true
		button?.isFocusableInTouchMode = true
		layoutForBtnSubmit!!.setPadding(0, 0, 0, 0)

		// setButtonProperties must come first, because customizeButtonLayout reads the colors and
		// shape it writes into ZCTheme.
		setButtonProperties()
		customizeButtonLayout()

		// Focusable-in-touch-mode is turned off again before the listener is attached, so the
		// button does not hold focus when tapped.
		button?.isFocusableInTouchMode = false
		button?.setOnTouchListener(buttonTouchListener)

		// A disabled button is dimmed to 20% alpha. It uses a zero-duration AlphaAnimation with
		// fillAfter, which keeps the faded state.
		if (zcButton.isDisabled) {
			val alpha = AlphaAnimation(1.0f, .2f)
			alpha.duration = 0 // Make animation instant
			alpha.fillAfter = true // Tell it to persist after the animation ends
			button?.startAnimation(alpha)
			button?.isEnabled = false
		} else {
			button?.isEnabled = true
			linearLayoutForSubmitButton!!.clearAnimation()
		}

		if (zcButton.isHidden) {
			button?.visibility = View.GONE
		} else {
			button?.visibility = View.VISIBLE
		}
		view.addView(linearLayoutForSubmitButton, idleLinearlayoutParams())
		addView(view, idleLinearlayoutParams())
	}

	init {
		this.zcButton = zcButton
		this.context = context
		inflater = (context as Activity).layoutInflater
		this.zcFormMethodInterface = zcFormMethodInterface
		constructLayoutForButton()
	}

	fun getButtonPadding(): Int {
		return buttonPadding
	}

	fun setButtonPadding(buttonPadding: Int) {
		this.buttonPadding = buttonPadding
	}

	/**
	 * This mutates the global ZCTheme. SUBMIT and BUTTON get the "theme" marker, which lacks "#",
	 * so customizeButtonLayout falls back to the app theme color. Other types get the reset color
	 * with "#", which Color.parseColor reads. Shape 1 gives 4 dp corners.
	 */
	fun setButtonProperties() {
		if (zcButton.buttonType == ZCButtonType.SUBMIT || zcButton.buttonType == ZCButtonType.BUTTON) {
			ZCTheme.buttonPrimaryColor = "theme"
			ZCTheme.buttonSecondaryColor = "theme"
		} else {
			ZCTheme.buttonPrimaryColor = "#" + ZCTheme.resetButtonColor
			ZCTheme.buttonSecondaryColor = "#" + ZCTheme.resetButtonColor
			buttonTextView!!.setTextColor(resources.getColor(R.color.reset_button_text_color))
		}
		ZCTheme.buttonShape = 1
	}

	fun customizeButtonLayout() {
		// The drawable is mutated so that changing its radius and colors does not alter other
		// buttons sharing the same drawable state.
		var matButtonBGDrawable = resources.getDrawable(R.drawable.material_button_bg) as LayerDrawable
		// Position 3 is a full-width button. It uses the shadowless background, MATCH_PARENT
		// width, zero margins and no corner radius change.
		if (ZCTheme.buttonPosition == 3) {
			matButtonBGDrawable = resources.getDrawable(R.drawable.material_button_bg_without_shadow) as LayerDrawable
		}
		matButtonBGDrawable.mutate()
		val button_param = button!!.layoutParams as LayoutParams
		val buttonTextView_param = buttonTextView!!.layoutParams as LayoutParams

		if (ZCTheme.buttonPosition == 3) {
			button_param.width = LayoutParams.MATCH_PARENT
		} else if (ZCTheme.buttonWidth != 0) {
			linearLayoutForSubmitButton!!.measure(0, 0)
			// button width is a percentage of the device width
			button!!.minimumWidth = (ZCTheme.buttonWidth / 100.0f * ZCBaseUtil.getDeviceSize(context).x).toInt()
		}
		layoutForBtnSubmit!!.setPadding(0, 0, 0, 0)
		// full-width buttons (position 3) get no margins
		var mLeft = 4
		var mRight = 4
		var mBottom = 6
		// Positions 0 and 3 are centered, 1 is start and 2 is end. Any other value keeps the
		// layout's existing gravity.
		if (ZCTheme.buttonPosition == 1) {
			layoutForBtnSubmit!!.gravity = Gravity.START
		} else if (ZCTheme.buttonPosition == 2) {
			layoutForBtnSubmit!!.gravity = Gravity.END
		} else if (ZCTheme.buttonPosition == 0) {
			layoutForBtnSubmit!!.gravity = Gravity.CENTER
		} else if (ZCTheme.buttonPosition == 3) {
			layoutForBtnSubmit!!.gravity = Gravity.CENTER
			mLeft = 0
			mRight = 0
			mBottom = 0
		}
		// For example, 4 dp at density 2.0 gives 8 px side margins. The top margin is always 0.
		button_param.setMargins((mLeft * scale).toInt(), (0 * scale).toInt(), (mRight * scale).toInt(), (mBottom * scale).toInt())
		button!!.layoutParams = button_param
		var bgRect = matButtonBGDrawable.findDrawableByLayerId(R.id.buttonBGItem) as GradientDrawable
		if (ZCTheme.buttonPosition != 3) {
			// Square
			var cornerRadius = 0
			// Shape 1 gives a 4 dp radius. Shape 2 measures the button unconstrained and takes the
			// radius from half its measured height. Any other shape stays square.
			if (ZCTheme.buttonShape == 1) {
				cornerRadius = 4
			} else if (ZCTheme.buttonShape == 2) {
				button!!.measure(0, 0)
				cornerRadius = button!!.measuredHeight / 2
			}
			bgRect!!.cornerRadius = cornerRadius * scale
		}
		bgRect.orientation = GradientDrawable.Orientation.LEFT_RIGHT
		val primaryDefaultColor = ZCBaseUtil.getThemeColor(context as Activity?)
		val secondaryDefaultColor = ZCBaseUtil.getThemeColor(context as Activity?)
		// Each color is parsed only if it starts with "#", otherwise the theme color is used. Both
		// defaults are the same, so the left-to-right gradient is solid in that case.
		val colors = intArrayOf(if (ZCTheme.buttonPrimaryColor.startsWith("#")) Color.parseColor(ZCTheme.buttonPrimaryColor) else primaryDefaultColor, if (ZCTheme.buttonSecondaryColor.startsWith("#")) Color.parseColor(ZCTheme.buttonSecondaryColor) else secondaryDefaultColor)
		bgRect!!.setColors(colors)
		button!!.background = matButtonBGDrawable;
	}

	private fun idleLinearlayoutParams(): LinearLayout.LayoutParams {
		val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
		return layoutParams
	}

	/**
	 * This does nothing if the button was never built. It only re-syncs enabled, alpha and
	 * visibility with the model, not colors or layout.
	 */
	fun rebuildButtonLayout() {
		if (button != null) {
			if (zcButton.isDisabled) {
				val alpha = AlphaAnimation(1.0f, .2f)
				alpha.duration = 0 // Make animation instant
				alpha.fillAfter = true // Tell it to persist after the animation ends
				button?.startAnimation(alpha)
				button?.isEnabled = false
			} else {
				button?.isEnabled = true
				button?.clearAnimation()
			}

			if (zcButton.isHidden) {
				button?.visibility = View.GONE
			} else {
				button?.visibility = View.VISIBLE
			}
		}
	}

	/**
	 * This only delegates to LinearLayout, so touches still reach the button's listener.
	 */
	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
		return super.onInterceptTouchEvent(ev)
	}
}
