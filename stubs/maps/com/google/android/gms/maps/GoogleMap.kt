// Stand-in for the maps library (play-services-maps), whose map can't draw or load its engine
// under this build's host: a map that keeps its camera and markers. Dragging its view moves the
// camera's target, and the camera goes idle when the drag ends or an animation is done.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    interface CancelableCallback {
        fun onFinish()

        fun onCancel()
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
    }

    /** Kept only: this map draws no tiles. */
    var mapType = MAP_TYPE_NORMAL
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
        private set
    var minZoomPreference = 2f
        private set
    val markers = ArrayList<Marker>()
    private var markerClickListener: OnMarkerClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun setMinZoomPreference(zoom: Float) {
        minZoomPreference = zoom
        if (cameraPosition.zoom < zoom) {
            cameraPosition = CameraPosition(cameraPosition.target, zoom, cameraPosition.tilt, cameraPosition.bearing)
        }
    }

    /** Moves the camera over [durationMs]: it is at the new position, and idle, once that time has passed on the main thread. */
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            cameraPosition = update.position
            callback?.onFinish()
            cameraIdleListener?.onCameraIdle()
        }, durationMs.toLong())
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options.position) { markers.remove(it) }.apply { setIcon(options.icon) }
        markers.add(marker)
        return marker
    }

    /** A drag of the map by (dx, dy) pixels: the target moves the other way, by the zoom's scale. */
    internal fun panBy(dx: Float, dy: Float) {
        val degreesPerPixel = 360.0 / (256.0 * Math.pow(2.0, cameraPosition.zoom.toDouble()))
        val target = cameraPosition.target
        val latitude = (target.latitude + dy * degreesPerPixel).coerceIn(-85.0, 85.0)
        var longitude = target.longitude - dx * degreesPerPixel
        longitude = ((longitude + 540.0) % 360.0) - 180.0
        cameraPosition = CameraPosition(LatLng(latitude, longitude), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing)
    }

    internal fun dragEnded() {
        cameraIdleListener?.onCameraIdle()
    }
}

class CameraUpdate internal constructor(val position: CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate(position)
}
