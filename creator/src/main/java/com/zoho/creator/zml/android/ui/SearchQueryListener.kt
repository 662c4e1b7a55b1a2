package com.zoho.creator.zml.android.ui

import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageSearch

/** Runs a search element's action with the query typed (its "searchQuery" parameter). */
class SearchQueryListener(private val search: PageSearch, private val layoutBuilder: LayoutBuilder) {

    fun onQuerySubmitted(query: String) {
        val target = search.action ?: return
        val action = PageAction(target.actionType)
        action.paramsMap.putAll(target.paramsMap)
        action.paramsMap["searchQuery"] = query
        layoutBuilder.mHelper?.executePageAction(action)
    }
}
