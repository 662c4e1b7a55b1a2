package com.zoho.creator.ui.base;

import android.content.Context;

import java.util.HashMap;

/**
 * Where the app registers the helpers of its UI modules (form, report, page, application, project)
 * so that each module reaches the others without depending on them. Also counts the activities in
 * the foreground.
 */
public class ZCBaseDelegate {

    private static final HashMap<Class<?>, Object> helpers = new HashMap<>();
    private static Context applicationContext;
    private static int resumedActivities = 0;
    private static String currentLanguage;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ZCBaseUtil.setApplicationContext(applicationContext);
    }

    public static <T> void setUIModuleHelper(Class<T> helperClass, T helper) {
        helpers.put(helperClass, helper);
    }

    /** The registered helper, or null when none is. */
    @SuppressWarnings("unchecked")
    public static <T> T getHelper(Class<T> helperClass) {
        return (T) helpers.get(helperClass);
    }

    public static void activityResumed() {
        resumedActivities++;
    }

    public static void activityPaused() {
        if (resumedActivities > 0) {
            resumedActivities--;
        }
    }

    /** The language chosen in the app's settings, or null to follow the device. */
    public static String getCurrentLanguage() {
        return currentLanguage;
    }
}
