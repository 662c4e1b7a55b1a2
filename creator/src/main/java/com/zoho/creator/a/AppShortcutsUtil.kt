/*
 * Builds launcher shortcuts that open the splash screen with application and component extras.
 * User mappings live in two preference files: action key to action data, and action key to the
 * database key of a saved component. initializeAppShortcuts rebuilds the whole dynamic set from
 * these. Recent slots are resolved against the accessed-components list at build time.
 * addAppShortcutsToAppLauncher must save the mapping before that rebuild.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent

/**
 * Launcher shortcuts. An app pinned from the dashboard, and each shortcut action the user mapped
 * in settings (a chosen or favourite component, or the n-th recently opened one), opens the splash
 * screen with the application (and component) to go on to once signed in.
 */
object AppShortcutsUtil {

    /**
     * Maps each shortcut action key to its data, either a recent slot or a plain value.
     */
    private const val MAPPED_PREFERENCES = "ShortcutsActionUserMappedPreferences"
    /**
     * Maps an action key to the key under which its component is stored in the records database;
     * here the two are always the same string.
     */
    private const val ID_PREFERENCES = "ShortcutsIDMappingPreferences"
    /**
     * The number after this prefix is a 1-based position in the recently accessed list.
     */
    private const val RECENT_SLOT = "RECENTLY_ACCESSED_COMPONENT_"

    /**
     * Dynamic launcher shortcuts need API 25 (N_MR1).
     */
    @JvmStatic
    fun isNougatAppShortcutFeaturesEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1

    /** The launch intent of a shortcut: the splash screen, told which application (and component) to open. */
    private fun getShortcutIntent(context: Context, appOwner: String?, appLinkName: String?, appName: String?, compLinkName: String?): Intent {
        val intent = Intent(context, SplashScreen::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.putExtra("APP_OWNER", appOwner)
        intent.putExtra("APP_LINK_NAME", appLinkName)
        intent.putExtra("APP_NAME", appName)
        // The component extra is added only when given, so a pinned application opens with just
        // the application extras.
        compLinkName?.let { intent.putExtra("COMP_LINK_NAME", it) }
        return intent
    }

    @JvmStatic
    fun pinApplicationToLauncher(activity: Activity?, application: ZCApplication, bitmap: Bitmap, view: View) {
        activity ?: return
        // The id comes from the owner and link name, so pinning the same application again reuses
        // one id.
        val shortcut = ShortcutInfoCompat.Builder(activity, "APP_" + application.appOwner + "_" + application.appLinkName)
            .setShortLabel(application.appName ?: "")
            .setIcon(IconCompat.createWithBitmap(bitmap))
            .setIntent(getShortcutIntent(activity, application.appOwner, application.appLinkName, application.appName, null))
            .build()
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null)
    }

    /** Keeps the user's mapping of a shortcut action and puts the shortcut on the launcher. */
    @JvmStatic
    fun addAppShortcutsToAppLauncher(activity: Activity, shortcutActionKey: String?, actionKeyData: String?, component: ZCComponent?) {
        // A null action key stores nothing and skips the rebuild.
        shortcutActionKey ?: return
        activity.getSharedPreferences(MAPPED_PREFERENCES, Context.MODE_PRIVATE).edit().putString(shortcutActionKey, actionKeyData).apply()
        // Recent slots are looked up again at every rebuild, so only a fixed component is saved to
        // the database.
        if (component != null && actionKeyData?.startsWith(RECENT_SLOT) != true) {
            (MobileUtil.initializeAndGetZCRecordsDBHelper(activity) as RecordsDBHelper).setAppShortcutInfo(shortcutActionKey, component)
            activity.getSharedPreferences(ID_PREFERENCES, Context.MODE_PRIVATE).edit().putString(shortcutActionKey, shortcutActionKey).apply()
        }
        initializeAppShortcuts(activity)
    }

    /** Puts every mapped shortcut action on the launcher, resolving recent slots to the components opened last. */
    @JvmStatic
    fun initializeAppShortcuts(activity: Activity) {
        if (!isNougatAppShortcutFeaturesEnabled()) return
        val recordsDBHelper = MobileUtil.initializeAndGetZCRecordsDBHelper(activity) as RecordsDBHelper
        val idPreferences = activity.getSharedPreferences(ID_PREFERENCES, Context.MODE_PRIVATE)
        val shortcuts = ArrayList<ShortcutInfoCompat>()
        for ((actionKey, data) in activity.getSharedPreferences(MAPPED_PREFERENCES, Context.MODE_PRIVATE).all) {
            val intent: Intent
            val label: String
            if (data is String && data.startsWith(RECENT_SLOT)) {
                // Example: "RECENTLY_ACCESSED_COMPONENT_2" gives index 1, the second accessed
                // component. When fewer components were accessed, the shortcut is left out.
                val recent = recordsDBHelper.getAccessedComponents().getOrNull(data.removePrefix(RECENT_SLOT).toInt() - 1) ?: continue
                intent = getShortcutIntent(activity, recent.appOwner, recent.appLinkName, recent.appName, recent.componentLinkName)
                label = recent.componentName
            } else {
                // A mapping with no id entry or no saved info is left out. Its label is the
                // component link name, and no application name is passed.
                val info = idPreferences.getString(actionKey, null)?.let { recordsDBHelper.getAppShortcutInfo(it) } ?: continue
                intent = getShortcutIntent(activity, info.appOwner, info.appLinkName, null, info.compLinkName)
                label = info.compLinkName
            }
            shortcuts.add(ShortcutInfoCompat.Builder(activity, actionKey).setShortLabel(label).setIntent(intent).build())
        }
        // setDynamicShortcuts replaces the entire set, so shortcuts no longer mapped disappear.
        ShortcutManagerCompat.setDynamicShortcuts(activity, shortcuts)
    }

    @JvmStatic
    fun removeAllShortcuts(context: Context) {
        // Clearing both preference files as well means a later rebuild produces no shortcuts.
        ShortcutManagerCompat.removeAllDynamicShortcuts(context)
        context.getSharedPreferences(MAPPED_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply()
        context.getSharedPreferences(ID_PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
