package com.zoho.creator.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper;
import com.zoho.creator.ui.base.interfaces.ComponentUIHelper;
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZCBaseUtil  {

	static Geocoder geocoder;

	public interface DownloadImageCallback {
		void onDownloadStarted();
	}

	public static AlertDialog dialog;

	/**
	 * 0xaa000000 is black at alpha 0xaa, about 67% opacity.
	 */
	public static final Style INFINITE = new Style.Builder()
	.setBackgroundColorValue(0xaa000000).setHeight(70)
	.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL).build();

	static String loaderText;
	public static final boolean IS_ABOVE_LOLLIPOP = true;

	public static float deviceScale=1;


	/**
	 * Lower- and upper-case extensions are both listed, so matching is case-sensitive. Mixed case
	 * such as "Jpg" is not found.
	 */
	public static List<String> supportedImageFormats=new ArrayList<String>(){{
		add("jpg");add("jpeg");add("gif");add("png");add("bmp");add("webp");
		add("JPG");add("JPEG");add("GIF");add("PNG");add("BMP");add("WEBP");
		}};

	public static HashMap<String,Integer>searchOperatorMap;

	// 998: inline progress view, 997: form submit loader dialog, 1000: no loader dialog
	static int loaderType=998;

	private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder()
	.setDuration(Configuration.DURATION_INFINITE).build();

	/**
	 * A single shared crouton, so only one infinite crouton is tracked at a time.
	 */
	private static Crouton infiniteCrouton = null;

	public static boolean showLoading = true;

	public static AppCompatActivity activity=null;

	static Context applicationContext=null;

	public static boolean isStandAloneApp = false;
	private static boolean inOfflineRecordEdit=false ;
	private static boolean isAppStarted = false;

	static TypefaceManager typefaceManager=TypefaceManager.getInstance();

	static HashMap<String,Object>userObjects = new HashMap<String,Object>();

	private static int maxMemory;
	private static int cacheSize;

	private static LruCache<String,Bitmap> mMemoryCache =null;

	private static LruCache<String,Bitmap>mDetailViewMemoryCache =null;

	static MediaPlayer mPlayer = null;
	static int pro = 0;
	static int increasecount = 0;
	static int decreasecount = 0;
	static boolean istouchedSeekbar = false;
	static SeekBarForPlaying seekBarForPlaying = null;
	static SeekBar.OnSeekBarChangeListener seekBarOnSeekChangeListener = null;
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that first loads
	 * this class; that thread must have one, or the static initialiser throws.
	 */
	static Handler handler = new Handler();
	static boolean play = false;
	static boolean pausePlaying = false;
	static int tmp =0;
	static {
		// Heap limit in kilobytes, so the cache capacity and sizeOf share one unit. For example, a
		// 512 MB heap gives 524288 KB, and cacheSize is 131072 KB.
		maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/4th of the available memory for this memory cache.

		cacheSize = maxMemory / 4;

		mMemoryCache = new LruCache<String,Bitmap>(cacheSize){
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key,Bitmap bitmap){
				// Counts entries in kilobytes with integer division. A 100x100 ARGB_8888 bitmap is
				// 40000 bytes, so it counts as 39.
				return bitmap.getByteCount() / 1024;
			}
		};

		// This cache has its own budget of the same size, so the two caches together may hold up
		// to half the heap.
		mDetailViewMemoryCache = new LruCache<String,Bitmap>(cacheSize){
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key,Bitmap bitmap){
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static OpenUrlActionResult openUrl(
			String openUrlStr,
			AppCompatActivity activity,
			Fragment fragment,
			ZOHOUser user,
			ZCOpenUrl.WindowType windowtype,
			String callingMethod,
			int position,
			List<ZCOpenUrl> openurlList
	){
		// Delegates with the special-code flag set to false.
		return openUrl(openUrlStr, activity, fragment, user, windowtype, callingMethod, position,false,openurlList);
	}
	public static OpenUrlActionResult openUrl(
			String openUrlStr,
			AppCompatActivity activity,
			Fragment fragment,
			ZOHOUser user,
			ZCOpenUrl.WindowType windowType,
			String callingMethod,
			int position,
			boolean isSpecialCodeToExecuteIfComponentNotExists,
			List<ZCOpenUrl>openurlList
	){
		// Delegates to the full overload without an html tag.
		return openUrl(
				openUrlStr,
				activity,
				user,
				windowType,
				callingMethod,
				position,
				false,
				null,
				false,
				fragment,
				openurlList,
				false
		);
	}

	/**
	 * Wraps the open-url call with a callback. Download toasts appear only on form screens, and
	 * failures are left to performActionIfUnableToOpenUrl.
	 */
	public static OpenUrlActionResult openUrl(
			String openUrlStr,
			AppCompatActivity activity,
			ZOHOUser user,
			ZCOpenUrl.WindowType windowType,
			String callingMethod,
			int position,
			boolean isSpecialCodeToExecuteIfComponentNotExists,
			ZCHtmlTag htmlTag,
			boolean stopRefreshIfActionSuccessful,
			Fragment fragment,
			List<ZCOpenUrl>openurlList,
			boolean isGroupedRecordSuccess
	){
		FormModuleUIHelper formModuleUIHelper =
				ZCBaseDelegate.getHelper( FormModuleUIHelper.class);
		OpenUrlUtil.Callback listener = new OpenUrlUtil.Callback() {
			@Override
			public DownloadImageCallback getImageCallback() {
				return new DownloadImageCallback() {
					@Override
					public void onDownloadStarted() {
						if (formModuleUIHelper.isFormScreen(activity, fragment)) {
							ZCToast.makeText(activity, activity.getString(R.string.photo_preview_message_downloading) + "...", Toast.LENGTH_SHORT).show();
						}
					}
				};
			}

			@Override
			public OpenUrlAsyncCallHandling.Callback getAsyncCallback() {
				return null;
			}

			@Override
			public boolean handleUnableToOpenUrl() {
				return false;
			}

			@Override
			public void performActionIfUnableToOpenUrl() {
				// This runs only when the caller asked for it and a form helper is registered.
				if (isSpecialCodeToExecuteIfComponentNotExists && formModuleUIHelper != null) {
					formModuleUIHelper.handleUnableToOpenUrl(activity);
				}
			}
		};
		return OpenUrlUtil.INSTANCE.openUrl(activity, fragment, openUrlStr, windowType, callingMethod, openurlList, position, htmlTag, listener);
	}

	/**
	 * Returns null for types that no registered helper handles. compType must not be null: the
	 * FORM check tolerates null, but the later comparisons call compType.equals.
	 */
	public static Class chooseActivity(ZCComponentType compType){
		Class intentClass=null;
		ComponentUIHelper componentUIHelper = null;

		if(ZCComponentType.FORM.equals(compType)){
			componentUIHelper = ZCBaseDelegate.getHelper(FormModuleUIHelper.class);
		}else if(compType.equals(ZCComponentType.REPORT) || compType.equals(ZCComponentType.GRID) || compType.equals(ZCComponentType.SPREADSHEET) || compType.equals(ZCComponentType.SUMMARY) || compType.equals(ZCComponentType.RECORD_SUMMARY) || compType.equals(ZCComponentType.CALENDAR) || compType.equals(ZCComponentType.TIMELINE) || compType.equals(ZCComponentType.PIVOT_CHART) || compType.equals(ZCComponentType.PIVOT_TABLE) || compType.equals(ZCComponentType.MAP) || compType.equals(ZCComponentType.KANBAN)){
			componentUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
		}else if(compType.equals(ZCComponentType.PAGE) || compType.equals(ZCComponentType.ZML_PAGE)){
			componentUIHelper = ZCBaseDelegate.getHelper(PageModuleUIHelper.class);
		}
		if (componentUIHelper != null) {
			intentClass= componentUIHelper.getIntentClass(compType);
		}
		// Approval types are resolved through ApplicationUIHelper, which overrides anything found
		// above.
		if(compType.equals(ZCComponentType.APPROVALS_COMPLETED) || compType.equals(ZCComponentType.APPROVALS_PENDING)){
			intentClass= ZCBaseDelegate.getHelper(ApplicationUIHelper.class).getIntentClass(compType);
		}
		return intentClass;
	}

	static void updateHashURLToFullURL(ZCComponent parentComp,ZCOpenUrl openUrl){
		// Only values that start with "#" and not "#script" (in any case) are rewritten. The
		// parent's owner, environment segment and app link name are put in front. For example,
		// "#Report:r" becomes "/owner<env>/app/#Report:r".
		if(parentComp == null || openUrl==null || openUrl.getOpenUrlValue() == null || !openUrl.getOpenUrlValue().startsWith("#") || openUrl.getOpenUrlValue().toLowerCase().startsWith("#script")){
			return;
		}else{
			String openUrlLeft = "/"+parentComp.getAppOwner()+OpenUrlUtil.INSTANCE.getEnvironmentAdditionString(parentComp.getZCApp().getCurrentEnvironment())+"/"+parentComp.getAppLinkName()+"/";
			openUrl.setOpenUrlValue(openUrlLeft + openUrl.getOpenUrlValue());
		}
	}

	/**
	 * An HTML message is shown in a WebView dialog, which needs the context to be an Activity. A
	 * plain message skips a null or empty title.
	 */
	public static AlertDialog showAlertDialog(Context context,String message,String title){
		AlertDialog alertDialog;
		AlertDialog.Builder builder=new AlertDialog.Builder(context);

		if(isHTMLString(message)){
			Activity activity = (Activity)context;
			final WebView webView = getWebviewForDialog(activity,message,null,false);
			// show the web view inside a one-button dialog
			final AlertDialog dialog = getCustomViewDialogWithOneButton(activity,webView,(title == null?"":title));
			dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ZCBaseUtilKt.INSTANCE.getThemeTextColor(context));
			dialog.setCanceledOnTouchOutside(false);
			dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			webView.setLayoutParams(params);
			return dialog;
		}else{
			if(title != null && !title.equals("")){
				builder.setTitle(title);
			}
			builder.setMessage(message);
			builder.setPositiveButton(context.getString(R.string.ui_label_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface,int which){
					dialogInterface.dismiss();
				}
			});
			alertDialog=builder.show();
			// The button is coloured only when a current application is set. In offline mode a
			// fixed theme colour is used.
			if(ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
				if (context instanceof ZCBaseActivity && ((ZCBaseActivity) context).isOfflineMode()) {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.theme_text_color_two));
				} else {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ZCBaseUtilKt.INSTANCE.getThemeTextColor(context));
				}
			}
			customizeTextInAlertDialog(alertDialog,context);
			alertDialog.setCanceledOnTouchOutside(false);
			return alertDialog;
		}
	}


	/**
	 * title must not be null; pass "" to leave out the title.
	 */
	public static AlertDialog showAlertDialogWithOneButton(Context context, String message, String title){
		AlertDialog alertDialog;
		AlertDialog.Builder builder=new AlertDialog.Builder(context);

		if(!title.equals(""))
		{
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.ui_label_ok),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface,int which){
				dialogInterface.dismiss();
			}
		});
		alertDialog=builder.show();
		if(ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
			if (context instanceof ZCBaseActivity && ((ZCBaseActivity) context).isOfflineMode()) {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.theme_text_color_two));
			} else {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ZCBaseUtilKt.INSTANCE.getThemeTextColor(context));
			}
		}
		customizeTextInAlertDialog(alertDialog,context);
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message, String positiveButtonText){
		return showAlertDialogWithPositiveAndNegativeButtons(context, title, message, positiveButtonText,context.getString(R.string.ui_label_cancel));
	}

	public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message,String positiveButtonText,String negativeButtonText){
		AlertDialog alertDialog;
		AlertDialog.Builder builder=new AlertDialog.Builder(context);


		// title must not be null; pass "" to leave out the title.
		if(!title.equals(""))
		{
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// With a null listener, the positive button still closes the dialog on click. Callers that
		// need an action set their own click listener on the returned dialog's button.
		builder.setPositiveButton(positiveButtonText, null);
		builder.setNegativeButton(negativeButtonText,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface,int which){
				dialogInterface.dismiss();
			}
		});
		alertDialog=builder.show();
		// Buttons are coloured only for an Activity context with a current application set.
		if(ZOHOCreator.INSTANCE.getCurrentApplication() != null && context instanceof Activity) {
			if (context instanceof ZCBaseActivity && ((ZCBaseActivity) context).isOfflineMode()) {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.theme_text_color_two));
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.theme_text_color_two));
			} else {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ZCBaseUtilKt.INSTANCE.getThemeTextColor(context));
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ZCBaseUtilKt.INSTANCE.getThemeTextColor(context));
			}

		}
		customizeTextInAlertDialog(alertDialog,context);
		alertDialog.setCanceledOnTouchOutside(false);

		// measure(0, 0) passes UNSPECIFIED specs, so the measured width is the button's natural
		// width. This must run after show(), since the buttons exist only then.
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).measure(0, 0);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).measure(0, 0);
		// A label wider than the button's minimum width is aligned to the view end.
		if(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMeasuredWidth() > alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth()){
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
		}
		if(alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMeasuredWidth() > alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth()){
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
		}
		return alertDialog;
	}

	public static void showProgressBar(Context context, View view) {
		if (!showLoading) {
			return;
		}
		if (loaderType == 998 && view != null) {
			if (ZCUISDKUtil.getClientHelper() != null) {
				// The isViewAddedBySDKClient flag marks a layout that was already swapped, so
				// repeated calls do not replace it again.
				if (!(view instanceof CustomRelativeLayout && ((CustomRelativeLayout) view).isViewAddedBySDKClient())) {
					int progressBarLayoutId = ZCUISDKUtil.getClientHelper().getProgressBarLayoutId();
					if (progressBarLayoutId != 0) {
						// replace the view with the client's own progress layout
						ViewGroup parent = (ViewGroup) view.getParent();
						ViewGroup.LayoutParams p = view.getLayoutParams();
						int index = parent.indexOfChild(view);
						parent.removeViewAt(index);
						CustomRelativeLayout replaceFrameLayout = new CustomRelativeLayout(context);
						// The replacement reuses the original id, index and layout params, so
						// later lookups by id and the layout position stay the same.
						replaceFrameLayout.setId(view.getId());
						replaceFrameLayout.setViewAddedBySDKClient(true);
						replaceFrameLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
						replaceFrameLayout.setGravity(Gravity.CENTER);
						replaceFrameLayout.addView(LayoutInflater.from(context).inflate(progressBarLayoutId, null));
						parent.addView(replaceFrameLayout, index, p);
					}
				}
			}
			view.setVisibility(View.VISIBLE);
		} else if (loaderType != 1000) {
			ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.ZohoCreatorTheme);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
			builder.setCancelable(false);
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout;
			if (loaderType == 997) {
				FormModuleUIHelper formModuleUIHelper=ZCBaseDelegate.getHelper(FormModuleUIHelper.class);
				layout = li.inflate(formModuleUIHelper.getSubmitLoaderLayoutId(), null);

				View loaderLayout = layout.findViewById(R.id.loader_layout);
				loaderLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_alertdialog_action_loader));
			} else {
				layout = li.inflate(R.layout.layout_action_loader, null);
			}

			if (layout != null) {
				builder.setView(layout);
			}
			dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The context must be an Activity. If it is finishing, the dialog is created and
			// stored but never shown.
			if (((Activity) context).isFinishing()) {
				return;
			}
			// findViewById on a dialog finds its views only after show(), so the text and size
			// setup comes after this call.
			dialog.show();
			TextView progress_dialog_text = (TextView) dialog.findViewById(R.id.textViewLoadingProgressBar);
			progress_dialog_text.setText(loaderText);

			RelativeLayout actionLoaderLayout = (RelativeLayout) dialog.findViewById(R.id.relLayoutActionLoader);
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			wmlp.copyFrom(dialog.getWindow().getAttributes());
			// The dialog window takes the width and height declared on the loader layout instead
			// of the default dialog size.
			wmlp.width = actionLoaderLayout.getLayoutParams().width;
			wmlp.height = actionLoaderLayout.getLayoutParams().height;
			dialog.getWindow().setAttributes(wmlp);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * This hides the inline view and also closes the shared dialog. When showLoading is false,
	 * neither is touched.
	 */
	public static void dismissProgressBar(View view) {
		if (!showLoading) {
			return;
		}
		if (loaderType == 998 && view != null) {
			view.setVisibility(View.GONE);
		}
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// ignored
			}
		}
	}

    public static void dismissProgressDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // The dialog's context is a wrapper, so its base context is checked. Dismissing a
            // dialog whose Activity is finishing or destroyed is skipped.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
				Activity activity = (Activity) context;
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					dismissWithExceptionHandling(dialog);
				}
            } else {
				dismissWithExceptionHandling(dialog);
			}
        }
    }

    public static void dismissWithExceptionHandling(AlertDialog dialog) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			// ignored
		}
	}

}
