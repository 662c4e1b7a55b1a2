/*
 * Ties a kanban report screen's lifecycle to KanbanReportViewModel. onCreate makes the view model
 * and picks the component, and onViewCreated picks a container helper, registers observers and
 * starts the first load. The observers turn each resource the view model posts into calls of the
 * abstract hooks that subclasses implement. reportActionHandler is assigned only when the first
 * report load succeeds, so action results and fragmentHelper's clicks rely on a report having
 * loaded. initiateReportRefresh disables the options menu, and only a failed reload turns it back
 * on here; enableActions is left protected for subclasses.
 */
package com.zoho.creator.ui.report.kanban

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCKanbanColumn
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZCOfflineUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.report.base.ReportBaseFragment
import com.zoho.creator.ui.report.base.ReportFooterMenuLayoutBuilder
import com.zoho.creator.ui.report.base.ZCReportDelegate
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentHelper

/**
 * A kanban report screen's part that is not about its board: it loads the report (from the
 * offline cache first where the component is kept offline), builds the host's toolbar or header,
 * runs record and report actions, reloads the board, and sends a dropped record's new column to
 * the server. The board itself ([KanbanReportFragment]) shows the report once it is loaded.
 */
abstract class KanbanReportBaseFragment : ReportBaseFragment<KanbanReportCustomProperties>(), ReportActionClientUIHelper {

    /**
     * Set in onCreate; every later callback reads it, so nothing here may run before onCreate.
     */
    lateinit var viewModel: KanbanReportViewModel
    /**
     * Assigned in the reportLiveData success observer, before performReportUpdate;
     * actionResultLiveData, reportLevelActionLiveData and fragmentHelper read it and assume a
     * report has loaded.
     */
    lateinit var reportActionHandler: ReportActionHandler
    /**
     * Chosen once in onViewCreated and kept when the view is recreated; null when the container is
     * neither an activity nor an embed, and every use is null-safe.
     */
    protected var fragmentContainerUIBuilderImpl: KanbanReportFragmentContainerUIBuilderHelper? = null
    protected var reportFooterMenuLayoutBuilder: ReportFooterMenuLayoutBuilder? = null
    protected var mToolbar: View? = null
    /**
     * Applied to every menu item each time onCreateOptionsMenu runs, which enableActions and
     * disableActions trigger through invalidateOptionsMenu.
     */
    private var isMenuEnabled = true
    /**
     * Makes onReportUpdated notify the report listeners at most once per fragment instance,
     * however many reloads follow.
     */
    private var isInitialLoadingCompleted = false

    abstract fun getFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    /** Shows a freshly loaded report. */
    abstract fun performReportUpdate(zcReport: ZCReport, zcComponent: ZCComponent)

    /** Shows the board again after a reload; [actionId] 10 is a reload that goes back to the first column. */
    abstract fun updateUIAfterReportRefresh(zcReport: ZCReport, actionId: Int)

