/*
 * Builds the container for a kanban report embedded in another screen. It starts from the default
 * kanban properties and overrides them for embedding: no footer shadow, a flat tab bar and the
 * embed title bar background. The dark theme keeps the default tab colors, while the light theme
 * switches to black and to embed-specific selectors. Resource status updates are ignored, so
 * nothing here changes elevation during loading.
 */
package com.zoho.creator.ui.report.kanban

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.report.base.container.AbstractEmbedContainerUIBuilderForReport

class KanbanReportEmbedContainerUIBuilder(
    private val activity: ZCBaseActivity,
    fragment: ZCFragment, zcComponent: ZCComponent
) :
    AbstractEmbedContainerUIBuilderForReport<KanbanReportCustomProperties>(activity, fragment, zcComponent),
    KanbanReportFragmentContainerUIBuilderHelper {

    override fun getReportCustomProperties(properties: ReportProperties?): KanbanReportCustomProperties {
        // The constructor resolves defaults from the current theme, and the lines below overwrite
        // some of them.
        val customProperties = KanbanReportCustomProperties(activity)
        customProperties.isFooterShadowEnabled = false
        customProperties.tabLayoutElevation = 0f
        customProperties.tabBackgroundColor = ContextCompat.getColor(activity, R.color.embed_component_titlebar_bgcolor)
        // Each value set in this branch equals the one the constructor already set for the dark
        // theme.
        if (ZCTheme.isDarkThemeApplied()) {
            customProperties.tabIndicatorColor = -2147483647
            customProperties.tabTitleColor = ContextCompat.getColorStateList(activity, R.color.kanban_tab_title_selector)
            customProperties.columnRecordCountTextColor = ContextCompat.getColorStateList(activity, R.color.kanban_tab_count_textcolor)
            customProperties.columnRecordCountTextBackground =R.drawable.kanban_tab_count_bg_selector
        } else {
            customProperties.tabIndicatorColor = Color.BLACK
            customProperties.tabTitleColor = ContextCompat.getColorStateList(activity, R.color.embed_kanban_tab_title_selector)
            // Here one fixed color, the title bar background, is wrapped as a color list for every
            // state.
            customProperties.columnRecordCountTextColor = ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.embed_component_titlebar_bgcolor))
            customProperties.columnRecordCountTextBackground = R.drawable.embed_kanban_tabcount_bg_selector
        }
        return customProperties
    }

    /**
     * Left empty, so loading and error states do not touch any toolbar here.
     */
    override fun onResourceStatusUpdate(resource: Resource<*>) {
    }
}
