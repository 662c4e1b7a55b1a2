/*
 * Builds the user agent sent with every request and loads pictures into ImageViews off the main
 * thread. setBitmapImage shows the placeholder at once and reads the picture on a shared pool of
 * two threads. It reads from disk or over HTTP with the sign-in token, then posts the bitmap or
 * the error picture back to the main thread. The five-argument overload delegates with isLocalFile
 * false.
 */
package com.zoho.zohopulse.apiUtils;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.zoho.zohopulse.commonUtils.PrintStackTrack;
import com.zoho.zohopulse.commonUtils.StringUtils;
import com.zoho.zohopulse.flavourSpecific.IAMSDKUtils;
import com.zoho.zohopulse.volley.AppController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** What every request carries, and image loading for the screens. */
public class ApiUtils {
    /**
     * Two threads decode pictures, so at most two loads run at once; further requests wait in the
     * queue.
     */
    private static final ExecutorService IMAGE_LOADER = Executors.newFixedThreadPool(2);

    /**
     * On a device reporting release 14 this gives "ZohoPulse/1.0 (Android 14)"; downloads and
     * uploads send the same string.
     */
    public static String getUserAgent() {
        return "ZohoPulse/1.0 (Android " + Build.VERSION.RELEASE + ")";
    }

    public static void setBitmapImage(String url, ImageView imageView, int placeholderRes, int errorRes, boolean circular, EmptyCallback callback) {
        setBitmapImage(url, imageView, placeholderRes, errorRes, circular, callback, false);
    }

    /**
     * Shows the placeholder, then the picture at [url] (a server link, or a local file when
     * [isLocalFile]); on failure the error picture and callback.onError().
     */
    public static void setBitmapImage(String url, ImageView imageView, int placeholderRes, int errorRes, boolean circular,
                                      EmptyCallback callback, boolean isLocalFile) {
        // -1 means no placeholder, so the view keeps its current picture until the load ends.
        if (placeholderRes != -1) imageView.setImageResource(placeholderRes);
        // The result is posted here because an ImageView may only be changed on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        IMAGE_LOADER.execute(() -> {
            android.graphics.Bitmap bitmap = null;
            try {
                // An empty url leaves bitmap null, which ends in the error branch.
                if (StringUtils.isEmpty(url)) {
                    bitmap = null;
                } else if (isLocalFile || new File(url).exists()) {
                    bitmap = BitmapFactory.decodeFile(url);
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("User-Agent", getUserAgent());
                    connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + new IAMSDKUtils(AppController.getInstance()).getToken(AppController.getInstance()));
                    try (InputStream in = connection.getInputStream()) {
                        // decodeStream returns null for data it cannot read, and null is handled
                        // the same way as an exception.
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (Exception e) {
                // Any failure, including an HTTP error that getInputStream throws, is logged and
                // leaves bitmap null.
                PrintStackTrack.printStackTrack(e);
            }
            // Copied to a final local so the main-thread lambda can capture it.
            final android.graphics.Bitmap result = bitmap;
            main.post(() -> {
                if (result != null) {
                    imageView.setImageBitmap(result);
                    if (callback != null) callback.onSuccess();
                } else {
                    if (errorRes != -1) imageView.setImageResource(errorRes);
                    if (callback != null) callback.onError();
                }
            });
        });
    }
}
