/*
 * Reports the device location to the listeners of one activity through the platform
 * LocationManager. startLocationUpdates registers a listener. If location is switched off, it
 * opens the location settings; otherwise it can first pass on the last known fix and then asks for
 * updates from the GPS or network provider. Each fix goes through platformListener into
 * dispatchLocation, which gives every listener exactly one callback for it. Updates stop when the
 * listener list becomes empty and on pause or disconnect. The activity has to forward its pause,
 * resume and result events so that updates stop, start again, or start after the settings screen.
 */
package com.zoho.creator.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's location for one activity, through the platform location service. Listeners get
 * each fix; when location is switched off the user is asked to switch it on (request 9339), and a
 * fix from a mock provider is reported as such.
 */
public class MCLocation {

    /**
     * For each dispatched location, a listener gets exactly one of onLocationChanged,
     * onMockLocationEnabled or onLocationUnAvailable. A failed request calls onConnectionFailed
     * instead.
     */
    public interface MCLocationListener {
        void onLocationRequestStart();

        void onLocationChanged(Location location);

        void onGPSEnableRequestCanceled();

        void onStopLocationUpdates();

        void onConnectionFailed();

        void onMockLocationEnabled();

        void onLocationUnAvailable();
    }

    private final Activity activity;
    private final LocationManager locationManager;
    private final List<MCLocationListener> listeners = new ArrayList<>();
    /**
     * This flag keeps requestUpdates from registering platformListener twice, and it tells
     * stopUpdates whether there is anything to remove.
     */
    private boolean isUpdating = false;

    /**
     * Only location fixes are used; changes in provider status, enabling and disabling are
     * ignored.
     */
    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            dispatchLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private MCLocation(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public static MCLocation initializeMCLocation(Activity activity) {
        return new MCLocation(activity);
    }

    /** True when the device has a location service at all. */
    public static boolean checkPlayServices(Context context) {
        // This only checks that the system location service exists; it makes no call to Google
        // Play services.
        return context.getSystemService(Context.LOCATION_SERVICE) != null;
    }

    /** Asks the user to switch mock locations off, with a way to the developer settings. */
    public static void showAlertDialogForDisablingMockLocation(final Activity activity, final int requestCode) {
        final AlertDialog dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(activity, "",
                activity.getString(R.string.mapview_message_disablemocklocation), activity.getString(R.string.ui_label_settings));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            // A request code of -1 opens the developer settings without waiting for a result.
            if (requestCode != -1) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
            dialog.dismiss();
        });
    }

    private boolean isLocationEnabled() {
        // A missing LocationManager counts as location switched off. Either the GPS or the network
        // provider being on is enough.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Adds [listener] and starts the updates; [useLastKnownLocation] first hands on the last fix known. */
    public void startLocationUpdates(MCLocationListener listener, boolean useLastKnownLocation) {
        // The same listener is never added twice, but onLocationRequestStart is still called on
        // every call.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        listener.onLocationRequestStart();
        if (locationManager == null) {
            listener.onConnectionFailed();
            return;
        }
        if (!isLocationEnabled()) {
            // The listener stays registered, so onActivityResult with request code 9339 can start
            // the updates once the user returns.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 9339);
            return;
        }
        if (useLastKnownLocation) {
            Location last = lastKnownLocation();
            if (last != null) {
                dispatchLocation(last);
                // A listener may remove itself while it handles the last fix. In that case
                // dispatchLocation has already stopped the updates and no new request is made.
                if (listeners.isEmpty()) {
                    return;
                }
            }
        }
        requestUpdates();
    }

    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        try {
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A GPS fix is preferred and a network fix is the fallback. A missing location
            // permission gives null, and the code then goes on to requestUpdates.
            return gps != null ? gps : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates() {
        if (isUpdating) {
            return;
        }
        try {
            // The GPS provider is used when it is on, otherwise the network provider. Updates come
            // at intervals of 1000 ms or more, with no minimum distance, and run on the main
            // looper.
            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            locationManager.requestLocationUpdates(provider, 1000L, 0f, platformListener, Looper.getMainLooper());
            isUpdating = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // The loop runs over a copy, so a listener can remove itself during its callback
            // without breaking the loop.
            for (MCLocationListener listener : new ArrayList<>(listeners)) {
                listener.onConnectionFailed();
            }
        }
    }

    private void dispatchLocation(Location location) {
        boolean isMock = location != null && location.isMock();
        for (MCLocationListener listener : new ArrayList<>(listeners)) {
            // A null location makes every listener get onLocationUnAvailable. A mock fix is never
            // passed on as a location.
            if (location == null) {
                listener.onLocationUnAvailable();
            } else if (isMock) {
                listener.onMockLocationEnabled();
            } else {
                listener.onLocationChanged(location);
            }
        }
        // When the last listener removes itself during dispatch, the platform updates end here.
        if (listeners.isEmpty()) {
            stopUpdates();
        }
    }

    private void stopUpdates() {
        if (isUpdating && locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
        // The flag is reset even when there is no manager, so a later requestUpdates can register
        // again.
        isUpdating = false;
    }

    public void removeLocationListener(MCLocationListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stopUpdates();
        }
    }

    public boolean isAnyLocationListenerRegistered() {
        return !listeners.isEmpty();
    }

    public void disconnectLocationUpdates() {
        stopUpdates();
        // Unlike onActivityPause, this also drops the listeners, so onActivityResume will not
        // start the updates again.
        listeners.clear();
    }

    public void onActivityPause() {
        // The listeners are kept, so onActivityResume can request updates again.
        stopUpdates();
    }

    public void onActivityResume() {
        // On resume the updates start again only when location is on; the user is not sent to the
        // settings from here.
        if (!listeners.isEmpty() && isLocationEnabled()) {
            requestUpdates();
        }
    }

    /** The answer to the request to switch location on (9339, 9340). */
    public void onActivityResult(int requestCode, int resultCode) {
        // Any other request code is left to the activity's own handling.
        if (requestCode != 9339 && requestCode != 9340) {
            return;
        }
        if (isLocationEnabled()) {
            requestUpdates();
        } else {
            // Listeners stay registered after a refusal; each one decides whether to stop or try
            // again.
            for (MCLocationListener listener : new ArrayList<>(listeners)) {
                listener.onGPSEnableRequestCanceled();
            }
        }
    }
}
