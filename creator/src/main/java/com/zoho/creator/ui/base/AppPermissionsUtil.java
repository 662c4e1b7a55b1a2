package com.zoho.creator.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and asks for the runtime permissions behind a permission type: 100 camera, 101
 * microphone, 102 location, 103 storage, 104 drawing over other apps, 105 contacts, 106 camera and
 * microphone, 107 microphone, 108 images, 109 camera, 110 camera and microphone, 111 camera,
 * microphone and storage (the form asks 107, 109 and 110 from Android 10 on, 101, 100 and 111
 * below it).
 */
public class AppPermissionsUtil {

    static String[] permissionsFor(int permissionType) {
        switch (permissionType) {
            case 100:
                return new String[]{Manifest.permission.CAMERA};
            case 101:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case 102:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case 103:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return new String[0];
                }
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            case 105:
                return new String[]{Manifest.permission.READ_CONTACTS};
            case 106:
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            case 107:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case 108:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            case 109:
                return new String[]{Manifest.permission.CAMERA};
            case 110:
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            case 111:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                        : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[0];
        }
    }

    public static boolean checkAppPermission(Activity activity, Fragment fragment, int permissionType, int requestCode, boolean requestIfNotGranted) {
        return checkAppPermission(activity, fragment, permissionType, requestCode, requestIfNotGranted, false, null, null);
    }

    /**
     * True when every permission of the type is granted. Otherwise, when asked to and the request
     * code is not -1, the permissions are requested (through the fragment when there is one); a
     * ZCBaseActivity then gives the answer to [callback].
     */
    public static boolean checkAppPermission(Activity activity, Fragment fragment, int permissionType, int requestCode,
                                             boolean requestIfNotGranted, boolean isMandatory, String rationaleMessage,
                                             AppPermissionRequestCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissionsFor(permissionType)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (requestIfNotGranted && requestCode != -1) {
            if (callback != null && activity instanceof ZCBaseActivity) {
                ((ZCBaseActivity) activity).setAppPermissionRequestCallback(callback, permissionType);
            }
            String[] toRequest = missing.toArray(new String[0]);
            if (fragment != null) {
                fragment.requestPermissions(toRequest, requestCode);
            } else {
                activity.requestPermissions(toRequest, requestCode);
            }
        }
        return false;
    }

    /** True when the app may draw over other apps; otherwise, when asked to, opens that setting. */
    public static boolean checkDrawOverOtherAppsPermission(Activity activity, Fragment fragment, int permissionType, int requestCode,
                                                           boolean requestIfNotGranted) {
        if (Settings.canDrawOverlays(activity)) {
            return true;
        }
        if (requestIfNotGranted) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
        return false;
    }
}
