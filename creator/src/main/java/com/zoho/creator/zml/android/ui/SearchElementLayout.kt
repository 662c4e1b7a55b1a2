/*
 * Builds a row holding a single-line text field and a search button. The keyboard's search action,
 * the Enter key and the button all call submit. submit trims the query, drops it when empty, and
 * passes it to the SearchQueryListener last set, doing nothing while none is set.
 */
package com.zoho.creator.zml.android.ui

import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import com.zoho.creator.zml.android.model.PageSearch
import com.zoho.creator.zml.android.util.ZMLUtil

/** A ZML search box: a text field and a search button; the query goes to the search listener. */
class SearchElementLayout(context: Context, search: PageSearch) : ZMLElementLayout(context) {

    private var searchQueryListener: SearchQueryListener? = null
    private val queryField = EditText(context)

    init {
        orientation = HORIZONTAL
        val padding = ZMLUtil.dpToPx(12)
        setPadding(padding, padding, padding, padding)
        queryField.hint = search.placeholder
        queryField.setSingleLine(true)
        queryField.imeOptions = EditorInfo.IME_ACTION_SEARCH
        queryField.setBackgroundColor(Color.WHITE)
        queryField.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // A hardware key sends both a press and a release. Submitting only on ACTION_DOWN,
                // or when there is no event, sends one query, and returning true consumes both.
                if (event == null || event.action == KeyEvent.ACTION_DOWN) submit()
                true
            } else {
                false
            }
        }
        // The field is FILL wide and the button wraps its content. Measured side by side by
        // VirtualLayout, the button is measured first and the field gets the width left over.
        // Gravity 121 centres each vertically.
        addView(queryField, VirtualLayout.VirtualLayoutParams(FILL, LayoutParams.WRAP_CONTENT).apply { setVGravity(121) })
        val searchButton = Button(context)
        searchButton.text = context.getString(android.R.string.search_go)
        searchButton.setOnClickListener { submit() }
        addView(searchButton, VirtualLayout.VirtualLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { setVGravity(121) })
    }

    fun setSearchQueryListener(listener: SearchQueryListener?) {
        searchQueryListener = listener
    }

    private fun submit() {
        val query = queryField.text.toString().trim()
        if (query.isNotEmpty()) {
            searchQueryListener?.onQuerySubmitted(query)
        }
    }
}
