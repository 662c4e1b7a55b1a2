@file:JvmName("ZCreatorApplicationExtension")

package com.zoho.creator.a

import android.content.Context
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.impl.SDKBuildConfigurationImpl

/**
 * Every call delegates to the instance returned by DefaultOAuthImpl.getInstance().
 */
fun ZCreatorApplication.provideOAuthProvider(): CreatorOAuthProvider =
    DefaultOAuthImpl.getInstance()

/** An on-premise server's app (SplashScreenForOnPremise kept its server) reaches a server whose certificate its user trusted. */
fun ZCreatorApplication.provideBuildConfigurationInstance(): BuildConfiguration =
    if (getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE).contains("Is_Portal")) OnPremiseBuildConfiguration else SDKBuildConfigurationImpl()

/** The SDK's settings with the consent screen (SSLSecurityConsentActivity) for a certificate this device does not trust. */
object OnPremiseBuildConfiguration : SDKBuildConfigurationImpl() {
    override val bypassSSLErrorWithConsent = true
}

fun ZCreatorApplication.getOAuthScopes(): String = ""

/**
 * This returns the same value as the overload without arguments, whatever the environment.
 */
fun ZCreatorApplication.getOAuthScopes(@CreatorOAuthUtil.ApplicationEnvironment applicationEnvironment: Int): String = ""

/**
 * A null result means no client-portal provider is supplied.
 */
fun ZCreatorApplication.provideClientPortalOAuthProvider(): CreatorOAuthProvider? = null
