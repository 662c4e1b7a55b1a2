package com.zoho.creator.ui.form

import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.framework.model.components.form.ZCField

/**
 * What the AR viewer asks of the form when it shows an AR field's model: the model's thumbnail
 * address, from the field's AR download call. The viewer creates it from its class.
 */
class FormARViewModelHelper {
    fun getThumbnailURL(field: ZCField, model: ARModel) =
        com.zoho.creator.framework.utils.ZOHOCreatorFormUtil.arAssetFileDownloadURL(field, model.thumbnailFileKey)
}
