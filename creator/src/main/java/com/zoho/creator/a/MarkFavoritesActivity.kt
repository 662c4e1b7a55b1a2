package com.zoho.creator.a

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Marks favourites: the user picks one of their applications (ZCAPPLICATIONLIST), its components
 * are listed with the favourites ticked, and a tap adds or removes one. Leaving returns RESULT_OK
 * when anything changed.
 */
class MarkFavoritesActivity : ZCBaseActivity() {

    private lateinit var recordsDBHelper: RecordsDBHelper
    private lateinit var componentsListView: ListView
    private lateinit var noComponentsTextView: ZCCustomTextView
    private var components: List<ZCComponent> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_favorite_layout)
        recordsDBHelper = MobileUtil.initializeAndGetZCRecordsDBHelper(this) as RecordsDBHelper
        val toolbar = findViewById<Toolbar>(R.id.activityToolBar)
        MobileUtil.setZCThemeForDashboardTheme()
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 4, getString(R.string.creatordashboard_label_Favorites))
        toolbar.findViewById<View>(R.id.backCancelActionLayout).setOnClickListener { onBackPressed() }
        componentsListView = findViewById(R.id.mark_Favorite_Components_ListView)
        componentsListView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        noComponentsTextView = findViewById(R.id.mark_Favorite_No_Components_TextView)
        componentsListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (componentsListView.isItemChecked(position)) {
                recordsDBHelper.addComponentToFavorites(components[position])
            } else {
                recordsDBHelper.removeComponentFromFavorites(components[position])
            }
            setResult(Activity.RESULT_OK)
        }
        @Suppress("UNCHECKED_CAST")
        val applications = intent.getParcelableArrayListExtra<ZCApplication>("ZCAPPLICATIONLIST").orEmpty()
        val chooseLayout = findViewById<LinearLayout>(R.id.mark_Favorite_App_Choose_Layout)
        chooseLayout.setOnClickListener {
            AlertDialog.Builder(this).setItems(applications.map { it.appName }.toTypedArray()) { _, which -> loadComponents(applications[which]) }.show()
        }
        if (applications.isEmpty()) {
            chooseLayout.visibility = View.GONE
            noComponentsTextView.setText(R.string.creatordashboard_message_noapps)
            noComponentsTextView.visibility = View.VISIBLE
        } else {
            loadComponents(applications[0])
        }
    }

    private fun loadComponents(application: ZCApplication) {
        findViewById<ZCCustomTextView>(R.id.mark_Favorite_App_Name).text = application.appName
        lifecycleScope.launch {
            val loaded = try {
                withContext(Dispatchers.IO) { ZOHOCreator.getSectionList(application, true).flatMap { it.components } }
            } catch (e: ZCException) {
                noComponentsTextView.text = e.message
                noComponentsTextView.visibility = View.VISIBLE
                componentsListView.visibility = View.GONE
                return@launch
            }
            loaded.forEach { it.zcApp = application }
            components = loaded
            val favorites = recordsDBHelper.getFavoriteComponentsList()
            componentsListView.adapter = ArrayAdapter(this@MarkFavoritesActivity, android.R.layout.simple_list_item_multiple_choice, loaded.map { it.componentName })
            loaded.forEachIndexed { index, component ->
                componentsListView.setItemChecked(index, favorites.any { it.appOwner == component.appOwner && it.appLinkName == component.appLinkName && it.componentLinkName == component.componentLinkName })
            }
            noComponentsTextView.setText(R.string.sectionlist_nocomponents)
            noComponentsTextView.visibility = if (loaded.isEmpty()) View.VISIBLE else View.GONE
            componentsListView.visibility = if (loaded.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {}
}
