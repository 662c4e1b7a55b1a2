package com.zoho.creator.ui.base.ar

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.zoho.creator.framework.model.ar.ARSet
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.ui.base.R
import com.zoho.creator.ui.base.ar.model.ARViewerConfig
import com.zoho.creator.ui.base.ar.model.ARViewerInputData
import kotlin.reflect.KClass

/**
 * The AR viewer's entry points. No AR engine is served to this build, so every device reports AR
 * as unsupported (status 0), and the viewer screens are never reached: a request for them shows
 * the unsupported message.
 */
object ARUtil {

    const val STATUS_SUPPORTED = 1
    const val STATUS_UNSUPPORTED = 0

    @JvmStatic
    fun isDeviceSupportAR(activity: Activity, callback: ARAvailablityCallback) {
        callback.onARStatusReceived(STATUS_UNSUPPORTED, false)
    }

    @JvmStatic
    fun startActivityForModelViewer(activity: Activity, fragment: Fragment?, requestCode: Int, inputData: ARViewerInputData,
                                    config: ARViewerConfig, viewModelHelperClass: KClass<*>) {
        showUnsupported(activity, activity.findViewById(android.R.id.content))
    }

    @JvmStatic
    fun startActivityForMarkerScan(activity: Activity, fragment: Fragment?, requestCode: Int, component: ZCComponent, field: ZCField,
                                   markerARSets: List<ARSet>?, config: ARViewerConfig, viewModelHelperClass: KClass<*>) {
        showUnsupported(activity, activity.findViewById(android.R.id.content))
    }

    /** Tells the user that AR is unsupported here, or that the check failed for want of a network. */
    @JvmStatic
    fun doDefaultHandlingForARUnsupportOrErrorStatus(activity: Activity, view: View, status: Int, isNetworkError: Boolean) {
        if (status == STATUS_SUPPORTED) {
            return
        }
        val message = if (isNetworkError) R.string.mapview_message_networkunavailable else R.string.ar_message_unsupported
        Snackbar.make(view, activity.getString(message), Snackbar.LENGTH_SHORT).show()
    }

    private fun showUnsupported(activity: Activity, view: View?) {
        view ?: return
        doDefaultHandlingForARUnsupportOrErrorStatus(activity, view, STATUS_UNSUPPORTED, false)
    }
}
