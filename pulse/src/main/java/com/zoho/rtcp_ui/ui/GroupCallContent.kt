package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.Composable
import com.zoho.rtcp_ui.ui.navigation.UINavigation

internal class GroupCallContent(private val viewType: String?, private val activity: GroupCallActivity) {
    @Composable
    operator fun invoke() {
        // Nothing is drawn while viewType is null. Missing boolean extras default to true,
        // and the title stays null if it is absent.
        viewType?.let {
            UINavigation(
                activity.intent?.getStringExtra("title"),
                it,
                activity.intent?.getBooleanExtra("enabled_audio", true),
                activity.intent?.getBooleanExtra("enabled_video", true),
                activity.intent?.getBooleanExtra("dname_edit", true)
            )
        }
    }
}
