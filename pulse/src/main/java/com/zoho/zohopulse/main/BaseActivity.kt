/*
 * Hosts the app's home: a toolbar with a drawer toggle, the drawer fragment in drawer_container
 * and one swapped screen in fragment_container. onCreate builds the views, adds the drawer and the
 * feed, then requests the signed-in user's details. onSignedIn copies those details into
 * AppController and the preferences, hands them to the drawer, starts WmsPushClient and reloads
 * the feed. The feed depends on this order, because FeedMainActivity.loadFeed fetches nothing
 * until currentScopeId is set here.
 */
package com.zoho.zohopulse.main

import android.os.Bundle
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.commonUtils.constants.PreferenceConstants
import com.zoho.zohopulse.commonUtils.PreferenceUtils
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.SignedInUserModel
import com.zoho.zohopulse.volley.UserDetailsParser
import com.zoho.zohopulse.wms.WmsPushClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The home: the drawer ([drawerFragment]) beside the screen shown in `fragment_container` (the
 * feed first). On start it asks the server who is signed in and in which scope.
 */
class BaseActivity : ParentActivity() {
    lateinit var drawerFragment: NavigationDrawerFragment
    private lateinit var drawerLayout: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout goes into ParentActivity's parentContainer, so the findViewById calls below
        // can only run after this inflate.
        layoutInflater.inflate(R.layout.activity_base, parentContainer, true)
        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        // After recreation the fragment manager has already restored the drawer, so it is reused.
        // Only the first creation adds one, and commitNow makes sure it is added before this line
        // finishes.
        drawerFragment = supportFragmentManager.findFragmentById(R.id.drawer_container) as? NavigationDrawerFragment
            ?: NavigationDrawerFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.drawer_container, it).commitNow()
            }
        // On recreation the restored screen stays; replacing it would drop whatever screen the
        // user had open.
        if (savedInstanceState == null) showFragment(FeedMainActivity())
        loadUserDetails()
    }

    override fun onDestroy() {
        WmsPushClient.stop()
        super.onDestroy()
    }

    /** Shows [fragment] in the home's container and closes the drawer. */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        // The guard lets showFragment run even before onCreate has set drawerLayout.
        if (::drawerLayout.isInitialized) drawerLayout.closeDrawer(GravityCompat.START)
    }

    private fun loadUserDetails() {
        APIClient.getRetrofit().create(ApiInterface::class.java).userDetails().enqueue(object : Callback<UserDetailsParser> {
            override fun onResponse(call: Call<UserDetailsParser>, response: Response<UserDetailsParser>) {
                val user = response.body()?.userDetails
                // Only a reply whose result is "success" signs the user in, and only while the
                // activity is still alive; anything else is dropped, and failures are only logged.
                if (user?.result == "success" && !this@BaseActivity.isDestroyed) onSignedIn(user)
            }

            override fun onFailure(call: Call<UserDetailsParser>, t: Throwable) {
                PrintStackTrack.printStackTrack(t)
            }
        })
    }

    private fun onSignedIn(user: SignedInUserModel) {
        val app = AppController.getInstance()
        // A missing scope is stored as an empty string, which loadFeed checks with
        // StringUtils.isEmpty before fetching.
        app.scopeID = user.scopeID ?: ""
        app.currentScopeId = app.scopeID
        PreferenceUtils.getAppPreference().edit()
            .putString(PreferenceConstants.USER_NAME_PREFS, user.name)
            .putString(PreferenceConstants.USER_ID_PREFS, user.zuid)
            .putBoolean(PreferenceConstants.IS_SCOPE_ADMIN_PREFS, user.isScopeAdmin == true)
            .apply()
        AppController.awaitingRequestsCount = user.requestsCount ?: 0
        AppController.awaitingModerationPostCount = user.moderationPostCount ?: 0
        // The moderation total is posts plus requests: 3 awaiting posts and 2 requests make 5, the
        // number the drawer's moderation row shows.
        AppController.awaitingModerationCount = AppController.awaitingModerationPostCount + AppController.awaitingRequestsCount
        AppController.underModerationCount = user.myModerationCount ?: 0
        AppController.reportPostsCount = user.reportPostsCount ?: 0
        AppController.reportUsersCount = user.reportUsersCount ?: 0
        drawerFragment.setSignedInUser(user)
        // Push messages start only once the user is known, and onDestroy stops them. The feed is
        // then reloaded, but only if it is the screen on show, since its first fetch may have run
        // before the scope was set.
        WmsPushClient.start()
        (supportFragmentManager.findFragmentById(R.id.fragment_container) as? FeedMainActivity)?.loadFeed()
    }
}
