@file:JvmName("ZCreatorApplicationExtension")

package com.zoho.creator.a

import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.impl.SDKBuildConfigurationImpl

/**
 * Every call delegates to the instance returned by DefaultOAuthImpl.getInstance().
 */
fun ZCreatorApplication.provideOAuthProvider(): CreatorOAuthProvider =
    DefaultOAuthImpl.getInstance()

fun ZCreatorApplication.provideBuildConfigurationInstance(): BuildConfiguration = SDKBuildConfigurationImpl()

fun ZCreatorApplication.getOAuthScopes(): String = ""

/**
 * This returns the same value as the overload without arguments, whatever the environment.
 */
fun ZCreatorApplication.getOAuthScopes(@CreatorOAuthUtil.ApplicationEnvironment applicationEnvironment: Int): String = ""

/**
 * A null result means no client-portal provider is supplied.
 */
fun ZCreatorApplication.provideClientPortalOAuthProvider(): CreatorOAuthProvider? = null
