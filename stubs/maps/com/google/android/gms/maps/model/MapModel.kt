// Stand-in for the maps library (play-services-maps), whose map can't draw or load its engine
// under this build's host: the plain model types the app calls.
package com.google.android.gms.maps.model

/**
 * Plain holders for map places, camera and markers; LatLng keeps coordinates as given, unlike the
 * library's, which clamps latitude and wraps longitude.
 */
class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double) {
    override fun equals(other: Any?) = other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode() = latitude.hashCode() * 31 + longitude.hashCode()

    override fun toString() = "lat/lng: ($latitude,$longitude)"
}

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float, @JvmField val tilt: Float, @JvmField val bearing: Float) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f
        private var tilt = 0f
        private var bearing = 0f

        fun target(target: LatLng?) = apply { if (target != null) this.target = target }

        fun zoom(zoom: Float) = apply { this.zoom = zoom }

        fun bearing(bearing: Float) = apply { this.bearing = bearing }

        fun tilt(tilt: Float) = apply { this.tilt = tilt }

        fun build() = CameraPosition(target, zoom, tilt, bearing)
    }
}

class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var isVisible = true
        private set

    fun position(position: LatLng) = apply { this.position = position }

    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }

    /**
     * Ignores both arguments, unlike the library, which sets the marker icon's anchor.
     */
    fun anchor(u: Float, v: Float) = this

    fun visible(visible: Boolean) = apply { isVisible = visible }
}

class Marker internal constructor(val position: LatLng?, private val onRemove: (Marker) -> Unit) {
    var iconShown: BitmapDescriptor? = null
        private set

    fun setIcon(icon: BitmapDescriptor?) {
        iconShown = icon
    }

    fun remove() = onRemove(this)
}
