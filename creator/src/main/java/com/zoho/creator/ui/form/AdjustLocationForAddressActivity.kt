/*
 * Lets the user fine-tune a map position for an address and return it to the calling screen.
 * onCreate binds the views, asks for the Google Map asynchronously and reads the starting
 * coordinates from a record value. Once both the map and those coordinates exist, setInitialLoc
 * centres the camera there. After that, each settled camera move rewrites the shown latitude and
 * longitude. The current-location control goes through the permission check and MCLocation, and
 * the first fix places a marker and moves the camera. The update button sends the last settled
 * camera target back as a "lat, lng" string and finishes.
 */
package com.zoho.creator.ui.form

import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.JSONParserKt
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.MCLocation
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCToast

class AdjustLocationForAddressActivity : ZCBaseActivity() {

    /**
     * The request mode is stored by showPermissionDialogIfGeolocationEnabled and reused when a
     * permission or settings result comes back. The location listener moves the camera only when
     * this equals 210, which is the value the current-location tap passes.
     */
    var locationPermissionRequestMode = 208
        private set

    private var mToolbar: Toolbar? = null
    private var currentLocationIcon: ZCCustomTextView? = null
    private var currentLocation: RelativeLayout? = null
    private var mapLayout: RelativeLayout? = null
    private var latLngLayout: LinearLayout? = null
    private var fabCurrentLocation: FloatingActionButton? = null
    private var latTextView: ZCCustomTextView? = null
    private var lngTextView: ZCCustomTextView? = null

    private var updateLocationView: ZCCustomTextView? = null

    private var initialLoc: LatLng? = null

    private var googleMap: GoogleMap? = null
    private var lastKnownLocation: LatLng? = null
    private var currentLocMarker: Marker? = null

    private var isFindLocation: Boolean = false
    /**
     * Starts false, so the first camera-idle event only flips this flag. Only later idle events
     * copy the camera target into lastKnownLocation, so until the user has moved the map,
     * lastKnownLocation stays null.
     */
    private var isGetLocation: Boolean = false

    /**
     * Created only after the permission check in showPermissionDialogIfGeolocationEnabled passes,
     * so it stays null until the current-location control is used.
     */
    var mLocation: MCLocation? = null
        private set
    private var locationListenerInterface: MCLocation.MCLocationListener? = null
    /**
     * Keeps the last flag passed to startLocationUpdates, so onActivityResult and
     * onRequestPermissionsResult can restart updates with the same value.
     */
    private var isActivityOnLoadBooleanValueForMCLocation = true

