/*
 * Static helpers shared by the UI modules. They build and style alert dialogs and loaders, and
 * turn task exceptions into a reload page, a crouton, a toast or a dialog. They route open-URL
 * actions and external links to apps, custom tabs or an in-app web view, and download and decode
 * images within size limits. They also theme toolbars and the status bar, and supply geocoding,
 * file-path, unit and audio-player utilities. Much of this relies on static state that callers set
 * first, such as the current activity, the application context, the loader type and text, the
 * tracked infinite crouton and the audio fields. Module-specific work is found at run time through
 * ZCBaseDelegate.getHelper, so each result depends on which helpers are registered.
 */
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
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.interfaces.TaskStatusCallback;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.utils.ZCURL;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;
import java.util.regex.Pattern;
import android.content.ActivityNotFoundException;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import androidx.browser.customtabs.CustomTabsIntent;
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.net.HttpURLConnection;
import androidx.appcompat.widget.Toolbar;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.utils.URLPair;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.webkit.WebResourceResponse;
import androidx.core.graphics.drawable.DrawableCompat;
import com.zoho.creator.framework.model.ZCSection;
import java.io.File;
import java.util.regex.Matcher;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Address;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zoho.creator.framework.utils.ZCFileUtil;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.EditText;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import java.lang.reflect.Field;
import java.util.Collections;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Point;
import android.provider.ContactsContract;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.SeekBar.OnSeekBarChangeListener;
import androidx.appcompat.widget.SwitchCompat;
import com.zoho.creator.framework.model.components.report.ZCDatablock;
import com.zoho.creator.ui.base.interfaces.ZiaSearchHelper;

public class ZCBaseUtil  {

	/**
	 * Shared Geocoder. Each geocoding method below replaces it with a new instance built for the
	 * given context and the default locale, so only the most recent instance is kept.
	 */
	static Geocoder geocoder;

	/**
	 * Lets a caller learn when an image download has been handed off. downloadCreatorImage calls
	 * it only after an access token has been fetched and the download has been queued.
	 */
	public interface DownloadImageCallback {
		void onDownloadStarted();
	}

	/**
	 * The loader dialog most recently built by showProgressBar. dismissProgressBar and
	 * getAsyncTaskProgressBar read it, so showing a second dialog loader overwrites the reference
	 * to the first one.
	 */
	public static AlertDialog dialog;

