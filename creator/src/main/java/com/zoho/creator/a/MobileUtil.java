package com.zoho.creator.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCEnvironment;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.SignOutUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The creator app's own helpers: its flavour, sign-out, language, start-up settings and the records
 * it keeps (recently opened components, offline components).
 */
public class MobileUtil {

    /** The sign-in runs the whole OAuth flow from the splash's sign-in button. */
    public static final boolean IS_COMPLETE_OAUTH_FLOW = true;

    private static final String APP_PREFERENCE = "APP_PREFERENCE";

    public static boolean isBookingsService() {
        return ZOHOCreator.INSTANCE.isBookingsService();
    }

    /** This build is the creator app, not a work app. */
    public static boolean isWorkApp() {
        return false;
    }

    public static boolean isBaihui(Context context) {
        return context.getSharedPreferences("BAIHUI", Context.MODE_PRIVATE).getBoolean("ISBAIHUI", false);
    }

    public static boolean isConnectionsFeatureEnabled() {
        return true;
    }

    public static boolean isOfflineComponentsSupported() {
        return true;
    }

    public static boolean isFromSplash() {
        return false;
    }

    public static boolean isFromLogin() {
        return false;
    }

    public static boolean isOfflineSetupFlowNotified(Context context) {
        return context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE).getBoolean("IS_OFFLINE_SETUP_FLOW_NOTIFIED", false);
    }

    public static void setOfflineSetupFlowNotified(Context context) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE).edit().putBoolean("IS_OFFLINE_SETUP_FLOW_NOTIFIED", true).apply();
    }

    public static void setZCThemeForDashboardTheme() {
        ZCTheme.INSTANCE.setDashboardThemeRelatedChanges();
    }

    /** The theme colour of the application on screen (1 when none is). */
    public static int getThemeColorType() {
        ZCApplication application = ZOHOCreator.INSTANCE.getCurrentApplication();
        return application != null ? application.getThemeColor() : 1;
    }

    /** Shows the app in the language given as "en" or "zh_CN". */
    public static void changeLang(String language, Activity activity) {
        if (language == null || language.isEmpty()) {
            return;
        }
        String[] parts = language.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(locale);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    public static void signOut(Activity activity, boolean needRestoreAppViewState) {
        signOut(activity, needRestoreAppViewState, false);
    }

    /**
     * Signs the user out after a confirmation, or at once when isLogoutCallNeeded, then opens the
     * splash (sign-in) screen.
     */
    public static void signOut(final Activity activity, boolean needRestoreAppViewState, boolean isLogoutCallNeeded) {
        SignOutUtil.INSTANCE.signOut(activity, null, isLogoutCallNeeded, null, needRestoreAppViewState,
                new MobileUtilNewSignOutCallback(activity, new CreatorOAuthProvider.OAuthLogoutListener() {
                    @Override
                    public void onLogoutSuccess() {
                        Intent intent = new Intent(activity, SplashScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }));
    }

    /** Forgets what the signed-out user kept on the device: the records database and the current application. */
    public static void logOut() {
        ZCRecordsDBHelper recordDBHelper = ZOHOCreator.INSTANCE.getRecordDBHelper();
        if (recordDBHelper instanceof RecordsDBHelper) {
            ((RecordsDBHelper) recordDBHelper).deleteAllTables();
        }
        ZOHOCreator.INSTANCE.setCurrentApplication(null);
        ZOHOCreator.INSTANCE.setCurrentSectionList(null);
    }

    /**
     * The server settings kept in filesDir/urlRequirements.txt, one a line: prefix, creator
     * domain, accounts domain, service name, scope, production, the file's own version, and
     * (optionally) whether the app is the bookings service. Null when there is no such file.
     */
    public static List<String> loadURLRequirements(Context context) {
        File file = new File(context.getFilesDir(), "urlRequirements.txt");
        if (!file.exists()) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } catch (IOException e) {
            Log.e("MobileUtil", "URL requirements not read", e);
            return null;
        }
        return lines;
    }

    public static ZCRecordsDBHelper initializeAndGetZCRecordsDBHelper(Context context) {
        if (ZOHOCreator.INSTANCE.getRecordDBHelper() == null) {
            ZOHOCreator.INSTANCE.setRecordsDBHelper(new RecordsDBHelper(context));
        }
        return ZOHOCreator.INSTANCE.getRecordDBHelper();
    }

    /** Starts the offline syncing service when components are still waiting to be stored offline. */
    public static void initializeAndStartOfflineSyncingServiceIfRequired(Context context) {
        if (!OfflineComponentSyncingServiceApplicationBindingHelper.INSTANCE.getAllJobs().isEmpty()) {
            Intent intent = new Intent(context, OfflineComponentSyncingService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /** Notes that this sign-in carries the scopes the app asks for now. */
    public static void doInitialWorkAfterLogin(Context context) {
        CreatorOAuthUtil.setLoginComplete(context);
    }

    /** The language the user chose for the application in its settings, or null. */
    public static String getUserSelectedLanguageFromSharedPreferences(Context context, ZCApplication application) {
        return context.getSharedPreferences("Translation", Context.MODE_PRIVATE).getString(application.getAppOwner() + "_" + application.getAppLinkName(), null);
    }

    public static boolean isBookingsAppSectionsCached(ZCApplication application) {
        return application != null && ZCFileUtil.INSTANCE.isSectionListMetaFileExists(application.getAppOwner(), application.getAppLinkName());
    }

    /**
     * Marks the components whose reports are stored on the device. Without a network only the
     * forms and the stored components stay, in the sections that still have any.
     */
    public static List<ZCSection> doWorkOnComponentsForOfflineAndReturnSectionList(boolean isNetworkAvailable, ZCApplication application, List<ZCSection> sectionList) {
        ZCRecordsDBHelper recordDBHelper = ZOHOCreator.INSTANCE.getRecordDBHelper();
        List<ZCSection> toReturn = new ArrayList<>();
        for (ZCSection section : sectionList) {
            List<ZCComponent> available = new ArrayList<>();
            for (ZCComponent component : section.getComponents()) {
                String tableName = "zcViewOffline_" + application.getAppOwner() + "_" + application.getAppLinkName() + "_" + component.getComponentLinkName();
                if (recordDBHelper != null && recordDBHelper.getValueOfColumnFromViewDetails("TABLE_NAME", tableName) != null) {
                    component.setOfflineStoredTableName(tableName);
                    component.setShouldStoredInOffline(true);
                }
                if (isNetworkAvailable || component.getType() == ZCComponentType.FORM || component.getShouldStoredInOffline()) {
                    available.add(component);
                }
            }
            if (isNetworkAvailable) {
                toReturn.add(section);
            } else if (!available.isEmpty()) {
                section.getComponents().retainAll(available);
                toReturn.add(section);
            }
        }
        return toReturn;
    }

    public static void insertAccessedComponents(Context context, String appName, ZCEnvironment environment, String demoUserId, ZCComponent component) {
        ((RecordsDBHelper) initializeAndGetZCRecordsDBHelper(context)).insertAccessedComponent(appName, environment, demoUserId, component);
    }

    public static List<AccessedComponents> getRecentlyVisited(Context context) {
        return ((RecordsDBHelper) initializeAndGetZCRecordsDBHelper(context)).getAccessedComponents();
    }

    public static void deleteAccessedComponents(Context context) {
        ((RecordsDBHelper) initializeAndGetZCRecordsDBHelper(context)).deleteAccessedComponents();
    }

    /** Today, in the form of AccessedComponents.getDateValue. */
    public static String getCurentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
    }

    public static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** The app and device, as an error report carries them. */
    public static String getAppDeviceDetails(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("MobileUtil", "No package info", e);
        }
        return "------- Device Details -------\nApp Version: " + version + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid Version: " + Build.VERSION.RELEASE + "\nLocale: " + Locale.getDefault();
    }

    public static void addJAnalyticsNonFatalException(String message, Throwable throwable) {
        Log.e("MobileUtil", message, throwable);
    }

    /** The night-access count is forgotten when reset (sign-out). */
    public static void checkAndIncrementCountForAccessingAppInNight(Context context, boolean reset) {
        if (reset) {
            context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE).edit().remove("NIGHT_ACCESS_COUNT").apply();
        }
    }

    /** Whether the multi-window tip was shown is forgotten when reset (sign-out). */
    public static void checkAndNotifyMultiWindowModePref(Context context, boolean reset) {
        if (reset) {
            context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE).edit().remove("IS_MULTI_WINDOW_MODE_NOTIFIED").apply();
        }
    }
}
