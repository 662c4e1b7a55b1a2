/*
 * Answers whether the app holds a permission, checked against the context given at construction;
 * any result but granted counts as false.
 */
package com.zoho.zohopulse.commonUtils.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Whether the app holds a permission. */
class PermissionManager(private val context: Context) {
    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
