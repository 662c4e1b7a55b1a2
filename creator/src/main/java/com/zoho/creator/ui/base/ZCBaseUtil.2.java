package com.zoho.creator.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.interfaces.TaskStatusCallback;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZCURL;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import java.util.regex.Pattern;

public class ZCBaseUtil {

    public static AlertDialog dialog;
    private static final Configuration CONFIGURATION_INFINITE;
    public static final Style INFINITE = new Style.Builder().setBackgroundColorValue(0xaa000000).setHeight(70).setGravity(Gravity.CENTER).build();
    private static Crouton infiniteCrouton;

    public static class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        public JavaScriptInterface(Context c) {
            mContext = c;
        }

         @JavascriptInterface
        public void loadUrl(String Url) throws ZCException {
             ZCBaseDelegate.getHelper(FormModuleUIHelper.class).doHandlingForNotesField(mContext, Url);
        }
    }

    public  static void showReloadPage(final RelativeLayout reloadLayout, final ZCException ex,final ZCAsyncTask zcAsyncTask, final ZCTaskInvoker taskInvoker) {
        final UIProjectHelper uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);
        if (ex.getType() == 9) {
            showAlertDialog((Activity) taskInvoker.getContext(), ex.getMessage(), "");
        } else if (ex.getType() == 5) {
            if(zcAsyncTask != null && zcAsyncTask.isShowAlertDialogForErrorOccurredCase()){
                final AlertDialog dialog = showAlertDialog((Activity) taskInvoker.getContext(), ex.getMessage(), "");
                getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (zcAsyncTask.isFinishActivityWhileCancelingErrorRepoting()) {
                            ((ZCBaseActivity) taskInvoker.getContext()).finish();
                        }
                    }
                });
            }else {
                if (reloadLayout != null) {
                    reloadLayout.setVisibility(View.VISIBLE);
                    TextView reloadTextView = (TextView) reloadLayout.findViewById(R.id.textviewtodisplaymessage);
                    reloadTextView.setText(ex.getMessage());
                }
            }
        } else if (ex.getType() == 502) {
            if (reloadLayout != null) {
                ((TextView) reloadLayout.findViewById(R.id.exception_msgs)).setText(ex.getMessage());
                reloadLayout.setVisibility(View.VISIBLE);
                reloadLayout.findViewById(R.id.msg_container).setVisibility(View.VISIBLE);
            }
        } else if(zcAsyncTask != null && taskInvoker != null && ex.getType() == 1 && (zcAsyncTask.getShowNetworkErrorType() == 701 || zcAsyncTask.getShowNetworkErrorType() == 702)){

            if(zcAsyncTask.getShowNetworkErrorType() == 701){
                ZCToast zcToast = ZCToast.makeText(taskInvoker.getContext(), ex.getMessage(), 1);
                zcToast.show();
            }else if(zcAsyncTask.getShowNetworkErrorType() == 702){
                final AlertDialog dialog = showAlertDialog((Activity) taskInvoker.getContext(), ex.getMessage(), "");
                getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        } else if(!taskInvoker.getShowCrouton()) {
            uiProjectHelper.onErrorOccurred(taskInvoker, ex);

            final Button btnReportThisIssue = (Button) reloadLayout.findViewById(R.id.btnReportThisIssue);
            final ZCCustomTextView retryNoNetwork = (ZCCustomTextView) reloadLayout.findViewById(R.id.imageViewReloadForNetwork);
            final TextView networkMessage = (TextView) reloadLayout.findViewById(R.id.networkerrormessage);
            networkMessage.setText(ex.getMessage());
            reloadLayout.setVisibility(View.VISIBLE);
            final AlphaAnimation alpha = new AlphaAnimation((float) 1.0, (float) 0.2);
            if (ex.getType() == 2) {
                btnReportThisIssue.setVisibility(View.VISIBLE);
                retryNoNetwork.setVisibility(View.GONE);
                btnReportThisIssue.setText(taskInvoker.getContext().getResources().getString(R.string.commonerror_reportthisissue));
                btnReportThisIssue.setBackgroundResource(R.drawable.btn_round_crnr_reporterror);
                btnReportThisIssue.setTextColor(getThemeColor(taskInvoker.getContext()));
            }

            if (ex.getType() == 6) {
                ZCComponent zcComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
                networkMessage.setText(taskInvoker.getContext().getResources().getString(R.string.cannot_be_accessed, zcComponent.getComponentName()));
                btnReportThisIssue.setVisibility(View.GONE);
                retryNoNetwork.setVisibility(View.GONE);
            }

            if (ex.getType() == 3) {
                btnReportThisIssue.setVisibility(View.GONE);
                reloadLayout.findViewById(R.id.btnSubscribeProfessional).setVisibility(View.VISIBLE);
                reloadLayout.findViewById(R.id.btnSubscribeProfessional).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = ZOHOCreator.getCreatorUpgradeURL();
                        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        browserIntent.setData(Uri.parse(url));
                        taskInvoker.getContext().startActivity(browserIntent);
                    }
                });
                ((TextView) reloadLayout.findViewById(R.id.networkerrormessage)).setVisibility(View.GONE);
                ((TextView) reloadLayout.findViewById(R.id.networkerrormessageLicenseError)).setText(ex.getMessage());
                ((TextView) reloadLayout.findViewById(R.id.networkerrormessageLicenseError)).setVisibility(View.VISIBLE);
                ((TextView) reloadLayout.findViewById(R.id.trialMesOver)).setVisibility(View.VISIBLE);
            }

            alpha.setDuration(0); // Make animation instant
            alpha.setFillAfter(true);

            retryNoNetwork.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        retryNoNetwork.startAnimation(alpha);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        retryNoNetwork.clearAnimation();
                    }
                    return false;
                }
            });

            retryNoNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) ((AppCompatActivity) taskInvoker.getContext()).getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        ZCAsyncTask clonedAsyncTask = new ZCAsyncTask(taskInvoker, zcAsyncTask != null?zcAsyncTask.getThreadState(): 0);
                        if (zcAsyncTask != null) {
                            clonedAsyncTask.setTaskCallback(zcAsyncTask.getTaskCallback());
                        }
                        clonedAsyncTask.executeOnCustomSerialExecutor();
                    }
                }
            });

            btnReportThisIssue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uiProjectHelper.reportError(taskInvoker, ex, new TaskStatusCallback() {
                        @Override
                        public void onSuccess() {
                            btnReportThisIssue.setVisibility(View.GONE);
                            ((TextView) reloadLayout.findViewById(R.id.networkerrormessage)).setText(R.string.feedback_message_reported);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            });

            if (ex.getType() == 1 && getLoaderType() == 1000) {
                if(zcAsyncTask != null && !zcAsyncTask.isReloadPageIsAlreadyShowing()) {
                    reloadLayout.setVisibility(View.GONE);
                }
            }
            if(uiProjectHelper.isSkipErrorReporting()){
                btnReportThisIssue.setVisibility(View.GONE);
            }
        } else if(ex.getType() == 2 && !uiProjectHelper.isSkipErrorReporting()) {
            final AlertDialog dialog = showAlertDialogWithPositiveAndNegativeButtons(taskInvoker.getContext(), "", ex.getMessage()+"\n"+taskInvoker.getContext().getResources().getString(R.string.generalinfo_errormessage_reportissue), taskInvoker.getContext().getResources().getString(R.string.ui_label_ok));
            ZCBaseUtil.getAlertDialogButton(dialog, AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uiProjectHelper.reportError(taskInvoker, ex);
                    dialog.dismiss();
                }
            });
            ZCBaseUtil.getAlertDialogButton(dialog, AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(zcAsyncTask != null && zcAsyncTask.isFinishActivityWhileCancelingErrorRepoting() && taskInvoker.getContext() instanceof Activity){
                        ((Activity) taskInvoker.getContext()).finish();
                    }
                    dialog.dismiss();
                }
            });
        }else if(zcAsyncTask == null || !zcAsyncTask.isHideCroutonIfCroutonEnabled()){
            showCrouton(ex.getMessage(), INFINITE, Configuration.DEFAULT, taskInvoker.getContext());
        }
    }

    public static void dismissReloadPage(RelativeLayout reloadLayout, boolean croutonAvail){
        if(!croutonAvail){
            reloadLayout.setVisibility(View.GONE);
        }else{
            hideCrouton();
        }
    }
    public static void showCrouton(String croutMessage, Style croutonStyle, Configuration configuration, Context context) {
        boolean isInfiniteCrouton = croutonStyle == INFINITE;
        if(infiniteCrouton != null){
            hideCrouton();
            for (int i=0; i<20000; i++){

            }
        }
        Crouton crouton = Crouton.makeText((AppCompatActivity)context, croutMessage, croutonStyle, (ViewGroup) (((AppCompatActivity)context).findViewById(R.id.parentContainer)));
        if(isInfiniteCrouton){
            infiniteCrouton = crouton;
        }
        crouton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCrouton();
            }
        });
        crouton.setConfiguration(isInfiniteCrouton?CONFIGURATION_INFINITE:configuration).show();
    }
    public static void hideCrouton(){
        if(infiniteCrouton != null){
            Crouton.hide(infiniteCrouton);
            infiniteCrouton = null;
        }
    }
    public static View getAlertDialogButton(AlertDialog alertDialog, int buttonType){
        if(buttonType == AlertDialog.BUTTON_NEUTRAL){
            return alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        }
        return alertDialog.getButton(buttonType);
    }
    public static void customizeTextInAlertDialog(AlertDialog alertDialog, Context context){
        if(alertDialog == null){
            return;
        }

        if(alertDialog.findViewById(android.R.id.message) != null) {
            ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(TypefaceManager.getInstance().getTypeface(context, ZCCustomTextStyle.NORMAL));
            ((TextView) alertDialog.findViewById(android.R.id.message)).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        boolean isLayoutDirectionSet = false;
        for (int i=DialogInterface.BUTTON_NEGATIVE; i<=DialogInterface.BUTTON_POSITIVE; i++){
            Button button = alertDialog.getButton(i);
            if(button != null) {
                button.setTypeface(TypefaceManager.getInstance().getTypeface(context, ZCCustomTextStyle.SEMI_BOLD));
                if((!isLayoutDirectionSet) && button.getParent() instanceof ViewGroup){
                    if(isRTL(context)){
                        ((ViewGroup) button.getParent()).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }else{
                        ((ViewGroup) button.getParent()).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    }
                    isLayoutDirectionSet = true;
                }
            }
        }

        @SuppressWarnings("ResourceType") int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        if(alertTitleId > 0){
            TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
            if(alertTitle != null){
                alertTitle.setTypeface(TypefaceManager.getInstance().getTypeface(context, ZCCustomTextStyle.BOLD));
            }
        }
    }


    public static int getThemeColorId(int currentTheme) {
        return getThemeColorId(currentTheme, false);
    }

    public static int getThemeColorId(int currentTheme, boolean isAppIcon) {
        switch (currentTheme) {
            case 1:
                if (ZCTheme.INSTANCE.getLayoutType() == 3) {
                    return R.color.theme_color_one_flat_layout;
                } else {
                    return R.color.theme_color_one;
                }
            case 2:
                if (isAppIcon) {
                    return R.color.theme_two_app_icon_color;
                } else {
                    return R.color.theme_color_two;
                }
            case 3:
                return R.color.theme_color_three;
            case 4:
                return R.color.theme_color_four;
            case 5:
                return R.color.theme_color_five;
            case 6:
                return R.color.theme_color_six;
            case 7:
                return R.color.theme_color_seven;
            case 8:
                return R.color.theme_color_eight;
            case 9:
                return R.color.theme_color_nine;
            case 10:
                return R.color.theme_color_ten;
            case 1000:
                return R.color.theme_color_custom;
            default:
                return -1;
        }
    }

    public static int getThemeColor(int currentTheme, Context context) {
        return getThemeColor(currentTheme, context, false);
    }

    public static int getThemeColor(int currentTheme, Context context, boolean isAppIcon) {
        Resources resources = context.getResources();
        int colorID;
        switch (currentTheme) {
            case 1:
                if (ZCTheme.INSTANCE.getLayoutType() == 3) {
                    colorID = Color.parseColor("#0076FF");
                } else {
                    colorID = resources.getColor(R.color.theme_color_one);
                }
                break;
            case 2:
                colorID = resources.getColor(R.color.theme_color_two);
                if (isAppIcon) {
                    colorID = resources.getColor(R.color.theme_two_app_icon_color);
                }
                break;
            case 3:
                colorID = resources.getColor(R.color.theme_color_three);
                break;
            case 4:
                colorID = resources.getColor(R.color.theme_color_four);
                break;
            case 5:
                colorID = resources.getColor(R.color.theme_color_five);
                break;
            case 6:
                colorID = resources.getColor(R.color.theme_color_six);
                break;
            case 7:
                colorID = resources.getColor(R.color.theme_color_seven);
                break;
            case 8:
                colorID = resources.getColor(R.color.theme_color_eight);
                break;
            case 9:
                colorID = resources.getColor(R.color.theme_color_nine);
                break;
            case 10:
                colorID = resources.getColor(R.color.theme_color_ten);
                break;
            case 1000:
                colorID = resources.getColor(R.color.theme_color_custom);
                break;
            default:
                colorID = -1;
        }
        return colorID;
    }

    public static int getThemeColor(Context context) {
        ZOHOCreator zohoCreator = ZOHOCreator.INSTANCE;
        int currentTheme = zohoCreator.getCurrentApplication() != null?zohoCreator.getCurrentApplication().getThemeColor():1;
        return getThemeColor(currentTheme,context);
    }

    public static boolean isQueryHasPopupWindowParam(String queryString) {

        if (!TextUtils.isEmpty(queryString)) {
            String[] queryParams = queryString.split("&");
            int i;
            for (i = 0; i < queryParams.length; i++) {
                if (queryParams[i].trim().toLowerCase().equals("zc_loadin=dialog")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isHTMLString(String txt) {
        Pattern paternHtml = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
        return txt != null ? paternHtml.matcher(txt).find() : false;
    }
    
    public static WebView getWebviewForDialog(Activity activity, String content, WebView webViewForDialog, boolean isLayoutAlgorithmRequired) {

        if (webViewForDialog == null) {
            webViewForDialog = new WebView(activity);
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webViewForDialog.setLayoutParams(layoutParams);

        WebSettings webSettings = webViewForDialog.getSettings();
		webSettings.setJavaScriptEnabled(true);
		JavaScriptInterface myJavaScriptInterface = new
		JavaScriptInterface(activity);
		webViewForDialog.setBackgroundColor(0x00000000);
		webViewForDialog.addJavascriptInterface(myJavaScriptInterface, "Component");
        webViewForDialog.setWebViewClient(ZCBaseUtilKt.INSTANCE.getCustomWebViewClientToInterceptRequest(ZOHOCreator.INSTANCE.getCurrentApplication(), false));
		webSettings = webViewForDialog.getSettings();
        webSettings.setDefaultFontSize(17);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(isLayoutAlgorithmRequired);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        String htmlString = "<html><body style=\"font-family:normal; color:"+ZCBaseUtilKt.INSTANCE.getCSSColorString(ContextCompat.getColor(activity, R.color.alert_dialog_message_color))+"; margin:0; padding:15\">";
        htmlString += content;
        htmlString += "</body></html>";

        int hrefIndex = 0;
        int endHrefIndex = 0;

        // Route each anchor's target through Component.loadUrl
        while (hrefIndex != -1 && endHrefIndex != -1) {
            hrefIndex = htmlString.indexOf("<a href=", hrefIndex);
            endHrefIndex = htmlString.indexOf("</a>", hrefIndex);

            if(hrefIndex != -1 && endHrefIndex != -1){
                String firstPart = htmlString.substring(hrefIndex + 8, endHrefIndex);
                if(!firstPart.contains("onclick=\"Component.loadUrl")) {
                    int nextQuote = firstPart.indexOf("'", 1);
                    if (nextQuote == -1) {
                        String actualUrl = firstPart.substring(1, firstPart.indexOf("\"", 1));
                        firstPart = firstPart.replace(actualUrl, "\"#\" onclick=\"Component.loadUrl('" + actualUrl + "')\"");
                    } else {
                        String actualUrl = firstPart.substring(0, nextQuote + 1);
                        firstPart = firstPart.replace(actualUrl, "\"#\" onclick=\"Component.loadUrl(" + actualUrl + ")\"");
                    }
                    htmlString = htmlString.replace(htmlString.substring(hrefIndex + 8, endHrefIndex), firstPart);
                }
                hrefIndex++;
            }
        }

        webViewForDialog.loadDataWithBaseURL(ZCURL.INSTANCE.getCreatorServerURL(), htmlString, "text/html", "utf-8", null);
        webViewForDialog.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        return webViewForDialog;
    }

    public static AlertDialog getCustomViewDialogWithOneButton(Activity activity, View customView, String title) {

        AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(activity);
        permissionDialogBuilder.setView(customView);
        permissionDialogBuilder.setPositiveButton(activity.getString(R.string.ui_label_ok), null);

        if (title != null && (!title.isEmpty())) {
            permissionDialogBuilder.setTitle(title);
        }
        AlertDialog alertDialog = permissionDialogBuilder.show();
        if(ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ZCBaseUtilKt.INSTANCE.getThemeTextColor(activity));
        }
        ZCBaseUtil.customizeTextInAlertDialog(alertDialog, activity);
        return alertDialog;
    }
}
