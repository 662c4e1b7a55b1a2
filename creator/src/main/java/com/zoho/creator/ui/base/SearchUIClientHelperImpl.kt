/*
 * Shows, fills, hides and removes a search bar for whichever fragment currently holds it. Every
 * call from a fragment first passes the holder check, which accepts any fragment while no holder
 * is set. The text field is found by walking the search layout, and the keyboard is shown or
 * hidden through the activity's input method service. When another screen takes over the bar,
 * changeCurrentHoldingObject swaps the activity, fragment and callback.
 */
package com.zoho.creator.ui.base

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

/** The search bar [searchLayout], shown in [searchContainer] over [toolbar]. */
class SearchUIClientHelperImpl(
    private var activity: Activity,
    private var currentFragment: Fragment?,
    private val toolbar: Toolbar,
    private val searchContainer: ViewGroup,
    private val searchLayout: View,
    var mSearchUICallback: SearchUICallback?
) : SearchUIClientHelper {

    override val isSearchUIShowing: Boolean
        get() = searchContainer.visibility == View.VISIBLE

    /**
     * Searches depth-first and returns the first EditText. It checks a group's children in index
     * order and descends into each before moving to the next, and returns null when there is none.
     */
    private fun findEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findEditText(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    private fun isHolder(holder: Fragment) = currentFragment == null || currentFragment === holder

    override fun showSearchUI(holder: Fragment, searchString: String?, requestFocus: Boolean): Boolean {
        if (!isHolder(holder)) return false
        searchContainer.visibility = View.VISIBLE
        // Without a text field, the container is still shown and the call counts as handled.
        val editText = findEditText(searchLayout) ?: return true
        editText.setText(searchString ?: "")
        // Puts the cursor after the text. For example, "shoe" places it at 4.
        editText.setSelection(editText.text.length)
        if (requestFocus) {
            editText.requestFocus()
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(editText, 0)
        }
        return true
    }

    override fun hideSearchUI(holder: Fragment): Boolean {
        // Returns false when the bar is already hidden, so a second hide does nothing.
        if (!isHolder(holder) || !isSearchUIShowing) return false
        // This runs while the field still has focus, because hideKeyboardIfShowing does nothing
        // for an unfocused field.
        hideKeyboardIfShowing(holder)
        findEditText(searchLayout)?.setText("")
        searchContainer.visibility = View.GONE
        return true
    }

    override fun removeSearchUI(holder: Fragment) {
        if (!isHolder(holder)) return
        searchContainer.visibility = View.GONE
        searchContainer.removeView(searchLayout)
        // Detaches this helper from the toolbar only while the toolbar still points at this
        // instance, so a newer helper set on it stays.
        if (toolbar is CustomSupportToolbar && toolbar.searchUIClientHelper === this) {
            toolbar.searchUIClientHelper = null
        }
    }

    override fun hideKeyboardIfShowing(holder: Fragment): Boolean {
        if (!isHolder(holder)) return false
        val editText = findEditText(searchLayout) ?: return false
        // An unfocused field returns false without touching the keyboard.
        if (!editText.hasFocus()) return false
        editText.clearFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        return imm?.hideSoftInputFromWindow(editText.windowToken, 0) ?: false
    }

    override fun changeCurrentHoldingObject(activity: Activity, fragment: Fragment?, callback: SearchUICallback?) {
        this.activity = activity
        this.currentFragment = fragment
        this.mSearchUICallback = callback
    }
}
