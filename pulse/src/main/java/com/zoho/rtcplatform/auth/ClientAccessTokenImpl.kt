/*
 * Keeps per-user access tokens in memory and renews them through a refresh call that set()
 * supplies. set() must run first, because it fills the token, refresh-token, expiry and call-key
 * maps and the shared client settings that every refresh sends. get() returns the cached token
 * while isAvailable() holds. Otherwise it blocks on the dispatcher and calls refreshToken(), which
 * runs under a mutex and writes the new token and expiry back. forceUpdate() runs the same refresh
 * without checking availability.
 */
package com.zoho.rtcplatform.auth

import com.zoho.rtcplatform.auth.data.ClientAccessTokenResponse
import com.zoho.rtcplatform.logging.Log
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object ClientAccessTokenImpl: ClientAccessToken {
    private lateinit var refreshTokenAPI: suspend Array<String>.() -> RTCPMeetingsClientResult<ClientAccessTokenResponse>
    private var dispatcher: CoroutineDispatcher = Dispatchers.Default


    private val accessTokens : MutableMap<String, String> = mutableMapOf()
    internal val refreshTokens: MutableMap<String, String> = mutableMapOf()
    /**
     * Absolute expiry in epoch milliseconds per user; a null value means the token counts as never
     * expiring.
     */
    private val expiry : MutableMap<String, Long?> = mutableMapOf()
    internal val callKeys : MutableMap<String, String> = mutableMapOf()
    private lateinit var clientId : String
    private lateinit var clientSecret : String
    private lateinit var redirectUri : String
    private lateinit var grantType : String
    /**
     * Set by set() when no refresh token was given, so that a refresh stores the new access token
     * as the next refresh token; it is shared by all users, so the latest set() call decides it.
     */
    private var isRefreshAccessToken = false

    private var fetchTokenFailed : ((AuthException) -> Unit)? = null
    private val mutex = Mutex()
    /*
    * Refreshes the access token of the given user through the registered refresh API.
    */
    internal suspend fun refreshToken(userId: String, refreshToken : String, callKey : String) {
        // One mutex covers all users, so only one refresh call runs at a time.
        mutex.withLock {
            // Array order is userId, refresh token, call key, client id, client secret, redirect
            // URI, grant type; the refresh call reads it by position.
            val data =
                refreshTokenAPI(arrayOf(userId, refreshToken, callKey, clientId, clientSecret, redirectUri, grantType))
            if (data.isSuccess) {
                val updatedData = data.data ?: throw AuthException("The token reply is empty.")
                accessTokens[userId] = updatedData.clientAccessToken ?: ""
                if (isRefreshAccessToken){
                    refreshTokens[userId] = updatedData.clientAccessToken ?: ""
                }else{
                    refreshTokens[userId] = updatedData.refreshToken ?: ""
                }
                // expiresIn is added to the current time as milliseconds, e.g. 3600000 at time T
                // gives expiry T + 3600000; when absent the previous expiry stays in place.
                updatedData.expiresIn?.let { expiry[userId] = getTimeMillis() + (it) }
            }else{
                val error = data.error as RTCPMeetingsClientResult.Error
                throw AuthException(
                    error.getMessage(),
                    error.cause
                )
            }
        }
    }

    fun get(userId: String?): String {
        var token = ""
        try {
        if (!isAvailable(userId)) {
            runBlocking(dispatcher) {
                val refreshToken = refreshTokens[userId]
                    ?: throw AuthException("Refresh token is null! Check whether you called set() function.")
                val callKey = callKeys[userId] ?: ""
                refreshToken(
                    userId ?: throw AuthException("User id is missing!"),
                    refreshToken,
                    callKey
                )
            }
        }
        accessTokens[userId]?.let {
            token = it
        }
        } catch (exception : AuthException){
            // Auth failures go to the callback instead of being thrown; since the token lookup is
            // skipped, get() then returns an empty string.
            fetchTokenFailed?.invoke(exception)
        }
        return token
    }

    override fun set(
        userId: String,
        accessToken: String,
        refreshToken: String,
        expiresIn: Long?,
        callKey: String,
        clientId: String,
        clientSecret: String,
        redirectUri: String,
        grantType: String,
        fetchTokenFailed: ((AuthException) -> Unit)?,
        dispatcher: CoroutineDispatcher,
        refreshTokenAPI: suspend Array<String>.() -> RTCPMeetingsClientResult<ClientAccessTokenResponse>
    ) {
        Log.d(message = " ClientAccessTokenImpl set userId $userId")
        this.dispatcher = dispatcher
        this.fetchTokenFailed = fetchTokenFailed
        isRefreshAccessToken = false
        if (callKey.isNotEmpty()){
            callKeys[userId] = callKey
        }
        accessTokens[userId] = accessToken
        if (refreshToken.isEmpty()){
            isRefreshAccessToken = true
            // With no refresh token, the access token itself is what the refresh call receives.
            refreshTokens[userId] = accessToken
        }else{
            refreshTokens[userId] = refreshToken
        }
        expiry[userId] = expiresIn?.let { getTimeMillis() + (it) }
        this.clientId = clientId
        this.clientSecret = clientSecret
        this.redirectUri = redirectUri
        this.grantType = grantType
        this.refreshTokenAPI = refreshTokenAPI
    }

    fun isAvailable(userId: String?): Boolean {
        val expiresAt = expiry[userId]
        // A null expiry passes the time check; the token must also be stored and non-empty, so a
        // user never passed to set() is unavailable.
        return (expiresAt == null || expiresAt > getTimeMillis()) && accessTokens.containsKey(userId) && !accessTokens[userId].isNullOrEmpty()
    }

    fun forceUpdate(userId: String?){
        Log.d(message = "ClientAccessTokenImpl forceUpdate $userId ")
        // Unlike get(), an AuthException here is not caught and reaches the caller, and the thread
        // blocks until the refresh ends.
        runBlocking(dispatcher) {
            val refreshToken = refreshTokens[userId]
                ?: throw AuthException("Refresh token is null! Check whether you called set() function.")
            val callKey = callKeys[userId] ?: ""
            refreshToken(
                userId ?: throw AuthException("User id is missing!"),
                refreshToken,
                callKey
            )
        }
    }
}
