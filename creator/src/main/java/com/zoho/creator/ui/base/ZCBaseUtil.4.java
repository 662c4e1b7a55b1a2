package com.zoho.creator.ui.base;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.utils.ZOHOCreator;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZCBaseUtil {

    /**
     * When this is null, the summary image cache is neither read nor written, and every call goes
     * to the network.
     */
    public static AppCompatActivity activity;

    //    useSummaryCache - whether the downloaded image is stored in the summary image cache
    @Deprecated
    public static Bitmap downloadBitmapFromUrl(URL url, boolean decodeDipectlyForSmallCachedImages,boolean shouldScale, String fallbackFileName, boolean useSummaryCache, boolean throwEx) {

        HttpURLConnection httpURLConnection = null;

        InputStream inputStream = null;

        Bitmap bitmap = null;

        try {

            if(activity != null) {
                try {
                    inputStream = StorageUtil.getSummaryImageFileInputStreamIfAvailable(activity, url, fallbackFileName, throwEx);
                    if (inputStream != null) {

                        // A null result here is not final. The stream is closed and the method
                        // falls through to download the image again.
                        bitmap = (decodeDipectlyForSmallCachedImages) ? BitmapFactory.decodeStream(inputStream) : scaleAndDecodeBitmapStream(inputStream, shouldScale);
                        if (bitmap != null) {
                            return bitmap;
                        }
                    }
                } finally {

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception exception) {

                            Log.e("",exception.toString());
                        }
                    }
                }
            }

            ZOHOCreator.INSTANCE.setCustomSocketFactoryIfRequired();
            httpURLConnection = (HttpURLConnection) url.openConnection();
            ZOHOCreator zohoCreator = ZOHOCreator.INSTANCE;

            zohoCreator.interceptHttpConnectionObject(httpURLConnection);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("User-Agent", zohoCreator.getUserAgentString());


            // The Authorization header is added only for the Creator server and export server
            // hosts, so no other host receives the token.
            if (url.getAuthority().equals(ZOHOCreator.getCreatorServerDomain())
                    ||url.getAuthority().equals(ZOHOCreator.getCreatorExportServerDomain())) {

                if (zohoCreator.getOAuthImplementationEnabled()) {
                    httpURLConnection.setRequestProperty("Authorization", "Zoho-oauthtoken " + zohoCreator.getZCOAuthHelper().getAccessTokenSync());
                } else {
                    // Without OAuth, a token is sent only when a portal ID is set and a user is
                    // available.
                    if (ZOHOCreator.getPortalID() != 0&&ZOHOCreator.getZohoUser(true)!=null) {
                        httpURLConnection.setRequestProperty("Authorization", ZOHOCreator.getZohoUser(true).getAuthToken());
                    }
                }
            }
            if (zohoCreator.getBuildConfiguration() != null) {
                httpURLConnection.setRequestProperty("AGENT-TYPE", zohoCreator.getBuildConfiguration().getAgentType());
            }
            InputStream finalStream = null;
            try {
                // The response is written to the summary cache only when an activity exists,
                // caching is requested, and the image is scaled or decoded directly. Otherwise it
                // is read straight from the connection.
                if (activity != null && useSummaryCache && (shouldScale || decodeDipectlyForSmallCachedImages)) {
                    finalStream = StorageUtil.storeSummaryImageFromInputStreamAndGetFileInputStream(activity, httpURLConnection, fallbackFileName, throwEx);
                }

                // This also covers the case where storing into the cache returned no stream.
                if (finalStream == null) {
                    finalStream = httpURLConnection.getInputStream();
                }

                bitmap = (decodeDipectlyForSmallCachedImages) ? BitmapFactory.decodeStream(finalStream) : scaleAndDecodeBitmapStream(finalStream, shouldScale);

            } finally {

                if (finalStream != null) {
                    try {
                        finalStream.close();
                    } catch (Exception exception) {

                        Log.e("",exception.toString());
                    }
                }
                // Drop the cached copy when it could not be decoded
                if (bitmap == null && activity != null && useSummaryCache && (shouldScale || decodeDipectlyForSmallCachedImages)) {
                    StorageUtil.deleteSummaryImageStoredFromInputStrean(activity, url, fallbackFileName, throwEx);
                }
            }
        } catch (IOException ioException) {

            // IO, ZCException and out-of-memory failures are only logged, so the caller gets null.
            Log.e("",ioException.toString());
        } catch (ZCException zcException) {

            Log.e("",zcException.toString());
        } catch (OutOfMemoryError outOfMemoryError) {

            Log.e("",outOfMemoryError.toString());
        } finally {

            if (httpURLConnection != null) {

                // The connection is released on every path, including the early return from the
                // cache.
                httpURLConnection.disconnect();
            }
        }

        return bitmap;
    }
}
