/*
 * Shows report records one per page in a ViewPager2, backed by an activity-scoped
 * RecordSummaryViewModel that holds the app, component, report, records and current page. onCreate
 * copies intent extras into the view model. onViewCreated then picks one entry path: notification,
 * intent or link, fragment arguments, subform, or the view already in memory. Each path ends with
 * report data published through the view model. LiveData observers rebuild the pager through
 * setViewPager and route action results back through ReportActionHandler and ZCReportUIUtil. The
 * global ZOHOCreator current application, component and view are restored from the view model on
 * resume and after some activity results.
 */
package com.zoho.creator.ui.report.base.detailview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.model.components.ZCOpenUrl
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.framework.model.components.report.SubFormReportProperties
import com.zoho.creator.framework.model.components.report.ZCAction
import com.zoho.creator.framework.model.components.report.ZCActionType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCComponentUtil
import com.zoho.creator.ui.base.ZCComponentViewContainer
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper
import com.zoho.creator.ui.report.base.ListViewModelHelperImplForListReport
import com.zoho.creator.ui.report.base.R
import com.zoho.creator.ui.report.base.ReportBaseFragment
import com.zoho.creator.ui.report.base.ZCReportUIUtil
import com.zoho.creator.ui.report.base.actions.ReportActionClientUIHelper
import com.zoho.creator.ui.report.base.actions.ReportActionHandler
import com.zoho.creator.ui.report.base.actions.SummaryZCActionUIHolder
import com.zoho.creator.ui.report.base.model.ReportUIAction
import com.zoho.creator.ui.report.base.model.UIActionInfo
import com.zoho.creator.ui.report.base.viewmodels.RecordSummaryViewModel
import com.zoho.creator.ui.report.base.viewmodels.ReportBaseViewModel

/**
 * Passes itself to ReportActionHandler in setViewPager. The ReportActionClientUIHelper overrides
 * below turn action requests into view model calls carrying loader settings, and bulk selection is
 * rejected.
 */
class DetailViewListFragment : ReportBaseFragment<DetailViewCustomProperties>(), ReportActionClientUIHelper {
    /**
     * Chosen once in onCreate by provideFragmentContainerImpl and kept across later onCreate
     * calls. It is null for container types other than the default activity and embed ones; then
     * the options menu adds nothing and getCustomProperties falls back to defaults.
     */
    private var fragmentContainerHelper: DetailViewFragmentContainerHelper? = null
    /**
     * Created only when setViewPager builds the first adapter, then reused for every later
     * adapter. It stays null until a report has loaded, and handleActionAfterExecutingZCAction
     * dereferences it with !!.
     */
    private var actionHandler: ReportActionHandler? = null
    /**
     * These lateinit views are assigned in onViewCreated after the static-objects check. When that
     * check returns early they stay unset, and anything that reads them would throw.
     */
    private lateinit var noRecordsTextView: ZCCustomTextView
    private lateinit var viewPager: ViewPager2
    private lateinit var fragmentView: View
    /**
     * Scoped to the activity, so records, the current page and subform data outlive this
     * fragment's view, and every lookup through the same activity gets this instance.
     */
    private lateinit var viewModel: RecordSummaryViewModel
    private var layoutBuilderHelper: LayoutBuilderHelper? = null
    /**
     * Holds whether the app was already marked started before this fragment's onCreate forced the
     * flag to true.
     */
    private var isAppStarted: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(mActivity).get(RecordSummaryViewModel::class.java)
        // The previous flag must be read before setAppStarted(true) overwrites it.
        isAppStarted = ZCBaseUtil.isAppStarted()
        ZCBaseUtil.setAppStarted(true)

        // When the framework's static objects have been cleared, setup stops here and the view
        // model keeps whatever it already held; onViewCreated checks the same flag.
        if(ZOHOCreator.isAppStaticObjectsCleared()){
            return
        }
        // The extra names a helper class and defaults to the qualified name of
        // ListViewModelHelperImplForListReport. The activity intent must carry an extras bundle,
        // because !! throws when extras is null.
        viewModel.setListViewModelHelper(mActivity.intent.extras?.getString("LIST_VIEW_MODEL_HELPER", ListViewModelHelperImplForListReport::class.qualifiedName)!!)
        viewModel.zcApp = ZOHOCreator.currentApplication
        // An existing helper is kept; a new one is made only on the first onCreate.
        fragmentContainerHelper = fragmentContainerHelper ?: provideFragmentContainerImpl()

