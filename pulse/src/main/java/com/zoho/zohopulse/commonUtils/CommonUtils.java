/*
 * Stateless static helpers shared across screens: colour strings and drawables, dialogs and
 * intents, device and preference checks, name initials, file sizes and link hosts. Preference
 * reads go through PreferenceUtils' single shared file, and user messages go through
 * CommonUtilUI.showToast. cancelNotificationFromDrawer is an instance method and so needs an
 * object of this class.
 */
package com.zoho.zohopulse.commonUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zoho.zohopulse.callback.AlertDialogCallback;
import com.zoho.zohopulse.client.R;
import com.zoho.zohopulse.commonUtils.constants.PreferenceConstants;
import com.zoho.zohopulse.main.BaseActivity;
import com.zoho.zohopulse.volley.AppController;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Locale;

/** Small helpers shared by the screens. */
public class CommonUtils {

    /**
     * Drops the alpha byte and prints the rest as six upper-case hex digits: a resolved colour
     * 0x80336699 gives "#336699".
     */
    public static String getHtmlColorCodeFromColor(Context context, int colorRes) {
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, colorRes));
    }

    /** A yes/no dialog; an empty title shows none. */
    public static void showAlertDialog(Context context, String message, String title, String positive, String negative,
                                       boolean cancelable, final AlertDialogCallback callback) {
        // Each button calls straight into the callback, and the dialog closes after either one.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, (dialog, which) -> callback.positiveCallback())
                .setNegativeButton(negative, (dialog, which) -> callback.negativeCallback());
        // StringUtils.isEmpty also treats the text "null" as empty, so such a title is left off.
        if (!StringUtils.isEmpty(title)) builder.setTitle(title);
        builder.show();
    }

    public static void openDeeplinkInBrowserIntent(String link, Context context) {
        if (StringUtils.isEmpty(link)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK lets a context that is not an activity, such as the application, start the view
        // intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A filled shape ("circle" or a rectangle) with a stroke; colours are "#RRGGBB". */
    public static Drawable customBackgroundDrawable(String shape, int radius, String colour, String strokeColour, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape("circle".equalsIgnoreCase(shape) ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        if (radius > 0) drawable.setCornerRadius(radius);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
        drawable.setColor(Color.parseColor(colour));
        drawable.setStroke(strokeWidth, Color.parseColor(strokeColour));
        return drawable;
    }

    public static Drawable setTintMenuIcon(MenuItem item, String colour) {
        Drawable icon = item.getIcon();
        if (icon == null) return null;
        // mutate gives the wrapped icon its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(icon).mutate();
        DrawableCompat.setTint(wrapped, Color.parseColor(colour));
        return wrapped;
    }

    /** Opens the home screen as the only activity. */
    public static void redirectToHome(Activity activity) {
        Intent intent = new Intent(activity, BaseActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; it empties the current task before
        // BaseActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static boolean isRTLLanguage() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app runs as a client portal when a client portal id is stored. */
    public static boolean isClientPortalApp() {
        // Only the key's presence counts: a stored empty id still makes this true.
        return PreferenceUtils.getAppPreference().contains(PreferenceConstants.SHARED_PREFS_CLIENT_PORTALID);
    }

    public static boolean isArrayPresentInType(String[] array, String type) {
        // A null array or type gives false. The match ignores case, so "Photo" matches an array
        // holding "photo".
        if (array == null || type == null) return false;
        for (String item : array) {
            if (item.equalsIgnoreCase(type)) return true;
        }
        return false;
    }

    /** True when another activity of this task lies under the given one. */
    public static boolean hasAnyEntryInStack(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        // Reads the activity count of the first task that getAppTasks returns; no task at all
        // gives false.
        return !tasks.isEmpty() && tasks.get(0).getTaskInfo().numActivities > 1;
    }

    public static String getUserName() {
        return PreferenceUtils.getAppPreference().getString(PreferenceConstants.USER_NAME_PREFS, "");
    }

    /** Initials from a name: "Jane Doe" gives "JD", "jane" gives "J". */
    public static String getNameLogo(String name) {
        if (StringUtils.isEmpty(name)) return "";
        StringBuilder logo = new StringBuilder();
        // Trims, splits on runs of whitespace and stops after two letters, so "ann bea cy" gives
        // "AB".
        for (String part : name.trim().split("\\s+")) {
            if (!part.isEmpty() && logo.length() < 2) logo.append(Character.toUpperCase(part.charAt(0)));
        }
        return logo.toString();
    }

    /** 512 gives "512 B", 2048 gives "2.0 KB", 3145728 gives "3.0 MB". */
    public static String getFileSizeInUnit(long size) {
        // Below 1024 the byte count is shown whole, with no decimal; negative sizes also land
        // here.
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example, 1536
        // gives 1.5 at unit 0, so "1.5 KB", while 1024 to the fifth power bytes stops at unit 3 as
        // "1024.0 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ENGLISH keeps a dot as the decimal mark whatever the device language.
        return String.format(Locale.ENGLISH, "%.1f %s", value, units[unit]);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** The host of a link without a leading "www.", or null when it has none. */
    public static String getDomainName(String url) {
        try {
            String link = url.contains("://") ? url : "http://" + url;
            String host = Uri.parse(link).getHost();
            if (host == null) return null;
            return host.startsWith("www.") ? host.substring(4) : host;
        } catch (Exception e) {
            PrintStackTrack.printStackTrack(e);
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that holds a bitmap gives that same object back, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // both sides are raised to at least 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** True (with a toast) when the file is larger than the given number of megabytes. */
    public static boolean checkSizeGreaterThan10Mb(String path, int megabytes) {
        File file = new File(path);
        // The limit is computed in long: 10 megabytes gives 10485760 bytes. A missing file has
        // length 0, so it passes.
        if (file.length() > megabytes * 1024L * 1024L) {
            CommonUtilUI.showToast(AppController.getInstance().getString(R.string.file_size_exceeds));
            return true;
        }
        return false;
    }

    /** Cancels the system notification that a push message names by "notifyId". */
    public void cancelNotificationFromDrawer(JSONObject message) {
        // optInt reads a number or numeric string and gives -1 when the key is absent or
        // unreadable; negative ids cancel nothing.
        int notifyId = message.optInt("notifyId", -1);
        if (notifyId < 0) return;
        NotificationManager manager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }
}
