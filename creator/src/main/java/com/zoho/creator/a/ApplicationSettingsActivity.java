package com.zoho.creator.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplicationSettingsActivity extends ZCBaseActivity {
    private int themeColor;
    private ZCApplication currentApplication;
    private String fontFamily;
    Toolbar toolbar = null;
    List<String> appSettingsList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application is read before the killed-app check, and nothing below runs without it.
        // When it is null, no content view is set and the screen stays empty.
        currentApplication = ZOHOCreator.INSTANCE.getCurrentApplication();

        // When this returns true, all setup below is skipped.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) return;
        if (currentApplication != null) {

            themeColor = currentApplication.getThemeColor();
            fontFamily = currentApplication.getFont();
            // The theme is applied before setContentView so the inflated views pick it up.
            ZCBaseUtil.setTheme(currentApplication.getThemeColor(), this);
            setContentView(R.layout.app_settings_layout);


            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, getString(R.string.appsettings_label_title));

            final RelativeLayout backActionLayout = toolbar.findViewById(R.id.backCancelActionLayout);
            backActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            AppSettingsFragment appSettingsFragment = new AppSettingsFragment();
            FragmentManager settingFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = settingFragmentManager.beginTransaction();
            // replace, not add: a fragment that super.onCreate restored into this container is
            // swapped out, so only one settings fragment is shown.
            fragmentTransaction.replace(R.id.appSettingFragment, appSettingsFragment);
            fragmentTransaction.commit();


        }
    }

    @Override
    protected void onToggleOfflineAndOnlineMode(boolean isOfflineMode, boolean isNetworkAvailable) {

    }

    /**
     * Returns RESULT_OK with IS_TRANSLATION_CHANGED set to true and closes the screen. The caller
     * only sees it if it started this activity for a result.
     */
    public void executeTranslationChanges() {
        Intent intent = new Intent();
        intent.putExtra("IS_TRANSLATION_CHANGED", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