    /** The server took ([isDropFailed] false) or refused the dropped record's new column. */
    abstract fun onDroppedRecordUpdateCompleted(isDropFailed: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Scoped to this fragment, so the view model and the report it holds outlive a
        // configuration change.
        viewModel = ViewModelProvider(this)[KanbanReportViewModel::class.java]
        viewModel.zcApp = ZOHOCreator.getCurrentApplication()
        // A component handed to this fragment wins over the application's current component.
        viewModel.zcComponent = componentToLoad ?: ZOHOCreator.getCurrentComponent()
        initializeOpenUrlInterceptor(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return getFragmentView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a component no helper is set up, no observers are registered and no load starts.
        val zcComponent = viewModel.zcComponent ?: return
        fragmentContainerUIBuilderImpl = fragmentContainerUIBuilderImpl ?: provideFragmentContainerHelper(zcComponent)
        // Falls back to default kanban properties when there is no helper or the helper gives
        // none.
        customProperties = fragmentContainerUIBuilderImpl?.getReportCustomProperties(reportProperties) ?: KanbanReportCustomProperties(mActivity)
        fragmentContainerUIBuilderImpl?.onFragmentViewCreated(view, view.parent as? ViewGroup)
        fragmentContainerUIBuilderImpl?.configureTitleView(zcComponent.componentName)
        // Looked up in the activity, so it is null when the host layout has no such toolbar.
        mToolbar = mActivity.findViewById(R.id.toolBarStartScreen)
        registerObservers(view)
        val asyncProperties = asyncProperties(viewModel) {}
        // Components kept offline are read from the cache first; both paths are told whether the
        // network is up at this moment.
        if (ZCOfflineUtil.shouldLoadFromCache(zcComponent)) {
            viewModel.fetchReportFromCache(zcComponent, ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties)
        } else {
            viewModel.fetchReportFromNetwork(zcComponent, ZCBaseUtil.isNetworkAvailable(mActivity), asyncProperties)
        }
    }

    protected open fun provideFragmentContainerHelper(zcComponent: ZCComponent): KanbanReportFragmentContainerUIBuilderHelper? {
        // The IS_ACTIVITY_CONTAINER argument forces the activity helper even when the container
        // type is not the default activity container.
        return if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER
            || arguments?.getBoolean("IS_ACTIVITY_CONTAINER", false) == true) {
            KanbanReportActivityContainerUIBuilderHelperImpl(mActivity, this)
        } else if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER) {
            KanbanReportEmbedContainerUIBuilder(mActivity, this, zcComponent)
        } else {
            null
        }
    }

    open fun registerObservers(rootView: View) {
        // Loading states get only the default screen handling; success builds the action handler,
        // shows the report and reports a load with its cache flag, and error reports a load with
        // no report and the exception.
        viewModel.reportLiveData.observe(viewLifecycleOwner) {
            handleResourceStatusUpdate(rootView, it)
            if (it.status == ResourceStatus.SUCCESS) {
                val report = it.data!!.report
                reportActionHandler = ReportActionHandler(mActivity, this, viewModel.zcComponent, report, this)
                performReportUpdate(report, viewModel.zcComponent!!)
                dispatchReportLoadedState(mActivity, report, null, it.data!!.isFromCache)
            } else if (it.status == ResourceStatus.ERROR) {
                dispatchReportLoadedState(mActivity, null, it.zcException, false)
            }
        }
        viewModel.reportRefreshEvent.observerEvent(viewLifecycleOwner) {
            handleResourceStatusUpdate(rootView, it)
            if (it.status == ResourceStatus.SUCCESS) {
                // Uses the call's own success executable when it gave one, else a default that
                // calls updateUIAfterReportRefresh; for example reloadComponent's actionID 10
                // reaches that hook unchanged.
                val successExecutable = it.asyncProperties.successExecutable as? ReloadReportSuccessExecutable ?: ReloadReportSuccessExecutable()
                successExecutable.execute(this, it.data!!, it.asyncProperties.actionID)
            } else if (it.status == ResourceStatus.ERROR) {
                // initiateReportRefresh disabled the menu, so a failed reload must turn it back on
                // or the menu stays greyed out.
                enableActions()
            }
        }
        viewModel.recordUpdateOnDropEvent.observerEvent(viewLifecycleOwner) {
            handleResourceStatusUpdate(rootView, it)
            // Both outcomes end the drop; onDroppedRecordUpdateCompleted gets true only for ERROR.
            if (it.status != ResourceStatus.LOADING) {
                onDroppedRecordUpdateCompleted(it.status == ResourceStatus.ERROR)
            }
        }
        viewModel.recordCountLiveData.observe(viewLifecycleOwner) {
            // Success and error alike update the count with whatever data the resource carries,
            // then refresh the footer's count.
            if (it.status != ResourceStatus.LOADING) {
                viewModel.updateRecordsCountInModel(it.data)
                reportFooterMenuLayoutBuilder?.updateRecordsCount()
            }
        }
        viewModel.actionResultLiveData.observerEvent(viewLifecycleOwner) {
            handleResourceStatusUpdate(rootView, it)
            // A false result means the handler did not deal with the outcome itself, so the board
            // reloads to show the action's effect.
            if (it.status == ResourceStatus.SUCCESS && !reportActionHandler.handleReportActionResult(it.data!!)) {
                initiateReportRefresh(asyncProperties(viewModel) {})
            }
        }
        viewModel.reportLevelActionLiveData.observerEvent(viewLifecycleOwner) {
            handleResourceStatusUpdate(rootView, it)
            if (it.status == ResourceStatus.SUCCESS) {
                // The handler gets a reload callback to run when the report-level action's result
                // calls for one.
                reportActionHandler.handleReportLevelActionResult(it.data!!) { initiateReportRefresh(asyncProperties(viewModel) {}) }
            }
        }
    }

    /**
     * Shared by every observer except the record count: the default loading and error screen
     * handling, then the container helper's own reaction.
     */
    private fun handleResourceStatusUpdate(rootView: View, resource: Resource<*>) {
        ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, rootView, resource)
        fragmentContainerUIBuilderImpl?.onResourceStatusUpdate(resource)
    }

    /** Reloads the board's records; the call's success executable shows them. */
    fun initiateReportRefresh(asyncProperties: AsyncProperties) {
        // The menu stays disabled while the reload runs, so no action starts on a board that is
        // about to change.
        disableActions()
        viewModel.reloadReport(asyncProperties)
    }

    /** Sends the record dropped from [fromZCKanbanColumn] to the server with the value of [toZCKanbanColumn]. */
    fun updateRecordOnDrop(fromZCKanbanColumn: ZCKanbanColumn, toZCKanbanColumn: ZCKanbanColumn, asyncProperties: AsyncProperties) {
        viewModel.updateRecordOnDrop(fromZCKanbanColumn, toZCKanbanColumn, asyncProperties)
    }

    /** A column asks for its next records. */
    fun loadMoreRecordsForColumns() {
        // Skips the call while an earlier load-more is still LOADING, so repeated requests start
        // one fetch; showLoading is off for these fetches.
        if (viewModel.columnLoadMoreEvent.value?.peekContent()?.status != ResourceStatus.LOADING) {
            viewModel.loadMoreRecordsForColumns(asyncProperties(viewModel) { showLoading = false })
        }
    }

    /** Tells the listeners of report loads, once for this screen. */
    protected fun onReportUpdated() {
        if (!isInitialLoadingCompleted) {
            isInitialLoadingCompleted = true
            ZCReportDelegate.getReportEventListeners().forEach { it.onReportLoaded(mActivity, viewModel.zcReport) }
        }
    }

    protected fun enableActions() {
        isMenuEnabled = true
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, and that is where the flag
        // reaches the items.
        mActivity.invalidateOptionsMenu()
    }

    protected fun disableActions() {
        isMenuEnabled = false
        mActivity.invalidateOptionsMenu()
    }

    /** Enables or disables [view] and everything in it. */
    protected fun setEnabledPropertyForView(view: View?, enabled: Boolean) {
        // Null views are ignored; ViewGroups recurse, so every descendant gets the same state.
        view ?: return
        view.isEnabled = enabled
        if (view is ViewGroup) {
            (0 until view.childCount).forEach { setEnabledPropertyForView(view.getChildAt(it), enabled) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // No menu items are added until a report has loaded; after that, zcApp and zcComponent are
        // assumed set, and every item then takes isMenuEnabled.
        val report = viewModel.reportFromLiveData ?: return
        fragmentContainerUIBuilderImpl?.onCreateOptionsMenu(menu, inflater, viewModel.zcApp!!, viewModel.zcComponent!!, report,
            requireView(), fragmentHelper)
        (0 until menu.size()).forEach { menu.getItem(it).isEnabled = isMenuEnabled }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the container consumes the result, no reload happens.
        if (fragmentContainer?.interceptOnActivityResult(requestCode, resultCode, data) == true) {
            return
        }
        // A record added, edited or acted on in another screen: the board shows it in its column.
        if (resultCode == Activity.RESULT_OK && viewModel.reportFromLiveData != null) {
            initiateReportRefresh(asyncProperties(viewModel) {})
        }
    }

    /**
     * Null before onCreateView and after the view is destroyed.
     */
    override fun getFragmentView(): View? = view

    override fun reloadComponent() {
        // Same path as any reload, tagged with actionID 10 so updateUIAfterReportRefresh can go
        // back to the first column.
        initiateReportRefresh(asyncProperties(viewModel) { actionID = 10 })
    }

    override fun executeReportActionAsync(action: ZCAction) {
        // Network availability is read at the moment of the call and passed along with the action.
        viewModel.executeAction(action, asyncProperties(viewModel) {}, ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    override fun executeReportActionAsync(action: ZCAction, records: List<ZCRecord>) {
        viewModel.executeAction(action, records, asyncProperties(viewModel) {}, ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    /** A board has no bulk selection. */
    override fun showOptionForBulkSelection(action: ZCAction) {
    }

    /**
     * Passed to the container helper when the menu is built; it offers no bulk action and routes
     * each action click to reportActionHandler.
     */
    private val fragmentHelper = object : ReportFragmentHelper {
        override fun getBulkActionIfBulkAction(): ZCAction? = null

        override fun onClickForActionExecution(zcAction: ZCAction) {
            reportActionHandler.executeAction(zcAction)
        }

        override fun onClickForBulkActionExecutionAfterSelection(zcAction: ZCAction) {
        }
    }
}
