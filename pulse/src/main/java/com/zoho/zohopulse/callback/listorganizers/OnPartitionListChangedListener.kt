/*
 * Declares a callback that hands over a changed list of PartitionMainModel items together with the
 * ListOrganizersType that produced the change.
 */
package com.zoho.zohopulse.callback.listorganizers

import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.main.model.tasks.PartitionMainModel

import java.util.ArrayList

interface OnPartitionListChangedListener {
    fun onPartitionListChanged(list: ArrayList<PartitionMainModel>, source: StringConstants.ListOrganizersType)
}