    /**
     * The theme is set before super.onCreate so that the views inflated afterwards pick it up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val zcApplication = ZOHOCreator.currentApplication
        if (zcApplication != null) {
            val themeColor = zcApplication.themeColor
            ZCBaseUtil.setTheme(themeColor, this)
        }
        super.onCreate(savedInstanceState)
        // If Play Services is missing, or the app is restarted from the splash screen, onCreate
        // returns before setContentView, and no views or listeners are set up.
        if (!ZCBaseUtil.isGooglePlayServicesAvailable(this, resources
                        .getString(R.string.common_message_unabletoloadmap))) {
            return
        }
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        setContentView(R.layout.activity_mapview_adjust_loation)

        mapLayout = findViewById<View>(R.id.layout_for_map) as RelativeLayout
        val googleMapLayout = layoutInflater.inflate(R.layout.google_map_layout, null)
        mapLayout!!.addView(googleMapLayout)

        mToolbar = findViewById<View>(R.id.toolBar_activity) as Toolbar
        setSupportActionBar(mToolbar)
        mToolbar!!.title = ""
        ZCBaseUtil.setTitleBarFromTheme(this, mToolbar, 1, "")
        setListenerForToolbarButtons(mToolbar)
        (findViewById<View>(R.id.actionBarTitle) as ZCCustomTextView).text = resources.getString(R.string.mapview_label_selectaddress)

        latLngLayout = findViewById<View>(R.id.latLngLayout) as LinearLayout
        latTextView = findViewById<View>(R.id.latitudeTextView) as ZCCustomTextView
        lngTextView = findViewById<View>(R.id.longitudeTextView) as ZCCustomTextView
        updateLocationView = findViewById<View>(R.id.updateLocationView) as ZCCustomTextView
        currentLocation = findViewById<View>(R.id.currentLocationLayout) as RelativeLayout
        currentLocationIcon = findViewById<View>(R.id.current_location_icon) as ZCCustomTextView
        fabCurrentLocation = findViewById<View>(R.id.floatingActionBtnCurrentLocation) as FloatingActionButton

        // Only requests the map. The callback can run after onCreate ends, so googleMap may still
        // be null at setInitialLoc below, and the map callback repeats that call.
        initializeMap()

        // Each listener detaches itself after the first fix, so each tap on current location gives
        // one camera move.
        locationListenerInterface = object : MCLocation.MCLocationListener {

            override fun onLocationRequestStart() {
            }

            override fun onLocationChanged(updatedLocation: Location) {
                if (mLocation != null) {
                    mLocation!!.removeLocationListener(this)
                    if (locationPermissionRequestMode == 210) {
                        goToCurrentLocation(updatedLocation)
                    }
                }
            }

            // The GPS-enable prompt was cancelled: the listener just stops listening, and the
            // camera does not move.
            override fun onGPSEnableRequestCanceled() {
                mLocation!!.removeLocationListener(this)
            }

            // On stopped updates or a failed connection, the listener detaches and then releases
            // the MCLocation instance.
            override fun onStopLocationUpdates() {
                removeListener()
                destroyMCLocation(false)
            }

            override fun onConnectionFailed() {
                removeListener()
                destroyMCLocation(false)
            }

            override fun onMockLocationEnabled() {
                removeListener()
                MCLocation.showAlertDialogForDisablingMockLocation(this@AdjustLocationForAddressActivity, -1)
            }

            // The positive button restarts updates with this same listener and a false flag. The
            // negative button only detaches the listener.
            override fun onLocationUnAvailable() {
                val alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(this@AdjustLocationForAddressActivity, "",
                        this@AdjustLocationForAddressActivity.getString(R.string.mapview_message_retrylocationupdates),
                        this@AdjustLocationForAddressActivity.getString(R.string.ui_label_tryagain))

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    mLocation!!.startLocationUpdates(this, false)
                    alertDialog.dismiss()
                }
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                    removeListener()
                    alertDialog.dismiss()
                }
            }

            private fun removeListener() {
                if (mLocation != null) {
                    mLocation!!.removeLocationListener(this)
                }
            }
        }

        currentLocation!!.setOnClickListener {
            showPermissionDialogIfGeolocationEnabled(210, false)
        }
        // A record value must be stored under "choiceValue". The non-null assertion throws if it
        // is missing, and 0.0 is passed as the fallback for each parsed coordinate.
        val choiceValue = ZCBaseUtil.getUserObject("choiceValue") as ZCRecordValue?
        initialLoc = LatLng(JSONParserKt.parseDoubleValue(choiceValue!!.latitude, 0.0),
                JSONParserKt.parseDoubleValue(choiceValue.longitude, 0.0))
        isFindLocation = false
        setInitialLoc()
    }

    private fun initializeMap() {
        val mapView = supportFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment
        mapView.getMapAsync { googleMap ->
            this@AdjustLocationForAddressActivity.googleMap = googleMap
            // If no map instance is delivered, a toast is shown and no map listeners are
            // installed.
            if (googleMap == null) {
                ZCToast.makeText(applicationContext,
                        resources.getString(R.string.mapview_message_unabletocreatemaps),
                        Toast.LENGTH_SHORT).show()
            } else {
                setMapboxMap()
            }
        }
    }

    /**
     * Acts only when both the map and initialLoc are set, so of the two calls, the one made after
     * both exist is the one that works. The camera animates over 1000 ms to zoom 16, north-up and
     * flat, and the text shows the unrounded starting coordinates.
     */
    private fun setInitialLoc() {
        if (initialLoc != null && googleMap != null) {
            val position = CameraPosition.Builder()
                    .target(initialLoc)
                    .zoom(16f)
                    .bearing(0f)
                    .tilt(0f)
                    .build()
            googleMap!!.animateCamera(CameraUpdateFactory
                    .newCameraPosition(position), 1000, null)
            latLngLayout!!.visibility = View.VISIBLE
            setLatLng(initialLoc!!)
            // To prevent from zooming out beyond 13.5
            val minZoomLevel = 13.5f
            googleMap!!.setMinZoomPreference(minZoomLevel)
        }
    }

