/*
 * Holds a search result's coordinates, display text and optional address parts, and turns them
 * into the JSON string that recent searches store.
 */
package com.zoho.creator.ui.base

import org.json.JSONObject

/** A place found by an address search. */
class SearchedAddress(
    var latitude: Double,
    var longitude: Double,
    var displayAddress: String?,
    var placeId: String?
) {
    /**
     * The address parts start null, and the parsers fill them after construction.
     */
    var addressLine1: String? = null
    var addressLine2: String? = null
    var city: String? = null
    var state: String? = null
    var country: String? = null
    var postalcode: String? = null

    val lat: Double
        get() = latitude
    val lon: Double
        get() = longitude

    /** The place as the recent searches keep it (the keys ZCBaseUtil.parseForSingleSearchedAddress reads). */
    val jsonValueOfAddress: String
        get() = JSONObject().put("lat", latitude.toString()).put("lon", longitude.toString()).put("display_name", displayAddress)
            .put("placeID", placeId).put("ADDR_LINE1", addressLine1).put("ADDR_LINE2", addressLine2).put("CITY", city)
            .put("STATE", state).put("COUNTRY", country).put("POST_CODE", postalcode).toString()

    /**
     * A null display address prints as an empty string.
     */
    override fun toString(): String = displayAddress ?: ""
}
