package com.zoho.creator.ui.base.interfaces

import android.app.Activity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ComponentPrintHelper
import com.zoho.creator.ui.base.ZCBaseActivity

/** The page module, as the other modules reach it. */
interface PageModuleUIHelper : ComponentUIHelper {
    fun getComponentPrintHelper(activity: ZCBaseActivity, fragment: Fragment?): ComponentPrintHelper?

    /** True when the component was opened from a page's search element. */
    fun isOpenURLFromSearchElement(component: ZCComponent): Boolean

    /** The key under which a popup opened from this screen finds its page's iframe helper. */
    fun getIframeHelperInstanceKeyForPopupOpenUrl(activity: Activity, fragment: Fragment?): String?
}
