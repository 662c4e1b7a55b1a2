package com.zoho.creator.a

/** A provider that signs client-portal users in; it is told which portal the app serves. */
interface ClientOAuthProviderHelper : CreatorOAuthProvider {
    fun setCurrentPortalId(portalUrl: String, portalId: Long)
}
