/*
 * Search bar events: text changes, back icon, editor action.
 */
package com.zoho.creator.ui.base.interfaces

interface SearchUICallback {
    fun onTextChanged(searchString: String)

    fun onBackIconPressed()

    fun onEditorActionPerformed()
}
