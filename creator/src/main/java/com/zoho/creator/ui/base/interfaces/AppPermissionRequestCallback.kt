/*
 * Two outcomes of a permission request: granted or denied.
 */
package com.zoho.creator.ui.base.interfaces

interface AppPermissionRequestCallback {
    fun onPermissionGranted()

    fun onPermissionRequestDenied()
}
