/*
 * Builds the search bar that sits inside a CustomSupportToolbar's FrameLayout and returns the
 * helper that drives it. On the first call for a toolbar it picks colours from ZCTheme (dashboard
 * theme, dark mode or app theme), inflates the layout, creates a SearchUIClientHelperImpl and
 * stores it on the toolbar. It then wires the back, clear, text-change and IME search handlers and
 * adds the layout to the frame. Later calls reuse the stored helper and only rebind the activity,
 * fragment and callback. The listeners read the callback from the helper when they fire, so
 * rebinding changes which callback they invoke.
 */
package com.zoho.creator.a

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.View.OnClickListener
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.SearchUIClientHelperImpl
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

object CustomToolbarUtil {
	fun configureAndGetSearchLayoutInToolbar(
		mActivity: AppCompatActivity,
		mCurrentFragment: ZCFragment?,
		customToolbar: CustomSupportToolbar,
		searchUICallback: SearchUICallback,
		hintText: String
	): SearchUIClientHelper {
		/**
		 * If the toolbar already has a search layout, use the same layout.
		 */
		if (customToolbar.searchUIClientHelper != null) {
			// Nothing is inflated again here, so the colours and hint text from the first call
			// remain even if hintText differs now.
			customToolbar.searchUIClientHelper.changeCurrentHoldingObject(
				mActivity,
				mCurrentFragment,
				searchUICallback
			)
			return customToolbar.searchUIClientHelper
		}
		// A value such as "#FF0000" is parsed directly, and any value without a leading '#' falls
		// back to the theme-derived colour; parseColor throws IllegalArgumentException on a
		// malformed hex string.
		val mMenuIconColor: Int = if (ZCTheme.menuIconColor.startsWith("#")) {
			Color.parseColor(ZCTheme.menuIconColor)
		} else {
			ZCBaseUtilKt.getThemeColorForMenuIcon(mActivity)
		}
		val colorPrimaryForSearchBG: Int
		val backAndCloseIconColor: Int
		val searchTextColor: Int
		val searchHintTextColor: Int
		// Three colour cases: dashboard theme uses fixed resources; otherwise dark mode uses a
		// black background and light mode uses the app theme colour, and both use the shared
		// search text colour.
		if (ZCTheme.isDashBoardTheme) {
			colorPrimaryForSearchBG =
				ContextCompat.getColor(mActivity, R.color.dashboard_search_bg_color)
			searchHintTextColor =
				ContextCompat.getColor(mActivity, R.color.dashboard_search_hint_color)
			searchTextColor =
				ContextCompat.getColor(mActivity, R.color.dashboard_search_text_color)
		} else {
			if (ZCBaseUtilKt.isDarkMode(mActivity)) {
				colorPrimaryForSearchBG = ContextCompat.getColor(
					mActivity, R.color.dark_mode_black_color_code
				)
				// 0.54f gives the hint text 54% opacity over white.
				searchHintTextColor = ZCBaseUtilKt.setAlphaToColor(Color.WHITE, 0.54f)
			} else {
				colorPrimaryForSearchBG = ZCBaseUtil.getThemeColor(mActivity)
				searchHintTextColor =
					ZCBaseUtilKt.setAlphaToColor(ZCBaseUtilKt.getColorOnAppThemeColor(mActivity), 0.54f)
			}
			searchTextColor = ContextCompat.getColor(mActivity, R.color.search_color)
		}
		backAndCloseIconColor = mMenuIconColor
		val customToolbarFrameLayout =
			customToolbar.findViewById<FrameLayout>(R.id.customToolbar_FrameLayout)
		val searchLayout: View = mActivity.layoutInflater
			.inflate(
				R.layout.custom_search_layout_in_toolbar, customToolbarFrameLayout,
				false
			)
		val searchUIClientHelper = SearchUIClientHelperImpl(
			mActivity,
			mCurrentFragment,
			customToolbar,
			customToolbarFrameLayout,
			searchLayout,
			searchUICallback
		)
		// Stored on the toolbar so later calls take the reuse branch above instead of building a
		// second layout.
		customToolbar.searchUIClientHelper = searchUIClientHelper
		val customSearchLayoutParent =
			searchLayout.findViewById<RelativeLayout>(R.id.custom_Search_Layout_Parent)
		val customSearchLayoutEditText =
			searchLayout.findViewById<EditText>(R.id.custom_Search_Layout_Search_EditText)
		val customSearchLayoutBackIcon = searchLayout
			.findViewById<ZCCustomTextView>(R.id.custom_Search_Layout_Back_ImageView)
		val customSearchLayoutCloseIcon = searchLayout
			.findViewById<ZCCustomTextView>(R.id.custom_Search_Layout_Close_ImageView)
		customSearchLayoutBackIcon.setTextColor(backAndCloseIconColor)
		customSearchLayoutCloseIcon.setTextColor(backAndCloseIconColor)
		customSearchLayoutEditText.setTextColor(searchTextColor)
		customSearchLayoutEditText.setHintTextColor(searchHintTextColor)
		customSearchLayoutEditText.hint = hintText
		// The cursor drawable is replaced in every case except the dashboard theme without a dark
		// theme.
		if (!ZCTheme.isDashBoardTheme || ZCTheme.isDarkThemeApplied) {
			ZCBaseUtil.setEditTextCursorDrawable(customSearchLayoutEditText, R.drawable.cursor_drawable_while)
		}
		// The tint is set on the view, so it also applies to the background drawable assigned just
		// below.
		ViewCompat.setBackgroundTintMode(
			customSearchLayoutParent,
			PorterDuff.Mode.SRC_OVER
		)
		ViewCompat.setBackgroundTintList(
			customSearchLayoutParent,
			ColorStateList.valueOf(
				ContextCompat.getColor(
					mActivity,
					R.color.dashboard_search_bg_tint_color
				)
			)
		)
		// The first colour is used in light mode and twelve-percent white in dark mode.
		customSearchLayoutParent.background =
			ZCBaseUtilKt.getColorDrawableWithDarkModeSupportUsingColorInt(
				colorPrimaryForSearchBG,
				ContextCompat.getColor(mActivity, R.color.twelve_percent_white)
			)
		customSearchLayoutEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
		// Back clears the query, hides the keyboard and hides the whole frame before notifying the
		// callback.
		customSearchLayoutBackIcon.setOnClickListener(OnClickListener {
			customSearchLayoutEditText.setText("")
			CreatorDashboardFragment.hideKeyboardAndClearFocus(
				mActivity,
				customSearchLayoutEditText
			)
			customToolbarFrameLayout.visibility = View.GONE
			// The callback is read at click time, so a callback rebound by a later call is the one
			// notified.
			val mSearchUICallback = searchUIClientHelper.mSearchUICallback
			mSearchUICallback?.onBackIconPressed()
		})
		customSearchLayoutCloseIcon.setOnClickListener(OnClickListener {
			customSearchLayoutEditText.setText("")
		})
		customSearchLayoutEditText.addTextChangedListener(
			SearchTextWatcher(
				customSearchLayoutCloseIcon,
				searchUIClientHelper
			)
		)
		// Returning true consumes the search action; any other action returns false and gets
		// default handling.
		customSearchLayoutEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				CreatorDashboardFragment.hideKeyboardAndClearFocus(
					mActivity,
					customSearchLayoutEditText
				)
				val mSearchUICallback = searchUIClientHelper.mSearchUICallback
				mSearchUICallback?.onEditorActionPerformed()
				return@OnEditorActionListener true
			}
			false
		})
		// The layout is added last, after all wiring is done.
		customToolbarFrameLayout.addView(searchLayout)
		return searchUIClientHelper
	}
}
