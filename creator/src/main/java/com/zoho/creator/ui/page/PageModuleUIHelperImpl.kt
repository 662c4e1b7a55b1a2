/*
 * Tells the app how page components open, refresh and print: both page types go to PageActivity,
 * refresh reloads the given fragment, and printing is done by PagePrintHelper. The other hooks
 * return fixed false or null answers.
 */
package com.zoho.creator.ui.page

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.base.ComponentPrintHelper
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCTaskInvoker
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper

/** The page module, as the app registers it: pages open in PageActivity. */
class PageModuleUIHelperImpl : PageModuleUIHelper {

    /**
     * Any component type other than these two gets null.
     */
    override fun getIntentClass(componentType: ZCComponentType): Class<*>? =
        if (componentType == ZCComponentType.PAGE || componentType == ZCComponentType.ZML_PAGE) PageActivity::class.java else null

    override fun setAndExecuteLinkNameError(taskInvoker: ZCTaskInvoker, linkNameConfigKey: String?): Boolean = false

    /**
     * A null fragment leaves nothing to reload, so nothing happens.
     */
    override fun refreshComponent(activity: AppCompatActivity, fragment: ZCFragment?) {
        fragment?.reloadComponent()
    }

    /**
     * A new helper is made for each call, holding this activity and fragment.
     */
    override fun getComponentPrintHelper(activity: ZCBaseActivity, fragment: Fragment?): ComponentPrintHelper = PagePrintHelper(activity, fragment)

    override fun isOpenURLFromSearchElement(component: ZCComponent): Boolean = false

    override fun getIframeHelperInstanceKeyForPopupOpenUrl(activity: Activity, fragment: Fragment?): String? = null
}
