/*
 * Backs an application dashboard: it holds the current app, gets that app's section list and posts
 * results to LiveData that the UI observes. Setup goes through initWithDetails or
 * initWithNotificationDetails, and each of them runs only once. The notification path first builds
 * the app from a record id and owner, then fetches sections. Every section list, whether handed in
 * or fetched, passes through processSectionListAndSendToUI, which resolves a pending initial
 * component by link name, prunes the list unless a settings section is present, and posts it to
 * sectionList. Other calls record opened components and count this app's pending offline entries.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.a.ApplicationDashboardUtil
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.RecordsDBHelper
import com.zoho.creator.a.sectionlist.ErrorData
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zoho.creator.a.setApplicationSpecificPropertiesFromZCAppTable

open class ApplicationDashboardViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Gets success from loadInitialSectionList, from the network fetch it starts, or from
     * executeAsync in the notification flow.
     */
    val initialLoadLiveData = MutableLiveData<Resource<Boolean>>()
    val sectionList = MutableLiveData<List<ZCSection>>()
    val offlineDataModelLiveData = MutableLiveData<OfflineEntryDataModel>()
    /**
     * May hold a component of type UNKNOWN that carries only a link name.
     * processSectionListAndSendToUI replaces it with the matching component from the section list,
     * or with null if nothing matches.
     */
    var toLoadInitialComponent: ZCComponent? = null
    var searchString: String? = null
    var pendingErrorCall: ErrorData? = null
    var pendingLoadComponentCall: ZCComponent? = null
    /**
     * Open so that subclasses can override it; the shown code never reads it.
     */
    open val disableOfflineToggle: Boolean = false
    var isSingleCreatorWorkApp: Boolean = false
    var isOtherSectionAdded: Boolean = false
        private set
    var isViewModelInitialized: Boolean = false
        private set
    var shouldNavigateToFirstComponentBeforeExit = false
    var isInitiallyLoaded: Boolean = false
    var isInitialComponentLoaded = false
    var loadedComponentReference: ZCComponent? = null
    var zohoUser: ZOHOUser? = null
    private var rfidWithAppOwner: String? = null
    private var initialSectionList: List<ZCSection>? = null
    var zcApp: ZCApplication? = null
        set(value) {
            field = value
        }

    var isSectionListFetchedFromOffline = false

    // The properties above as the dashboard's Java-style callers read and set them.
    @JvmName("isViewModelInitializedNow") fun isViewModelInitialized() = isViewModelInitialized
    @JvmName("isOtherSectionAddedNow") fun isOtherSectionAdded() = isOtherSectionAdded
    @JvmName("isSingleCreatorWorkAppNow") fun isSingleCreatorWorkApp() = isSingleCreatorWorkApp
    @JvmName("setSingleCreatorWorkAppNow") fun setSingleCreatorWorkApp(value: Boolean) { isSingleCreatorWorkApp = value }
    @JvmName("isInitialComponentLoadedNow") fun isInitialComponentLoaded() = isInitialComponentLoaded
    @JvmName("setInitialComponentLoadedNow") fun setInitialComponentLoaded(value: Boolean) { isInitialComponentLoaded = value }
    @JvmName("setInitiallyLoadedNow") fun setInitiallyLoaded(value: Boolean) { isInitiallyLoaded = value }
    @JvmName("isSectionListFetchedFromOfflineNow") fun isSectionListFetchedFromOffline() = isSectionListFetchedFromOffline
    @JvmName("setSectionListFetchedFromOfflineNow") fun setSectionListFetchedFromOffline(value: Boolean) { isSectionListFetchedFromOffline = value }
    @JvmName("getShouldNavigateToFirstComponentBeforeExitNow") fun getShouldNavigateToFirstComponentBeforeExit() = shouldNavigateToFirstComponentBeforeExit
    @JvmName("setShouldNavigateToFirstComponentBeforeExitNow") fun setShouldNavigateToFirstComponentBeforeExit(value: Boolean) { shouldNavigateToFirstComponentBeforeExit = value }
    @JvmName("getToLoadInitialComponentNow") fun getToLoadInitialComponent() = toLoadInitialComponent
    @JvmName("getLoadedComponentReferenceNow") fun getLoadedComponentReference() = loadedComponentReference

    companion object {}


    init {
        initZohoUser()
    }

    /**
     * If getZohoUser throws, the error is logged and zohoUser stays null, so readers must handle a
     * missing user.
     */
    private fun initZohoUser() {
        try {
            zohoUser = ZOHOCreator.getZohoUser(false)
        } catch (e: Exception) {
            Log.e("SectionList View Model", e.message ?: "")
        }
    }

    fun initWithDetails(
        zcApp: ZCApplication?,
        initialSectionList: List<ZCSection>? = null,
        toLoadInitialComponent: ZCComponent? = null
    ) {
        // Once an app is set, later calls do nothing, even with different arguments. Passing a
        // null app leaves this guard open, yet still marks the view model as initialized.
        if (this.zcApp != null)
            return
        this.zcApp = zcApp
        this.toLoadInitialComponent = toLoadInitialComponent

        // A null list keeps whatever list was stored before.
        if (initialSectionList != null)
            this.initialSectionList = initialSectionList
        isViewModelInitialized = true
    }

    fun initWithNotificationDetails(rfidWithAppOwner: String) {
        // Guards on the notification id, so a repeated call does not start a second fetch.
        if (this.rfidWithAppOwner != null)
            return
        this.rfidWithAppOwner = rfidWithAppOwner
        fetchUsingNotificationDetails(rfidWithAppOwner)
        // This is set as soon as the coroutine is launched, before zcApp exists, so zcApp can
        // still be null while this flag is true.
        isViewModelInitialized = true
    }

    open fun loadInitialSectionList(isNetworkAvailable: Boolean = false) {
        val properties = asyncProperties(this) {}
        // A list handed in is used as it is, with no network call; success is posted before the
        // sections. The current offline flag is passed through unchanged.
        if (initialSectionList != null) {
            initialLoadLiveData.postValue(Resource.success(true, properties))
            processSectionListAndSendToUI(initialSectionList!!, isSectionListFetchedFromOffline)
        } else {
            downloadSectionListFromNetwork(isNetworkAvailable, initialLoadLiveData, properties)
        }
    }

    /**
     * Passing null forces a network fetch, and because the default argument is used, that fetch
     * runs with isNetworkAvailable false.
     */
    fun reLoadInitialSectionList(initialSectionList: List<ZCSection>?) {
        this.initialSectionList = initialSectionList
        loadInitialSectionList()
    }

    private fun processSectionListAndSendToUI(
        initialSectionList: List<ZCSection>,
        isSectionListFetchedFromOffline: Boolean
    ): List<ZCSection> {
        this.initialSectionList = initialSectionList
        // Example: a placeholder with link name "orders" is looked up in the sections; if the
        // match found is still UNKNOWN, or nothing is found, the pending component becomes null.
        if (toLoadInitialComponent?.type == ZCComponentType.UNKNOWN) {
            toLoadInitialComponent =
                ApplicationDashboardUtil.getComponentFromLinkName(
                    initialSectionList,
                    toLoadInitialComponent!!.getComponentLinkName(),
                    toLoadInitialComponent!!.getQueryString()
                )
            if (toLoadInitialComponent != null) {
                if (toLoadInitialComponent?.type === ZCComponentType.UNKNOWN) toLoadInitialComponent =
                    null
            }
        }
        // If a settings section is present, the list is posted as it is; otherwise a copy is
        // pruned, so the caller's list is never changed here.
        isOtherSectionAdded =
            ApplicationDashboardUtil.isSettingsSectionAdded(initialSectionList)
        val filteredSectionList = if (isOtherSectionAdded) initialSectionList else {
            val finalSectionList = initialSectionList.toMutableList()
            ApplicationDashboardUtil.removeEmptySection(finalSectionList)
            // The offline flag is updated only in this branch, so lists that contain a settings
            // section leave it unchanged.
            this.isSectionListFetchedFromOffline = isSectionListFetchedFromOffline
            finalSectionList
        }
        sectionList.postValue(filteredSectionList)
        // The unfiltered list is returned, and it is never null, so a null from
        // fetchSectionListSync can only mean the fetch was intercepted.
        return initialSectionList
    }

    fun fetchSectionList(
        isNetworkAvailable: Boolean,
        properties: AsyncProperties? = null,
        data: MutableLiveData<Resource<Boolean>>? = null
    ): MutableLiveData<Resource<Boolean>> {
        // Reusing the caller's properties and LiveData lets repeated fetches report to the same
        // observer.
        val asyncProperties = properties ?: asyncProperties(this) {}
        val finalLiveData = data ?: MutableLiveData()
        downloadSectionListFromNetwork(isNetworkAvailable, finalLiveData, asyncProperties)
        return finalLiveData
    }

    private fun downloadSectionListFromNetwork(
        isNetworkAvailable: Boolean,
        data: MutableLiveData<Resource<Boolean>>,
        properties: AsyncProperties
    ) {
        viewModelScope.launch {
            val executeResult = executeAsync(
                getApplication(),
                properties,
                data
            ) {
                fetchSectionListSync(isNetworkAvailable) != null
            }
            // Only a true result posts success here; a false or null result posts nothing from
            // this method.
            if (executeResult == true)
                data.postValue(Resource.success(executeResult, properties))
        }
    }

    // Returns null when a subclass intercepts the fetch.
    internal suspend fun fetchSectionListSync(isNetworkAvailable: Boolean): List<ZCSection>? {
        // Runs on the Default dispatcher. zcApp!! throws if neither init method has set an app.
        // The flag is inverted because a fetch without network counts as an offline fetch.
        return withContext(Dispatchers.Default) {
            if (interceptSectionListFetch()) null else {
                processSectionListAndSendToUI(
                    ApplicationDashboardUtil.getSectionListForUser(
                        getApplication(),
                        zcApp!!,
                        isNetworkAvailable
                    ), !isNetworkAvailable
                )
            }
        }
    }

    /**
     * The app is built from the record info, gets its app-specific properties from the record DB,
     * and only then is its section list fetched.
     */
    private fun fetchUsingNotificationDetails(rfidWithAppOwner: String) {
        val properties = asyncProperties(this) {}
        viewModelScope.launch {
            executeAsync(
                getApplication(), properties, initialLoadLiveData, {
                    val notificationRecordInfo =
                        ZOHOCreator.getRecordInfoFromRfidAndAppOwner(rfidWithAppOwner)
                    val newApp = ZCApplication(
                        notificationRecordInfo.appOwnerName,
                        notificationRecordInfo.appDisplayName,
                        notificationRecordInfo.appLinkName, false, null
                    )
                    newApp.currentEnvironment =
                        notificationRecordInfo.appEnvironment
                    ZOHOCreator.getRecordDBHelper()
                        ?.setApplicationSpecificPropertiesFromZCAppTable(newApp)
                    zcApp = newApp
                    // Builds an UNKNOWN placeholder with id -1. fetchSectionListSync, called next,
                    // resolves it against the fetched sections.
                    if (notificationRecordInfo.compLinkName != null) toLoadInitialComponent =
                        ZCComponent(
                            newApp,
                            ZCComponentType.UNKNOWN,
                            notificationRecordInfo.compLinkName!!,
                            notificationRecordInfo.compLinkName!!,
                            -1
                        )
                    // The result is ignored, so the block returns true even when a subclass
                    // intercepts the fetch.
                    fetchSectionListSync(true)
                    true
                })
        }
    }

    /**
     * Subclasses return true to skip the fetch; fetchSectionListSync then returns null and posts
     * no sections.
     */
    protected open suspend fun interceptSectionListFetch(): Boolean {
        return false
    }

    /**
     * The component is always set as the current one, but it is stored as loadedComponentReference
     * only when isLoadedReference is true.
     */
    fun onOpeningComponent(zcComponent: ZCComponent, isLoadedReference: Boolean) {
        ZOHOCreator.setCurrentComponent(zcComponent)
        if (isLoadedReference) {
            loadedComponentReference = zcComponent
        }
        // Settings and global search are not recorded as accessed components.
        if (zcComponent.type != ZCComponentType.SETTINGS && zcComponent.type != ZCComponentType.GLOBAL_SEARCH) {
            MobileUtil.insertAccessedComponents(
                getApplication(),
                zcApp?.appName,
                zcApp?.currentEnvironment,
                zcApp?.currentDemoUser?.id,
                zcComponent
            )
        }
    }

    fun updateOfflineEntry() {
        val properties =
            asyncProperties(this) {}
        viewModelScope.launch {
            val offlineEntryDataModel: OfflineEntryDataModel? = executeAsync(
                getApplication(),
                properties
            ) {
                // This app's failed submissions while online, its unsynced ones while offline.
                val app = zcApp ?: return@executeAsync null
                // With network, entries with status "2" are read and flagged as failed; without
                // network, entries with status "1" are read. The flag goes into the model, so the
                // UI can tell the two cases apart.
                val isFailedEntries = ZCBaseUtil.isNetworkAvailable(getApplication())
                val entries = (ZOHOCreator.getRecordDBHelper() as? RecordsDBHelper ?: return@executeAsync null)
                    .getOfflineEntriesByComponent(if (isFailedEntries) "2" else "1")
                    .filter { it["APP_OWNER"] == app.appOwner && it["APP_LINK_NAME"] == app.appLinkName }
                // Example: two matching rows with counts 3 and 4 give a recordsCount of 7 and no
                // single reference; with exactly one row, the reference points to that row's form.
                // A row without ENTRIES_COUNT throws at the !!.
                OfflineEntryDataModel(entries.sumOf { it["ENTRIES_COUNT"]!!.toInt() }, isFailedEntries).apply {
                    if (entries.size == 1) {
                        singleComponentReference = ZCComponent(app, ZCComponentType.FORM, entries[0]["COMP_NAME"], entries[0]["COMP_LINK_NAME"], -1)
                    }
                }
            }
            // viewModelScope runs on the main dispatcher, so value is set directly. Null is posted
            // when there is no app or the record helper is not a RecordsDBHelper.
            offlineDataModelLiveData.value = offlineEntryDataModel
        }
    }

    /**
     * Holds the total number of pending records and whether they are failed submissions or
     * unsynced ones.
     */
    class OfflineEntryDataModel(val recordsCount: Int, val isFailedEntries: Boolean) {
        var singleComponentReference: ZCComponent? = null
    }
}
