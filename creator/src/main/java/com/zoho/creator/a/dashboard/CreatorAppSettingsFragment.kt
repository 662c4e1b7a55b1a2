/*
 * Builds a settings screen hosted by a base activity. On view creation it fills in the signed-in
 * user's name, first email and profile picture, and wires each settings row to open a screen,
 * mostly one settings activity told which page to load through a LOAD_SCREEN extra. It then shows
 * or hides rows in several passes, by kind of app, by the FROM_COMPONENTS flag read in onCreate,
 * and by feature checks; a later pass overrides an earlier one for the same row. The
 * default-workspace row is opened for a result that onActivityResult uses to refresh its label.
 * The dark-mode row opens a dialog whose choice is applied, stored and written back into the row's
 * label.
 */
package com.zoho.creator.a.dashboard

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.zoho.creator.a.AppShortcutsUtil
import com.zoho.creator.a.DashboardOptionsActivity
import com.zoho.creator.a.FeedbackActivity
import com.zoho.creator.a.MobileUtil
import com.zoho.creator.a.MobileUtilNew
import com.zoho.creator.a.R
import com.zoho.creator.a.SettingsActivity
import com.zoho.creator.a.ZCreatorApplication
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

class CreatorAppSettingsFragment : ZCFragment() {

    /**
     * Label inside the default-workspace row, kept as a field because onActivityResult rewrites it
     * after the workspace screen returns.
     */
    private lateinit var defaultWorkSpaceTextView : ZCCustomTextView
    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any activity that
     * is not a ZCBaseActivity throws ClassCastException there.
     */
    private lateinit var mActivity: ZCBaseActivity
    /**
     * Copied from the host intent's FROM_COMPONENTS extra and false when the extra is absent; it
     * drives several visibility choices and is forwarded to the screens this fragment opens.
     */
    private var isFromComponents : Boolean = false
    companion object {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onViewCreated, so both fields are ready by the time the click
        // listeners below read them.
        mActivity = requireActivity() as ZCBaseActivity
        isFromComponents = mActivity.intent.getBooleanExtra("FROM_COMPONENTS", false)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.sub_layout_for_settings_screen, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val settingsScreenUserDisplayName: ZCCustomTextView =
            view.findViewById(R.id.settings_screen_User_Display_Name)

        val settingsScreenUserEmail: ZCCustomTextView =
            view.findViewById(R.id.settings_screen_User_Email)

        val settingsScreenUserImg: ImageView = view.findViewById(R.id.settings_screen_User_Image)

        val rateUsLayout: LinearLayout = view.findViewById(R.id.setting_screen_rateus_layout)

        val darkModeLayout: LinearLayout = view.findViewById(R.id.setting_screen_app_theme_config_layout)
        val appThemeInfoTextView: ZCCustomTextView = view.findViewById(R.id.settings_screen_app_theme_info_textView)


        // The rate-us row keeps its layout visibility unless this block hides it: for customer
        // portal apps, for individual mobile apps, or when no app list cache is available. A
        // ZCException from any of these checks also hides it.
        try {
            if (ZCBaseUtil.isCustomerPortalApp(mActivity)) {
                rateUsLayout.visibility = View.GONE
            } else if (ZCBaseUtil.isIndividualMobileCreatorApp(mActivity)) {
                rateUsLayout.visibility = View.GONE
            } else {
                if (!ZOHOCreator.zcAppRepository.isAppListCacheAvailable(null)) {
                    rateUsLayout.visibility = View.GONE
                }
            }
        } catch (zce: ZCException) {
            Log.e("Settings Fragment", zce.message?:"")

            rateUsLayout.visibility = View.GONE
        }



        // With no current user only the placeholder image is set, and the name and email views
        // keep their layout defaults.
        val zcUser: ZOHOUser? = ZOHOCreator.getCurrentUser()
        if (zcUser != null) {
            settingsScreenUserDisplayName.setText(zcUser.displayName)

            // Only the first address is shown; an empty list leaves the email view unchanged.
            if (zcUser.emailAddresses.size > 0) {
                settingsScreenUserEmail.setText(zcUser.emailAddresses.get(0))
                // An address containing this domain suffix hides rate-us even when the checks
                // above left it visible.
                if (zcUser.emailAddresses.get(0).contains("@customer-portal.example")) {
                    rateUsLayout.visibility = View.GONE
                }
            }

            val bitMap: Bitmap? = ZOHOUser.getProfilePicImage()
            if (bitMap != null) {
                settingsScreenUserImg.setImageBitmap(bitMap)
            } else {
                settingsScreenUserImg.setImageResource(R.drawable.ic_dummy_profile)
            }
        } else {
            settingsScreenUserImg.setImageResource(R.drawable.ic_dummy_profile)
        }

        val llAppShortcuts: LinearLayout = view.findViewById(R.id.setting_screen_shortcuts_layout)
        // The shortcuts row is made visible and clickable only when the feature check passes; the
        // app-type block further down can hide it again.
        if (AppShortcutsUtil.isNougatAppShortcutFeaturesEnabled()) {
            llAppShortcuts.visibility = View.VISIBLE
            llAppShortcuts.setOnClickListener {
                // LOAD_SCREEN selects which page SettingsActivity shows; the privacy, workspace,
                // passcode and about rows use the same pattern with other values.
                val intent = Intent(mActivity, SettingsActivity::class.java)
                intent.putExtra(
                    "LOAD_SCREEN",
                    "settings_shortcuts_default"
                )
                startActivity(intent)
            }
        }

        val settingsOfflineSetupLayout = view.findViewById<LinearLayout>(R.id.settings_offline_setup_layout)
        val offlineSetupLabelTextView =
            view.findViewById<ZCCustomTextView>(R.id.settings_offline_setup_label_text_view)

        settingsOfflineSetupLayout.setOnClickListener {
            startActivity(DashboardOptionsActivity.getIntentForOffline(context))
            // Clears, 500 ms after launching offline setup, the new-feature badge that the end of
            // onViewCreated may have drawn on this label.
            offlineSetupLabelTextView.postDelayed({
                offlineSetupLabelTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
            },500)
        }

        val settingPrivacyScreenLayout: LinearLayout =
            view.findViewById(R.id.settings_screen_privacy_settings_layout)
        settingPrivacyScreenLayout.setOnClickListener {
            val intent = Intent(mActivity, SettingsActivity::class.java)
            intent.putExtra(
                "LOAD_SCREEN",
                "settings_privacy"
            )
            // Only the last branch adds IS_DASHBOARD_THEME, so work apps opened from components,
            // customer portal apps and individual mobile apps open the privacy page without it.
            if (isFromComponents && MobileUtil.isWorkApp()) {

            } else if (ZCBaseUtil.isCustomerPortalApp(mActivity)) {

            } else if (ZCBaseUtil.isIndividualMobileCreatorApp(mActivity)) {

            } else {
                intent.putExtra("IS_DASHBOARD_THEME", true)
            }

            startActivity(intent)
        }


        val settingsFeedbackLayout: LinearLayout =
            view.findViewById(R.id.setting_screen_feedback_layout)
        settingsFeedbackLayout.setOnClickListener {
            ZOHOCreator.addJAnalyticsEvent(17004)
            val intent = Intent(mActivity, FeedbackActivity::class.java)
            // The feedback screen gets the dashboard theme only when this screen was not opened
            // from components.
            intent.putExtra("IS_DASHBOARD_THEME", !isFromComponents)

            startActivity(intent)
        }


        val settingsDefaultWorkspaceLayout: LinearLayout =
            view.findViewById(R.id.settings_screen_default_workspace_layout)
        defaultWorkSpaceTextView = settingsDefaultWorkspaceLayout.findViewById(R.id.settings_screen_default_workspace_text_layout)
        settingsDefaultWorkspaceLayout.setOnClickListener {
            val intent = Intent(mActivity, SettingsActivity::class.java)
            intent.putExtra(
                "LOAD_SCREEN",
                "settings_default_workspace"
            )
            intent.putExtra("FROM_COMPONENTS", isFromComponents)
            // Request code 1000 must match the check in onActivityResult, which refreshes the
            // workspace label only on RESULT_OK.
            startActivityForResult(intent,1000)
        }
        // In components mode the label is left unfilled, because the block further down hides the
        // whole workspace row in that case.
        if (!isFromComponents){
            val defaultWorkSpace = ZOHOCreator.workSpaceRepository.getDefaultWorkSpace()
            if (defaultWorkSpace == null) {
                defaultWorkSpaceTextView.visibility = View.GONE
            }else{
                defaultWorkSpaceTextView.text=defaultWorkSpace.name
            }
        }


        val settingsPasscodeLayout: LinearLayout =
            view.findViewById(R.id.settings_screen_passcode_layout)
        settingsPasscodeLayout.setOnClickListener {
            val intent = Intent(mActivity, SettingsActivity::class.java)
            intent.putExtra(
                "LOAD_SCREEN",
                "settings_passcode"
            )

            intent.putExtra("FROM_COMPONENTS", isFromComponents)
            startActivity(intent)
        }


        val settingsAboutLayout: LinearLayout =
            view.findViewById(R.id.setting_screen_about_layout)
        settingsAboutLayout.setOnClickListener {
            val intent = Intent(mActivity, SettingsActivity::class.java)
            intent.putExtra(
                "LOAD_SCREEN",
                "settings_about"
            )

            intent.putExtra("FROM_COMPONENTS", isFromComponents)
            startActivity(intent)
        }

        rateUsLayout.setOnClickListener {
            ZOHOCreator.addJAnalyticsEvent(17002)
            try {
                val rateUsIntent = Intent(Intent.ACTION_VIEW)
                // The market: scheme opens a store app. When no activity handles it,
                // ActivityNotFoundException leads to the web store page, offered through a
                // chooser.
                rateUsIntent.data = Uri.parse("market://details?id=" + mActivity.packageName)
                startActivity(rateUsIntent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                val rateUsIntent = Intent(Intent.ACTION_VIEW)
                rateUsIntent.data =
                    Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.packageName)
                startActivity(
                    Intent.createChooser(
                        rateUsIntent,
                        mActivity.getString(R.string.generalinfo_choosermessage_choosetocompleteaction)
                    )
                )
            }
        }

        // Filled once here from the current night mode, then refreshed by the dialog after every
        // choice.
        setTextToAppThemeInfo(appThemeInfoTextView)

        darkModeLayout.setOnClickListener {
            showDialogToChooseDarkModePreference(appThemeInfoTextView)
        }


        val settingsSignOutLayout: LinearLayout =
            view.findViewById(R.id.setting_screen_signout_layout)
        settingsSignOutLayout.setOnClickListener {
            MobileUtil.signOut(mActivity, false)
        }

        //shake Feedback UI
        val settingsShakeFeedbackLayout: LinearLayout =
            view.findViewById(R.id.setting_screen_shake_feedback_layout)
        // Without an accelerometer the row is hidden and the switch is never wired; the
        // bookings-service branch below can still make the row visible.
        if (ZCreatorApplication.delegate.isAccerlerometerAvailable()) {
            settingsShakeFeedbackLayout.visibility = View.VISIBLE

            val sfSwtich: SwitchCompat = view.findViewById(R.id.shakeFeedbackSwitch)
            if (isFromComponents) {
                // The switch is tinted with the theme color only in components mode; otherwise it
                // keeps its default colors.
                ZCBaseUtil.setColorToSwitch(mActivity,sfSwtich, ZCBaseUtil.getThemeColor(mActivity))
            }
            // Mode 0 is Context.MODE_PRIVATE. A preference that was never written reads as false,
            // so the switch starts off.
            val sfSharedPreferences = mActivity.getApplicationContext()
                .getSharedPreferences("SHAKE_FEEDBACK_PREFERENCES", 0)
            sfSwtich.isChecked =
                sfSharedPreferences.getBoolean("IS_SHAKE_FEEDBACK_ENABLED", false)

            // Clicks go to the whole row, which toggles the switch before reading it, so isChecked
            // is already the new state. Enabling writes true, tells the application delegate and
            // registers the activity's shake listener; disabling does the reverse. apply() saves
            // to disk asynchronously.
            settingsShakeFeedbackLayout.setOnClickListener {

                sfSwtich.toggle()
                val isChecked = sfSwtich.isChecked
                if (isChecked) {
                    val sfEditor = sfSharedPreferences.edit()
                    sfEditor.putBoolean(
                        "IS_SHAKE_FEEDBACK_ENABLED",
                        true
                    );
                    sfEditor.apply()
                    ZCreatorApplication.delegate.setShakeFeedbackEnabled(true)
                    mActivity.registerShakeFeedbackListener()
                    onResume()
                } else {
                    val sfEditor = sfSharedPreferences.edit()
                    sfEditor.putBoolean(
                        "IS_SHAKE_FEEDBACK_ENABLED",
                        false
                    );
                    sfEditor.apply()
                    ZCreatorApplication.delegate.setShakeFeedbackEnabled(false)
                    mActivity.unRegisterShakeFeedbackListener()
                }
            }
        } else {
            settingsShakeFeedbackLayout.visibility = View.GONE
        }



        // The badge is drawn only the first time: the flag is stored right away, so the next time
        // this view is built there is no badge, even if the row was never tapped. The padding is
        // 10 dp in pixels; at density 3.0 that is 30 px.
        if (!MobileUtil.isOfflineSetupFlowNotified(mActivity)) {
            offlineSetupLabelTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity,R.drawable.dashboard_settings_new_feature_notification_drawable),null,null,null)
            offlineSetupLabelTextView.setCompoundDrawablePadding((10*mActivity.resources.displayMetrics.density).toInt())
            MobileUtil.setOfflineSetupFlowNotified(mActivity)
        }

        // Each row gets a ripple background; this does not change visibility or listeners.
        settingsPasscodeLayout.background = ZCBaseUtil.getRippleDrawable(null)
        settingsDefaultWorkspaceLayout.background = ZCBaseUtil.getRippleDrawable(null)
        settingsAboutLayout.background = ZCBaseUtil.getRippleDrawable(null)
        llAppShortcuts.background = ZCBaseUtil.getRippleDrawable(null)
        settingPrivacyScreenLayout.background = ZCBaseUtil.getRippleDrawable(null)
        rateUsLayout.background = ZCBaseUtil.getRippleDrawable(null)
        settingsFeedbackLayout.background = ZCBaseUtil.getRippleDrawable(null)
        settingsSignOutLayout.background = ZCBaseUtil.getRippleDrawable(null)
        settingsShakeFeedbackLayout.background = ZCBaseUtil.getRippleDrawable(null)
        darkModeLayout.background = ZCBaseUtil.getRippleDrawable(null)

        // In a standard app only work apps are adjusted: the offline row is hidden when offline
        // components are unsupported, and shortcuts are hidden in components mode.
        if (!ZCBaseUtil.isCustomerPortalApp(mActivity) && !ZCBaseUtil.isIndividualMobileCreatorApp(mActivity)) {
            if (MobileUtil.isWorkApp()) {
                if (!MobileUtil.isOfflineComponentsSupported()){
                    settingsOfflineSetupLayout.visibility = View.GONE
                }
                if (isFromComponents){
                    llAppShortcuts.visibility = View.GONE
                }
            }
        } else {
            // Portal and individual apps: privacy is hidden for customized portal apps and for
            // individual apps that are not the bookings service. About and shortcuts are always
            // hidden. The bookings service shows rate-us, passcode and shake feedback again and
            // hides offline setup; in every other case rate-us is hidden, whatever the earlier
            // checks decided.
            val isBookingsService = ZOHOCreator.isBookingsService()
            if (ZCreatorApplication.isCustomizedPortalApp || (ZCBaseUtil.isIndividualMobileCreatorApp(mActivity) && !isBookingsService)) {
                settingPrivacyScreenLayout.visibility = View.GONE
            }
            settingsAboutLayout.visibility = View.GONE
            llAppShortcuts.visibility = View.GONE

            if (isBookingsService){
                rateUsLayout.visibility = View.VISIBLE
                settingsPasscodeLayout.visibility = View.VISIBLE
                settingsShakeFeedbackLayout.visibility = View.VISIBLE
                settingsOfflineSetupLayout.visibility = View.GONE
            } else {
                rateUsLayout.visibility = View.GONE
            }

            val currentApplication = ZOHOCreator.getCurrentApplication()
            // A null current application leaves the offline row as it was; only an application
            // known not to support offline hides it.
            if (currentApplication != null && !currentApplication.isOfflineSupported) {
                settingsOfflineSetupLayout.visibility = View.GONE
            }
        }

        // The workspace row is hidden in components mode, or when there is no default workspace or
        // it has no id; the label fill above checks only for null.
        if (isFromComponents){
            settingsDefaultWorkspaceLayout.visibility = View.GONE
        }else{
            val defaultWorkSpace = ZOHOCreator.workSpaceRepository.getDefaultWorkSpace()
            if (defaultWorkSpace == null || defaultWorkSpace.workSpaceId == null) {
                settingsDefaultWorkspaceLayout.visibility = View.GONE
            }
        }
        // This runs after every block above, so the passcode row ends hidden in every case,
        // including the bookings case that set it visible.
        settingsPasscodeLayout.setVisibility(View.GONE);


        // Opened from the profile popup, the screen hides the user info header and the sign-out
        // row.
        if (mActivity.getIntent().getBooleanExtra("FROM_PROFILE_POPUP", false)) {
            val userInforParentLayout: LinearLayout =
                view.findViewById(R.id.settings_screen_User_Info_Parent_Layout)
            userInforParentLayout.visibility = View.GONE
            settingsSignOutLayout.visibility = View.GONE
        }

        // The title is set only when a fragment container is present; when it is null the call is
        // skipped.
        fragmentContainer?.setTitleText(this@CreatorAppSettingsFragment.getString(R.string.ui_label_settings))


    }

    /**
     * Maps the current default night mode to a label. Follow-system and unspecified both show the
     * system-default text. Any other mode, for example MODE_NIGHT_AUTO_BATTERY, throws
     * IllegalArgumentException.
     */
    private fun setTextToAppThemeInfo(appThemeInfoTextView: ZCCustomTextView) {
        var stringToSet : String = ""
        when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM-> {
                stringToSet =mActivity.getString(R.string.ui_label_system_default_mode)
            }
            AppCompatDelegate.MODE_NIGHT_UNSPECIFIED-> {
                stringToSet =mActivity.getString(R.string.ui_label_system_default_mode)
            }
            AppCompatDelegate.MODE_NIGHT_NO-> {
                stringToSet =mActivity.getString(R.string.ui_label_disable)
            }
            AppCompatDelegate.MODE_NIGHT_YES-> {
                stringToSet =mActivity.getString(R.string.ui_label_enable_always)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
        appThemeInfoTextView.text = stringToSet
    }

    private fun showDialogToChooseDarkModePreference(appThemeInfoTextView: ZCCustomTextView) {
        // Item order is system default, enable always, disable. checkedItem below and the choice
        // indexes in the listener both rely on this order.
        val singleItems = arrayOf<CharSequence>(mActivity.getString(R.string.ui_label_system_default_mode), mActivity.getString(R.string.ui_label_enable_always), mActivity.getString(R.string.ui_label_disable))
        var checkedItem:Int=0
        // Picks the preselected item by that order: YES gives 1, NO gives 2, follow-system or
        // unspecified give 0. Other modes throw, as in setTextToAppThemeInfo.
        when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM-> {
                checkedItem = 0
            }
            AppCompatDelegate.MODE_NIGHT_UNSPECIFIED-> {
                checkedItem = 0
            }
            AppCompatDelegate.MODE_NIGHT_NO-> {
                checkedItem = 2
            }
            AppCompatDelegate.MODE_NIGHT_YES-> {
                checkedItem = 1
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle(mActivity.getString(R.string.ui_label_dark_mode))
        builder.setSingleChoiceItems(singleItems,
            checkedItem) { dialog, choice ->


            when (choice) {
                0 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    MobileUtilNew.storeDarkModePreference(mActivity, 0)
                }

                1 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    MobileUtilNew.storeDarkModePreference(mActivity, 1)
                }

                2 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    MobileUtilNew.storeDarkModePreference(mActivity, 2)
                }
            }
            // Runs for any choice, including the one already selected, so the label always matches
            // the mode just applied before the dialog closes.
            setTextToAppThemeInfo(appThemeInfoTextView)
            dialog.dismiss()
        }

        // start the dialog and display it on screen
        builder.show()
    }

    override fun getFragmentView(): View {
        TODO("Not yet implemented")
    }

    override fun reloadComponent() {
        TODO("Not yet implemented")
    }
    /**
     * Handles only the workspace screen's result. It reads the default workspace again, hides the
     * label when there is none, and otherwise shows its name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode==1000 && resultCode==Activity.RESULT_OK){
            val defaultWorkSpace = ZOHOCreator.workSpaceRepository.getDefaultWorkSpace()

            if (defaultWorkSpace==null){

                defaultWorkSpaceTextView.visibility = View.GONE
            }
            else{
                defaultWorkSpaceTextView.text = defaultWorkSpace.name
            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
