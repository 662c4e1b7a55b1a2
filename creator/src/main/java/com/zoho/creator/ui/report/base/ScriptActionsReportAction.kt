/*
 * When invoked, it sets the framework's current application and component from the view model.
 */
package com.zoho.creator.ui.report.base

import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

internal class ScriptActionsReportAction(private val viewModel: ReportBaseViewModel<*>) : () -> Unit{

    override fun invoke() {
        ZOHOCreator.setCurrentApplication(viewModel.zcApp)
        ZOHOCreator.setCurrentComponent(viewModel.zcComponent)
        val view = viewModel.reportFromLiveData
        // The current view is set only when the report live data holds a ZCReport; otherwise the
        // previous view stays as it was.
        if(view is  ZCReport){
            ZOHOCreator.setCurrentView(view)
        }

    }

}
