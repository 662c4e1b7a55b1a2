/*
 * Rationale kinds: four single permissions plus COMBINED and NONE.
 */
package com.zoho.rtcp_ui.ui

enum class PermissionsRationale {
    CAM, MIC, BLUETOOTH, MANAGE_CALLS, COMBINED, NONE
}
