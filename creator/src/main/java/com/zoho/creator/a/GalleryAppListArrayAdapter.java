/*
 * Binds a list of gallery applications to list rows. Each row shows the name, short description,
 * an Install or Open label, and an icon glyph on a rounded tile tinted with the app's theme color.
 * Rows are recycled through a ViewHolder kept in the view tag, so every bind resets the parts an
 * earlier app may have changed. Tapping the Install label of an app whose ID is "-1" asks for
 * confirmation. If the user accepts, the host activity finishes with RESULT_OK and the chosen app
 * in the result intent; tapping Open does nothing in this adapter.
 */
package com.zoho.creator.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCGalleryApplication;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.CustomProgressBar;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCCustomTextView;

import java.util.ArrayList;
import java.util.List;

public class GalleryAppListArrayAdapter extends ArrayAdapter<ZCGalleryApplication> {

    /**
     * Icon font asset, loaded once in the constructor and shared by every row's icon view.
     */
    private static final String dashboardGalleryIconFontName = "zc-app-brand-icons.ttf";

    private ArrayList<String> applicationGroupList = new ArrayList<>();

    private Activity activity;
    /**
     * Same list handed to ArrayAdapter; getCount and getView read it directly, so row positions
     * index into it.
     */
    private List<ZCGalleryApplication> galleryApps;
    private Typeface appIconTypeFace;
    private LayoutInflater inflater;
    private String categoryName;

    public GalleryAppListArrayAdapter(Activity activity, String categoryName, List<ZCGalleryApplication> galleryApps) {
        super(activity, 0, galleryApps);
        this.activity = activity;
        this.galleryApps = galleryApps;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        appIconTypeFace = Typeface.createFromAsset(activity.getAssets(), dashboardGalleryIconFontName);

        this.categoryName = categoryName;

    }

