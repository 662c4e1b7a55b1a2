/*
 * Runs one background refresh of the dashboard's application list on its own thread. While it
 * waits for the refresh it shows the dashboard loading bar, and afterwards it asks the dashboard
 * view model to reload the list from cache. isAppBackgroundRefreshThreadRunning is set true when
 * run starts and false again on completion, on interruption and on any exception. On the
 * interrupted and failed paths, stopAppRefresh also marks the initial list as refreshed and
 * dismisses the loading bar, so the dashboard is not left waiting.
 */
package com.zoho.creator.a

import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.asyncProperties
import kotlinx.coroutines.runBlocking

class AppBackgroundRefreshThread : Thread() {
    private var refreshAsyncTask: ZCAsyncTask<*>? = null
    var isAppBackgroundRefreshThreadRunning: Boolean = false
        private set

    /**
     * The property getter already compiles to isAppBackgroundRefreshThreadRunning(), so this
     * function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("isAppBackgroundRefreshThreadRunningNow")
    fun isAppBackgroundRefreshThreadRunning() = isAppBackgroundRefreshThreadRunning


    override fun run() {
        try {
            val currentTimeMillis = System.currentTimeMillis()
            this.isAppBackgroundRefreshThreadRunning = true
            // The fragment may be gone or detached, so the loading bar is shown only when it is
            // added, and it is posted to the UI thread because run executes off it.
            val dashFragment = CreatorDashboardFragment.fragmentInstance
            if (dashFragment != null && dashFragment.isAdded) {
                dashFragment.requireActivity().runOnUiThread {
                    dashFragment.showLoadingBar()
                }
            }
            // runBlocking holds this thread until the suspending refresh finishes, so the steps
            // below see its outcome.
            runBlocking {
                CreatorDashBoardAccessUtil.refreshAppsAndReloadInitialContentsInBackground()
            }
            // An interrupt during the refresh ends here through stopAppRefresh, which still marks
            // the list refreshed and hides the loading bar.
            if (isInterrupted) {
                stopAppRefresh()
                return
            }
            val timeTaken = System.currentTimeMillis() - currentTimeMillis
            // The pause is a fixed 500 ms, not a top-up: a refresh taking 120 ms is followed by
            // 500 ms of sleep, about 620 ms in all.
            if (timeTaken < 500) { // Short pause when the refresh returned quickly
                sleep(500)
            }
            val creatorDashboardFragment = CreatorDashboardFragment.fragmentInstance
            // The refreshed flag is set even when the fragment is detached, so a later attach sees
            // the refresh as done.
            creatorDashboardFragment?.getViewModel()?.setInitialAppListRefreshed(true)
            if (creatorDashboardFragment != null && creatorDashboardFragment.isAdded) {
                val properties = creatorDashboardFragment.getViewModel().asyncProperties { }
                creatorDashboardFragment.getViewModel().fetchApplicationListFromCacheIfAvailable(null, properties)
            } else if (CreatorDashboardFragment.loadingTextViewThread != null) {
                CreatorDashboardFragment.loadingTextViewThread!!.stopThread()
            }
            this.isAppBackgroundRefreshThreadRunning = false
        } catch (e: Exception) {
            e.printStackTrace()
            stopAppRefresh()
        }
    }

    override fun interrupt() {
        super.interrupt()
        cancelAsyncTask()
    }

    private fun stopAppRefresh() {
        refreshAsyncTask?.cancel(true)
        val dashFragment = CreatorDashboardFragment.fragmentInstance
        dashFragment?.getViewModel()?.setInitialAppListRefreshed(true)
        // The running flag on CreatorDashboardFragment is cleared only when the fragment is
        // attached to an activity.
        if (dashFragment != null && dashFragment.isAdded && dashFragment.activity != null) {
            dashFragment.requireActivity().runOnUiThread {
                dashFragment.dismissLoadingBar()
            }
            CreatorDashboardFragment.setBackgroundAppRefreshRunning(false)
        }
        this.isAppBackgroundRefreshThreadRunning = false
    }

    private fun cancelAsyncTask() {
        refreshAsyncTask?.cancel(true)
    }
}
