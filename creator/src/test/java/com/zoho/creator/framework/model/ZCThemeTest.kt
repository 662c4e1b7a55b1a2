/*
 * Checks that ZCTheme's static title-bar color and status-bar style follow applyDarkTheme only
 * once setDashboardThemeRelatedChanges runs after the flag changes. Setting layoutType 2 turns the
 * dashboard theme off.
 */
package com.zoho.creator.framework.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Dark mode and the toolbar theming every screen reads from ZCTheme. */
@RunWith(RobolectricTestRunner::class)
class ZCThemeTest {
    @Test
    fun darkDashboardThemeOverlaysTheLightOneAndLayoutTypeUndoesIt() {
        ZCTheme.applyDarkTheme = true
        ZCTheme.setDashboardThemeRelatedChanges()
        assertTrue(ZCTheme.isDashBoardTheme)
        assertTrue(ZCTheme.isDarkThemeApplied)
        assertEquals("#121212", ZCTheme.titleBarColor)
        assertEquals(3, ZCTheme.statusBarStyle)

        ZCTheme.applyDarkTheme = false
        ZCTheme.setDashboardThemeRelatedChanges()
        assertFalse(ZCTheme.isDarkThemeApplied)
        assertEquals("#ffffff", ZCTheme.titleBarColor)
        assertEquals(4, ZCTheme.statusBarStyle)

        // With layoutType 2 the dashboard theme no longer applies, and the title bar color reads
        // as the plain value theme.
        ZCTheme.layoutType = 2
        assertFalse(ZCTheme.isDashBoardTheme)
        assertEquals("theme", ZCTheme.titleBarColor)
    }
}
