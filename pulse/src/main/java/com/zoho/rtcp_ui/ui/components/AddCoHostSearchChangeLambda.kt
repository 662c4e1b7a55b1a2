/*
 * Forwards each search text change, unchanged, to the held callback.
 */
package com.zoho.rtcp_ui.ui.components

private class AddCoHostSearchChangeLambda(
    private val onSearchValueChange: (String) -> Unit
) : Function1<String, Unit> {
    override fun invoke(searchValue: String) {
        onSearchValueChange(searchValue)
    }
}
