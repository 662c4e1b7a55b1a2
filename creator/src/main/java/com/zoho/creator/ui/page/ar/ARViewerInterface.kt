package com.zoho.creator.ui.page.ar

import android.view.View

/** An AR widget of a page: what the page asks of it when it lays out, scrolls or is cleared. */
interface ARViewerInterface {
    val isBeingInteracted: Boolean

    fun onCleared()

    fun hasDirectInput(): Boolean

    fun hasMarkerInput(): Boolean

    fun startMarkerScan()

    fun getARContentView(): View?

    /** Another widget's camera started; this one gives the camera up. */
    fun onARCameraStarted(originViewer: ARViewerInterface)
}
