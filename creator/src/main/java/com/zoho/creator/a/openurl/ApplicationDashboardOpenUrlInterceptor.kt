/*
 * Handles open-URL actions raised on the application dashboard and picks where the target
 * component opens. It can load the component inside the current activity, restart the dashboard
 * for another application, or fall back to AbstractOpenURLInterceptor. The view model's
 * section-list layout type decides both the in-place loading and the script close result, so zcApp
 * must already be set.
 */
package com.zoho.creator.a.openurl

import android.content.Intent
import android.os.Bundle
import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.a.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.openurl.AbstractOpenURLInterceptor

class ApplicationDashboardOpenUrlInterceptor(
    private val activity: ApplicationDashboardActivityKt,
    private val viewModel: ApplicationDashboardViewModel
) : AbstractOpenURLInterceptor(activity, null) {
    override fun handleOpenURLComponentLoading(
        component: ZCComponent,
        windowType: ZCOpenUrl.WindowType,
        extras: Bundle,
        sectionList: List<ZCSection>?,
    ): Boolean {
        val viewType = viewModel.zcApp!!.sectionListLayoutType;
        val isSameApplicationComponent = activity.isSameApplicationComponent(component);
        // An in-place load needs a same or parent window, a component of this application, and
        // layout type 3, 5 or 100. For example, a same-app component with layout 1 matches neither
        // branch and goes to the base class.
        if ((windowType == ZCOpenUrl.WindowType.SAME_WINDOW ||
                    windowType == ZCOpenUrl.WindowType.PARENT_WINDOW) && isSameApplicationComponent &&
            (viewType == 3 || viewType == 5 || viewType == 100)
        ) {
            component.formZCNextUrl = extras.getString("zc_NextUrl")
            activity.loadComponent(component);
            return true;
        } else if (!isSameApplicationComponent && (windowType == ZCOpenUrl.WindowType.SAME_WINDOW ||
                    windowType == ZCOpenUrl.WindowType.PARENT_WINDOW)
        ) {
            // When the component belongs to another application, the global current application,
            // component and section list are set before the new dashboard starts.
            ZOHOCreator.setCurrentApplication(component.getZCApp());
            ZOHOCreator.setCurrentComponent(component);
            ZOHOCreator.setCurrentSectionList(sectionList)

            component.formZCNextUrl = extras.getString("zc_NextUrl")
            // The next URL is moved onto the component and removed from extras, so putExtras does
            // not copy it into the new intent.
            extras.remove("zc_NextUrl")

            val newIntent = Intent(activity, ApplicationDashboardActivityKt::class.java)
            val bundle = Bundle()
            // The cached and from-dashboard flags are carried over from the current intent and
            // default to false.
            newIntent.putExtra(
                "ISCACHED",
                activity.intent.getBooleanExtra("ISCACHED", false)
            )
            newIntent.putExtra(
                "ISFROMDASHBOARD",
                activity.intent.getBooleanExtra("ISFROMDASHBOARD", false)
            )
            newIntent.putExtra("ZCAPPLICATION", ZOHOCreator.getCurrentApplication())
            newIntent.putExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", false)
            newIntent.putExtra("OTHERAPPLICATION_OPENURL", true)
            newIntent.putExtra("OpenUrl window type", windowType)
            // Extras are copied after the explicit keys, so any same-named key in extras overrides
            // them.
            newIntent.putExtras(extras)
            newIntent.putExtras(bundle)
            activity.startActivity(newIntent);
            // Finishing the current activity makes the new dashboard replace it instead of
            // stacking on top.
            activity.finish();
            return true;
        }
        return super.handleOpenURLComponentLoading(component, windowType, extras, sectionList)
    }

    override fun getCurrentLoadedComponent(): ZCComponent? {
        return viewModel.getLoadedComponentReference()
    }

    override fun handleScriptCloseAction(): Boolean {
        val viewType = viewModel.zcApp!!.sectionListLayoutType;
        // Only layout types 3 and 5 return true here; type 100 does not, unlike the in-place load
        // check.
        return viewType == 3 || viewType == 5;
    }

}
