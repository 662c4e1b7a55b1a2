/*
 * Reports a component's load outcome: the loaded component or the failure's exception. isReload
 * flags a repeated load.
 */
package com.zoho.creator.ui.base.interfaces

import android.content.Context
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.ZCComponent

interface ZCComponentEventListener {
    fun onComponentLoaded(context: Context, component: ZCComponent, isReload: Boolean)

    fun onComponentLoadFailed(context: Context, exception: ZCException, isReload: Boolean)
}
