/*
 * Checks Zia search's installation and enablement, and starts a search by app name.
 */
package com.zoho.creator.ui.base.interfaces

interface ZiaSearchHelper {
    fun assertZiaSearchAppInstallation(): Boolean

    fun isZiaSearchEnabled(): Boolean

    fun doZiaSearch(appName: String?)
}
