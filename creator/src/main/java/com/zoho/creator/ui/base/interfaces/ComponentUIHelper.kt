package com.zoho.creator.ui.base.interfaces

import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCTaskInvoker

/** A UI module that opens one kind of component (form, report or page). */
interface ComponentUIHelper {
    /** The activity that opens components of this type, or null when this module has none. */
    fun getIntentClass(componentType: ZCComponentType): Class<*>?

    /** True when this module handled the link-name error named by the key. */
    fun setAndExecuteLinkNameError(taskInvoker: ZCTaskInvoker, linkNameConfigKey: String?): Boolean

    fun refreshComponent(activity: AppCompatActivity, fragment: ZCFragment?)
}
