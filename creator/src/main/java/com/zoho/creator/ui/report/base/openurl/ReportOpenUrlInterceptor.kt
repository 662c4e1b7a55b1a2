package com.zoho.creator.ui.report.base.openurl

import androidx.fragment.app.Fragment
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.openurl.AbstractOpenURLInterceptor
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

/** The open URL handling of a report screen: the loaded component is the report's. */
class ReportOpenUrlInterceptor(activity: ZCBaseActivity, fragment: Fragment, private val viewModel: ReportBaseViewModel<*>) :
    AbstractOpenURLInterceptor(activity, fragment) {

    override fun getCurrentLoadedComponent(): ZCComponent? = viewModel.zcComponent
}
