package com.zoho.creator.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper;
import com.zoho.creator.ui.base.interfaces.ComponentUIHelper;
import com.zoho.creator.ui.base.interfaces.PageModuleUIHelper;
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZCBaseUtil {

	public static boolean isStandAloneApp = false;
	
	private static LruCache<String, Bitmap> mMemoryCache;
	private static LruCache<String, Bitmap> mDetailViewMemoryCache;
	
	
	/**
	 * Maps the localized search operator labels to their operator codes.
	 * 
	 */
	public static HashMap<String,Integer> searchOperatorMap = null;
	
	public static AppCompatActivity activity = null;
	
	public static List<SearchedAddress> parseForSearchedAddress(String response) {
		SearchedAddress searchedAddress = null;
		List<SearchedAddress> listSearchedAddress = new ArrayList<SearchedAddress>();
		
		try {
			if (response != null) {
				JSONArray places = new JSONArray(response);
				
				for (int n = 0; n < places.length(); n++) {
					JSONObject place = places.getJSONObject(n);
					// Each element is turned back into text and parsed again. An element that
					// fails to parse yields null, and that null is still added, so callers must
					// expect null entries.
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
			// Coordinates missing from the JSON stay at 0.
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
	
	public static boolean isTranslatedStringEquals(String referenceStr, String translatedStr, boolean isCaseInsensitive) {
		
		// Null on either side is never equal, even when both are null.
		if (referenceStr == null || translatedStr == null) {
			return false;
		}
		
		boolean equals = false;
		
		//Compare the two strings in the usual way first. If no match, case insensitive match to be tried if desired.
		if (isCaseInsensitive == true) {
			
			// equalsIgnoreCase compares one char at a time, while toUpperCase can turn one char
			// into several. The upper- and lower-case passes catch matches the first test misses.
			// Both passes use the default locale.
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
	
	public static boolean isGooglePlayServicesAvailable(final Context context, String errorMessage) {
		// context is cast to Activity in the button handler, so it must be an Activity.
		if (!MCLocation.checkPlayServices(context)) {
			ZOHOCreator.INSTANCE.addJAnalyticsEvent(1012);
			final AlertDialog dialog = showAlertDialog(context, errorMessage, "");
			View cancelBtn = getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ApplicationUIHelper applicationUIHelper = ZCBaseDelegate.getHelper(ApplicationUIHelper.class);
					// The dashboard activity is kept open; any other activity is closed when the
					// user leaves the dialog.
					if(applicationUIHelper==null || applicationUIHelper.getAppDashboardClass()!=context.getClass()) {
						//The application dashboard activity is not finished.
						((Activity)context).finish();
					}
					dialog.dismiss();
				}
			});
			// Neither back nor an outside tap closes the dialog, so the neutral button is the only
			// way out. The method returns false at once, while the dialog is still showing.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return false;
		} else {
			return true;
		}
	}
	
	public static int dpToPx(int dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// Scales by the screen's reported horizontal physical dpi, not the density bucket. For
		// example, with xdpi 320, 10 dp becomes round(10 * 320 / 160) = 20 px.
		int px = Math.round(dp*(displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}
	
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
				
			// True when the difference includes a change this activity does not declare in its
			// manifest configChanges.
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
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.toString());
		}
		return ret;
	}
	
	/**
	 * Null is never a report.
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
	
	public static void doPrintPDFAction(final ZCBaseActivity mActivity, int appId, final ZCApplication zcApp, final String compLinkName, final String accessType, final String orientation, final String paperType, final String query, final String action, final Fragment fragment, boolean isReloadFormAfterPrint, ZCOpenUrl.WindowType windowType) {
		final class PrintTask extends AsyncTask<Object, Object, Object> {
			
			@Override
			protected void onPreExecute() {
				// When the activity is already finishing, no dialog is created and actionParams
				// stays null.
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
					zcSections = ZOHOCreator.getSectionListSync(zcApp, false);
					
					boolean componentFound = false;
					if (zcSections != null) {
						// The component is looked up first among each section's visible
						// components, then among its hidden ones, and only then fetched on its own
						// by link name below. The first match wins and stops the search.
						for (int i = 0; i < zcSections.size(); i++) {
							ZCSection section = zcSections.get(i);
							List<ZCComponent> allComponents = section.getComponents();
							for (int j = 0; j < allComponents.size(); j++) {
								ZCComponent component = allComponents.get(j);
								compType = component.getType();
								if (component.getComponentLinkName().equals(compLinkName)) {
									componentFound = true;
									// A fresh component is built from the match's type with the
									// link name as both names and the caller's query attached, so
									// the section's own component object is not handed to the
									// print helper.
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
							printHelper.loadComponentForPrintPDFActionSync(comp);
						}
					}
				}
				catch (ZCException e) {
					
				}
				catch (CloneNotSupportedException e) {
					
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// For a ZML page the progress dialog is left open here and handed on to the print
				// helper along with the component; every other type closes it before the helper
				// runs.
				if (!compType.equals(ZCComponentType.ZML_PAGE)) {
					if (progressDialog != null && progressDialog.isShowing()) {
						// Dismissing can throw IllegalArgumentException once the dialog's window
						// is no longer attached; the task then ends without starting the print
						// action.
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
		}
		// Runs on the shared serial executor, so print tasks run one after another rather than in
		// parallel.
		new PrintTask().executeOnExecutor(ZCAsyncTask.ZC_SERIAL_ASYNC_EXECUTOR);
	}

	public static boolean getIsStandAloneApp() {
		return ZCBaseUtil.isStandAloneApp;
	}
	
	public static AlertDialog getCustomViewDialogWithTwoButton(Context context, View viewToAdd, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.create();
		builder.setView(viewToAdd);
		builder.setPositiveButton(context.getString(R.string.ui_label_done), null);
		builder.setNegativeButton(context.getString(R.string.ui_label_cancel), null);
		
		if (title != null && title.isEmpty() == false) {
			builder.setTitle(title);
		}
		
		// The buttons exist only once the dialog is shown, so they are coloured after show().
		// Their null listeners mean either button simply closes the dialog.
		AlertDialog customizeKPIDialog = builder.show();
		
		if (ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
			TextView textViewPositive = customizeKPIDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			// When a current application is set, context must be an Activity for this cast.
			Activity activity = (Activity) context;
			textViewPositive.setTextColor(getThemeColor(activity));
			TextView textViewNegative = customizeKPIDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			textViewNegative.setTextColor(getThemeColor(activity));
		}
		
		customizeTextInAlertDialog(customizeKPIDialog, context);
		return customizeKPIDialog;
	}
	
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
		// Several labels share a code: before and less than are both 20, after and greater than
		// are both 21. If two labels translate to the same text, the later put overwrites the
		// earlier code.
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
	 * Builds the map on first use when it is missing. Returns -1 for a label that is not in the
	 * map.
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
	
	public static void recreateSearchOperatorMap(Context context) {
		ZCBaseUtil.searchOperatorMap = null;
		ZCBaseUtil.createSearchOperatorMap(context);
	}
	
	public static void setEditTextCursorDrawable(EditText textView, int drawableId) {
		// From Android Q the cursor drawable can be set directly. Older versions set the private
		// TextView field through reflection, and any failure there is only logged. A drawableId of
		// -1 leaves the cursor unchanged.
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
	
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is never replaced. The cache must be assigned before these
		// methods run, since it is used directly.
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

	public static boolean isMediaDownloadableForField(ZCRecordValue zcrecordvalue) {
		// A null record value or field counts as not downloadable.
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

	public static String getFileNameFromCreatorUrl(String creatorUrl, String defaultFileName) {
		String fileName = defaultFileName;
		// creatorUrl must not be null; it is split directly.
		String[] queryString = creatorUrl.split("&");
		for (int i = 0; i < queryString.length; i++) {
			String keyValuePair = queryString[i];
			if (keyValuePair.startsWith("filepath=")) {
				// 9 is the length of "filepath=". The name is the part after the first underscore.
				// For example, "filepath=123_report.pdf" gives "report.pdf".
				String filePath = keyValuePair.substring(9);
				int fileNameIndex = filePath.indexOf("_") + 1;
				// With no underscore, indexOf returns -1, so the index is 0 and the default name
				// is kept. If several filepath pairs occur, the last one decides.
				if (fileNameIndex != 0) {
					fileName = filePath.substring(fileNameIndex);
				}
			}
		}
		return fileName;
	}

	/**
	 * A single process-wide flag shared by every screen.
	 */
	private static boolean inOfflineRecordEdit = false;

	public static boolean inOfflineRecordEdit() {
		return inOfflineRecordEdit;
	}

	public static void setinOfflineRecordEdit(boolean value) {
		inOfflineRecordEdit = value;
	}

	public static int getColorWithAlpha(int color, float ratio) {
	  int newColor = 0;
	  // ratio scales the existing alpha and is expected within 0..1 so the result stays within
	  // 0..255. For example, alpha 255 with ratio 0.5 gives round(127.5) = 128, and the RGB
	  // channels are unchanged.
	  int alpha = Math.round(Color.alpha(color) * ratio);
	  int r = Color.red(color);
	  int g = Color.green(color);
	  int b = Color.blue(color);
	  newColor = Color.argb(alpha, r, g, b);
	  return newColor;
	}
	
}
