/*
 * Supplies detail-view settings for an embedded container, with record comments turned off, and
 * adds nothing to the options menu.
 */
package com.zoho.creator.ui.report.base.detailview

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCReport

class DetailViewFragmentEmbedContainerImpl(private val context:Context):DetailViewFragmentContainerHelper {

    override fun getDetailViewCustomProperties():DetailViewCustomProperties{
        val customProperties = DetailViewCustomProperties()
        // A new properties object is built on each call, so changes a caller makes never carry
        // over to the next call.
        customProperties.isRecordCommentsEnabled = false
        return customProperties
    }

    /**
     * Left empty, so the embedded detail view gets no container menu items and the given menu is
     * left unchanged.
     */
    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
        zcApp: ZCApplication,
        zcComponent: ZCComponent,
        report: ZCReport?,
        record: ZCRecord?,
        fragmentView: View,
        detailViewFragmentHelper: DetailViewFragmentContainerHelper.DetailViewFragmentHelper
    ) {

    }

}
