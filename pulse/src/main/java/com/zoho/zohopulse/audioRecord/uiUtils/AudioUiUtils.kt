package com.zoho.zohopulse.audioRecord.uiUtils

import android.app.KeyguardManager
import android.content.Context
import com.zoho.zohopulse.volley.AppController
import java.io.File

/** Where voice notes are recorded. */
fun getBaseFolder(): String = File(AppController.getInstance().filesDir, "VoiceNotes").apply { mkdirs() }.absolutePath

/** Whether the device's lock screen is showing. */
fun isScreenLocked(): Boolean =
    (AppController.getInstance().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
