package com.zoho.creator.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.interfaces.TaskStatusCallback;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.report.ZCDatablock;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;
import com.zoho.creator.ui.base.interfaces.ZiaSearchHelper;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ZCBaseUtil {

    public interface DownloadImageCallback {
        void onDownloadStarted();
    }

    /**
     * Semi-transparent black bar, alpha 0xAA of 0xFF, 70 in height, text centred.
     */
    public static final Style INFINITE = new Style.Builder()
            .setBackgroundColorValue(0xAA000000)
            .setHeight(70)
            .setGravity(Gravity.CENTER)
            .build();


    public static AlertDialog dialog;

    public static void showReloadPageForKotlinCoroutine(final Context context, final RelativeLayout reloadPage, final ZCException zcException, final AsyncProperties asyncProperties) {
        final UIProjectHelper uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);

        // Dispatches on the exception type. Type 9 always gets a plain alert. Type 5 gets an alert
        // or the reload page, depending on asyncProperties.
        if (zcException.getType() == 9) {
            ZCBaseUtil.showAlertDialog(context, zcException.getMessage(), "");
        } else if (zcException.getType() == 5) {
            if (asyncProperties.isShowAlertDialogForErrorOccurredCase()) {
                final AlertDialog dialog = ZCBaseUtil.showAlertDialog(context, zcException.getMessage(), "");
                View cancelButton = ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL);
                // Setting our own listener replaces the dialog's default handling, so dismiss()
                // has to be called here.
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        if (asyncProperties.isFinishActivityWhileCancelingErrorReporting()) {
                            // Only a ZCBaseActivity is finished here, while the crouton path below
                            // finishes any Activity.
                            if(context instanceof ZCBaseActivity){
                                ((ZCBaseActivity) context).finish();
                            }
                        }
                    }
                });
            } else {

                if (reloadPage != null) {
                    reloadPage.setVisibility(View.VISIBLE);
                    ((TextView)reloadPage.findViewById(R.id.textviewtodisplaymessage)).setText(zcException.getMessage());
                }
            }

        } else if (zcException.getType() == 502) {
            // Type 502 only fills the message container; a null reloadPage shows nothing.
            if (reloadPage != null) {
                ((TextView) reloadPage.findViewById(R.id.exception_msgs)).setText(zcException.getMessage());
                reloadPage.setVisibility(View.VISIBLE);
                reloadPage.findViewById(R.id.msg_container).setVisibility(View.VISIBLE);
            }
        } else if(zcException.getType() == 1 && (asyncProperties.getNetworkErrorType() == 701 || asyncProperties.getNetworkErrorType() == 702)){
            // 701 shows a toast, 702 shows an alert dialog
            if(asyncProperties.getNetworkErrorType() == 701){
                ZCToast.makeText(context,zcException.getMessage(),Toast.LENGTH_LONG).show();
            } else if(asyncProperties.getNetworkErrorType() == 702){
                final AlertDialog dialog = ZCBaseUtil.showAlertDialog(context, zcException.getMessage(), "");
                View cancelButton = ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            // Without a crouton, the reload page is always dereferenced below, so reloadPage must
            // be non-null on this path.
            if (!asyncProperties.isShowCrouton()){
                uiProjectHelper.onErrorOccurredForKotlinCoroutine(context, zcException);

                final Button reportThisIssueButton = (Button) reloadPage
                        .findViewById(R.id.btnReportThisIssue);
                final ZCCustomTextView retryView = (ZCCustomTextView) reloadPage.findViewById(R.id.imageViewReloadForNetwork);
                ((TextView) reloadPage.findViewById(R.id.networkerrormessage)).setText(zcException.getMessage());
                reloadPage.setVisibility(View.VISIBLE);

                if (zcException.getType() == 2) {
                    reportThisIssueButton.setVisibility(View.VISIBLE);
                    retryView.setVisibility(View.GONE);
                    reportThisIssueButton.setText(context.getResources().getString(R.string.commonerror_reportthisissue));
                    reportThisIssueButton.setBackgroundResource(R.drawable.btn_round_crnr_reporterror);
                    reportThisIssueButton.setTextColor(ZCBaseUtil.getThemeColor(context));

                }

                // Type 6 replaces the message set just above. It names the current component when
                // there is one.
                if (zcException.getType() == 6) {
                    ZCComponent currentComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
                    if(currentComponent != null){
                        ((TextView) reloadPage.findViewById(R.id.networkerrormessage)).setText(context.getResources().getString(R.string.cannot_be_accessed, currentComponent.getComponentName()));
                    } else{
                        ((TextView) reloadPage.findViewById(R.id.networkerrormessage)).setText(context.getResources().getString(R.string.commonerror_erroroccured));
                    }

                    reportThisIssueButton.setVisibility(View.GONE);
                    retryView.setVisibility(View.GONE);
                }

                if (zcException.getType() == 3) {

                    reportThisIssueButton.setVisibility(View.GONE);
                    View subscribeProfessional = reloadPage
                            .findViewById(R.id.btnSubscribeProfessional);
                    subscribeProfessional.setVisibility(View.VISIBLE);
                    subscribeProfessional.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String creatorUpgradeURL = ZOHOCreator.getCreatorUpgradeURL();
                            Intent creatorProfessionalUpgrade = new Intent(
                                    Intent.ACTION_VIEW);
                            creatorProfessionalUpgrade
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // CLEAR_TASK takes effect only with NEW_TASK. NEW_TASK also lets this
                            // start when the context is not an Activity.
                            creatorProfessionalUpgrade
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            creatorProfessionalUpgrade
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            creatorProfessionalUpgrade.setData(Uri
                                    .parse(creatorUpgradeURL));
                            context.startActivity(creatorProfessionalUpgrade);
                        }
                    });
                    reloadPage.findViewById(R.id.networkerrormessage).setVisibility(View.GONE);
                    ((TextView)reloadPage.findViewById(R.id.networkerrormessageLicenseError)).setText(zcException.getMessage());
                    reloadPage.findViewById(R.id.networkerrormessageLicenseError).setVisibility(View.VISIBLE);
                    reloadPage.findViewById(R.id.trialMesOver).setVisibility(View.VISIBLE);


                }

                // Duration 0 with fillAfter dims the retry view to 20% at once and holds it there
                // until ACTION_UP clears it.
                final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.2F);
                buttonClick.setDuration(0);
                buttonClick.setFillAfter(true);

                retryView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            retryView.startAnimation(buttonClick);
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            retryView.clearAnimation();
                        }
                        // Returning false leaves the event unconsumed, so the click listener below
                        // still fires.
                        return false;
                    }
                });

                retryView.setOnClickListener(new OnClickListener() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onClick(View v) {
                        // Retry runs only while a network is connected. Otherwise the tap does
                        // nothing.
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
                        if (nwInfo != null && nwInfo.isConnected()) {
                            if(asyncProperties.getRetryFun() != null){
                                asyncProperties.getRetryFun().invoke();
                            }
                        }
                    }
                });

                reportThisIssueButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uiProjectHelper.reportErrorForKotlinCoroutine(context, zcException, new TaskStatusCallback() {
                            @Override
                            public void onSuccess() {
                                // On success the button is hidden and the message replaced. On
                                // failure the page stays as it was.
                                reportThisIssueButton.setVisibility(View.GONE);
                                ((TextView) reloadPage.findViewById(R.id.networkerrormessage)).setText(R.string.feedback_message_reported);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                });

                // For type 1 with loader type 1000, the page that was just shown is hidden again
                // unless a reload page was already on screen.
                if (zcException.getType() == 1 && getLoaderType() == 1000 && !asyncProperties.isReloadPageIsAlreadyShowing()) {
                    reloadPage.setVisibility(View.GONE);
                }

                // This runs after the type checks, so it also hides the report button that type 2
                // made visible.
                if(uiProjectHelper.isSkipErrorReporting()){
                    reportThisIssueButton.setVisibility(View.GONE);
                }

            } else {

                // Type 2 offers to report the error unless reporting is skipped. Every other case
                // gets a crouton in the INFINITE style.
                if (zcException.getType() == 2 && !uiProjectHelper.isSkipErrorReporting()) {
                    final AlertDialog dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(context, "", zcException.getMessage() + "\n"
                            + context.getResources().getString(R.string.generalinfo_errormessage_reportissue), context.getResources().getString(R.string.ui_label_ok));

                    View okButton = ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_POSITIVE);
                    okButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            uiProjectHelper.reportErrorForKotlinCoroutine(context, zcException);
                            dialog.dismiss();
                        }
                    });

                    View cancelButton = ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_NEGATIVE);
                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (asyncProperties.isFinishActivityWhileCancelingErrorReporting()) {
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }

                            dialog.dismiss();
                        }
                    });
                } else {

                    ZCBaseUtil.showCrouton(zcException.getMessage(),
                            INFINITE, Configuration.DEFAULT, context);
                }

            }
        }
    }

    public static void shareText(Context context,CharSequence text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.removeExtra(Intent.EXTRA_TEXT);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title makes the chooser use the system default title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void startSendMailIntent(Context context,CharSequence subject, String toMailId, CharSequence body) {
        Intent sendMailIntent = new Intent(Intent.ACTION_VIEW);
        // Subject, body and address are concatenated into the URI as given.
        sendMailIntent.setData(Uri.parse("mailto:?subject=" + subject + "&body="
                + body + "&to=" + toMailId ));
        // With no app able to handle mailto, nothing happens and the error is not reported.
        try {
            context.startActivity(sendMailIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    public static void copyContentToClipboard(Context context,CharSequence text,String message){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("content",text);

        try {
            clipboard.setPrimaryClip(clip);

            // The toast appears only after the copy succeeds and only for a non-empty message. Any
            // failure is swallowed without a toast.
            if(!TextUtils.isEmpty(message)){
                ZCToast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    public static void startAddToContactsIntent(Context context,String emailId,String phoneNumber){
        Intent addToContactsIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        addToContactsIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        addToContactsIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailId);
        addToContactsIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        // With no contacts app installed, the call returns silently.
        try {
            context.startActivity(addToContactsIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }

    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();

        // Reads the platform dimension. This gives its size, not whether a navigation bar is
        // actually shown, and returns 0 when the resource is absent.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        return navigationBarHeight;
    }

    private static ZiaSearchHelper getZiaSearchHelper(){
        UIProjectHelper uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);
        return uiProjectHelper.getZiaSearchHelper();
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean assertZiaSearchAppInstallation() {
        return getZiaSearchHelper().assertZiaSearchAppInstallation();
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isZiaSearchEnabled() {
        return getZiaSearchHelper().isZiaSearchEnabled();
    }

    @SuppressWarnings("WeakerAccess")
    public static void doZiaSearch(String ziaAppName) {
        getZiaSearchHelper().doZiaSearch(ziaAppName);
    }

    public static Drawable modifyBottomSheetBgDrawable(Context context,Drawable drawable){
        // The drawable must be a LayerDrawable with at least five layers, because layers 1 to 4
        // are inset below. mutate() keeps these insets off other drawables that share the same
        // constant state.
        LayerDrawable bottomSheetDrawable = (LayerDrawable) drawable;
        bottomSheetDrawable.mutate();

        // inset in pixels
        int inset = (int) (1f * context.getResources().getDisplayMetrics().density + 0.5f);
        // Each layer is pushed down one more dp. At density 2.75 the inset is (int)(2.75 + 0.5) =
        // 3 px, so layers 1 to 4 sit 3, 6, 9 and 12 px lower.
        bottomSheetDrawable.setLayerInset(1, 0, inset, 0, 0);
        bottomSheetDrawable.setLayerInset(2, 0, inset*2, 0, 0);
        bottomSheetDrawable.setLayerInset(3, 0, inset*3, 0, 0);
        bottomSheetDrawable.setLayerInset(4, 0, inset*4, 0, 0);

        return bottomSheetDrawable;
    }

    public static void setColorToSwitch(Context context,SwitchCompat switchCompat,int color){
        // Alpha 76 of 255 makes the checked track about 30% opaque in the thumb's color.
        int transparentColor = Color.argb(76, Color.red(color), Color.green(color), Color.blue(color));
        // A ColorStateList uses the first matching state. Disabled is listed first so it wins even
        // when the switch is checked.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled}, // disabled
                new int[] { android.R.attr.state_checked}, // checked
                new int[] { -android.R.attr.state_checked} // not checked
        };

        int[] thumbColors = new int[] {
                context.getResources().getColor(R.color.decision_box_track_color),
                color,
                context.getResources().getColor(R.color.decision_box_thumb_color)
        };

        int[] trackColors = new int[] {
                context.getResources().getColor(R.color.decision_box_thumb_color),
                transparentColor,
                context.getResources().getColor(R.color.decision_box_track_color)
        };

        ColorStateList thumbStateList = new ColorStateList(states, thumbColors);
        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getThumbDrawable()), thumbStateList);

        ColorStateList trackStateList = new ColorStateList(states, trackColors);
        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getTrackDrawable()), trackStateList);
    }

    private static boolean isWorkApp(){
        UIProjectHelper uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);
        return uiProjectHelper != null && uiProjectHelper.isWorkApp();
    }

    public static Point getDeviceSize(Context context){
        Point size = new Point();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        // getRealSize gives the full display including system bars, in the current orientation.
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }


    /**
     * min and max of the two sides stay the same whatever the orientation. A 1080x2340 screen
     * gives 1080 and 2340 either way.
     */
    public static int getDeviceSmallestSize(Context context){
        Point size = getDeviceSize(context);

        return Math.min(size.x, size.y);
    }

    public static int getDeviceLargeSize(Context context){
        Point size = getDeviceSize(context);

        return Math.max(size.x, size.y);
    }

    public static boolean isRTL(Context context){
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRTL(View view){
        // True when either the view or its context is right to left.
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL || isRTL(view.getContext());
    }

    public static String getLayoutDirectionForWebView(Context context){
        if(isRTL(context)){
            return "rtl";
        } else{
            // "auto" lets the page choose its own direction instead of forcing left to right.
            return "auto";
        }
    }

    public static GradientDrawable getGradientDrawable(int color,int gradientDrawableShape,int cornerRadius){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(gradientDrawableShape);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        drawable.mutate();

        return drawable;
    }

    public static int roundOffValueToSecondsFromMilliseconds(int milliSeconds) {

        // Rounds at the half-second. 501 ms gives 1 and 500 ms gives 0.
        int seconds = (milliSeconds > 500 ? 1 : 0);
        milliSeconds = milliSeconds % 1000;
        seconds = seconds + (milliSeconds / 1000);

        milliSeconds = seconds;
        return milliSeconds;
    }

    public static void setLayoutDirectionInContext(Context context) {
        boolean isRTL = isRTL(context.getApplicationContext());
        setLayoutDirectionInContext(context,isRTL);
    }

    public static void setLayoutDirectionInContext(Context context, boolean isRTL) {

        // Changes the resources' Configuration object in place. "ar" is used only as a right to
        // left locale, and null sets left to right.
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        if(isRTL){
            configuration.setLayoutDirection(new Locale("ar"));
        } else{
            configuration.setLayoutDirection(null);
        }
    }

    public static boolean setCurrentComponentForOpenUrlOtherApps(List<ZCSection> sectionList,AppCompatActivity appCompatActivity,OpenUrlValueHolder openUrlValueHolder){
        return false;
    }

    static class SeekBarForPlaying {

        TextView increasingTimerValue = null, decreasingTimerValue = null;
        SeekBar seekBarForPlayBack = null;
        ZCCustomTextView playOrPauseImageview = null;
        Context context = null;

        public SeekBarForPlaying(ZCCustomTextView currentPlayedValue, ZCCustomTextView totalPlayedValue, SeekBar seekBar, ZCCustomTextView playOrPause, Context context) {

            this.increasingTimerValue = currentPlayedValue;
            this.decreasingTimerValue = totalPlayedValue;
            this.seekBarForPlayBack = seekBar;
            this.playOrPauseImageview = playOrPause;
            this.context = context;
        }

        /**
         * Each run is one 100 ms tick. Ten ticks make one second, and only then are the labels
         * refreshed. The loop reposts itself until paused or until progress reaches the bar's max,
         * which is in milliseconds.
         */
        Runnable moveSeekBarThreadForPlaying = new Runnable() {
            public void run() {

                pro += 100;

                tmp++;
                if (tmp == 10) {
                    tmp = 0;
                    increasecount++;
                    decreasecount++;

                    // Formats elapsed whole seconds as m:ss. With increasecount 75, 75000 ms is 1
                    // minute and 75 - 60 = 15 seconds, shown as "1:15".
                    increasingTimerValue.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(increasecount * 1000),
                            TimeUnit.MILLISECONDS.toSeconds(increasecount * 1000) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(increasecount * 1000))));

                    // Shows the time left as max minus elapsed whole seconds. With max 90000 and
                    // decreasecount 30, 60000 ms is left, shown as "1:00".
                    decreasingTimerValue.setText(String.format("%01d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax() - decreasecount * 1000),
                            TimeUnit.MILLISECONDS.toSeconds(seekBarForPlayBack.getMax() - decreasecount * 1000) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax() - decreasecount * 1000))));
                }

                // The listener is set before setProgress, so this programmatic change reaches the
                // current listener.
                seekBarForPlayBack.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);
                seekBarForPlayBack.setProgress(pro);

                if (!pausePlaying && pro < seekBarForPlayBack.getMax()) {

                    handler.postDelayed(this, 100);
                }

                // At the end, all counters and both labels are reset and the shared player is
                // released, so the next play starts from zero.
                if (pro >= seekBarForPlayBack.getMax()) {

                    tmp = 0;

                    pro = 0;

                    play = false;

                    seekBarForPlayBack.setProgress(0);

                    increasingTimerValue.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(0 * 1000),
                            TimeUnit.MILLISECONDS.toSeconds(0 * 1000) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(0 * 1000))));

                    decreasingTimerValue.setText(String.format("%01d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()),
                            TimeUnit.MILLISECONDS.toSeconds(seekBarForPlayBack.getMax()) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()))));

                    playOrPauseImageview.setText(context.getString(R.string.icon_play));

                    if (mPlayer != null) {
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }

                }
            }

        };

        /**
         * Removing any pending tick before posting keeps a single loop running; two queued copies
         * would advance the bar twice per 100 ms. The static handler must be assigned before this
         * is called.
         */
        void removeCallBacksAndStart() {

            handler.removeCallbacks(moveSeekBarThreadForPlaying);
            handler.post(moveSeekBarThreadForPlaying);
        }

    }

    /**
     * Playback state is static and shared by every SeekBarForPlaying, so only one playback can be
     * tracked at a time.
     */
    static MediaPlayer mPlayer = null;
    static Handler handler = null;
    static int pro = 0;
    static int increasecount = 0;
    static int decreasecount = 0;
    static int tmp = 0;
    static boolean play = false;
    static boolean pausePlaying = false;
    static OnSeekBarChangeListener seekBarOnSeekChangeListener;

    /**
     * Bridge exposed to web pages for handling notes fields.
     */
    public static class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Only methods with this annotation can be called from page script. The WebView calls them
         * on its own thread, not the main thread.
         */
        @JavascriptInterface
        public void loadUrl(String url) throws ZCException{
            ZCBaseDelegate.getHelper(FormModuleUIHelper.class).doHandlingForNotesField(mContext,url);
        }
    }

    @Deprecated
    public static class MCImageDownloaderTaskHolder
    {
        public ZCDatablock datablock;
        public String baseRecordId;
        public String viewIDOfRelatedDataBlock;
        public String imageFieldNameInRelatedDatablock;
    }
}
