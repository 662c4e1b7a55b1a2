/*
 * Draws the map report on the maps library's SupportMapFragment, placed in a frame that getMapView
 * gives the report's map area. initializeMap waits for the map asynchronously, then applies the
 * map type chosen so far and loads and redraws the markers; until then, the methods that need the
 * map return early or give a fallback. Records with coordinates share one marker for each exact
 * coordinate pair, kept in placeMarkers under a text key. A marker tap switches its icon to the
 * selected one and hands the records at that place to markerClickAction.
 */
package com.zoho.creator.ui.report.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zoho.creator.framework.model.components.report.ZCRecord
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.log2
import kotlin.math.pow

/**
 * The map report on the maps library: the map in the report's map area, a marker for each place
 * that has records (the records at one place share it), the camera moved to a place or fitted to
 * all markers, and the searched radius read off the part of the map in view.
 */
class GoogleMapReportFragment : MapReportFragment() {

    private var googleMap: GoogleMap? = null
    /**
     * Maps a key of the form latitude,longitude to its marker: coordinates 12.9 and 77.6 give the
     * key "12.9,77.6", and records with the same two values share one marker.
     */
    private val placeMarkers = LinkedHashMap<String, Marker>()
    private var selectedMarker: Marker? = null
    private var currentLocationMarker: Marker? = null
    /**
     * The map type code to apply once the map is ready; it starts at basic (100).
     */
    private var pendingMapType = 100
    private lateinit var mapFrame: FrameLayout

