/*
 * Holds app-wide state reachable from anywhere: the instance stored in onCreate, static flags and
 * counters, the user's scope, the scope in use, and the latest created or resumed activity. The
 * lifecycle callbacks that onCreate registers keep that activity current.
 */
package com.zoho.zohopulse.volley;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application: a reachable singleton, the activity on screen, the scope (network) in use and
 * the counts the drawer shows, which push messages update.
 */
public class AppController extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set only in onCreate, so getInstance returns null before the application is created.
     */
    private static AppController mInstance;

    public static boolean isCommentDetailThreadView = true;
    public static boolean isCommentDetailRecentView = false;

    public static int awaitingRequestsCount = 0;
    public static int awaitingModerationCount = 0;
    public static int awaitingModerationPostCount = 0;
    public static int underModerationCount = 0;
    public static int reportPostsCount = 0;
    public static int reportUsersCount = 0;

    /** The user's own scope, as the server named it at sign-in. */
    public String scopeID = "";
    /**
     * Never null, because the setter turns null into an empty string.
     */
    private String currentScopeId = "";
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public String getCurrentScopeId() {
        return currentScopeId;
    }

    public void setCurrentScopeId(String currentScopeId) {
        this.currentScopeId = currentScopeId == null ? "" : currentScopeId;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming records the activity again, so returning to an earlier screen makes it current
        // once more.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only if the destroyed activity is the recorded one. When B finishes over A, A
        // resumes before B is destroyed, and this check keeps A.
        if (currentActivity == activity) currentActivity = null;
    }
}
