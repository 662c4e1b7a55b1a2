package com.zoho.creator.ui.base;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback;
import com.zoho.creator.ui.base.interfaces.ComponentUIHelper;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ZCBaseUtil {

    public static boolean showLoading;
    static int loaderType;
    static String loaderText;

    public interface DownloadImageCallback{
        void onDownloadStarted();
    }

    public static void handleExternalURL(AppCompatActivity activity, String url, int requestCode, Fragment fragment, ZCOpenUrl.WindowType type) {
        // Maps links go straight to the Maps app, with a chooser when that app does not resolve.
        if((url.contains("maps.google.com")) || (url.contains("www.google.com/maps/")) || url.contains("www.google.co.in/maps/")) {
            // Backslash-escaped single quotes are unescaped before parsing.
            String replacedURL = url.replace("\\'", "'");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(replacedURL));
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent = Intent.createChooser(intent,activity.getResources().getString(R.string.generalinfo_choosermessage_choosetocompleteaction));
            }
            // Other window types start for result, through the fragment when one is given so that
            // it receives the result. Same or parent window finishes the current activity so the
            // target replaces it.
            if (type != ZCOpenUrl.WindowType.SAME_WINDOW && type != ZCOpenUrl.WindowType.PARENT_WINDOW) {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                activity.startActivity(intent);
                activity.finish();
            }
            return;
        }
        try {
            new URL(url).getHost();
        } catch (MalformedURLException e) {
        }
        Uri uri = Uri.parse(url);
        // Creator live URLs never go to an external app. Other URLs try one on API 30 and above,
        // when the scheme is not http, or when some installed app declares a matching authority.
        if(!ZOHOCreator.isCreatorLiveUrl(url)
                && (Build.VERSION.SDK_INT >= 30
                    || !url.startsWith("http")
                    || isTargetAppInstalled(activity, uri))
                ){
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Below API 30 the intent is started only if something resolves it. From API 30
            // resolution is left to the launch itself, which is caught below.
            if(Build.VERSION.SDK_INT >= 30
                    || intent.resolveActivity(activity.getPackageManager()) != null
                    ){
                try {
                    // On API 30 and above this flag makes the launch throw
                    // ActivityNotFoundException when only browsers would handle the URL, so
                    // control drops to the custom tab below.
                    if(Build.VERSION.SDK_INT >= 30){
                        // Only open the URL in a non-browser app that handles it
                        intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                    }
                    else{
                        String chooserToast = activity.getResources().getString(R.string.generalinfo_choosermessage_choosetocompleteaction);
                        intent = Intent.createChooser(intent,chooserToast);
                    }
                    if (type != ZCOpenUrl.WindowType.SAME_WINDOW && type != ZCOpenUrl.WindowType.PARENT_WINDOW) {
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    } else {
                        // Unlike the other branches, same or parent window here starts for result
                        // with the fixed code 22 and leaves the current activity open.
                        activity.startActivityForResult(intent, 22);
                    }
                    return;
                }
                catch (ActivityNotFoundException e) {
                    Log.e("ZC Base Util", e.getMessage());
                }
            }
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_arrow_back_black_24dp));
        builder.setToolbarColor(Color.parseColor("#FAFAFA"));
        builder.setShowTitle(true);
        CustomTabsIntent intent = builder.build();
        // The tab is pinned to Chrome, so without Chrome the launch throws and the in-app web view
        // is opened instead.
        intent.intent.setPackage("com.android.chrome");
        try {
            if (type != ZCOpenUrl.WindowType.SAME_WINDOW && type != ZCOpenUrl.WindowType.PARENT_WINDOW) {
                // Data is set only on the for-result path, because launchUrl sets the URI itself.
                intent.intent.setData(Uri.parse(url));
                if (fragment != null) {
                    fragment.startActivityForResult(intent.intent, requestCode);
                } else {
                    activity.startActivityForResult(intent.intent, requestCode);
                }
            } else {
                intent.launchUrl(activity, Uri.parse(url));
                activity.finish();
            }
        }catch (ActivityNotFoundException e) {
            Log.e("", e.toString());
            openLoadWebViewActivity(activity, requestCode, type, fragment, url, null);
        }
    }

    /**
     * True only if a resolved activity's filter matches the URI authority. Filters without
     * authorities give NO_MATCH_DATA, so handlers that declare only a scheme do not count. An
     * empty or null result list gives false.
     */
    private static boolean isTargetAppInstalled(Context context, Uri uri){
        boolean isSupportedApp = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for(ResolveInfo resolveInfo : resolveInfos){
                IntentFilter intentFilter = resolveInfo.filter;
                if(intentFilter != null){
                    int authDataBool = intentFilter.matchDataAuthority(uri);
                    if(authDataBool != IntentFilter.NO_MATCH_DATA){
                        isSupportedApp = true;
                        break;
                    }
                }
            }
        }
        return isSupportedApp;
    }

    /**
     * A requestCode of -1 starts without a result. The bundle is merged after URL_STRING, so a
     * URL_STRING key in it overrides url.
     */
    static void openLoadWebViewActivity(Activity activity, int requestCode, ZCOpenUrl.WindowType type, Fragment fragment, String url, Bundle bundle) {
        Intent intent = new Intent(activity, LoadWebViewActivity.class);
        intent.putExtra("URL_STRING", url);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (type != ZCOpenUrl.WindowType.SAME_WINDOW && type != ZCOpenUrl.WindowType.PARENT_WINDOW) {
            if (requestCode == -1) {
                activity.startActivity(intent);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * The download runs only with permission. When the check passes at once, the granted path is
     * invoked directly.
     */
    public static void downloadImageFromCreatorExportUrl(final Activity mActivity, final String urlString, final String fileName, final Map<String, String> headers) {
        AppPermissionRequestCallback appPermissionRequestCallback = new AppPermissionRequestCallback() {
            @Override
            public void onPermissionGranted() {
                AccessTokenFetchTask.getAccessToken(new AccessTokenFetchTask.AccessTokenFetchCallback() {
                    @Override
                    public void onTokenFetchCompleted(String accessToken) {
                        DownloadManagerDelegate.Companion.getInstance(mActivity).downloadFile(urlString, fileName, accessToken, headers);
                    }

                    @Override
                    public void onTokenFetchStart() {
                    }
                });
            }

            @Override
            public void onPermissionRequestDenied() {

            }
        };

        if (AppPermissionsUtil.checkAppPermission(mActivity, null, 103, 211, true, false, null, appPermissionRequestCallback)) {
            appPermissionRequestCallback.onPermissionGranted();
        }
    }

    public static void setResultForOpenUrlInPopupSameWindow(Activity activity) {
        setResultForOpenUrlInPopupSameWindow(activity, null);
    }

    /**
     * The caller's intent is reused when given. The result is always RESULT_OK.
     */
    public static void setResultForOpenUrlInPopupSameWindow(Activity activity, Intent data) {
        if (data == null) {
            data = new Intent();
        }
        data.putExtra("isOpenedAsSameWindowFromPopup", true);
        activity.setResult(Activity.RESULT_OK, data);
    }

    public static void setResultForOpenUrlInPopupSameWindow(ZCOpenUrl.WindowType windowType, Activity activity, Intent data) {
        // Applies only for same or parent window types when this activity was opened with
        // openAsPopup.
        if (windowType != null && (windowType == ZCOpenUrl.WindowType.SAME_WINDOW || windowType == ZCOpenUrl.WindowType.PARENT_WINDOW)
                && activity.getIntent() != null
                && activity.getIntent().getBooleanExtra("openAsPopup", false)) {
            setResultForOpenUrlInPopupSameWindow(activity, data);
        }
    }

    public static int getLoaderType() {
        return loaderType;
    }

    /**
     * If permission is missing, the grant callback re-enters this method, so the check and the
     * file-name parsing run again.
     */
    public static void downloadCreatorImage(final Activity mActivity, final String url, final DownloadImageCallback callback){
        AppPermissionRequestCallback appPermissionRequestCallback = new AppPermissionRequestCallback() {
            @Override
            public void onPermissionGranted() {
                downloadCreatorImage(mActivity, url, callback);
            }

            @Override
            public void onPermissionRequestDenied() {

            }
        };
        if (!AppPermissionsUtil.checkAppPermission(mActivity, null, 103, 211, true, false, null, appPermissionRequestCallback)) {
            return;
        }

        // The file name is the filepath query value after its first underscore. For example
        // "...?a=1&filepath=123_photo.jpg" gives "photo.jpg". With no underscore or no filepath
        // the name is "Image".
        String fileName = "Image";
        String urlString = url;
        // Without a '?', the whole URL is split on '&'.
        if(urlString.contains("?")){
            urlString = urlString.substring(urlString.indexOf("?")+1);
        }
        String[] urlPaths = urlString.split("&");
        for(String tempString : urlPaths){
            if(tempString.startsWith("filepath=")){
                fileName = tempString.substring("filepath=".length());
                int startIndex = fileName.indexOf("_");
                if(startIndex != -1){
                    fileName = fileName.substring(startIndex+1);
                }
                else {
                    fileName = "Image";
                }
                break;
            }
        }
        final String finalFileName = fileName;
        AccessTokenFetchTask.getAccessToken(new AccessTokenFetchTask.AccessTokenFetchCallback() {
            @Override
            public void onTokenFetchCompleted(String accessToken) {
                DownloadManagerDelegate.Companion.getInstance(mActivity).downloadFile(url, finalFileName, accessToken, null);
                if(callback!=null){
                    callback.onDownloadStarted();
                }
            }

            @Override
            public void onTokenFetchStart() {
            }
        });
    }

    public static void setShowLoading(boolean isLoading){
        showLoading = isLoading;
    }

    public static void setLoaderType(int loaderType){
        ZCBaseUtil.loaderType = loaderType;
    }

    public static void setLoaderText(String loaderText){
        ZCBaseUtil.loaderText = loaderText;
    }

    public static String getLoaderText(){
        return loaderText;
    }

    /**
     * Helpers are tried in the order form, report, page, project. The first one that returns true
     * stops the chain.
     */
    static boolean setLinkNameErrorState(ZCTaskInvoker zcProject, String linkNameConfigKey){
        ComponentUIHelper formUIHelper = ZCBaseDelegate.getHelper(FormModuleUIHelper.class);
        ComponentUIHelper reportUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
        ComponentUIHelper pageUIHelper = ZCBaseDelegate.getHelper(PageModuleUIHelper.class);
        UIProjectHelper projectUIHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);

        boolean isErrorHandled = false;
        isErrorHandled = formUIHelper.setAndExecuteLinkNameError(zcProject, linkNameConfigKey);
        if(!isErrorHandled){
            isErrorHandled = reportUIHelper.setAndExecuteLinkNameError(zcProject, linkNameConfigKey);
            if(!isErrorHandled){

                isErrorHandled = pageUIHelper.setAndExecuteLinkNameError(zcProject, linkNameConfigKey);
                if(!isErrorHandled){
                    isErrorHandled = projectUIHelper.setAndExecuteLinkNameError(zcProject, linkNameConfigKey);
                }
            }
        }
        return isErrorHandled;
    }

    /**
     * The whole stream is buffered in memory because it is decoded twice, once for bounds and once
     * for pixels, and a stream cannot be rewound. Returns null on a read error, an
     * OutOfMemoryError or undecodable data. inputStream is not closed here.
     */
    public static Bitmap scaleAndDecodeBitmapStream(InputStream inputStream, boolean isThumbnail) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) > -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e("", e.toString());
            try {
                byteArrayOutputStream.close();
            } catch (Exception e1) {
                Log.e("", e1.toString());
            }
            return null;
        } catch (OutOfMemoryError ex) {
            Log.e("", ex.toString());
            try {
                byteArrayOutputStream.close();
            } catch (Exception e1) {
                Log.e("", e1.toString());
            }
            return null;
        } finally {
            try {
                byteArrayOutputStream.flush();
            } catch (IOException e) {
                Log.e("", e.toString());
            }
        }

        try {
            byte[] finalByteArray = byteArrayOutputStream.toByteArray();

            InputStream inputStream1 = new ByteArrayInputStream(finalByteArray);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass returns null and fills only outWidth and outHeight.
            options.inJustDecodeBounds = true;
            Bitmap bitmapData = BitmapFactory.decodeStream(inputStream1, null, options);
            inputStream1.close();

            int bitmapHeight = options.outWidth;
            int bitmapWidth = options.outHeight;
            int defaultResolution = 900;
            if (isThumbnail) {
                defaultResolution = 600;
            }

            InputStream inputStream2 = new ByteArrayInputStream(finalByteArray);
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            int inSampleSize = 1;

            // Each side is compared to the limit and the sample size is taken from the one that
            // still exceeds it. Example with limit 900, bitmapWidth 3000 and bitmapHeight 4000:
            // round(3.33) gives 3, and 4000/3 = 1333 is still above 900, so round(4.44) gives 4.
            // The decoder only uses powers of two, so a value of 3 acts as 2.
            if (bitmapWidth > defaultResolution) {
                inSampleSize = Math.round((float) bitmapWidth / (float) defaultResolution);
            }

            if ((bitmapHeight / inSampleSize) > defaultResolution) {
                inSampleSize = Math.round((float) bitmapHeight / (float) defaultResolution);
            }

            options1.inSampleSize = inSampleSize;
            // RGB_565 uses half the memory per pixel of ARGB_8888 but drops alpha.
            options1.inPreferredConfig = Bitmap.Config.RGB_565;
            options1.inJustDecodeBounds = false;
            bitmapData = BitmapFactory.decodeStream(inputStream2, null, options1);

            inputStream2.close();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (bitmapData != null) {
                // Thumbnails are returned as decoded, without the 1280 fit.
                if(isThumbnail){
                    return bitmapData;
                }

                Bitmap outputBitmap;
                defaultResolution = 1280;
                Matrix m = new Matrix();
                // Fits the bitmap inside a 1280x1280 box and keeps its aspect ratio, scaling up as
                // well as down. A 1500x1000 image gives a scale of 0.853 and becomes 1280x853. A
                // 640x480 image gives a scale of 2 and becomes 1280x960.
                m.setRectToRect(new RectF(0, 0, bitmapData.getWidth(), bitmapData.getHeight()), new RectF(0, 0, defaultResolution, defaultResolution), Matrix.ScaleToFit.CENTER);
                float[] values = new float[9];
                m.getValues(values);
                // values[0] and values[4] are the x and y scale factors of the matrix.
                int scaledWidth = (int) (bitmapData.getWidth() * values[0]);
                int scaledHeight = (int) (bitmapData.getHeight() * values[4]);
                outputBitmap = Bitmap.createScaledBitmap(bitmapData, scaledWidth, scaledHeight, true);
                return outputBitmap;
            }
        } catch (IOException e) {
            Log.e("", e.toString());
        } catch (OutOfMemoryError ex) {
            Log.e("", ex.toString());
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }

        return null;
    }

}
