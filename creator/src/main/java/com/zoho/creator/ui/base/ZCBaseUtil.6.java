package com.zoho.creator.ui.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.interfaces.UIProjectHelper;

/**
 * Static helpers that lay out and colour the custom toolbar from the settings in ZCTheme.INSTANCE.
 * The class keeps no state of its own, so each call reads the theme as it is at that moment.
 */
public class ZCBaseUtil {

    /**
     * Lays out the title, back/cancel and done views of the custom toolbar for the given toolbar type
     * and then applies the theme colours to them.
     * @param activity current activity
     * @param customToolbar current activity custom toolbar
     * @param toolbarType toolbar type used to set custom toolbar layout
     * @param isOfflineMode whether the offline mode colours are used
     */
    public static void setCustomToolbarLayout(final Activity activity, Toolbar customToolbar, int toolbarType, boolean isOfflineMode) {

        float scale = activity.getResources().getDisplayMetrics().density;
        int titleTextDock = ZCTheme.INSTANCE.getTitleTextPosition();

        RelativeLayout titleParentLayout = customToolbar.findViewById(R.id.customToolbarTitleParentLayout);
        RelativeLayout.LayoutParams titleParentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        titleParentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Only the first matching branch applies. Types 1 and 3 to 5 anchor to the back layout
        // only when the default back button is on. Type 2 anchors according to the cancel and done
        // positions. Every other combination, including type 0, anchors the title after
        // navigationLayout.
        if (toolbarType == 1 && ZCTheme.INSTANCE.isDefaultBackButton()) {

            // Each rule is set in both its start/end and its left/right form, so the placement
            // holds whether the rules resolve relative to layout direction or absolutely. The same
            // pairing is used for the margins below.
            titleParentLayoutParams.addRule(RelativeLayout.END_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.backCancelActionLayout);

        } else if ((toolbarType == 3 || toolbarType == 4 || toolbarType == 5) && ZCTheme.INSTANCE.isDefaultBackButton()) {

            titleParentLayoutParams.addRule(RelativeLayout.END_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.START_OF, R.id.doneActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.doneActionLayout);

        } else if (toolbarType == 2 && ZCTheme.INSTANCE.getCancelButtonPosition() == 1 && ZCTheme.INSTANCE.getDoneButtonPosition() == 2) {

            titleParentLayoutParams.addRule(RelativeLayout.END_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.START_OF, R.id.doneActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.doneActionLayout);

        } else if (toolbarType == 2 && ZCTheme.INSTANCE.getCancelButtonPosition() == 2 && ZCTheme.INSTANCE.getDoneButtonPosition() == 3) {

            // Cancel is docked at the end and done sits before it, so the title runs from the
            // parent start up to the done button.
            titleParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            titleParentLayoutParams.addRule(RelativeLayout.START_OF, R.id.doneActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParentLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.doneActionLayout);

        } else if (toolbarType == 2 && ZCTheme.INSTANCE.getDoneButtonPosition() == 2 && ZCTheme.INSTANCE.getCancelButtonPosition() == 6) {

            // Done is docked at the end and cancel sits before it, so the title must stop at the
            // cancel layout, not at done.
            titleParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            titleParentLayoutParams.addRule(RelativeLayout.START_OF, R.id.backCancelActionLayout);
            titleParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParentLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.backCancelActionLayout);

        } else {

            titleParentLayoutParams.addRule(RelativeLayout.END_OF, R.id.navigationLayout);
            titleParentLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.navigationLayout);

        }

        // Position 0 centres the title (see setTitleTextViewPropertiesFromTheme), so only docked
        // titles get a left margin. The helper's value is used when it is positive; otherwise the
        // margin is 16dp, e.g. 44px at density 2.75.
        if (titleTextDock != 0) {

            // The activity must be an AppCompatActivity here, or this cast throws
            // ClassCastException. The cast only runs when the title is not centred.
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

            // Type 1 always shows the back layout. Types 3 to 5 show it only when the theme asks
            // for the default back button.
            if (ZCTheme.INSTANCE.isDefaultBackButton() || toolbarType == 1) {

                RelativeLayout backLayout = customToolbar.findViewById(R.id.backCancelActionLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                ZCCustomTextView backCancelActionIcon = backLayout.findViewById(R.id.backCancelActionIcon);
                ZCCustomTextView backCancelActionTextview = backLayout.findViewById(R.id.backCancelActionTextView);
                backCancelActionTextview.setIsFixedFontSize(true);
                setTextAllCaps(backCancelActionTextview, activity.getResources().getString(R.string.ui_label_back), isToolbarButtonTextCaps());
                backCancelActionTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.INSTANCE.getTitleTextSize());

                int paddingValue = (int) (15f * scale);

                backLayout.setPadding(paddingValue, 0, paddingValue, 0);

                // Types 4 and 5 close the screen, so they get a close icon. Types 1 and 3 get a
                // back arrow, mirrored for right-to-left layouts.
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

                // The size and typeface are set after the text appearance so the appearance cannot
                // override them. In this layout type the 14sp also replaces the theme title size
                // set above.
                if (ZCTheme.INSTANCE.getLayoutType() == 1) {

                    backCancelActionTextview.setTextAppearance(activity, android.R.attr.textAppearanceMedium);
                    backCancelActionTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    backCancelActionTextview.setTypeface(TypefaceManager.getInstance().getTypeface(activity, ZCCustomTextStyle.BOLD));

                }

                // Layout type 3 always uses the left-to-right back arrow, replacing the RTL choice
                // made above. It also shows the back label to the end of the icon, 10dp away.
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

            if (toolbarType == 3 || toolbarType == 4 ||
                    toolbarType == 5) {

                RelativeLayout doneLayout = customToolbar.findViewById(R.id.doneActionLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                ZCCustomTextView doneTextView = doneLayout.findViewById(R.id.doneActionTextView);
                doneTextView.setIsFixedFontSize(true);
                setTextAllCaps(doneTextView, doneTextView.getText().toString(), isToolbarButtonTextCaps());

                // Type 5 shows a font icon instead of text. Because of the isFontIcon check below,
                // layout type 1 then leaves it unstyled.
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

                    // Position 2 docks the button at the end with a 16dp margin, and 1 docks it at
                    // the start. Any other value leaves only the vertical centring.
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
                // Adding 0.5f before the int cast rounds to the nearest pixel, e.g. 24 * 1.5 + 0.5
                // = 36.5 gives 36, and 24 * 1.33 + 0.5 = 32.42 gives 32. The 16dp margins
                // elsewhere are truncated without rounding.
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

                // Position 3 places done just before the cancel layout. cancelLayout.getId() is
                // backCancelActionLayout, which the title rule for this layout also relies on.
                params.addRule(RelativeLayout.START_OF, cancelLayout.getId());
                params.setMargins(0, 0, (int) (24 * scale + 0.5f), 0);
                params.addRule(RelativeLayout.LEFT_OF, cancelLayout.getId());
                params.setMarginEnd((int) (24 * scale + 0.5f));

            }

            doneLayout.setLayoutParams(params);
            doneLayout.setVisibility(View.VISIBLE);

            // Caps are applied only after both labels are final. Done keeps whatever text its view
            // already holds.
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

            // Type 0 hides both buttons; the title stays anchored after navigationLayout.
            RelativeLayout cancelActionLayout = customToolbar.findViewById(R.id.backCancelActionLayout);
            RelativeLayout doneActionLayout = customToolbar.findViewById(R.id.doneActionLayout);
            cancelActionLayout.setVisibility(View.GONE);
            doneActionLayout.setVisibility(View.GONE);

        }

        // The title params are applied only after every branch has added its rules. Colours come
        // last, once all views are placed and visible.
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

        // All three views are used without null checks, so the toolbar layout must contain them
        // for every toolbar type, including type 0.
        ZCCustomTextView cancelIcon = customToolbar.findViewById(R.id.backCancelActionIcon);
        ZCCustomTextView cancelTextView = customToolbar.findViewById(R.id.backCancelActionTextView);
        ZCCustomTextView doneTextView = customToolbar.findViewById(R.id.doneActionTextView);

        if (toolbarType == 3 || toolbarType == 4 ||
                toolbarType == 5 || toolbarType == 1) {

            if (ZCTheme.INSTANCE.isDefaultBackButton() || toolbarType == 1) {

                // Only values starting with "#" are parsed; anything else keeps the colour derived
                // above. Color.parseColor throws IllegalArgumentException for a malformed "#"
                // string.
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

        // These strings must be in a format Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        if (isOfflineMode) {

            cancelButtonColor = Color.parseColor(ZCTheme.INSTANCE.getOfflineModeCancelButtonColor());
            doneButtonColor = Color.parseColor(ZCTheme.INSTANCE.getOfflineModeDoneButtonColor());
            titleTextColor = Color.parseColor(ZCTheme.INSTANCE.getOfflineModeTitleTextColor());

        }

        cancelTextView.setTextColor(cancelButtonColor);
        cancelIcon.setTextColor(cancelButtonColor);
        doneTextView.setTextColor(doneButtonColor);

        // The dropdown view may be another kind of view; it is coloured only when it is a
        // ZCCustomTextView.
        View customToolbarTitle = customToolbar.findViewById(R.id.dropdown);

        if (customToolbarTitle instanceof ZCCustomTextView) {

            ZCCustomTextView toolbarTextView = (ZCCustomTextView) customToolbarTitle;
            toolbarTextView.setTextColor(titleTextColor);

        }

        // When present, actionBarTitle must be a ZCCustomTextView, or this cast throws.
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

        // A null title view skips all text styling, but positioning still runs.
        if (titleTextView != null) {

            if (isOfflineMode) {

                // The theme title colour is parsed without a "#" check here, so it must be a
                // string Color.parseColor accepts.
                titleTextView.setTextColor(Color.parseColor(ZCTheme.INSTANCE.getOfflineModeTitleTextColor()));

            } else {

                titleTextView.setTextColor(Color.parseColor(ZCTheme.INSTANCE.getTitleTextColor()));

            }

            // The current typeface is passed back in, so only the style changes and the font
            // family is kept. A style outside 0 to 2 leaves the typeface unchanged.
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

        if (titleLayout != null && setPosition) {

            // The title layout's parent must be a RelativeLayout, or this cast throws. Rules are
            // added to the existing params without clearing earlier ones, so a later call with
            // another position keeps the earlier rules too.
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

        // -1 is passed as the final argument to the full overload.
        setCustomToolbarDrawable(activity, toolbar, showLeftIcon, showRightIcon, isOfflineViewShown, -1);

    }
}
