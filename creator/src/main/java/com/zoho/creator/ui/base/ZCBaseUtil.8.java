package com.zoho.creator.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.interfaces.ComponentUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZCBaseUtil {
    static Geocoder geocoder;
    static MediaPlayer mPlayer;
    static SeekBarForPlaying seekBarForPlaying;
    static int increasecount, decreasecount;
    static Handler handler;
    static boolean play, pausePlaying, istouchedSeekbar;
    static int pro;
    static SeekBar.OnSeekBarChangeListener seekBarOnSeekChangeListener;
    static HashMap<String, Object> userObjects;
    public static AlertDialog dialog;
    public static float deviceScale;
    static Context applicationContext;
    private static boolean isAppStarted;

    public static void setApplicationContext(Context applicationContext) {
        ZCBaseUtil.applicationContext = applicationContext;
    }

    public static Context getApplicationContext() {
        return ZCBaseUtil.applicationContext;
    }

    public static boolean isScriptRefreshActionInPopupWindow(AppCompatActivity zcBaseActivity, ZCFragment fragment, Intent data, int resultCode, int requestCode) {
        boolean isRefreshneeded = false;
        if (resultCode == AppCompatActivity.RESULT_OK && data != null && data.getBooleanExtra("SCRIPT_REFRESH", false)) {
            // Returned from pop up
            isRefreshneeded = true;
            Intent intent = zcBaseActivity.getIntent();
            boolean isPopupWindow = intent.getBooleanExtra("openAsPopup", false);
            // A popup activity, or request code 28, passes the refresh flag on to its own caller
            // and finishes. The refresh travels up until it reaches a non-popup activity, which
            // reloads its component.
            if (!isPopupWindow && requestCode != 28) {
                //Update component from tabless activity
                if (fragment != null) {
                    fragment.reloadComponent();
                } else {
                    // Without a fragment, the report module helper refreshes the activity itself.
                    // If no helper is registered, nothing is refreshed.
                    ComponentUIHelper tablessComponentHelper = (ReportModuleUIHelper) ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
                    if (tablessComponentHelper != null) {
                        tablessComponentHelper.refreshComponent(zcBaseActivity, fragment);
                    }
                }
            } else {
                Intent mainIntent = new Intent();
                mainIntent.putExtra("SCRIPT_REFRESH", true);
                zcBaseActivity.setResult(zcBaseActivity.RESULT_OK, mainIntent);
                zcBaseActivity.finish();
            }
        }
        // Returns true whenever the SCRIPT_REFRESH extra came back with RESULT_OK, even when this
        // activity has just finished.
        return isRefreshneeded;
    }

    public static Object getUserObject(String objectName) {
        return userObjects.get(objectName);
    }

    public static void removeUserObject(String objectName) {
        userObjects.remove(objectName);
    }

    public static void setUserObject(String objectName, Object object) {
        userObjects.put(objectName, object);
    }

    /**
     * The ripple uses the stored application context, so setApplicationContext must have run
     * first. The mask keeps the ripple inside the drawable's bounds.
     */
    public static Drawable getRippleDrawable(Drawable drawableFromColor){
        ShapeDrawable rippleMask = new ShapeDrawable();
        rippleMask.getPaint().setColor(ContextCompat.getColor(applicationContext, R.color.ripple_effect_color));
        return new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.ripple_effect_color)),drawableFromColor,rippleMask);
    }

    public static boolean isAppStarted() {
        return isAppStarted;
    }

    public static void setAppStarted(boolean appStarted) {
        isAppStarted = appStarted;
    }

    /**
     * Checks device GPS and location features, not runtime grants. A null activity is reported as
     * available.
     */
    public static boolean isRequiredPermissionsForMapAvailable(AppCompatActivity parentActivity) {
        boolean isRequiredPermissionAvailable=true;
        if(parentActivity!=null) {
            PackageManager packageManager = parentActivity.getPackageManager();
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) || !packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                isRequiredPermissionAvailable = false;
            }
        }
        return isRequiredPermissionAvailable;
    }
    /**
     * Underscores become spaces, so "order_items" becomes "order items". Null or empty input gives
     * "".
     */
    public static String getDisplayNameFromLinkName(String linkName){
        if(linkName!=null && !linkName.isEmpty()) {
            return linkName.replaceAll("_"," ");
        }
        return "";
    }

    /**
     * Only a ZCBaseActivity in notification flow stores its objects. Other activities and null are
     * ignored.
     */
    public static void storeZCObjectsForNotificationFlow(Activity context) {
        if(context!=null && context instanceof ZCBaseActivity){
            ZCBaseActivity zcActivity = (ZCBaseActivity)context;
            if(zcActivity.isNotificationFlow()){
                zcActivity.setActivityZCObjects();
            }
        }
    }

    public static AlertDialog getAsyncTaskProgressBar() {
        return dialog;
    }

    /**
     * Returns null when the geocoder throws an IOException. It returns an empty list when the
     * geocoder gives no result list.
     */
    public static List<SearchedAddress> getSearchedAddressFromGeocoder(Context context, String addressToSearch, int maxResult) {
        geocoder = new Geocoder(context, Locale.getDefault());
        List<SearchedAddress> searchedAddressList = null;
        try {
            List<Address> geocoderSearchedAddress = geocoder.getFromLocationName(addressToSearch, maxResult);
            searchedAddressList = parseForGeocoderSearchedAddress(geocoderSearchedAddress);
        } catch (IOException e) {
            Log.e("",e.toString());
        }
        return searchedAddressList;
    }

    /**
     * Either the stored customer portal flag or a nonzero portal ID marks the app as a customer
     * portal app.
     */
    public static boolean isCustomerPortalApp(Context context) {
        boolean isCustomerPortalApp = false;
        SharedPreferences pref = context.getSharedPreferences("CUSTOMERPORTAL",Context.MODE_PRIVATE);
        if(pref.getBoolean("ISCUSTOMERPORTAL",false)){
            isCustomerPortalApp = true;
        }
        if(ZOHOCreator.getPortalID() != 0){
            isCustomerPortalApp = true;
        }
        return isCustomerPortalApp;
    }

    public static void deleteFormMediaInternalCache(Context context) {
        /*
        Delete Image Cache
       */
        File f = new File(context.getFilesDir() + getInternalStorageImagePathForForm(context));
        // Only files directly inside each cache folder are deleted. Failed deletions are ignored.
        if(f.isDirectory()){
            String[] children = f.list();
            for (int index = 0; index < children.length; index++) {
                new File(f, children[index]).delete();
            }
        }

        /*
        Delete Video Cache
       */
        File videoFolder = new File(getInternalStorageVideoPathForForm(context));
        if(videoFolder.isDirectory()){
            String[] videoChilderns = videoFolder.list();
            for (int index = 0; index < videoChilderns.length; index++) {
                new File(videoFolder, videoChilderns[index]).delete();
            }
        }

        /*
        Delete Audio Cache
       */

        File audioFolder = new File(context.getFilesDir() + getInternalStorageAudioPathForForm(context));
        if(audioFolder.isDirectory()){
            String[] audioChilderns = audioFolder.list();
            for (int index = 0; index < audioChilderns.length; index++) {
                new File(audioFolder, audioChilderns[index]).delete();
            }
        }
        // Edit-form media caches are cleared as part of clearing form caches.
        deleteMediaInternalCacheForFormEdit(context);
    }

    public static void deleteMediaInternalCacheForFormEdit(Context context) {
        /*
        Delete Video Cache
       */
        File videoFolder = new File(getInternalStorageVideoPathForEditForm(context));
        if(videoFolder.isDirectory()){
            String[] videoChilderns = videoFolder.list();
            for (int index = 0; index < videoChilderns.length; index++) {
                new File(videoFolder, videoChilderns[index]).delete();
            }
        }

        /*
        Delete Audio Cache
       */

        File audioFolder = new File(context.getFilesDir() + getInternalStorageAudioPathForEditForm(context));
        if(audioFolder.isDirectory()){
            String[] audioChilderns = audioFolder.list();
            for (int index = 0; index < audioChilderns.length; index++) {
                new File(audioFolder, audioChilderns[index]).delete();
            }
        }
    }

    public static boolean isIndividualMobileCreatorApp(Context context){
        SharedPreferences pref = context.getSharedPreferences("APP_PREFERENCE",Context.MODE_PRIVATE);
        return pref.getBoolean("IS_INDIVIDUAL_APP_CREATOR_APP",false);
    }

    public static List<SearchedAddress> parseForGeocoderSearchedAddress(List<Address> geocoderSearchedAddress){
        List<SearchedAddress> searchedAddresses = new ArrayList<SearchedAddress>();
        if (geocoderSearchedAddress != null) {
            try {
                for (int index = 0; index < geocoderSearchedAddress.size(); index++){
                    Address address = geocoderSearchedAddress.get(index);
                    StringBuilder displayAddress = new StringBuilder("");
                    // Address lines are joined with ", " and no trailing separator. An address
                    // with no lines has max index -1, so its display text is empty.
                    for (int lineIndex = 0; lineIndex <= address.getMaxAddressLineIndex(); lineIndex++) {
                        if (lineIndex == address.getMaxAddressLineIndex()) {
                            displayAddress.append(address.getAddressLine(lineIndex));
                        }else{
                            displayAddress.append(address.getAddressLine(lineIndex));
                            displayAddress.append(", ");
                        }
                    }

                    // A missing latitude or longitude is stored as 0.0.
                    double lat = address.hasLatitude() ? address.getLatitude() : 0.0;
                    double lon = address.hasLongitude() ? address.getLongitude() : 0.0;
                    SearchedAddress searchedAddress = new SearchedAddress(lat, lon, displayAddress.toString(),null);
                    if(address.getPostalCode() != null) {
                        searchedAddress.setPostalcode(address.getPostalCode());
                    }
                    searchedAddresses.add(searchedAddress);
                }
            }catch (NullPointerException e){
                Log.e("",e.toString());
            }
        }
        return searchedAddresses;
    }

    /**
     * Returns "" for a null address, no match, a match without coordinates, or any exception.
     * Otherwise it returns "lat, lon" rounded to seven decimals. It uses the stored application
     * context.
     */
    public static String getLatLongFromGeocoder(String currentAddress) {
        String latLong = "";
        if (currentAddress != null) {
            Context applicationContext = getApplicationContext();
            geocoder = new Geocoder(applicationContext, Locale.getDefault());
            try{
                List<Address> geocoderList = geocoder.getFromLocationName(currentAddress, 1);
                if (geocoderList != null && geocoderList.size() > 0) {
                    final Address address = (Address) geocoderList.get(0);
                    double lat, lon;
                    if (address.hasLatitude() && address.hasLongitude()) {
                        lat = address.getLatitude();
                        lon = address.getLongitude();
                        latLong = roundOffValue(lat)+", "+roundOffValue(lon);
                    }
                }
            }catch (IOException e){
                Log.e("",e.toString());
            } catch(Exception e){
                Log.e("",e.toString());
            }
        }
        return latLong;
    }
    /**
     * Rounds to seven decimal places: 12.345678949 becomes 12.3456789.
     */
    public static double roundOffValue(double coordinate){
        return Math.round(coordinate * 10000000d) / 10000000d;
    }

    /**
     * Player state is held in static fields, so only one audio dialog can play at a time. Opening
     * another one replaces the shared player and seek bar helper.
     */
    public static void getCustomAudioPlayer(final String targetAudiofile, final Context context) {
        /*Shows the audio player in a dialog*/
        LayoutInflater li = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) li.inflate(R.layout.audioplayer_layout, null);
        final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.playBackSeekBar);
        final ZCCustomTextView increasingTimer = (ZCCustomTextView) layout.findViewById(R.id.increasingTimer);
        final ZCCustomTextView decreasingTimer = (ZCCustomTextView) layout.findViewById(R.id.decreasingTimer);
        final ZCCustomTextView playOrPauseImageView = (ZCCustomTextView) layout.findViewById(R.id.playOrPauseImageView);
        /*Creating media player for playing audio*/
        mPlayer = MediaPlayer.create(context, Uri.fromFile(new File(targetAudiofile)));
        // The duration is shown as minutes:seconds with the seconds zero-padded, so 125000 ms
        // becomes "2:05".
        decreasingTimer.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(mPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration())))
        );
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.create();
        Dialog playerdialog = builder.show();

        /*Seekbar Custom Code*/
        seekBarForPlaying = new SeekBarForPlaying(increasingTimer, decreasingTimer, seekBar, playOrPauseImageView, context);
        /*----SeekBar Listener Class--------*/
        seekBarOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar mSeekBar, final int progress, boolean fromUser) {
                // A dismissed dialog nulls the shared player, so it is created again here on
                // demand.
                if (mPlayer == null) {
                    /*Creating media player for playing audio*/
                    mPlayer = MediaPlayer.create(context, Uri.fromFile(new File(targetAudiofile)));
                }
                if (mPlayer != null) {
                    // Keeps the seek range equal to the track length in milliseconds, so a
                    // progress value maps directly to a playback position.
                    if (mSeekBar.getMax() != mPlayer.getDuration()) {
                        seekBar.setMax(mPlayer.getDuration());
                    }

                    int newProgress = progress;
                    if (progress != 0) {
                        newProgress = progress / 1000;
                    }
                    // Progress and max are both in milliseconds. Progress is cut to whole seconds
                    // before formatting, so 65432 ms shows "1:05". With a 125000 ms track, the
                    // remaining time is 60000 ms and shows "1:00".
                    increasingTimer.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes((newProgress * 1000)),
                                    TimeUnit.MILLISECONDS.toSeconds((newProgress * 1000)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((newProgress * 1000)))));
                    decreasingTimer.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration() - (newProgress * 1000)),
                                    TimeUnit.MILLISECONDS.toSeconds(mPlayer.getDuration() - (newProgress * 1000)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration() - (newProgress * 1000)))));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekBar.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);

        LinearLayout playOrPauseBtn = (LinearLayout) layout.findViewById(R.id.playOrPauseButtonLayout);
        playOrPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(targetAudiofile);
                if (file.exists()) {
                    istouchedSeekbar = false;
                    // The play flag toggles. A null player means playback never started or the
                    // dialog was dismissed, so the counters reset and a new player is built before
                    // start.
                    if (!play) { /*Play Audio*/
                        play = true;
                        if (mPlayer == null) {
                            increasecount = 0;
                            decreasecount = 0;
                            pro = 0;
                            /*Creating media player for playing audio*/
                            mPlayer = MediaPlayer.create(context, Uri.fromFile(new File(targetAudiofile)));
                            seekBar.setMax(mPlayer.getDuration());
                        }
                        handler = new Handler();
                        pausePlaying = false;
                        mPlayer.start();
                        if (seekBarForPlaying != null) {
                            seekBarForPlaying.removeCallBacksAndStart();
                        }
                        playOrPauseImageView.setText(R.string.icon_pause);
                    } else if (mPlayer != null) {
                        /*Pause Audio*/
                        play = false;
                        pausePlaying = true;
                        mPlayer.pause();
                        playOrPauseImageView.setText(R.string.icon_play);
                    }
                }
            }
        });

        playerdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Stop and release before clearing the reference, so the native player is freed.
                // All shared flags and counters reset so the next dialog starts from zero.
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }
                pro = 0;
                increasecount = 0;
                decreasecount = 0;
                istouchedSeekbar = false;
                /*Custom Seekbar*/
                seekBarForPlaying = null;
                seekBarOnSeekChangeListener = null;
                handler = new Handler();
                play = false;
            }
        });
    }

    public static void updateFontSize(View rootView, float text_scale, float oldscale) {
        // A view tagged with a font scale helper handles its own subtree, so its children are not
        // visited here. List and recycler views get their adapter re-set instead, because their
        // rows are recycled.
        if (rootView != null && rootView.getTag(R.id.fontScaleHelper) != null) {
            ((FontScaleChangeHelper) rootView.getTag(R.id.fontScaleHelper)).onFontScaleChanged(rootView, text_scale, oldscale);
        } else if (rootView instanceof AbsListView) {
            updateListviewWithSameScrollState((AbsListView) rootView);
        } else if (rootView instanceof RecyclerView) {
            updateRecylerViewWithSameScrollState((RecyclerView) rootView);
        } else if (rootView instanceof ViewGroup) {
            ViewGroup rootViewGroup = ((ViewGroup) rootView);
            for (int index = 0; index < rootViewGroup.getChildCount(); index++) {
                View child = rootViewGroup.getChildAt(index);
                if (child instanceof ZCCustomTextView) {
                    ZCCustomTextView customTextView = (ZCCustomTextView) child;
                    float childCurrentTextSize = customTextView.getTextSize();
                    if (!customTextView.getIsFixedFontSize()) {
                        // Turns the current pixel size back into unscaled units by removing the
                        // old scale and the device density. For example, 30 px with oldscale 1.25
                        // and deviceScale 2 gives 12. Views marked as fixed size keep their size.
                        customTextView.setTextSize((childCurrentTextSize / oldscale) / ZCBaseUtil.deviceScale);
                    }
                } else if (child instanceof ZCCustomEditText) {
                    ZCCustomEditText customTextView = (ZCCustomEditText) child;
                    float childCurrentTextSize = customTextView.getTextSize();
                    if (!customTextView.getIsFixedFontSize()) {
                        customTextView.setTextSize((childCurrentTextSize / oldscale) / ZCBaseUtil.deviceScale);
                    }
                } else if (child instanceof ZCCustomButton) {
                    ZCCustomButton customButton = (ZCCustomButton) child;
                    float childCurrentTextSize = customButton.getTextSize();
                    if (!customButton.getIsFixedFontSize()) {
                        customButton.setTextSize((childCurrentTextSize / oldscale) / ZCBaseUtil.deviceScale);
                    }
                } else if (child instanceof WebView) {
                    WebView contentWebView = (WebView) child;
                    // Text zoom is a percentage, so text_scale 1.2 becomes 120.
                    contentWebView.getSettings().setTextZoom((int) (100 * text_scale));
                } else if (child instanceof ViewGroup) {
                    // Nested groups recurse, so list and recycler views deeper in the tree reach
                    // their own branches through this call.
                    updateFontSize(child, text_scale, oldscale);
                }
            }
        }
    }

    public static void updateRecylerViewWithSameScrollState(RecyclerView recycleView) {
        if (recycleView != null) {
            int firstVisibleItem = -1;
            int topOffset = 0;
            LinearLayoutManager llm = null;
            RecyclerView.LayoutManager layoutManager = recycleView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                llm = ((LinearLayoutManager) layoutManager);
                firstVisibleItem = llm.findFirstVisibleItemPosition();
                final View firstItemView = recycleView.getChildAt(0);
                if (firstItemView != null) {
                    // When clipToPadding is set, the top padding is subtracted, so the offset is
                    // relative to the padded content edge.
                    topOffset = firstItemView.getTop() - (recycleView.getClipToPadding() ? recycleView.getPaddingTop() : 0);
                }
            }
            // Re-setting the same adapter rebinds every row at the new text size, but it loses the
            // scroll position. The position and offset are therefore captured first.
            recycleView.setAdapter(recycleView.getAdapter());
            final int finalFirstVisibleItem = firstVisibleItem;
            final int finalTopOffset = topOffset;
            final LinearLayoutManager finalLlm = llm;
            // Posted so the scroll runs after the layout pass triggered by the new adapter. Only a
            // LinearLayoutManager gets its position restored.
            recycleView.post(new Runnable() {
                @Override
                public void run() {
                    if (finalLlm != null) {
                        finalLlm.scrollToPositionWithOffset(finalFirstVisibleItem, finalTopOffset);
                    }
                }
            });
        }

    }

    public static void updateListviewWithSameScrollState(final AbsListView listview) {
        if (listview != null) {
            final int firstVisiblePosition = listview.getFirstVisiblePosition();
            final View firstChildView = listview.getChildAt(0);
            final int topOffset = firstChildView != null ? firstChildView.getTop() : 0;
            // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers exist.
            // The inner adapter is passed back so the wrappers don't nest.
            if (listview.getAdapter() instanceof HeaderViewListAdapter) {
                listview.setAdapter(((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter());
            } else {
                listview.setAdapter(listview.getAdapter());
            }
            listview.post(new Runnable() {
                @Override
                public void run() {
                    // Restores the first visible row and its pixel offset after the adapter reset
                    // has been laid out.
                    listview.setSelectionFromTop(firstVisiblePosition, topOffset);
                }
            });
        }
    }
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform status bar dimension and returns 0 when that resource is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void updateRecentSearchedAddressesInMapView(String recentSearchedAddresses, int recentSearchedAddressSize) {
        File mapRecentSearchedAddressesFile = new File(ZCFileUtil.INSTANCE.getUserPrivateDirectory(),"RecentSearchesFile.json");
        updateRecentSearchedAddresses(mapRecentSearchedAddressesFile,recentSearchedAddresses,recentSearchedAddressSize);
    }

    /**
     * Reads the stored JSON array, puts the new address at the front and rewrites the whole file.
     * A missing file or unreadable content is treated as having no history.
     */
    static void updateRecentSearchedAddresses(File recentSearchedAddressFile, String currentAddress, int recentSearchedAddressSize) {
        String response = null;
        if (recentSearchedAddressFile.exists()) {
            response = ZOHOCreator.INSTANCE.readResponseFromFile(recentSearchedAddressFile);
        }
        List<JSONObject> previousLocations = new ArrayList<>();
        List<JSONObject> tenMostRecentAddresses = new ArrayList<>();
        JSONObject newAddress = null;
        try {
            newAddress = new JSONObject(currentAddress);
        } catch (JSONException e) {
            Log.e("", e.toString());
        }
        previousLocations = parseLastKnownLocations(response);

        for (int index = 0; index < previousLocations.size(); index++) {
            try {
                // Keeps the entry only when both lat and lon differ from the new address. The
                // break caps the old entries at recentSearchedAddressSize - 1. With a size of 10
                // and twelve non-matching entries, indices 0 to 8 are kept, index 9 stops the
                // loop, and the new address makes ten.
                if (Double.parseDouble(previousLocations.get(index).get("lat").toString()) != Double.parseDouble(newAddress.get("lat").toString()) && Double.parseDouble(previousLocations.get(index).get("lon").toString()) != Double.parseDouble(newAddress.get("lon").toString())) {
                    if (recentSearchedAddressSize - 1 != index) {
                        tenMostRecentAddresses.add(previousLocations.get(index));
                    } else {
                        break;
                    }
                }
            } catch (JSONException e) {
                Log.e("", e.toString());
            }
        }

        // The new address always goes first, so the file lists searches newest to oldest.
        tenMostRecentAddresses.add(0, newAddress);
        JSONArray previousLocationsToWrite = getLastKnownLocationJson(tenMostRecentAddresses) ;
        writeResponseToFile(previousLocationsToWrite.toString(), recentSearchedAddressFile);
    }

    /**
     * Null, empty or malformed input gives an empty list. A parse error partway through keeps the
     * entries read before it.
     */
    static List<JSONObject> parseLastKnownLocations(String response) {
        List<JSONObject> previousLocations = new ArrayList<>();
        if(response!=null&&!response.isEmpty()){
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int index = 0; jsonArray.length() > index; index++) {
                    previousLocations.add(new JSONObject(jsonArray.get(index).toString()));
                }
            }catch(JSONException e){
                Log.e("",e.toString());
            }
        }
        return previousLocations;
    }

    static JSONArray getLastKnownLocationJson(List<JSONObject> searchedaddressList) {
        JSONArray rootObject = new JSONArray();
        for(int index = 0; searchedaddressList.size()>index; index++){
            rootObject.put(searchedaddressList.get(index));
        }
        return rootObject;
    }

    /**
     * Overwrites the file with the given text plus a trailing newline. Write errors are logged and
     * the old content may remain.
     */
    static void writeResponseToFile(String responseToWrite, File recentSearchedAddressFile){
        try {
            if (!recentSearchedAddressFile.exists()) {
                recentSearchedAddressFile.createNewFile();
            }
            PrintWriter fileWriter = new PrintWriter(recentSearchedAddressFile, StandardCharsets.UTF_8.name());
            fileWriter.println(responseToWrite);
            fileWriter.close();
        } catch (IOException e) {
            Log.e("",e.toString());
        }
    }

    /**
     * Only parseability is tested. Any number, such as "200", returns true, and null or empty
     * returns false.
     */
    public static boolean isValidCoordinate(String coordinate){
        boolean isValidCoordinate = false;
        if(coordinate!=null&&!coordinate.isEmpty()){
            try{
                Double.parseDouble(coordinate);
                isValidCoordinate = true;
            }catch (NumberFormatException e){
                isValidCoordinate = false;
            }
        }
        return isValidCoordinate;
    }

}
