package com.zoho.creator.a.interfaces

import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.SearchUICallback
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper

/** A screen host whose toolbar can carry a search bar for the fragment it shows. */
interface SearchSupportedContainer {
    fun configureSearchLayout(fragment: ZCFragment, searchUICallback: SearchUICallback, hintText: String): SearchUIClientHelper?
}
