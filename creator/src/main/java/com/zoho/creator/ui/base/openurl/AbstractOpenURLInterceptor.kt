/*
 * A base OpenUrlInterceptor bound to one host activity and an optional fragment. Most steps return
 * false, leaving the open-URL flow on its default path; only the reload and same-component steps
 * act on the host. Because getCurrentLoadedComponent returns null here, the same-component check
 * returns false unless a subclass overrides it.
 */
package com.zoho.creator.ui.base.openurl

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper

/**
 * The default handling: nothing is taken over, except that a refresh reloads the screen's
 * component (its fragment, or the activity's through the report module) and opening the component
 * already shown, with the same query, reloads it.
 */
abstract class AbstractOpenURLInterceptor(private val hostActivity: AppCompatActivity, private val hostFragment: Fragment?) : OpenUrlInterceptor {

    override fun handleScriptCloseAction(): Boolean = false

    /**
     * Reloads first, then opens only the first of remainingOpenUrls, in the same window; later
     * entries are not opened here. With [A, B], A opens and B is dropped. Without a ZCFragment
     * host, the reload goes to the report module helper, and nothing reloads if no helper is
     * registered.
     */
    override fun performReloadAction(remainingOpenUrls: List<ZCOpenUrl>?) {
        val fragment = hostFragment
        if (fragment is ZCFragment) {
            fragment.reloadComponent()
        } else {
            ZCBaseDelegate.getHelper(ReportModuleUIHelper::class.java)?.refreshComponent(hostActivity, null)
        }
        remainingOpenUrls?.firstOrNull()?.let {
            ZCBaseUtil.openUrl(it.openUrlValue, hostActivity, hostFragment, null, ZCOpenUrl.WindowType.SAME_WINDOW, it.openUrlWindowName)
        }
    }

    override fun handleOpenURLComponentLoading(component: ZCComponent, windowType: ZCOpenUrl.WindowType, extras: Bundle, sectionList: List<ZCSection>?): Boolean = false

    /**
     * All four values must match: link name, app link name, owner and query string. The same
     * component with another query string returns false. A host fragment that is not a ZCFragment
     * also returns false.
     */
    override fun handleSameComponentLoadingIfSame(component: ZCComponent, requestCode: Int): Boolean {
        val current = getCurrentLoadedComponent() ?: return false
        val fragment = hostFragment
        if (fragment is ZCFragment && current.componentLinkName == component.componentLinkName
            && current.appLinkName == component.appLinkName && current.appOwner == component.appOwner
            && current.queryString == component.queryString) {
            fragment.reloadComponent()
            return true
        }
        return false
    }

    override fun handleOpenURLIntentExecution(intent: Intent, windowType: ZCOpenUrl.WindowType, requestCode: Int): Boolean = false

    override fun getCurrentLoadedComponent(): ZCComponent? = null
}
