package com.zoho.creator.a

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OfflineServiceClientCallback

/**
 * The jobs of the offline syncing service (a component of an application being stored for offline
 * use) and the screens that follow them: a screen registering is told the jobs are known, and every
 * registered screen hears when a job finishes or is cancelled.
 */
object OfflineComponentSyncingServiceApplicationBindingHelper {

    class OfflineJob(val zcApp: ZCApplication, val zcComponent: ZCComponent) {
        @Volatile
        var isCancelled = false

        fun isFor(appOwner: String, appLinkName: String, componentLinkName: String) =
            zcApp.appOwner == appOwner && zcApp.appLinkName == appLinkName && zcComponent.componentLinkName == componentLinkName
    }

    private val jobs = ArrayList<OfflineJob>()
    private val callbacks = ArrayList<OfflineServiceClientCallback>()

    @Synchronized
    fun registerCallback(callback: OfflineServiceClientCallback) {
        if (callback !in callbacks) callbacks.add(callback)
        (callback as? OfflineSyncingFragmentListener)?.onInitializedFromDB()
    }

    @Synchronized
    fun unRegisterCallback(callback: OfflineServiceClientCallback) {
        callbacks.remove(callback)
    }

    @Synchronized
    fun getAllJobs(): List<OfflineJob> = ArrayList(jobs)

    /** A job for the component, unless one is already queued; null then. */
    @Synchronized
    fun addJob(zcApp: ZCApplication, zcComponent: ZCComponent): OfflineJob? {
        if (jobs.any { it.isFor(zcApp.appOwner!!, zcApp.appLinkName!!, zcComponent.componentLinkName) }) return null
        return OfflineJob(zcApp, zcComponent).also { jobs.add(it) }
    }

    /** Cancels the component's job; its screens hear of it once the service stops it. */
    @Synchronized
    fun stopJob(appOwner: String, appLinkName: String, componentLinkName: String) {
        jobs.firstOrNull { it.isFor(appOwner, appLinkName, componentLinkName) }?.isCancelled = true
    }

    fun onJobFinished(job: OfflineJob, exception: Exception?) {
        val listeners = synchronized(this) {
            jobs.remove(job)
            ArrayList(callbacks)
        }
        listeners.forEach {
            if (job.isCancelled) it.onJobCancelled(job.zcApp, job.zcComponent) else it.onJobFinished(job.zcApp, job.zcComponent, exception)
        }
    }
}
