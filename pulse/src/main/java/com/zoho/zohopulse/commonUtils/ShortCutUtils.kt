/*
 * Asks the launcher to add a home-screen shortcut that opens the given intent. On API 26 and above
 * it builds a ShortcutInfo and asks ShortcutManager to pin it, passing a broadcast PendingIntent
 * that the system sends when the pin succeeds; a toast reports when pinning isn't supported. On
 * older versions it sends the legacy install-shortcut broadcast carrying the intent, name and a
 * bitmap icon, then shows a success toast.
 */
package com.zoho.zohopulse.commonUtils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.widget.Toast

import com.zoho.zohopulse.client.R

object ShortCutUtils {
    @JvmStatic
    fun createLauncherShortcut(
        context: Context,
        intent: Intent?,
        iconRes: Int?,
        shortcutId: String?,
        label: String?
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            if (shortcutManager.isRequestPinShortcutSupported) {
                // intent, iconRes and label are force-unwrapped, so a null in any of them throws
                // NullPointerException here; label fills both the short and the long label.
                val pinShortcutInfo =
                    ShortcutInfo.Builder(context, shortcutId).setIntent(intent!!)
                        .setIcon(Icon.createWithResource(context, iconRes!!))
                        .setShortLabel(label!!).setLongLabel(label).build()
                val pinnedShortcutCallbackIntent =
                    shortcutManager.createShortcutResultIntent(pinShortcutInfo)
                // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and refresh the
                // same PendingIntent; FLAG_IMMUTABLE stops its receiver from changing the wrapped
                // intent.
                val successCallback = PendingIntent.getBroadcast(
                    context, /* request code */0,
                    pinnedShortcutCallbackIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                shortcutManager.requestPinShortcut(
                    pinShortcutInfo,
                    successCallback.intentSender
                )
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.short_cut_unsupported),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        } else {
            val shortcutIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label)
            shortcutIntent.putExtra(
                Intent.EXTRA_SHORTCUT_ICON,
                CommonUtils.drawableToBitmap(CommonUtils.getDrawable(context, iconRes!!))
            )
            context.sendBroadcast(shortcutIntent)
            // The toast comes right after the broadcast is sent, with no confirmation from the
            // launcher that the shortcut was added.
            Toast.makeText(
                context,
                R.string.short_cut_created_successfully,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
