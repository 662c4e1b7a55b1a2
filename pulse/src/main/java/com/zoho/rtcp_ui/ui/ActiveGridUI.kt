package com.zoho.rtcp_ui.ui

import androidx.compose.runtime.Composable

// ---------- ActiveGrid ----------

@Composable
fun ActiveGridScreenUI(
) {

}
