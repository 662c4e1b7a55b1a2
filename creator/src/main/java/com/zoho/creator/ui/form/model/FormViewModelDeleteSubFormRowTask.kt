/*
 * Calls the base form's row-delete handler, then removes the entry at subFormEntryPosition. Both
 * steps are skipped when baseSubFormField is null.
 */
package com.zoho.creator.ui.form.model

suspend fun FormViewModel.deleteSubFormRowTask():Boolean{
    baseSubFormField?.let {
        val baseSubFormField = baseSubFormField
        baseSubFormField!!.baseForm!!.onDeleteRowForSubFormNew(baseSubFormField)
        baseSubFormField.removeSubFormEntry(baseSubFormField.subFormEntryPosition)
    }
    return true
}
