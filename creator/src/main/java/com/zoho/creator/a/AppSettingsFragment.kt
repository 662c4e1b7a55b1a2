package com.zoho.creator.a

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.zoho.creator.a.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * The current application's languages (its translation): the chosen one is kept for the
 * application and applied, and the settings screen (or the application's dashboard) takes the change.
 */
class AppSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listView = ListView(inflater.context)
        val application = ZOHOCreator.getCurrentApplication() ?: return listView
        val languages = application.translation?.languageConfigurations?.map { it.name }.orEmpty()
        val selected = MobileUtil.getUserSelectedLanguageFromSharedPreferences(inflater.context, application)
            ?: application.translation?.defaultLanguage
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_single_choice, languages)
        listView.setItemChecked(languages.indexOf(selected), true)
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val language = languages[position]
            inflater.context.getSharedPreferences("Translation", Context.MODE_PRIVATE).edit()
                .putString(application.appOwner + "_" + application.appLinkName, language).apply()
            ZOHOCreator.setSelectedLanguageForApplication(application.appLinkName!!, application.appOwner!!, language)
            // Shown in its own screen or in place in the application's dashboard, which reloads.
            (activity as? ApplicationSettingsActivity)?.executeTranslationChanges()
            (activity as? ApplicationDashboardActivityKt)?.executeTranslationChanges()
        }
        return listView
    }
}
