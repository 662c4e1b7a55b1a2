/*
 * Base fragment for reports. On attach it picks a report container that depends on whether the
 * fragment sits inside a parent fragment. It sends report load results and data-change events to
 * registered listeners, then passes load results on to component-level dispatch. It also creates a
 * main-dispatcher coroutine scope on demand and cancels it in onDestroy. It holds an open-URL
 * interceptor, and initializeOpenUrlInterceptor must run before getOpenUrlInterceptor is called.
 */
package com.zoho.creator.ui.report.base

import android.content.Context
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.model.components.report.ZCBaseReport
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCComponentBaseFragment
import com.zoho.creator.ui.base.interfaces.ZCEmbeddableReport
import com.zoho.creator.ui.base.interfaces.ZCReportEventListener
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptor
import com.zoho.creator.ui.base.openurl.OpenUrlInterceptorProvider
import com.zoho.creator.ui.report.base.container.ReportFragmentContainerDefaultImplForActivity
import com.zoho.creator.ui.report.base.container.ReportFragmentContainerDefaultImplForEmbeddedCase
import com.zoho.creator.ui.report.base.openurl.ReportOpenUrlInterceptor
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

abstract class ReportBaseFragment<customProperties : ReportCustomProperties> : ZCComponentBaseFragment<customProperties>(), ZCEmbeddableReport, OpenUrlInterceptorProvider {
    private var reportEventListeners: ArrayList<ZCReportEventListener>? = null
    var reportToLoad: ZCReport? = null
    var reportProperties: ReportProperties? = null
    private var mOpenUrlInterceptor : OpenUrlInterceptor? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activityVal = requireActivity()
        // A container is assigned only when none was set earlier and the host is a ZCBaseActivity;
        // in any other case the existing value stays as it is.
        if(fragmentContainer == null && activityVal is ZCBaseActivity) {
            // With no parent fragment the fragment sits directly in the activity; a nested
            // fragment gets the embedded-case container instead.
            fragmentContainer = if(getParentFragment() == null) {
                ReportFragmentContainerDefaultImplForActivity(activityVal)
            } else {
                ReportFragmentContainerDefaultImplForEmbeddedCase(activityVal)
            }
        }
    }

    /**
     * A non-null report wins: listeners get onReportLoaded and the exception is ignored.
     * onReportLoadFailed fires only when the report is null and the exception is not. If both are
     * null, no listener is called, but component-level dispatch still runs in every case.
     */
    protected open fun dispatchReportLoadedState(context: Context, report: ZCBaseReport?, reportLoadException: ZCException?, isFromCache: Boolean) {
        if(report != null) {
            reportEventListeners?.let {
                for(listener in it) {
                    listener.onReportLoaded(context, report, isFromCache)
                }
            }
        } else if(reportLoadException != null) {
            reportEventListeners?.let {
                for(listener in it) {
                    listener.onReportLoadFailed(context, reportLoadException, isFromCache)
                }
            }
        }
        dispatchComponentLoadedState(context, report, reportLoadException, isFromCache)
    }

    /**
     * Notifies each registered listener, in list order, that a data-changing action ran on the
     * given report; nothing happens while no listener list exists.
     */
    protected open fun dispatchReportDataChangeActionEvent(context: Context, zcReport: ZCBaseReport) {
        reportEventListeners?.let {
            for(listener in it) {
                listener.onReportDataChangeActionPerformed(context, zcReport)
            }
        }
    }

    private var mainThreadCoroutineScope : CoroutineScope? = null
    /**
     * The scope is created on the first call and reused afterwards, so every caller shares one
     * scope bound to the main dispatcher.
     */
    protected fun getMainThreadCoroutineScope() : CoroutineScope {
        if(mainThreadCoroutineScope == null) {
            mainThreadCoroutineScope = CoroutineScope(Dispatchers.Main)
        }
        return mainThreadCoroutineScope!!
    }

    override fun onDestroy() {
        super.onDestroy()
        // This cancels every coroutine started through the shared scope; the safe call covers the
        // case where the scope was never requested.
        mainThreadCoroutineScope?.cancel()
    }

    /**
     * The host activity must be a ZCBaseActivity, otherwise the cast throws a ClassCastException.
     */
    fun initializeOpenUrlInterceptor(viewModel: ReportBaseViewModel<*>) {
        mOpenUrlInterceptor = ReportOpenUrlInterceptor(requireActivity() as ZCBaseActivity,this, viewModel)
    }

    /**
     * This throws a NullPointerException if initializeOpenUrlInterceptor has not been called
     * first.
     */
    override fun getOpenUrlInterceptor(): OpenUrlInterceptor {
        return mOpenUrlInterceptor!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