	/**
	 * Crouton style that showCrouton compares by identity. Passing this exact instance makes the
	 * crouton never expire and records it for hideCrouton. A style built elsewhere with the same
	 * settings is treated as an ordinary one.
	 */
	public static final Style INFINITE = new Style.Builder()
	.setBackgroundColorValue(0xaa000000).setHeight(70)
	.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL).build();

	/**
	 * Text written into the loader dialog's message view each time showProgressBar shows a dialog.
	 * Set it with setLoaderText beforehand; a null value leaves the view empty.
	 */
	static String loaderText;
	public static final boolean IS_ABOVE_LOLLIPOP = true;

	/**
	 * Divisor that updateFontSize uses to turn a pixel text size back into the number passed to
	 * setTextSize. It stays at 1 until some caller assigns it.
	 */
	public static float deviceScale=1;


	/**
	 * Image extensions listed in lower and upper case, so an exact contains check matches either
	 * spelling. A mixed-case name such as Jpg is not in the list.
	 */
	public static List<String> supportedImageFormats=new ArrayList<String>(){{
		add("jpg");add("jpeg");add("gif");add("png");add("bmp");add("webp");
		add("JPG");add("JPEG");add("GIF");add("PNG");add("BMP");add("WEBP");
		}};

	/**
	 * Maps localized search-operator labels to operator codes. It is null until
	 * createSearchOperatorMap first runs, and its keys follow the locale that was active at that
	 * moment.
	 */
	public static HashMap<String,Integer>searchOperatorMap;

	// 998: inline progress view, 997: form submit loader dialog, 1000: no loader dialog
	static int loaderType=998;

	/**
	 * Configuration that keeps a crouton on screen until it is hidden. showCrouton uses it
	 * whenever INFINITE is the style, in place of the configuration the caller passed.
	 */
	private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder()
	.setDuration(Configuration.DURATION_INFINITE).build();

	/**
	 * The single infinite crouton being shown, or null. Only this one is removed by hideCrouton or
	 * replaced when showCrouton is called again; other croutons are not tracked.
	 */
	private static Crouton infiniteCrouton = null;

	/**
	 * Global switch checked first by showProgressBar and dismissProgressBar. While it is false
	 * both return at once, so a loader shown before it was turned off is also left in place by
	 * dismissProgressBar.
	 */
	public static boolean showLoading = true;

	/**
	 * Activity registered through setActivity. Both image download methods use it for the summary
	 * image file cache and skip caching while it is null. getSearchOperatorFromKey builds its map
	 * from it, so it must be set before that method is first called.
	 */
	public static AppCompatActivity activity=null;

	/**
	 * Application context set through setApplicationContext. getRippleDrawable and
	 * getLatLongFromGeocoder read it, so it has to be set before either of them runs.
	 */
	static Context applicationContext=null;

	/**
	 * Read through getIsStandAloneApp. This class never assigns it after its initial false; any
	 * change comes from callers through the public field.
	 */
	public static boolean isStandAloneApp = false;
	/**
	 * Flag stored for callers through inOfflineRecordEdit and setinOfflineRecordEdit. No other
	 * method in this class reads it.
	 */
	private static boolean inOfflineRecordEdit=false ;
	private static boolean isAppStarted = false;

	/**
	 * Shared TypefaceManager. The dialog and toolbar helpers in this class call
	 * TypefaceManager.getInstance() directly rather than this field.
	 */
	static TypefaceManager typefaceManager=TypefaceManager.getInstance();

	/**
	 * Process-wide store behind getUserObject, setUserObject and removeUserObject. Setting an
	 * existing name replaces the earlier object, and a name that was never set reads back as null.
	 */
	static HashMap<String,Object>userObjects = new HashMap<String,Object>();

	/**
	 * Heap limit in kilobytes, computed once in the static block below from Runtime.maxMemory.
	 */
	private static int maxMemory;
	/**
	 * Kilobyte budget that each of the two bitmap caches receives on its own.
	 */
	private static int cacheSize;

	/**
	 * Cache filled by addBitmapToMemoryCache and read by getBitmapFromMemCache. Entries are
	 * measured in kilobytes so they count against cacheSize, and least recently used entries are
	 * evicted first.
	 */
	private static LruCache<String,Bitmap> mMemoryCache =null;

	/**
	 * Second bitmap cache with the same kilobyte budget, read through
	 * getBitmapFromDetailViewMemCache.
	 */
	private static LruCache<String,Bitmap>mDetailViewMemoryCache =null;

	/**
	 * Player for the dialog built by getCustomAudioPlayer. It is created lazily and is stopped,
	 * released and set back to null on dismiss or when the ticker reaches the end.
	 */
	static MediaPlayer mPlayer = null;
	/**
	 * Playback position in milliseconds as counted by the ticker. It moves 100 per tick and is not
	 * read back from the player.
	 */
	static int pro = 0;
	/**
	 * Whole seconds shown as elapsed. The ticker raises it once every ten ticks, that is once per
	 * counted second.
	 */
	static int increasecount = 0;
	/**
	 * Whole seconds subtracted from the seek bar maximum for the remaining-time label. It moves in
	 * step with increasecount.
	 */
	static int decreasecount = 0;
	static boolean istouchedSeekbar = false;
	/**
	 * Ticker owner for the current audio dialog. It is null when no dialog is open or after the
	 * dialog has been dismissed.
	 */
	static SeekBarForPlaying seekBarForPlaying = null;
	/**
	 * Listener that redraws the timer labels from the seek bar progress. The ticker re-attaches it
	 * to the seek bar on every tick.
	 */
	static SeekBar.OnSeekBarChangeListener seekBarOnSeekChangeListener = null;
	/**
	 * Posts the audio ticker. The no-argument Handler constructor binds to the Looper of the
	 * thread that first loads this class. The play and dismiss paths replace it with a fresh
	 * Handler from their click callbacks.
	 */
	static Handler handler = new Handler();
	/**
	 * True while audio is playing. The play button toggles between starting and pausing on this
	 * flag.
	 */
	static boolean play = false;
	/**
	 * Set when the user pauses. The ticker stops re-posting itself while it is true.
	 */
	static boolean pausePlaying = false;
	/**
	 * Counts 100 ms ticks from 0 to 9. On reaching 10 it resets and one second is added to the
	 * elapsed and remaining labels.
	 */
	static int tickCount =0;
	static {
		// Runtime.maxMemory is in bytes, so dividing by 1024 gives kilobytes. For a 512 MB heap
		// this is 524288, and each cache gets 131072 KB.
		maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/4th of the available memory for this memory cache.

		cacheSize = maxMemory / 4;

		// Each cache gets its own quarter of the heap, so the two together may hold up to half of
		// it.
		mMemoryCache = new LruCache<String,Bitmap>(cacheSize){
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key,Bitmap bitmap){
				// Reports size in kilobytes so it uses the same unit as cacheSize. A 1000 x 1000
				// ARGB_8888 bitmap uses 4,000,000 bytes and counts as 3906.
				return bitmap.getByteCount() / 1024;
			}
		};

		mDetailViewMemoryCache = new LruCache<String,Bitmap>(cacheSize){
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key,Bitmap bitmap){
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Delegates to the next overload with isSpecialCodeToExecuteIfComponentNotExists set to false.
	 */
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
		return openUrl(openUrlStr, activity, fragment, user, windowtype, callingMethod, position,false,openurlList);
	}
	/**
	 * Forwards to the full overload with htmlTag null and false for every boolean option. On this
	 * path the form-helper fallback in performActionIfUnableToOpenUrl therefore never runs.
	 */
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
	 * Wraps the request in an OpenUrlUtil.Callback and lets OpenUrlUtil.INSTANCE open it. The
	 * callback decides three things. It shows a toast when an image download starts on a form
	 * screen and supplies no async handling. It runs the form helper's fallback when the URL
	 * cannot be opened and isSpecialCodeToExecuteIfComponentNotExists is set.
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
						// The downloading toast appears only when the form helper reports that the
						// current screen is a form.
						if (formModuleUIHelper.isFormScreen(activity, fragment)) {
							ZCToast.makeText(activity, activity.getString(R.string.photo_preview_message_downloading) + "...", Toast.LENGTH_SHORT).show();
						}
					}
				};
			}

			@Override
			public OpenUrlAsyncCallHandling.Callback getAsyncCallback() {
				// No async callback is supplied for open-URL calls made through this class.
				return null;
			}

			@Override
			public boolean handleUnableToOpenUrl() {
				// Reports that this callback does not handle the unable-to-open case itself; the
				// caller-specific step is in performActionIfUnableToOpenUrl.
				return false;
			}

			@Override
			public void performActionIfUnableToOpenUrl() {
				// Runs the form helper's fallback only when the caller asked for it and a form
				// helper is registered.
				if (isSpecialCodeToExecuteIfComponentNotExists && formModuleUIHelper != null) {
					formModuleUIHelper.handleUnableToOpenUrl(activity);
				}
			}
		};
		return OpenUrlUtil.INSTANCE.openUrl(activity, fragment, openUrlStr, windowType, callingMethod, openurlList, position, htmlTag, listener);
	}

	/**
	 * Shortest form: position -1 and no open-URL list.
	 */
	public static OpenUrlActionResult openUrl(String openUrlStr, AppCompatActivity activity, Fragment fragment, ZOHOUser user,
											  ZCOpenUrl.WindowType windowType, String callingMethod) {
		return openUrl(openUrlStr, activity, fragment, user, windowType, callingMethod, -1, null);
	}

	/**
	 * Treats the keyboard as shown when more than a quarter of the root view's height lies below
	 * the visible window frame. For a 2000 px root with a visible bottom of 1200, 800 > 500 gives
	 * true. A null view gives false.
	 */
	public static boolean isKeyboardShown(View view) {
		if (view == null) {
			return false;
		}
		android.graphics.Rect visibleFrame = new android.graphics.Rect();
		view.getWindowVisibleDisplayFrame(visibleFrame);
		int screenHeight = view.getRootView().getHeight();
		return screenHeight - visibleFrame.bottom > screenHeight / 4;
	}

	/**
	 * Picks the helper that owns a component type and asks it for the activity class: forms, the
	 * report-like types, or pages. Returns null for any other type or when the chosen helper is
	 * not registered.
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
		// Checked after the module lookup, so the two approval types always take their class from
		// ApplicationUIHelper.
		if(compType.equals(ZCComponentType.APPROVALS_COMPLETED) || compType.equals(ZCComponentType.APPROVALS_PENDING)){
			intentClass= ZCBaseDelegate.getHelper(ApplicationUIHelper.class).getIntentClass(compType);
		}
		return intentClass;
	}

	/**
	 * Expands a hash-style open URL such as #Form:x into a full path, rewriting openUrl in place.
	 * The path is '/' + app owner + OpenUrlUtil's environment string + '/' + app link name + '/' +
	 * the original value. Null values, values not starting with '#' and values starting with
	 * '#script' in any case are left as they are.
	 */
	static void updateHashURLToFullURL(ZCComponent parentComp,ZCOpenUrl openUrl){
		if(parentComp == null || openUrl==null || openUrl.getOpenUrlValue() == null || !openUrl.getOpenUrlValue().startsWith("#") || openUrl.getOpenUrlValue().toLowerCase().startsWith("#script")){
			return;
		}else{
			String openUrlLeft = "/"+parentComp.getAppOwner()+OpenUrlUtil.INSTANCE.getEnvironmentAdditionString(parentComp.getZCApp().getCurrentEnvironment())+"/"+parentComp.getAppLinkName()+"/";
			openUrl.setOpenUrlValue(openUrlLeft + openUrl.getOpenUrlValue());
		}
	}

	/**
	 * Shows a message dialog and returns it already shown. HTML messages go into a web view inside
	 * a one-button dialog; plain text goes into a standard message dialog with an OK button.
	 * Neither dialog closes on an outside touch.
	 */
	public static AlertDialog showAlertDialog(Context context,String message,String title){
		AlertDialog alertDialog;
		AlertDialog.Builder builder=new AlertDialog.Builder(context);

		if(isHTMLString(message)){
			// The HTML path casts context to Activity, so it needs an activity context.
			Activity activity = (Activity)context;
			final WebView webView = getWebviewForDialog(activity,message,null,false);
			// show the web view inside a one-button dialog
			final AlertDialog dialog = getCustomViewDialogWithOneButton(activity,webView,(title == null?"":title));
			dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(ZCBaseUtilKt.INSTANCE.getThemeTextColor(context));
			dialog.setCanceledOnTouchOutside(false);
			// Setting a click listener on the button replaces the dialog's built-in click
			// handling, so the dismiss has to be done here.
			dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Width matches the dialog and height follows the content once the page has loaded.
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			webView.setLayoutParams(params);
			return dialog;
		}else{
			// A null or empty title leaves the dialog without a title.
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
			// Buttons are coloured only when an application is open. Offline activities use the
			// fixed offline text colour; others use the theme text colour.
			if(ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
				if (context instanceof ZCBaseActivity && ((ZCBaseActivity) context).isOfflineMode()) {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.theme_text_color_two));
				} else {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ZCBaseUtilKt.INSTANCE.getThemeTextColor(context));
				}
			}
			// Fonts and button-bar direction are applied after show() because the dialog's button
			// and text views exist only from then on.
			customizeTextInAlertDialog(alertDialog,context);
			alertDialog.setCanceledOnTouchOutside(false);
			return alertDialog;
		}
	}


	/**
	 * Same as the plain-text branch of showAlertDialog, but HTML is never rendered. title must be
	 * non-null because it is compared with equals.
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

	/**
	 * Uses the localized Cancel label for the negative button.
	 */
	public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message, String positiveButtonText){
		return showAlertDialogWithPositiveAndNegativeButtons(context, title, message, positiveButtonText,context.getString(R.string.ui_label_cancel));
	}

	/**
	 * Shows a two-button dialog. The positive button has no listener, so callers attach their own
	 * through getAlertDialogButton or getButton; the negative button just dismisses. title must be
	 * non-null.
	 */
	public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message,String positiveButtonText,String negativeButtonText){
		AlertDialog alertDialog;
		AlertDialog.Builder builder=new AlertDialog.Builder(context);


		if(!title.equals(""))
		{
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// A null listener still closes the dialog on tap until a caller replaces the button's
		// click listener.
		builder.setPositiveButton(positiveButtonText, null);
		builder.setNegativeButton(negativeButtonText,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface,int which){
				dialogInterface.dismiss();
			}
		});
		alertDialog=builder.show();
		// Button colours are applied only with an open application and an Activity context.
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

		// measure(0, 0) uses unspecified size specs, which gives each button its natural width. A
		// label wider than the button's minimum width is then aligned to the view end.
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).measure(0, 0);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).measure(0, 0);
		if(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMeasuredWidth() > alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth()){
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
		}
		if(alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMeasuredWidth() > alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth()){
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
		}
		return alertDialog;
	}

	/**
	 * Shows the loader chosen by loaderType. With 998 the given view is made visible, after being
	 * swapped for the client's progress layout when an SDK client supplies one. Other values
	 * except 1000 build a non-cancellable dialog stored in the dialog field, and 997 uses the form
	 * helper's submit loader layout. 1000 shows nothing, and the dialog path needs an Activity
	 * context.
	 */
	public static void showProgressBar(Context context, View view) {
		if (!showLoading) {
			return;
		}
		if (loaderType == 998 && view != null) {
			if (ZCUISDKUtil.getClientHelper() != null) {
				// A view already marked as added by the SDK client is not replaced again, so
				// repeated calls keep a single replacement.
				if (!(view instanceof CustomRelativeLayout && ((CustomRelativeLayout) view).isViewAddedBySDKClient())) {
					int progressBarLayoutId = ZCUISDKUtil.getClientHelper().getProgressBarLayoutId();
					if (progressBarLayoutId != 0) {
						// replace the view with the client's own progress layout
						ViewGroup parent = (ViewGroup) view.getParent();
						ViewGroup.LayoutParams p = view.getLayoutParams();
						int index = parent.indexOfChild(view);
						parent.removeViewAt(index);
						CustomRelativeLayout replaceFrameLayout = new CustomRelativeLayout(context);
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
			// The dialog is stored before the finishing check, so dismissProgressBar can still
			// find a dialog that was never shown.
			dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// No dialog is shown for an activity that is already finishing.
			if (((Activity) context).isFinishing()) {
				return;
			}
			dialog.show();
			TextView progress_dialog_text = (TextView) dialog.findViewById(R.id.textViewLoadingProgressBar);
			progress_dialog_text.setText(loaderText);

			RelativeLayout actionLoaderLayout = (RelativeLayout) dialog.findViewById(R.id.relLayoutActionLoader);
			// Sizes the dialog window to the width and height declared on the loader layout's root
			// view instead of the window's default size.
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			wmlp.copyFrom(dialog.getWindow().getAttributes());
			wmlp.width = actionLoaderLayout.getLayoutParams().width;
			wmlp.height = actionLoaderLayout.getLayoutParams().height;
			dialog.getWindow().setAttributes(wmlp);

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Hides the inline loader view when loaderType is 998. Then dismisses the stored dialog if it
	 * is showing, whatever the loader type. Exceptions thrown by dismiss are ignored.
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

    /**
     * Dismisses a dialog only while it is showing and, when its base context is an Activity, only
     * if that activity is neither finishing nor destroyed. The dialog's context must be a
     * ContextWrapper for the cast to succeed.
     */
    public static void dismissProgressDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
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

    /**
     * Swallows any exception thrown while dismissing, so a dialog whose window is already gone
     * does not crash the caller.
     */
    public static void dismissWithExceptionHandling(AlertDialog dialog) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			// ignored
		}
	}




    /**
     * Object exposed to dialog web views under the name Component. Links rewritten by
     * getWebviewForDialog call its loadUrl, which passes the URL on to the form helper's
     * notes-field handling.
     */
    public static class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        public JavaScriptInterface(Context c) {
            mContext = c;
        }

         /**
          * Only methods with this annotation can be called from page script.
          */
         @JavascriptInterface
        public void loadUrl(String Url) throws ZCException {
             ZCBaseDelegate.getHelper(FormModuleUIHelper.class).doHandlingForNotesField(mContext, Url);
        }
    }

    /**
     * Chooses how a task exception is shown, testing in this order. Type 9 shows an alert, 5 an
     * alert or the reload message, and 502 the message container. Type 1 with network error type
     * 701 or 702 shows a toast or an alert. Otherwise, without croutons, the full reload layout is
     * filled in. With croutons, type 2 asks whether to report unless reporting is skipped, and
     * anything else shows an infinite crouton unless the task hides croutons. Most branches need a
     * non-null taskInvoker.
     */
    public  static void showReloadPage(final RelativeLayout reloadLayout, final ZCException ex,final ZCAsyncTask zcAsyncTask, final ZCTaskInvoker taskInvoker) {
        final UIProjectHelper uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);
        if (ex.getType() == 9) {
            showAlertDialog((Activity) taskInvoker.getContext(), ex.getMessage(), "");
        } else if (ex.getType() == 5) {
            if(zcAsyncTask != null && zcAsyncTask.isShowAlertDialogForErrorOccurredCase()){
                final AlertDialog dialog = showAlertDialog((Activity) taskInvoker.getContext(), ex.getMessage(), "");
                // getAlertDialogButton maps NEUTRAL to the positive button, the only button that
                // showAlertDialog creates.
                getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The activity is finished on close only when the task asks for it, and
                        // the cast assumes a ZCBaseActivity.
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
                ZCToast zcToast = ZCToast.makeText(taskInvoker.getContext(), ex.getMessage(), Toast.LENGTH_LONG);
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
            // Lets the project helper react before the reload layout is filled. This branch needs
            // a non-null reloadLayout.
            uiProjectHelper.onErrorOccurred(taskInvoker, ex);

            final Button btnReportThisIssue = (Button) reloadLayout.findViewById(R.id.btnReportThisIssue);
            final ZCCustomTextView retryNoNetwork = (ZCCustomTextView) reloadLayout.findViewById(R.id.imageViewReloadForNetwork);
            final TextView networkMessage = (TextView) reloadLayout.findViewById(R.id.networkerrormessage);
            networkMessage.setText(ex.getMessage());
            reloadLayout.setVisibility(View.VISIBLE);
            // Pressed feedback for the retry view. Zero duration with fill-after keeps it at 20%
            // opacity while pressed, and the touch listener clears it on release.
            final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.2f);
            // Type 2 replaces the retry view with a report button styled in the theme colour.
            if (ex.getType() == 2) {
                btnReportThisIssue.setVisibility(View.VISIBLE);
                retryNoNetwork.setVisibility(View.GONE);
                btnReportThisIssue.setText(taskInvoker.getContext().getResources().getString(R.string.commonerror_reportthisissue));
                btnReportThisIssue.setBackgroundResource(R.drawable.btn_round_crnr_reporterror);
                btnReportThisIssue.setTextColor(getThemeColor(taskInvoker.getContext()));
            }

            // Type 6 names the current component in the message when one is known, and hides both
            // actions.
            if (ex.getType() == 6) {
                ZCComponent zcComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
                if (zcComponent != null) {
                    networkMessage.setText(taskInvoker.getContext().getResources().getString(R.string.cannot_be_accessed, zcComponent.getComponentName()));
                } else {
                    networkMessage.setText(taskInvoker.getContext().getResources().getString(R.string.commonerror_erroroccured));
                }
                btnReportThisIssue.setVisibility(View.GONE);
                retryNoNetwork.setVisibility(View.GONE);
            }

            // Type 3 shows the upgrade button and the licence message in place of the normal
            // message.
            if (ex.getType() == 3) {
                btnReportThisIssue.setVisibility(View.GONE);
                reloadLayout.findViewById(R.id.btnSubscribeProfessional).setVisibility(View.VISIBLE);
                reloadLayout.findViewById(R.id.btnSubscribeProfessional).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = ZOHOCreator.getCreatorUpgradeURL();
                        // The upgrade page opens in a new task that clears the current one.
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
                    // Returning false lets the click listener below still receive the tap.
                    return false;
                }
            });

            retryNoNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs only with a connected network. It builds a new ZCAsyncTask from
                    // the same invoker, thread state (0 when there was no task) and callback, and
                    // runs it on the custom serial executor.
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
                    // A successful report hides the button and shows the reported message; a
                    // failure leaves the layout as it is.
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

            // With loader type 1000 and a type 1 error, the layout is hidden again unless the task
            // says it was already showing.
            if (ex.getType() == 1 && getLoaderType() == 1000) {
                if(zcAsyncTask != null && !zcAsyncTask.isReloadPageIsAlreadyShowing()) {
                    reloadLayout.setVisibility(View.GONE);
                }
            }
            // Checked last, so skipping error reporting hides the button even after the type 2
            // setup above.
            if(uiProjectHelper.isSkipErrorReporting()){
                btnReportThisIssue.setVisibility(View.GONE);
            }
        } else if(ex.getType() == 2 && !uiProjectHelper.isSkipErrorReporting()) {
            // Crouton mode, type 2: the dialog asks whether to report. OK reports and closes;
            // cancel may finish the activity before closing.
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
            // All remaining errors appear as an infinite crouton unless the task hides croutons.
            showCrouton(ex.getMessage(), INFINITE, Configuration.DEFAULT, taskInvoker.getContext());
        }
    }

    /**
     * Hides whichever error surface was used: the reload layout when croutons are off, or the
     * tracked infinite crouton.
     */
    public static void dismissReloadPage(RelativeLayout reloadLayout, boolean croutonAvail){
        if(!croutonAvail){
            reloadLayout.setVisibility(View.GONE);
        }else{
            hideCrouton();
        }
    }
    /**
     * Shows a crouton in the activity's parentContainer view group, first hiding any tracked
     * infinite one. Passing INFINITE forces the never-expiring configuration and records the
     * crouton for hideCrouton. Tapping any crouton calls hideCrouton, which removes only the
     * tracked one. context must be an AppCompatActivity.
     */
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
    /**
     * Removes the tracked infinite crouton and clears the reference; other croutons run for their
     * own duration.
     */
    public static void hideCrouton(){
        if(infiniteCrouton != null){
            Crouton.hide(infiniteCrouton);
            infiniteCrouton = null;
        }
    }
    /**
     * Maps BUTTON_NEUTRAL to the positive button, so code written for a neutral button works with
     * the single OK button these dialogs create. Other types pass through, and a missing button
     * gives null.
     */
    public static View getAlertDialogButton(AlertDialog alertDialog, int buttonType){
        if(buttonType == AlertDialog.BUTTON_NEUTRAL){
            return alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        }
        return alertDialog.getButton(buttonType);
    }
    /**
     * Applies the app typefaces to a shown dialog. The message gets normal weight and view-start
     * alignment, buttons get semi-bold and the title bold. The button bar's direction is set from
     * the locale, and a null dialog is ignored.
     */
    public static void customizeTextInAlertDialog(AlertDialog alertDialog, Context context){
        if(alertDialog == null){
            return;
        }

        if(alertDialog.findViewById(android.R.id.message) != null) {
            ((TextView) alertDialog.findViewById(android.R.id.message)).setTypeface(TypefaceManager.getInstance().getTypeface(context, ZCCustomTextStyle.NORMAL));
            ((TextView) alertDialog.findViewById(android.R.id.message)).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        boolean isLayoutDirectionSet = false;
        // BUTTON_NEGATIVE is -2 and BUTTON_POSITIVE is -1, so only those two buttons are restyled.
        // The neutral button (-3) falls outside the loop.
        for (int i=DialogInterface.BUTTON_NEGATIVE; i<=DialogInterface.BUTTON_POSITIVE; i++){
            Button button = alertDialog.getButton(i);
            if(button != null) {
                button.setTypeface(TypefaceManager.getInstance().getTypeface(context, ZCCustomTextStyle.SEMI_BOLD));
                // The buttons share one parent, so its direction is set once, from the first
                // button found.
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

        // alertTitle is a framework id looked up by name. When it cannot be found (0), the title
        // keeps its font.
        @SuppressWarnings("ResourceType") int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        if(alertTitleId > 0){
            TextView alertTitle = (TextView) alertDialog.findViewById(alertTitleId);
            if(alertTitle != null){
                alertTitle.setTypeface(TypefaceManager.getInstance().getTypeface(context, ZCCustomTextStyle.BOLD));
            }
        }
    }


    /**
     * Returns the colour resource id for a theme number, without the app-icon variant.
     */
    public static int getThemeColorId(int currentTheme) {
        return getThemeColorId(currentTheme, false);
    }

    /**
     * Maps theme numbers 1–10 and 1000 to colour resource ids. Theme 1 uses its flat variant in
     * layout type 3, and theme 2 its app-icon colour when isAppIcon is set. Any other number gives
     * -1, which is not a valid resource id.
     */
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

    /**
     * Resolves a theme number to its colour, without the app-icon variant.
     */
    public static int getThemeColor(int currentTheme, Context context) {
        return getThemeColor(currentTheme, context, false);
    }

    /**
     * Like getThemeColorId but returns the colour itself; theme 1 in layout type 3 uses a fixed
     * hex colour instead of the resource. An unknown number returns -1, which as an ARGB value is
     * opaque white.
     */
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

    /**
     * Uses the open application's theme number, or theme 1 when no application is open.
     */
    public static int getThemeColor(Context context) {
        ZOHOCreator zohoCreator = ZOHOCreator.INSTANCE;
        int currentTheme = zohoCreator.getCurrentApplication() != null?zohoCreator.getCurrentApplication().getThemeColor():1;
        return getThemeColor(currentTheme,context);
    }

    /**
     * True when some '&'-separated parameter equals zc_loadin=dialog after trimming and
     * lower-casing. 'a=1& ZC_LoadIn=Dialog' matches; 'zc_loadin=dialogx' does not. Null or empty
     * input gives false.
     */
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

    /**
     * Treats text as HTML when it contains anything shaped like a tag: '<', then quoted runs or
     * characters other than quotes and '>', then '>'. 'see <b>this</b>' and '1<2>3' match; 'a < b'
     * does not. Null gives false.
     */
    public static boolean isHTMLString(String txt) {
        Pattern paternHtml = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
        return txt != null ? paternHtml.matcher(txt).find() : false;
    }
    
    /**
     * Loads content into a web view, reusing the one passed or creating one, inside a body styled
     * with the dialog message colour. JavaScript is on, and a JavaScriptInterface is added as
     * Component so rewritten anchors call back into native code. Requests go through
     * ZCBaseUtilKt's client for the current application. The base URL comes from
     * ZCURL.getCreatorServerURL, so relative links resolve against it. isLayoutAlgorithmRequired
     * only switches the wide viewport.
     */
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
		webViewForDialog.setBackgroundColor(Color.TRANSPARENT);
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
            // Each pass finds the next '<a href=' at or after hrefIndex and the following '</a>'.
            // The text between the 8-character prefix and '</a>' holds the quoted target and the
            // link body.
            hrefIndex = htmlString.indexOf("<a href=", hrefIndex);
            endHrefIndex = htmlString.indexOf("</a>", hrefIndex);

            if(hrefIndex != -1 && endHrefIndex != -1){
                String firstPart = htmlString.substring(hrefIndex + 8, endHrefIndex);
                // Links already routed through Component.loadUrl are skipped, so output that was
                // already rewritten is not rewritten again.
                if(!firstPart.contains("onclick=\"Component.loadUrl")) {
                    // With no single quote after the first character, the target is treated as
                    // double-quoted and the text inside the quotes is replaced. Otherwise the
                    // single-quoted target, quotes included, becomes href "#" with onclick calling
                    // Component.loadUrl. <a href='x'>A</a> becomes <a href="#"
                    // onclick="Component.loadUrl('x')">A</a>.
                    int nextQuote = firstPart.indexOf("'", 1);
                    if (nextQuote == -1) {
                        String actualUrl = firstPart.substring(1, firstPart.indexOf("\"", 1));
                        firstPart = firstPart.replace(actualUrl, "\"#\" onclick=\"Component.loadUrl('" + actualUrl + "')\"");
                    } else {
                        String actualUrl = firstPart.substring(0, nextQuote + 1);
                        firstPart = firstPart.replace(actualUrl, "\"#\" onclick=\"Component.loadUrl(" + actualUrl + ")\"");
                    }
                    // String.replace swaps every occurrence of the original segment, so identical
                    // links elsewhere are rewritten in the same step.
                    htmlString = htmlString.replace(htmlString.substring(hrefIndex + 8, endHrefIndex), firstPart);
                }
                // Moving one character on makes the next search find the following link. The loop
                // ends when either marker is no longer found.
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



    /**
     * Opens a URL outside the current screen. Map links go to the maps app package, or a chooser
     * when that package cannot take it. Other links, except Creator live URLs, go to a matching
     * app when one exists, and everything else to a custom tab in the Chrome package, falling back
     * to LoadWebViewActivity. New-window types start for a result with requestCode, through the
     * fragment when given. Same- and parent-window types mostly start and finish the current
     * activity.
     */
    public static void handleExternalURL(AppCompatActivity activity, String url, int requestCode, Fragment fragment, ZCOpenUrl.WindowType type) {
        if((url.contains("maps.google.com")) || (url.contains("www.google.com/maps/")) || url.contains("www.google.co.in/maps/")) {
            // Escaped single quotes (\') are turned back into plain quotes before the map URL is
            // parsed.
            String replacedURL = url.replace("\\'", "'");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(replacedURL));
            intent.setPackage("com.google.android.apps.maps");
            // When no activity in the maps package resolves the intent, it is wrapped in a
            // chooser.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent = Intent.createChooser(intent,activity.getResources().getString(R.string.generalinfo_choosermessage_choosetocompleteaction));
            }
            if (type != ZCOpenUrl.WindowType.SAME_WINDOW && type != ZCOpenUrl.WindowType.PARENT_WINDOW) {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                activity.startActivity(intent);
                activity.finish();
            }
            return;
        }
        try {
            new URL(url).getHost();
        } catch (MalformedURLException e) {
        }
        Uri uri = Uri.parse(url);
        // A link is tried in an app when it is not a Creator live URL and one of three holds: the
        // platform is API 30 or later, the link does not start with http, or an installed app
        // declares its host.
        if(!ZOHOCreator.isCreatorLiveUrl(url)
                && (Build.VERSION.SDK_INT >= 30
                    || !url.startsWith("http")
                    || isTargetAppInstalled(activity, uri))
                ){
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if(Build.VERSION.SDK_INT >= 30
                    || intent.resolveActivity(activity.getPackageManager()) != null
                    ){
                try {
                    // From API 30, FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes the start throw
                    // ActivityNotFoundException when only browsers could take the link, which
                    // falls through to the custom tab below. Older versions wrap the intent in a
                    // chooser instead.
                    if(Build.VERSION.SDK_INT >= 30){
                        // Only open the URL in a non-browser app that handles it
                        intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                    }
                    else{
                        String chooserToast = activity.getResources().getString(R.string.generalinfo_choosermessage_choosetocompleteaction);
                        intent = Intent.createChooser(intent,chooserToast);
                    }
                    if (type != ZCOpenUrl.WindowType.SAME_WINDOW && type != ZCOpenUrl.WindowType.PARENT_WINDOW) {
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    } else {
                        // Same- and parent-window types use the fixed request code 22 here, not
                        // requestCode, and the activity is not finished.
                        activity.startActivityForResult(intent, 22);
                    }
                    return;
                }
                catch (ActivityNotFoundException e) {
                    Log.e("ZC Base Util", e.getMessage());
                }
            }
        }
        // Custom tab fallback with a back-arrow close icon, a light toolbar and the page title
        // shown.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_arrow_back_black_24dp));
        builder.setToolbarColor(Color.parseColor("#FAFAFA"));
        builder.setShowTitle(true);
        CustomTabsIntent intent = builder.build();
        // Pinning the Chrome package makes the launch throw ActivityNotFoundException when it is
        // not installed, and the catch then opens the in-app web view.
        intent.intent.setPackage("com.android.chrome");
        try {
            // New-window types start the tab intent for a result; same- and parent-window types
            // launch it and finish the current activity.
            if (type != ZCOpenUrl.WindowType.SAME_WINDOW && type != ZCOpenUrl.WindowType.PARENT_WINDOW) {
                intent.intent.setData(Uri.parse(url));
                if (fragment != null) {
                    fragment.startActivityForResult(intent.intent, requestCode);
                } else {
                    activity.startActivityForResult(intent.intent, requestCode);
                }
            } else {
                intent.launchUrl(activity, Uri.parse(url));
                activity.finish();
            }
        }catch (ActivityNotFoundException e) {
            Log.e("", e.toString());
            openLoadWebViewActivity(activity, requestCode, type, fragment, url, null);
        }
    }

    /**
     * True when some activity that handles ACTION_VIEW for the URI has an intent filter whose
     * declared authorities match the URI's host. Filters with no matching authority, such as
     * handlers of any http link, give NO_MATCH_DATA and are ignored.
     */
    private static boolean isTargetAppInstalled(Context context, Uri uri){
        boolean isSupportedApp = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for(ResolveInfo resolveInfo : resolveInfos){
                IntentFilter intentFilter = resolveInfo.filter;
                if(intentFilter != null){
                    int authDataBool = intentFilter.matchDataAuthority(uri);
                    if(authDataBool != IntentFilter.NO_MATCH_DATA){
                        isSupportedApp = true;
                        break;
                    }
                }
            }
        }
        return isSupportedApp;
    }

    /**
     * Opens LoadWebViewActivity with the URL in URL_STRING, plus any extras from bundle.
     * New-window types start without a result when requestCode is -1, otherwise for a result
     * through the fragment when given. Same- and parent-window types start it and finish the
     * current activity.
     */
    static void openLoadWebViewActivity(Activity activity, int requestCode, ZCOpenUrl.WindowType type, Fragment fragment, String url, Bundle bundle) {
        Intent intent = new Intent(activity, LoadWebViewActivity.class);
        intent.putExtra("URL_STRING", url);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (type != ZCOpenUrl.WindowType.SAME_WINDOW && type != ZCOpenUrl.WindowType.PARENT_WINDOW) {
            if (requestCode == -1) {
                activity.startActivity(intent);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Queues a file download through DownloadManagerDelegate once storage permission is available
     * and an access token has been fetched. When checkAppPermission returns true the granted
     * callback runs here directly; otherwise this method does nothing more.
     */
    public static void downloadImageFromCreatorExportUrl(final Activity mActivity, final String urlString, final String fileName, final Map<String, String> headers) {
        AppPermissionRequestCallback appPermissionRequestCallback = new AppPermissionRequestCallback() {
            @Override
            public void onPermissionGranted() {
                AccessTokenFetchTask.getAccessToken(new AccessTokenFetchTask.AccessTokenFetchCallback() {
                    @Override
                    public void onTokenFetchCompleted(String accessToken) {
                        DownloadManagerDelegate.Companion.getInstance(mActivity).downloadFile(urlString, fileName, accessToken, headers);
                    }

                    @Override
                    public void onTokenFetchStart() {
                    }
                });
            }

            @Override
            public void onPermissionRequestDenied() {

            }
        };

        if (AppPermissionsUtil.checkAppPermission(mActivity, null, 103, 211, true, false, null, appPermissionRequestCallback)) {
            appPermissionRequestCallback.onPermissionGranted();
        }
    }

    /**
     * Sets RESULT_OK with an intent marking the result as coming from a popup opened as a same
     * window.
     */
    public static void setResultForOpenUrlInPopupSameWindow(Activity activity) {
        setResultForOpenUrlInPopupSameWindow(activity, null);
    }

    /**
     * Adds isOpenedAsSameWindowFromPopup=true to data, or to a new intent when data is null, and
     * sets RESULT_OK.
     */
    public static void setResultForOpenUrlInPopupSameWindow(Activity activity, Intent data) {
        if (data == null) {
            data = new Intent();
        }
        data.putExtra("isOpenedAsSameWindowFromPopup", true);
        activity.setResult(Activity.RESULT_OK, data);
    }

    /**
     * Sets that result only for same- or parent-window types, and only when this activity was
     * started with openAsPopup true. Otherwise the activity's result is left unchanged.
     */
    public static void setResultForOpenUrlInPopupSameWindow(ZCOpenUrl.WindowType windowType, Activity activity, Intent data) {
        if (windowType != null && (windowType == ZCOpenUrl.WindowType.SAME_WINDOW || windowType == ZCOpenUrl.WindowType.PARENT_WINDOW)
                && activity.getIntent() != null
                && activity.getIntent().getBooleanExtra("openAsPopup", false)) {
            setResultForOpenUrlInPopupSameWindow(activity, data);
        }
    }

    /**
     * Current loader style code as set through setLoaderType.
     */
    public static int getLoaderType() {
        return loaderType;
    }

    /**
     * Downloads an image URL, naming the file from its filepath query parameter. Without
     * permission the method returns, and the granted callback calls it again, repeating the check.
     * The name is the text after the first '_' of filepath, or 'Image' when there is no '_' or no
     * filepath: '...?a=1&filepath=987_photo.jpg' gives 'photo.jpg'. callback.onDownloadStarted
     * runs after the token arrives and the download is queued.
     */
    public static void downloadCreatorImage(final Activity mActivity, final String url, final DownloadImageCallback callback){
        AppPermissionRequestCallback appPermissionRequestCallback = new AppPermissionRequestCallback() {
            @Override
            public void onPermissionGranted() {
                downloadCreatorImage(mActivity, url, callback);
            }

            @Override
            public void onPermissionRequestDenied() {

            }
        };
        if (!AppPermissionsUtil.checkAppPermission(mActivity, null, 103, 211, true, false, null, appPermissionRequestCallback)) {
            return;
        }

        String fileName = "Image";
        String urlString = url;
        // Only the text after the first '?' is searched; a URL without '?' is split as a whole.
        if(urlString.contains("?")){
            urlString = urlString.substring(urlString.indexOf("?")+1);
        }
        String[] urlPaths = urlString.split("&");
        for(String tempString : urlPaths){
            if(tempString.startsWith("filepath=")){
                fileName = tempString.substring("filepath=".length());
                int startIndex = fileName.indexOf("_");
                if(startIndex != -1){
                    fileName = fileName.substring(startIndex+1);
                }
                else {
                    fileName = "Image";
                }
                break;
            }
        }
        final String finalFileName = fileName;
        AccessTokenFetchTask.getAccessToken(new AccessTokenFetchTask.AccessTokenFetchCallback() {
            @Override
            public void onTokenFetchCompleted(String accessToken) {
                DownloadManagerDelegate.Companion.getInstance(mActivity).downloadFile(url, finalFileName, accessToken, null);
                if(callback!=null){
                    callback.onDownloadStarted();
                }
            }

            @Override
            public void onTokenFetchStart() {
            }
        });
    }

    public static void setShowLoading(boolean isLoading){
        showLoading = isLoading;
    }

    /**
     * Selects the loader style used by showProgressBar and dismissProgressBar.
     */
    public static void setLoaderType(int loaderType){
        ZCBaseUtil.loaderType = loaderType;
    }

    public static void setLoaderText(String loaderText){
        ZCBaseUtil.loaderText = loaderText;
    }

    public static String getLoaderText(){
        return loaderText;
    }

    /**
     * Asks the form, report, page and project helpers, in that order, to handle a link-name error
     * and stops at the first that returns true. All four helpers must be registered.
     */
    static boolean setLinkNameErrorState(ZCTaskInvoker zcProject, String linkNameConfigKey){
        ComponentUIHelper formUIHelper = ZCBaseDelegate.getHelper(FormModuleUIHelper.class);
        ComponentUIHelper reportUIHelper = ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
        ComponentUIHelper pageUIHelper = ZCBaseDelegate.getHelper(PageModuleUIHelper.class);
        UIProjectHelper projectUIHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);

        boolean isErrorHandled = false;
        isErrorHandled = formUIHelper.setAndExecuteLinkNameError(zcProject, linkNameConfigKey);
        if(!isErrorHandled){
            isErrorHandled = reportUIHelper.setAndExecuteLinkNameError(zcProject, linkNameConfigKey);
            if(!isErrorHandled){

                isErrorHandled = pageUIHelper.setAndExecuteLinkNameError(zcProject, linkNameConfigKey);
                if(!isErrorHandled){
                    isErrorHandled = projectUIHelper.setAndExecuteLinkNameError(zcProject, linkNameConfigKey);
                }
            }
        }
        return isErrorHandled;
    }

    /**
     * Copies the stream into memory, reads the image bounds, then decodes with a sample size in
     * RGB_565; non-thumbnails are then scaled to fit a 1280 x 1280 box. The sample targets 900 px,
     * or 600 for thumbnails. For 3000 x 2000, round(3000/900) = 3, which the decoder rounds down
     * to the power of two 2, giving 1500 x 1000 and then about 1280 x 853. Read errors,
     * out-of-memory and undecodable data return null.
     */
    public static Bitmap scaleAndDecodeBitmapStream(InputStream inputStream, boolean isThumbnail) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((bytesRead = inputStream.read(buffer)) > -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e("", e.toString());
            try {
                byteArrayOutputStream.close();
            } catch (Exception e1) {
                Log.e("", e1.toString());
            }
            return null;
        } catch (OutOfMemoryError ex) {
            Log.e("", ex.toString());
            try {
                byteArrayOutputStream.close();
            } catch (Exception e1) {
                Log.e("", e1.toString());
            }
            return null;
        } finally {
            try {
                byteArrayOutputStream.flush();
            } catch (IOException e) {
                Log.e("", e.toString());
            }
        }

        try {
            byte[] finalByteArray = byteArrayOutputStream.toByteArray();

            InputStream inputStream1 = new ByteArrayInputStream(finalByteArray);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; the
            // bitmap it returns is null and is replaced below.
            options.inJustDecodeBounds = true;
            Bitmap bitmapData = BitmapFactory.decodeStream(inputStream1, null, options);
            inputStream1.close();

            int bitmapHeight = options.outHeight;
            int bitmapWidth = options.outWidth;
            int defaultResolution = 900;
            if (isThumbnail) {
                defaultResolution = 600;
            }

            InputStream inputStream2 = new ByteArrayInputStream(finalByteArray);
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            int inSampleSize = 1;

            // Width sets the sample first; height overrides it only if it still exceeds the target
            // after sampling. For 1000 x 3000, width gives 1, then 3000 / 1 > 900 gives
            // round(3000/900) = 3.
            if (bitmapWidth > defaultResolution) {
                inSampleSize = Math.round((float) bitmapWidth / (float) defaultResolution);
            }

            if ((bitmapHeight / inSampleSize) > defaultResolution) {
                inSampleSize = Math.round((float) bitmapHeight / (float) defaultResolution);
            }

            options1.inSampleSize = inSampleSize;
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
            options1.inPreferredConfig = Bitmap.Config.RGB_565;
            options1.inJustDecodeBounds = false;
            bitmapData = BitmapFactory.decodeStream(inputStream2, null, options1);

            inputStream2.close();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (bitmapData != null) {
                // Thumbnails are returned at the sampled size without the 1280 scaling.
                if(isThumbnail){
                    return bitmapData;
                }

                Bitmap outputBitmap;
                defaultResolution = 1280;
                Matrix m = new Matrix();
                // ScaleToFit.CENTER gives one uniform scale that fits the image inside 1280 x
                // 1280, so smaller images are enlarged too. values[0] and values[4] are the x and
                // y scale factors.
                m.setRectToRect(new RectF(0, 0, bitmapData.getWidth(), bitmapData.getHeight()), new RectF(0, 0, defaultResolution, defaultResolution), Matrix.ScaleToFit.CENTER);
                float[] values = new float[9];
                m.getValues(values);
                int scaledWidth = (int) (bitmapData.getWidth() * values[0]);
                int scaledHeight = (int) (bitmapData.getHeight() * values[4]);
                outputBitmap = Bitmap.createScaledBitmap(bitmapData, scaledWidth, scaledHeight, true);
                return outputBitmap;
            }
        } catch (IOException e) {
            Log.e("", e.toString());
        } catch (OutOfMemoryError ex) {
            Log.e("", ex.toString());
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }

        return null;
    }




    //    useSummaryCache - whether the downloaded image is stored in the summary image cache
    @Deprecated
    public static Bitmap downloadBitmapFromUrl(URL url, boolean decodeDipectlyForSmallCachedImages,boolean shouldScale, String fallbackFileName, boolean useSummaryCache, boolean throwEx) {

        // Tries the summary image file cache first when activity is set, then downloads over HTTP.
        // Auth headers are added only for the server and export domains, and the response may be
        // stored in that cache and read back. decodeDipectlyForSmallCachedImages decodes without
        // scaling; otherwise shouldScale is passed as the thumbnail flag. Errors are logged and
        // give null.
        HttpURLConnection httpURLConnection = null;

        InputStream inputStream = null;

        Bitmap bitmap = null;

        try {

            if(activity != null) {
                try {
                    inputStream = StorageUtil.getSummaryImageFileInputStreamIfAvailable(activity, url, fallbackFileName, throwEx);
                    // A cached file that decodes is returned at once; one that fails to decode
                    // falls through to a fresh download.
                    if (inputStream != null) {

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


            // Auth goes only to the server and export domains: an OAuth token when OAuth is
            // enabled, otherwise the user's auth token when a portal id is set and a user exists.
            if (url.getAuthority().equals(ZOHOCreator.getCreatorServerDomain())
                    ||url.getAuthority().equals(ZOHOCreator.getCreatorExportServerDomain())) {

                if (zohoCreator.getOAuthImplementationEnabled()) {
                    httpURLConnection.setRequestProperty("Authorization", "Zoho-oauthtoken " + zohoCreator.getZCOAuthHelper().getAccessTokenSync());
                } else {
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
                // Storing in the cache needs an activity, useSummaryCache, and one of the two
                // decode flags. The stored file's stream then replaces the network stream.
                if (activity != null && useSummaryCache && (shouldScale || decodeDipectlyForSmallCachedImages)) {
                    finalStream = StorageUtil.storeSummaryImageFromInputStreamAndGetFileInputStream(activity, httpURLConnection, fallbackFileName, throwEx);
                }

                // When no cached stream was produced, the network stream is decoded directly.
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

            Log.e("",ioException.toString());
        } catch (ZCException zcException) {

            Log.e("",zcException.toString());
        } catch (OutOfMemoryError outOfMemoryError) {

            Log.e("",outOfMemoryError.toString());
        } finally {

            if (httpURLConnection != null) {

                httpURLConnection.disconnect();
            }
        }

        return bitmap;
    }


    /**
     * Same cache-then-network flow as the URL overload, driven by a URLPair. The URL comes from
     * ZCURL.getEncodedURLString and the pair's headers are added to the request.
     * noScaleDecodeBitmap decodes without scaling, showProgress is the thumbnail flag, and
     * enabledDiskCache turns on storing. IOException, ZCException and OutOfMemoryError are logged
     * and give null; any other Throwable is rethrown after the connection is closed.
     */
    public static Bitmap downloadBitmapFromUrl(URLPair uRLPair, boolean noScaleDecodeBitmap, boolean showProgress, String imageType, boolean enabledDiskCache, boolean screenDensityBasedCache) {
        HttpURLConnection urlConnection = null;
        Bitmap imageStream = null;
        InputStream inputStream = null;
        try {
            String downloadableUrl = ZCURL.INSTANCE.getEncodedURLString(uRLPair);
            URL url = new URL(downloadableUrl);
            if (ZCBaseUtil.activity != null) {
                // Try the cached summary image first; fall back to the network when it is missing or undecodable
                InputStream cachedStream = null;
                try {
                    cachedStream = StorageUtil.getSummaryImageFileInputStreamIfAvailable(ZCBaseUtil.activity, url, imageType, screenDensityBasedCache);
                    if (cachedStream != null) {
                        imageStream = noScaleDecodeBitmap ? BitmapFactory.decodeStream(cachedStream) : ZCBaseUtil.scaleAndDecodeBitmapStream(cachedStream, showProgress);
                    }
                } catch (Throwable e) {
                    if (cachedStream != null) {
                        try {
                            cachedStream.close();
                        } catch (Exception e2) {
                            Log.e("", e2.toString());
                        }
                    }
                    // The cached stream is closed before the error goes on to the outer handlers,
                    // which disconnect.
                    throw e;
                }
                if (cachedStream != null) {
                    try {
                        cachedStream.close();
                    } catch (Exception e) {
                        Log.e("", e.toString());
                    }
                    // Only a cached image that decoded ends the method here; otherwise the network
                    // path runs.
                    if (imageStream != null) {
                        return imageStream;
                    }
                }
            }
            ZOHOCreator.INSTANCE.setCustomSocketFactoryIfRequired();
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("User-Agent", ZOHOCreator.INSTANCE.getUserAgentString());
            if (url.getAuthority().equals(ZOHOCreator.getCreatorServerDomain()) || url.getAuthority().equals(ZOHOCreator.getCreatorExportServerDomain())) {
                if (ZOHOCreator.INSTANCE.getOAuthImplementationEnabled()) {
                    urlConnection.setRequestProperty("Authorization", "Zoho-oauthtoken " + ZOHOCreator.INSTANCE.getZCOAuthHelper().getAccessTokenSync());
                } else if (ZOHOCreator.getPortalID() != 0) {
                    if (ZOHOCreator.getZohoUser(true) != null) {
                        urlConnection.setRequestProperty("Authorization", ZOHOCreator.getZohoUser(true).getAuthToken());
                    }
                }
            }
            // Custom headers are set after Authorization, so a header of the same name from the
            // pair replaces it.
            Map<String, String> headers = uRLPair.getHeaders();
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (ZOHOCreator.INSTANCE.getBuildConfiguration() != null) {
                urlConnection.setRequestProperty("AGENT-TYPE", ZOHOCreator.INSTANCE.getBuildConfiguration().getAgentType());
            }
            try {
                // Store the response on disk when caching is enabled and read the image back from the stored file
                if (ZCBaseUtil.activity != null && enabledDiskCache && (noScaleDecodeBitmap || showProgress)) {
                    inputStream = StorageUtil.storeSummaryImageFromInputStreamAndGetFileInputStream(ZCBaseUtil.activity, urlConnection, imageType, screenDensityBasedCache);
                }
                if (inputStream == null) {
                    inputStream = urlConnection.getInputStream();
                }
                imageStream = noScaleDecodeBitmap ? BitmapFactory.decodeStream(inputStream) : ZCBaseUtil.scaleAndDecodeBitmapStream(inputStream, showProgress);
            } catch (Throwable e) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e2) {
                        Log.e("", e2.toString());
                    }
                }
                // On an error, a file stored for this request is deleted before the error is
                // rethrown.
                if (imageStream == null) {
                    if (ZCBaseUtil.activity != null && enabledDiskCache && (noScaleDecodeBitmap || showProgress)) {
                        StorageUtil.deleteSummaryImageStoredFromInputStrean(ZCBaseUtil.activity, url, imageType, screenDensityBasedCache);
                    }
                }
                throw e;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("", e.toString());
                }
            }
            // Drop a stored file that could not be decoded
            if (imageStream == null) {
                if (ZCBaseUtil.activity != null && enabledDiskCache && (noScaleDecodeBitmap || showProgress)) {
                    StorageUtil.deleteSummaryImageStoredFromInputStrean(ZCBaseUtil.activity, url, imageType, screenDensityBasedCache);
                }
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            Log.e("", e.toString());
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (ZCException e) {
            Log.e("", e.toString());
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (OutOfMemoryError e) {
            Log.e("", e.toString());
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (Throwable e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            throw e;
        }
        return imageStream;
    }

    /**
     * Themes the toolbar with no explicit status bar colour (-1).
     */
    public static void setTitleBarFromTheme(Activity activity, Toolbar actionBar, int toolbarMode, String title) {
        setTitleBarFromTheme(activity, actionBar, toolbarMode, title, -1);
    }

    /**
     * Applies the toolbar theme in a fixed order. It decides offline colouring and sets the
     * toolbar mode, then updates a ZCBaseActivity's offline state and colours the status bar. It
     * then builds the background, places and styles the title, and lays out the action buttons.
     * actionBar must be a CustomSupportToolbar holding the custom title and action layouts.
     */
    public static void setTitleBarFromTheme(Activity activity, Toolbar actionBar, int toolbarMode, String title, int statusBarColor) {
        // Offline colouring is used only when there is no network and the activity allows
        // switching to offline mode.
        boolean changeOfflineMode = !ZCBaseUtil.isNetworkAvailable(activity);
        if (activity instanceof ZCBaseActivity && !((ZCBaseActivity) activity).isActivityCanChangeToOfflineMode()) {
            changeOfflineMode = false;
        }

        CustomSupportToolbar customSupportToolbar = (CustomSupportToolbar) actionBar;
        customSupportToolbar.setContentInsetsAbsolute(0, 0);
        customSupportToolbar.setToolbarMode(toolbarMode);

        if (activity instanceof ZCBaseActivity) {
            ((ZCBaseActivity) activity).setIsOfflineMode(false, !changeOfflineMode);
        }

        CustomRelativeLayout parentRelativeLayout = (CustomRelativeLayout) customSupportToolbar.findViewById(R.id.customToolbarParent);
        parentRelativeLayout.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ZCBaseUtil.setStatusBarFromTheme(activity, customSupportToolbar, changeOfflineMode, statusBarColor);

        ZCTheme currentTheme = ZCTheme.INSTANCE;
        ZCBaseUtil.setCustomToolbarDrawable(activity, customSupportToolbar, currentTheme.isLineDrawnAtBottom(), currentTheme.getHideShadowInToolbar(), changeOfflineMode, statusBarColor);

        CustomRelativeLayout customRelativeLayoutParent = (CustomRelativeLayout) customSupportToolbar.findViewById(R.id.customToolbarTitleParentLayout);
        CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) customSupportToolbar.findViewById(R.id.customToolbarTitleLayout);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) customRelativeLayout.getLayoutParams();
        // Title position 0 marks the parent as the toolbar title parent. Positions 0 and 1 align
        // the title to the start, and 2 to the end.
        if (currentTheme.getTitleTextPosition() == 0) {
            customRelativeLayoutParent.setIsThisLayoutIsToolbarTitleParentLayout(true);
        } else {
            customRelativeLayoutParent.setIsThisLayoutIsToolbarTitleParentLayout(false);
        }

        if (currentTheme.getTitleTextPosition() == 0) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else  if (currentTheme.getTitleTextPosition() == 1) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else if (currentTheme.getTitleTextPosition() == 2) {
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        customRelativeLayout.setLayoutParams(relativeLayoutParams);

        ZCCustomTextView textViewActionBarTitle = (ZCCustomTextView) customSupportToolbar.findViewById(R.id.actionBarTitle);
        textViewActionBarTitle.setIsFixedFontSize(true);
        textViewActionBarTitle.setText(title);

        ZCBaseUtil.setTitleTextViewPropertiesFromTheme(textViewActionBarTitle, true, null, false, changeOfflineMode);

        ZCBaseUtil.setCustomToolbarLayout(activity, customSupportToolbar, toolbarMode, changeOfflineMode);
    }

    public static void setStatusBarFromTheme(Activity activity, View parentView, boolean changeToOfflineMode) {
        setStatusBarFromTheme(activity, parentView, changeToOfflineMode, -1);
    }

    /**
     * Darkens a base colour to 70% of each channel. The base is the last that applies of: theme 1,
     * the open application's theme, and a '#' title bar colour from ZCTheme. A '#' status bar
     * colour is then used as is, offline mode gives black, and statusBarBackGroundColor wins
     * unless it is -1. For #3366CC, 51, 102 and 204 become 35, 71 and 142. From API 23 it colours
     * the window and uses light status bar icons only for style 4 while online.
     */
    public static void setStatusBarFromTheme(Activity activity, View parentView, boolean changeToOfflineMode, int statusBarBackGroundColor) {
        ZCApplication currentApplication = ZOHOCreator.INSTANCE.getCurrentApplication();
        int originalThemeColor = ZCBaseUtil.getThemeColor(1, activity);
        int statusBarDerivedColor = Color.rgb(
                (int) ((double) Color.red(originalThemeColor) * 0.7),
                (int) ((double) Color.green(originalThemeColor) * 0.7),
                (int) ((double) Color.blue(originalThemeColor) * 0.7)
        );

        if (currentApplication != null) {
            originalThemeColor = ZCBaseUtil.getThemeColor(currentApplication.getThemeColor(), activity);
            statusBarDerivedColor = Color.rgb(
                    (int) ((double) Color.red(originalThemeColor) * 0.7),
                    (int) ((double) Color.green(originalThemeColor) * 0.7),
                    (int) ((double) Color.blue(originalThemeColor) * 0.7)
            );
        }

        ZCTheme currentTheme = ZCTheme.INSTANCE;
        if (currentTheme.getTitleBarColor().startsWith("#")) {
            originalThemeColor = Color.parseColor(currentTheme.getTitleBarColor());
            statusBarDerivedColor = Color.rgb(
                (int) ((double) Color.red(originalThemeColor) * 0.7),
                (int) ((double) Color.green(originalThemeColor) * 0.7),
                (int) ((double) Color.blue(originalThemeColor) * 0.7)
            );
        }

        if (currentTheme.getStatusBarBGColor().startsWith("#")) {
            statusBarDerivedColor = Color.parseColor(currentTheme.getStatusBarBGColor());
        }

        if (changeToOfflineMode) {
            statusBarDerivedColor = Color.rgb(
                (int) ((double) Color.red(Color.BLACK) * 0.7),
                (int) ((double) Color.green(Color.BLACK) * 0.7),
                (int) ((double) Color.blue(Color.BLACK) * 0.7)
            );
        }

        // -1 means no override, so opaque white, which is also -1 as an int, cannot be passed as
        // one.
        if (statusBarBackGroundColor != -1) {
            statusBarDerivedColor = statusBarBackGroundColor;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(statusBarDerivedColor);

            if (currentTheme.getStatusBarStyle() == 4 && !changeToOfflineMode) {
                parentView.getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Zero clears every system UI flag on the root view, not only the light status bar
                // flag.
                parentView.getRootView().setSystemUiVisibility(0);
            }
        }
    }


    /**
     * Lays out the title, back/cancel and done views of the custom toolbar for the given toolbar type
     * and then applies the theme colours to them.
     * @param activity current activity
     * @param customToolbar current activity custom toolbar
     * @param toolbarType toolbar type used to set custom toolbar layout
     * @param isOfflineMode whether the offline mode colours are used
     */
    public static void setCustomToolbarLayout(final Activity activity, Toolbar customToolbar, int toolbarType, boolean isOfflineMode) {

        // Density turns the dp margins and paddings below into pixels; at 2.75, 16 dp becomes 44
        // px.
        float scale = activity.getResources().getDisplayMetrics().density;
        int titleTextDock = ZCTheme.INSTANCE.getTitleTextPosition();

        RelativeLayout titleParentLayout = customToolbar.findViewById(R.id.customToolbarTitleParentLayout);
        RelativeLayout.LayoutParams titleParentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        titleParentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Type 1 with the default back button puts the title after the back layout; types 3–5 put
        // it between the back and done layouts.
        if (toolbarType == 1 && ZCTheme.INSTANCE.isDefaultBackButton()) {

            titleParentLayoutParams.addRule(RelativeLayout.END_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.backCancelActionLayout);

        } else if ((toolbarType == 3 || toolbarType == 4 || toolbarType == 5) && ZCTheme.INSTANCE.isDefaultBackButton()) {

            titleParentLayoutParams.addRule(RelativeLayout.END_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.START_OF, R.id.doneActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.doneActionLayout);

        } else if (toolbarType == 2 && ZCTheme.INSTANCE.getCancelButtonPosition() == 1 && ZCTheme.INSTANCE.getDoneButtonPosition() == 2) {

            // Type 2 with cancel at position 1 and done at position 2 places the title between
            // them.
            titleParentLayoutParams.addRule(RelativeLayout.END_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.START_OF, R.id.doneActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.doneActionLayout);

        } else if (toolbarType == 2 && ZCTheme.INSTANCE.getCancelButtonPosition() == 2 && ZCTheme.INSTANCE.getDoneButtonPosition() == 3) {

            // Cancel at position 2 and done at position 3: the title starts at the parent edge and
            // stops before the done layout.
            titleParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            titleParentLayoutParams.addRule(RelativeLayout.START_OF, R.id.doneActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParentLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.doneActionLayout);

        } else if (toolbarType == 2 && ZCTheme.INSTANCE.getDoneButtonPosition() == 2 && ZCTheme.INSTANCE.getCancelButtonPosition() == 6) {

            // Done at position 2 and cancel at position 6: the title starts at the parent edge and
            // stops before the cancel layout.
            titleParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            titleParentLayoutParams.addRule(RelativeLayout.START_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParentLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.backCancelActionLayout);

        } else {

            // Any other combination places the title after the navigation layout.
            titleParentLayoutParams.addRule(RelativeLayout.END_OF, R.id.navigationLayout);
            titleParentLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.navigationLayout);

        }

        // A non-zero title position gets a start margin: the project helper's value when positive,
        // else 16 dp. The activity must be an AppCompatActivity for the helper call.
        if (titleTextDock != 0) {

            int leftMarginForToolbarTitle = ZCBaseDelegate.getHelper(UIProjectHelper.class).getLeftMarginForToolbarTitle((AppCompatActivity) activity);

            if (leftMarginForToolbarTitle > 0) {

                titleParentLayoutParams.leftMargin = leftMarginForToolbarTitle;
                titleParentLayoutParams.setMarginStart(leftMarginForToolbarTitle);

            } else {

                titleParentLayoutParams.leftMargin = (int) (16 * scale);
                titleParentLayoutParams.setMarginStart((int) (16 * scale));

            }

        }

        if (toolbarType == 3 || toolbarType == 4 ||
                toolbarType == 1 || toolbarType == 5) {

            // The back layout is shown for type 1 always, and for types 3–5 only with the default
            // back button.
            if (ZCTheme.INSTANCE.isDefaultBackButton() || toolbarType == 1) {

                RelativeLayout backLayout = customToolbar.findViewById(R.id.backCancelActionLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                ZCCustomTextView backCancelActionIcon = backLayout.findViewById(R.id.backCancelActionIcon);
                ZCCustomTextView backCancelActionTextview = backLayout.findViewById(R.id.backCancelActionTextView);
                backCancelActionTextview.setIsFixedFontSize(true);
                setTextAllCaps(backCancelActionTextview, activity.getResources().getString(R.string.ui_label_back), isToolbarButtonTextCaps());
                backCancelActionTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.INSTANCE.getTitleTextSize());

                // 15 dp of horizontal padding on each side of the back layout.
                int paddingValue = (int) (15f * scale);

                backLayout.setPadding(paddingValue, 0, paddingValue, 0);

                // Types 4 and 5 show a close icon; the others show a back arrow, mirrored for
                // right-to-left layouts.
                if (toolbarType == 4 || toolbarType == 5) {

                    backCancelActionIcon.setText(activity.getResources().getString(R.string.icon_close));

                } else {

                    if (isRTL(backCancelActionIcon)) {

                        backCancelActionIcon.setText(activity.getResources().getString(R.string.icon_backarrow_rtl));

                    } else {

                        backCancelActionIcon.setText(activity.getResources().getString(R.string.icon_backarrow));

                    }

                }

                backCancelActionIcon.setVisibility(View.VISIBLE);

                // Layout type 1 replaces the theme text size set above with 14 sp bold.
                if (ZCTheme.INSTANCE.getLayoutType() == 1) {

                    backCancelActionTextview.setTextAppearance(activity, android.R.attr.textAppearanceMedium);
                    backCancelActionTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    backCancelActionTextview.setTypeface(TypefaceManager.getInstance().getTypeface(activity, ZCCustomTextStyle.BOLD));

                }

                // Layout type 3 always shows the back label beside a plain back arrow, replacing
                // the mirrored icon chosen above.
                if (ZCTheme.INSTANCE.getLayoutType() == 3) {

                    backCancelActionIcon.setText(activity.getResources().getString(R.string.icon_backarrow));
                    backCancelActionTextview.setVisibility(View.VISIBLE);
                    backCancelActionTextview.setPadding((int) (10f * scale), 0, 0, 0);

                    int toolbarTextWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    RelativeLayout.LayoutParams toolbarTextLayoutParams =
                            new RelativeLayout.LayoutParams(toolbarTextWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                    toolbarTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    toolbarTextLayoutParams.addRule(RelativeLayout.END_OF, R.id.backCancelActionIcon);
                    toolbarTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.backCancelActionIcon);
                    backCancelActionTextview.setLayoutParams(toolbarTextLayoutParams);

                }

                backLayout.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                backLayout.setLayoutParams(params);

            }

            // Types 3–5 also show the done layout, placed at the end for done position 2 or at the
            // start for position 1, with a 16 dp margin.
            if (toolbarType == 3 || toolbarType == 4 ||
                    toolbarType == 5) {

                RelativeLayout doneLayout = customToolbar.findViewById(R.id.doneActionLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                ZCCustomTextView doneTextView = doneLayout.findViewById(R.id.doneActionTextView);
                doneTextView.setIsFixedFontSize(true);
                // Re-sets the current done label, upper-cased in layout type 1.
                setTextAllCaps(doneTextView, doneTextView.getText().toString(), isToolbarButtonTextCaps());

                // Type 5 replaces the label with a done icon glyph at 16 sp.
                if (toolbarType == 5) {
                    doneTextView.setText(activity.getResources().getString(R.string.icon_done));
                    doneTextView.setFontIcon(true);
                    doneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                } else {
                    doneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.INSTANCE.getCancelAndDoneButtonSize());
                }

                doneTextView.setVisibility(View.VISIBLE);

                //alignment
                if (ZCTheme.INSTANCE.getDoneButtonPosition() == 2) {

                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMargins(0, 0, (int) (16 * scale), 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.setMarginEnd((int) (16 * scale));

                } else if (ZCTheme.INSTANCE.getDoneButtonPosition() == 1) {

                    params.addRule(RelativeLayout.ALIGN_PARENT_START);
                    params.setMargins((int) (16 * scale), 0, 0, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.setMarginStart((int) (16 * scale));

                }

                // The 14 sp bold style is skipped for the icon glyph so it keeps its icon font.
                if (ZCTheme.INSTANCE.getLayoutType() == 1 && !doneTextView.isFontIcon()) {

                    doneTextView.setTextAppearance(activity, android.R.attr.textAppearanceMedium);
                    doneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    doneTextView.setTypeface(TypefaceManager.getInstance().getTypeface(activity, ZCCustomTextStyle.BOLD));

                }

                doneLayout.setLayoutParams(params);
                doneLayout.setVisibility(View.VISIBLE);

            }

        } else if (toolbarType == 2) {

            //left button
            RelativeLayout cancelLayout = customToolbar.findViewById(R.id.backCancelActionLayout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Type 2 shows a Cancel label and a done label, each placed by its theme position.
            // Position 2 is the end and 1 the start; cancel 6 or done 3 sits just before the other
            // button with a 24 dp gap.
            ZCCustomTextView cancelTextView = cancelLayout.findViewById(R.id.backCancelActionTextView);
            cancelTextView.setIsFixedFontSize(true);
            cancelTextView.setText(activity.getResources().getString(R.string.ui_label_cancel));
            cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.INSTANCE.getCancelAndDoneButtonSize());
            cancelTextView.setVisibility(View.VISIBLE);

            //alignment
            if (ZCTheme.INSTANCE.getCancelButtonPosition() == 2) {

                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.setMargins(0, 0, (int) (16 * scale), 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMarginEnd((int) (16 * scale));

            } else if (ZCTheme.INSTANCE.getCancelButtonPosition() == 1) {

                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                params.setMargins((int) (16 * scale), 0, 0, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMarginStart((int) (16 * scale));

            } else if (ZCTheme.INSTANCE.getCancelButtonPosition() == 6) {

                params.addRule(RelativeLayout.START_OF, R.id.doneActionLayout);
                // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.75, 24 dp
                // gives 66.5, stored as 66.
                params.setMargins(0, 0, (int) (24 * scale + 0.5f), 0);
                params.addRule(RelativeLayout.LEFT_OF, R.id.doneActionLayout);
                params.setMarginEnd((int) (24 * scale + 0.5f));

            }

            cancelLayout.setLayoutParams(params);
            cancelLayout.setVisibility(View.VISIBLE);

            //right button
            RelativeLayout doneLayout = customToolbar.findViewById(R.id.doneActionLayout);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            ZCCustomTextView doneTextView = doneLayout.findViewById(R.id.doneActionTextView);
            doneTextView.setIsFixedFontSize(true);
            doneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.INSTANCE.getCancelAndDoneButtonSize());
            doneTextView.setVisibility(View.VISIBLE);

            //alignment
            if (ZCTheme.INSTANCE.getDoneButtonPosition() == 2) {

                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.setMargins(0, 0, (int) (16 * scale), 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.setMarginEnd((int) (16 * scale));

            } else if (ZCTheme.INSTANCE.getDoneButtonPosition() == 1) {

                params.addRule(RelativeLayout.ALIGN_PARENT_START);
                params.setMargins((int) (16 * scale), 0, 0, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMarginStart((int) (16 * scale));

            } else if (ZCTheme.INSTANCE.getDoneButtonPosition() == 3) {

                // Done at position 3 is placed relative to the cancel layout through its view id.
                params.addRule(RelativeLayout.START_OF, cancelLayout.getId());
                params.setMargins(0, 0, (int) (24 * scale + 0.5f), 0);
                params.addRule(RelativeLayout.LEFT_OF, cancelLayout.getId());
                params.setMarginEnd((int) (24 * scale + 0.5f));

            }

            doneLayout.setLayoutParams(params);
            doneLayout.setVisibility(View.VISIBLE);

            // Layout type 1 upper-cases both labels and then forces 14 sp bold on both.
            if (ZCTheme.INSTANCE.getLayoutType() == 1) {

                setTextAllCaps(cancelTextView, cancelTextView.getText().toString(), isToolbarButtonTextCaps());
                setTextAllCaps(doneTextView, doneTextView.getText().toString(), isToolbarButtonTextCaps());

            }

            if (ZCTheme.INSTANCE.getLayoutType() == 1) {

                //Left Button
                cancelTextView.setTextAppearance(activity, android.R.attr.textAppearanceMedium);
                cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cancelTextView.setTypeface(TypefaceManager.getInstance().getTypeface(activity, ZCCustomTextStyle.BOLD));

                //Right Button
                doneTextView.setTextAppearance(activity, android.R.attr.textAppearanceMedium);
                doneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                doneTextView.setTypeface(TypefaceManager.getInstance().getTypeface(activity, ZCCustomTextStyle.BOLD));

            }

        } else if (toolbarType == 0) {

            // Type 0 hides both action layouts, leaving only the title.
            RelativeLayout cancelActionLayout = customToolbar.findViewById(R.id.backCancelActionLayout);
            RelativeLayout doneActionLayout = customToolbar.findViewById(R.id.doneActionLayout);
            cancelActionLayout.setVisibility(View.GONE);
            doneActionLayout.setVisibility(View.GONE);

        }

        // Title params are applied after the button layouts are set up, then the colours are
        // applied last.
        titleParentLayout.setLayoutParams(titleParentLayoutParams);
        setCustomToolbarViewColorsFromTheme(activity, customToolbar, toolbarType, isOfflineMode);

    }

    /**
     * This method sets the color properties of custom toolbar based on the theme
     * @param activity current activity
     * @param customToolbar reference of the custom toolbar
     * @param toolbarType should pass toolbar type based on that we need to set the color properties
     * like done, cancel, back, title properties (text color, icon color, etc)
     * @param isOfflineMode whether the offline mode colours are used
     */
    public static void setCustomToolbarViewColorsFromTheme(Activity activity, Toolbar customToolbar, int toolbarType, boolean isOfflineMode) {
        // Colours start from theme 1, then the open application's theme, then theme 1 again for
        // the dashboard theme. '#' values from ZCTheme then override each part, and offline mode
        // overrides all three last.
        int appThemeColor = getThemeColor(1, activity);
        int appThemeFontColor = ZCBaseUtilKt.INSTANCE.getThemeTextColor(1, activity);
        ZCApplication currentApp = ZOHOCreator.INSTANCE.getCurrentApplication();

        // Without a current application the buttons default to white and the title to black
        int cancelButtonColor = Color.WHITE;
        int doneButtonColor = Color.WHITE;
        int titleTextColor = Color.BLACK;

        if (currentApp != null) {
            appThemeColor = ZCBaseUtil.getThemeColor(currentApp.getThemeColor(), activity);
            appThemeFontColor = ZCBaseUtilKt.INSTANCE.getThemeTextColor(currentApp.getThemeColor(), activity);
            cancelButtonColor = appThemeFontColor;
            doneButtonColor = appThemeFontColor;
            titleTextColor = appThemeFontColor;
        }

        if (ZCTheme.INSTANCE.isDashBoardTheme()) {
            appThemeColor = ZCBaseUtil.getThemeColor(1, activity);
            appThemeFontColor = ZCBaseUtilKt.INSTANCE.getThemeTextColor(1, activity);
            cancelButtonColor = appThemeFontColor;
            doneButtonColor = appThemeFontColor;
            titleTextColor = appThemeFontColor;
        }

        ZCCustomTextView cancelIcon = customToolbar.findViewById(R.id.backCancelActionIcon);
        ZCCustomTextView cancelTextView = customToolbar.findViewById(R.id.backCancelActionTextView);
        ZCCustomTextView doneTextView = customToolbar.findViewById(R.id.doneActionTextView);

        if (toolbarType == 3 || toolbarType == 4 ||
                toolbarType == 5 || toolbarType == 1) {

            // The back button colour applies to type 1 always and to types 3–5 only with the
            // default back button; type 2 uses the cancel button colour.
            if (ZCTheme.INSTANCE.isDefaultBackButton() || toolbarType == 1) {

                if (ZCTheme.INSTANCE.getDefaultBackButtonColor().startsWith("#")) {

                    cancelButtonColor = Color.parseColor(ZCTheme.INSTANCE.getDefaultBackButtonColor());

                }

            }

        } else if (toolbarType == 2) {

            if (ZCTheme.INSTANCE.getCancelButtonColor().startsWith("#")) {

                cancelButtonColor = Color.parseColor(ZCTheme.INSTANCE.getCancelButtonColor());

            }

        }

        if (ZCTheme.INSTANCE.getDoneButtonColor().startsWith("#")) {

            doneButtonColor = Color.parseColor(ZCTheme.INSTANCE.getDoneButtonColor());

        }

        if (ZCTheme.INSTANCE.getTitleTextColor().startsWith("#")) {

            titleTextColor = Color.parseColor(ZCTheme.INSTANCE.getTitleTextColor());

        }

        if (isOfflineMode) {

            // Offline colours are parsed without a '#' check, so ZCTheme must hold strings that
            // Color.parseColor accepts.
            cancelButtonColor = Color.parseColor(ZCTheme.INSTANCE.getOfflineModeCancelButtonColor());
            doneButtonColor = Color.parseColor(ZCTheme.INSTANCE.getOfflineModeDoneButtonColor());
            titleTextColor = Color.parseColor(ZCTheme.INSTANCE.getOfflineModeTitleTextColor());

        }

        cancelTextView.setTextColor(cancelButtonColor);
        cancelIcon.setTextColor(cancelButtonColor);
        doneTextView.setTextColor(doneButtonColor);

        // The dropdown title is coloured only when it is a ZCCustomTextView; the plain title view
        // is cast directly.
        View customToolbarTitle = customToolbar.findViewById(R.id.dropdown);

        if (customToolbarTitle instanceof ZCCustomTextView) {

            ZCCustomTextView toolbarTextView = (ZCCustomTextView) customToolbarTitle;
            toolbarTextView.setTextColor(titleTextColor);

        }

        customToolbarTitle = customToolbar.findViewById(R.id.actionBarTitle);

        if (customToolbarTitle != null) {

            ZCCustomTextView toolbarTextView = (ZCCustomTextView) customToolbarTitle;
            toolbarTextView.setTextColor(titleTextColor);

        }

    }

    /**
     * This method will set title color, textstyle, size and position from theme.
     */
    public static void setTitleTextViewPropertiesFromTheme(
            ZCCustomTextView titleTextView, boolean setTextSize,
            RelativeLayout titleLayout, boolean setPosition, boolean isOfflineMode) {

        if (titleTextView != null) {

            if (isOfflineMode) {

                // Uses the offline title colour or the theme title colour; both must be strings
                // that Color.parseColor accepts.
                titleTextView.setTextColor(Color.parseColor(ZCTheme.INSTANCE.getOfflineModeTitleTextColor()));

            } else {

                titleTextView.setTextColor(Color.parseColor(ZCTheme.INSTANCE.getTitleTextColor()));

            }

            // Styles 0, 1 and 2 map to normal, bold and italic on the current typeface; other
            // values leave it unchanged.
            int style = ZCTheme.INSTANCE.getTitleTextStyle();

            if (style == 0) {

                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.NORMAL);

            } else if (style == 1) {

                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);

            } else if (style == 2) {

                titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.ITALIC);

            }

            if (setTextSize) {

                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.INSTANCE.getTitleTextSize());

            }

        }

        // Position 0 centres the layout horizontally, 1 aligns it to the start and 2 to the end.
        // The rules are added to the existing params, not reset.
        if (titleLayout != null && setPosition) {

            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            int titlePosition = ZCTheme.INSTANCE.getTitleTextPosition();

            if (titlePosition == 0) {

                titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            } else if (titlePosition == 1) {

                titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            } else if (titlePosition == 2) {

                titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            }

            titleLayout.setLayoutParams(titleLayoutParams);

        }

    }


    /**
     * Sets the toolbar icons from the theme, passing -1 as the last argument of the full overload.
     */
    public static void setCustomToolbarDrawable(Activity activity, Toolbar toolbar, boolean showLeftIcon, boolean showRightIcon, boolean isOfflineViewShown) {

        // The two middle flags are passed on as the bottom-line and hide-shadow flags of the full
        // overload.
        setCustomToolbarDrawable(activity, toolbar, showLeftIcon, showRightIcon, isOfflineViewShown, -1);

    }



    /**
     * Builds the toolbar background from the custom_toolbar_drawable layers. The colour is theme
     * 1, then the open application's theme, then a '#' title bar colour, then black when offline,
     * then requiredBackgroundColor unless it is -1. The layout type decides the bottom line and
     * shadow, and the height grows by the line width. A null toolbar is ignored; otherwise it must
     * be a CustomSupportToolbar.
     */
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
            if (theme.getTitleBarColor().startsWith("#")) {
                backgroundColor = Color.parseColor(theme.getTitleBarColor());
            }
            boolean isLastSectionOfflineMode = false;
            if (isOfflineMode) {
                isLastSectionOfflineMode = true;
                backgroundColor = Color.parseColor("#000000");
            }
            if (requiredBackgroundColor != -1) {
                backgroundColor = requiredBackgroundColor;
            }
            ((CustomSupportToolbar) supportActionBar).setIsBottomLineShouldDrawn(showBottomLine);
            ((CustomSupportToolbar) supportActionBar).setIsHideShadowIfAvailable(hideShadow);
            LayerDrawable layout_ToolBar_drawable = (LayerDrawable)activity.getResources().getDrawable(R.drawable.custom_toolbar_drawable);
            // mutate() gives this drawable its own state, so the colour changes do not reach other
            // users of the same resource.
            layout_ToolBar_drawable.mutate();
            GradientDrawable bg = (GradientDrawable)layout_ToolBar_drawable.findDrawableByLayerId(R.id.customToolBar_Background);
            bg.setColor(backgroundColor);
            if (theme.getTitleBarTintColor() != null) {
                Drawable mutableDrawable = DrawableCompat.wrap(bg);
                DrawableCompat.setTint(mutableDrawable, Color.parseColor(ZCTheme.INSTANCE.getTitleBarTintColor()));
                // SRC_OVER draws the tint colour over the background colour instead of multiplying
                // them.
                DrawableCompat.setTintMode(mutableDrawable, PorterDuff.Mode.SRC_OVER);
                layout_ToolBar_drawable.setDrawableByLayerId(R.id.customToolBar_Background, mutableDrawable);
            }
            StateListDrawable	selectionStateList = (StateListDrawable) layout_ToolBar_drawable.findDrawableByLayerId(R.id.customToolBar_Layout_Selection);
            int	bottomLineWidth = 0;
            // Layout type 1 draws a bottom line by insetting the background layer and selecting
            // the bottom_line state. It uses the darker border colour for theme 2 or offline,
            // except in the dashboard theme. Hiding the shadow alone clears the inset and
            // elevation; otherwise a 4 dp elevation shadow is used.
            if (theme.getLayoutType() == 1) {
                if (showBottomLine || hideShadow) {
                    if(showBottomLine) {
                        ((CustomSupportToolbar)supportActionBar).setElevation(0);
                        ((CustomSupportToolbar)supportActionBar).setState(1);
                        layout_ToolBar_drawable.setLayerInset(1, 0, 0, 0, theme.getRecordListingHeaderItemBorderWidth());
                        selectionStateList.setState(new int[]{R.attr.bottom_line});
                        LayerDrawable selectionLayout = (LayerDrawable)selectionStateList.getCurrent();
                        GradientDrawable bottomLineBGDrawable = (GradientDrawable)selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line_bg);
                        bottomLineBGDrawable.setColor(backgroundColor);
                        GradientDrawable bottomLineDrawable = (GradientDrawable) selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line);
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
                    supportActionBar.setElevation(4 * displayDensity);
                }
            }
            else if (theme.getLayoutType() == 3) {
                ((CustomSupportToolbar)supportActionBar).setState(1);
                // Layout type 3 always draws the bottom line, in the regular border colour.
                layout_ToolBar_drawable.setLayerInset(1, 0, 0, 0,theme.getRecordListingHeaderItemBorderWidth());
                selectionStateList.setState(new int[]{R.attr.bottom_line});
                LayerDrawable selectionLayout = (LayerDrawable)selectionStateList.getCurrent();
                GradientDrawable bottomLineDrawable = (GradientDrawable) selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line);
                bottomLineDrawable.setColor(Color.parseColor(theme.getRecordListingHeaderItemBorderColor()));
                bottomLineWidth = theme.getRecordListingHeaderItemBorderWidth();
            }
            else if (theme.getLayoutType() == 2) {
                // Layout type 2 draws the line only when asked, with the same colour rule as type
                // 1 but without the dashboard exception.
                if (showBottomLine) {
                    ((CustomSupportToolbar)supportActionBar).setState(1);
                    layout_ToolBar_drawable.setLayerInset(1, 0, 0, 0, theme.getRecordListingHeaderItemBorderWidth());
                    selectionStateList.setState(new int[]{R.attr.bottom_line});

                    LayerDrawable selectionLayout = (LayerDrawable)selectionStateList.getCurrent();
                    GradientDrawable bottomLineBGDrawable = (GradientDrawable)selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line_bg);
                    bottomLineBGDrawable.setColor(backgroundColor);
                    GradientDrawable bottomLineDrawable = (GradientDrawable) selectionLayout.findDrawableByLayerId(R.id.ios_Layout_ToolBar_Bottom_Line);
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
            // Height in pixels, rounded to nearest. A 56 dp bar with a 1 dp line at density 3
            // gives (56 + 1) x 3 + 0.5 = 171.5, stored as 171.
            params.height = (int)((theme.getTitleBarHeight()+bottomLineWidth) * displayDensity + 0.5f);
            ((CustomSupportToolbar)supportActionBar).setLayoutParams(params);
            ((CustomSupportToolbar)supportActionBar).setBackground(layout_ToolBar_drawable);
            // Bottom padding equal to the line width keeps toolbar content clear of the line.
            supportActionBar.setPadding(0, 0, 0, (int)(bottomLineWidth * displayDensity + 0.5f));
            supportActionBar.refreshDrawableState();
    	}
    }

    /**
     * Reapplies the background, colours and status bar for layout types 1 and 2 only. Offline mode
     * comes from the activity, which must be a ZCBaseActivity, and the toolbar mode from the
     * CustomSupportToolbar.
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
     * Upper-cases with the default locale when setAllCaps is true. A null view is ignored, but
     * value must be non-null.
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

    /**
     * Toolbar button labels are upper-case only in layout type 1.
     */
    public static boolean isToolbarButtonTextCaps() {
        return ZCTheme.INSTANCE.getLayoutType() == 1;
    }

    /**
     * Applies the style for a theme number. With no network it forces theme 2 and records 2 on the
     * open application; online, the application's actual theme is restored. It has to run before
     * the activity inflates its views for the style to apply. Unknown numbers get the default
     * style.
     */
    public static void setTheme(int selectorTag, AppCompatActivity activity) {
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
     * True only with a connected active network; a null context gives false.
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
     * Formats the app's label into the video folder string and wraps it as /folder/. The label
     * must come from a string resource, since labelRes is resolved with getString.
     */
    public static String getVideoFieldDownloadLocation(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        return File.separator +  context.getResources().getString(R.string.filelocation_folder_label_video, appName) + File.separator;
    }

    /**
     * Same pattern with the audio folder string.
     */
    public static String getAudioFileDownloadLocation(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        return File.separator + context.getResources().getString(R.string.filelocation_folder_label_audio, appName) + File.separator;
    }

    /**
     * Same pattern with the generic file folder string.
     */
    public static String getFileDownloadLocation(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        return File.separator + context.getResources().getString(R.string.filelocation_folder_label_file, appName) + File.separator;
    }

    /**
     * Same pattern with the photo folder string.
     */
    public static String getPhotoFileRootDownloadLocation(Context context) {
        String appName = context.getString(context.getApplicationInfo().labelRes);
        return File.separator + context.getResources().getString(R.string.filelocation_folder_label_photo, appName) + File.separator;
    }

    /**
     * The profile folder string takes no app name.
     */
    public static String getUserProfilePicFileLocation(Context context) {
        context.getString(context.getApplicationInfo().labelRes);
        return File.separator + context.getResources().getString(R.string.filelocation_folder_label_profile) + File.separator;
    }

    /**
     * Relative path for form photos under zc_media_files_cache/zc_form_media_files_cache; callers
     * prepend getFilesDir, as deleteFormMediaInternalCache does.
     */
    public static String getInternalStorageImagePathForForm(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
               + "zc_form_media_files_cache" + File.separator
               + context.getResources().getString(R.string.filelocation_folder_label_photo,
                                                  context.getResources().getString(R.string.ui_label_appname))
               + File.separator;
    }
    
    /**
     * Relative form audio path; prefix it with getFilesDir.
     */
    public static String getInternalStorageAudioPathForForm(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
               + "zc_form_media_files_cache" + File.separator
               + context.getResources().getString(R.string.filelocation_folder_label_audio,
                                                  context.getResources().getString(R.string.ui_label_appname))
               + File.separator;
    }
    
    /**
     * Relative form video path; prefix it with getFilesDir.
     */
    public static String getInternalStorageVideoPathForForm(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
               + "zc_form_media_files_cache" + File.separator
               + context.getResources().getString(R.string.filelocation_folder_label_video,
                                                  context.getResources().getString(R.string.ui_label_appname))
               + File.separator;
    }
    
    /**
     * Relative edit-form audio path under zc_edit_form_media_files_cache; prefix it with
     * getFilesDir.
     */
    public static String getInternalStorageAudioPathForEditForm(Context context) {
        return File.separator + "zc_media_files_cache" + File.separator
               + "zc_edit_form_media_files_cache" + File.separator
               + context.getResources().getString(R.string.filelocation_folder_label_audio,
                                                  context.getResources().getString(R.string.ui_label_appname))
               + File.separator;
    }
    
    /**
     * Unlike its neighbours, this path already starts with getFilesDir, so it must not be prefixed
     * again.
     */
    public static String getInternalStorageVideoPathForEditForm(Context context){
    	return context.getFilesDir()+File.separator + "zc_media_files_cache" + File.separator
                + "zc_edit_form_media_files_cache" + File.separator
                + context.getResources().getString(R.string.filelocation_folder_label_video,
                                                   context.getResources().getString(R.string.ui_label_appname))
                + File.separator;
    }

    /**
     * Relative report video path under zc_report_media_files_cache.
     */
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
     * Deletes the direct children of folder. File.delete fails on non-empty subfolders, so those
     * remain, and a missing folder is ignored.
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
     * Opens url in a Chrome custom tab, with a close icon for records and a back arrow otherwise.
     * When that package is missing, the URL opens in LoadWebViewActivity as a new window without a
     * result, with paramBundle as extras.
     */
    public static void loadURLInChromeTab(Activity activity, Fragment fragment, String url, Bundle paramBundle, boolean isFromRecord, int requestCode) {
        Bitmap closeButtonIcon = isFromRecord
                ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_close_black_24dp)
                : BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_arrow_back_black_24dp);
        int actionBarColor = Color.parseColor("#FAFAFA");

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setCloseButtonIcon(closeButtonIcon);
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
     * Returns false while the app's memory is intact. Otherwise it restarts the app from its
     * launch activity in a cleared task and returns true.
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
     * Shows each info value in turn, last one first, and calls onClickListener only after OK on
     * the final dialog. For [A, B, C] it shows C; OK shows B, then A, and OK on A finds the copy
     * empty and runs onClickListener. The input list is copied and not changed.
     */
    public static void handleInfoValues(Activity activity, List<String> infoValues, View.OnClickListener onClickListener){
        if(infoValues != null && infoValues.size() != 0 && onClickListener != null){
            List<String> pendingInfoValues = new ArrayList<>(infoValues);
            View.OnClickListener infoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(pendingInfoValues.isEmpty()){
                        onClickListener.onClick(v);
                    }else {
                        // Passing this listener on keeps the chain going until the copied list is
                        // empty.
                        handleInfoValues(activity, pendingInfoValues.remove(pendingInfoValues.size() -1), this);
                    }
                }
            };

            handleInfoValues(activity, pendingInfoValues.remove(pendingInfoValues.size() - 1), infoClickListener );
        }
    }

    /**
     * Shows one value as HTML in a web view dialog at least 200 dp tall; OK calls the listener and
     * then dismisses. A null value or listener shows nothing.
     */
    public static void handleInfoValues(final Activity activity, String infoValue, final View.OnClickListener onClickListener){
        if(infoValue != null && onClickListener != null) {
            infoValue = setImageSizeForImageTag(infoValue);
            View view = getWebviewForDialog(activity, infoValue, null, false);
            view.setMinimumHeight(dp2px(200, activity));
            final AlertDialog dialog = getCustomViewDialogWithOneButton(activity, view, "");
            dialog.setCanceledOnTouchOutside(false);

            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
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
     * Checks only the first section, which must carry the given owner and app link name.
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
     * Searches each section's visible components, then its hidden ones, for fieldLinkName. Returns
     * the first match, or a clone from ZCBaseUtilKt when onlyDuplicate is set. Returns null when
     * the list is not for that app or nothing matches. Hidden components are appended to the list
     * from getComponents before the search.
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
     * Copies only the listed type, icon, date, map, notification, inline and query flags from src
     * to dest. Other fields are untouched, and a null on either side does nothing.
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
     * Delegates to the Kotlin helper with no application and the flag false.
     */
    public static WebResourceResponse shouldInterceptRequestMethod(WebView webview, String url) {
        return ZCBaseUtilKt.INSTANCE.shouldInterceptRequestMethod(webview, url, null, false);
    }

    /**
     * Theme number of the open application, or 1 when none is open.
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
        // Converts using the scaled density; at 3.3, 14 sp gives 46.2, truncated to 46.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Truncates: 50 px at density 3 gives 16.
     */
    public static int px2dp(int pxValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale);
    }

    /**
     * Truncates rather than rounds: 16 dp at density 2.625 gives 42.0, so 42.
     */
    public static int dp2px(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the fraction that dp2px drops.
     */
    public static float dp2pxFloat(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    public static void setApplicationContext(Context applicationContext) {
        ZCBaseUtil.applicationContext = applicationContext;
    }

    public static Context getApplicationContext() {
        return ZCBaseUtil.applicationContext;
    }

    /**
     * Handles a returned SCRIPT_REFRESH result. If this activity is not a popup and the request
     * code is not 28, it reloads the fragment or asks the report helper to refresh. Otherwise it
     * passes SCRIPT_REFRESH on to its own caller and finishes. Returns true whenever a
     * SCRIPT_REFRESH result arrived.
     */
    public static boolean isScriptRefreshActionInPopupWindow(AppCompatActivity zcBaseActivity, ZCFragment fragment, Intent data, int resultCode, int requestCode) {
        boolean isRefreshneeded = false;
        if (resultCode == AppCompatActivity.RESULT_OK && data != null && data.getBooleanExtra("SCRIPT_REFRESH", false)) {
            // Returned from pop up
            isRefreshneeded = true;
            Intent intent = zcBaseActivity.getIntent();
            boolean isPopupWindow = intent.getBooleanExtra("openAsPopup", false);
            if (!isPopupWindow && requestCode != 28) {
                //Update component from tabless activity
                if (fragment != null) {
                    fragment.reloadComponent();
                } else {
                    ComponentUIHelper tablessComponentHelper = (ReportModuleUIHelper) ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
                    if (tablessComponentHelper != null) {
                        tablessComponentHelper.refreshComponent(zcBaseActivity, fragment);
                    }
                }
            } else {
                Intent mainIntent = new Intent();
                mainIntent.putExtra("SCRIPT_REFRESH", true);
                zcBaseActivity.setResult(zcBaseActivity.RESULT_OK, mainIntent);
                zcBaseActivity.finish();
            }
        }
        return isRefreshneeded;
    }

    public static Object getUserObject(String objectName) {
        return userObjects.get(objectName);
    }

    public static void removeUserObject(String objectName) {
        userObjects.remove(objectName);
    }

    public static void setUserObject(String objectName, Object object) {
        userObjects.put(objectName, object);
    }

    /**
     * Ripple in ripple_effect_color over the given content, with a mask of the same colour that
     * bounds the ripple. applicationContext must be set.
     */
    public static Drawable getRippleDrawable(Drawable drawableFromColor){
        ShapeDrawable rippleMask = new ShapeDrawable();
        rippleMask.getPaint().setColor(ContextCompat.getColor(applicationContext, R.color.ripple_effect_color));
        return new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.ripple_effect_color)),drawableFromColor,rippleMask);
    }

    public static boolean isAppStarted() {
        return isAppStarted;
    }

    public static void setAppStarted(boolean appStarted) {
        isAppStarted = appStarted;
    }

    /**
     * Checks device features rather than runtime permissions. It gives false when GPS or general
     * location hardware is missing, and true for a null activity.
     */
    public static boolean isRequiredPermissionsForMapAvailable(AppCompatActivity parentActivity) {
        boolean isRequiredPermissionAvailable=true;
        if(parentActivity!=null) {
            PackageManager packageManager = parentActivity.getPackageManager();
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) || !packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                isRequiredPermissionAvailable = false;
            }
        }
        return isRequiredPermissionAvailable;
    }
    /**
     * 'first_name' becomes 'first name'; null or empty gives an empty string.
     */
    public static String getDisplayNameFromLinkName(String linkName){
        if(linkName!=null && !linkName.isEmpty()) {
            return linkName.replaceAll("_"," ");
        }
        return "";
    }

    /**
     * In the notification flow a ZCBaseActivity stores its ZC objects; other activities and null
     * are ignored.
     */
    public static void storeZCObjectsForNotificationFlow(Activity context) {
        if(context!=null && context instanceof ZCBaseActivity){
            ZCBaseActivity zcActivity = (ZCBaseActivity)context;
            if(zcActivity.isNotificationFlow()){
                zcActivity.setActivityZCObjects();
            }
        }
    }

    public static AlertDialog getAsyncTaskProgressBar() {
        return dialog;
    }

    /**
     * Geocodes text into at most maxResult addresses. Returns null when the geocoder throws
     * IOException, and a possibly empty list otherwise.
     */
    public static List<SearchedAddress> getSearchedAddressFromGeocoder(Context context, String addressToSearch, int maxResult) {
        geocoder = new Geocoder(context, Locale.getDefault());
        List<SearchedAddress> searchedAddressList = null;
        try {
            List<Address> geocoderSearchedAddress = geocoder.getFromLocationName(addressToSearch, maxResult);
            searchedAddressList = parseForGeocoderSearchedAddress(geocoderSearchedAddress);
        } catch (IOException e) {
            Log.e("",e.toString());
        }
        return searchedAddressList;
    }

    /**
     * True when the CUSTOMERPORTAL preference flag is set or a non-zero portal id exists.
     */
    public static boolean isCustomerPortalApp(Context context) {
        boolean isCustomerPortalApp = false;
        SharedPreferences pref = context.getSharedPreferences("CUSTOMERPORTAL",Context.MODE_PRIVATE);
        if(pref.getBoolean("ISCUSTOMERPORTAL",false)){
            isCustomerPortalApp = true;
        }
        if(ZOHOCreator.getPortalID() != 0){
            isCustomerPortalApp = true;
        }
        return isCustomerPortalApp;
    }

    /**
     * Deletes the files in the form photo, video and audio cache folders under getFilesDir, then
     * the edit-form caches. The folders themselves and any subfolders remain.
     */
    public static void deleteFormMediaInternalCache(Context context) {
        /*
        Delete Image Cache
       */
        File f = new File(context.getFilesDir() + getInternalStorageImagePathForForm(context));
        if(f.isDirectory()){
            String[] children = f.list();
            for (int index = 0; index < children.length; index++) {
                new File(f, children[index]).delete();
            }
        }

        /*
        Delete Video Cache
       */
        File videoFolder = new File(context.getFilesDir() + getInternalStorageVideoPathForForm(context));
        if(videoFolder.isDirectory()){
            String[] videoChilderns = videoFolder.list();
            for (int index = 0; index < videoChilderns.length; index++) {
                new File(videoFolder, videoChilderns[index]).delete();
            }
        }

        /*
        Delete Audio Cache
       */

        File audioFolder = new File(context.getFilesDir() + getInternalStorageAudioPathForForm(context));
        if(audioFolder.isDirectory()){
            String[] audioChilderns = audioFolder.list();
            for (int index = 0; index < audioChilderns.length; index++) {
                new File(audioFolder, audioChilderns[index]).delete();
            }
        }
        deleteMediaInternalCacheForFormEdit(context);
    }

    /**
     * The video path already includes getFilesDir, while the audio path needs it prepended.
     */
    public static void deleteMediaInternalCacheForFormEdit(Context context) {
        /*
        Delete Video Cache
       */
        File videoFolder = new File(getInternalStorageVideoPathForEditForm(context));
        if(videoFolder.isDirectory()){
            String[] videoChilderns = videoFolder.list();
            for (int index = 0; index < videoChilderns.length; index++) {
                new File(videoFolder, videoChilderns[index]).delete();
            }
        }

        /*
        Delete Audio Cache
       */

        File audioFolder = new File(context.getFilesDir() + getInternalStorageAudioPathForEditForm(context));
        if(audioFolder.isDirectory()){
            String[] audioChilderns = audioFolder.list();
            for (int index = 0; index < audioChilderns.length; index++) {
                new File(audioFolder, audioChilderns[index]).delete();
            }
        }
    }

    /**
     * Reads IS_INDIVIDUAL_APP_CREATOR_APP from APP_PREFERENCE, false when unset.
     */
    public static boolean isIndividualMobileCreatorApp(Context context){
        SharedPreferences pref = context.getSharedPreferences("APP_PREFERENCE",Context.MODE_PRIVATE);
        return pref.getBoolean("IS_INDIVIDUAL_APP_CREATOR_APP",false);
    }

    /**
     * Turns geocoder results into SearchedAddress items: lines joined with ', ', missing latitude
     * or longitude as 0.0, and the postal code when present. A NullPointerException ends parsing
     * and keeps the items built so far. Null input gives an empty list.
     */
    public static List<SearchedAddress> parseForGeocoderSearchedAddress(List<Address> geocoderSearchedAddress){
        List<SearchedAddress> searchedAddresses = new ArrayList<SearchedAddress>();
        if (geocoderSearchedAddress != null) {
            try {
                for (int index = 0; index < geocoderSearchedAddress.size(); index++){
                    Address address = geocoderSearchedAddress.get(index);
                    StringBuilder displayAddress = new StringBuilder("");
                    // getMaxAddressLineIndex is -1 when there are no lines, which leaves the text
                    // empty. Three lines give 'l0, l1, l2'.
                    for (int lineIndex = 0; lineIndex <= address.getMaxAddressLineIndex(); lineIndex++) {
                        if (lineIndex == address.getMaxAddressLineIndex()) {
                            displayAddress.append(address.getAddressLine(lineIndex));
                        }else{
                            displayAddress.append(address.getAddressLine(lineIndex));
                            displayAddress.append(", ");
                        }
                    }

                    double lat = address.hasLatitude() ? address.getLatitude() : 0.0;
                    double lon = address.hasLongitude() ? address.getLongitude() : 0.0;
                    SearchedAddress searchedAddress = new SearchedAddress(lat, lon, displayAddress.toString(),null);
                    if(address.getPostalCode() != null) {
                        searchedAddress.setPostalcode(address.getPostalCode());
                    }
                    searchedAddresses.add(searchedAddress);
                }
            }catch (NullPointerException e){
                Log.e("",e.toString());
            }
        }
        return searchedAddresses;
    }

    /**
     * Returns 'lat, lon' rounded to seven decimals for the first geocoder match. Null input, no
     * match, missing coordinates and any exception give an empty string. applicationContext must
     * be set.
     */
    public static String getLatLongFromGeocoder(String currentAddress) {
        String latLong = "";
        if (currentAddress != null) {
            Context applicationContext = getApplicationContext();
            geocoder = new Geocoder(applicationContext, Locale.getDefault());
            try{
                List<Address> geocoderList = geocoder.getFromLocationName(currentAddress, 1);
                if (geocoderList != null && geocoderList.size() > 0) {
                    final Address address = (Address) geocoderList.get(0);
                    double lat, lon;
                    if (address.hasLatitude() && address.hasLongitude()) {
                        lat = address.getLatitude();
                        lon = address.getLongitude();
                        latLong = roundOffValue(lat)+", "+roundOffValue(lon);
                    }
                }
            }catch (IOException e){
                Log.e("",e.toString());
            } catch(Exception e){
                Log.e("",e.toString());
            }
        }
        return latLong;
    }
    /**
     * Rounds to seven decimal places: 12.345678949 x 10^7 = 123456789.49, rounded to 123456789,
     * giving 12.3456789.
     */
    public static double roundOffValue(double coordinate){
        return Math.round(coordinate * 10000000d) / 10000000d;
    }

    /**
     * Shows a dialog that plays one audio file with a seek bar and elapsed and remaining labels.
     * The player and ticker live in static fields, so a second dialog would share and overwrite
     * them. Progress is counted by the ticker in 100 ms steps, not read from the player.
     */
    public static void getCustomAudioPlayer(final String targetAudiofile, final Context context) {
        /*Shows the audio player in a dialog*/
        LayoutInflater li = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) li.inflate(R.layout.audioplayer_layout, null);
        final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.playBackSeekBar);
        final ZCCustomTextView increasingTimer = (ZCCustomTextView) layout.findViewById(R.id.increasingTimer);
        final ZCCustomTextView decreasingTimer = (ZCCustomTextView) layout.findViewById(R.id.decreasingTimer);
        final ZCCustomTextView playOrPauseImageView = (ZCCustomTextView) layout.findViewById(R.id.playOrPauseImageView);
        /*Creating media player for playing audio*/
        mPlayer = MediaPlayer.create(context, Uri.fromFile(new File(targetAudiofile)));
        // Shows the duration as m:ss: 125000 ms is 2 minutes and 125 - 120 = 5 seconds, so '2:05'.
        decreasingTimer.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(mPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration())))
        );
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.create();
        Dialog playerdialog = builder.show();

        /*Seekbar Custom Code*/
        seekBarForPlaying = new SeekBarForPlaying(increasingTimer, decreasingTimer, seekBar, playOrPauseImageView, context);
        /*----SeekBar Listener Class--------*/
        seekBarOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar mSeekBar, final int progress, boolean fromUser) {
                // Re-creates the player when the dialog is reused after a release.
                if (mPlayer == null) {
                    /*Creating media player for playing audio*/
                    mPlayer = MediaPlayer.create(context, Uri.fromFile(new File(targetAudiofile)));
                }
                if (mPlayer != null) {
                    // The seek bar maximum follows the duration in milliseconds.
                    if (mSeekBar.getMax() != mPlayer.getDuration()) {
                        seekBar.setMax(mPlayer.getDuration());
                    }

                    // Progress is cut to whole seconds for the labels. 12345 ms shows '0:12'
                    // elapsed; for a 125000 ms file, 125000 - 12000 = 113000 ms remain, shown
                    // '1:53'.
                    int newProgress = progress;
                    if (progress != 0) {
                        newProgress = progress / 1000;
                    }
                    increasingTimer.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes((newProgress * 1000)),
                                    TimeUnit.MILLISECONDS.toSeconds((newProgress * 1000)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((newProgress * 1000)))));
                    decreasingTimer.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration() - (newProgress * 1000)),
                                    TimeUnit.MILLISECONDS.toSeconds(mPlayer.getDuration() - (newProgress * 1000)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration() - (newProgress * 1000)))));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekBar.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);

        LinearLayout playOrPauseBtn = (LinearLayout) layout.findViewById(R.id.playOrPauseButtonLayout);
        playOrPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing when the file is missing.
                File file = new File(targetAudiofile);
                if (file.exists()) {
                    istouchedSeekbar = false;
                    if (!play) { /*Play Audio*/
                        play = true;
                        // After playback ended the player was released, so a fresh one is made and
                        // the counters restart from zero.
                        if (mPlayer == null) {
                            increasecount = 0;
                            decreasecount = 0;
                            pro = 0;
                            /*Creating media player for playing audio*/
                            mPlayer = MediaPlayer.create(context, Uri.fromFile(new File(targetAudiofile)));
                            seekBar.setMax(mPlayer.getDuration());
                        }
                        handler = new Handler();
                        pausePlaying = false;
                        mPlayer.start();
                        if (seekBarForPlaying != null) {
                            // Removes any tick queued on the current handler and posts a new one
                            // at once.
                            seekBarForPlaying.removeCallBacksAndStart();
                        }
                        playOrPauseImageView.setText(R.string.icon_pause);
                    } else if (mPlayer != null) {
                        /*Pause Audio*/
                        play = false;
                        pausePlaying = true;
                        mPlayer.pause();
                        playOrPauseImageView.setText(R.string.icon_play);
                    }
                }
            }
        });

        playerdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing stops and releases the player and resets every counter, so the next
                // dialog starts from zero.
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }
                pro = 0;
                increasecount = 0;
                decreasecount = 0;
                istouchedSeekbar = false;
                /*Custom Seekbar*/
                if (seekBarForPlaying != null) {
                    handler.removeCallbacks(seekBarForPlaying.moveSeekBarThreadForPlaying);
                }
                seekBarForPlaying = null;
                seekBarOnSeekChangeListener = null;
                handler = new Handler();
                play = false;
            }
        });
    }

    /**
     * Rescales text after a font-scale change. A root with a fontScaleHelper tag handles itself,
     * and lists and recycler views are rebound keeping their scroll position. Other groups are
     * walked: custom text views, edit texts and buttons that are not fixed-size are resized, web
     * views get a text zoom, and nested groups are visited recursively. Other views are left
     * unchanged.
     */
    public static void updateFontSize(View rootView, float text_scale, float oldscale) {
        if (rootView != null && rootView.getTag(R.id.fontScaleHelper) != null) {
            ((FontScaleChangeHelper) rootView.getTag(R.id.fontScaleHelper)).onFontScaleChanged(rootView, text_scale, oldscale);
        } else if (rootView instanceof AbsListView) {
            updateListviewWithSameScrollState((AbsListView) rootView);
        } else if (rootView instanceof RecyclerView) {
            updateRecylerViewWithSameScrollState((RecyclerView) rootView);
        } else if (rootView instanceof ViewGroup) {
            ViewGroup rootViewGroup = ((ViewGroup) rootView);
            for (int index = 0; index < rootViewGroup.getChildCount(); index++) {
                View child = rootViewGroup.getChildAt(index);
                if (child instanceof ZCCustomTextView) {
                    ZCCustomTextView customTextView = (ZCCustomTextView) child;
                    float childCurrentTextSize = customTextView.getTextSize();
                    if (!customTextView.getIsFixedFontSize()) {
                        // getTextSize is in pixels and setTextSize(float) takes sp, which applies
                        // the current font scale again. With deviceScale 3 and oldscale 1, 42 px
                        // becomes 14 sp, drawn at 14 x 3 x 1.3 = 54.6 px under a 1.3 font scale.
                        customTextView.setTextSize((childCurrentTextSize / oldscale) / ZCBaseUtil.deviceScale);
                    }
                } else if (child instanceof ZCCustomEditText) {
                    ZCCustomEditText customTextView = (ZCCustomEditText) child;
                    float childCurrentTextSize = customTextView.getTextSize();
                    if (!customTextView.getIsFixedFontSize()) {
                        customTextView.setTextSize((childCurrentTextSize / oldscale) / ZCBaseUtil.deviceScale);
                    }
                } else if (child instanceof ZCCustomButton) {
                    ZCCustomButton customButton = (ZCCustomButton) child;
                    float childCurrentTextSize = customButton.getTextSize();
                    if (!customButton.getIsFixedFontSize()) {
                        customButton.setTextSize((childCurrentTextSize / oldscale) / ZCBaseUtil.deviceScale);
                    }
                } else if (child instanceof WebView) {
                    WebView contentWebView = (WebView) child;
                    // Web views use text zoom instead; a scale of 1.3 gives 130.
                    contentWebView.getSettings().setTextZoom((int) (100 * text_scale));
                } else if (child instanceof ViewGroup) {
                    updateFontSize(child, text_scale, oldscale);
                }
            }
        }
    }

    /**
     * Sets the same adapter again so every item rebinds with the new sizes, then restores the
     * first visible position and its top offset. Only LinearLayoutManager positions are restored,
     * and a null view does nothing.
     */
    public static void updateRecylerViewWithSameScrollState(RecyclerView recycleView) {
        if (recycleView != null) {
            int firstVisibleItem = -1;
            int topOffset = 0;
            LinearLayoutManager llm = null;
            RecyclerView.LayoutManager layoutManager = recycleView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                llm = ((LinearLayoutManager) layoutManager);
                firstVisibleItem = llm.findFirstVisibleItemPosition();
                final View firstItemView = recycleView.getChildAt(0);
                if (firstItemView != null) {
                    // The offset leaves out the top padding when the view clips to its padding.
                    topOffset = firstItemView.getTop() - (recycleView.getClipToPadding() ? recycleView.getPaddingTop() : 0);
                }
            }
            recycleView.setAdapter(recycleView.getAdapter());
            final int finalFirstVisibleItem = firstVisibleItem;
            final int finalTopOffset = topOffset;
            final LinearLayoutManager finalLlm = llm;
            // Posted so the scroll runs after the adapter reset has been laid out.
            recycleView.post(new Runnable() {
                @Override
                public void run() {
                    if (finalLlm != null) {
                        finalLlm.scrollToPositionWithOffset(finalFirstVisibleItem, finalTopOffset);
                    }
                }
            });
        }

    }

    /**
     * Same for list views, using getFirstVisiblePosition and the first child's top.
     */
    public static void updateListviewWithSameScrollState(final AbsListView listview) {
        if (listview != null) {
            final int firstVisiblePosition = listview.getFirstVisiblePosition();
            final View firstChildView = listview.getChildAt(0);
            final int topOffset = firstChildView != null ? firstChildView.getTop() : 0;
            if (listview.getAdapter() instanceof HeaderViewListAdapter) {
                // A header wrapper is unwrapped because ListView.setAdapter wraps again when
                // headers or footers exist, which would nest the wrappers.
                listview.setAdapter(((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter());
            } else {
                listview.setAdapter(listview.getAdapter());
            }
            listview.post(new Runnable() {
                @Override
                public void run() {
                    listview.setSelectionFromTop(firstVisiblePosition, topOffset);
                }
            });
        }
    }
    /**
     * Framework status bar height in pixels, or 0 when the dimension is not defined.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Keeps recent searches in RecentSearchesFile.json in the user's private directory.
     */
    public static void updateRecentSearchedAddressesInMapView(String recentSearchedAddresses, int recentSearchedAddressSize) {
        File mapRecentSearchedAddressesFile = new File(ZCFileUtil.INSTANCE.getUserPrivateDirectory(),"RecentSearchesFile.json");
        updateRecentSearchedAddresses(mapRecentSearchedAddressesFile,recentSearchedAddresses,recentSearchedAddressSize);
    }

    /**
     * Puts currentAddress, a JSON object with lat and lon, at the front of the stored list and
     * writes the list back. An old entry is kept only when both its lat and its lon differ from
     * the new one's. The scan stops at a kept entry whose index is recentSearchedAddressSize - 1,
     * so with size 10, entries 0–8 remain and the list normally holds 10.
     */
    static void updateRecentSearchedAddresses(File recentSearchedAddressFile, String currentAddress, int recentSearchedAddressSize) {
        String response = null;
        if (recentSearchedAddressFile.exists()) {
            response = ZOHOCreator.INSTANCE.readResponseFromFile(recentSearchedAddressFile);
        }
        List<JSONObject> previousLocations = new ArrayList<>();
        List<JSONObject> tenMostRecentAddresses = new ArrayList<>();
        JSONObject newAddress = null;
        try {
            newAddress = new JSONObject(currentAddress);
        } catch (JSONException e) {
            Log.e("", e.toString());
        }
        previousLocations = parseLastKnownLocations(response);

        for (int index = 0; index < previousLocations.size(); index++) {
            try {
                if (Double.parseDouble(previousLocations.get(index).get("lat").toString()) != Double.parseDouble(newAddress.get("lat").toString()) && Double.parseDouble(previousLocations.get(index).get("lon").toString()) != Double.parseDouble(newAddress.get("lon").toString())) {
                    if (recentSearchedAddressSize - 1 != index) {
                        tenMostRecentAddresses.add(previousLocations.get(index));
                    } else {
                        break;
                    }
                }
            } catch (JSONException e) {
                Log.e("", e.toString());
            }
        }

        tenMostRecentAddresses.add(0, newAddress);
        JSONArray previousLocationsToWrite = getLastKnownLocationJson(tenMostRecentAddresses) ;
        writeResponseToFile(previousLocationsToWrite.toString(), recentSearchedAddressFile);
    }

    /**
     * Parses the stored JSON array into objects. Null or empty text gives an empty list, and
     * invalid JSON keeps the items read before the error.
     */
    static List<JSONObject> parseLastKnownLocations(String response) {
        List<JSONObject> previousLocations = new ArrayList<>();
        if(response!=null&&!response.isEmpty()){
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int index = 0; jsonArray.length() > index; index++) {
                    previousLocations.add(new JSONObject(jsonArray.get(index).toString()));
                }
            }catch(JSONException e){
                Log.e("",e.toString());
            }
        }
        return previousLocations;
    }

    static JSONArray getLastKnownLocationJson(List<JSONObject> searchedaddressList) {
        JSONArray rootObject = new JSONArray();
        for(int index = 0; searchedaddressList.size()>index; index++){
            rootObject.put(searchedaddressList.get(index));
        }
        return rootObject;
    }

    /**
     * Creates the file if needed and overwrites it with the text and a line break, in UTF-8. IO
     * errors are only logged.
     */
    static void writeResponseToFile(String responseToWrite, File recentSearchedAddressFile){
        try {
            if (!recentSearchedAddressFile.exists()) {
                recentSearchedAddressFile.createNewFile();
            }
            PrintWriter fileWriter = new PrintWriter(recentSearchedAddressFile, StandardCharsets.UTF_8.name());
            fileWriter.println(responseToWrite);
            fileWriter.close();
        } catch (IOException e) {
            Log.e("",e.toString());
        }
    }

    /**
     * True when the text parses as a double: '12.5' and ' -3 ' pass, 'abc' and '' do not.
     * Double.parseDouble also accepts forms such as 'NaN'.
     */
    public static boolean isValidCoordinate(String coordinate){
        boolean isValidCoordinate = false;
        if(coordinate!=null&&!coordinate.isEmpty()){
            try{
                Double.parseDouble(coordinate);
                isValidCoordinate = true;
            }catch (NumberFormatException e){
                isValidCoordinate = false;
            }
        }
        return isValidCoordinate;
    }



	
	/**
	 * Parses a JSON array of places. A JSON error or null pointer stops parsing and keeps the
	 * items read so far. Null input gives an empty list, and an item is null when
	 * parseForSingleSearchedAddress returns null.
	 */
	public static List<SearchedAddress> parseForSearchedAddress(String response) {
		SearchedAddress searchedAddress = null;
		List<SearchedAddress> listSearchedAddress = new ArrayList<SearchedAddress>();
		
		try {
			if (response != null) {
				JSONArray places = new JSONArray(response);
				
				for (int n = 0; n < places.length(); n++) {
					JSONObject place = places.getJSONObject(n);
					searchedAddress = parseForSingleSearchedAddress(place.toString());
										
					listSearchedAddress.add(searchedAddress);
	        	}
			}
		}
		catch(JSONException e) {
			Log.e("", e.toString());
		}
		catch(NullPointerException e) {
			Log.e("", e.toString());
		}
		
		return listSearchedAddress;
	}
	
	/**
	 * Reads lat, lon, display_name, placeID and the upper-case address keys, defaulting each
	 * missing key to an empty string and each missing coordinate to 0. Returns null when the text
	 * is not a JSON object. A non-numeric lat or lon throws NumberFormatException, which is not
	 * caught here.
	 */
	public static SearchedAddress parseForSingleSearchedAddress(String address) {
		SearchedAddress searchedAddressObj = null;
		try {
			JSONObject place = new JSONObject(address);
			
			String latitude = "";
			String longitude = "";
			String displayName = "";
			String placeID = "";
			String addressLine1 = "";
			String addressLine2 = "";
			String city = "";
			String state = "";
			String country = "";
			String postalCode = "";
			
			if (place.has("lat")) {
				latitude = place.getString("lat");
			}
			if (place.has("lon")) {
				longitude = place.getString("lon");
			}
			if (place.has("display_name")) {
				displayName = place.getString("display_name");
			}
			if(place.has("placeID")) {
				placeID = place.getString("placeID");
			}
			if(place.has("ADDR_LINE1")) {
				addressLine1 = place.getString("ADDR_LINE1");
			}
			if(place.has("ADDR_LINE2")) {
				addressLine2 = place.getString("ADDR_LINE2");
			}
			if(place.has("CITY")) {
				city = place.getString("CITY");
			}
			if(place.has("STATE")) {
				state = place.getString("STATE");
			}
			if(place.has("COUNTRY")) {
				country = place.getString("COUNTRY");
			}
			if(place.has("POST_CODE")) {
				postalCode = place.getString("POST_CODE");
			}
			
			double doubleLatitude = 0;
			double doubleLongitude = 0;
			if (latitude != null && !latitude.isEmpty()) {
				doubleLatitude = Double.parseDouble(latitude);
			}
			if (longitude != null && !longitude.isEmpty()) {
				doubleLongitude = Double.parseDouble(longitude);
			}
			
			searchedAddressObj = new SearchedAddress(doubleLatitude, doubleLongitude, displayName, placeID);
			searchedAddressObj.setAddressLine1(addressLine1);
			searchedAddressObj.setAddressLine2(addressLine2);
			searchedAddressObj.setCity(city);
			searchedAddressObj.setState(state);
			searchedAddressObj.setCountry(country);
			searchedAddressObj.setPostalcode(postalCode);
		}
		catch (JSONException ex) {
			Log.e("", ex.toString());
		}
		return searchedAddressObj;
	}
	
	@SuppressLint("NewApi")
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
	
	/**
	 * Compares two strings, and null on either side gives false. The case-insensitive path tries
	 * equalsIgnoreCase, then the upper-case forms, then the lower-case forms. The later checks
	 * catch cases that a per-character comparison misses: 'straße' and 'STRASSE' differ in length,
	 * but 'straße' upper-cases to 'STRASSE'.
	 */
	public static boolean isTranslatedStringEquals(String referenceStr, String translatedStr, boolean isCaseInsensitive) {
		
		if (referenceStr == null || translatedStr == null) {
			return false;
		}
		
		boolean equals = false;
		
		//Compare the two strings in the usual way first. If no match, case insensitive match to be tried if desired.
		if (isCaseInsensitive == true) {
			
			equals = referenceStr.equalsIgnoreCase(translatedStr);
			if (equals == false) {
				equals = referenceStr.toUpperCase().equals(translatedStr.toUpperCase());
			}
			if (equals == false) {
				equals = referenceStr.toLowerCase().equals(translatedStr.toLowerCase());
			}
		} else {
			equals = referenceStr.equals(translatedStr);
		}
		
		return equals;
	}
	
	/**
	 * Returns true when Play services are available. Otherwise it logs an analytics event and
	 * shows errorMessage in a dialog that cannot be cancelled, then returns false. OK finishes the
	 * activity unless a helper is registered and the activity is its dashboard class. context must
	 * be an Activity.
	 */
	public static boolean isGooglePlayServicesAvailable(final Context context, String errorMessage) {
		if (!MCLocation.checkPlayServices(context)) {
			ZOHOCreator.INSTANCE.addJAnalyticsEvent(1012);
			final AlertDialog dialog = showAlertDialog(context, errorMessage, "");
			View cancelBtn = getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ApplicationUIHelper applicationUIHelper = ZCBaseDelegate.getHelper(ApplicationUIHelper.class);
					if(applicationUIHelper==null || applicationUIHelper.getAppDashboardClass()!=context.getClass()) {
						//The application dashboard activity is not finished.
						((Activity)context).finish();
					}
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Uses the physical horizontal dpi rather than the density bucket: with xdpi 420, 16 dp gives
	 * round(16 x 420 / 160) = 42.
	 */
	public static int dpToPx(int dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		int px = Math.round(dp*(displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}
	
	/**
	 * Compares the app's configuration with the system's through Configuration.needNewResources
	 * and the activity's declared configChanges. A null activity, a work app and the bookings
	 * service give false. When the helper asks to ignore font scale, the check is repeated with
	 * the system font scale copied in, so a font-scale-only difference does not count.
	 */
	public static boolean isAppConfigurationDifferentFromSystem(Activity activity) {
		
		boolean ret = false;
		
		PackageManager pm = null;
		try {
			if(activity==null || isWorkApp() || ZOHOCreator.INSTANCE.isBookingsService()){
				return false;
			}
			pm = activity.getPackageManager();
			android.content.res.Configuration appConfig = activity.getResources().getConfiguration();
			android.content.res.Configuration systemConfig = Resources.getSystem().getConfiguration();
			int configDiff = appConfig.diff(systemConfig);
			
			ActivityInfo actInfo = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			int acceptedConfigChanges = actInfo.configChanges;
				
			boolean isSystemConfigurationDiff = android.content.res.Configuration.needNewResources(configDiff, acceptedConfigChanges);
			
			if(isSystemConfigurationDiff){				
				ApplicationUIHelper applicationUIHelper = ZCBaseDelegate.getHelper(ApplicationUIHelper.class);
				if(applicationUIHelper.shouldIgnoreFontScaleForAppConfigDifferentFromSystemConfig(activity)){
					//Copy of the app configuration with the system's font scale.
					android.content.res.Configuration tempConfig = new android.content.res.Configuration(appConfig);
					tempConfig.fontScale = systemConfig.fontScale;
					int configDiffAfterMod = tempConfig.diff(systemConfig);
					isSystemConfigurationDiff = android.content.res.Configuration.needNewResources(configDiffAfterMod, acceptedConfigChanges);
				}
			}
			ret = isSystemConfigurationDiff;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.toString());
		}
		return ret;
	}
	
	/**
	 * True for list or non-list report components; null gives false.
	 */
	public static boolean isReportComponent(ZCComponent comp){
		boolean retValue = false;
		if(comp!=null) {
			if(ZCComponent.Companion.isListReportComponent(comp) || ZCComponent.Companion.isNonListReportComponent(comp)){
				retValue = true;
			}
		}
		return retValue;
	}
	
	/**
	 * Runs a print, PDF or export action for a component link name in a task on
	 * ZC_SERIAL_ASYNC_EXECUTOR. It shows a 'preparing' dialog and finds the component among
	 * visible, then hidden, section components, then by a server lookup. The page or report
	 * module's print helper loads it, and on the main thread it receives the component, the action
	 * parameters and the dialog. A ZCException is shown in an alert instead.
	 */
	public static void doPrintPDFAction(final ZCBaseActivity mActivity, int appId, final ZCApplication zcApp, final String compLinkName, final String accessType, final String orientation, final String paperType, final String query, final String action, final Fragment fragment, boolean isReloadFormAfterPrint, ZCOpenUrl.WindowType windowType) {
		final class PrintTask extends AsyncTask<Object, Object, Object> {
			
			@Override
			protected void onPreExecute() {
				// A finishing activity gets no dialog and no action parameters.
				if (mActivity.isFinishing()) {
					return;
				}
				
				
				actionParams = new PrintPDFActionParams(action, accessType, orientation, paperType, isReloadFormAfterPrint, windowType);
				
				super.onPreExecute();
				progressDialog = new ProgressDialog(mActivity);
				progressDialog.setMessage(mActivity.getString(R.string.downloadsoffline_label_preparing) + "...");//No I18N
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				
				if (!progressDialog.isShowing()) {
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
				}
			}
			
			@Override
			protected Object doInBackground(Object... args) {
				try {
					// The section list and component details are fetched synchronously here on the
					// background thread.
					zcSections = ZOHOCreator.getSectionListSync(zcApp, false);
					
					boolean componentFound = false;
					if (zcSections != null) {
						for (int i = 0; i < zcSections.size(); i++) {
							ZCSection section = zcSections.get(i);
							List<ZCComponent> allComponents = section.getComponents();
							for (int j = 0; j < allComponents.size(); j++) {
								ZCComponent component = allComponents.get(j);
								// compType is updated for each component scanned, so after a match
								// it holds the matched component's type.
								compType = component.getType();
								if (component.getComponentLinkName().equals(compLinkName)) {
									componentFound = true;
									// A new component is built from the link name, type and query
									// instead of reusing the section entry.
									this.comp = new ZCComponent(zcApp, compType, compLinkName, compLinkName, -1, query);
									break;
								}
							}
							
							if (componentFound) {
								break;
							}
							else {
								List<ZCComponent> hiddenComponents = section.getHiddenComponents();
								for (int j = 0; j < hiddenComponents.size(); j++) {
									ZCComponent component = hiddenComponents.get(j);
									compType = component.getType();
									if (component.getComponentLinkName().equals(compLinkName)) {
										componentFound = true;
										this.comp = new ZCComponent(zcApp, compType, compLinkName, compLinkName, -1, query);
										break;
									}
								}
								
								if (componentFound) {
									break;
								}
							}
						}
					}
					
					// When the sections do not list it, the component is fetched by link name and
					// given the query.
					if (!componentFound) {
						List<String> listComponentLinkNames = Collections.singletonList(compLinkName);
						List<ZCComponent> listComponents = ZOHOCreator.INSTANCE.getComponentDetailsSync(zcApp, listComponentLinkNames);
						if (listComponents.size() > 0) {
							this.comp = listComponents.get(0);
							this.comp.setQueryString(query);
							
							compType = this.comp.getType();
							componentFound = true;
						}
					}
					
					if (componentFound) {
						// Pages always use the page helper; other types need a list report and the
						// action print, pdf, xls or csv.
						if (ZCComponentType.PAGE.equals(compType) || ZCComponentType.ZML_PAGE.equals(compType)) {
							PageModuleUIHelper pageModuleUIHelper = (PageModuleUIHelper) ZCBaseDelegate.getHelper(PageModuleUIHelper.class);
							if (pageModuleUIHelper != null) {
								printHelper = pageModuleUIHelper.getComponentPrintHelper(mActivity, fragment);
							}
						}
						else {
							if (action.equals("print") || action.equals("pdf") || action.equals("xls") || action.equals("csv")) {//No I18N
								if ((comp.isListReportComponent())) {
									ReportModuleUIHelper reportModuleHelper = (ReportModuleUIHelper) ZCBaseDelegate.getHelper(ReportModuleUIHelper.class);
									if (reportModuleHelper != null) {
										printHelper = reportModuleHelper.getComponentPrintHelper(mActivity, fragment);
									}
								}
							}
						}
						
						if (printHelper != null) {
							// Loads the component synchronously while still on the background
							// thread.
							printHelper.loadComponentForPrintPDFActionSync(comp);
						}
					}
				}
				catch (ZCException e) {
					zcException = e;
					
				}
				catch (CloneNotSupportedException e) {
					
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// On error the dialog is dismissed and the message shown. An
				// IllegalArgumentException from dismiss ends the handler without showing anything.
				if (zcException != null) {
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						}
						catch (IllegalArgumentException argEx) {
							return;
						}
					}
					if (!mActivity.isFinishing()) {
						showAlertDialog(mActivity, zcException.getMessage(), "");
					}
					return;
				}
				// For ZML pages the dialog stays open and is passed to the print helper with the
				// component.
				if (!compType.equals(ZCComponentType.ZML_PAGE)) {
					if (progressDialog != null && progressDialog.isShowing()) {
						try {
							progressDialog.dismiss();
						}
						catch (IllegalArgumentException argEx) {
							return;
						}
					}
				}
				
				if (!mActivity.isFinishing() && comp != null && printHelper != null) {
					printHelper.doPrintPDFAction(comp, actionParams, progressDialog);
				}
			}
			
			protected ProgressDialog progressDialog = null;
			List<ZCSection> zcSections = null;
			ZCComponent comp = null;
			ZCComponentType compType = ZCComponentType.UNKNOWN;
			ComponentPrintHelper printHelper = null;
			PrintPDFActionParams actionParams = null;
			ZCException zcException = null;
		}
		new PrintTask().executeOnExecutor(ZCAsyncTask.ZC_SERIAL_ASYNC_EXECUTOR);
	}

	public static boolean getIsStandAloneApp() {
		return ZCBaseUtil.isStandAloneApp;
	}
	
	/**
	 * Shows a view in a dialog with Done and Cancel buttons that have no listeners, so both close
	 * it unless a caller replaces their click listeners. With an open application both buttons
	 * take the theme colour, which needs an Activity context.
	 */
	public static AlertDialog getCustomViewDialogWithTwoButton(Context context, View viewToAdd, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.create();
		builder.setView(viewToAdd);
		builder.setPositiveButton(context.getString(R.string.ui_label_done), null);
		builder.setNegativeButton(context.getString(R.string.ui_label_cancel), null);
		
		if (title != null && title.isEmpty() == false) {
			builder.setTitle(title);
		}
		
		AlertDialog customizeKPIDialog = builder.show();
		
		if (ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
			TextView textViewPositive = customizeKPIDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			Activity activity = (Activity) context;
			textViewPositive.setTextColor(getThemeColor(activity));
			TextView textViewNegative = customizeKPIDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			textViewNegative.setTextColor(getThemeColor(activity));
		}
		
		customizeTextInAlertDialog(customizeKPIDialog, context);
		return customizeKPIDialog;
	}
	
	/**
	 * Builds the label-to-code map once from the current locale's strings; later calls return at
	 * once, so use recreateSearchOperatorMap after a locale change. Some labels share a code, such
	 * as before and less than, or after and greater than. If two labels translate to the same
	 * text, the later put wins.
	 */
	public static void createSearchOperatorMap(Context context) {
		
		//If the map already exists, return.
		if (ZCBaseUtil.searchOperatorMap != null) {
			return;
		}
		
		//Create the Search operator map since it doesn't exist. This will contain the values basis the locale it is created in.
		ZCBaseUtil.searchOperatorMap = new HashMap<String, Integer>();
		
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_is), 18);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_isnot), 19);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_isempty), 29);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_isnotempty), 30);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_before), 20);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_lessthan), 20);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_after), 21);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_greaterthan), 21);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_lessthanorequal), 22);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_greaterthanorequal), 23);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_between), 58);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_true), 49);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_false), 50);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_contains), 26);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_notcontains), 27);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_startswith), 24);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_endswith), 25);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_like), 28);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_yesterday), 31);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_today), 32);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_tomorrow), 33);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_last7days), 34);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_last30days), 35);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_last60days), 36);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_last90days), 37);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_last120days), 38);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_lastNdays), 64);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_next7days), 39);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_next30days), 40);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_next60days), 41);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_next90days), 42);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_next120days), 43);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_nextNdays), 65);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_lastweek), 60);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_thisweek), 59);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_nextweek), 61);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_currentandpreviousweek), 62);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_currentandnextweek), 63);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_lastNweeks), 66);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_nextNweeks), 67);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_lastmonth), 44);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_thismonth), 45);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_nextmonth), 46);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_currentandpreviousmonth), 47);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_currentandnextmonth), 48);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_lastNmonth), 68);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_nextNmonth), 69);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_lastyear), 51);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_thisyear), 52);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_nextyear), 53);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_last2years), 54);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_next2years), 55);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_currentandpreviousyear), 56);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_currentandnextyear), 57);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_lastNyears), 70);
		ZCBaseUtil.searchOperatorMap.put(context.getString(R.string.recordlisting_customsearch_label_nextNyears), 71);
	}
	
	/**
	 * Returns the code for a localized operator label, or -1. The first call builds the map from
	 * getActivity(), which must be set by then.
	 */
	public static int getSearchOperatorFromKey(String key) {
		
		if (ZCBaseUtil.searchOperatorMap == null) {
			ZCBaseUtil.createSearchOperatorMap(getActivity());
		}
		
		//Try to get the value using the key and return it on match.
		if (ZCBaseUtil.searchOperatorMap.get(key) != null) {
			return ZCBaseUtil.searchOperatorMap.get(key);
		}
		
		//Return -1 if no match found.
		return -1;
	}
	
	/**
	 * Drops the map and rebuilds it from the given context's current strings.
	 */
	public static void recreateSearchOperatorMap(Context context) {
		ZCBaseUtil.searchOperatorMap = null;
		ZCBaseUtil.createSearchOperatorMap(context);
	}
	
	/**
	 * Sets the cursor drawable: API 29 and up through setTextCursorDrawable, older versions by
	 * writing the private mCursorDrawableRes field through reflection, logging any failure. -1
	 * leaves the cursor as it is.
	 */
	public static void setEditTextCursorDrawable(EditText textView, int drawableId) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			if (drawableId != -1) {
				textView.setTextCursorDrawable(ContextCompat.getDrawable(textView.getContext(), drawableId));
			}
			return;
		}
		// Set the cursor resource id through reflection on older versions
		if (drawableId != -1) {
			try {
				Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
				field.setAccessible(true);
				field.set(textView, drawableId);
			} catch (Exception e) {
				Log.e("ZCBaseUtil", e.getMessage());
			} 
		}

	}
	
	/**
	 * Adds a bitmap only when its key is not already cached, so an existing entry is never
	 * replaced. A null bitmap is not stored.
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			if (key != null && bitmap != null) {
          	  mMemoryCache.put(key, bitmap);
			}
       }
	}
	
	public static Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
	
	public static Bitmap getBitmapFromDetailViewMemCache(String key) {
		return mDetailViewMemoryCache.get(key);
	}

	/**
	 * Null record values and null fields count as not downloadable.
	 */
	public static boolean isMediaDownloadableForField(ZCRecordValue zcrecordvalue) {
		if (zcrecordvalue != null) {
			return isMediaDownloadableForField(zcrecordvalue.getField());
		}
		return false;
	}
	
	public static boolean isMediaDownloadableForField(ZCField zcField) {
		if(zcField!=null) {
			return zcField.isMediaDownloadable();
		}
		return false;
	}

	/**
	 * Returns the text after the first '_' of the filepath value, or defaultFileName. The last
	 * filepath pair wins, and one without '_' keeps the earlier value. 'x?a=1&filepath=42_doc.pdf'
	 * gives 'doc.pdf'.
	 */
	public static String getFileNameFromCreatorUrl(String creatorUrl, String defaultFileName) {
		String fileName = defaultFileName;
		// creatorUrl must not be null. It is split on "?" and "&", so a filepath first in the query is read too.
		String[] queryString = creatorUrl.split("[?&]");
		for (int i = 0; i < queryString.length; i++) {
			String keyValuePair = queryString[i];
			if (keyValuePair.startsWith("filepath=")) {
				String filePath = keyValuePair.substring(9);
				int fileNameIndex = filePath.indexOf("_") + 1;
				if (fileNameIndex != 0) {
					fileName = filePath.substring(fileNameIndex);
				}
			}
		}
		return fileName;
	}


	public static boolean inOfflineRecordEdit() {
		return inOfflineRecordEdit;
	}

	public static void setinOfflineRecordEdit(boolean value) {
		inOfflineRecordEdit = value;
	}

	/**
	 * Scales only alpha: alpha 255 with ratio 0.5 gives round(127.5) = 128, with the colour
	 * channels unchanged.
	 */
	public static int getColorWithAlpha(int color, float ratio) {
	  int newColor = 0;
	  int alpha = Math.round(Color.alpha(color) * ratio);
	  int r = Color.red(color);
	  int g = Color.green(color);
	  int b = Color.blue(color);
	  newColor = Color.argb(alpha, r, g, b);
	  return newColor;
	}
	



    /**
     * Coroutine counterpart of showReloadPage, driven by AsyncProperties and a retry function
     * instead of a task invoker. Checks run in the same order up to the type 1 network errors.
     * Without croutons the reload layout is filled, so reloadPage must be non-null. With croutons,
     * type 2 asks to report unless reporting is skipped, and anything else shows an infinite
     * crouton.
     */
    public static void showReloadPageForKotlinCoroutine(final Context context, final RelativeLayout reloadPage, final ZCException zcException, final AsyncProperties asyncProperties) {
        final UIProjectHelper uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);

        if (zcException.getType() == 9) {
            ZCBaseUtil.showAlertDialog(context, zcException.getMessage(), "");
        } else if (zcException.getType() == 5) {
            if (asyncProperties.isShowAlertDialogForErrorOccurredCase()) {
                final AlertDialog dialog = ZCBaseUtil.showAlertDialog(context, zcException.getMessage(), "");
                View cancelButton = ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        if (asyncProperties.isFinishActivityWhileCancelingErrorReporting()) {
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
                        return false;
                    }
                });

                retryView.setOnClickListener(new OnClickListener() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onClick(View v) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
                        if (nwInfo != null && nwInfo.isConnected()) {
                            // Retry calls the retry function only when a network is connected and
                            // a function was supplied.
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
                                reportThisIssueButton.setVisibility(View.GONE);
                                ((TextView) reloadPage.findViewById(R.id.networkerrormessage)).setText(R.string.feedback_message_reported);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                });

                // Unlike showReloadPage, this check needs no task object; the already-showing flag
                // comes from asyncProperties.
                if (zcException.getType() == 1 && getLoaderType() == 1000 && !asyncProperties.isReloadPageIsAlreadyShowing()) {
                    reloadPage.setVisibility(View.GONE);
                }

                if(uiProjectHelper.isSkipErrorReporting()){
                    reportThisIssueButton.setVisibility(View.GONE);
                }

            } else {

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

    /**
     * Opens the share sheet with the text as plain text; the chooser has no title.
     */
    public static void shareText(Context context,CharSequence text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.removeExtra(Intent.EXTRA_TEXT);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens a mailto link with subject and body URI-encoded, so 'Hi there' becomes 'Hi%20there'.
     * Nothing happens when no app can handle it.
     */
    public static void startSendMailIntent(Context context,CharSequence subject, String toMailId, CharSequence body) {
        Intent sendMailIntent = new Intent(Intent.ACTION_VIEW);
        // Subject and body are encoded; the address is concatenated into the URI as given.
        sendMailIntent.setData(Uri.parse("mailto:?subject=" + Uri.encode(String.valueOf(subject)) + "&body="
                + Uri.encode(String.valueOf(body)) + "&to=" + toMailId ));
        try {
            context.startActivity(sendMailIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Puts the text on the clipboard labelled content and shows message as a toast when it is not
     * empty. Any exception is ignored, and then no toast appears.
     */
    public static void copyContentToClipboard(Context context,CharSequence text,String message){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("content",text);

        try {
            clipboard.setPrimaryClip(clip);

            if(!TextUtils.isEmpty(message)){
                ZCToast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Opens the contact insert screen pre-filled with email and phone; ignored when no app can
     * handle it.
     */
    public static void startAddToContactsIntent(Context context,String emailId,String phoneNumber){
        Intent addToContactsIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        addToContactsIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        addToContactsIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailId);
        addToContactsIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        try {
            context.startActivity(addToContactsIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Framework navigation bar height dimension in pixels, or 0 when it is not defined.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        return navigationBarHeight;
    }

    /**
     * UIProjectHelper must be registered; the three Zia methods below all go through it.
     */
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

    /**
     * Moves layers 1 to 4 of a layer list down by 1, 2, 3 and 4 dp-rounded pixels; at density 3
     * the insets are 3, 6, 9 and 12. The drawable must be a LayerDrawable with at least five
     * layers, and it is mutated so the change stays with this instance.
     */
    public static Drawable modifyBottomSheetBgDrawable(Context context,Drawable drawable){
        LayerDrawable bottomSheetDrawable = (LayerDrawable) drawable;
        bottomSheetDrawable.mutate();

        // inset in pixels
        int inset = (int) (1f * context.getResources().getDisplayMetrics().density + 0.5f);
        bottomSheetDrawable.setLayerInset(1, 0, inset, 0, 0);
        bottomSheetDrawable.setLayerInset(2, 0, inset*2, 0, 0);
        bottomSheetDrawable.setLayerInset(3, 0, inset*3, 0, 0);
        bottomSheetDrawable.setLayerInset(4, 0, inset*4, 0, 0);

        return bottomSheetDrawable;
    }

    /**
     * Tints a switch's thumb and track for three states. The first matching state wins, so
     * disabled is listed before checked. Checked uses color for the thumb and color at alpha 76,
     * about 30%, for the track; unchecked and disabled use the decision box colours.
     */
    public static void setColorToSwitch(Context context,SwitchCompat switchCompat,int color){
        int transparentColor = Color.argb(76, Color.red(color), Color.green(color), Color.blue(color));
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

    /**
     * False when UIProjectHelper is not registered.
     */
    private static boolean isWorkApp(){
        UIProjectHelper uiProjectHelper = ZCBaseDelegate.getHelper(UIProjectHelper.class);
        return uiProjectHelper != null && uiProjectHelper.isWorkApp();
    }

    /**
     * Full display size in pixels, system bars included, from getRealSize.
     */
    public static Point getDeviceSize(Context context){
        Point size = new Point();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }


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

    /**
     * A view counts as right-to-left when its own direction is, or its context's configuration is.
     */
    public static boolean isRTL(View view){
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL || isRTL(view.getContext());
    }

    public static String getLayoutDirectionForWebView(Context context){
        if(isRTL(context)){
            return "rtl";
        } else{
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

    /**
     * Rounds to whole seconds, with an exact half going down: 1500 ms gives 1, 1501 gives 2, 2499
     * gives 2. The remainder decides the extra second, and the rest is divided by 1000.
     */
    public static int roundOffValueToSecondsFromMilliseconds(int milliSeconds) {

        int seconds = (milliSeconds % 1000 > 500 ? 1 : 0);
        milliSeconds = milliSeconds - (milliSeconds % 1000);
        seconds = seconds + (milliSeconds / 1000);

        milliSeconds = seconds;
        return milliSeconds;
    }

    /**
     * Applies the application context's direction to this context.
     */
    public static void setLayoutDirectionInContext(Context context) {
        boolean isRTL = isRTL(context.getApplicationContext());
        setLayoutDirectionInContext(context,isRTL);
    }

    /**
     * Edits the configuration returned by getResources() directly. The Arabic locale serves only
     * to yield a right-to-left direction, and null yields left-to-right.
     */
    public static void setLayoutDirectionInContext(Context context, boolean isRTL) {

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

    /**
     * Moves the audio seek bar and labels on a 100 ms ticker, using the static player and counter
     * fields shared with getCustomAudioPlayer.
     */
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
         * One tick adds 100 ms to pro, updates the labels every tenth tick and moves the seek bar.
         * It re-posts itself while not paused and not at the end. At the end it resets counters
         * and labels, shows the play icon and releases the player.
         */
        Runnable moveSeekBarThreadForPlaying = new Runnable() {
            public void run() {

                pro += 100;

                tickCount++;
                if (tickCount == 10) {
                    tickCount = 0;
                    increasecount++;
                    decreasecount++;

                    // After 65 counted seconds, increasecount is 65, shown as '1:05'.
                    increasingTimerValue.setText(String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(increasecount * 1000),
                            TimeUnit.MILLISECONDS.toSeconds(increasecount * 1000) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(increasecount * 1000))));

                    decreasingTimerValue.setText(String.format("%01d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax() - decreasecount * 1000),
                            TimeUnit.MILLISECONDS.toSeconds(seekBarForPlayBack.getMax() - decreasecount * 1000) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax() - decreasecount * 1000))));
                }

                seekBarForPlayBack.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);
                seekBarForPlayBack.setProgress(pro);

                // A paused ticker stops here; play posts it again through removeCallBacksAndStart.
                if (!pausePlaying && pro < seekBarForPlayBack.getMax()) {

                    handler.postDelayed(this, 100);
                }

                // pro moves in 100 ms steps and can pass the maximum by up to 99 ms, hence >=
                // rather than ==.
                if (pro >= seekBarForPlayBack.getMax()) {

                    tickCount = 0;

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
         * Removes a pending tick on this handler and posts one at once, so starting again does not
         * add a second chain on it.
         */
        void removeCallBacksAndStart() {

            handler.removeCallbacks(moveSeekBarThreadForPlaying);
            handler.post(moveSeekBarThreadForPlaying);
        }

    }


    /**
     * Deprecated plain holder for a datablock plus the ids and field name that tie it to a related
     * datablock; it has no behaviour.
     */
    @Deprecated
    public static class MCImageDownloaderTaskHolder
    {
        public ZCDatablock datablock;
        public String baseRecordId;
        public String viewIDOfRelatedDataBlock;
        public String imageFieldNameInRelatedDatablock;
    }
}
