/*
 * Hosts the form screen. It themes itself from the current application, or a default style when
 * there is none, before the superclass builds the window, then sets up the toolbar whose back area
 * acts as a back press. On first creation it puts either a ConnectionFormFragment, when the intent
 * carries a connection link name, or a FormFragment into the fragment slot. Back presses read the
 * FormFragment's unsaved-changes flag, so the discard prompt appears only while a FormFragment
 * with edits is shown.
 */
package com.zoho.creator.ui.form

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * The form screen's activity: the toolbar and the FormFragment, which reads this activity's
 * intent (FORM_ENTRY_TYPE 1 a component's form, 2 a report's add form, 3 a report record's edit
 * form, 5 a lookup's form; isSubFormEntry a subform row), or the ConnectionFormFragment that
 * authorises a connection (CONNECTION_LINK_NAME). Leaving with unsaved changes asks first.
 */
class FormActivity : ZCBaseActivity() {

    /**
     * Null when the slot holds a ConnectionFormFragment; a back press then leaves at once.
     */
    private var formFragment: FormFragment? = null

    /**
     * The theme must be set before super.onCreate, which inflates the window with whatever theme
     * is current at that moment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val application = ZOHOCreator.currentApplication
        if (application != null) {
            ZCBaseUtil.setTheme(application.themeColor, this)
        } else {
            setTheme(R.style.ZohoCreatorTheme)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form)
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolbar)
        toolbar.title = ""
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, "")
        toolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout).setOnClickListener { onBackPressed() }
        // After a recreation the fragment manager has already restored the earlier fragment, so a
        // new one is added only when the slot is empty. commitNow makes it findable on the
        // following line.
        if (supportFragmentManager.findFragmentById(R.id.form_fragment_place) == null) {
            val fragment = if (intent.hasExtra(ConnectionFormFragment.CONNECTION_LINK_NAME)) ConnectionFormFragment() else FormFragment()
            supportFragmentManager.beginTransaction().replace(R.id.form_fragment_place, fragment).commitNow()
        }
        // The safe cast leaves formFragment null for a ConnectionFormFragment, so that case needs
        // no type check later.
        formFragment = supportFragmentManager.findFragmentById(R.id.form_fragment_place) as? FormFragment
    }

    fun setFormTitle(title: String?) {
        findViewById<ZCCustomTextView>(R.id.actionBarTitle).text = title ?: ""
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment = formFragment
        // Edits are only known while the FormFragment's flag is true; with no edits the default
        // back handling runs.
        if (fragment != null && fragment.isExitFormWithAlert) {
            val dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "",
                getString(R.string.form_message_discardchanges), getString(R.string.ui_label_discard))
            ZCBaseUtil.getAlertDialogButton(dialog, android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                dialog.dismiss()
                // The flag is cleared before finishing, so the discarded form is not counted as
                // edited again.
                fragment.isExitFormWithAlert = false
                finish()
            }
            return
        }
        super.onBackPressed()
    }

    /**
     * Switching between offline and online mode needs no change in this screen.
     */
    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {
    }

}
