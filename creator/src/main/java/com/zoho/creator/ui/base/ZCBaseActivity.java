/*
 * Gives the app's activities a shared base that keeps global state in step with the activity
 * lifecycle. On create it aligns the dark-theme flag with the device night mode and records the
 * network state and font scale. On resume and pause it registers the activity with ZCBaseUtil and
 * ZCBaseDelegate, shows or hides the report floating button, and starts or stops shake detection.
 * Offline mode comes from a forced flag and the last recorded network state; a change redraws a
 * CustomSupportToolbar given through setSupportActionBar and is passed to
 * onToggleOfflineAndOnlineMode and to each ZCFragment. Two sets of fields snapshot the
 * application, component, form, report and HTML view held by ZOHOCreator so they can be pushed
 * back later, and activity and permission results are routed to stored callbacks and the location
 * helper.
 */
package com.zoho.creator.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.form.ZCForm;
import com.zoho.creator.framework.model.components.page.ZCHtmlView;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback;
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;
import com.zoho.creator.ui.base.storage.StorageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Abstract, so each screen subclasses it and may override hooks such as
 * onToggleOfflineAndOnlineMode, onActivityFontScaleChange or cancelCurrentTask.
 */
public abstract class ZCBaseActivity extends AppCompatActivity {
    /**
     * Static, so every activity shares it: the value written by the most recently created
     * activity, or by the last toggleOfflineAndOnlineModeOnNetworkChange call, is what each
     * activity applies in onResume. It starts as true.
     */
    private static boolean isNetworkAvailableInLoadedActivityOnCreate = true;
    /**
     * An instance of a subclass is handed to StorageManager.handleActionResult on every activity
     * result, so file results can reach saved input.
     */
    public static abstract class SavedInputStateForResult {
        
    }
    /**
     * Last network state applied by toggleOfflineAndOnlineMode or setIsOfflineMode; with
     * isForceOfflineMode it defines isOfflineMode.
     */
    private boolean isNetworkAvailableWhenSwitchingBtwOfflineAndOnlineMode=true;
    private boolean isForceOfflineMode=false;
    /**
     * When false, onResume and toggleOfflineAndOnlineModeOnNetworkChange leave the offline state
     * and toolbar untouched.
     */
    private boolean isActivityCanChangeToOfflineMode=true;
    private MCLocation mcLocation=null;
    /**
     * Selects how location results 9339 and 9340 are handled in onActivityResult: the webview path
     * runs LoadWebViewActivity.callback or releases the location helper, the other path may show a
     * GPS alert.
     */
    private boolean isForWebview=true;
    private boolean isGPSEnableDialogShownToUser;
    private boolean isRTLEnabled=false;
    /**
     * Holds -1 until a code is set; only stored and returned here.
     */
    private int currentCustomDialogPermissionRequestCode=-1;
    /**
     * Empty by default; subclasses override it.
     */
    public void cancelCurrentTask() {

    }
    /**
     * These three are created together on the first registerShakeFeedbackListener call, and only
     * when shake feedback is enabled; mSensorManager stays null otherwise, which both register and
     * unregister test.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    /**
     * Read from the IS_FEEDBACK_FORM intent extra in onCreate and passed to the shake action.
     */
    private boolean isFeedbackForm=false;
    /**
     * Guards the snapshot restore in onDestroy and onBackPressed; cleared once a restore happens.
     */
    private boolean isNotificationFlow=false;
    /**
     * The context given to attachBaseContext before any language wrapping.
     */
    private Context primaryBaseContext;
    /**
     * Font scale the activity's resources were last set to, starting at 1;
     * checkForFontScaleChanges compares the device scale against it.
     */
    private float activityFontscale =1f;
    /**
     * Created on the first addOutsideTouchTarget call; while null, dispatchTouchEvent skips the
     * outside-touch check.
     */
    private List<OutsideTouchTarget> outsideTouchTargets;
    /**
     * Reused by dispatchTouchEvent so no Rect is allocated on each touch down.
     */
    private Rect rect;
    private SavedInputStateForResult savedInputStateForResult;
    /**
     * Callback for a pending permission request, answered once by request code 9341 in
     * onActivityResult or 211 in onRequestPermissionsResult.
     */
    private AppPermissionRequestCallback appPermissionRequestCallback;
    /**
     * Code passed to AppPermissionsUtil.checkAppPermission when result 9341 arrives.
     */
    private int appPermissionCode;
    /**
     * Created lazily by addActivityLifecycleListener; each listener is called once and the list
     * cleared in onDestroy.
     */
    public List<ActivityLifecycleListener> mActivityLifecycleListeners;

