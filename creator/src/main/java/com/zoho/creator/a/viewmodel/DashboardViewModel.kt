/*
 * Loads the dashboard's application list, workspaces and user, then narrows the list by an online
 * or offline mode, a filter id kept in shared preferences and a free-text search before publishing
 * it to dashboardAppList. fetchApplicationList runs the loading in viewModelScope through
 * executeAsync and hands the result to loadApplicationList. loadApplicationList then calls
 * updateNewApplicationList, which rebuilds the cached-component map and the filter ids, filters,
 * searches and publishes. internalApplicationList is the master list, and filteredApplicationList
 * holds the filter result that performSearch searches again. A callback registered with
 * AppInstallationMonitor in init refreshes or replaces the list as gallery installs finish, and
 * onCleared removes it.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.a.AppInstallationMonitor
import com.zoho.creator.a.CachedComponent
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.R
import com.zoho.creator.framework.apiutil.ZCAPIUtil
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import com.zoho.creator.a.getPendingGalleryAppsInstallationInfo
import com.zoho.creator.a.removePendingGalleryAppsInstallationInfo
import com.zoho.creator.a.offlinedApplicationList
import com.zoho.creator.a.componentsInfoListFromComponetsTable

class DashboardViewModel(private val applicationInstance: Application) : BaseViewModel(applicationInstance) {
    var isInitialLoadingDone: Boolean = false

    var isNotificationAccessed: Boolean = false
        private set
    var isInitialAppListRefreshed = false
    private var isOfflineApplicationLoaded = false

    var isOfflineSectionListLoaded = false

    /**
     * Stops a second user fetch from starting while one is running. fetchUserInfo and
     * fetchApplicationList set it to true and reset it to false when their coroutine ends.
     */
    private var isZohoUserFetchInitated = false
    val zohoUser :MutableLiveData<ZOHOUser> = MutableLiveData()
        get() {
            // Reading this property while it has no value and no fetch is running starts
            // fetchUserInfo, so the first read returns the empty LiveData and the user arrives
            // later by postValue.
            if(field.value == null && !isZohoUserFetchInitated) {
                fetchUserInfo()
            }
            return field
        }
    /**
     * Posted after each successful list fetch. getWorkSpaceInfo uses a non-null value here to
     * choose the repository's cached workspace info.
     */
    internal val workSpaceListLiveData = MutableLiveData<List<ZCWorkSpace>>()

    internal var defaultWorkspace: ZCWorkSpace? = null

    internal var currentWorkSpace: ZCWorkSpace? = null

    val dashboardAppList = MutableLiveData<List<ZCApplication>>()

    /**
     * The filter ids offered for the current list, rebuilt by populateFilters. Id 1 is put first
     * unless exactly one other id is present.
     */
    val zcApplicationFilters = MutableLiveData<MutableList<Int>>()

    /**
     * Cleared on every list update. When it is empty, populateFilters replaces a current filter of
     * 5 with the first available filter.
     */
    val listOfWorkSpaceMapInApplications : LinkedHashMap<String,String> = LinkedHashMap()

    var currentSectionList: List<ZCSection> = ArrayList()

    val toastMessage = MutableLiveData<ViewModelEvent<String>>()

    val appFilterModifiedEvent = MutableLiveData<ViewModelEvent<Boolean>>()

    val sectionListLoaded = MutableLiveData<ViewModelEvent<Resource<ZCApplication>>>()

    val installAppLiveData = MutableLiveData<ViewModelEvent<Resource<ZCGalleryApplication>>>()

    val isActionsAreDisabled: MutableLiveData<Boolean> = MutableLiveData(false)

    @JvmName("isActionsAreDisabledLiveData")
    fun isActionsAreDisabled() = isActionsAreDisabled

    @JvmName("isNotificationAccessedNow")
    fun isNotificationAccessed() = isNotificationAccessed

    @JvmName("setInitialAppListRefreshedNow")
    fun setInitialAppListRefreshed(isRefreshed: Boolean) {
        isInitialAppListRefreshed = isRefreshed
    }

    /** The repository's default workspace (as getDefaultWorkSpace). */
    val defaultWorkSpace: ZCWorkSpace?
        @JvmName("defaultWorkSpaceFromRepository") get() = getDefaultWorkSpace()


    /**
     * Master list from the last fetch or monitor callback, with pending gallery installs at the
     * front. Every filter pass starts from this list or a copy of it.
     */
    private var internalApplicationList = mutableListOf<ZCApplication>()

    /**
     * Kept so performSearch can search again without running the filter step.
     */
    private var filteredApplicationList = mutableListOf<ZCApplication>()
    /**
     * One list reused by every search. Each call clears it, and for a non-empty query it fills
     * this list and returns it.
     */
    private var tempSearchedApplicationList = mutableListOf<ZCApplication>()

    var searchString: String? = null
        private set

    /**
     * Maps a filter id (2, 3, 4 or 6) to the cached components of apps in that filter. Search uses
     * it to match apps by component name when the app name and owner don't match.
     */
    private val cachedComponentsHashMap = HashMap<Int, MutableList<CachedComponent>>()

    /**
     * Defaults to 1, the all-apps filter. populateFilters may replace it when the current list
     * offers no such filter.
     */
    var currentAppsFilterId = applicationInstance.getSharedPreferences(
        "FilterForZCApplicationsInDashBoard",
        0
    ).getInt(
        "currentAppsFilterId",
        1
    )

    /**
     * Stored only while the filter is 5 and set to null for any other filter, so it is non-null
     * only for a workspace filter.
     */
    var currentAppsFilteredWorkSpaceId =
        applicationInstance.getSharedPreferences(
            "FilterForZCApplicationsInDashBoard",
            0
        ).getString(
            "currentAppsWorkSpaceIdForWorkSpaceFilter",
            null
        )
        private set

    init {
        // Registered here so installation results reach this instance. onCleared sets the callback
        // back to null.
        setListenerForApplicationInstallationMonitor()
    }

    private fun setListenerForApplicationInstallationMonitor() {
        val applicationInstallationMonitor =
            AppInstallationMonitor.getAppInstallationMonitorInstance(true)

        applicationInstallationMonitor.setAppInstallationCallback(object :
            AppInstallationMonitor.AppInstallationCallback {
            override fun onSuccess(taskIdList: List<String?>) {
                // With only task ids, the whole list is fetched again from the network with no
                // workspace, so the current workspace falls back to the default one.
                refreshAppList(isOnlyFromCache = false)

            }

            // The monitor's list replaces the master list as is. It skips loadApplicationList's
            // offline-only narrowing, but getFilteredApplicationList still drops apps without
            // offline support when there is no network.
            override fun onSuccess(taskIdList: List<String?>, zcApplicationList: MutableList<ZCApplication>) {
                toastMessage.postValue(
                    ViewModelEvent(applicationInstance.resources.getString(R.string.creatordashboard_galleryinstall_message_installedsuccessfully))
                )
                updateOfflineVariables(zcApplicationList)
                internalApplicationList = zcApplicationList
                updateNewApplicationList(getCurrentWorkSpace(), zcApplicationList)
            }

            override fun onErrorOccurred() {
                refreshAppList(isOnlyFromCache = false)
            }

            override fun onNetworkFailed() {
                toastMessage.postValue(
                    ViewModelEvent(applicationInstance.resources.getString(R.string.commonerror_nonetwork))
                )
            }

            private fun refreshAppList(isOnlyFromCache: Boolean) {
                val asyncProperties = this@DashboardViewModel.asyncProperties { }
                // A null workspace leaves modifiedWorkSpace null in fetchApplicationList, so
                // currentWorkSpace becomes the default workspace from the workspace info.
                fetchApplicationList(null, asyncProperties, isOnlyFromCache)
            }
        })
    }

    private fun fetchUserInfo() {
        if(isZohoUserFetchInitated)
            return
        isZohoUserFetchInitated = true
        viewModelScope.launch {
            val asyncProp = this@DashboardViewModel.asyncProperties { }
            zohoUser.postValue(executeAsync(applicationInstance, asyncProp){
                ZCAPIUtil.getZohoUser().value
            })
            // Reset after posting, so a later read of zohoUser that finds no value can start a new
            // fetch.
            isZohoUserFetchInitated = false
        }
    }


    /**
     * Checks the master list rather than the shown list. It is true before the first successful
     * fetch, and a filter or search that hides every app does not make it true.
     */
    fun isAppListEmpty(): Boolean = internalApplicationList.isEmpty()

    fun fetchApplicationListFromCacheIfAvailable(
        workSpace: ZCWorkSpace?,
        asyncProperties: AsyncProperties
    ) {
        fetchApplicationList(workSpace, asyncProperties, true)
    }

    fun fetchApplicationListFromNetwork(
        workSpace: ZCWorkSpace?,
        asyncProperties: AsyncProperties
    ) {
        fetchApplicationList(workSpace, asyncProperties, false)
    }

    /**
     * The block runs in order: claim the user-fetch flag, get the user, get the workspace info,
     * resolve the workspace, fetch apps, mark offline support, then prepend pending gallery
     * installs. State changes only after the block, and only when it returns a list.
     */
    private fun fetchApplicationList(
        workspace: ZCWorkSpace?,
        asyncProperties: AsyncProperties,
        isFetchFromCache: Boolean
    ) {
        // A var outside the block so that a workspace resolved by name inside executeAsync is the
        // one stored in currentWorkSpace afterwards.
        var modifiedWorkSpace: ZCWorkSpace? = workspace
        viewModelScope.launch {
            var workSpaceInfo: WorkSpaceInfo? = null
            val appList = executeAsync(applicationInstance, asyncProperties) {
                // Set before zohoUser is read, so its getter does not start a parallel
                // fetchUserInfo during this load.
                isZohoUserFetchInitated = true
                var user: ZOHOUser? = zohoUser.value
                if(user == null) {
                    user = ZCAPIUtil.getZohoUser().value
                    zohoUser.postValue(user)
                }
                // Assigned inside the block and read after it. It stays null if the block ends
                // before this line.
                workSpaceInfo = getWorkSpaceInfo(user!!, isFetchFromCache)

                if (workspace != null) {
                    // A workspace whose id is "-1" is swapped for the repository's workspace of
                    // the same name before the app list is requested.
                    if (modifiedWorkSpace?.workSpaceId == "-1") {
                        modifiedWorkSpace =
                            ZOHOCreator.getWorkSpaceRepository().getWorkSpaceUsingName(workspace.name)
                    }
                }
                val appList =
                    ZOHOCreator.getApplicationList(
                        modifiedWorkSpace,
                        isFetchFromCache
                    )
                // Runs before the gallery entries are added, so only fetched apps are checked
                // against the offline keys.
                updateOfflineVariables(appList)
                val loginName = user.loginName ?: ""
                // Pending gallery installs go to index 0 onward, ahead of the fetched apps.
                appList.addAll(0, getGalleryApplicationList(
                    loginName,
                    appList
                ))
                appList
            }
            isZohoUserFetchInitated = false
            if (appList != null) {
                // Keeps the earlier default when no workspace info came back.
                defaultWorkspace = workSpaceInfo?.defaultWorkSpace ?: defaultWorkspace
                currentWorkSpace = modifiedWorkSpace ?: workSpaceInfo?.defaultWorkSpace
                workSpaceListLiveData.postValue(workSpaceInfo?.workSpaceList)

                internalApplicationList = appList

                // The mode follows the network state at this moment: without a network only
                // offline-supported apps are kept.
                loadApplicationList(!ZCBaseUtil.isNetworkAvailable(applicationInstance))
            }
        }
    }

    private suspend fun getWorkSpaceInfo(user: ZOHOUser, isOnlyFromCache: Boolean): WorkSpaceInfo? {
        // The repository path is used only for a cache-only load after a workspace list was
        // already published. For example, the first cache load still calls getWorkSpaceList(user,
        // true) because the LiveData is null.
        return if (isOnlyFromCache && workSpaceListLiveData.value != null) {
            ZOHOCreator.getWorkSpaceRepository().getWorkSpaceInfo(isOnlyFromCache)
        } else
            ZOHOCreator.getWorkSpaceList(user, isOnlyFromCache)
    }

    companion object {
        /**
         * Reads pending gallery installs from the database and asks the server, per task id, for
         * the installed app's link name. An entry is dropped when a category 1 app with that link
         * name is already in appList, or when no link name came back but a non-empty error did.
         * Dropped task ids are deleted from the database and the remaining entries are returned.
         */
        @Throws(ZCException::class)
        private suspend fun getGalleryApplicationList(
            loginName: String,
            appList: List<ZCApplication>
        ): MutableList<ZCApplication> {
            val recordDBHelper = ZOHOCreator.getRecordDBHelper()!!
            // If the stored value is not a MutableList, an empty list is returned and nothing is
            // cleaned.
            val pendingAppList = (recordDBHelper.getPendingGalleryAppsInstallationInfo() as? MutableList<ZCApplication>) ?: return mutableListOf()
            var cleanTasks :MutableList<String>? = null
            var i = 0
            // The index moves on only when nothing was removed, because a removal shifts the next
            // entry into slot i. Example: for [A, B] with A removed, B moves to 0 and i stays 0.
            while (i < pendingAppList.size)
            {
                var toAdvance = true
                val zcApplication: ZCApplication = pendingAppList.get(i)
                val taskId = zcApplication.installationTaskId!!
                val appDetails = ZOHOCreator.getGalleryAppInstalledAppLinkName(
                    loginName,
                    taskId
                )
                val appLinkName: Any? = appDetails.get("APP_LINK_NAME")
                // A link name with no matching category 1 app in the list leaves the entry
                // pending.
                if (appLinkName != null && (appLinkName as CharSequence).isNotEmpty()) {
                    // An installed app with this link name is already in the list, so the pending entry is done
                    if (appList.any { it.appCategory == 1 && it.appLinkName == appLinkName }) {
                        pendingAppList.remove(zcApplication)
                        cleanTasks = cleanTasks ?: mutableListOf()
                        cleanTasks.add(taskId)
                        toAdvance = false
                    }
                } else {
                    val error: Any? = appDetails.get("ERROR")
                    if (error != null && (error as CharSequence).isNotEmpty()) {
                        pendingAppList.remove(zcApplication)
                        cleanTasks = cleanTasks ?: mutableListOf()
                        cleanTasks.add(taskId)
                        toAdvance = false
                    }
                }
                if(toAdvance) {
                    i++
                }
            }
            // The database is touched only when at least one entry was dropped, and all dropped
            // ids go in one call.
            cleanTasks?.let { recordDBHelper.removePendingGalleryAppsInstallationInfo(it) }
            return pendingAppList
        }
    }


    /**
     * Marks an app offline-supported when "owner + _SPLIT_ + link name" is among the stored
     * offline keys. For example, owner "o1" and link "crm" give "o1_SPLIT_crm". It only sets the
     * flag to true, never to false.
     */
    private fun updateOfflineVariables(zcApplications: List<ZCApplication>) {
        val offlinedApplicationList = ZOHOCreator.getRecordDBHelper()!!.offlinedApplicationList

        for (application in zcApplications) {
            val appKey: String =
                application.appOwner + "_SPLIT_" + application.appLinkName
            for (j in 0 until offlinedApplicationList.size) {
                if (offlinedApplicationList[j] == appKey) {
                    application.isOfflineSupported = true
                    break
                }
            }
        }
    }

    /**
     * populateFilters runs before getFilteredApplicationList because it may replace
     * currentAppsFilterId. Filtering and search then use the replaced id.
     */
    private fun updateNewApplicationList(workSpace: ZCWorkSpace?, appList: MutableList<ZCApplication>) {
        initializeCachedComponentsHashMapFromDB(appList)
        populateWorkSpaceListFromApplications(workSpace, appList)
        populateFilters(appList)
        filteredApplicationList = getFilteredApplicationList(appList, currentAppsFilterId, currentAppsFilteredWorkSpaceId)
        updateDashboardAppList(performSearchAndGetApplicationList(filteredApplicationList, searchString))
        appFilterModifiedEvent.postValue(ViewModelEvent(true))
    }

    private fun updateDashboardAppList(appList: MutableList<ZCApplication>) {
        // Uses setValue, so callers must be on the main thread, unlike the postValue calls
        // elsewhere.
        dashboardAppList.value = appList
    }

    /**
     * Keeps every master-list app in online mode, or only offline-supported ones in offline mode.
     * The result is a new list, so the master list is not narrowed.
     */
    private fun loadApplicationList(isOfflineApplicationLoaded: Boolean) {
        this.isOfflineApplicationLoaded = isOfflineApplicationLoaded
        val appList = mutableListOf<ZCApplication>()

        for(application in internalApplicationList) {
            if(!isOfflineApplicationLoaded || application.isOfflineSupported) {
                appList.add(application)
            }
        }
       updateNewApplicationList(getCurrentWorkSpace(), appList)
    }

    fun toggleOnlineAndOfflineAppListIfRequired(shouldShowOnlyOfflineApps: Boolean) {
        // Rebuilds only when the mode actually changes and a list was already published, so
        // nothing happens before the first load.
        if (isOfflineApplicationLoaded != shouldShowOnlyOfflineApps && dashboardAppList.value != null) {
            loadApplicationList(shouldShowOnlyOfflineApps)
        }
    }

    /**
     * Loads the sections of one app, from cache or network, and posts success or failure on
     * sectionListLoaded. currentSectionList is replaced only on success.
     */
    fun fetchSectionList(
        zcApplication: ZCApplication,
        fetchFromCache: Boolean,
        asyncProperties: AsyncProperties
    ) {
        viewModelScope.launch {
            var isNetworkAvailable = false
            val tempSectionList = executeAsync(applicationInstance, asyncProperties) {
                try {
                    val sectionListWithMetaProperties =
                        ZOHOCreator.getSelectedApplicationDetails(
                            zcApplication,
                            !fetchFromCache
                        )
                    if (fetchFromCache)
                        // A cache read is held back by 300 ms before the sections are processed.
                        delay(300)
                    // Read after the fetch. The same value decides the offline component work and
                    // isOfflineSectionListLoaded.
                    isNetworkAvailable = ZCBaseUtil.isNetworkAvailable(applicationInstance)
                    MobileUtil.doWorkOnComponentsForOfflineAndReturnSectionList(
                        isNetworkAvailable,
                        zcApplication,
                        sectionListWithMetaProperties
                    )

                } catch (e: ZCException) {
                    // The failure is posted inside the block, and the null result then skips the
                    // success post below.
                    sectionListLoaded.postValue(ViewModelEvent(Resource.failure(e, asyncProperties)))
                    null
                }
            }

            if (tempSectionList != null) {
                currentSectionList = tempSectionList
                isOfflineSectionListLoaded = !isNetworkAvailable
                sectionListLoaded.postValue(ViewModelEvent(Resource.success( zcApplication, asyncProperties)))
            }
        }
    }

    /**
     * Stores the filter id, and stores the workspace id only for filter 5, then filters the master
     * list again and applies the current search. populateFilters is not called, so the id is not
     * checked against the offered filters here.
     */
    fun setFilter(filter: Int, workSpaceId: String?) {
        currentAppsFilterId = filter
        val pref = applicationInstance.getSharedPreferences(
            "FilterForZCApplicationsInDashBoard",
            0
        ).edit()
        pref.putInt(
            "currentAppsFilterId",
            currentAppsFilterId
        )
        currentAppsFilteredWorkSpaceId = if (currentAppsFilterId == 5) {
            pref.putString(
                "currentAppsWorkSpaceIdForWorkSpaceFilter",
                workSpaceId
            ); workSpaceId
        } else {
            pref.remove("currentAppsWorkSpaceIdForWorkSpaceFilter"); null
        }
        pref.apply()

        // Uses the workSpaceId argument. Only filter 5 reads it, and for that filter it equals the
        // stored value.
        filteredApplicationList = getFilteredApplicationList(internalApplicationList, currentAppsFilterId, workSpaceId)
        updateDashboardAppList(performSearchAndGetApplicationList(filteredApplicationList, searchString))
    }

    fun performSearch(searchKey: String?) {
        // Skips the work when both the old and new strings are null or empty (for example null
        // then "") or when they are equal.
        if ((searchString.isNullOrEmpty() && searchKey.isNullOrEmpty()) || searchKey == searchString)
            return
        searchString = searchKey
        // Searches the last filter result, so a new query does not refilter.
        updateDashboardAppList(performSearchAndGetApplicationList(filteredApplicationList, searchString))
    }

    /**
     * Starts a gallery install. Success is judged by whether toInstallZCApp.installationTaskId is
     * non-null after the call. On success, a placeholder category 1 app is put at the front of the
     * master list and handed to the monitor. On failure, an exception carrying the app's error
     * message, or a generic one, is posted.
     */
    fun installGalleryApp(toInstallZCApp : ZCGalleryApplication, asyncProperties: AsyncProperties) {
        val user = zohoUser.value
        val loginUserName :String = user?.loginName ?: ""
        viewModelScope.launch {
            executeAsync(applicationInstance, asyncProperties) {
                ZOHOCreator.installGalleryApp(loginUserName, toInstallZCApp)
            }
            if(toInstallZCApp.installationTaskId != null) {
                val zcApplication = ZCApplication(loginUserName, toInstallZCApp.appName, toInstallZCApp.appLinkName, false, null)
                zcApplication.installationTaskId = toInstallZCApp.installationTaskId
                zcApplication.appCategory = 1
                zcApplication.appIconType = 1
                zcApplication.appIconText = toInstallZCApp.appIconText
                zcApplication.themeColor = toInstallZCApp.themeColor
                zcApplication.themeColorFromResponse = toInstallZCApp.themeColor

                // The placeholder is shown at once. The monitor's callbacks later replace it with
                // fetched data.
                internalApplicationList.add(0, zcApplication)

                addZCApplicationToAppInstallationMontior(zcApplication)

                val appFilter = currentAppsFilterId
                val workSpaceId = currentAppsFilteredWorkSpaceId

                // The current filter and workspace id are applied again without populateFilters,
                // so the offered filter ids stay as they were.
                filteredApplicationList = getFilteredApplicationList(internalApplicationList, appFilter, workSpaceId)

                val searchedApplicationList = performSearchAndGetApplicationList(filteredApplicationList, searchString)

                updateDashboardAppList(searchedApplicationList)
                installAppLiveData.postValue(ViewModelEvent(Resource.success(toInstallZCApp, asyncProperties)))
            }
            else {
                val msg = toInstallZCApp.errorMessage ?: applicationInstance.resources.getString(R.string.commonerror_erroroccured)
                val exception = ZCException(msg, 2)
                installAppLiveData.postValue(ViewModelEvent(Resource.failure(exception,asyncProperties)))
            }
        }
    }

    private fun addZCApplicationToAppInstallationMontior(zCApplication: ZCApplication) {
        AppInstallationMonitor.getAppInstallationMonitorInstance(false)
            .addZCApplicationIfTaskIdNotExists(zCApplication)
    }

    /**
     * Rebuilds the filter-to-components map. Each cached component is matched to the first app
     * with the same applicationID. Category 1 gives 2, or in C6 gives 6 for owned apps and nothing
     * otherwise. Categories 2 and 3 give 3, or 4 for a non-C6 category 2 app with a shared group.
     * For example, a non-C6 category 2 app with a shared group goes to 4. The map is cleared only
     * when a database helper exists.
     */
    private fun initializeCachedComponentsHashMapFromDB(zcApplications: List<ZCApplication>) {
        val recordDBHelper = ZOHOCreator.getRecordDBHelper()
        if (recordDBHelper != null) {
            cachedComponentsHashMap.clear()
            val cachedComponentsList = recordDBHelper.componentsInfoListFromComponetsTable
            for (cachedComponent in cachedComponentsList) {
                val applicationIterator: Iterator<ZCApplication> = zcApplications.iterator()
                while (applicationIterator.hasNext()) {
                    val application = applicationIterator.next()
                    if (application.applicationID == cachedComponent.applicationID) {
                        var filter = -1
                        if(application.appCategory == 1)
                            filter =  if(isC6UI()) { if(application.isAppOwner) 6 else -1 } else 2
                        else if(application.appCategory == 2 || application.appCategory == 3) {
                            filter = if (isC6UI() || application.appSharedGroupName == null || application.appCategory == 3)
                                3
                            else if (application.appSharedGroupName != null)
                                4
                            else
                                -1
                        }

                        if(filter != -1) {
                            var componentsInfoList = cachedComponentsHashMap[filter]
                            if (componentsInfoList == null) {
                                componentsInfoList = mutableListOf(cachedComponent)
                                cachedComponentsHashMap[filter] = componentsInfoList
                                // Both breaks end the app search for this component, so at most
                                // one app and one bucket take each component.
                                break
                            }
                            componentsInfoList.add(cachedComponent)
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Scans apps until all four kinds are seen. C6 offers 6 (owned apps) instead of 2 and never 4.
     * Id 1 is added in front unless exactly one id was found. Examples: non-C6 with only sample
     * apps gives [3]; an empty list gives [1]. The current filter id then falls back to the first
     * entry when it is not offered.
     */
    private fun populateFilters(zcApplications: List<ZCApplication>) {
        var zcApplicationFilters: MutableList<Int>? = this.zcApplicationFilters.value
        if (zcApplicationFilters == null) zcApplicationFilters = ArrayList()
        zcApplicationFilters.clear()
        var isCreatorApps = false
        var isSampleApps = false
        var isSharedApps = false
        var myCreations = false
        val applicationIterator: Iterator<ZCApplication> = zcApplications.iterator()
        while (applicationIterator.hasNext()) {
            val application = applicationIterator.next()
            // Read as (category 2 without shared group) or category 3 for sample apps. Any other
            // app with a shared group counts as shared.
            if (application.appCategory == 1) isCreatorApps =
                true else if (application.appCategory == 2 && application.appSharedGroupName == null || application.appCategory == 3) isSampleApps =
                true else if (application.appSharedGroupName != null) isSharedApps = true

            if(application.isAppOwner) myCreations = true

            if(isCreatorApps && isSampleApps && isSharedApps && myCreations)
                break
        }
        if(isC6UI()) {
            if (myCreations)
                zcApplicationFilters.add(6)
        }
        else {
            if (isCreatorApps) zcApplicationFilters.add(2)
        }
        if (isSampleApps) zcApplicationFilters.add(3)
        if (isSharedApps && !isC6UI()) zcApplicationFilters.add(4)
        // An empty list also gets 1, so [1] is never empty and index 0 below is valid.
        if (zcApplicationFilters.size != 1) zcApplicationFilters.add(0, 1)
        if (currentAppsFilterId == 5) {
            if (listOfWorkSpaceMapInApplications.isEmpty()) currentAppsFilterId =
                zcApplicationFilters[0]
        } else if(!zcApplicationFilters.contains(currentAppsFilterId)) currentAppsFilterId =
            zcApplicationFilters[0]

        // The list from the LiveData is cleared and refilled in place before being posted again.
        this.zcApplicationFilters.postValue(zcApplicationFilters)
    }

    private fun populateWorkSpaceListFromApplications(workSpace: ZCWorkSpace?, zcApplications: List<ZCApplication>) {
        listOfWorkSpaceMapInApplications.clear()
    }

    // Filter ids: 1 all apps, 2 category 1 apps, 3 category 2 apps without shared group (or any in C6) and category 3 apps,
    // 4 category 2 apps of a shared group, 5 apps of the given workspace, 6 apps owned by the user
    private fun getFilteredApplicationList(applications: List<ZCApplication>, filter: Int, workSpaceId: String?): MutableList<ZCApplication> {
        // Without a network every filter skips apps that lack offline support.
        val networkUnavailable = !ZCBaseUtil.isNetworkAvailable(applicationInstance)
        val filteredApps = ArrayList<ZCApplication>()
        for (application in applications) {
            if (networkUnavailable && !application.isOfflineSupported) continue

            // Filter 1 keeps one entry per applicationID, except "-1". A category 3 app is added
            // before an earlier category 2 app with the same id. Example: [X(2)] then X(3) gives
            // [X(3), X(2)].
            if (filter == 1) {
                var added = false
                for (index in 0 until filteredApps.size) {
                    val addedApplication: ZCApplication = filteredApps[index]
                    if (application.applicationID == addedApplication.applicationID && addedApplication.applicationID != "-1") {
                        if (addedApplication.appCategory == 2 && application.appCategory == 3) filteredApps.add(index, application)
                        added = true
                        break
                    }
                }
                if (!added) filteredApps.add(application)
            } else if (filter == 2 && application.appCategory == 1) {
                filteredApps.add(application)
            } else if (filter == 3) {
                if (application.appCategory == 2 && (application.appSharedGroupName == null || isC6UI()) || application.appCategory == 3) filteredApps.add(
                    application
                )
            } else if (filter == 4 && application.appCategory == 2 && application.appSharedGroupName != null) {
                filteredApps.add(application)
            } else if (filter == 5 && application.workspaceId == workSpaceId) {
                filteredApps.add(application)
            }else if (filter == 6 && application.isAppOwner) {
                filteredApps.add(application)
            }
        }
        return filteredApps
    }

    /**
     * Lowercases the query and splits it on single spaces. An app matches when every term is in
     * its name or owner. Apps that fail get a second chance through cached component names: filter
     * 1 looks in every bucket, other filters only in their own bucket. Filter 5 has no bucket, so
     * it matches by name and owner only. Two spaces in a row give an empty term, which every name
     * contains.
     */
    private fun performSearchAndGetApplicationList(applications: MutableList<ZCApplication>, searchStr: String?): MutableList<ZCApplication> {
        tempSearchedApplicationList.clear()
        if (searchStr == null || searchStr.isEmpty()) {
            // Returns the input list itself, not a copy.
            return applications
        }
        val searchedApps = tempSearchedApplicationList
        val filteredOutApps = ArrayList<ZCApplication>()

        val queryStrings = searchStr.lowercase(Locale.getDefault()).split(" ").toTypedArray()

        for (application in applications) {
            var notPresent = -1
            for (i in queryStrings.indices) {
                if (application.appName!!
                        .lowercase(Locale.getDefault())
                        .contains(queryStrings[i])
                    || application.appOwner!!
                        .lowercase(Locale.getDefault())
                        .contains(queryStrings[i])
                ) {
                    continue
                }
                notPresent = i
                break
            }
            if (notPresent != -1) {
                filteredOutApps.add(application)
            } else {
                searchedApps.add(application)
            }
        }

        if (currentAppsFilterId == 1) {
            for (key in cachedComponentsHashMap.keys) {
                searchAndAddFromCachedComponentsInfo(searchedApps, queryStrings, filteredOutApps, cachedComponentsHashMap[key])
            }
        } else {
            searchAndAddFromCachedComponentsInfo(searchedApps, queryStrings, filteredOutApps, cachedComponentsHashMap[currentAppsFilterId])
        }
        return searchedApps
    }

    /**
     * Adds each filtered-out app once, at its first cached component with the same applicationID
     * where every term is in the component name or link name. toAddApp becomes -1 on the first
     * term that is in neither.
     */
    private fun searchAndAddFromCachedComponentsInfo(
        searchedApps: MutableList<ZCApplication>,
        queryStrings: Array<String>,
        filteredOutApps: List<ZCApplication>,
        componentsInfoList: List<CachedComponent>?
    ) {
        if (componentsInfoList == null) {
            return
        }
        for (application in filteredOutApps) {
            for (cachedComponent in componentsInfoList) {
                if (application.applicationID == cachedComponent.applicationID) {
                    var toAddApp = queryStrings.size
                    for (j in queryStrings.indices) {
                        if (!cachedComponent.componentName!!
                                .lowercase(Locale.getDefault())
                                .contains(queryStrings[j])
                            && !cachedComponent.componentLinkName!!
                                .lowercase(Locale.getDefault())
                                .contains(queryStrings[j])
                        ) {
                            toAddApp = -1
                            break
                        }
                    }
                    if (toAddApp != -1) {
                        searchedApps.add(application)
                        break
                    }
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Removes the callback so the monitor no longer calls into this view model after it is
        // cleared.
        AppInstallationMonitor.getAppInstallationMonitorInstance(false)
            .setAppInstallationCallback(null)
    }

    /**
     * Reads the repository each time. This differs from the defaultWorkspace field, which is set
     * only by fetchApplicationList and setDefaultWorkspace.
     */
    fun getDefaultWorkSpace() = ZOHOCreator.getWorkSpaceRepository().defaultWorkSpace

    fun getCurrentWorkSpace(): ZCWorkSpace? = currentWorkSpace

    fun setCurrentWorkSpace(currentWorkSpace: ZCWorkSpace?) {
        this.currentWorkSpace = currentWorkSpace
    }
    fun getDefaultWorkspace() : ZCWorkSpace? = defaultWorkspace
    fun setDefaultWorkspace(defaultWorkspace: ZCWorkSpace?) {
        this.defaultWorkspace = defaultWorkspace
    }
    fun getWorkSpaceListLiveData(): MutableLiveData<List<ZCWorkSpace>> = workSpaceListLiveData
    /**
     * The current workspace's C6 flag wins. With no current workspace, the user's account flag is
     * used, and the result is false when neither is available.
     */
    private fun isC6UI(): Boolean = currentWorkSpace?.isC6WorkSpace ?: (ZOHOCreator.getZohoUser(false)?.isC6Account ?: false)
}
