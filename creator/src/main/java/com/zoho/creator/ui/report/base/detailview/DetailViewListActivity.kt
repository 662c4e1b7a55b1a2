/*
 * Hosts a record detail screen. On launch it handles notification extras, relaunches from splash
 * if the app state is gone, and applies the theme and toolbar. It then binds the current
 * application's view model to the environment layout. Depending on the intent and the current
 * component, it places a single-record fragment, a list fragment or no fragment in fragment_place.
 * Request code 29 results are passed on to the list fragment.
 */
package com.zoho.creator.ui.report.base.detailview

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel
import com.zoho.creator.ui.report.base.R

class DetailViewListActivity : ZCBaseActivity() {


    /**
     * Checked in setApplicationObjectSet; while it is null, the environment layout is bound on
     * every call.
     */
    private var activityZCAppViewModelReferenceForEnvSwitchLayout: ZCAppViewModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // For a launch from a notification, memory is marked as not cleared and layout type 1 is
        // set before the usual setup.
        if (this.intent.getBooleanExtra("EXTERNAL_NOTIFICATION", false)) {
            ZOHOCreator.setIsAppMemoryNotCleared(true)
            ZCTheme.setLayoutType(1)



            // Code for deleting the notification record from notification DB table
            val RFIDContent = this.intent.getStringExtra("RFIDCONTENT")
            // A null or empty RFIDCONTENT skips the delete, and so does a null DB helper.
            if (RFIDContent != null && !RFIDContent.isEmpty()) {
                val notificationDBHelper = ZOHOCreator.getRecordDBHelper()
                notificationDBHelper?.deleteNotificationFromTable(RFIDContent)
            }
        }

        this.setContentView(R.layout.activity_mcrecord)

        // When this returns true, the rest of setup is skipped, since it depends on a current
        // application.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        val currentApplication = ZOHOCreator.getCurrentApplication()
        val currentComponentName = ZOHOCreator.getCurrentComponent()
        // Falls back to theme color 1 when no application is current.
        ZCBaseUtil.setTheme(currentApplication?.themeColor ?: 1, this)


        if (currentApplication != null) {
            // Called only with a non-null application, because setApplicationObjectSet uses
            // application!!.
            setApplicationObjectSet(currentApplication, false)
        }

        val myToolbar = findViewById<Toolbar>(R.id.toolBarStartScreen)
        setSupportActionBar(myToolbar)

        ZCBaseUtil.setTitleBarFromTheme(this, myToolbar, 1, "")

        setListenerForToolbarButtons(myToolbar)

        val fragment: Fragment

        // For a record summary component with no current view, the fetchReport path is taken and
        // no fragment is attached here.
        if (currentComponentName != null && currentComponentName.type == ZCComponentType.RECORD_SUMMARY && ZOHOCreator.getCurrentView() == null) {
            fetchReport()
        } else {
            // POSITION defaults to 0 and must be a valid index into the stored value's choices. A
            // missing ZCRECORDVALUE object closes the activity.
            if (this.intent.getBooleanExtra("ISCRMCHOICES", false)) {
                val zcRecordValue = ZCBaseUtil.getUserObject("ZCRECORDVALUE") as ZCRecordValue?
                val position = this.intent.getIntExtra("POSITION", 0)
                if (zcRecordValue == null) {
                    finish()
                    return
                }
                val choice = zcRecordValue.choices[position]
                // Wraps the chosen entry as a one-field record keyed by the choice key.
                fragment = DetailViewFragmentForSingleRecord(ZCRecord(choice.key, listOf(ZCRecordValue(zcRecordValue.field, choice.value))))
            } else {
                fragment = DetailViewListFragment()
            }
            // replace swaps out any fragment already in fragment_place.
            supportFragmentManager.beginTransaction().replace(R.id.fragment_place, fragment).commit()
        }
    }

    fun setListenerForToolbarButtons(toolbar: Toolbar?) {

        if (toolbar != null) {
            // The cast expects the toolbar layout to contain backCancelActionLayout; tapping it
            // acts as a back press.
            val relativeLayout = toolbar.findViewById(R.id.backCancelActionLayout) as RelativeLayout
            relativeLayout.setOnClickListener {
                onBackPressed()
            }
        }


    }

    /**
     * False when the extra is absent.
     */
    fun isOpenedFromRecordListing(): Boolean {
        return intent.getBooleanExtra("IS_FROM_RECORDLISTING", false)
    }

    fun setApplicationObjectSet(application: ZCApplication?, isFromSplash: Boolean) {
        // Throws if application is null. The view model is fetched from the owner that
        // ZCAppViewModelStoreOwners returns for this application.
        val mZCAppViewModel = ZCAppViewModelStoreOwners.of(this, application!!, false, isFromSplash).get(ZCAppViewModel::class.java) as ZCAppViewModel

        if (activityZCAppViewModelReferenceForEnvSwitchLayout == null || mZCAppViewModel != activityZCAppViewModelReferenceForEnvSwitchLayout) {
            (findViewById<View>(R.id.environment_configure_layout) as EnvironmentConfigureLayout).setViewModel(this, mZCAppViewModel)

            // The activity closes once a demo-user refresh ends in SUCCESS or ERROR; other
            // statuses are ignored.
            mZCAppViewModel.demoUserChangeRefreshNotifier.observe(this) { resource ->

                if (ResourceStatus.SUCCESS == resource.status || ResourceStatus.ERROR == resource.status) {
                    finish()
                }
            }

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request 29 is forwarded, and only when a DetailViewListFragment currently fills
        // fragment_place.
        if (requestCode == 29) {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_place)

            if (fragment is DetailViewListFragment) {
                (fragment as DetailViewListFragment).onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun fetchReport() {

    }

    companion object
}
