package com.zoho.creator.ui.base.interfaces

/** The search bar shown over a toolbar. */
interface SearchUIClientHelper {
    val isSearchUIShowing: Boolean

    fun showSearchUI(callback: SearchUICallback?)

    fun hideSearchUI()

    fun removeSearchUI()

    fun hideKeyboardIfShowing()
}
