package com.zoho.creator.ui.base.interfaces

/** The activity a fragment tells about itself. */
interface ZCFragmentListener {
    fun setTitleInToolbar(titleText: String)
}