    private fun setMapboxMap() {
        setInitialLoc()
        // Returning true consumes marker taps, so tapping the current-location marker does not
        // recentre the camera or open an info window.
        googleMap!!.setOnMarkerClickListener { true }
        googleMap!!.setOnCameraIdleListener {
            if (isGetLocation) {
                // lastKnownLocation keeps the unrounded target. Only the displayed values are
                // rounded here, and the result string rounds again on its own.
                lastKnownLocation = googleMap!!.cameraPosition.target
                var latitudeVal = lastKnownLocation!!.latitude
                var longitudeVal = lastKnownLocation!!.longitude
                //For rounding then construct the LatLng with rounded Values
                latitudeVal = ZCBaseUtil.roundOffValue(latitudeVal)
                longitudeVal = ZCBaseUtil.roundOffValue(longitudeVal)
                setLatLng(LatLng(latitudeVal, longitudeVal))
            } else {
                isGetLocation = true
            }
        }

        // Always finishes with RESULT_OK. If the camera never settled after the first idle event,
        // lastKnownLocation is null and the intent carries no "LAT_LONG" extra. Otherwise, rounded
        // values a and b give the string "a, b".
        updateLocationView!!.setOnClickListener {
            val locationIntent = Intent()
            lastKnownLocation?.let {
                val latLngValue = StringBuilder()
                val latitude = ZCBaseUtil.roundOffValue(it.latitude)
                latLngValue.append(latitude)
                latLngValue.append(", ")
                val longitude = ZCBaseUtil.roundOffValue(it.longitude)
                latLngValue.append(longitude)
                locationIntent.putExtra("LAT_LONG", latLngValue.toString())
            }
            setResult(RESULT_OK, locationIntent)
            finish()

        }
    }

    /**
     * String concatenation uses the Double text form, so a latitude of 12.5 shows as "12.5".
     */
    private fun setLatLng(latLngCur: LatLng) {
        latTextView!!.text = "" + latLngCur.latitude
        lngTextView!!.text = "" + latLngCur.longitude
    }

    /**
     * Both arguments are stored in fields first so that the later result callbacks can rerun this
     * with the same values. If checkAppPermission returns false, nothing starts here, and the flow
     * resumes from onRequestPermissionsResult or onActivityResult.
     */
    private fun showPermissionDialogIfGeolocationEnabled(locationPermissionRequestMode: Int,
                                                         isActivityOnLoadBooleanValueForMCLocation: Boolean) {
        this.locationPermissionRequestMode = locationPermissionRequestMode
        this.isActivityOnLoadBooleanValueForMCLocation = isActivityOnLoadBooleanValueForMCLocation
        if (AppPermissionsUtil.checkAppPermission(this, null, 102,
                        locationPermissionRequestMode, true)) {
            mLocation = initializeMCLocation()
            if (mLocation != null) {
                mLocation!!.startLocationUpdates(locationListenerInterface, isActivityOnLoadBooleanValueForMCLocation)
            }
        }
    }

    /**
     * Does nothing without a map or a location. Otherwise it plots the marker first and then
     * animates the camera to the fix at zoom 16 over 1000 ms.
     */
    internal fun goToCurrentLocation(location: Location?) {
        if (googleMap != null && location != null) {
            plotLocationOnMap(location.latitude, location.longitude)
            val position = CameraPosition.Builder()
                    .target(LatLng(location.latitude, location.longitude))
                    .zoom(16f)
                    .bearing(0f)
                    .tilt(0f)
                    .build()
            googleMap!!.animateCamera(CameraUpdateFactory
                    .newCameraPosition(position), 1000, null)
        }
    }

    /**
     * The previous marker is removed first so that at most one current-location marker is shown.
     * The 0.5, 0.5 anchor centres the icon on the coordinate.
     */
    private fun plotLocationOnMap(latitude: Double, longitude: Double) {
        if (googleMap != null) {
            currentLocMarker?.remove()
            currentLocMarker = googleMap!!.addMarker(MarkerOptions()
                    .position(LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location))
                    .anchor(0.5f, 0.5f)
                    .visible(true))
        }
    }

    /**
     * Switching between offline and online mode has no effect on this screen.
     */
    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for this request code reruns the permission flow, using the stored mode
        // and flag. Any other result leaves location updates off.
        if (requestCode == 9339) {
            if (resultCode == RESULT_OK) {
                showPermissionDialogIfGeolocationEnabled(locationPermissionRequestMode,
                        isActivityOnLoadBooleanValueForMCLocation)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var allPermissionGranted = true
        // Any denied entry clears the flag. An empty grantResults array leaves it true, so request
        // code 210 would still restart the flow.
        for (permission in grantResults) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                allPermissionGranted = false
                break
            }
        }
        if (requestCode == 210) {
            if (allPermissionGranted) {
                showPermissionDialogIfGeolocationEnabled(210,
                        isActivityOnLoadBooleanValueForMCLocation)
            }
        }
    }

    /**
     * The back/cancel layout calls onBackPressed. Leaving that way sets no result, so the caller
     * receives the default RESULT_CANCELED.
     */
    fun setListenerForToolbarButtons(mToolbar: Toolbar?) {
        if (mToolbar != null) {
            val backCancelLayout = mToolbar.findViewById<View>(R.id.backCancelActionLayout) as RelativeLayout
            backCancelLayout.setOnClickListener { onBackPressed() }
        }
    }

    /**
     * Nothing extra is saved. After recreation, onCreate reads initialLoc again from the
     * "choiceValue" user object and recentres the map there.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)
    }
}
