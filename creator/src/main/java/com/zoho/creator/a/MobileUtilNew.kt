package com.zoho.creator.a

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import store.InAppRatingStandIn

object MobileUtilNew {

    /** The in-app rating prompt (its stand-in in stubs/). */
    @get:JvmName("inAppRatingHelper")
    val inAppRatingHelper: InAppRatingHelper? = InAppRatingStandIn()

    fun getInAppRatingHelper(): InAppRatingHelper? = inAppRatingHelper

    /** No AR feature is built, so no scope is asked for it. */
    fun isStratusAPIScopeEnhancementRequiredForARFeature(context: Context): Boolean = false

    /** The pre-OAuth token of the signed-in user is dropped once OAuth has signed them in. */
    fun removeAuthTokenDuringMigration(context: Context) {
        ZOHOUser.getCurrentUser()?.authToken = null
    }

    /**
     * The signed-in user's details from the server (from the last fetch when offline); they become
     * the current user and their ZUID is kept.
     */
    suspend fun getZohoUserObjectFromNetworkIfRequired(context: Context, isOAuthEnabled: Boolean): ZOHOUser? {
        val user = ZOHOCreator.getZohoUserObjectRevamped(false) ?: return null
        ZOHOUser.setZOHOUser(user)
        user.zuId?.let { ZOHOUser.userStorage?.storeZUID(it) }
        return user
    }

    /** A sign-in as another user than the one whose data the device keeps clears that data. */
    fun checkAndCleanInvalidTicketReLogin(context: Context, zohoUser: ZOHOUser?) {
        val storedZuid = ZOHOUser.userStorage?.zuid
        if (zohoUser?.zuId != null && storedZuid != null && storedZuid != zohoUser.zuId) {
            MobileUtil.logOut()
        }
    }

    /** Users of the Chinese data centre are pointed to its own app; this build serves no such centre. */
    fun notifyChineseUserLoginInCreator(context: Context, zohoUser: ZOHOUser?) {
    }

    /** 0 follows the system, 1 always dark, 2 never dark. */
    fun storeDarkModePreference(context: Context, mode: Int) {
        context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).edit().putInt("DARK_MODE_PREFERENCE", mode).apply()
    }

    /** The app's start applies the stored choice (storeDarkModePreference's numbers). */
    @JvmStatic
    fun applyDarkModePreference(context: Context) {
        when (context.getSharedPreferences("APP_PREFERENCE", Context.MODE_PRIVATE).getInt("DARK_MODE_PREFERENCE", 0)) {
            1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
