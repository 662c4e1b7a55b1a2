/*
 * An empty internal class that suppresses the NewApi lint check.
 */
package com.zoho.rtcp_ui.notification

import android.annotation.SuppressLint

@SuppressLint("NewApi")
internal class ZohoCallsNotificationUtilExternalSyntheticApiModelOutline5