    public interface ActivityLifecycleListener{
        void onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reads the system font scale setting, defaulting to 1 when it is absent.
        activityFontscale = Settings.System.getFloat(getContentResolver(),Settings.System.FONT_SCALE, 1f);

        /**
         * Setting layout direction in context
         */
        ZCBaseUtil.setLayoutDirectionInContext(this);

        // Cached here because onConfigurationChanged reapplies this direction to each new
        // configuration.
        isRTLEnabled=ZCBaseUtil.isRTL(this);

        // Read before the flag is overwritten so a mismatch with the device can be detected.
        // Example: app light (false) and device night mode on, so the flag becomes true, the
        // values differ, layout type is reset to 1 and dashboard changes are reapplied if that
        // theme was active.
        boolean isAppInDarkMode = ZCTheme.INSTANCE.isDarkThemeApplied();
        // Masking uiMode keeps only the night bits, so other mode bits such as the device type do
        // not affect the test.
        boolean isDeviceInDarkMode = ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        if(isDeviceInDarkMode){
            ZCTheme.INSTANCE.setApplyDarkTheme(true);
        }
        else{
            ZCTheme.INSTANCE.setApplyDarkTheme(false);
        }
        if(isAppInDarkMode!=ZCTheme.INSTANCE.getApplyDarkTheme()){
            boolean isDashboardThemeApplied = ZCTheme.INSTANCE.isDashBoardTheme();
            ZCTheme.INSTANCE.setLayoutType(1);
            if(isDashboardThemeApplied){
                ZCTheme.INSTANCE.setDashboardThemeRelatedChanges();
            }
        }
        // isInMultiWindowMode exists only from API 24, so older devices skip the initial report to
        // the project helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            UIProjectHelper uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);
            uiProjectHelper.onMultiWindowModeChanged(isInMultiWindowMode());
        }

