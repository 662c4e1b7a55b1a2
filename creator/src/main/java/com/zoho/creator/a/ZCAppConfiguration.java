/*
 * Sets up process-wide configuration at startup. initializeAppConfigurationSettings registers UI
 * module and report helper implementations, resets the current-app state on the ZOHOCreator
 * singleton, then calls readAndSetValuesFromFile. That method reads domains, service name, prefix
 * and scope from the raw zc properties resource and lets a stored URL requirements list override
 * them. It then branches: a portal install (the Is_Portal flag in CreatorOnPremise preferences)
 * goes through readAndSetPortalInfo, and any other install goes through
 * readAndSetIndividualAppDetails. All state is static and global, so the order of the setter calls
 * decides which domain wins.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCPortal;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZCFileUtil;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseDelegate;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;
import com.zoho.creator.ui.form.FormModuleUIHelperImpl;
import com.zoho.creator.ui.page.PageModuleUIHelperImpl;
import com.zoho.creator.ui.report.base.ReportModuleUIHelperImpl;
import com.zoho.creator.ui.report.base.ZCReportUIDelegate;
import com.zoho.creator.ui.report.base.interfaces.CalendarReportInterface;
import com.zoho.creator.ui.report.base.interfaces.KanbanReportInterface;
import com.zoho.creator.ui.report.base.interfaces.ListReportInterface;
import com.zoho.creator.ui.report.base.interfaces.MapReportInterface;
import com.zoho.creator.ui.report.base.interfaces.PivotReportInterface;
import com.zoho.creator.ui.report.calendarreport.CalendarReportInterfaceImpl;
import com.zoho.creator.ui.report.kanban.KanbanReportInterfaceImpl;
import com.zoho.creator.ui.report.listreport.ListReportHelperImpl;
import com.zoho.creator.ui.report.map.MapReportInterfaceImpl;
import com.zoho.creator.ui.report.pivot.PivotReportInterfaceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ZCAppConfiguration {
   /**
    * Set only when the properties file has a non-empty PortalDomain; otherwise it keeps its
    * previous value, which is null before the first load.
    */
   public static String initialPortalDomainURL;

   /**
    * Returns "" for null or empty input and the same string when the first character is already
    * upper case. Otherwise it upper-cases only the first character, so "report" becomes "Report"
    * and "aBC" becomes "ABC".
    */
   public static String capitalize(String text) {
      if (text != null && text.length() != 0) {
         char firstChar = text.charAt(0);
         if (Character.isUpperCase(firstChar)) {
            return text;
         } else {
            // Adding the char to the String substring joins them as text; it is not char
            // arithmetic.
            return Character.toUpperCase(firstChar) + text.substring(1);
         }
      } else {
         return "";
      }
   }

   /**
    * The first three singleton settings are applied even when context is null. With a null context
    * nothing else runs, so no helpers are registered and no values are read.
    */
   public static void initializeAppConfigurationSettings(Context context) {
      ZOHOCreator creator = ZOHOCreator.INSTANCE;
      creator.setUISDK(true);
      creator.setCreatorPlatform(false);
      creator.setBuildConfiguration(ZCreatorApplicationExtension.provideBuildConfigurationInstance(ZCreatorApplication.delegate));
      if (context != null) {
         ZCBaseDelegate.initialize(context);
         // Each helper is registered together with the interface class it implements.
         ZCBaseDelegate.setUIModuleHelper(UIProjectHelper.class, new UIProjectHelperImpl());
         ZCBaseDelegate.setUIModuleHelper(ApplicationUIHelper.class, new ApplicationUIHelperImpl());
         ZCBaseDelegate.setUIModuleHelper(FormModuleUIHelper.class, new FormModuleUIHelperImpl());
         ZCBaseDelegate.setUIModuleHelper(ReportModuleUIHelper.class, new ReportModuleUIHelperImpl());
         ZCBaseDelegate.setUIModuleHelper(PageModuleUIHelper.class, new PageModuleUIHelperImpl());

         ZCReportUIDelegate.setReportHelper(ListReportInterface.class, new ListReportHelperImpl());
         ZCReportUIDelegate.setReportHelper(CalendarReportInterface.class, new CalendarReportInterfaceImpl());
         ZCReportUIDelegate.setReportHelper(KanbanReportInterface.class, new KanbanReportInterfaceImpl());
         ZCReportUIDelegate.setReportHelper(MapReportInterface.class, new MapReportInterfaceImpl());
         ZCReportUIDelegate.setReportHelper(PivotReportInterface.class, new PivotReportInterfaceImpl());
         // Screen density factor, for example 3.0 on a 480 dpi screen.
         ZCBaseUtil.deviceScale = context.getResources().getDisplayMetrics().density;
         ZCFileUtil.INSTANCE.setUserPrivateDirectory(context.getFilesDir());
         // Clears any app chosen earlier in the process, so readAndSetIndividualAppDetails sees
         // all three names as null and loads them from the properties. The portal id is reset to 0
         // in the same way.
         ZOHOCreator.setAppLinkName(null);
         ZOHOCreator.setAppOwner(null);
         ZOHOCreator.setAppDisplayName(null);
         creator.setCurrentApplication(null);
         ZOHOCreator.setPortalId(0L);
         creator.setCustomerPortalDownMsg(context.getResources().getString(R.string.customerportal_errormessage_portaldown));

         // Domains, prefix and service name are already on the singleton by the time
         // ZOHOCreator.initialize and the records database helper are called.
         readAndSetValuesFromFile(context);
         ZOHOCreator.initialize(context);
         MobileUtil.initializeAndGetZCRecordsDBHelper(context);
         creator.setCustomSocketFactoryIfRequired();
      }
   }

   /**
    * Builds the final domain, service and app or portal setup from three sources. The zc
    * properties come first, then a stored URL requirements list, then the portal or individual-app
    * details, and each later source overrides the earlier ones.
    */
   private static void readAndSetValuesFromFile(Context context) {
      InputStream stream = context.getResources().openRawResource(R.raw.zc);
      Properties properties = new Properties();
      try {
         // A failed load is only printed, which leaves properties empty or partly filled. Every
         // getProperty below then returns null, except production, which defaults to "true".
         properties.load(new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)));
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      String accountsDomain = properties.getProperty("AccountsURL");
      String creatorDomain = properties.getProperty("CreatorURL");
      String serviceName = properties.getProperty("ServiceName");
      String prefix = properties.getProperty("prefix");
      String production = properties.getProperty("production", "true");
      String scope = properties.getProperty("scope");
      String portalDomain = properties.getProperty("PortalDomain");
      String bookingsService = properties.getProperty("BookingsService");
      // False when the key is absent, and the non-portal branch below is used.
      boolean isPortal = context.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE).getBoolean("Is_Portal", false);
      if (isPortal) {
         // Switched before readAndSetPortalInfo runs, because that method only registers a portal
         // id when the current provider is a ClientOAuthProviderHelper.
         CreatorOAuthUtil.setDefaultOAuthProvider(2);
      }

      // Kept false here, matching the false passed as readFromFile in the portal call below.
      ZCreatorApplication.isPortalDetailsFromFile = false;
      // A local accounts server switches both domains to the local environment
      int iamServerUrlId = context.getResources().getIdentifier("iam_server_url", "string", context.getPackageName());
      // getIdentifier returns 0 when the app has no iam_server_url string, which skips this check.
      if (iamServerUrlId != 0 && context.getResources().getString(iamServerUrlId).contains("accounts.local.example")) {
         creatorDomain = "app.local.example";
         accountsDomain = "accounts.local.example";
      }

      // A null result keeps the values from the properties file and the local-server switch.
      List<String> urlRequirements = MobileUtil.loadURLRequirements(context);
      boolean isCodeSignedApp = true;
      // Needs at least 7 lines, although only the first six are used: prefix, creator domain,
      // accounts domain, service name, scope, production (an eighth, if any, is the bookings
      // service). These override both the properties file and the local-server switch above.
      if (urlRequirements != null && urlRequirements.size() > 6) {
         prefix = urlRequirements.get(0);
         creatorDomain = urlRequirements.get(1);
         accountsDomain = urlRequirements.get(2);
         serviceName = urlRequirements.get(3);
         scope = urlRequirements.get(4);
         production = urlRequirements.get(5);
         // With exactly seven lines, bookingsService keeps the value from the properties file.
         if (urlRequirements.size() > 7) {
            bookingsService = urlRequirements.get(7);
         }
      }

      // An empty or missing PortalDomain leaves both the portal domain and initialPortalDomainURL
      // untouched. The portal branch can still replace the portal domain later.
      if (portalDomain != null && !portalDomain.isEmpty()) {
         ZOHOCreator.INSTANCE.setPortalDomain(portalDomain);
         initialPortalDomainURL = portalDomain;
      }

      ZOHOCreator creator = ZOHOCreator.INSTANCE;
      // A missing key arrives here as null and is passed on as is.
      creator.setDefaultAccountsDomain(accountsDomain);
      creator.setDefaultCreatorDomain(creatorDomain);
      creator.setServiceName(serviceName);
      ZOHOCreator.setPrefix(prefix);
      ZOHOCreator.setProperty("production", production);
      ZOHOCreator.setProperty("scope", scope);
      // parseBoolean is true only for "true", ignoring case, so a null BookingsService gives
      // false.
      creator.setBookingsService(Boolean.parseBoolean(bookingsService));
      // ISCUSTOMERPORTAL is reset to false on every start, for portal and non-portal installs
      // alike. commit writes synchronously.
      SharedPreferences.Editor editor = context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit();
      editor.putBoolean("ISCUSTOMERPORTAL", false);
      editor.commit();
      SharedPreferences baihuiPreferences = context.getSharedPreferences("BAIHUI", Context.MODE_PRIVATE);
      if (isPortal) {
         readAndSetPortalInfo(context, properties, false);
         // Once portal info is loaded, a non-empty portal URL replaces the creator domain set just
         // above.
         if (ZOHOCreator.getPortalUrl().length() > 0) {
            creator.setDefaultCreatorDomain(ZOHOCreator.getPortalUrl());
         }

         // The shared-by owner, display name and link name become the current application. It is
         // painted with the theme color that readAndSetPortalInfo stored after clamping it to
         // 1..9.
         if (ZOHOCreator.getPortalSharedBy().length() > 0) {
            ZOHOCreator.setCurrentApplication(ZOHOCreator.getPortalSharedBy(), ZOHOCreator.getPortalAppDisplayName(), ZOHOCreator.getPortalAppLinkName());
            ZCApplication currentApplication = creator.getCurrentApplication();
            if (currentApplication != null) {
               currentApplication.setThemeColor(creator.getAppThemeColor());
               currentApplication.setActualThemeColor(creator.getAppThemeColor());
               currentApplication.setThemeColorFromResponse(creator.getAppThemeColor());
            }
         }

         // Registers the portal id again with the final URL and id, then initializes the provider.
         // This is skipped when no portal id was resolved.
         if (CreatorOAuthUtil.getOAuthProvider() instanceof ClientOAuthProviderHelper && ZOHOCreator.getPortalID() != 0L) {
            ((ClientOAuthProviderHelper) CreatorOAuthUtil.getOAuthProvider()).setCurrentPortalId(ZOHOCreator.getPrefix() + "://" + ZOHOCreator.getPortalUrl(), ZOHOCreator.getPortalID());
            CreatorOAuthUtil.getOAuthProvider().init(context);
         }
      } else {
         readAndSetIndividualAppDetails(context, properties);
      }

      // Bookings builds take their display name from resources and store themselves as an
      // individual app. This overwrites the flag that readAndSetIndividualAppDetails wrote.
      if (MobileUtil.isBookingsService()) {
         ZOHOCreator.setAppDisplayName(context.getResources().getString(R.string.ui_label_appname));
         storeIndividualAppSelection(context, true);
      }

      // && binds tighter than ||, so the condition reads: bookings OR (not individual AND not a
      // customized portal). For example, a non-bookings individual app stays code-signed, while a
      // non-individual, non-customized build does not.
      if (MobileUtil.isBookingsService() || !ZCBaseUtil.isIndividualMobileCreatorApp(context) && !ZCreatorApplication.isCustomizedPortalApp) {
         isCodeSignedApp = false;
      }

      ZCreatorApplication.isCodeSignedApp = isCodeSignedApp;
      // Provider init here depends only on the code-signed flag. A portal with a portal id has
      // already called init above, so init can run twice.
      if (isCodeSignedApp) {
         CreatorOAuthUtil.getOAuthProvider().init(context);
      }

      baihuiPreferences.getBoolean("ISBAIHUI", false);
   }

   /**
    * Written with commit, so the flag is on disk before the method returns. It uses the same
    * preference file and key as readAndSetIndividualAppDetails.
    */
   private static void storeIndividualAppSelection(Context context, boolean isIndividualApp) {
      SharedPreferences preferences = context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("IS_INDIVIDUAL_APP_CREATOR_APP", isIndividualApp);
      editor.commit();
   }

   /**
    * Resolves each portal field in layers. File values come first (only when readFromFile is true
    * and PortalURL is non-empty), then saved CUSTOMERPORTAL preferences on top, then a fall back
    * to the file layer depending on login state. It then picks the accounts and portal domains,
    * saves the mobile app id, and publishes everything to the singleton as a ZCPortal plus a theme
    * color.
    */
   private static void readAndSetPortalInfo(Context context, Properties properties, boolean readFromFile) {
      SharedPreferences sharedPreferences = context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE);
      // Null when the current provider is some other type, which skips the portal id registration
      // below.
      ClientOAuthProviderHelper oAuthProvider = CreatorOAuthUtil.getOAuthProvider() instanceof ClientOAuthProviderHelper
              ? (ClientOAuthProviderHelper) CreatorOAuthUtil.getOAuthProvider()
              : null;
      // Defaults, replaced by the properties file when it carries a portal URL
      String fileSharedBy = "";
      String fileAppLinkName = "";
      String fileAppDisplayName = "";
      long filePortalId = 0L;
      boolean fileSelfSignUp = false;
      String filePortalUrl = "";
      String fileSubDomain = "";
      String fileApplicationId = "";
      String fileMobileAppId = "";
      int fileThemeColor = 1;
      String screenBgColor = "#FFFFFF";
      String textToShownInHeader = "";
      boolean appDisplayNameBelowIcon = true;
      boolean appIconBgSameAsPortalBg = false;
      int headerTextSize = 18;

      // Portal keys are read only when PortalURL is non-empty; otherwise every file value keeps
      // the default above.
      if (readFromFile) {
         String portalUrlFromFile = properties.getProperty("PortalURL", "");
         if (portalUrlFromFile.length() > 0) {
            filePortalUrl = portalUrlFromFile;
            fileSharedBy = properties.getProperty("PortalSharedBy", "");
            fileAppLinkName = properties.getProperty("PortalAppLinkName", "");
            fileAppDisplayName = properties.getProperty("PortalAppDisplayName", "");
            // PortalID defaults to "0", which the rest of this method treats as no portal.
            filePortalId = Long.parseLong(properties.getProperty("PortalID", "0"));
            fileSelfSignUp = Boolean.parseBoolean(properties.getProperty("PortalSelfSignUp", "false"));
            fileSubDomain = properties.getProperty("PortalSubDomain", "");
            fileApplicationId = properties.getProperty("PortalApplicationID", "");
            fileMobileAppId = properties.getProperty("PortalMobileAppID", "");
            try {
               // A non-numeric color is logged and reset to 1. A numeric color outside 1..9 is
               // clamped later.
               fileThemeColor = Integer.parseInt(properties.getProperty("PortalAppThemeColor", "1"));
            } catch (NumberFormatException e) {
               Log.e("ZCAppConfig", e.getMessage());
               fileThemeColor = 1;
            }
            screenBgColor = properties.getProperty("PortalScreenBgColor", "#FFFFFF");
            textToShownInHeader = properties.getProperty("TextToShownInHeader", "");
            appDisplayNameBelowIcon = Boolean.parseBoolean(properties.getProperty("isAppDisplayNameHaveToShowBelowIcon", "true"));
            appIconBgSameAsPortalBg = Boolean.parseBoolean(properties.getProperty("isAppIconBgColorSameAsPortalBgColor", "false"));
            headerTextSize = Integer.parseInt(properties.getProperty("HeaderTextSize", "18"));
         }
      }

      // Each saved preference wins over its file value; the file value only serves as the default
      // when a key is missing.
      String sharedBy = sharedPreferences.getString("PORTALSHAREDBY", fileSharedBy);
      String appLinkName = sharedPreferences.getString("PORTALAPPLINKNAME", fileAppLinkName);
      String appDisplayName = sharedPreferences.getString("PORTALAPPDISPLAYNAME", fileAppDisplayName);
      long portalId = sharedPreferences.getLong("PORTALID", filePortalId);
      boolean selfSignUp = sharedPreferences.getBoolean("PORTALSELFSIGNUP", fileSelfSignUp);
      String portalUrl = sharedPreferences.getString("PORTALURL", filePortalUrl);
      String mobileAppId = sharedPreferences.getString("MOBILEAPPID", fileMobileAppId);
      int themeColor = sharedPreferences.getInt("PORTAL_APP_THEME_COLOR", fileThemeColor);
      String applicationId = sharedPreferences.getString("PORTALAPPLICATIONID", fileApplicationId);
      String subDomain = sharedPreferences.getString("PORTALSUBDOMAIN", fileSubDomain);
      // With readFromFile false the file values are all empty, so this borrows the saved mobile
      // app ID. The logged-out branch below still goes by whether the file had its own ID.
      boolean hasFileMobileAppId = fileMobileAppId != null && !fileMobileAppId.isEmpty();
      // The flag above is computed before this swap. The swapped value only reaches mobileAppId
      // through the else branch below.
      if (fileMobileAppId == null || fileMobileAppId.isEmpty()) {
         fileMobileAppId = mobileAppId;
      }

      // Registered with the saved-or-file values, before the login branch may replace them.
      if (oAuthProvider != null && portalId != 0L) {
         oAuthProvider.setCurrentPortalId(ZOHOCreator.getPrefix() + "://" + portalUrl, portalId);
      }

      String creatorServerDomain;
      String clientId;
      String clientSecret;
      // A complete saved portal needs the owner, link name and mobile app id all non-empty.
      // Otherwise the else branch uses the file layer throughout and leaves the client credentials
      // null.
      if (!sharedBy.isEmpty() && !appLinkName.isEmpty() && !mobileAppId.isEmpty()) {
         // Without a logged-in user the file's portal takes over the saved one
         if (!ZOHOUser.isUserLoggedIn() && hasFileMobileAppId) {
            selfSignUp = fileSelfSignUp;
            mobileAppId = fileMobileAppId;
            subDomain = fileSubDomain;
            portalId = filePortalId;
            applicationId = fileApplicationId;
            sharedBy = fileSharedBy;
            portalUrl = filePortalUrl;
            appLinkName = fileAppLinkName;
            appDisplayName = fileAppDisplayName;
         }

         // Client credentials and the server domain come only from preferences, and only for a
         // logged-in user; otherwise all three are null.
         if (ZOHOUser.isUserLoggedIn()) {
            creatorServerDomain = sharedPreferences.getString("CREATOR_SERVER_DOMAIN", null);
            clientId = sharedPreferences.getString("Client_ID", null);
            clientSecret = sharedPreferences.getString("Client_Secret", null);
            boolean isEuDomain = sharedPreferences.getBoolean("ISEUDOMAIN", false);
            boolean isCnDomain = sharedPreferences.getBoolean("ISCNDOMAIN", false);
            // Moves the older region flags over to the stored server domain
            if (creatorServerDomain == null || creatorServerDomain.isEmpty()) {
               // EU wins when both flags are set. With neither flag, a null domain writes nothing,
               // but a stored empty domain is written back empty and both flags are removed.
               if (isEuDomain) {
                  creatorServerDomain = "app.eu.example";
               } else if (isCnDomain) {
                  creatorServerDomain = "app.cn.example";
               }

               if (creatorServerDomain != null) {
                  SharedPreferences.Editor editor = sharedPreferences.edit();
                  editor.putString("CREATOR_SERVER_DOMAIN", creatorServerDomain);
                  editor.remove("ISEUDOMAIN");
                  editor.remove("ISCNDOMAIN");
                  // apply saves in the background, unlike the commit calls elsewhere in this
                  // class.
                  editor.apply();
               }
            }
         } else {
            clientId = null;
            clientSecret = null;
            creatorServerDomain = null;
         }
      } else {
         selfSignUp = fileSelfSignUp;
         mobileAppId = fileMobileAppId;
         subDomain = fileSubDomain;
         portalId = filePortalId;
         applicationId = fileApplicationId;
         sharedBy = fileSharedBy;
         portalUrl = filePortalUrl;
         appLinkName = fileAppLinkName;
         appDisplayName = fileAppDisplayName;
         clientId = null;
         clientSecret = null;
         creatorServerDomain = null;
      }

      // The first three lines of the requirements file hold the prefix, the accounts domain and
      // the portal domain.
      List<String> urlRequirements = loadURLRequirementsForPortal(context);
      if (urlRequirements != null) {
         // With no mobile app id the stored file is deleted, so the next start finds none. A file
         // with fewer than three lines changes nothing.
         if (mobileAppId.isEmpty()) {
            new File(context.getFilesDir(), "urlRequirementsForPortal.txt").delete();
         } else if (urlRequirements.size() >= 3) {
            ZOHOCreator.setPrefix(urlRequirements.get(0));
            ZOHOCreator creator = ZOHOCreator.INSTANCE;
            creator.setDefaultAccountsDomain(urlRequirements.get(1));
            creator.setPortalDomain(urlRequirements.get(2));
         }
      }

      // A known server domain overrides the requirements file. The portal domain becomes the
      // server domain and the accounts domain its matching pair, so app.jp.example gives
      // accounts.jp.example. Any other value leaves both domains as they were.
      if (creatorServerDomain != null && !creatorServerDomain.isEmpty()) {
         if (creatorServerDomain.equals("app.eu.example")) {
            ZOHOCreator creator = ZOHOCreator.INSTANCE;
            creator.setPortalDomain(creatorServerDomain);
            creator.setDefaultAccountsDomain("accounts.eu.example");
         } else if (creatorServerDomain.equals("app.in.example")) {
            ZOHOCreator creator = ZOHOCreator.INSTANCE;
            creator.setPortalDomain(creatorServerDomain);
            creator.setDefaultAccountsDomain("accounts.in.example");
         } else if (creatorServerDomain.equals("app.cn.example")) {
            ZOHOCreator creator = ZOHOCreator.INSTANCE;
            creator.setPortalDomain(creatorServerDomain);
            creator.setDefaultAccountsDomain("accounts.cn.example");
         } else if (creatorServerDomain.equals("app.au.example")) {
            ZOHOCreator creator = ZOHOCreator.INSTANCE;
            creator.setPortalDomain(creatorServerDomain);
            creator.setDefaultAccountsDomain("accounts.au.example");
         } else if (creatorServerDomain.equals("app.jp.example")) {
            ZOHOCreator creator = ZOHOCreator.INSTANCE;
            creator.setPortalDomain(creatorServerDomain);
            creator.setDefaultAccountsDomain("accounts.jp.example");
         } else if (creatorServerDomain.equals("app.local.example")) {
            ZOHOCreator creator = ZOHOCreator.INSTANCE;
            creator.setPortalDomain(creatorServerDomain);
            creator.setDefaultAccountsDomain("accounts.local.example");
         }
      }

      // The resolved id, which may come from the file, is saved so the next start reads it back as
      // the saved value.
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString("MOBILEAPPID", mobileAppId);
      editor.commit();
      // Checked last, so a local mobile app id overrides both the requirements file and the
      // server-domain choice above.
      if (mobileAppId != null && mobileAppId.startsWith("app_local:")) {
         ZOHOCreator creator = ZOHOCreator.INSTANCE;
         creator.setPortalDomain("app.local.example");
         creator.setDefaultAccountsDomain("accounts.local.example");
      } else if (mobileAppId != null && (mobileAppId.contains(".local-apps.example") || mobileAppId.contains(".local-portal.example"))) {
         ZOHOCreator creator = ZOHOCreator.INSTANCE;
         creator.setPortalDomain("app.local.example");
         creator.setDefaultAccountsDomain("accounts.local.example");
      }

      ZOHOCreator.setPortalSharedBy(sharedBy);
      ZOHOCreator.setPortalAppLinkName(appLinkName);
      ZOHOCreator.setPortalAppDisplayName(appDisplayName);
      ZOHOCreator.setPortalId(portalId);
      ZOHOCreator.setPortalUrl(portalUrl);
      ZOHOCreator.setPortalselfSignUp(selfSignUp);
      ZOHOCreator.setPortalSubDomian(subDomain);
      ZOHOCreator.setPortalApplicationId(applicationId);
      // Theme colors outside 1..9 fall back to 1
      int appThemeColor = themeColor < 1 || themeColor > 9 ? 1 : themeColor;

      // Screen and header settings come only from the file layer or the defaults; the preferences
      // hold none of them.
      ZCPortal portal = new ZCPortal(mobileAppId, portalId, portalUrl, sharedBy, appLinkName, subDomain, applicationId, selfSignUp, appDisplayName);
      portal.setScreenBgColor(screenBgColor);
      portal.setAppDisplayNameHaveToShowBelowIcon(appDisplayNameBelowIcon);
      portal.setTextToShownInHeader(textToShownInHeader);
      portal.setAppIconBgColorSameAsPortalBgColor(appIconBgSameAsPortalBg);
      portal.setHeaderTextSize(headerTextSize);
      // Both credentials and the server domain are null unless a logged-in user had a complete
      // saved portal.
      portal.setCreatorServerDomain(creatorServerDomain);
      portal.setClientIDAndClientSecret(clientId, clientSecret);
      ZOHOCreator creator = ZOHOCreator.INSTANCE;
      creator.setZCPortal(portal);
      creator.setAppThemeColor(appThemeColor);
   }

   /**
    * Keeps app names already set on the singleton, and loads them and the theme color from the
    * properties only when all three are null. With all three names present, the app becomes the
    * current application and IS_INDIVIDUAL_APP_CREATOR_APP is stored as true; otherwise it is
    * stored as false.
    */
   private static void readAndSetIndividualAppDetails(Context context, Properties properties) {
      String appLinkName = ZOHOCreator.getAppLinkName();
      String appOwner = ZOHOCreator.getAppOwner();
      String appDisplayName = ZOHOCreator.getAppDisplayName();
      int themeColor = 1;
      int parsedThemeColor;
      // If any name was already set, the theme color is not read and stays 1.
      if (appLinkName == null && appOwner == null && appDisplayName == null) {
         appLinkName = properties.getProperty("ApplicationName");
         appOwner = properties.getProperty("ApplicationOwner");
         appDisplayName = properties.getProperty("ApplicationDisplayName");
         try {
            // ApplicationThemeColor defaults to 1 when the key is absent.
            parsedThemeColor = Integer.parseInt(properties.getProperty("ApplicationThemeColor", String.valueOf(1)));
         } catch (NumberFormatException e) {
            Log.e("ZCAppConfig", e.getMessage());
            parsedThemeColor = 1;
         }

         ZOHOCreator.setAppDisplayName(appDisplayName);
         ZOHOCreator.setAppLinkName(appLinkName);
         ZOHOCreator.setAppOwner(appOwner);
      } else {
         parsedThemeColor = 1;
      }

      boolean isIndividualApp;
      ZCApplication currentApplication;
      // A missing key leaves a null name, so a properties file that lacks any of the three marks
      // this as not an individual app.
      if (appLinkName != null && appOwner != null && appDisplayName != null) {
         ZOHOCreator.setCurrentApplication(appOwner, appDisplayName, appLinkName);
         ZOHOCreator creator = ZOHOCreator.INSTANCE;
         currentApplication = creator.getCurrentApplication();
         // The singleton gets the raw parsed color, while the application below gets it only when
         // it is within 1..9. A value of 12 is stored as 12 here and as 1 on the application.
         creator.setAppThemeColor(parsedThemeColor);
         isIndividualApp = true;
      } else {
         isIndividualApp = false;
         currentApplication = null;
      }

      if (currentApplication != null) {
         if (parsedThemeColor >= 1 && parsedThemeColor <= 9) {
            themeColor = parsedThemeColor;
         }

         currentApplication.setThemeColor(themeColor);
         currentApplication.setActualThemeColor(themeColor);
         currentApplication.setThemeColorFromResponse(themeColor);
      }

      // Same preference file and key as storeIndividualAppSelection; a later bookings call there
      // overwrites this value.
      SharedPreferences.Editor editor = context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).edit();
      editor.putBoolean("IS_INDIVIDUAL_APP_CREATOR_APP", isIndividualApp);
      editor.commit();
   }

   /**
    * Checks the same file that loadURLRequirementsForPortal reads and readAndSetPortalInfo may
    * delete.
    */
   public static boolean isPortalURLRequirementsFileExists(Context context) {
      return (new File(context.getFilesDir(), "urlRequirementsForPortal.txt")).exists();
   }

   /**
    * Returns null when the file is absent or reading fails. Otherwise it returns every line in
    * order, empty lines included, and an empty file gives an empty list.
    */
   public static List<String> loadURLRequirementsForPortal(Context context) {
      File file = new File(context.getFilesDir() + File.separator + "urlRequirementsForPortal.txt");
      if (!file.exists()) {
         return null;
      } else {
         try {
            // FileReader decodes with the platform default charset, which is UTF-8 on Android.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            List<String> lines = new ArrayList<>();

            String line;
            while ((line = reader.readLine()) != null) {
               lines.add(line);
            }

            reader.close();
            return lines;
         } catch (FileNotFoundException e) {
            Log.e("ZC App Configuration", "Load Url Requirement Failed - Portal: " + e.getMessage());
         } catch (IOException e) {
            e.printStackTrace();
         }

         return null;
      }
   }

   public static void resetStageEnvironmentConfiguration(Context context) {
   }
}
