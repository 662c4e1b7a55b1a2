package com.zoho.creator.framework.utils

import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCForm

object ZOHOCreatorNew {
    /** V2 requests of a form opened from a lookup carry the same related parameters as V1. */
    fun getRelatedParamsForFormV2(form: ZCForm, lookupField: ZCField): List<BasicNameValuePair> {
        return ZOHOCreatorFormUtil.getRelatedParamsForForm(form, lookupField)
    }
}
