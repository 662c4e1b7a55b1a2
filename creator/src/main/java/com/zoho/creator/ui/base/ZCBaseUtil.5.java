package com.zoho.creator.ui.base;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.utils.URLPair;
import com.zoho.creator.framework.utils.ZCURL;
import com.zoho.creator.framework.utils.ZOHOCreator;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ZCBaseUtil {
    public static AppCompatActivity activity;

    /**
     * Returns null when the download or decode fails with an IOException, ZCException or
     * OutOfMemoryError, which are only logged. Any other Throwable is rethrown after the
     * connection is closed.
     */
    public static Bitmap downloadBitmapFromUrl(URLPair uRLPair, boolean noScaleDecodeBitmap, boolean showProgress, String imageType, boolean enabledDiskCache, boolean screenDensityBasedCache) {
        HttpURLConnection urlConnection = null;
        Bitmap imageStream = null;
        InputStream inputStream = null;
        try {
            String downloadableUrl = ZCURL.INSTANCE.getEncodedURLString(uRLPair);
            URL url = new URL(downloadableUrl);
            // The disk cache is used only when the static activity is set. With no activity, every
            // call goes to the network and nothing is stored.
            if (ZCBaseUtil.activity != null) {
                // Try the cached summary image first; fall back to the network when it is missing or undecodable
                InputStream cachedStream = null;
                try {
                    cachedStream = StorageUtil.getSummaryImageFileInputStreamIfAvailable(ZCBaseUtil.activity, url, imageType, screenDensityBasedCache);
                    if (cachedStream != null) {
                        imageStream = noScaleDecodeBitmap ? BitmapFactory.decodeStream(cachedStream) : ZCBaseUtil.scaleAndDecodeBitmapStream(cachedStream, showProgress);
                    }
                } catch (Throwable e) {
                    if (cachedStream != null) {
                        try {
                            cachedStream.close();
                        } catch (Exception e2) {
                            Log.e("", e2.toString());
                        }
                    }
                    throw e;
                }
                if (cachedStream != null) {
                    try {
                        cachedStream.close();
                    } catch (Exception e) {
                        Log.e("", e.toString());
                    }
                    // A cached file that exists but does not decode does not end the call. Control
                    // falls through to a fresh download.
                    if (imageStream != null) {
                        return imageStream;
                    }
                }
            }
            ZOHOCreator.INSTANCE.setCustomSocketFactoryIfRequired();
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("User-Agent", ZOHOCreator.INSTANCE.getUserAgentString());
            // Credentials go only to the Creator server and export server hosts. OAuth takes
            // priority. The auth token is sent only when a portal ID is set and a user exists.
            if (url.getHost().equals(ZOHOCreator.getCreatorServerDomain()) || url.getHost().equals(ZOHOCreator.getCreatorExportServerDomain())) {
                if (ZOHOCreator.INSTANCE.getOAuthImplementationEnabled()) {
                    urlConnection.setRequestProperty("Authorization", "Zoho-oauthtoken " + ZOHOCreator.INSTANCE.getZCOAuthHelper().getAccessTokenSync());
                } else if (ZOHOCreator.getPortalID() != 0) {
                    if (ZOHOCreator.getZohoUser(true) != null) {
                        urlConnection.setRequestProperty("Authorization", ZOHOCreator.getZohoUser(true).getAuthToken());
                    }
                }
            }
            // Per-URL headers are applied after the built-in ones, and setRequestProperty replaces
            // values. A header here with the same name, such as Authorization, overrides them.
            Map<String, String> headers = uRLPair.getHeaders();
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (ZOHOCreator.INSTANCE.getBuildConfiguration() != null) {
                urlConnection.setRequestProperty("AGENT-TYPE", ZOHOCreator.INSTANCE.getBuildConfiguration().getAgentType());
            }
            try {
                // Store the response on disk when caching is enabled and read the image back from the stored file
                if (ZCBaseUtil.activity != null && enabledDiskCache && (noScaleDecodeBitmap || showProgress)) {
                    inputStream = StorageUtil.storeSummaryImageFromInputStreamAndGetFileInputStream(ZCBaseUtil.activity, urlConnection, imageType, screenDensityBasedCache);
                }
                // A null stream from the store step means nothing was stored. The response is then
                // read directly from the connection.
                if (inputStream == null) {
                    inputStream = urlConnection.getInputStream();
                }
                imageStream = noScaleDecodeBitmap ? BitmapFactory.decodeStream(inputStream) : ZCBaseUtil.scaleAndDecodeBitmapStream(inputStream, showProgress);
            } catch (Throwable e) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e2) {
                        Log.e("", e2.toString());
                    }
                }
                // A partly written or unreadable stored file is removed so the next call does not
                // serve it from the cache.
                if (imageStream == null) {
                    if (ZCBaseUtil.activity != null && enabledDiskCache && (noScaleDecodeBitmap || showProgress)) {
                        StorageUtil.deleteSummaryImageStoredFromInputStrean(ZCBaseUtil.activity, url, imageType, screenDensityBasedCache);
                    }
                }
                throw e;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("", e.toString());
                }
            }
            // Drop a stored file that could not be decoded
            if (imageStream == null) {
                if (ZCBaseUtil.activity != null && enabledDiskCache && (noScaleDecodeBitmap || showProgress)) {
                    StorageUtil.deleteSummaryImageStoredFromInputStrean(ZCBaseUtil.activity, url, imageType, screenDensityBasedCache);
                }
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            Log.e("", e.toString());
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (ZCException e) {
            Log.e("", e.toString());
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (OutOfMemoryError e) {
            Log.e("", e.toString());
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (Throwable e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            throw rethrow$(e);
        }
        return imageStream;
    }

    /**
     * A status bar color of -1 means no override. Because -1 equals Color.WHITE, opaque white
     * cannot be requested this way.
     */
    public static void setTitleBarFromTheme(Activity activity, Toolbar actionBar, int toolbarMode, String title) {
        setTitleBarFromTheme(activity, actionBar, toolbarMode, title, -1);
    }

    public static void setTitleBarFromTheme(Activity activity, Toolbar actionBar, int toolbarMode, String title, int statusBarColor) {
        // Offline styling applies only when there is no network and the activity allows switching
        // to offline mode.
        boolean changeOfflineMode = !ZCBaseUtil.isNetworkAvailable(activity);
        if (activity instanceof ZCBaseActivity && !((ZCBaseActivity) activity).isActivityCanChangeToOfflineMode()) {
            changeOfflineMode = false;
        }

        // The toolbar must be a CustomSupportToolbar containing the custom title layouts, or these
        // casts and lookups fail.
        CustomSupportToolbar customSupportToolbar = (CustomSupportToolbar) actionBar;
        customSupportToolbar.setContentInsetsAbsolute(0, 0);
        customSupportToolbar.setToolbarMode(toolbarMode);

        if (activity instanceof ZCBaseActivity) {
            ((ZCBaseActivity) activity).setIsOfflineMode(false, !changeOfflineMode);
        }

        CustomRelativeLayout parentRelativeLayout = (CustomRelativeLayout) customSupportToolbar.findViewById(R.id.customToolbarParent);
        // -1, -1 is MATCH_PARENT for both width and height.
        parentRelativeLayout.setLayoutParams(new Toolbar.LayoutParams(-1, -1));

        ZCBaseUtil.setStatusBarFromTheme(activity, customSupportToolbar, changeOfflineMode, statusBarColor);

        ZCTheme currentTheme = ZCTheme.INSTANCE;
        ZCBaseUtil.setCustomToolbarDrawable(activity, customSupportToolbar, currentTheme.isLineDrawnAtBottom(), currentTheme.getHideShadowInToolbar(), changeOfflineMode, statusBarColor);

        CustomRelativeLayout customRelativeLayoutParent = (CustomRelativeLayout) customSupportToolbar.findViewById(R.id.customToolbarTitleParentLayout);
        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) customSupportToolbar.findViewById(R.id.customToolbarTitleLayout);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) customRelativeLayout.getLayoutParams();
        if (currentTheme.getTitleTextPosition() == 0) {
            customRelativeLayoutParent.setIsThisLayoutIsToolbarTitleParentLayout(true);
        } else {
            customRelativeLayoutParent.setIsThisLayoutIsToolbarTitleParentLayout(false);
        }

        // Positions 0 and 1 both align the title to the start, and 2 aligns it to the end. Any
        // other value adds no rule. Only position 0 marks the parent as the title parent.
        if (currentTheme.getTitleTextPosition() == 0) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else  if (currentTheme.getTitleTextPosition() == 1) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else if (currentTheme.getTitleTextPosition() == 2) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        customRelativeLayout.setLayoutParams(relativeLayoutParams);

        ZCCustomTextView textViewActionBarTitle = (ZCCustomTextView) customSupportToolbar.findViewById(R.id.actionBarTitle);
        textViewActionBarTitle.setIsFixedFontSize(true);
        textViewActionBarTitle.setText(title);

        ZCBaseUtil.setTitleTextViewPropertiesFromTheme(textViewActionBarTitle, true, null, false, changeOfflineMode);

        ZCBaseUtil.setCustomToolbarLayout(activity, customSupportToolbar, toolbarMode, changeOfflineMode);
    }

    public static void setStatusBarFromTheme(Activity activity, View parentView, boolean changeToOfflineMode) {
        setStatusBarFromTheme(activity, parentView, changeToOfflineMode, -1);
    }

    /**
     * Later steps override earlier ones, in this order: default theme color, app theme color, hex
     * title bar color, hex status bar color, offline black, then the explicit argument.
     */
    public static void setStatusBarFromTheme(Activity activity, View parentView, boolean changeToOfflineMode, int statusBarBackGroundColor) {
        ZCApplication currentApplication = ZOHOCreator.INSTANCE.getCurrentApplication();
        int originalThemeColor = ZCBaseUtil.getThemeColor(1, activity);
        // The status bar is the theme color darkened to 70% per channel. For example, (200, 100,
        // 50) becomes (140, 70, 35).
        int statusBarDerivedColor = Color.rgb(
                (int) ((double) Color.red(originalThemeColor) * 0.7),
                (int) ((double) Color.green(originalThemeColor) * 0.7),
                (int) ((double) Color.blue(originalThemeColor) * 0.7)
        );

        if (currentApplication != null) {
            originalThemeColor = ZCBaseUtil.getThemeColor(currentApplication.getThemeColor(), activity);
            statusBarDerivedColor = Color.rgb(
                    (int) ((double) Color.red(originalThemeColor) * 0.7),
                    (int) ((double) Color.green(originalThemeColor) * 0.7),
                    (int) ((double) Color.blue(originalThemeColor) * 0.7)
            );
        }

        ZCTheme currentTheme = ZCTheme.INSTANCE;
        // Only values beginning with "#" are parsed. Color.parseColor throws
        // IllegalArgumentException on a malformed hex string.
        if (currentTheme.getTitleBarColor().startsWith("#")) {
            originalThemeColor = Color.parseColor(currentTheme.getTitleBarColor());
            statusBarDerivedColor = Color.rgb(
                (int) ((double) Color.red(originalThemeColor) * 0.7),
                (int) ((double) Color.green(originalThemeColor) * 0.7),
                (int) ((double) Color.blue(originalThemeColor) * 0.7)
            );
        }

        if (currentTheme.getStatusBarBGColor().startsWith("#")) {
            statusBarDerivedColor = Color.parseColor(currentTheme.getStatusBarBGColor());
        }

        // Black scaled by 0.7 stays black, so the offline status bar is always pure black.
        if (changeToOfflineMode) {
            statusBarDerivedColor = Color.rgb(
                (int) ((double) Color.red(Color.BLACK) * 0.7),
                (int) ((double) Color.green(Color.BLACK) * 0.7),
                (int) ((double) Color.blue(Color.BLACK) * 0.7)
            );
        }

        if (statusBarBackGroundColor != -1) {
            statusBarDerivedColor = statusBarBackGroundColor;
        }

        // The color is set only on API 23 and above, where the light status bar flag is also
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(statusBarDerivedColor);

            // Style 4 asks for dark status bar icons, except in offline mode. Passing 0 clears
            // every other system UI flag on the root view as well.
            if (currentTheme.getStatusBarStyle() == 4 && !changeToOfflineMode) {
                parentView.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                parentView.getRootView().setSystemUiVisibility(0);
            }
        }
    }
}
