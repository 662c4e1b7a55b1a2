package com.zoho.zohopulse.audioRecord.extensions

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Now as "20240131_154502", for file names. */
fun Context.getCurrentFormattedDateTime(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
