/*
 * Loads Bookings app details and their section list off the main thread, and publishes the result
 * only when the sections differ from those the dashboard already holds.
 * fetchBookingsAppDetailsInBackground sets the fetch state and launches a coroutine in
 * viewModelScope. The coroutine runs the IO-bound fetch, marks completion, then posts to the
 * bookingsAppInfo LiveData if refreshUI is set. The equality helpers compare sections pairwise by
 * index, and their components by app link name, component name and component link name.
 */
package com.zoho.creator.a.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.a.BookingsAppInfo
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZCFileUtil
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookingsAppDashboardViewModel(private val applicationInstance: Application) : ApplicationDashboardViewModel(applicationInstance) {

    /**
     * Holds one of the companion constants: 1 before any fetch, 2 while fetching, 3 once the
     * coroutine finishes, whether or not a value was posted.
     */
    var bookingsAppDetailsFetchState = BOOKINGS_APP_DETAILS_FETCH_INITIAL_STATE

    /**
     * Renames the JVM method so it does not clash with the getter generated for the var property,
     * which has the same signature.
     */
    @JvmName("getBookingsAppDetailsFetchStateNow")
    fun getBookingsAppDetailsFetchState() = bookingsAppDetailsFetchState


    val bookingsAppInfo = MutableLiveData<BookingsAppInfo>()

    override val disableOfflineToggle: Boolean
        get() = true

    fun fetchBookingsAppDetailsInBackground(zcApplication: ZCApplication) {
        // Set before launching so callers reading the state right away already see the fetching
        // value.
        bookingsAppDetailsFetchState = BOOKINGS_APP_DETAILS_FETCH_FETCHING_STATE
        viewModelScope.launch {
            val bookingsAppInfo = fetchBookingsAppDetalilsAndCheckDiff(zcApplication)
            bookingsAppDetailsFetchState = BOOKINGS_APP_DETAILS_FETCH_COMPLETED_STATE
            // When the view model had no section list yet, refreshUI stays false, so the first
            // load posts nothing here.
            if(bookingsAppInfo.refreshUI) {
                this@BookingsAppDashboardViewModel.bookingsAppInfo.postValue(bookingsAppInfo)
            }
        }
    }

    private suspend fun fetchBookingsAppDetalilsAndCheckDiff(zcApplication: ZCApplication) : BookingsAppInfo {
        // Assigned as the last step inside withContext; only ZCException is caught within the
        // block, so other exceptions propagate before this is read.
        lateinit var bookingsAppInfo : BookingsAppInfo
        withContext(Dispatchers.IO) {
            var latestApplication = zcApplication
            var refreshUI = false
            var sectionList : List<ZCSection>? = null

            val bookingsAppDetailsFile = ZCFileUtil.getBookingsAppDetailsFile()
            var areAppDetailsFresh = false

            // App details cached within the last day are reused instead of refetched
            if(bookingsAppDetailsFile.exists()) {
                val calendar = Calendar.getInstance()
                // A file modified 20 hours ago is after now-minus-one-day and counts as fresh; one
                // modified 30 hours ago is stale and triggers a refetch.
                calendar.add(Calendar.DATE, -1)
                val yesterdayDate = calendar.time
                areAppDetailsFresh = Date(bookingsAppDetailsFile.lastModified()).after(yesterdayDate)
            }
            if(!areAppDetailsFresh) {
                try {
                    latestApplication = ZOHOCreator.getAppDetailsForBookingsService(false) as ZCApplication
                } catch (e : ZCException) {
                    // On failure the caller's application is reused, so later steps always have an
                    // application to work with.
                    latestApplication = zcApplication
                }
            }
            // Without network, sectionList stays null and refreshUI stays false.
            if (ZCBaseUtil.isNetworkAvailable(applicationInstance)) {
                try {
                    val selectedSectionList = ZOHOCreator.getSectionList(latestApplication, true)
                    sectionList = selectedSectionList
                    try {
                        latestApplication.sectionListLayoutType = ZCTheme.getSectionListingType()

                        val existingSectionList = this@BookingsAppDashboardViewModel.sectionList.value

                        if (existingSectionList != null) {
                            // refreshUI becomes true only when an existing list is present and the
                            // fetched sections differ from it.
                            refreshUI = !isSectionsEqual(selectedSectionList, existingSectionList)
                        }
                    } catch (e : ZCException) {
                    }
                } catch (e : ZCException) {
                    // A failed section fetch yields null sections rather than a partial list.
                    sectionList = null
                }
            }
            bookingsAppInfo = BookingsAppInfo(latestApplication, sectionList, refreshUI)

        }
        return bookingsAppInfo
    }

    private fun isSectionsEqual(list : List<ZCSection>, otherList : List<ZCSection>) : Boolean {
        var isEqual = true
        if(list.size != otherList.size) {
            isEqual = false
        } else {
            // Sections are matched by position, so the same sections in a different order count as
            // unequal.
            for(index in 0..list.lastIndex) {
                if(!(isComponentsEqual(
                        list[index].componentsWithSameInstance,
                        otherList[index].componentsWithSameInstance
                    ) && isComponentsEqual(
                        list[index].hiddenComponents,
                        otherList[index].hiddenComponents
                    ))) {
                    isEqual = false
                    break
                }
            }
        }
        return isEqual
    }

    private fun isComponentsEqual(list : List<ZCComponent>, otherList : List<ZCComponent>) : Boolean {
        var isEqual = true
        if(list.size != otherList.size) {
            isEqual = false
        } else {
            for(index in 0..list.lastIndex) {
                if(!isComponentEqual(list[index], otherList[index])) {
                    isEqual = false
                    break
                }
            }
        }
        return isEqual
    }

    private fun isComponentEqual(zcComponent: ZCComponent, zcComponent1: ZCComponent) : Boolean {
        // Only these three identifiers are compared; changes to any other component property do
        // not trigger a UI refresh.
        return (zcComponent.appLinkName == zcComponent1.appLinkName &&
                zcComponent.componentName == zcComponent1.componentName &&
                zcComponent.componentLinkName == zcComponent1.componentLinkName)

    }

    companion object {
        const val BOOKINGS_APP_DETAILS_FETCH_INITIAL_STATE = 1
        const val BOOKINGS_APP_DETAILS_FETCH_FETCHING_STATE = 2
        const val BOOKINGS_APP_DETAILS_FETCH_COMPLETED_STATE = 3
    }
}
