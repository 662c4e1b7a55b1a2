/*
 * Fetches the current OAuth access token and returns it prefixed with "Zoho-oauthtoken ".
 */
package com.zoho.creator.ui.base

import com.zoho.creator.framework.utils.ZOHOCreator

internal suspend fun interceptWebviewUrlRequestAuthToken(): String {
    val token = ZOHOCreator.zCOAuthHelper?.getAccessToken()
    return "Zoho-oauthtoken $token"
}
