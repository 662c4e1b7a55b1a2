package com.zoho.creator.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.utils.ZOHOCreator;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for toolbar and status-bar styling, theme selection, connectivity checks, media
 * path building, info dialogs and unit conversion. Several methods read the process-wide
 * singletons ZOHOCreator.INSTANCE and ZCTheme.INSTANCE.
 */
public class ZCBaseUtil {

    public static AlertDialog dialog;
    /**
     * One process-wide reference shared through getActivity and setActivity; the last value set
     * wins.
     */
    public static AppCompatActivity activity;

    @SuppressLint("NewApi")
    public static void setCustomToolbarDrawable(Activity activity, Toolbar supportActionBar, boolean showBottomLine, boolean hideShadow, boolean isOfflineMode, int requiredBackgroundColor) {
        float displayDensity = activity.getResources().getDisplayMetrics().density;
    	if (supportActionBar != null) {
            int backgroundColor = getThemeColor(1, activity);
            ZCApplication application = ZOHOCreator.INSTANCE.getCurrentApplication();

            if (application != null) {
                backgroundColor = getThemeColor(application.getThemeColor(), activity);
            }

            ZCTheme theme = ZCTheme.INSTANCE;
            // Only a value starting with "#" overrides the colour. Anything after it must still be
            // a colour that Color.parseColor accepts, or it throws IllegalArgumentException.
            if (theme.getTitleBarColor().startsWith("#")) {
                backgroundColor = Color.parseColor(theme.getTitleBarColor());
            }
            boolean isLastSectionOfflineMode = false;
            if (isOfflineMode) {
                isLastSectionOfflineMode = true;
                backgroundColor = Color.parseColor("#000000");
            }
            // -1 means "no explicit colour". As an ARGB int, -1 is 0xFFFFFFFF (opaque white), so
            // pure white cannot be forced through this parameter.
            if (requiredBackgroundColor != -1) {
                backgroundColor = requiredBackgroundColor;
            }
            ((CustomSupportToolbar) supportActionBar).setIsBottomLineShouldDrawn(showBottomLine);
            ((CustomSupportToolbar) supportActionBar).setIsHideShadowIfAvailable(hideShadow);
            LayerDrawable layout_ToolBar_drawable = (LayerDrawable)activity.getResources().getDrawable(R.drawable.custom_toolbar_drawable);
            // Drawables loaded from one resource share their state. mutate() keeps the colour,
            // tint and inset changes below from reaching other toolbars that use the same
            // resource.
            layout_ToolBar_drawable.mutate();
            GradientDrawable bg = (GradientDrawable)layout_ToolBar_drawable.findDrawableByLayerId(R.id.customToolBar_Background);
            bg.setColor(backgroundColor);
            if (theme.getTitleBarTintColor() != null) {
                // The background is wrapped for tinting and put back into its layer so the tinted
                // copy is the one drawn. SRC_OVER paints the tint colour over the background
                // colour.
                Drawable mutableDrawable = DrawableCompat.wrap(bg);
                DrawableCompat.setTint(mutableDrawable, Color.parseColor(ZCTheme.INSTANCE.getTitleBarTintColor()));
                DrawableCompat.setTintMode(mutableDrawable, PorterDuff.Mode.SRC_OVER);
                layout_ToolBar_drawable.setDrawableByLayerId(R.id.customToolBar_Background, mutableDrawable);
            }
            StateListDrawable	selectionStateList = (StateListDrawable) layout_ToolBar_drawable.findDrawableByLayerId(R.id.customToolBar_Layout_Selection);
            // This stays 0 unless a bottom line is drawn. Both the toolbar height and its bottom
            // padding add it, so the two stay in step.
            int	bottomLineWidth = 0;
            if (theme.getLayoutType() == 1) {
                if (showBottomLine || hideShadow) {
                    if(showBottomLine) {
                        ((CustomSupportToolbar)supportActionBar).setElevation(0);
                        ((CustomSupportToolbar)supportActionBar).setState(1);
                        // The layer at index 1 is inset from the bottom by the border width, which
                        // leaves a strip of that height. The branches that draw no line set this
                        // inset back to 0.
                        layout_ToolBar_drawable.setLayerInset(1, 0, 0, 0, theme.getRecordListingHeaderItemBorderWidth());
                        // Setting the bottom_line state makes getCurrent() return the matching
                        // item. The casts below assume that item is a LayerDrawable holding both
                        // bottom-line ids.
                        selectionStateList.setState(new int[]{R.attr.bottom_line});
                        LayerDrawable selectionLayout = (LayerDrawable)selectionStateList.getCurrent();
                        GradientDrawable bottomLineBGDrawable = (GradientDrawable)selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line_bg);
                        bottomLineBGDrawable.setColor(backgroundColor);
                        GradientDrawable bottomLineDrawable = (GradientDrawable) selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line);
                        // The border colour for black is used when the app theme colour is 2 or
                        // the toolbar is offline. In this layout a dashboard theme always uses the
                        // normal border colour.
                        if(!theme.isDashBoardTheme() && ((application != null && application.getThemeColor() == 2) || isLastSectionOfflineMode)) {
                            bottomLineDrawable.setColor(Color.parseColor(theme.getRecordListingHeaderItemBorderColorForBlack()));
                        }else {
                            bottomLineDrawable.setColor(Color.parseColor(theme.getRecordListingHeaderItemBorderColor()));
                        }
                        bottomLineWidth = theme.getRecordListingHeaderItemBorderWidth();
                    } else {
                        ((CustomSupportToolbar)supportActionBar).setElevation(0);
                        ((CustomSupportToolbar)supportActionBar).setState(2);
                        layout_ToolBar_drawable.setLayerInset(1, 0, 0, 0, 0);
                    }
                } else {
                    //generic shadow need to be set
                    ((CustomSupportToolbar)supportActionBar).setState(2);
                    layout_ToolBar_drawable.setLayerInset(1, 0, 0, 0, 0);
                    // Elevation is in pixels, so 4dp is scaled by density. For example, density
                    // 2.0 gives 8px.
                    supportActionBar.setElevation(4 * displayDensity);
                }
            }
            else if (theme.getLayoutType() == 3) {
                ((CustomSupportToolbar)supportActionBar).setState(1);
                layout_ToolBar_drawable.setLayerInset(1, 0, 0, 0,theme.getRecordListingHeaderItemBorderWidth());
                selectionStateList.setState(new int[]{R.attr.bottom_line});
                LayerDrawable selectionLayout = (LayerDrawable)selectionStateList.getCurrent();
                GradientDrawable bottomLineDrawable = (GradientDrawable) selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line);
                bottomLineDrawable.setColor(Color.parseColor(theme.getRecordListingHeaderItemBorderColor()));
                bottomLineWidth = theme.getRecordListingHeaderItemBorderWidth();
            }
            else if (theme.getLayoutType() == 2) {
                if (showBottomLine) {
                    ((CustomSupportToolbar)supportActionBar).setState(1);
                    layout_ToolBar_drawable.setLayerInset(1, 0, 0, 0, theme.getRecordListingHeaderItemBorderWidth());
                    selectionStateList.setState(new int[]{R.attr.bottom_line});

                    LayerDrawable selectionLayout = (LayerDrawable)selectionStateList.getCurrent();
                    GradientDrawable bottomLineBGDrawable = (GradientDrawable)selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line_bg);
                    bottomLineBGDrawable.setColor(backgroundColor);
                    GradientDrawable bottomLineDrawable = (GradientDrawable) selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line);
                    // Unlike layout type 1, there is no dashboard-theme check here.
                    if ((application != null && application.getThemeColor() == 2) || isLastSectionOfflineMode) {
                        bottomLineDrawable.setColor(Color.parseColor(theme.getRecordListingHeaderItemBorderColorForBlack()));
                    }else {
                        bottomLineDrawable.setColor(Color.parseColor(theme.getRecordListingHeaderItemBorderColor()));
                    }
                    bottomLineWidth = theme.getRecordListingHeaderItemBorderWidth();
                } else {
                    ((CustomSupportToolbar)supportActionBar).setState(2);
                    layout_ToolBar_drawable.setLayerInset(1, 0, 0, 0, 0);
                }
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)supportActionBar.getLayoutParams();
            // This converts dp to px and rounds to the nearest pixel. For example, a 56dp title
            // bar plus a 1dp line at density 2.625 gives 57 × 2.625 + 0.5 = 150.125, which
            // truncates to 150px.
            params.height = (int)((theme.getTitleBarHeight()+bottomLineWidth) * displayDensity + 0.5f);
            ((CustomSupportToolbar)supportActionBar).setLayoutParams(params);
            ((CustomSupportToolbar)supportActionBar).setBackground(layout_ToolBar_drawable);
            // The bottom padding equals the added line height, so toolbar content stays above the
            // line.
            supportActionBar.setPadding(0, 0, 0, (int)(bottomLineWidth * displayDensity + 0.5f));
            supportActionBar.refreshDrawableState();
    	}
    }

    /**
     * This only acts for layout types 1 and 2. The activity must be a ZCBaseActivity and the
     * toolbar a CustomSupportToolbar. The steps run in order: drawable, then view colours, then
     * status bar, all with the same offline flag.
     */
    public static void changeToolbarDrawable(Activity activity, Toolbar supportActionBar, boolean showBottomLine, boolean hideShadow) {
        ZCTheme theme = ZCTheme.INSTANCE;
        if((theme.getLayoutType() == 1) || (theme.getLayoutType() == 2)) {
            boolean isOfflineMode = ((ZCBaseActivity) activity).isOfflineMode();
            setCustomToolbarDrawable(activity, supportActionBar, showBottomLine, hideShadow, isOfflineMode);
            setCustomToolbarViewColorsFromTheme(activity, supportActionBar, ((CustomSupportToolbar) supportActionBar).getToolbarMode(), isOfflineMode);
            setStatusBarFromTheme(activity, supportActionBar, isOfflineMode);
        }
    }

    /**
     * A null textView does nothing. Otherwise value must be non-null, and upper-casing uses the
     * default locale.
     */
    public static void setTextAllCaps(TextView textView, String value, boolean setAllCaps) {
        if(textView!=null) {
            if (setAllCaps) {
                textView.setText(value.toUpperCase());
            } else {
                textView.setText(value);
            }
        }
    }

    public static boolean isToolbarButtonTextCaps() {
        return ZCTheme.INSTANCE.getLayoutType() == 1;
    }

    /**
     * Android requires this to run before the activity inflates its views. Offline, theme 2 is
     * forced, both here and on the current app. Online, the app's theme colour is restored to its
     * actual value, but the style applied still comes from selectorTag.
     */
    public static void setTheme(int selectorTag, AppCompatActivity activity) {
        // A null activity counts as offline.
        if (!isNetworkAvailable(activity)) {
            selectorTag = 2;
            ZCApplication application = ZOHOCreator.INSTANCE.getCurrentApplication();
            if (application != null) {
                application.setThemeColor(2);
            }
        }
        else {
            ZCApplication application = ZOHOCreator.INSTANCE.getCurrentApplication();
            if (application != null) {
                application.setThemeColor(application.getActualThemeColor());
            }
        }
        switch (selectorTag) {
            case 1:
                activity.setTheme(R.style.ZohoCreatorNewTheme);
                break;
            case 2:
                activity.setTheme(R.style.ThemeTwo);
                break;
            case 3:
                activity.setTheme(R.style.ThemeThree);
                break;
            case 4:
                activity.setTheme(R.style.ThemeFour);
                break;
            case 5:
                activity.setTheme(R.style.ThemeFive);
                break;
            case 6:
                activity.setTheme(R.style.ThemeSix);
                break;
            case 7:
                activity.setTheme(R.style.ThemeSeven);
                break;
            case 8:
                activity.setTheme(R.style.ThemeEight);
                break;
            case 9:
                activity.setTheme(R.style.ThemeNine);
                break;
            case 10:
                activity.setTheme(R.style.ThemeTen);
                break;
            case 1000:
                activity.setTheme(R.style.ThemeCustom);
                break;
            // Unknown tags fall back to the same style as tag 1.
            default:
                activity.setTheme(R.style.ZohoCreatorNewTheme);
                break;
        }
    }

    public static AppCompatActivity getActivity() {
        return activity;
    }

    public static void setActivity(AppCompatActivity activity) {
        ZCBaseUtil.activity = activity;
    }


    /**
     * Returns false for a null context or when there is no connected active network. The
     * application context is used for the system service lookup.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return networkAvailable;
    }

    /**
     * Returns a path relative to a caller-chosen root that starts and ends with the separator,
     * such as "/<folder label>/". The app label must be a string resource. If labelRes is 0,
     * getString throws Resources.NotFoundException.
     */
    public static String getVideoFieldDownloadLocation(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        return File.separator +  context.getResources().getString(R.string.filelocation_folder_label_video, appName) + File.separator;
    }

    public static String getAudioFileDownloadLocation(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        return File.separator + context.getResources().getString(R.string.filelocation_folder_label_audio, appName) + File.separator;
    }

    public static String getFileDownloadLocation(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        return File.separator + context.getResources().getString(R.string.filelocation_folder_label_file, appName) + File.separator;
    }

    public static String getPhotoFileRootDownloadLocation(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        return File.separator + context.getResources().getString(R.string.filelocation_folder_label_photo, appName) + File.separator;
    }

    /**
     * This folder label is not formatted with the app name.
     */
    public static String getUserProfilePicFileLocation(Context context) {
        context.getString(context.getApplicationInfo().labelRes);
        return File.separator + context.getResources().getString(R.string.filelocation_folder_label_profile) + File.separator;
    }

    /**
     * These cache paths are relative, for example
     * "/zc_media_files_cache/zc_form_media_files_cache/<photo label>/". The name inside the label
     * comes from ui_label_appname, not from the application label.
     */
    public static String getInternalStorageImagePathForForm(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
               + "zc_form_media_files_cache" + File.separator
               + context.getResources().getString(R.string.filelocation_folder_label_photo,
                                                  context.getResources().getString(R.string.ui_label_appname))
               + File.separator;
    }
    
    public static String getInternalStorageAudioPathForForm(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
               + "zc_form_media_files_cache" + File.separator
               + context.getResources().getString(R.string.filelocation_folder_label_audio,
                                                  context.getResources().getString(R.string.ui_label_appname))
               + File.separator;
    }
    
    public static String getInternalStorageVideoPathForForm(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
               + "zc_form_media_files_cache" + File.separator
               + context.getResources().getString(R.string.filelocation_folder_label_video,
                                                  context.getResources().getString(R.string.ui_label_appname))
               + File.separator;
    }
    
    public static String getInternalStorageAudioPathForEditForm(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
               + "zc_edit_form_media_files_cache" + File.separator
               + context.getResources().getString(R.string.filelocation_folder_label_audio,
                                                  context.getResources().getString(R.string.ui_label_appname))
               + File.separator;
    }
    
    /**
     * Unlike its siblings, this path is absolute because it already begins with getFilesDir().
     * Callers must not add a base directory again.
     */
    public static String getInternalStorageVideoPathForEditForm(Context context){
    	return context.getFilesDir()+File.separator + "zc_media_files_cache" + File.separator
                + "zc_edit_form_media_files_cache" + File.separator
                + context.getResources().getString(R.string.filelocation_folder_label_video,
                                                   context.getResources().getString(R.string.ui_label_appname))
                + File.separator;
    }

    public static String getInternalStorageVideoPathForReport(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
                + "zc_report_media_files_cache" + File.separator
                + context.getResources().getString(R.string.filelocation_folder_label_video,
                context.getResources().getString(R.string.ui_label_appname))
                + File.separator;
    }

    public static String getInternalStorageAudioPathForReport(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
                + "zc_report_media_files_cache" + File.separator
                + context.getResources().getString(R.string.filelocation_folder_label_audio,
                context.getResources().getString(R.string.ui_label_appname))
                + File.separator;
    }
    
    public static String getInternalStorageImagePathForReport(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
               + "zc_report_media_files_cache" + File.separator
               + context.getResources().getString(R.string.filelocation_folder_label_photo,
                                                  context.getResources().getString(R.string.ui_label_appname))
               + File.separator;
    }
    
    /**
     * Only direct children are deleted. The folder itself is kept, non-empty subdirectories stay
     * because File.delete removes only empty ones, and a failed delete is not reported. A missing
     * folder does nothing; a null folder throws.
     */
    public static void deleteFilesInFolder(File folder) {
		if(folder.exists()) {
			File[] files = folder.listFiles();
			if(files!=null) {
				for (int i=0;i<files.length;i++) {
					files[i].delete();
				}
			}
		}
	}

    public static String getCreatorServerDomainWithPrefix(){
        return ZOHOCreator.getPrefix()+"://"+ZOHOCreator.getCreatorServerDomain();
    }

    public static String getCreatorExportServerDomainWithPrefix(){
        return ZOHOCreator.getPrefix()+"://"+ZOHOCreator.getCreatorExportServerDomain();
    }

    /**
     * The close icon is an X for records and a back arrow otherwise. The tab is pinned to the
     * Chrome package. If Chrome cannot handle it, ActivityNotFoundException falls back to the
     * in-app web view activity as a new window.
     */
    public static void loadURLInChromeTab(Activity activity, Fragment fragment, String url, Bundle paramBundle, boolean isFromRecord, int requestCode) {
        Bitmap cb = isFromRecord
                ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_close_black_24dp)
                : BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_arrow_back_black_24dp);
        int actionBarColor = Color.parseColor("#FAFAFA");

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setCloseButtonIcon(cb);
        builder.setToolbarColor(actionBarColor);
        builder.setShowTitle(true);

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setPackage("com.android.chrome");
        try {
            customTabsIntent.launchUrl(activity, Uri.parse(url));
        }catch (ActivityNotFoundException ex) {
            Log.e("",ex.toString());
            openLoadWebViewActivity(activity, -1, ZCOpenUrl.WindowType.NEW_WINDOW, fragment, url, paramBundle);
        }
    }

    /**
     * Returns false and does nothing while in-memory state survives. Otherwise it relaunches the
     * launcher activity in a fresh task and returns true so the caller can stop its own setup.
     */
    public static boolean startAppFromSplashIfAppKilled(Activity activity) {
        if (ZOHOCreator.INSTANCE.isAppMemoryNotCleared()) {
            return false;
        }
        Intent intent =  activity.getPackageManager().getLaunchIntentForPackage(activity.getApplicationContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Shows one dialog per value, from the last element to the first, and calls onClickListener
     * only after the final OK. For example, ["a","b","c"] shows c, then b, then a, then runs the
     * listener. The values are copied, so the caller's list is untouched. A null or empty list, or
     * a null listener, shows nothing and never calls the listener.
     */
    public static void handleInfoValues(Activity activity, List<String> infoValues, View.OnClickListener onClickListener){
        if(infoValues != null && infoValues.size() != 0 && onClickListener != null){
            List<String> lst = new ArrayList<>(infoValues);
            View.OnClickListener infoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(lst.isEmpty()){
                        onClickListener.onClick(v);
                    }else {
                        // The same listener instance is passed on, so each OK pops the next value
                        // from the shared copy. A null element shows nothing and ends the chain
                        // without calling the listener.
                        handleInfoValues(activity, lst.remove(lst.size() -1), this);
                    }
                }
            };

            handleInfoValues(activity, lst.remove(lst.size() - 1), infoClickListener );
        }
    }

    /**
     * A null value or listener shows nothing. The dialog cannot be cancelled by an outside touch,
     * so OK is the only way forward.
     */
    public static void handleInfoValues(final Activity activity, String infoValue, final View.OnClickListener onClickListener){
        if(infoValue != null && onClickListener != null) {
            infoValue = setImageSizeForImageTag(infoValue);
            View view = getWebviewForDialog(activity, infoValue, null, false);
            view.setMinimumHeight(dp2px(200, activity));
            final AlertDialog dialog = getCustomViewDialogWithOneButton(activity, view, "");
            dialog.setCanceledOnTouchOutside(false);

            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // A listener set on the button itself replaces the dialog's default OK handling, so
            // dismiss is called explicitly after the callback.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
    }

    public static String setImageSizeForImageTag(String infoValue){
        String imageResizeWidth = "";
        if(TextUtils.isEmpty(imageResizeWidth)){
            return infoValue;
        }else {
            String oldStyle;
            String newStyle;
            int count = 0;
            String subString = "1234";

            // Count the image tags, stopping once more than one is found
            String countedInfoValue = infoValue;
            while (countedInfoValue.contains("<img")) {
                count ++;
                // Replacing the tag with a marker lets contains() move past it; without this the
                // loop would never end.
                countedInfoValue = countedInfoValue.replaceFirst("<img", subString);
                if(count > 1){
                    break;
                }
            }
            if(count == 1){ // Images will be resized only when there is a single image tag.
                String currentInfoValue = infoValue.substring(infoValue.indexOf("<img"));
                currentInfoValue = currentInfoValue.substring(0, currentInfoValue.indexOf(">") + 1);
                Pattern pattern = Pattern.compile("style\\s*=\\[\"\\[a-zA-Z0-9:;\\.\\s\\(\\)\\-\\,\\]*\"");
                Matcher m = pattern.matcher(currentInfoValue);
                String modifiedInfoValue;
                if (m.matches()) {
                    oldStyle = m.group(0);
                    newStyle = oldStyle.substring(0, currentInfoValue.length() - 2);
                    currentInfoValue.replace(oldStyle, newStyle + "\"");
                    modifiedInfoValue = currentInfoValue;
                }else {
                    String substring = currentInfoValue.substring(0, currentInfoValue.length() - 2);
                    modifiedInfoValue = substring + " style=\"\"/>";
                }

                infoValue = infoValue.replace(currentInfoValue, modifiedInfoValue);
            }
    }
        return infoValue;
    }



    /**
     * Only the first section is checked, with exact, case-sensitive matches on owner and link
     * name. A null or empty list returns false.
     */
    public static boolean isValidSectionList(List<ZCSection> sliList, String appOwner, String appLinkName) {
    	if(sliList != null && sliList.size() > 0) {
    		ZCSection sli = sliList.get(0);
    		if(sli.getAppOwner() != null && sli.getAppLinkName() != null 
    				&& sli.getAppOwner().equals(appOwner) 
    				&& sli.getAppLinkName().equals(appLinkName)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Returns the first component whose link name matches, searching sections in order and each
     * section's hidden components after its visible ones. Returns null when the section list fails
     * isValidSectionList or nothing matches.
     */
    public static ZCComponent getComponentFromSections(List<ZCSection> sliList, String appOwner,
                                                          String appLinkName, String fieldLinkName,
                                                          boolean onlyDuplicate, ZCApplication application) {
    	if(isValidSectionList(sliList, appOwner, appLinkName)) {
    		for(int i=0;i<sliList.size();i++) {
	    		List<ZCComponent> fieldList = sliList.get(i).getComponents();
				if(sliList.get(i).getHiddenComponents() != null){
					fieldList.addAll(sliList.get(i).getHiddenComponents());
				}
	    		for(int j=0;j<fieldList.size();j++) {
	    			ZCComponent field = fieldList.get(j);
					if(field.getComponentLinkName().equals(fieldLinkName)) {

						// With onlyDuplicate set, the result of cloneZCComponent is returned
						// instead of the instance held by the section.
						if(onlyDuplicate) {
							return ZCBaseUtilKt.INSTANCE.cloneZCComponent(application, field);
						}
						return field;
	    			}
	    		}
	    	}
    	}
    	return null;
    }

    /**
     * Copies only the listed properties. If either component is null, nothing is copied.
     */
    public static void setComponentProperties(ZCComponent srcComponent, ZCComponent destComponent) {
        if (srcComponent != null && destComponent != null) {
            destComponent.setType(srcComponent.getType());
            destComponent.setIconClassName(srcComponent.getIconClassName());
            destComponent.setDefaultDate(srcComponent.getDefaultDate());
            destComponent.setCustomLocation(srcComponent.isCustomLocation());
            destComponent.setMapRadius(srcComponent.getMapRadius());
            destComponent.setDistanceUnit(srcComponent.getDistanceUnit());
            destComponent.setLatitude(srcComponent.getLatitude());
            destComponent.setLongitude(srcComponent.getLongitude());
            destComponent.setNotificationEnabled(srcComponent.isNotificationEnabled());
            destComponent.setInlineComponent(srcComponent.isInlineComponent());
            destComponent.setNeedToIncludeQueryAlways(srcComponent.isNeedToIncludeQueryAlways());
        }
    }

    /**
     * Delegates with null and false for the two extra arguments.
     */
    public static WebResourceResponse shouldInterceptRequestMethod(WebView webview, String url) {
        return ZCBaseUtilKt.INSTANCE.shouldInterceptRequestMethod(webview, url, null, false);
    }

    /**
     * Falls back to 1 when no app is current, the same default setCustomToolbarDrawable starts
     * from.
     */
    public static int getThemeColorType() {
        if (ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
            ZCApplication zcApp = ZOHOCreator.INSTANCE.getCurrentApplication();
            return zcApp.getThemeColor();
        }
        return 1;
    }

    /**
     * 用来将sp转换成px
     */
    public static int sp2px(int sp, Context context) {
        // The cast truncates. For example, 14sp at a scaled density of 3.0 gives 42px, while 1.5px
        // results become 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Truncates rather than rounds. For example, 100px at density 2.625 gives 38.09, which becomes
     * 38dp.
     */
    public static int px2dp(int pxValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale);
    }

    /**
     * Truncates. For example, 1dp at density 2.625 gives 2.625, which becomes 2px.
     */
    public static int dp2px(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the fractional pixels, so 1dp at density 2.625 stays 2.625.
     */
    public static float dp2pxFloat(int dp, Context context) {
        return (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
