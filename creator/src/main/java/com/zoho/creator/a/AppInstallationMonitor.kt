/*
 * Tracks gallery installs in one shared monitor. Adding an application records it in memory and in
 * the records database, and starts a background polling loop if none is running. Every three
 * seconds the loop asks the server about each pending task and drops finished or failed ones from
 * both stores. Results reach the registered callback on the main thread. The loop ends once
 * nothing is pending.
 */
package com.zoho.creator.a

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Follows gallery installs until the server reports them done: every few seconds each pending
 * install's task is checked; finished or failed tasks leave the records database, and the callback
 * hears of them on the main thread.
 */
class AppInstallationMonitor private constructor() {

    interface AppInstallationCallback {
        fun onSuccess(taskIdList: List<String?>)

        fun onSuccess(taskIdList: List<String?>, zcApplicationList: MutableList<ZCApplication>)

        fun onErrorOccurred()

        fun onNetworkFailed()
    }

    private var callback: AppInstallationCallback? = null
    private val pendingApplications = ArrayList<ZCApplication>()
    private var pollingJob: Job? = null

    fun setAppInstallationCallback(callback: AppInstallationCallback?) {
        this.callback = callback
    }

    @Synchronized
    fun addZCApplicationIfTaskIdNotExists(application: ZCApplication) {
        // Task ids are the identity, so adding the same install twice is a no-op; two null ids
        // also count as equal.
        if (pendingApplications.any { it.installationTaskId == application.installationTaskId }) return
        pendingApplications.add(application)
        (ZOHOCreator.getRecordDBHelper() as? RecordsDBHelper)?.addPendingGalleryAppInstallationInfo(application)
        // A null job and a completed job both start a new loop, so at most one loop runs per
        // monitor.
        if (pollingJob?.isActive != true) {
            pollingJob = CoroutineScope(Dispatchers.IO).launch { poll() }
        }
    }

    private suspend fun poll() {
        while (synchronized(this) { pendingApplications.isNotEmpty() }) {
            // The delay comes first, so the first check happens three seconds after the loop
            // starts.
            delay(POLL_INTERVAL_MILLIS)
            val finished = ArrayList<String?>()
            val installed = ArrayList<String?>()
            var failed = false
            var networkFailed = false
            // The loop works on a copy, so installs added during the slow server calls are picked
            // up next round.
            for (application in synchronized(this) { ArrayList(pendingApplications) }) {
                try {
                    if (ZOHOCreator.isGalleryAppInstalled(application.appOwner, application.installationTaskId)) {
                        finished.add(application.installationTaskId)
                        installed.add(application.installationTaskId)
                    }
                } catch (e: ZCException) {
                    // When there is no network the install stays pending and is asked about again
                    // next round.
                    if (e.isNetworkUnAvailableException) {
                        networkFailed = true
                    } else {
                        // Any other error ends the tracking of that install, the same as success.
                        failed = true
                        finished.add(application.installationTaskId)
                    }
                }
            }
            synchronized(this) { pendingApplications.removeAll { it.installationTaskId in finished } }
            (ZOHOCreator.getRecordDBHelper() as? RecordsDBHelper)?.removePendingGalleryAppsInstallationInfo(finished.filterNotNull())
            withContext(Dispatchers.Main) {
                // Example: A is installed and B throws a non-network error, so onSuccess([A]) is
                // called and then onErrorOccurred. With no failure, finished equals installed. A
                // round that only lost the network calls onNetworkFailed. A round with no news
                // calls nothing.
                if (failed && installed.isNotEmpty()) callback?.onSuccess(installed)
                when {
                    failed -> callback?.onErrorOccurred()
                    finished.isNotEmpty() -> callback?.onSuccess(finished)
                    networkFailed -> callback?.onNetworkFailed()
                }
            }
        }
    }

    companion object {
        private const val POLL_INTERVAL_MILLIS = 3000L
        private var instance: AppInstallationMonitor? = null

        /** The monitor; a new one is made only when asked for. */
        @JvmStatic
        @Synchronized
        fun getAppInstallationMonitorInstance(createIfNotExists: Boolean): AppInstallationMonitor {
            // Returns the kept instance whenever one exists; when none exists a new monitor is
            // made and kept.
            val current = instance
            if (current != null && !createIfNotExists) return current
            return (current ?: AppInstallationMonitor()).also { instance = it }
        }
    }
}
