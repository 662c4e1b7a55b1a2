/*
 * Runs the sub-form's add-row handler inside executeAsync with the fragment's context, then posts
 * executeAsync's result through postValueActionEvent. Without a baseSubFormField the handler is
 * skipped.
 */
package com.zoho.creator.ui.form.model

import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.form.FormFragment

suspend fun FormViewModel.addSubFormRowTask(fragmentContext: FormFragment,asyncProperties: AsyncProperties){
    val executeAsync = executeAsync(fragmentContext.context!!, asyncProperties) {
        baseSubFormField?.let { subFormField ->
            subFormField.baseForm!!.onAddRowForSubForm(subFormField)
        }
        return@executeAsync true
    }
    postValueActionEvent(executeAsync)
}
