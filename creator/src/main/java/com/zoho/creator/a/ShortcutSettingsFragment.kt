/*
 * One ListView serves both screens, and onResume picks which one to fill from the arguments,
 * rebuilding the adapter every time. Each screen sets a click listener that turns a row position
 * into an intent, so each label list and its key list must stay in the same order. The default
 * screen opens SettingsActivity again with the mapping-screen extras this fragment reads. The
 * mapping screen passes the chosen map type and action key on to ShortcutSettingsActivity.
 */
package com.zoho.creator.a

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zoho.creator.ui.base.ZCFragment

/**
 * Launcher shortcut settings. The default screen lists the shortcut actions with what each opens;
 * an action's mapping screen (SHORTCUT_ACTION_KEY) offers what it can open: a component chosen by
 * hand, a favourite or a recently accessed component, each chosen in ShortcutSettingsActivity.
 */
class ShortcutSettingsFragment : ZCFragment() {

    private var listView: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listView = ListView(inflater.context)
        this.listView = listView
        return listView
    }

    /**
     * Rebuilding on every resume makes a mapping saved on another screen show up on return.
     */
    override fun onResume() {
        super.onResume()
        val context = requireContext()
        val actionKey = arguments?.getString("SHORTCUT_ACTION_KEY")
        // Both the mapping LOAD_SCREEN and an action key are needed; if either is missing, the
        // action list is shown instead.
        if (arguments?.getString("LOAD_SCREEN") == "settings_shortcuts_actionmapping" && actionKey != null) {
            showMappingTypes(context, actionKey)
        } else {
            showActions(context)
        }
    }

    private fun showActions(context: Context) {
        val mappedPreferences = context.getSharedPreferences("ShortcutsActionUserMappedPreferences", Context.MODE_PRIVATE)
        // Row text is the numbered shortcut label plus the saved mapping: for example, the second
        // key mapped to "Orders" reads as label 2 followed by " · Orders". An unmapped key shows
        // only its label.
        val labels = ACTION_KEYS.mapIndexed { index, key ->
            getString(R.string.shortcutscreen_label_shortcutnumber, (index + 1).toString()) + (mappedPreferences.getString(key, null)?.let { " · $it" } ?: "")
        }
        listView?.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, labels)
        listView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val intent = Intent(context, SettingsActivity::class.java)
            intent.putExtra("LOAD_SCREEN", "settings_shortcuts_actionmapping")
            intent.putExtra("SHORTCUT_ACTION_KEY", ACTION_KEYS[position])
            startActivity(intent)
        }
    }

    private fun showMappingTypes(context: Context, actionKey: String) {
        // The order must match MAPPING_TYPES: row 0 maps to SELECT_COMPONENTS_MANUALLY, row 1 to
        // FAVORITES and row 2 to RECENTLY_ACCESSED_COMPONENT.
        val labels = listOf(getString(R.string.shortcutscreen_message_selectacomponent), getString(R.string.creatordashboard_label_Favorites),
            getString(R.string.shortcutscreen_label_recentlyaccessedcomponent))
        listView?.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, labels)
        listView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val intent = Intent(context, ShortcutSettingsActivity::class.java)
            intent.putExtra("SHORTCUT_MAP_TYPE", MAPPING_TYPES[position])
            intent.putExtra("SHORTCUT_ACTION_KEY", actionKey)
            startActivity(intent)
        }
    }

    override fun getFragmentView(): View? = listView

    override fun reloadComponent() {}

    private companion object {
        val ACTION_KEYS = listOf("SHORTCUT_ACTION_1", "SHORTCUT_ACTION_2", "SHORTCUT_ACTION_3", "SHORTCUT_ACTION_4")
        val MAPPING_TYPES = listOf("SELECT_COMPONENTS_MANUALLY", "FAVORITES", "RECENTLY_ACCESSED_COMPONENT")
    }
}
