package com.zoho.creator.ui.page.container

import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.page.PageCustomProperties
import com.zoho.creator.zml.android.model.ZMLPage

/** What a page's container (an activity, or another page it is embedded in) adds to the page. */
interface PageFragmentContainerUIHelper {
    fun onFragmentViewCreated(rootView: View?, container: ViewGroup?) {}

    fun configureTitleView(rootView: View, component: ZCComponent)

    fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater, zcComponent: ZCComponent, zmlPage: ZMLPage, fragmentView: View)

    fun getCustomProperties(): PageCustomProperties
}
