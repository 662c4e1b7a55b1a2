package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A RelativeLayout that remembers whether an SDK host put it in place (a client progress layout)
 * and whether it holds a toolbar title.
 */
open class CustomRelativeLayout @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    private var viewAddedBySDKClient = false
    private var isToolbarTitleParentLayout = false

    fun isViewAddedBySDKClient(): Boolean = viewAddedBySDKClient

    fun setViewAddedBySDKClient(viewAddedBySDKClient: Boolean) {
        this.viewAddedBySDKClient = viewAddedBySDKClient
    }

    fun setIsThisLayoutIsToolbarTitleParentLayout(isToolbarTitleParentLayout: Boolean) {
        this.isToolbarTitleParentLayout = isToolbarTitleParentLayout
    }

    fun getIsThisLayoutIsToolbarTitleParentLayout(): Boolean = isToolbarTitleParentLayout
}
