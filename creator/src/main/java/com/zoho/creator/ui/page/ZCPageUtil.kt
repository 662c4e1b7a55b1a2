package com.zoho.creator.ui.page

import android.content.Intent
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.openurl.OpenUrlScriptActionClientHandler

object ZCPageUtil {
    /**
     * A screen opened from the page returned a script refresh: a popup hands it on and closes,
     * otherwise the page is shown again (current component) and reloaded. True when it was one.
     */
    fun handleScriptActionsInPage(activity: ZCBaseActivity, fragment: Fragment?, requestCode: Int, resultCode: Int,
                                  data: Intent?, component: ZCComponent): Boolean {
        return ZCBaseUtilKt.handleScriptActionsInComponent(activity, fragment, requestCode, resultCode, data,
            object : OpenUrlScriptActionClientHandler {
                override fun handleScriptRefreshAction() {
                    ZOHOCreator.setCurrentComponent(component)
                    (fragment as? ZCFragment)?.reloadComponent()
                }
            })
    }
}