        Intent intent=getIntent();
        // Overwrites the static flag, which every other activity then applies on its next
        // onResume.
        isNetworkAvailableInLoadedActivityOnCreate = ZCBaseUtil.isNetworkAvailable(this);
        isFeedbackForm = intent.getBooleanExtra("IS_FEEDBACK_FORM", false);
        // When opened from a URL, the component that is current at creation is saved in
        // openUrlZCComponent.
        if(intent.getBooleanExtra("isComponentOpenedFromOpenUrl", false)) {
            openUrlZCComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
        }
    }

    /**
     * Called from toggleOfflineAndOnlineMode after the state fields change and before fragments
     * are told; empty by default.
     */
    protected void onToggleOfflineAndOnlineMode(boolean isOfflineMode, boolean isNetworkAvailable) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the report floating button while this activity is in the background; onResume
        // shows it again.
        ReportModuleUIHelper reportModuleUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
        reportModuleUIHelper.showHideFloatingButton(false);
        ZCBaseUtil.setActivity(this);
        ZCBaseDelegate.activityPaused();

        // Location updates pause with the activity and resume in onResume.
        if(mcLocation!=null) {
            mcLocation.onActivityPause();
        }
        unRegisterShakeFeedbackListener();
    }

    /**
     * Does nothing when the sensor manager was never created.
     */
    public void unRegisterShakeFeedbackListener() {
        if(mSensorManager!=null) {
            mSensorManager.unregisterListener(mShakeDetector);
        }
    }

    /**
     * Builds the detector once and later calls only re-register it. If shake feedback is off at
     * the first call, mShakeDetector stays null and the next call checks the setting again.
     */
    public void registerShakeFeedbackListener() {
        if(mShakeDetector==null){
            boolean isShakeFeedbackEnabled=ZCBaseDelegate.getHelper(UIProjectHelper.class).isShakeFeedbackEnabled();
            if(isShakeFeedbackEnabled) {
                // ShakeDetector initialization
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                mAccelerometer = mSensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                mShakeDetector = new ShakeDetector();
                // Each shake calls the project helper with this activity and the feedback-form
                // flag.
                mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

                    @Override
                    public void onShake(int count) {
                        UIProjectHelper helper = ZCBaseDelegate.getHelper(UIProjectHelper.class);
                        helper.onShakeAction(ZCBaseActivity.this, isFeedbackForm);
                    }
                });
            }
        }
        // Registered at normal delay; onPause unregisters it so the sensor is not held while in
        // the background.
        if(mSensorManager!=null) {
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        UIProjectHelper uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);
        // Same report as the one in onCreate, sent whenever the system reports a multi-window
        // change.
        uiProjectHelper.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ZCBaseUtil.setActivity(this);
        ReportModuleUIHelper reportModuleUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
        reportModuleUIHelper.showHideFloatingButton(true);
        ZCBaseDelegate.activityResumed();

        // Applies the static network flag, which another activity may have changed since, but only
        // when a CustomSupportToolbar is set and offline switching is allowed.
        if(activityToolbar!=null && activityToolbar instanceof CustomSupportToolbar && isActivityCanChangeToOfflineMode) {
            toggleOfflineAndOnlineModeOnNetworkChange(ZCBaseActivity.isNetworkAvailableInLoadedActivityOnCreate);
        }


        // Picks up font scale changes made while the activity was in the background.
        checkForFontScaleChanges();
        if (mcLocation != null) {
            mcLocation.onActivityResume();
        }

        // Shake listening starts only when the project setting is on and the
        // IS_SHAKE_FEEDBACK_DISABLED extra is absent or false.
        boolean isShakeFeedbackDisabled=getIntent().getBooleanExtra("IS_SHAKE_FEEDBACK_DISABLED", false);
        boolean isShakeFeedbackEnabled=ZCBaseDelegate.getHelper(UIProjectHelper.class).isShakeFeedbackEnabled();
        if(!isShakeFeedbackDisabled && isShakeFeedbackEnabled) {
            registerShakeFeedbackListener();
        }
    }

    // Restores the saved zc objects as the current ones
    public void setCurrentZCObjects(){
        // Pushes the snapshot taken by setActivityZCObjects back into ZOHOCreator; onDestroy and
        // onBackPressed call this in the notification flow.
        ZOHOCreator.INSTANCE.setCurrentApplication(zcApp);
        ZOHOCreator.INSTANCE.setCurrentComponent(zcComp);
        ZOHOCreator.INSTANCE.setCurrentForm(zcForm);
        ZOHOCreator.INSTANCE.setCurrentView(zcReport);
        ZOHOCreator.INSTANCE.setCurrentHtmlView(zcHtmlView);

        // Cleared so a later 333 result finds zcApp null and does not restore again.
        zcApp = null;
        zcComp = null;
        zcForm = null;
        zcReport = null;
    }
    /* Variables used to save the zc objects so they can be restored later */
    private ZCApplication zcApp = null;
    private ZCComponent zcComp = null;
    private ZCForm zcForm = null;
    private ZCReport zcReport = null;
    private ZCHtmlView zcHtmlView = null;
    /**
     * Snapshots the current ZOHOCreator objects; they are pushed back by setCurrentZCObjects or by
     * request code 333 in onActivityResult.
     */
    public void setActivityZCObjects(){
        ZOHOCreator zohoCreator = ZOHOCreator.INSTANCE;
        zcApp =  zohoCreator.getCurrentApplication();
        zcComp = zohoCreator.getCurrentComponent();
        zcForm = zohoCreator.getCurrentForm();
        zcReport = zohoCreator.getCurrentView();
        zcHtmlView = zohoCreator.getCurrentHtmlView();
    }
    // To set the previous zc objects
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StorageManager storageManager = StorageManager.INSTANCE;
        // StorageManager sees every result first; if it claims the result, none of the
        // request-code branches below run.
        boolean isFileResultHandled = storageManager.handleActionResult(
                this, requestCode, resultCode, data, savedInputStateForResult);
        if(isFileResultHandled){
            return;
        }

        // Request code 333 restores the snapshot only if one was taken, which is tested through
        // zcApp.
        if(requestCode == 333){
            if(zcApp!=null) {
                ZOHOCreator.INSTANCE.setCurrentApplication(zcApp);
                ZOHOCreator.INSTANCE.setCurrentComponent(zcComp);
                ZOHOCreator.INSTANCE.setCurrentForm(zcForm);
                ZOHOCreator.INSTANCE.setCurrentView(zcReport);
                ZOHOCreator.INSTANCE.setCurrentHtmlView(zcHtmlView);

                zcApp = null;
                zcComp = null;
                zcForm = null;
                zcReport = null;
            }
        }else if(requestCode == 9339){
            if(mcLocation!=null){
                mcLocation.onActivityResult(requestCode,resultCode);
                if(resultCode==Activity.RESULT_OK){
                    if(isForWebview){
                        LoadWebViewActivity.callback();
                    }
                }
                else{
                    if(!isForWebview){
                        ZCBaseUtil.showAlertDialog(this,getResources().
                            getString(R.string.form_submit_message_enableGPStosubmittheform),"");
                    }
                    else{
                        destroyMCLocation(false);
                    }
                }
            }
        }else if(requestCode == 9340){
            if(mcLocation!=null){
                mcLocation.onActivityResult(requestCode,resultCode);
                if(isForWebview){
                    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if(!gpsEnabled){
                        destroyMCLocation(false);
                    }
                    else{
                        LoadWebViewActivity.callback();
                    }
                }
            }
        }
        else if (requestCode == 9341) {
            if (appPermissionRequestCallback != null) {
                if (AppPermissionsUtil.checkAppPermission(this, null, appPermissionCode, -1, false)) {
                    appPermissionRequestCallback.onPermissionGranted();
                } else {
                    appPermissionRequestCallback.onPermissionRequestDenied();
                }
                setAppPermissionRequestCallback(null, -1);
            }
        }else if (requestCode == 22) {
            finish();
        }
    }

    public void toggleOfflineAndOnlineModeOnNetworkChange(boolean isNetworkAvailableInCurrentActivityOnCreate){
        // Stored before the guard, so other activities pick up the value on their next onResume
        // even when this activity's toolbar check fails.
        isNetworkAvailableInLoadedActivityOnCreate=isNetworkAvailableInCurrentActivityOnCreate;
        if(activityToolbar!=null && activityToolbar instanceof CustomSupportToolbar && isActivityCanChangeToOfflineMode) {
            CustomSupportToolbar customSupportToolbar = (CustomSupportToolbar) activityToolbar;

            toggleOfflineAndOnlineMode(this.isForceOfflineMode, isNetworkAvailableInCurrentActivityOnCreate);
        }
    }

    private Toolbar activityToolbar=null;
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        activityToolbar=toolbar;
        super.setSupportActionBar(toolbar);
    }

    /**
     * Acts only when the network value or forced flag differs from the stored pair. Example:
     * stored (false, true) is online; a call with (false, false) differs, isNowOffline is true and
     * current is false, so the toolbar is redrawn and hooks are told offline. Hooks and fragments
     * are told on any change, the toolbar only when offline state flips.
     */
    public void toggleOfflineAndOnlineMode(boolean isForceOfflineMode, boolean isNetworkAvailable){
        // Must be read before the fields are overwritten below.
        boolean isCurrentlyOffline = isOfflineMode();
        boolean isNowOffline = isForceOfflineMode || !isNetworkAvailable;
        if(isNetworkAvailable!=isNetworkAvailableWhenSwitchingBtwOfflineAndOnlineMode || isForceOfflineMode!=this.isForceOfflineMode){
            this.isForceOfflineMode=isForceOfflineMode;
            this.isNetworkAvailableWhenSwitchingBtwOfflineAndOnlineMode = isNetworkAvailable;
            if (isCurrentlyOffline != isNowOffline) {
                if(activityToolbar!=null && activityToolbar instanceof CustomSupportToolbar) {
                    CustomSupportToolbar customSupportToolbar = (CustomSupportToolbar) activityToolbar;
                    ZCBaseUtil.changeToolbarDrawable(this, activityToolbar,
                            customSupportToolbar.getIsLineDrawnAtBottom(),customSupportToolbar.getIsHideShadowIfAvailable());
                }
            }
            onToggleOfflineAndOnlineMode(isNowOffline, isNetworkAvailable);
            // Covers only fragments held directly by the support fragment manager; child fragments
            // nested inside them are not reached here.
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for(int i =0;i<fragmentList.size();i++){
                Fragment fragment = fragmentList.get(i);
                if(fragment instanceof ZCFragment){
                    ZCFragment zcFragment = (ZCFragment) fragment;
                    zcFragment.onToggleOfflineAndOnlineMode(isNowOffline,isNetworkAvailable);
                }
            }
        }
    }

    public boolean isOfflineMode() {
        // Offline when forced, or when the last recorded network state was unavailable.
        return isForceOfflineMode || !isNetworkAvailableWhenSwitchingBtwOfflineAndOnlineMode;
    }
    /**
     * Sets both fields with no toolbar redraw or notifications, so a later toggle with the same
     * values does nothing.
     */
    public void setIsOfflineMode(boolean isForceOfflineMode, boolean isNetworkAvailable){
        this.isForceOfflineMode=isForceOfflineMode;
        this.isNetworkAvailableWhenSwitchingBtwOfflineAndOnlineMode = isNetworkAvailable;
    }

    public void setIsActivityCanChangeToOfflineMode(boolean isActivityCanChangeToOfflineMode){
        this.isActivityCanChangeToOfflineMode = isActivityCanChangeToOfflineMode;
    }
    public boolean isActivityCanChangeToOfflineMode(){
        return this.isActivityCanChangeToOfflineMode;
    }

    /**
     * Creates the location helper once and returns the same one on later calls.
     */
    public MCLocation initializeMCLocation(){
        if(this.mcLocation==null){
            mcLocation = MCLocation.initializeMCLocation(this);
        }
        return mcLocation;
    }

    protected MCLocation getMCLocation(){
        return mcLocation;
    }

    /**
     * With false, the helper is kept while any location listener is registered; onDestroy passes
     * true to always disconnect and drop it.
     */
    public void destroyMCLocation(boolean isForceKillRequired){
        if(mcLocation!=null) {
            if(isForceKillRequired || !(mcLocation.isAnyLocationListenerRegistered())) {
                mcLocation.disconnectLocationUpdates();
                mcLocation = null;
            }
        }
    }

    protected void setForWebview(boolean isForWebview) {
        this.isForWebview=isForWebview;
    }

    @Override
    protected void onDestroy() {
        // Listeners run before super.onDestroy, and the list is cleared so none is called twice.
        if(mActivityLifecycleListeners != null) {
            for (ActivityLifecycleListener listener : mActivityLifecycleListeners) {
                listener.onDestroy();
            }
            mActivityLifecycleListeners.clear();
        }
        super.onDestroy();
        destroyMCLocation(true);

        // Clears the shared reference only if it still points here, so a newer activity registered
        // in between is kept.
        if(ZCBaseUtil.getActivity()==this){
            ZCBaseUtil.setActivity(null);
        }
        if(isNotificationFlow){
            if(ZCBaseDelegate.getHelper(ApplicationUIHelper.class).isSetCurrentApplicationFromNotification(this)){
                setCurrentZCObjects();
                isNotificationFlow=false;
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        primaryBaseContext = newBase;
        // Wraps the context with the current language only above API 25 and when a non-empty
        // language is set; the unwrapped context is kept either way.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && ZCBaseDelegate.getCurrentLanguage()!=null && !ZCBaseDelegate.getCurrentLanguage().isEmpty()){
            super.attachBaseContext(ZCContextWrapper.wrap(newBase,ZCBaseDelegate.getCurrentLanguage()));
        }
        else {
            super.attachBaseContext(newBase);
        }
    }

    public Context getPrimaryBaseContext(){
        return primaryBaseContext;
    }

    public boolean isNotificationFlow() {
        return isNotificationFlow;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllPermissionsGranted = grantResults.length > 0;
        // Any request that includes the storage write permission, granted or denied, triggers
        // cleanup of old file directories, at most once per result.
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                StorageUtil.deleteOldFileDirectories(this);
                break;
            }
        }
        // An empty grantResults array (an interrupted request) counts as denied. The loop stops at
        // the first denial.
        for (int i : grantResults) {
            isAllPermissionsGranted = i == PackageManager.PERMISSION_GRANTED;
            if (!isAllPermissionsGranted) {
                break;
            }
        }
        // Request 211 answers and clears the stored callback; appPermissionCode is left as it was.
        if (requestCode == 211) {
            if (appPermissionRequestCallback != null) {
                if (isAllPermissionsGranted) {
                    appPermissionRequestCallback.onPermissionGranted();
                } else {
                    appPermissionRequestCallback.onPermissionRequestDenied();
                }
                appPermissionRequestCallback = null;
            }
        }
    }

    /**
     * A second snapshot, separate from the zcApp fields, that also keeps the section list; the
     * flag marks it as valid.
     */
    private boolean isOldZCObjectsSet=false;
    private ZCApplication oldzcApp = null;
    private ZCComponent oldzcComp = null;
    private ZCForm oldzcForm = null;
    private ZCReport oldzcReport = null;
    private ZCHtmlView oldzcHtmlView = null;
    private Calendar oldCalObject = null;
    private List<ZCSection> oldSectionList = null;

    /**
     * A second call overwrites the earlier snapshot.
     */
    public void storeOldZCObjects() {
        isOldZCObjectsSet = true;

        ZOHOCreator zohoCreator = ZOHOCreator.INSTANCE;
        oldzcApp = zohoCreator.getCurrentApplication();
        oldzcComp = zohoCreator.getCurrentComponent();
        oldzcForm = zohoCreator.getCurrentForm();
        oldzcReport = zohoCreator.getCurrentView();
        oldzcHtmlView = zohoCreator.getCurrentHtmlView();
        oldSectionList = zohoCreator.getCurrentSectionList();
    }

    public void resetOldZCObjects() {
        // The flag is cleared, so a second reset does not push the cleared nulls into ZOHOCreator.
        if (isOldZCObjectsSet) {
            isOldZCObjectsSet = false;
            ZOHOCreator zohoCreator = ZOHOCreator.INSTANCE;
            zohoCreator.setCurrentApplication(oldzcApp);
            zohoCreator.setCurrentComponent(oldzcComp);
            zohoCreator.setCurrentForm(oldzcForm);
            zohoCreator.setCurrentView(oldzcReport);
            zohoCreator.setCurrentHtmlView(oldzcHtmlView);
            zohoCreator.setCurrentSectionList(oldSectionList);


            oldzcApp = null;
            oldzcComp = null;
            oldzcForm = null;
            oldzcReport = null;
            oldzcHtmlView = null;
            oldCalObject = null;
            oldSectionList = null;
        }
    }
    private ZCComponent openUrlZCComponent=null;

    /**
     * Static. Returns false when either component is null, or when any of the main component's
     * owner or link names is null, since each is tested for null before equals.
     */
    public static boolean isSameComponentOpenedFromOpenUrl(ZCComponent mainComp, ZCComponent openUrlComponent){
        if (mainComp != null && openUrlComponent != null) {
            // Compared by owner, app link name and component link name
            if(mainComp.getAppOwner() != null && mainComp.getAppOwner().equals(openUrlComponent.getAppOwner()) &&
                    mainComp.getAppLinkName() != null && mainComp.getAppLinkName().equals(openUrlComponent.getAppLinkName()) &&
                    (mainComp.getComponentLinkName() != null && mainComp.getComponentLinkName().equals(openUrlComponent.getComponentLinkName())
                            && isParamsAreEquals(mainComp,openUrlComponent))){
                return true;
            }
        }
        return false;
    }

    /**
     * Query strings match when both are null or empty, or when they are equal. Form components
     * must also have equal next URLs; other types skip that test. Example: null on one side and
     * empty on the other both count as empty, so they match.
     */
    private static boolean isParamsAreEquals(ZCComponent mainComp, ZCComponent openUrlComponent){
        if (mainComp != null) {
            if (((TextUtils.isEmpty(mainComp.getQueryString()) &&
                    TextUtils.isEmpty(openUrlComponent.getQueryString())) ||
                    ((mainComp.getQueryString() != null &&
                            mainComp.getQueryString().equals(openUrlComponent.getQueryString())))) &&
                    (!ZCComponentType.FORM.equals(mainComp.getType()) ||
                            mainComp.getFormZCNextUrl().equals(openUrlComponent.getFormZCNextUrl())) ){
                            return true;
            }
        }
        return false;
    }

    public void setGPSEnableDialogShownToUser(boolean isShown){
        // Only stored and returned here.
        isGPSEnableDialogShownToUser=isShown;
    }

    public boolean isGPSEnableDialogShownToUser(){
        return isGPSEnableDialogShownToUser;
    }

    /**
     * Null listeners are ignored; the same listener added twice is called twice in onDestroy.
     */
    public void addActivityLifecycleListener(ActivityLifecycleListener listener){
        if(listener!=null) {
            if(mActivityLifecycleListeners == null) {
                mActivityLifecycleListeners = new ArrayList<ActivityLifecycleListener>();
            }
            mActivityLifecycleListeners.add(listener);
        }
    }

    public void removeActivityLifecycleListener(ActivityLifecycleListener listener) {
        if(mActivityLifecycleListeners != null) {
            // Removes the first matching entry only.
            mActivityLifecycleListeners.remove(listener);
        }
    }
    /**
     * Consumed by onActivityResult 9341 or onRequestPermissionsResult 211; passing null and -1
     * clears it.
     */
    public void setAppPermissionRequestCallback(AppPermissionRequestCallback appPermissionRequestCallback, int appPermissionCode) {
        this.appPermissionRequestCallback=appPermissionRequestCallback;
        this.appPermissionCode=appPermissionCode;
    }

    public AppPermissionRequestCallback getAppPermissionRequestCallback() {
        return appPermissionRequestCallback;
    }

    public int getAppPermissionCode() {
        return appPermissionCode;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {

        // Replaces the incoming direction with the flag captured in onCreate: an Arabic locale
        // gives right-to-left, otherwise the direction is set from null.
        if(isRTLEnabled) {
            newConfig.setLayoutDirection(new Locale("ar"));
        }else{
            newConfig.setLayoutDirection(null);
        }

        /**
         * Invoke change to context utils for locale change to take effect in context.
         */
        ZCBaseUtil.setLayoutDirectionInContext(getApplicationContext(),isRTLEnabled);
        super.onConfigurationChanged(newConfig);

        // Runs after super so the new configuration is already applied before the font scale is
        // compared.
        checkForFontScaleChanges();
    }

    /**
     * Acts only when the device scale differs from the stored one. Example: stored 1.0 and device
     * 1.3, so the configuration fontScale becomes 1.3 if it is not already, the hook gets (1.3,
     * 1.0), and 1.3 is stored, so a second call does nothing.
     */
    private void checkForFontScaleChanges() {
        ZCBaseUtilKt baseUtilKt = ZCBaseUtilKt.INSTANCE;
        float deviceFontScale = baseUtilKt.getDeviceFontScale();

        if (deviceFontScale != activityFontscale) {

            Configuration configuration = getResources().getConfiguration();

            if (configuration.fontScale != deviceFontScale) {
                configuration.fontScale = deviceFontScale;
                DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
                getBaseContext().getResources().updateConfiguration(configuration, metrics);
            }

            // Called before the stored value is replaced so the hook receives the old scale.
            onActivityFontScaleChange(deviceFontScale,activityFontscale);
            activityFontscale = deviceFontScale;
        }
    }

    /**
     * Subclasses may override; the default rescales text under the decor view from the current
     * scale to the device scale.
     */
    public void onActivityFontScaleChange(float deviceFontScale, float currentFontScale) {

        View rootView=getWindow().getDecorView();

        ZCBaseUtil.updateFontSize(rootView, deviceFontScale,currentFontScale);
    }

    /**
     * Nothing here removes targets, so each call adds one more that is checked on every touch
     * down.
     */
    public void addOutsideTouchTarget(OutsideTouchTarget outsideTouchTarget) {
        if(outsideTouchTargets==null) {
            //If we need to support multiple targets, we can change below param
            outsideTouchTargets = new ArrayList<>(1);
        }
        outsideTouchTargets.add(outsideTouchTarget);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if(outsideTouchTargets!=null) {
            // Only touch-down events are checked; moves and ups always go to super.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Notify every target touched outside its view; consume if any target handles it
                boolean isConsumed = false;
                boolean isClicked;
                for (OutsideTouchTarget outsideTouchTarget : outsideTouchTargets) {
                    View targetView = outsideTouchTarget.getTargetView();
                    // A target takes part only if its view exists and it asks to intercept this
                    // event.
                    if (targetView != null && outsideTouchTarget.interceptTouchEvent(ev)) {
                        if(rect==null) {
                            rect = new Rect();
                        }
                        // Both sides use screen coordinates: the view's global visible rect and
                        // the raw touch point.
                        targetView.getGlobalVisibleRect(rect);
                        isClicked = rect.contains((int) ev.getRawX(), (int) ev.getRawY());
                        // Every target is checked, even after an earlier one has consumed the
                        // touch.
                        if (!isClicked) {
                            boolean isOutsideRtouched = outsideTouchTarget.onOutsideTouchDetected();
                            if (isOutsideRtouched) {
                                isConsumed = true;
                            }
                        }
                    }
                }
                // A consumed touch down never reaches the view hierarchy.
                if (isConsumed) {
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public Toolbar getActivityToolbar(){
        return activityToolbar;
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the snapshot is restored in the notification flow, as in
        // onDestroy.
        super.onBackPressed();
        if(isNotificationFlow){
            if(ZCBaseDelegate.getHelper(ApplicationUIHelper.class).isSetCurrentApplicationFromNotification(this)){
                setCurrentZCObjects();
                isNotificationFlow=false;
            }
        }
    }

    public void setCurrentCustomDialogPermissionRequestCode(int requestCode){
        // Only stored and returned here.
        currentCustomDialogPermissionRequestCode=requestCode;
    }

    public int getCurrentCustomDialogPermissionRequestCode(){
        return currentCustomDialogPermissionRequestCode;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

}
