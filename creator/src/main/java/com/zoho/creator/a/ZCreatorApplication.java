/*
 * Sets the static delegate first, so code reached from the rest of onCreate can already use it. It
 * then installs the sign-in and mobile-interface helpers, loads the shake-feedback setting and
 * applies the dark-mode preference, all before the app configuration runs.
 */
package com.zoho.creator.a;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zoho.creator.framework.utils.ZOHOCreator;

/**
 * The creator app's process: it installs the sign-in helper and runs the app configuration before
 * any screen starts. The flags tell which flavour the configuration found.
 */
public class ZCreatorApplication extends Application {
    /**
     * Null until onCreate runs; SharedPreferencesUtil and UIProjectHelperImpl reach the
     * application through it.
     */
    public static ZCreatorApplication delegate;
    public static boolean isCodeSignedApp;
    public static boolean isCustomizedPortalApp;
    public static boolean isPortalDetailsFromFile;

    /**
     * Read from preferences once at start; the setter changes only this in-memory value.
     */
    private boolean isShakeFeedbackEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        delegate = this;
        ZOHOCreator.INSTANCE.setOAuthHelper(new OAuthHelperImplementation());
        ZOHOCreator.INSTANCE.setMobileInterface(new MobileInterfaceImpl());
        isShakeFeedbackEnabled = getSharedPreferences("SHAKE_FEEDBACK_PREFERENCES", Context.MODE_PRIVATE).getBoolean("IS_SHAKE_FEEDBACK_ENABLED", false);
        MobileUtilNew.applyDarkModePreference(this);
        ZCAppConfiguration.initializeAppConfigurationSettings(this);
    }

    public boolean isAccerlerometerAvailable() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // False when there is no sensor service or no accelerometer.
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public boolean isShakeFeedbackEnabled() {
        return isShakeFeedbackEnabled;
    }

    public void setShakeFeedbackEnabled(boolean shakeFeedbackEnabled) {
        isShakeFeedbackEnabled = shakeFeedbackEnabled;
    }
}