    @Override
    public int getCount() {
        return galleryApps.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final View view;
        // A fresh row is inflated and its views looked up once. The holder goes into the view tag
        // so recycled rows skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.layout_for_gallery_apps_list_view_item, null, false);

            viewHolder.appIconTextView = view.findViewById(R.id.gallery_Apps_App_Icon_TextView);
            viewHolder.appNameTextView = view.findViewById(R.id.gallery_Apps_App_Name_TextView);
            viewHolder.appDescriptionTextView = view.findViewById(R.id.gallery_Apps_App_Description_TextView);
            viewHolder.appInstallationInfoTextView = view.findViewById(R.id.gallery_Apps_App_Installation_Info_TextView);
            viewHolder.appInstallationInfoTextView = view.findViewById(R.id.gallery_Apps_App_Installation_Info_TextView);

            viewHolder.appInstallCustomProgressbar = view.findViewById(R.id.gallery_Apps_App_Installation_Custom_ProgressBar);
            viewHolder.appInstallStopImageView = view.findViewById(R.id.gallery_Apps_App_Installation_Stop_ImageView);
            viewHolder.appInstallStopLayout = view.findViewById(R.id.gallery_Apps_App_Installation_Stop_Layout);
            // The stop control is a text view, so its color is set as a text color.
            viewHolder.appInstallStopImageView.setTextColor(Color.parseColor("#868686"));


            LayerDrawable mainLayer;
            // Only a LayerDrawable progress drawable is tinted. Its progress and secondary
            // progress layers are found by the platform ids, and each is tinted only if present;
            // SRC_ATOP keeps each layer's own shape and replaces its color.
            Drawable alteredDrawable = viewHolder.appInstallCustomProgressbar.getProgressDrawable();

            if (alteredDrawable != null && alteredDrawable instanceof LayerDrawable) {
                mainLayer = (LayerDrawable) viewHolder.appInstallCustomProgressbar.getProgressDrawable();

                Drawable progress = mainLayer.findDrawableByLayerId(android.R.id.progress);
                Drawable secondaryProgress = mainLayer.findDrawableByLayerId(android.R.id.secondaryProgress);

                if (progress != null)
                    progress.setColorFilter(Color.parseColor("#0F9083"), PorterDuff.Mode.SRC_ATOP);
                if (secondaryProgress != null)
                    secondaryProgress.setColorFilter(Color.parseColor("#BDE4E1"), PorterDuff.Mode.SRC_ATOP);
            }

            viewHolder.appIconTextView.setTypeface(appIconTypeFace);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind so a recycled row never carries visibility left from an earlier app.
        viewHolder.appInstallCustomProgressbar.setVisibility(View.GONE);
        viewHolder.appInstallStopLayout.setVisibility(View.GONE);

        ZCGalleryApplication application = galleryApps.get(position);

        viewHolder.appNameTextView.setText(application.getAppName());
        viewHolder.appDescriptionTextView.setText(application.getShortDescription());
        // An ID of "-1" gets the Install label and, below, the install dialog; any other ID gets
        // Open.
        if (application.getApplicationID().equals("-1")) {
            viewHolder.appInstallationInfoTextView.setText(activity.getResources().getString(R.string.creatordashboard_galleryinstall_label_install));

        } else {
            viewHolder.appInstallationInfoTextView.setText(activity.getResources().getString(R.string.creatordashboard_galleryinstall_label_open));

        }


        // Resource names cannot hold hyphens, so the icon text is turned into one. For example,
        // "ab-cd" becomes "ab_cd".
        String iconUniCodeString = application.getAppIconText().replace("-", "_");


        // getIdentifier gives 0 when the app's resources have no string with that name.
        int iconIdentifierFromString = activity.getResources().getIdentifier(iconUniCodeString, "string", activity.getPackageName());

        // The plain icon text is shown only when no icon string resource could be read
        boolean isSetIconToTextView = false;
        // A found resource holds glyph text drawn with the icon font at 50dip, while the fallback
        // below uses 18dip.
        if (iconIdentifierFromString != 0) {
            try {

                String iconUniCode = activity.getResources().getString(iconIdentifierFromString);
                isSetIconToTextView = true;
                viewHolder.appIconTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                viewHolder.appIconTextView.setText(iconUniCode);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (!isSetIconToTextView) {
            viewHolder.appIconTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            viewHolder.appIconTextView.setText(iconUniCodeString);
        }


        // mutate gives this tile its own drawable state, so setting its color does not recolor
        // other drawables loaded from the same resource.
        LayerDrawable layout = (LayerDrawable) activity.getResources().getDrawable(R.drawable.round_corner_app_icon).mutate();

        GradientDrawable gradientDrawable = (GradientDrawable) layout.findDrawableByLayerId(R.id.shape_app_icon);
        // The tile color comes from the app's theme color type, and type 1 is replaced by the flat
        // layout color.
        int colorType = application.getThemeColor();

        int themeColor = ZCBaseUtil.getThemeColor(colorType, activity, true);
        if(colorType == 1){
            themeColor = activity.getResources().getColor(R.color.theme_color_one_flat_layout);
        }

        gradientDrawable.setColor(themeColor);
        viewHolder.appIconTextView.setBackground(layout);

        viewHolder.appInstallCustomProgressbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The click reads the app from the list again by the captured position at click time,
        // rather than using the app bound above.
        viewHolder.appInstallationInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ZCGalleryApplication galleryApp = galleryApps.get(position);
                if (galleryApp != null && viewHolder != null) {
                    if (galleryApp.getApplicationID().equals("-1")) {


                        // The dialog's buttons get their own listeners, so each listener has to
                        // dismiss the dialog itself.
                        final AlertDialog alertDialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(GalleryAppListArrayAdapter.this.activity, "", activity.getResources().getString(R.string.creatordashboard_galleryinstall_message_doyouwanttoinstallthisapp), activity.getResources().getString(R.string.creatordashboard_galleryinstall_label_install));
                        android.widget.Button alertDialogPositiveButton = (android.widget.Button) ZCBaseUtil.getAlertDialogButton(alertDialog, Dialog.BUTTON_POSITIVE);
                        alertDialogPositiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ZOHOCreator.INSTANCE.addJAnalyticsEvent(6007);

                                // The chosen app goes back in the result intent under
                                // TO_INSTALL_APP to the activity that started this one. That
                                // activity then finishes with no transition animation, since both
                                // animation ids are 0.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("TO_INSTALL_APP", galleryApp);
                                activity.setResult(Activity.RESULT_OK, returnIntent);
                                alertDialog.dismiss();
                                activity.finish();
                                activity.overridePendingTransition(0, 0);

                            }
                        });
                        android.widget.Button alertDialogNegativeButton = (android.widget.Button) ZCBaseUtil.getAlertDialogButton(alertDialog, Dialog.BUTTON_NEGATIVE);
                        alertDialogNegativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });

        // Stopping puts the row back to its uninstalled look: the Install label shows, and the
        // progress bar and stop area are hidden.
        viewHolder.appInstallStopImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.appInstallationInfoTextView.setText(GalleryAppListArrayAdapter.this.activity.getResources().getString(R.string.creatordashboard_galleryinstall_label_install));
                viewHolder.appInstallCustomProgressbar.setVisibility(View.GONE);
                viewHolder.appInstallStopLayout.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * Caches a row's views so getView looks them up only when the row is first inflated.
     */
    class ViewHolder {
        ZCCustomTextView appIconTextView;
        ZCCustomTextView appNameTextView;
        ZCCustomTextView appDescriptionTextView;
        ZCCustomTextView appInstallationInfoTextView;

        CustomProgressBar appInstallCustomProgressbar;
        ZCCustomTextView appInstallStopImageView;
        RelativeLayout appInstallStopLayout;
    }

}
