package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * The search bar shown over a toolbar. It belongs to one screen (fragment) at a time: calls from
 * another holder are ignored and answer false.
 */
interface SearchUIClientHelper {
    val isSearchUIShowing: Boolean

    fun showSearchUI(holder: Fragment, searchString: String?, requestFocus: Boolean = true): Boolean

    fun hideSearchUI(holder: Fragment): Boolean

    fun removeSearchUI(holder: Fragment)

    /** True when the keyboard was showing and is now hidden. */
    fun hideKeyboardIfShowing(holder: Fragment): Boolean

    /** Hands the search bar to another screen. */
    fun changeCurrentHoldingObject(activity: Activity, fragment: Fragment?, callback: SearchUICallback?)
}
