package com.zoho.creator.ui.page

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.openurl.AbstractOpenURLInterceptor
import com.zoho.creator.ui.page.viewmodel.PageBaseViewModel

/**
 * The URLs opened from a page: a refresh reloads the page, and a close only closes the screen when
 * the page is not embedded in another page.
 */
class PageOpenUrlInterceptor(activity: ZCBaseActivity, private val fragment: PageBaseFragment<*>, private val viewModel: PageBaseViewModel) :
    AbstractOpenURLInterceptor(activity, fragment) {

    override fun getCurrentLoadedComponent(): ZCComponent? = if (viewModel.isComponentAvailable()) viewModel.zcComponent else null

    override fun handleScriptCloseAction(): Boolean = fragment.isEmbedPage()
}
