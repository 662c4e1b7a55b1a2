package com.zoho.creator.ui.base

/** A place found by an address search. */
class SearchedAddress(
    var latitude: Double,
    var longitude: Double,
    var displayAddress: String?,
    var placeId: String?
) {
    var addressLine1: String? = null
    var addressLine2: String? = null
    var city: String? = null
    var state: String? = null
    var country: String? = null
    var postalcode: String? = null

    override fun toString(): String = displayAddress ?: ""
}
