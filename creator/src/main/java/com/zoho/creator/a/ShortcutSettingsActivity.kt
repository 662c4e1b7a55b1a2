/*
 * Lets the user choose which component an app launcher shortcut opens, in one of three modes taken
 * from the intent's SHORTCUT_MAP_TYPE: favorites, four recently accessed slots, or components
 * picked by hand from one app. onCreate turns the mode into a numeric state and starts a
 * ZCAsyncTask. doInBackground fills zcComponentList and, if shared preferences already hold a
 * mapping for SHORTCUT_ACTION_KEY, finds the component chosen before. onPostExecute binds the list
 * and wires taps that update selectedComponent and enable the done button. In the manual mode an
 * app picker popup clears the list and runs the task again with state 101, and the done button
 * hands the choice to AppShortcutsUtil and finishes with RESULT_OK.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCTaskInvoker

/**
 * Passes itself to ZCAsyncTask as the ZCTaskInvoker, so the task calls back into doInBackground
 * and onPostExecute and reads the context, crouton flag and progress and reload view ids from the
 * overrides below.
 */
class ShortcutSettingsActivity : ZCBaseActivity(), ZCTaskInvoker {

    companion object

    private var appNameChooseLayout: LinearLayout? = null
    /**
     * Replaced with a new task each time an app is picked from the popup; onBackPressed and the
     * popup cancel it if it has not finished.
     */
    private var asyncTask: ZCAsyncTask<Any>? = null
    private var chooseComponentAdapter: AdapterForChooseComponentForAppShortcuts? = null
    /**
     * Set only in state 103, when the tapped slot index has an entry in
     * recentlyAccessedComponentList; null when the slot has none.
     */
    private var recentlyAccessedComponent: AccessedComponents? = null
    private var recentlyAccessedComponentList: List<AccessedComponents>? = null
    /**
     * Matched by substring for the recently accessed and manual modes, but by exact equality for
     * FAVORITES.
     */
    private var shortcutMappingType: String? = null
    /**
     * Preset in doInBackground from the stored mapping, then replaced with the adapter's selection
     * on each tap.
     */
    private var selectedComponent: ZCComponent? = null
    private var appNameTextView: ZCCustomTextView? = null
    private var zcApplicationList: List<ZCApplication>? = null
    private var zcApplication: ZCApplication? = null
    private var componentsListView: ListView? = null
    private var noComponentsAvailableTextView: ZCCustomTextView? = null
    /**
     * Filled in doInBackground; state 102 and an app switch replace the list object instead of
     * clearing it.
     */
    private var zcComponentList: MutableList<ZCComponent> = ArrayList()
    private var doneActionLayout: RelativeLayout? = null
    /**
     * Both ids are set from onCreate and returned to the base activity, which uses them to find
     * the progress and network error views.
     */
    private var progressBarId: Int = 0
    private var reloadPageId: Int = 0
    // 100: choose components of the first app, 101: components of a picked app,
    // 102: favorite components, 103: recently accessed slots
    private var state: Int = 99
    /**
     * Key used to read both preference files, ShortcutsActionUserMappedPreferences and
     * ShortcutsIDMappingPreferences.
     */
    private var shortcutActionKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setIsActivityCanChangeToOfflineMode(false)
        // When this returns true nothing below runs, so no layout is set and asyncTask stays null.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        setContentView(R.layout.activity_mark_favorite_layout)
        shortcutMappingType = this.intent.getStringExtra("SHORTCUT_MAP_TYPE")
        shortcutActionKey = this.intent.getStringExtra("SHORTCUT_ACTION_KEY")
        var title = ""
        // SHORTCUT_MAP_TYPE must be in the intent; a null value throws here through the non-null
        // assertion.
        if (shortcutMappingType!!.contains("RECENTLY_ACCESSED_COMPONENT")) {
            title = this.getResources().getString(R.string.shortcutscreen_label_recentlyaccessedcomponent)
        } else if (shortcutMappingType == "FAVORITES") {
            title = this.getResources().getString(R.string.creatordashboard_label_Favorites)
        } else if (shortcutMappingType == "SELECT_COMPONENTS_MANUALLY") {
            title = this.getResources().getString(R.string.shortcutscreen_message_selectacomponent)
        }
        val toolBar = this.findViewById<Toolbar>(R.id.activityToolBar)
        MobileUtil.setZCThemeForDashboardTheme()
        ZCBaseUtil.setTitleBarFromTheme(this, toolBar, 4, title)
        this.setListenerForToolBarButtons(toolBar)
        this.setProgressBarId(R.id.relativelayout_progressbar)
        this.setReloadPageId(R.id.networkerrorlayout)
        appNameChooseLayout = this.findViewById(R.id.mark_Favorite_App_Choose_Layout)
        appNameTextView = this.findViewById(R.id.mark_Favorite_App_Name)
        componentsListView = this.findViewById(R.id.mark_Favorite_Components_ListView)
        noComponentsAvailableTextView = this.findViewById(R.id.mark_Favorite_No_Components_TextView)
        // Kept hidden until onPostExecute in state 100 has an app name to show.
        appNameChooseLayout!!.visibility = View.GONE
        asyncTask = ZCAsyncTask(this)
        if (shortcutMappingType == "FAVORITES") {
            state = 102
        } else if (shortcutMappingType!!.contains("RECENTLY_ACCESSED_COMPONENT")) {
            state = 103
        } else if (shortcutMappingType!!.contains("SELECT_COMPONENTS_MANUALLY")) {
            state = 100
            // Two layers build a bottom divider: the lower layer, in the bar colour, is inset from
            // the bottom by 1dp, so a strip of the divider colour shows below it. At a density of
            // 2.75 the inset is 2.75 truncated to 2 pixels.
            val topGradientDrawable = GradientDrawable()
            topGradientDrawable.setColor(ContextCompat.getColor(this, R.color.dashboard_add_favorites_top_bar_divider_bg_color))
            val bottomGradientDrawable = GradientDrawable()
            bottomGradientDrawable.setColor(ContextCompat.getColor(this, R.color.dashboard_add_favorites_top_bar_bg_color))
            val backGroundDrawable = LayerDrawable(arrayOf<Drawable>(topGradientDrawable, bottomGradientDrawable))
            backGroundDrawable.setLayerInset(1, 0, 0, 0, (1 * this.getResources().displayMetrics.density).toInt())
            ZCBaseUtilKt.applyTintIfDarkMode(this, backGroundDrawable, R.color.five_percent_white)
            appNameChooseLayout!!.background = backGroundDrawable
            // Only the manual mode gets the popup, because only state 100 loads zcApplicationList.
            appNameChooseLayout!!.setOnClickListener { _: View ->
                getPopUpWindowForAppList(appNameChooseLayout)
            }
        }
        asyncTask!!.executeOnCustomSerialExecutor()
    }

    @Throws(ZCException::class, CloneNotSupportedException::class)
    override fun doInBackground() {
        // Keeps a reference to the current list; in states 100 and 101 components are added to it
        // in place.
        val componentList = zcComponentList
        if (state == 100) {
            // An empty app list leaves zcApplication null, so no sections load and onPostExecute
            // shows the no apps message.
            zcApplicationList = ZOHOCreator.getApplicationListSync(true)
            if (!zcApplicationList!!.isEmpty()) {
                zcApplication = zcApplicationList!!.get(0)
            }
        }
        if (state == 100 || state == 101) {
            if (zcApplication != null) {
                val sectionList = ZOHOCreator.getSectionListSync(zcApplication!!, true)
                for (section in sectionList) {
                    for (component in section.components) {
                        // Writes the selected app's name into each component's zcApp before the
                        // component is added.
                        component.zcApp.appName = zcApplication!!.appName
                        componentList.add(component)
                    }
                }
            }
        }
        else if (state == 102) {
            // Replaces the list, so anything added earlier is dropped.
            zcComponentList = ZOHOCreator.recordDBHelper!!.getFavoriteComponentsList()
        }
        else if (state == 103) {
            recentlyAccessedComponentList = MobileUtil.getRecentlyVisited(this)
            // Adds four placeholder slots with link names RECENTLY_ACCESSED_COMPONENT_1 to _4 and
            // labels made by formatting the slot number; slot n lines up with index n-1 of
            // recentlyAccessedComponentList.
            zcComponentList.add(ZCComponent("", "", null, this.getResources().getString(R.string.shortcutscreen_label_recentlyaccessedcomponentnumber, "1"), "RECENTLY_ACCESSED_COMPONENT_1", -1))
            zcComponentList.add(ZCComponent("", "", null, this.getResources().getString(R.string.shortcutscreen_label_recentlyaccessedcomponentnumber, "2"), "RECENTLY_ACCESSED_COMPONENT_2", -1))
            zcComponentList.add(ZCComponent("", "", null, this.getResources().getString(R.string.shortcutscreen_label_recentlyaccessedcomponentnumber, "3"), "RECENTLY_ACCESSED_COMPONENT_3", -1))
            zcComponentList.add(ZCComponent("", "", null, this.getResources().getString(R.string.shortcutscreen_label_recentlyaccessedcomponentnumber, "4"), "RECENTLY_ACCESSED_COMPONENT_4", -1))
        }
        val shortcutMappedData = this.getSharedPreferences("ShortcutsActionUserMappedPreferences", Context.MODE_PRIVATE).getString(shortcutActionKey, null)
        // A stored mapping counts only if its text contains the current mode string, so a mapping
        // saved under another mode does not preselect anything.
        if (shortcutMappedData != null && shortcutMappedData.contains(shortcutMappingType!!)) {
            if (state == 103) {
                // In this mode the stored value is compared with the placeholders' link names, so
                // a stored RECENTLY_ACCESSED_COMPONENT_2 preselects the second slot.
                val recentComponentLinkName = this.getSharedPreferences("ShortcutsActionUserMappedPreferences", Context.MODE_PRIVATE).getString(shortcutActionKey, null)
                if (recentComponentLinkName != null) {
                    for (zcComponent in zcComponentList) {
                        if (zcComponent.componentLinkName == recentComponentLinkName) {
                            selectedComponent = zcComponent
                            break
                        }
                    }
                }
            } else {
                // Other modes use a second preference file mapping the key to an id, which
                // recordDBHelper resolves to shortcut info; the assertion throws if no record
                // exists for that id.
                val mapId = this.getSharedPreferences("ShortcutsIDMappingPreferences", Context.MODE_PRIVATE).getString(shortcutActionKey, null)
                if (mapId != null) {
                    val shortcutInfoObj = ZOHOCreator.recordDBHelper!!.getAppShortcutInfo(mapId)!!
                    for (zcComponent in zcComponentList) {
                        // A component matches only if owner, app link name, component link name
                        // and environment all agree; the first match wins.
                        if (zcComponent.appOwner == shortcutInfoObj.appOwner && zcComponent.appLinkName == shortcutInfoObj.appLinkName
                                && zcComponent.componentLinkName == shortcutInfoObj.compLinkName && zcComponent.zcApp.currentEnvironment == shortcutInfoObj.environment) {
                            selectedComponent = zcComponent
                            break
                        }
                    }
                }
            }
        }
    }

    override fun onPostExecute() {
        // Only state 100 shows the app chooser, because that is the one path where the first app
        // was picked automatically.
        if (state == 100 && zcApplication != null) {
            appNameTextView!!.text = zcApplication!!.appName
            appNameChooseLayout!!.visibility = View.VISIBLE
        }
        // The empty message is picked by case: state 102 means no favorites, a null zcApplication
        // means no apps, otherwise the chosen app has no components.
        if (state == 100 || state == 101 || state == 102) {
            if (zcComponentList.size > 0) {
                noComponentsAvailableTextView!!.visibility = View.GONE
                componentsListView!!.visibility = View.VISIBLE
                chooseComponentAdapter = AdapterForChooseComponentForAppShortcuts(this, zcComponentList, selectedComponent)
                componentsListView!!.adapter = chooseComponentAdapter
                // Each tap toggles the row and reads back whatever the adapter reports as
                // selected; the done button is enabled after any tap.
                componentsListView!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position: Int, _ ->
                    chooseComponentAdapter!!.toggle(position)
                    selectedComponent = chooseComponentAdapter!!.getSelectedComponent()
                    setDoneLayoutEnabled(true)
                }
            } else {
                noComponentsAvailableTextView!!.visibility = View.VISIBLE
                if (state == 102) {
                    noComponentsAvailableTextView!!.text = getResources().getString(R.string.favouritescreen_label_nofavorites)
                } else if (zcApplication == null) {
                    noComponentsAvailableTextView!!.text = getResources().getString(R.string.creatordashboard_message_noapps)
                } else {
                    noComponentsAvailableTextView!!.text = getResources().getString(R.string.sectionlist_nocomponents)
                }
            }
        }
        else if (state == 103) {
            // No empty check here, because state 103 always adds four slots.
            noComponentsAvailableTextView!!.visibility = View.GONE
            componentsListView!!.visibility = View.VISIBLE
            chooseComponentAdapter = AdapterForChooseComponentForAppShortcuts(this, zcComponentList, selectedComponent)
            componentsListView!!.adapter = chooseComponentAdapter
            componentsListView!!.onItemClickListener = AdapterView.OnItemClickListener { _, _, position: Int, _ ->
                chooseComponentAdapter!!.toggle(position)
                selectedComponent = chooseComponentAdapter!!.getSelectedComponent()
                // A slot with no recorded entry gives null: with two recent entries, tapping slot
                // 3 (position 2) sets recentlyAccessedComponent to null.
                if (position < recentlyAccessedComponentList!!.size) {
                    recentlyAccessedComponent = recentlyAccessedComponentList!!.get(position)
                } else {
                    recentlyAccessedComponent = null
                }
                setDoneLayoutEnabled(true)
            }
        }
    }

    override fun getProgressBarId(): Int {
        return progressBarId
    }

    fun setProgressBarId(progressId: Int) {
        this.progressBarId = progressId
    }

    override fun getReloadPageId(): Int {
        return reloadPageId
    }

    fun setReloadPageId(reloadId: Int) {
        this.reloadPageId = reloadId
    }

    /**
     * Wires the toolbar's back and done layouts; the done action depends on the fields set by the
     * list taps.
     */
    fun setListenerForToolBarButtons(customTitleBar: Toolbar) {
        val backArrowLayout: RelativeLayout = customTitleBar.findViewById(R.id.backCancelActionLayout)
        doneActionLayout = customTitleBar.findViewById(R.id.doneActionLayout)
        backArrowLayout.setOnClickListener { _: View ->
            onBackPressed()
        }
        // Done starts dimmed and disabled until a list row is tapped.
        setDoneLayoutEnabled(false)
        doneActionLayout!!.setOnClickListener { _: View ->
            var actionKeyData: String? = null
            var zcComponent: ZCComponent? = null
            // In the recently accessed mode the action data is the slot's link name and the
            // component is rebuilt from the recorded entry, with -1 as its last argument like the
            // placeholders; in other modes the action data is the mode string itself.
            if (shortcutMappingType!!.contains("RECENTLY_ACCESSED_COMPONENT")) {
                if (recentlyAccessedComponent != null) {
                    zcComponent = ZCComponent(recentlyAccessedComponent!!.appOwner, recentlyAccessedComponent!!.appLinkName, recentlyAccessedComponent!!.componentType,
                            recentlyAccessedComponent!!.componentName, recentlyAccessedComponent!!.componentLinkName, -1)
                }
                // Relies on selectedComponent being set, either preselected or by a tap.
                actionKeyData = selectedComponent!!.componentLinkName
            } else {
                actionKeyData = shortcutMappingType
                if (selectedComponent != null) {
                    zcComponent = selectedComponent
                }
            }
            // The shortcut is registered before the result is set and the activity closes.
            AppShortcutsUtil.addAppShortcutsToAppLauncher(this, shortcutActionKey, actionKeyData, zcComponent)
            setResult(Activity.RESULT_OK)
            finish()
        }
        doneActionLayout!!.isEnabled = false
    }

    private fun setDoneLayoutEnabled(isEnable: Boolean) {
        doneActionLayout!!.isEnabled = isEnable
        // A disabled button is drawn at 54% opacity.
        doneActionLayout!!.alpha = if (isEnable) 1f else 0.54f
    }

    override fun onBackPressed() {
        // A load still running is cancelled so it does not call back after the activity is gone.
        if (asyncTask != null) {
            if (asyncTask!!.status != AsyncTask.Status.FINISHED) {
                asyncTask!!.cancel(true)
            }
        }
        super.onBackPressed()
    }

    /**
     * Lists app names in the order of zcApplicationList, so a tapped position indexes the same
     * app.
     */
    private fun getPopUpWindowForAppList(viewToAnchorPopUp: LinearLayout?): PopupWindow {
        val display = windowManager.defaultDisplay
        val screenWidth = display.width
        val screenHeight = display.height
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popUpLayout = inflater.inflate(R.layout.spinnerlayout, null)
        val popupListView_choose_app: ListView = popUpLayout.findViewById(R.id.spinnerlistView)
        val data = ArrayList<String>()
        for (i in zcApplicationList!!.indices) {
            // Every app must have a name; a null appName throws here.
            data.add(zcApplicationList!![i].appName!!)
        }

        if (com.zoho.creator.framework.model.ZCTheme.isDarkThemeApplied()) {
            popupListView_choose_app.divider = ColorDrawable(ContextCompat.getColor(this, R.color.twelve_percent_white))
        }
        popupListView_choose_app.adapter = ArrayAdapter(this, R.layout.layout_for_mark_favorite_choose_app_popup, R.id.mark_Favorite_Choose_App_Popup_TextView, data)
        val popUpWindow = ZCBaseUtilKt.showDefaultPopupWindow(this, popUpLayout, viewToAnchorPopUp!!, R.drawable.popupwindow_bg_bottom_corners_only, R.color.transparent)
        // Switching apps cancels any pending load, clears the list and adapter, moves to state 101
        // with the picked app, and starts a fresh task before closing the popup.
        popupListView_choose_app.onItemClickListener = AdapterView.OnItemClickListener { _, _, position: Int, _ ->
            if (asyncTask != null) {
                if (asyncTask!!.status != AsyncTask.Status.FINISHED) {
                    asyncTask!!.cancel(true)
                }
            }
            // The list is replaced and the adapter detached before reloading. Without this, state
            // 101 would append the new app's components to the old ones.
            zcComponentList = ArrayList()
            if (componentsListView != null) {
                if (chooseComponentAdapter != null) {
                    // The adapter is told the list changed, then detached from the ListView before
                    // the new list is loaded.
                    chooseComponentAdapter!!.notifyDataSetChanged()
                    chooseComponentAdapter = null
                }
                componentsListView!!.adapter = null
            }
            noComponentsAvailableTextView!!.visibility = View.GONE
            // State 101 skips reloading the app list and the auto-pick of the first app in
            // doInBackground.
            state = 101
            zcApplication = zcApplicationList!!.get(position)
            appNameTextView!!.text = zcApplication!!.appName
            asyncTask = ZCAsyncTask(this)
            asyncTask!!.executeOnCustomSerialExecutor()
            popUpWindow.dismiss()
        }
        return popUpWindow
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * Returning false tells the task invoker contract not to show a crouton.
     */
    override fun getShowCrouton(): Boolean {
        return false
    }

    /**
     * Left empty; onCreate already turns off switching this screen to offline mode.
     */
    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {}
}
