/*
 * Base fragment that mirrors its own lifecycle into a FragmentState and sends each change to
 * registered FragmentStateListeners, so other code can ask whether it is in the foreground. It
 * also routes activity and permission results. Storage pick results go to StorageManager first.
 * Two permission request codes are turned into granted or denied calls on the host
 * ZCBaseActivity's pending permission callback, which is then cleared. Subclasses supply the view
 * and the reload behavior.
 */
package com.zoho.creator.ui.base

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.creator.ui.base.common.addIfNotExists
import com.zoho.creator.ui.base.interfaces.ZCFragmentContainer
import com.zoho.creator.ui.base.interfaces.ZCFragmentListener
import com.zoho.creator.ui.base.storage.StorageManager

abstract class ZCFragment : Fragment() {
    /**
     * Each lifecycle override updates this after its super call and before notifying listeners.
     * There is no onPause override, so after pausing the state stays RESUMED until onStop.
     */
    private var fragmentState = FragmentState.FRAGMENT_INITIALIZED

    var fragmentStateListeners: ArrayList<FragmentStateListener>? = null
        private set

    var zcFragmentListener: ZCFragmentListener? = null
    var finishAfterPrint = false
    var refreshAfterPrint = false
    open var fragmentContainer: ZCFragmentContainer? = null
    private var savedInputStateForResult: ZCBaseActivity.SavedInputStateForResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentState = FragmentState.FRAGMENT_CREATED
        onFragmentStateChanged(fragmentState)
    }

    override fun onResume() {
        super.onResume()
        fragmentState = FragmentState.FRAGMENT_RESUMED
        onFragmentStateChanged(fragmentState)

    }

    override fun onStart() {
        super.onStart()
        fragmentState = FragmentState.FRAGMENT_STARTED
        onFragmentStateChanged(fragmentState)
    }

    override fun onStop() {
        super.onStop()
        fragmentState = FragmentState.FRAGMENT_STOPPED
        onFragmentStateChanged(fragmentState)
    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentState = FragmentState.FRAGMENT_DESTROYED
        onFragmentStateChanged(fragmentState)
    }

    abstract fun getFragmentView(): View?

    private fun onFragmentStateChanged(fragmentState: FragmentState) {
        // Listeners are called in list order; while none are registered the list is null and
        // nothing happens.
        fragmentStateListeners?.forEach {
            it.onFragmentStateChanged(this, fragmentState)
        }
    }

    open fun interceptBackPressed(): Boolean {
        return false
    }

    abstract fun reloadComponent()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {}

    fun registerFragmentStateListener(listener: FragmentStateListener) {
        // The list is created on the first registration; an empty batch on a null list still
        // leaves an empty, non-null list.
        fragmentStateListeners?.let { stateListeners ->
            stateListeners.addIfNotExists(listener)
        } ?: run {
            fragmentStateListeners = arrayListOf(listener)
        }
    }

    fun registerFragmentStateListeners(listeners: List<FragmentStateListener>) {
        fragmentStateListeners?.let { stateListeners->
            listeners.forEach {
                stateListeners.addIfNotExists(it)
            }
        } ?: run {
            fragmentStateListeners = arrayListOf<FragmentStateListener>().apply {
                listeners.forEach {
                    addIfNotExists(it)
                }
            }
        }
    }

    fun isFragmentInForeground(): Boolean {
        // True from onStart until onStop, so a fragment that is paused but still started reports
        // true.
        return fragmentState == FragmentState.FRAGMENT_STARTED || fragmentState == FragmentState.FRAGMENT_RESUMED
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requireActivity throws IllegalStateException if the fragment is detached. A true result
        // means StorageManager consumed this result, so the permission handling below is skipped.
        val hasPickedIOResource = StorageManager.handleActionResult(
            requireActivity() as AppCompatActivity,
            requestCode,
            resultCode,
            data,
            savedInputStateForResult
        )
        if (hasPickedIOResource) {
            return
        }
        if (requestCode == 9341) {
            val hostActivity = activity as AppCompatActivity?
            if (hostActivity is ZCBaseActivity) {
                val zcBaseActivity = hostActivity
                zcBaseActivity.appPermissionRequestCallback?.let { permissionRequestCallback ->
                    if (AppPermissionsUtil.checkAppPermission(hostActivity, null, zcBaseActivity.appPermissionCode, -1, false)) {
                        permissionRequestCallback.onPermissionGranted()
                    } else {
                        permissionRequestCallback.onPermissionRequestDenied()
                    }
                    zcBaseActivity.setAppPermissionRequestCallback(null, -1)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Granted only if every entry is PERMISSION_GRANTED; an empty grantResults array counts as
        // denied.
        var permissionGranted = grantResults.isNotEmpty()
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false
                break
            }
        }
        // This follows the same notify-and-clear flow as onActivityResult, but it uses the grant
        // array instead of a fresh check. For example, [GRANTED, DENIED] gives denied and
        // [GRANTED] gives granted. It runs only when the host is a ZCBaseActivity with a pending
        // callback.
        if (requestCode == 211) {
            val hostActivity = activity as AppCompatActivity?
            if (hostActivity is ZCBaseActivity) {
                val zcBaseActivity = hostActivity
                zcBaseActivity.appPermissionRequestCallback?.let { permissionRequestCallback ->
                    if (permissionGranted) {
                        permissionRequestCallback.onPermissionGranted()
                    } else {
                        permissionRequestCallback.onPermissionRequestDenied()
                    }
                    zcBaseActivity.setAppPermissionRequestCallback(null, -1)
                }
            }
        }
    }
}
