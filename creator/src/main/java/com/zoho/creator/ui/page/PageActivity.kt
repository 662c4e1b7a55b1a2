/*
 * Hosts one component screen using the current application and component from ZOHOCreator. It
 * themes the toolbar and puts an HTMLPageFragment or a ZMLPageFragment into fragment_place. It
 * observes the app view model's demo-user refresh notifier. When a load ends, it either reloads
 * the fragment or finishes if no current component remains. While the activity is resumed and
 * focused, NFC foreground dispatch sends tag intents back to this activity through onNewIntent. A
 * back press goes first to registered listeners, then to the current fragment, and only then to
 * default handling.
 */
package com.zoho.creator.ui.page

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.NfcF
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomActivityCallbackListener
import com.zoho.creator.ui.base.EnvironmentConfigureLayout
import com.zoho.creator.ui.base.ZCAppViewModelStoreOwners
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.ZCAppViewModel

class PageActivity : ZCBaseActivity() {

    /**
     * These NFC fields are set in onCreate and passed to enableForegroundDispatch. mNfcAdapter is
     * assigned last, so it stays null if any earlier setup step threw, and every later dispatch
     * call is then skipped.
     */
    private var pendingIntent: PendingIntent? = null
    private var intentFiltersArray: Array<IntentFilter>? = null
    private var techListsArray: Array<Array<String>>? = null
    private var mNfcAdapter: NfcAdapter? = null

    private lateinit var parentContainer: View
    private var zcComponent: ZCComponent? = null
    /**
     * onBackPressed asks these listeners in registration order.
     */
    private val activityCallbackListeners = mutableListOf<CustomActivityCallbackListener>()
    /**
     * doDefaultScreenHandlingForResource handles every status. Only SUCCESS or ERROR goes on to
     * re-read the current component; any other status leaves the shown fragment as it is.
     */
    private val demoUserChangeObserver = Observer<Resource<List<ZCSection>>> { response ->
        ZCBaseUtilKt.doDefaultScreenHandlingForResource(this, parentContainer, response)
        if (response.status == ResourceStatus.SUCCESS || response.status == ResourceStatus.ERROR) {
            if (ZOHOCreator.getCurrentComponent() == null) {
                finish()
            } else {
                zcComponent = ZOHOCreator.getCurrentComponent()
                loadPageFragment()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val zcApplication = ZOHOCreator.getCurrentApplication()
        zcComponent = ZOHOCreator.getCurrentComponent()

        // Uses theme value 1 when there is no current application.
        ZCBaseUtil.setTheme(zcApplication?.themeColor ?: 1, this)
        setContentView(R.layout.activity_page)
        parentContainer = findViewById(R.id.page_activity_container)
        // When this helper returns true, the rest of setup is skipped.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }

        if (zcComponent == null) {
            finish()
            return
        }

        try {
            // With FLAG_ACTIVITY_SINGLE_TOP a tag read while this activity is on top
            // arrives in onNewIntent instead of starting a new instance. Any failure in this block
            // is ignored and leaves mNfcAdapter null.
            pendingIntent = PendingIntent.getActivity(
                this, 0,
                Intent(this, PageActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE
            )
            // Matches NDEF tags of any MIME type, and techListsArray adds NfcF tags to the
            // dispatch.
            val ndef = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            ndef.addDataType("*/*")
            intentFiltersArray = arrayOf(ndef)

            techListsArray = arrayOf(arrayOf(NfcF::class.java.name))
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        } catch (e: Exception) {

        }

        val toolBarPrimary: Toolbar? = findViewById(R.id.toolBarStartScreen)
        setSupportActionBar(toolBarPrimary)
        // This needs toolBarStartScreen in the layout; without it supportActionBar is null and the
        // !! throws.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        ZCBaseUtil.setTitleBarFromTheme(
            this,
            toolBarPrimary,
            1,
            zcComponent!!.getComponentName()
        )
        setListenerForToolbarButtons(toolBarPrimary)

        val appViewModel = ZCAppViewModelStoreOwners.of(this, zcComponent!!.getZCApp())
            .get(ZCAppViewModel::class.java)
        findViewById<EnvironmentConfigureLayout>(R.id.environment_configure_layout).setViewModel(
            this,
            appViewModel
        )
        // This activity is the lifecycle owner, so the observer stops receiving updates once the
        // activity is destroyed.
        appViewModel.demoUserChangeRefreshNotifier.observe(this, demoUserChangeObserver)
        // On recreation the fragment manager restores the existing fragment, so a new one is
        // placed only on first creation.
        if (savedInstanceState == null){
            loadPageFragment()
        }
    }

    private fun loadPageFragment() {
        // A component whose type is PAGE gets an HTMLPageFragment; any other type gets a
        // ZMLPageFragment.
        val pageFragment =
            if (ZCComponentType.PAGE == zcComponent!!.type) HTMLPageFragment() else ZMLPageFragment()
        // replace removes whatever is in fragment_place, so a reload from the observer swaps the
        // page instead of stacking it. commitAllowingStateLoss lets that commit happen even after
        // state has been saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_place, pageFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Method to set listeners for tool bar inner widgets.
     *
     * @param toolbar Toolbar
     */
    fun setListenerForToolbarButtons(toolbar: Toolbar?) {
        if (toolbar != null) {
            val backCancelLayout = toolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout)
            backCancelLayout.setOnClickListener(View.OnClickListener { onBackPressed() })
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {}

    override fun onResume() {
        super.onResume()
        // Dispatch is turned on again on every resume, paired with the disable in onPause.
        // Failures are ignored.
        if (mNfcAdapter != null) {
            try {
                mNfcAdapter!!.enableForegroundDispatch(
                    this,
                    pendingIntent,
                    intentFiltersArray,
                    techListsArray
                )
            } catch (e: Exception) {

            }

        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_place)
        var isBackPressedIntercepted = false
        // The first listener that returns true ends the loop, and later listeners are not asked.
        for (callbackListener in activityCallbackListeners){
            isBackPressedIntercepted = callbackListener.onBackPressed()
            if (isBackPressedIntercepted){
                break
            }
        }
        // Only ZMLPageFragment and HTMLPageFragment can intercept. Any other fragment, or no
        // fragment, falls through to the default back handling.
        if (!isBackPressedIntercepted){
            if (fragment is ZMLPageFragment){
                isBackPressedIntercepted = fragment.interceptBackPressed()
            }else if (fragment is HTMLPageFragment){
                isBackPressedIntercepted = fragment.interceptBackPressed()
            }
        }
        if (!isBackPressedIntercepted){
            super.onBackPressed()
        }
    }

    /**
     * Storing the new intent means later getIntent calls see the newest one, such as a tag
     * dispatched while this activity is on top.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        try {
            mNfcAdapter?.disableForegroundDispatch(this)
        } catch (e: Exception) {

        }
    }

    /**
     * Focus changes also switch dispatch. When another window takes focus, dispatch is off until
     * focus returns, and exceptions are ignored as in onPause.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        try {
            if (hasFocus) {
                mNfcAdapter?.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray)
            } else {
                mNfcAdapter?.disableForegroundDispatch(this)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Adding the same listener twice makes it be asked twice, and remove takes out one entry at a
     * time.
     */
    fun registerActivityCallBack(callbackListener: CustomActivityCallbackListener) {
        activityCallbackListeners.add(callbackListener)
    }

    fun unRegisterActivityCallBack(callbackListener: CustomActivityCallbackListener){
        activityCallbackListeners.remove(callbackListener)
    }

}
