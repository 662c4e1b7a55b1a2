package com.zoho.creator.ui.base.openurl

/** A screen that refreshes itself when an opened screen returns a script refresh. */
interface OpenUrlScriptActionClientHandler {
    fun handleScriptRefreshAction()
}
