/*
 * Declares a click callback for a PartitionMainModel item, where position may be null and
 * childPosition is -1 when the caller omits it.
 */
package com.zoho.zohopulse.callback.listorganizers

import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.main.model.tasks.PartitionMainModel

interface OnPartitionListItemClickListener {
    fun onPartitionClicked(model: PartitionMainModel, position: Int?, source: StringConstants.ListOrganizersType, childPosition:Int? = -1)
}
