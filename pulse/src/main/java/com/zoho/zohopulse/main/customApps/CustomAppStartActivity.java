/*
 * Hands a custom app off to a separate installed app, or asks the user to install that app.
 * onCreate reads the app description from the "customAppObj" extra, builds the views and checks
 * whether the package is installed. When it is installed, startConversation opens the app's URL
 * and finishes this screen at once. Otherwise the install prompt stays up and its button opens the
 * store page. onResume repeats the check, so returning after an install launches the URL.
 */
package com.zoho.zohopulse.main.customApps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import com.zoho.zohopulse.ParentActivity;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.commonUtils.CommonUtils;
import com.zoho.zohopulse.commonUtils.PrintStackTrack;
import com.zoho.zohopulse.commonUtils.StringUtils;
import com.zoho.zohopulse.main.JanalyticsUtil;
import com.zoho.zohopulse.viewutils.CustomTextView;
import com.zoho.zohopulse.volley.AppController;

import org.json.JSONObject;

public class CustomAppStartActivity extends ParentActivity {


    private Toolbar toolbar;
    private CustomTextView toolbarTitle, userName;
    protected AppController context;
    /**
     * Starts as an empty object rather than null, so when the extra is missing or unparsable
     * startConversation finds no URL and simply finishes.
     */
    private JSONObject customAppObj = new JSONObject();
    private LinearLayout installCustomApp;
    private ScrollView customAppInstallLayout;

    /**
     * Cached result of the last package check. onResume skips rechecking once this is true.
     */
    private boolean isCreatorInstalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = (AppController) getApplicationContext();
            overridePendingTransition(R.anim.push_left_in, R.anim.no_anim);
            getLayoutInflater().inflate(R.layout.custom_app, parentContainer);

            try {
                if (getIntent() != null && getIntent().hasExtra("customAppObj")) {
                    customAppObj = new JSONObject(getIntent().getStringExtra("customAppObj"));
                }

            } catch (Exception e) {
                PrintStackTrack.printStackTrack(e);
            }

            // Reset before the views are built; getAllViewsById then runs the real check through
            // showHideCreator.
            setCreatorInstalled(false);
            getAllViewsById();
            addAnalyticsEvent();
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    }

    /**
     * Logged once per creation of the activity, whether or not the package is installed.
     */
    private void addAnalyticsEvent() {
        try {
            JanalyticsUtil.trackEvent("Detail", "CustomApp");
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    }

    public void initToolbar() {
        try {
            toolbar = findViewById(R.id.tool_bar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbarTitle = findViewById(R.id.toolbar_title);
            toolbarTitle.setText("Install Creator");
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    }

    private void getAllViewsById() {
        try {
            initToolbar();
            userName = findViewById(R.id.user_name);
            String name_str = CommonUtils.getUserName();
            // The name is shown followed by " ,".
            userName.setText(name_str + " ,");

            customAppInstallLayout = findViewById(R.id.chat_install_layout);
            installCustomApp = customAppInstallLayout.findViewById(R.id.install_chat);
            installCustomApp.setOnClickListener(installChatListener);

            showHideCreator();
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    }

    private boolean checkCreatorInstalled() {
        try {
            // Failures in the package lookup are logged and treated as not installed.
            return CommonUtils.isPackageInstalled("com.zoho.creator.a", context.getPackageManager());
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }

        return false;
    }

    private void showHideCreator() {
        try {
            boolean isCreatorInstalled = checkCreatorInstalled();

            setCreatorInstalled(isCreatorInstalled);

            if (isCreatorInstalled) {
                startConversation(customAppObj);
            }
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    }

    public void setCreatorInstalled(boolean creatorInstalled) {
        isCreatorInstalled = creatorInstalled;
    }

    public boolean isCreatorInstalled() {
        return isCreatorInstalled;
    }

    /**
     * If no app handles the market URI, startActivity throws, and the error is only logged.
     */
    private View.OnClickListener installChatListener = v -> {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zoho.creator.a")));
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    };

    /**
     * Returns RESULT_OK to the caller, then plays the slide-out animation after finish.
     */
    void previousActivity() {
        try {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(0, R.anim.push_right_out);
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            // Take appropriate action for each action item click
            switch (item.getItemId()) {
                case android.R.id.home:// app icon in action bar clicked; go home
                    previousActivity();
                    break;
                case R.id.home:
                    previousActivity();
                    break;
            }
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }
        // super still runs after a home press, even though previousActivity has already finished
        // this activity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        try {
            supportInvalidateOptionsMenu();
            // Rechecks only while the package was not found, so installing it from the store and
            // coming back opens the custom app.
            if (!isCreatorInstalled()) {
                showHideCreator();
            }
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
        }

        super.onResume();

    }

    @Override
    public void onBackPressed() {
        previousActivity();
    }

    private void startConversation(JSONObject object) {
        if (null != object) {
            try {
                String creatorUrl = "";
                // "creatorURL" is used unchanged. Otherwise "creatorlinkurl" is rewritten: its
                // first "https" becomes "zohocreator" and the frameorigin parameter is removed,
                // turning a web link of that form into a link with the other scheme.
                if (object.has("creatorURL")) {
                    creatorUrl = object.getString("creatorURL");
                } else if (object.has("creatorlinkurl")) {
                    creatorUrl = object.getString("creatorlinkurl").replaceFirst("https", "zohocreator").replace("?frameorigin=https://connect.zoho.com", "");
                }

                if (!StringUtils.isEmpty(creatorUrl)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(creatorUrl)));
                    setResult(Activity.RESULT_OK);
                }

                // The activity finishes even when no URL was found. RESULT_OK is set only when a
                // URL was opened; otherwise the result stays at Android's default of canceled.
                finish();
            } catch (Exception e) {
                PrintStackTrack.printStackTrack(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