    override fun getMapView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mapFrame = FrameLayout(inflater.context)
        mapFrame.id = R.id.ui_report_map_frame
        return mapFrame
    }

    override fun initializeMap() {
        // Reuses a map fragment already in the frame, as after recreation; otherwise adds a new
        // one.
        val mapFragment = childFragmentManager.findFragmentById(R.id.ui_report_map_frame) as? SupportMapFragment ?: SupportMapFragment().also {
            childFragmentManager.beginTransaction().replace(R.id.ui_report_map_frame, it).commit()
        }
        mapFragment.getMapAsync { map ->
            googleMap = map
            setMapType(pendingMapType)
            loadMap()
            // Markers are redrawn only once the report is loaded; removing them first clears any
            // left from before.
            if (viewModel.getReportFromLiveData() != null) {
                removeMarkers()
                addMarkers()
            }
        }
    }

    private fun placeKey(latitude: Double, longitude: Double) = "$latitude,$longitude"

    override fun addMarkers() {
        val map = googleMap ?: return
        zcRecords.orEmpty().filter { it.latitude != null && it.longitude != null }.forEach { record ->
            val key = placeKey(record.latitude, record.longitude)
            // A place that already has a marker is skipped, so calling this again adds no
            // duplicates.
            if (key !in placeMarkers) {
                placeMarkers[key] = map.addMarker(MarkerOptions().position(LatLng(record.latitude, record.longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ui_report_map_marker)))
            }
        }
    }

    override fun removeMarkers() {
        placeMarkers.values.forEach { it.remove() }
        placeMarkers.clear()
        // The selected marker was one of the removed ones.
        selectedMarker = null
    }

    override fun plotLocationOnMap(lati: Double, longi: Double, isCurrentLocation: Boolean) {
        val map = googleMap ?: return
        // Only one location marker exists at a time: the previous one is removed.
        currentLocationMarker?.remove()
        currentLocationMarker = map.addMarker(MarkerOptions().position(LatLng(lati, longi))
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)))
    }

    /** A zoom level below 0 keeps the map's zoom. */
    override fun animateCameraToPosition(lati: Double, longi: Double, zoomlevel: Double, duration: Int) {
        val map = googleMap ?: return
        val zoom = if (zoomlevel < 0) map.cameraPosition.zoom else zoomlevel.toFloat()
        map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLng(lati, longi)).zoom(zoom).build()),
            duration, null)
    }

    override fun setMapListeners() {
        val map = googleMap ?: return
        map.setOnMarkerClickListener { marker ->
            val place = placeMarkers.entries.firstOrNull { it.value == marker } ?: return@setOnMarkerClickListener false
            // The previously selected marker gets the plain icon back before this one is marked.
            revertMarkerIcon()
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ui_report_map_marker_selected))
            selectedMarker = marker
            selectedMarkerLoc = place.key
            markerClicked = true
            // The records at the tapped place are found again by the same key.
            markerClickAction(viewModel.getReportFromLiveData()?.records?.filter { recordPlace(it) == place.key })
            true
        }
        map.setOnCameraIdleListener { cameraIdleListenerAction() }
    }

    private fun recordPlace(record: ZCRecord) = if (record.latitude != null && record.longitude != null) placeKey(record.latitude, record.longitude) else null

    /** Centres the map on the markers, zoomed out so the farthest of them is a third of the map's smaller side from its centre. */
    override fun showAllMarkersInScreen() {
        val places = placeMarkers.values.mapNotNull { it.position }
        if (places.isEmpty()) return
        val latitude = places.sumOf { it.latitude } / places.size
        val longitude = places.sumOf { it.longitude } / places.size
        val farthestKms = places.maxOf { CalculationByDistance(latitude, longitude, it.latitude, it.longitude) }
        doNotConsiderMapMovement = true
        // The centre is the plain average of the markers' coordinates. The ground size of a pixel
        // halves with each zoom level and shrinks with the cosine of latitude. The zoom is solved
        // so the farthest distance (taken in kilometres, times 1000) spans a third of the smaller
        // side in density-independent pixels. At the equator, a 900 by 1200 pixel frame at density
        // 3 gives 300 / 3 = 100, and a farthest marker 1 km away gives log2(156543.03392 × 100 /
        // 1000), about 13.9.
        val zoom = log2(156543.03392 * cos(Math.toRadians(latitude)) * minOf(mapFrame.width, mapFrame.height) / mapFrame.resources.displayMetrics.density / 3 / (farthestKms * 1000))
        // When all markers sit at one point, the distance is 0 and the formula has no finite
        // value, so zoom 15 is used.
        animateCameraToPosition(latitude, longitude, if (farthestKms > 0) zoom else 15.0, 500)
    }

    /**
     * 0.0 before the map is ready.
     */
    override fun getMapLatitude() = googleMap?.cameraPosition?.target?.latitude ?: 0.0

    override fun getMapLongitude() = googleMap?.cameraPosition?.target?.longitude ?: 0.0

    override fun getMarkersSize() = placeMarkers.size

    /**
     * Never below 15, and 15 before the map is ready.
     */
    override fun getZoomForSelectedMarker() = maxOf(googleMap?.cameraPosition?.zoom ?: 15f, 15f)

    /** Half the diagonal of the map in view, in kilometres, at the camera's zoom and latitude. */
    override fun getRadius(): Double {
        // -1 before the map is ready.
        val position = googleMap?.cameraPosition ?: return -1.0
        val metresPerPixel = 156543.03392 * cos(Math.toRadians(position.target.latitude)) / 2.0.pow(position.zoom.toDouble())
        // A 600 by 800 pixel frame at density 2 has a 1000 pixel diagonal: 500
        // density-independent, half of it 250. At zoom 15 on the equator a pixel is 156543.03392 /
        // 32768, about 4.78 m, so the radius is about 1.19 km.
        return hypot(mapFrame.width.toDouble(), mapFrame.height.toDouble()) / mapFrame.resources.displayMetrics.density / 2 * metresPerPixel / 1000
    }

    /** 100 basic, 101 satellite, 103 terrain; another code is refused. */
    override fun setMapType(mapType: Int): Boolean {
        val type = when (mapType) {
            100 -> GoogleMap.MAP_TYPE_NORMAL
            101 -> GoogleMap.MAP_TYPE_SATELLITE
            103 -> GoogleMap.MAP_TYPE_TERRAIN
            else -> return false
        }
        // Kept even before the map exists, so initializeMap can apply it when the map arrives.
        pendingMapType = mapType
        googleMap?.mapType = type
        return true
    }

    override fun revertMarkerIcon() {
        // Only restores the icon; setSelectedMarkerAsNull clears the selection separately, so the
        // icon has to be reverted before the selection is cleared.
        selectedMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ui_report_map_marker))
    }

    override fun setSelectedMarkerAsNull() {
        selectedMarker = null
        selectedMarkerLoc = null
    }
}
