/*
 * Colour constants shared by the meeting screens, given as ARGB values. The leading byte is alpha,
 * where 0xFF is fully opaque.
 */
package com.zoho.rtcp_ui.ui.theme

import androidx.compose.ui.graphics.Color

// The meeting screens draw light text and icons on a dark stage.
val darkBackground = Color(0xFF121316)
val darkSurface = Color(0xFF1B1C20)
val darkSurfaceVariant = Color(0xFF44474E)
val darkOnSurfaceVariant = Color(0xFFC4C6CF)
val darkPrimary = Color(0xFFA8C8FF)

val lightPrimary = Color(0xFF0B57D0)
val lightOnPrimary = Color(0xFFFFFFFF)
val lightSurface = Color(0xFFFDFBFF)
val lightOnSurface = Color(0xFF1B1B1F)
val lightOnSurfaceVariant = Color(0xFF44474F)
val lightOnBackground = Color(0xFF1B1B1F)
val lightError = Color(0xFFE53935)
val lightOnError = Color(0xFFFFFFFF)

val cliqBlue = Color(0xFF1A73E8)
val bottomSheetBg = Color(0xFF1E1F24)
val bottomSheetDefault = Color(0xFF2A2B31)
val customButtonDisabledBackground = Color(0xFF3A3B40)
val secondaryButtonBorder = Color(0xFF8E9099)
/**
 * Alpha 0xCC over the RGB of darkSurface makes this panel a partly see-through version of that
 * surface.
 */
val secondaryControlPanelBackground = Color(0xCC1B1C20)
val listCardBackground = Color(0xFF26272C)
val listsText = Color(0xFFE3E2E6)
val unCheckedCheckBox = Color(0xFF8E9099)
val gestureChipSetText = Color(0xFFE3E2E6)
/**
 * Alpha 0x99 lets the content behind the full-screen button show through.
 */
val ssFullScreenBtnBg = Color(0x99000000)
val stageUserBg = Color(0xFF2F3036)
val firstSubStageUserBg = Color(0xFF37474F)
val forthSubStageUserBg = Color(0xFF4E342E)
