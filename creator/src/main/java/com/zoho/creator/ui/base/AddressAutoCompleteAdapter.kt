/*
 * Feeds an autocomplete list with addresses from the geocoder. The filter looks up the typed text
 * on a worker thread, and publishResults swaps the matches into this adapter's own list on the UI
 * thread.
 */
package com.zoho.creator.ui.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable

/**
 * Suggests places for the text typed in [searchEditText], found by the platform geocoder (at most
 * [maxResults]).
 */
class AddressAutoCompleteAdapter(
    context: Context,
    private val maxResults: Int,
    private val showRecentSearches: Boolean,
    private val searchEditText: EditText?
) : ArrayAdapter<SearchedAddress>(context, android.R.layout.simple_list_item_1), Filterable {

    /**
     * Only publishResults writes this list, and getCount and getItem read it instead of
     * ArrayAdapter's storage.
     */
    private val addresses = ArrayList<SearchedAddress>()

    override fun getCount(): Int = addresses.size

    override fun getItem(position: Int): SearchedAddress = addresses[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // ArrayAdapter fills simple_list_item_1 from getItem, so each row shows the address's
        // toString().
        return super.getView(position, convertView, parent)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // Null or blank text skips the geocoder and leaves empty results, which clears the
                // list.
                if (!constraint.isNullOrBlank()) {
                    // A null answer from the geocoder counts as no matches.
                    val found = ZCBaseUtil.getSearchedAddressFromGeocoder(context, constraint.toString(), maxResults) ?: emptyList()
                    results.values = found
                    results.count = found.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The list is cleared first so that an empty or non-list result leaves no stale
                // suggestions behind.
                addresses.clear()
                @Suppress("UNCHECKED_CAST")
                (results?.values as? List<SearchedAddress>)?.let { addresses.addAll(it) }
                notifyDataSetChanged()
            }
        }
    }
}
