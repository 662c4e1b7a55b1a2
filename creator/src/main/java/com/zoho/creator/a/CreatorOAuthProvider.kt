/*
 * Declares what an OAuth backend must supply: initialisation, URL transformation, sign-in state,
 * token fetch and scope enhancement, account choosing with redirect handling, unconfirmed-user
 * handling and logout. getToken and handleUnConfirmedUser are suspend functions, so they must run
 * inside a coroutine. Token results arrive through OAuthTokenCallback and logout completion
 * through OAuthLogoutListener.
 */
package com.zoho.creator.a

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.zoho.creator.framework.exception.ZCException

interface CreatorOAuthProvider {
	fun init(context : Context)
	fun initWithBaseURL(context: Context, oAuthInfo: CreatorOAuthInfo)
	fun transformURL(context: Context, originalURL: String): String
	fun isUserSignedIn(context: Context): Boolean
	@Throws(ZCException::class)
	suspend fun getToken(context: Context): Any?
	fun enhanceToken(context: Context, callback: OAuthTokenCallback)
	fun presentAccountChooser(activity: Activity, callback: OAuthTokenCallback, redirectUri: String?)
	fun handleRedirection(activity: Activity?)
	@Throws(ZCException::class)
	suspend fun handleUnConfirmedUser(context: Context) : String?

	fun checkAndLogout(context: Context): Boolean
	fun logOutFromApp(context: Context, oAuthLogoutListener : OAuthLogoutListener?)
	fun setZohoUserFromUserData(context: Context)
	interface OAuthTokenCallback {
		// result is nullable, so implementations may report completion without a Bundle.
		fun onTokenFetchComplete(result: Bundle?)
	}

	interface OAuthLogoutListener {
		fun onLogoutSuccess()
	}

	/**
	 * iamErrorCode is private and no getter is declared, so its text can only be read inside the
	 * enum.
	 */
	enum class OAuthErrorCode(private var iamErrorCode: String) {
		NETWORK_ERROR("Network error"),
		NOT_HANDLED("Not handled"),
		USER_CANCELLED("User cancelled"),
		REFRESH_TOKEN_LIMIT_REACHED("Refresh token limit reached"),
		ONE_AUTH_TOKEN_FETCH_FAILURE("OneAuth token fetch failure"),
		INVALID_TOKEN("Invalid token"),
		UNCONFIRMED_USER("Unconfirmed user"),
		AUTHTOKEN_INVALIDATED("Authtoken Invalidated"),
		SCOPE_ALREADY_ENHANCED("Scope already enhanced"),
		NETWORK_ON_MAIN_THREAD("Network on main thread"),
	}
}