        setHasOptionsMenu(true)
        val intent = mActivity.intent
        // In the subform summary flow, the linked view app name and link name extras must be
        // present because of the !!. A missing component ID becomes -1 and a missing record ID
        // becomes "-1".
        if(intent.getBooleanExtra("IS_SUBFORM_RECORD_SUMMAR", false)){
            val baseViewAppName = intent.getStringExtra("LINKED_VIEW_APP_LINKNAME")
            val linkedViewLinkName = intent.getStringExtra("LINKED_VIEW_LINK_NAME")
            val subformComponentID = intent.getLongExtra("LINK_SUB_VIEW_COMPONENT_ID", -1)
            val subFormRecordID = if(intent.getStringExtra("SUBFORM_REC_ID") == null) "-1" else intent.getStringExtra("SUBFORM_REC_ID")
            val isInlineSubform = intent.getBooleanExtra("IS_INLINE_SUBFORM", false)
            viewModel.subFormReportProperties = SubFormReportProperties(baseViewAppName!!, linkedViewLinkName!!, subformComponentID, subFormRecordID!!, isInlineSubform)
        }
        // Read from the intent on every onCreate; setViewPager later hands it to the action
        // handler.
        viewModel.isOfflineFlow = mActivity.intent.getBooleanExtra("OFFLINE_ENTRIES", false)
        initializeOpenUrlInterceptor(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_records_detail_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the same guard as in onCreate; without it the view model calls below would run
        // on cleared state.
        if(ZOHOCreator.isAppStaticObjectsCleared()){
            return
        }
        fragmentView = view

        viewPager = view.findViewById(R.id.viewpager)
        noRecordsTextView =
            view.findViewById(R.id.textview_to_display_no_components_available)
        // The result comes from the container helper chosen in onCreate; the reportProperties
        // argument does not change it.
        customProperties = getCustomProperties(reportProperties)
        noRecordsTextView.setIsFixedFontSize(false)
        customProperties = getCustomProperties(reportProperties)

        // Observers are attached before any fetch starts below. Because the view model outlives
        // the view, observing reportLiveData replays its last value, so a recreated view rebuilds
        // its pager without refetching.
        initObservers(view)

        // The starting page comes from the POSITION extra and defaults to 0. setViewPager resets
        // it to 0 when it is out of range.
        viewModel.currentRecordViewPosition = mActivity.intent.getIntExtra("POSITION", 0)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The menu is invalidated because onCreateOptionsMenu builds its items for the
                // record at viewPager.currentItem.
                viewModel.currentRecordViewPosition = position
                mActivity.invalidateOptionsMenu()
                if (viewModel.reportFromLiveData != null) {
                    val resource = viewModel.recordsUpdated.value?.peekContent()
                    val isAllRecordLoaded = viewModel.isAllRecordsLoaded
                    if (isAllRecordLoaded) {
                        return
                    }
                    // Reaching the page after the last loaded record requests the next batch
                    if (position != viewModel.records.size) {
                        // With 20 records loaded, only position 20 goes on to request more; pages
                        // 0 to 19 return here.
                        return
                    }
                    // A load-more request is tagged with actionID 1. A new one is sent only when
                    // the latest records event is not a load-more still in progress.
                    if (resource == null || resource.asyncProperties.actionID != 1 || resource.status != ResourceStatus.LOADING) {
                        val properties = asyncProperties(viewModel) {
                            actionID = 1
                        }
                        viewModel.loadMoreRecords(ZCBaseUtil.isNetworkAvailable(mActivity), properties)
                    }
                }
            }
        })

        // A component set by an earlier path or an earlier view is kept; otherwise the global
        // current component is used.
        viewModel.zcComponent = viewModel.zcComponent ?: ZOHOCreator.currentComponent

        // Paths are tried in this order: notification, intent or link, fragment arguments,
        // subform, then the in-memory current view. The notification path returns true whenever
        // its flag is set, even if it finished the activity, so no later path runs after it.
        if (!initializeDetailViewFromNotification() && !initializeDetailViewFromIntent()) {
            if (initializeDetailViewFromArguments()) {
                return
            }
            // ZOHOCreator.currentView must be non-null here, and the same holds for the fallback
            // below.
            if (initializeDetailViewForSubform(ZOHOCreator.currentView!!)) {
                return
            }
            val properties = asyncProperties(viewModel) {}
            // Publishes the current view as a success without fetching. The reportLiveData
            // observer then builds the pager from it.
            viewModel.reportLiveData.value = Resource.success(ReportBaseViewModel.ReportObjectHolder(ZOHOCreator.currentView!!, false, false), properties)
        }
    }

    private fun provideFragmentContainerImpl(): DetailViewFragmentContainerHelper? {
        // The IS_ACTIVITY_CONTAINER argument forces the activity implementation even when the view
        // container's type is not the default activity container.
        return if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_ACTIVITY_CONTAINER || arguments?.getBoolean("IS_ACTIVITY_CONTAINER", false) == true) {
            DetailViewFragmentToActivityContainerImpl(mActivity)
        } else if (viewContainer.type == ZCComponentViewContainer.Type.DEFAULT_EMBED_CONTAINER) {
            DetailViewFragmentEmbedContainerImpl(mActivity)
        } else {
            null
        }
    }

    private fun initObservers(view: View) {
        viewModel.reportLiveData.observe(viewLifecycleOwner) { objectHolderResource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, objectHolderResource)
            // In subform flows, a settled report result marks the activity result OK. Results
            // tagged actionID 3 are left out; both subform summary fetches in this class use that
            // tag.
            if (viewModel.subformDataModel != null && objectHolderResource.status != ResourceStatus.LOADING && objectHolderResource.asyncProperties.actionID != 3) {
                mActivity.setResult(Activity.RESULT_OK)
            }
            if (objectHolderResource.status == ResourceStatus.SUCCESS) {
                setViewPager()
                // This runs on every success emission, including the replay when the view is
                // recreated, whenever the component still has open-URL entries.
                if (viewModel.zcComponent?.openUrlList?.isNotEmpty() == true) {
                    ZCBaseUtil.openUrl("", mActivity, this@DetailViewListFragment, null, ZCOpenUrl.WindowType.NEW_WINDOW, "", 25, viewModel.zcComponent!!.openUrlList)
                }
            } else if (objectHolderResource.status == ResourceStatus.ERROR) {
                // On error the pager is cleared or rebuilt, but the no-records text stays hidden.
                setViewPager(suppressNoRecordsText = true)
            }
        }

        viewModel.actionResultLiveData.observerEvent(viewLifecycleOwner) { actionResultResource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, actionResultResource)
            if (actionResultResource.status == ResourceStatus.SUCCESS && actionResultResource.data != null) {
                // This is the only caller of handleActionAfterExecutingZCAction and it passes
                // false, so the reloadRecords(2) branch there is never reached from this call.
                val isNetRefreshNeeded = false
                handleActionAfterExecutingZCAction(actionResultResource.data!!, isNetRefreshNeeded, actionResultResource.asyncProperties)
            }
        }

        viewModel.recordsUpdated.observerEvent(viewLifecycleOwner) { recordsResource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, recordsResource)
            // Only load-more results (actionID 1) append records; any other tag is not added here.
            if (recordsResource.status == ResourceStatus.SUCCESS && recordsResource.data != null && recordsResource.asyncProperties.actionID == 1) {
                viewModel.addRecords(recordsResource.data!!)
            }
            if (recordsResource.status != ResourceStatus.LOADING) {
                // Every settled result rebuilds the pager. An error hides the no-records text, so
                // an empty page shows nothing extra.
                setViewPager(suppressNoRecordsText = recordsResource.status == ResourceStatus.ERROR)
                // Results other than load-more, such as reloads after actions, mark the activity
                // result OK.
                if (recordsResource.asyncProperties.actionID != 1) {
                    mActivity.setResult(Activity.RESULT_OK)
                }
            }
        }

        viewModel.uiActionResultViewModel.observerEvent(viewLifecycleOwner) { actionRespondResource ->
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, actionRespondResource)
            if (actionRespondResource.status == ResourceStatus.SUCCESS && actionRespondResource.data != null) {
                // Every UI action result is handled as a blueprint transition, whichever UI action
                // produced it.
                val actionType = ZCActionType.BLUEPRINT_TRANSITION
                handleActionAfterExecutingReportUIAction(actionType, actionRespondResource.data!!, actionRespondResource.asyncProperties)
            }
        }
    }

    override fun executeReportActionAsync(action: ZCAction) {
        // A report must have loaded, because the non-null cast throws otherwise. The loader
        // message depends on the action's type.
        val report = viewModel.reportFromLiveData as ZCReport
        val properties = asyncProperties(viewModel) {
            loaderType = 999
            loaderText = ZCReportUIUtil.getLoaderMessageForAction(mActivity, report, action.type)
        }

        viewModel.executeAction(action, properties, ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    override fun executeReportActionAsync(action: ZCAction, records: List<ZCRecord>) {
        // Same as the single-action overload, but the action runs on the given records.
        val report = viewModel.reportFromLiveData as ZCReport
        val properties = asyncProperties(viewModel){
            loaderType = 999
            loaderText = ZCReportUIUtil.getLoaderMessageForAction(mActivity, report, action.type)
        }

        viewModel.executeAction(action, records, properties, ZCBaseUtil.isNetworkAvailable(mActivity))
    }

    override fun showOptionForBulkSelection(action: ZCAction) {
        throw UnsupportedOperationException("Bulk action is not supported")
    }

    override fun executeReportUIActionAsync(action: ReportUIAction, actionInfo: UIActionInfo) {
        val properties = asyncProperties(viewModel){
            loaderType = 999
            // UI actions show the generic loading label with "..." appended, not an
            // action-specific message.
            loaderText = "${mActivity.resources.getString(R.string.ui_label_loading)}..."
        }

        viewModel.executeUIAction(action, actionInfo, properties)
    }

    /**
     * Reads subform details from the intent, with empty or -1 defaults, and the SUB_FIELD user
     * object, which must be a ZCField or the cast throws. It stores the data model on the view
     * model so later action results refetch the same summary and the options menu stays empty. It
     * then starts the fetch tagged actionID 3 and returns true. Without the subform flag or a
     * report it returns false.
     */
    private fun initializeDetailViewForSubform(report: ZCReport?): Boolean {
        val extras = mActivity.intent.extras ?: return false
        if (extras.getBoolean("IS_SUBFORM_RECORD_SUMMAR", false) && report != null) {
            val baseViewAppName = extras.getString("LINKED_VIEW_APP_LINKNAME", "")
            val linkedViewLinkName = extras.getString("LINKED_VIEW_LINK_NAME", "")
            val subformComponentID = extras.getLong("LINK_SUB_VIEW_COMPONENT_ID",-1)
            val recID = extras.getString("SUBFORM_REC_ID","")
            val isLinkedSubForm = extras.getBoolean("IS_LINKED_SUBFORM", false)
            val isInlineSubform = extras.getBoolean("IS_INLINE_SUBFORM", false)
            val subField: ZCField = ZCBaseUtil.getUserObject("SUB_FIELD") as ZCField
            val appLinkName = extras.getString("BASE_VIEW_APP_LINK_NAME","")
            val linkedAppLinkName = extras.getString("LINKED_BASE_VIEW_LINK_NAME","")
            // Unlike SUBFORM_REC_ID, which defaults to "", a missing base form record ID becomes
            // "-1".
            val baseFormRecId = extras.getString("BASEFORM_REC_ID", "-1")

            val properties = asyncProperties(viewModel) {
                actionID = 3
                progressbarId = R.id.relativelayout_progressbar
                networkErrorId = R.id.networkerrorlayout
            }
            val networkAvailable = ZCBaseUtil.isNetworkAvailable(mActivity)
            val subformDataModel = RecordSummaryViewModel.SubformDataModel(baseViewAppName, linkedViewLinkName, subformComponentID, recID!!, isLinkedSubForm, networkAvailable, linkedAppLinkName, report, isInlineSubform, baseFormRecId, appLinkName, subField)
            viewModel.subformDataModel = subformDataModel

            viewModel.fetchSubFormRecordSummary(subformDataModel, properties)
            return true
        }
        return false
    }

    /**
     * Returns false only when the notification flag is absent. Record info in the intent is used
     * directly. Without it, the intent and link paths are tried next, then the record ID and app
     * owner are resolved over the network. A missing record ID or owner finishes the activity.
     */
    private fun initializeDetailViewFromNotification(): Boolean {
        val intent = mActivity.intent
        val isNotificationFlow = intent.getBooleanExtra("notification", false)
        if (!isNotificationFlow) {
            return false
        }
        val recordInfo: ZCNotificationRecordInfo? =
            intent.getParcelableExtra("ZC_NOTIFICATION_DETAIL")
        if (recordInfo != null) {
            buildReportFromRecordInfo(recordInfo)
        } else {
            if (initializeDetailViewFromIntent()) {
                return true
            }
            var rfidContent = intent.getStringExtra("RFIDCONTENT") ?: ""
            val appOwner =
                if (intent.getBooleanExtra("EXTERNAL_NOTIFICATION", false)) {
                    // External notifications carry "<recordId>,<appOwner>"
                    val list = rfidContent.split(",")
                    // For example, "12345,owner" gives record ID "12345" and owner "owner". The
                    // string must contain a comma, or list[1] throws.
                    rfidContent = list[0]
                    list[1]
                } else {
                    intent.getStringExtra("APP_OWNER")
                }
            if (rfidContent.isEmpty() || appOwner == null || appOwner.isEmpty()) {
                mActivity.finish()
            } else {
                val properties = asyncProperties(viewModel){
                    progressbarId = R.id.relativelayout_progressbar
                    networkErrorId =  R.id.networkerrorlayout
                }
                val recordInfoLiveData = viewModel.fetchNotificationDetails(
                    rfidContent,
                    appOwner,
                    properties
                )
                // This observer reads view!! and removes itself once the fetch settles in success
                // or error. Later emissions of that LiveData are ignored, so the report is built
                // at most once per fetch.
                recordInfoLiveData.observe(viewLifecycleOwner, object : Observer<Resource<ZCNotificationRecordInfo>> {
                    override fun onChanged(resource: Resource<ZCNotificationRecordInfo>) {
                        ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view!!, resource)

                        if (resource.status == ResourceStatus.SUCCESS) {
                            buildReportFromRecordInfo(resource.data!!)
                        }
                        if (resource.status != ResourceStatus.LOADING) {
                            recordInfoLiveData.removeObserver(this)
                        }
                    }

                })
            }
        }
        return true
    }

    /**
     * Finishes the activity if the owner, app link name or view link name is null or empty. The
     * app link name fills both name arguments of the new ZCApplication, and the environment and
     * demo user are copied over. The global current application is replaced only when
     * ApplicationUIHelper allows it. The view link name fills both names of the REPORT component,
     * and recordId must be non-null.
     */
    private fun buildReportFromRecordInfo(info: ZCNotificationRecordInfo) {
        val appOwnerName = info.appOwnerName
        if (appOwnerName.isNullOrEmpty()) {
            mActivity.finish()
            return
        }
        val appLinkName = info.appLinkName
        if (appLinkName.isNullOrEmpty()) {
            mActivity.finish()
            return
        }
        val viewLinkName = info.viewLinkName
        if (viewLinkName.isNullOrEmpty()) {
            mActivity.finish()
            return
        }
        val applictn = ZCApplication(info.appOwnerName!!, info.appLinkName!!, info.appLinkName!!, false, null)
        applictn.setCurrentEnvironment(info.appEnvironment)
        applictn.currentDemoUser = info.demoUser
        val isSetCurrentApplicationFromNotification = ZCBaseDelegate.getHelper(ApplicationUIHelper::class.java).isSetCurrentApplicationFromNotification(mActivity)
        if(isSetCurrentApplicationFromNotification){
            ZOHOCreator.currentApplication = applictn
        }
        val componentToLoad =
            ZCComponent(
                applictn,
                ZCComponentType.REPORT,
                info.viewLinkName!!,
                info.viewLinkName!!,
                -1
            )
        buildDetailViewForRecord(componentToLoad, info.recordId!!)
    }

    /**
     * The link path wins. Otherwise all four extras must be non-empty, or false is returned and
     * later paths are tried.
     */
    private fun initializeDetailViewFromIntent(): Boolean {
        if (initializeFromLink()) {
            return true
        }
        val intent = mActivity.intent
        val appOwner = intent.getStringExtra("APP_OWNER")
        val appLinkName = intent.getStringExtra("APP_LINK_NAME")
        val viewLinkName = intent.getStringExtra("VIEW_LINK_NAME")
        val recordID = intent.getStringExtra("RECORD_ID")
        if (appOwner.isNullOrEmpty()
            || appLinkName.isNullOrEmpty()
            || viewLinkName.isNullOrEmpty()
            || recordID.isNullOrEmpty()
        ) {
            return false
        }
        buildDetailViewForRecord(appOwner, appLinkName, viewLinkName, recordID)
        return true
    }

    /**
     * Requires ZOHOCreator.currentComponent when FROM_LINK_URL is set, because of the !!. Its
     * queryString is used as the record ID and cleared before loading, so a second pass returns
     * false instead of reloading the same record.
     */
    private fun initializeFromLink(): Boolean {
        val isOpeningFromUrl = mActivity.intent.getBooleanExtra("FROM_LINK_URL", false)
        if (isOpeningFromUrl) {
            val description: ZCComponent? = ZOHOCreator.currentComponent
            val queryParameter: String? = description!!.queryString
            if (queryParameter != null) {
                description.queryString = null
                buildDetailViewForRecord(description, queryParameter)
                return true
            }
        }
        return false
    }

    /**
     * The component comes from the COMPONENT argument, otherwise from componentToLoad or the
     * global current component. RECORD_ID must be present. The view model keeps the given
     * description, but the fetch uses a new REPORT component built from its owner and link names.
     */
    private fun initializeDetailViewFromArguments(): Boolean {
        val arguments = arguments
        if (arguments != null) {
            var description: ZCComponent? =
                arguments.getParcelable("COMPONENT")
            if (description == null) {
                description = componentToLoad ?: ZOHOCreator.currentComponent
            }
            val recordID = arguments.getString("RECORD_ID")

            if(description != null && recordID != null){
                viewModel.zcComponent = description
                buildDetailViewForRecord(description.appOwner, description.appLinkName, description.componentLinkName, recordID)
                return true
            }
        }
        return false
    }

    private fun buildDetailViewForRecord(
        appOwner: String,
        appLinkName: String,
        componentLinkName: String,
        recordID: String
    ) {
        // The link name serves as both name arguments, and -1 is passed as the last value, as in
        // the notification path.
        val componentToLoad =
            ZCComponent(
                appOwner,
                appLinkName,
                ZCComponentType.REPORT,
                componentLinkName,
                componentLinkName,
                -1
            )
        return buildDetailViewForRecord(componentToLoad, recordID)
    }

    private fun buildDetailViewForRecord(componentToLoad: ZCComponent, recordID: String) {
        // The loader and network error layouts are named so the loading UI can target them.
        val properties = asyncProperties(viewModel) {
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
        }
        ZCComponentUtil.customizeLoadingUIForComponent(fragmentView, componentToLoad, properties)
        viewModel.fetchReportUsingRecordId(
            componentToLoad,
            ZCBaseUtil.isNetworkAvailable(mActivity),
            properties,
            recordID
        )
    }

    /**
     * Every call installs a new SummaryPagerAdapter over the view model's current records. The
     * action handler and layout helper are built only for the first adapter and then shared.
     * isRecordsEmpty notifies the container only when the records really are empty;
     * suppressNoRecordsText only hides the text.
     */
    private fun setViewPager(isRecordsEmpty:Boolean = false, suppressNoRecordsText:Boolean = false) {
        val report = viewModel.reportFromLiveData as ZCReport?
        val records: List<ZCRecord>
        if (report != null) {
            records = viewModel.records
            if(viewPager.adapter == null){
                val summaryInterceptor = ReportActionClientInterceptorForSummary(mActivity, report, this)
                actionHandler = ReportActionHandler(
                    mActivity,
                    this@DetailViewListFragment,
                    viewModel.zcComponent,
                    report,
                    this@DetailViewListFragment,
                    summaryInterceptor
                )
                actionHandler!!.setOfflineEntriesFlow(viewModel.isOfflineFlow)
                layoutBuilderHelper = LayoutBuilderHelper(
                    mActivity,
                    this@DetailViewListFragment
                )
                viewPager.adapter = SummaryPagerAdapter(
                    mActivity,
                    viewModel,
                    actionHandler!!,
                    layoutBuilderHelper!!,
                    report,
                    records
                )
            } else {
                viewPager.adapter = SummaryPagerAdapter(
                    mActivity,
                    viewModel,
                    actionHandler!!,
                    layoutBuilderHelper!!,
                    report,
                    records
                )
            }
        } else {
            // Without a report the pager is cleared and treated as having no records.
            viewPager.adapter = null
            records = ArrayList()
        }
        // For example, position 5 with 3 records resets to 0. With no records, 0 >= 0 also resets
        // to 0.
        if (viewModel.currentRecordViewPosition >= records.size) {
            viewModel.currentRecordViewPosition = 0
        }
        // false jumps straight to the page without a smooth scroll.
        viewPager.setCurrentItem(viewModel.currentRecordViewPosition, false)

        mActivity.invalidateOptionsMenu()

        if (report != null && records.isNotEmpty()) {
            noRecordsTextView.visibility = View.GONE
            viewPager.visibility = View.VISIBLE

        } else {
            // The pager is hidden either way, even when the text is suppressed.
            if (!suppressNoRecordsText) {
                noRecordsTextView.visibility = View.VISIBLE
            }
            viewPager.visibility = View.GONE
            if (isRecordsEmpty) {
                val info = Bundle()
                info.putBoolean("IS_RECORDS_EMPTY", true)
                // Only the success paths of action responses pass isRecordsEmpty, so the container
                // learns when an action has left nothing to show.
                fragmentContainer?.notifyInfo(this@DetailViewListFragment, info)
            }
        }
    }

    /**
     * Shared response handling decides what to show. After success it rebuilds the pager with the
     * empty-records notification enabled and does not refetch.
     */
    private fun handleActionAfterExecutingReportUIAction(actionType: ZCActionType, actionResult: ZCActionResult, properties: AsyncProperties) {
        val report = viewModel.reportFromLiveData as ZCReport
        ZCReportUIUtil.handleActionResponse(mActivity, this, report, actionType, actionResult, object : ZCReportUIUtil.HandleActionHandlingCallback{
            override fun onSuccessBtnClick(refreshNeeded: Boolean, isOpenUrlExecuted: Boolean) {
                 setViewPager(isRecordsEmpty = true)
            }

            override fun beforeExecutingOpenUrl() {

            }

            override fun isFromHtmlView(): Boolean {
                return false
            }
        })
    }

    private fun handleActionAfterExecutingZCAction(
        actionUIHolder: SummaryZCActionUIHolder, isNetworkRefreshNeeded: Boolean, properties: AsyncProperties
    ){
        // Requires actionHandler, which setViewPager creates with the first adapter. If the
        // handler reports it handled the result, shared response handling is skipped.
        if(actionHandler!!.handleReportActionResult(actionUIHolder)){
            return
        }
        val report = viewModel.reportFromLiveData as ZCReport
        val type = actionUIHolder.action.type
        // The action result must be present on the holder.
        val result = actionUIHolder.actionResult!!
        ZCReportUIUtil.handleActionResponse(mActivity, this, report, type, result, object : ZCReportUIUtil.HandleActionHandlingCallback {
            override fun onSuccessBtnClick(refreshNeeded: Boolean, isOpenUrlExecuted: Boolean) {
                // The records cleared for the action come back with its result, also when it
                // opened a link: the report behind this screen shows them on Back.
                actionUIHolder.refreshedRecords?.let { report.addRecords(it) }
                if (isOpenUrlExecuted) {
                    return
                }
                if(refreshNeeded){
                    return
                }

                // In the subform flow the summary is refetched with actionID 3, so the report
                // observer does not set the activity result. Otherwise the records are reloaded
                // over the network or the existing pager is rebuilt.
                if(viewModel.subformDataModel != null){
                    val fetchSummaryAsyncProperties = asyncProperties(viewModel) {
                        actionID = 3
                    }
                    viewModel.fetchSubFormRecordSummary(viewModel.subformDataModel!!, fetchSummaryAsyncProperties)
                } else if (isNetworkRefreshNeeded) {
                    reloadRecords(2)
                } else {
                    setViewPager(isRecordsEmpty = true)
                }
            }

            override fun beforeExecutingOpenUrl() {

            }

            override fun isFromHtmlView(): Boolean {
                return false
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val report:ZCReport? = viewModel.reportFromLiveData as ZCReport?
        if (viewModel.zcApp != null && viewModel.zcComponent != null && report != null && viewModel.subformDataModel == null) {
            // getOrNull gives null when the current page is past the loaded records, such as the
            // load-more page.
            val currentRecord = viewModel.records.getOrNull(viewPager.currentItem)
            fragmentContainerHelper?.onCreateOptionsMenu(menu, inflater, viewModel.zcApp!!, viewModel.zcComponent!!, report, currentRecord, view!!, object :  DetailViewFragmentContainerHelper.DetailViewFragmentHelper{
                override fun onClickForActionExecution(action: ZCAction, record: ZCRecord) {
                    actionHandler?.executeAction(action, record)
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The container and script-action handling come first; either one can consume the result
        // before the request codes below are checked.
        if(fragmentContainer?.interceptOnActivityResult(requestCode, resultCode, data) == true){
            return
        }
        if(ZCReportUIUtil.handleScriptActionsInReport(mActivity, this, requestCode, resultCode, data, viewModel)){
            return
        }
        when (requestCode) {

            1 -> {
                // Request code 1 only rebuilds the pager from records already held, with no
                // reload.
                setViewPager()
            }

            21, 25 -> {
                // The globals are restored from the view model before reloading. Only an explicit
                // isCancelledOpenUrl extra set to true skips the reload.
                ZOHOCreator.currentApplication = viewModel.zcApp
                ZOHOCreator.currentComponent = viewModel.zcComponent
                ZOHOCreator.currentView = viewModel.requireReportFromLiveData() as? ZCReport
                if (data == null || !data.getBooleanExtra("isCancelledOpenUrl", false)) {
                    reloadRecords()
                }
            }

            16, 29, 54, 55 -> {
                if(requestCode == 54 || requestCode == 55){
                    ZOHOCreator.currentApplication = viewModel.zcApp
                    ZOHOCreator.currentComponent = viewModel.zcComponent
                    ZOHOCreator.currentView = viewModel.reportFromLiveData as ZCReport?
                }
                // For these codes only RESULT_OK passes the result up to the caller and reloads;
                // codes 54 and 55 also restore the globals first.
                if (resultCode == Activity.RESULT_OK) {
                    mActivity.setResult(Activity.RESULT_OK)
                    reloadRecords()
                }
            }

            else -> {}
        }
    }

    /**
     * The actionID tag tells observers this request apart from load-more (1) and subform fetches
     * (3). It is -1 by default and 2 after a network-refresh action.
     */
    fun reloadRecords(actionId:Int = -1) {
        val properties = asyncProperties(viewModel) {
            actionID = actionId
        }
        viewModel.onReportActionsExecuted(properties)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading so one print leads to one reload.
        if (refreshAfterPrint) {
            refreshAfterPrint = false
            reloadRecords()
        }

        // The globals are pointed back at this screen's report on resume, but only once a report
        // exists.
        val report = viewModel.reportFromLiveData as? ZCReport?
        if (report != null) {
            ZOHOCreator.currentApplication = viewModel.zcApp
            ZOHOCreator.currentComponent = viewModel.zcComponent
            ZOHOCreator.currentView = report
        }
    }

    fun getCustomProperties(properties: ReportProperties?): DetailViewCustomProperties {
        // Returns the container helper's detailViewCustomProperties, or a new default instance
        // when there is no helper or it has none.
        return fragmentContainerHelper?.detailViewCustomProperties ?: DetailViewCustomProperties()
    }

    companion object {}

    override fun getFragmentView(): View? {
       // fragmentView is lateinit, so this throws if onViewCreated returned early before assigning
       // it.
       return fragmentView
    }

    override fun reloadComponent() {
        // Reloads with the default actionID -1, which the recordsUpdated observer treats as a
        // reload that sets the activity result.
        reloadRecords()
    }
}
