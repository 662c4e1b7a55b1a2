/*
 * Shows one dashboard screen, picked from the launching intent's extras, inside a single container
 * under a themed toolbar. onCreate sends the user back through the splash screen when the app was
 * killed and makes sure the shared records database helper exists. It applies a theme when the
 * FROM_COMPONENTS extra is set, then picks a fragment, hands it every intent extra as arguments
 * and puts it in the container. The FROM_COMPONENTS flag, kept in a field, also decides whether
 * offline mode may be toggled and whether the dashboard theme is applied again on each resume.
 * Back presses reach the hosted fragment first.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.creator.a.dashboard.CreatorAppSettingsFragment;
import com.zoho.creator.a.dashboard.GalleryAppListFragment;
import com.zoho.creator.a.dashboard.NotificationListFragment;
import com.zoho.creator.a.dashboard.OfflineEntriesFragment;
import com.zoho.creator.a.dashboard.RecentlyVisitedComponentsFragment;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCFragment;

public class DashboardOptionsActivity extends ZCBaseActivity {

    private Toolbar mToolbar = null;
    private Boolean setThemeForOffline = false;

    /**
     * Builds an intent for SettingsActivity, not this activity, that asks for the offline setup
     * screen through a string LOAD_SCREEN extra. The dashboard theme flag is added only when the
     * app is neither a customer portal app nor an individual mobile creator app.
     */
    public static Intent getIntentForOffline(Context context) {
        Intent offlineSettingsIntent = new Intent(context, SettingsActivity.class);
        offlineSettingsIntent.putExtra("LOAD_SCREEN", "settings_offline_setup");
        if ((!ZCBaseUtil.isCustomerPortalApp(context)) && (!ZCBaseUtil.isIndividualMobileCreatorApp(context))) {
            offlineSettingsIntent.putExtra("IS_DASHBOARD_THEME", true);
        }
        return offlineSettingsIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Offline switching is turned off before the splash check, so it stays off if onCreate
        // returns early.
        super.setIsActivityCanChangeToOfflineMode(false);

        // When this restarts the app from the splash screen, nothing below runs: no layout,
        // toolbar or fragment is set up.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return;
        }

        // The helper lives on the shared ZOHOCreator singleton and is created only if none is set
        // yet.
        if (ZOHOCreator.INSTANCE.getRecordDBHelper() == null) {
            ZOHOCreator.INSTANCE.setRecordsDBHelper(new RecordsDBHelper(DashboardOptionsActivity.this));
        }
        setThemeForOffline = getIntent().getBooleanExtra("FROM_COMPONENTS", false);
        // The theme is applied before setContentView so the layout is inflated with it.
        if (setThemeForOffline) {
            int colorTypeToLoad = MobileUtil.getThemeColorType();
            ZCBaseUtil.setTheme(colorTypeToLoad, this);
        }
        setContentView(R.layout.activity_recently_visited_layout);

        // Offline mode may be toggled only when the screen was opened with FROM_COMPONENTS set to
        // true.
        if (!setThemeForOffline) {
            super.setIsActivityCanChangeToOfflineMode(false);
        } else {
            super.setIsActivityCanChangeToOfflineMode(true);
        }

        mToolbar = findViewById(R.id.activityToolBar);

        if (!setThemeForOffline) {
            MobileUtil.setZCThemeForDashboardTheme();
        }
        Fragment fragmentToLoad = null;

        // Without the extra this falls back to 5, the recently visited list. A value outside 1 to
        // 5 leaves fragmentToLoad null, so the toolbar is still set up but no fragment is added.
        int loadScreen = getIntent().getIntExtra("LOAD_SCREEN", 5);

        // The application filter flag wins over LOAD_SCREEN and uses title bar style 4, while
        // every LOAD_SCREEN choice uses style 1.
        if (getIntent().getBooleanExtra("LOAD_APPLICATION_FILTER_SCREEN", false)) {
            fragmentToLoad = new ApplicationFilterFragment();
            ZCBaseUtil.setTitleBarFromTheme(this, mToolbar, 4, "");
        } else {
            switch (loadScreen) {
                case 1:
                    fragmentToLoad = new NotificationListFragment();
                    break;
                case 2:
                    fragmentToLoad = new CreatorAppSettingsFragment();
                    break;
                case 3:
                    fragmentToLoad = new GalleryAppListFragment();
                    break;
                case 4:
                    fragmentToLoad = new OfflineEntriesFragment();
                    break;
                case 5:
                    fragmentToLoad = new RecentlyVisitedComponentsFragment();
                    break;
            }
            ZCBaseUtil.setTitleBarFromTheme(this,mToolbar,1,"");
        }

        setListenerForToolBarButtons();

        setSupportActionBar(mToolbar);

        // All extras are copied, so the fragment sees the same keys the activity got. With no
        // extras it gets an empty bundle.
        Bundle bundle = new Bundle();
        if (getIntent().getExtras() != null) {
            bundle.putAll(getIntent().getExtras());
        }

        FragmentTransaction fragmentTransaction;
        if (fragmentToLoad != null) {
            fragmentToLoad.setArguments(bundle);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.parentContainer, fragmentToLoad);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment loadedFragment = getSupportFragmentManager().findFragmentById(R.id.parentContainer);
        // A ZCFragment that returns true from interceptBackPressed consumes the press, and the
        // activity stays open.
        if (loadedFragment instanceof ZCFragment && ((ZCFragment) loadedFragment).interceptBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Applied on every resume unless opened from components, matching the choice made in
        // onCreate.
        if (!setThemeForOffline) {
            MobileUtil.setZCThemeForDashboardTheme();
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The cancel area goes through onBackPressed, so it also gives the hosted fragment its chance
     * to intercept. The done area is hidden on this screen, and both are looked up only when the
     * toolbar was found.
     */
    private void setListenerForToolBarButtons() {
        if (mToolbar != null) {
            RelativeLayout cancelButtonLayout = mToolbar.findViewById(R.id.backCancelActionLayout);
            if (cancelButtonLayout != null) {
                cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            RelativeLayout doneButtonLayout = mToolbar.findViewById(R.id.doneActionLayout);
            if (doneButtonLayout != null) {
                doneButtonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches between offline and online mode are ignored on this screen.
     */
    @Override
    protected void onToggleOfflineAndOnlineMode(boolean isOfflineMode, boolean isNetworkAvailable) {

    }
}
