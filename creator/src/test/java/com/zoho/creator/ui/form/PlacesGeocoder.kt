package com.zoho.creator.ui.form

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** The device's geocoder for tests: it knows the places in [places], by a part of their address. */
@Implements(Geocoder::class)
class PlacesGeocoder {
    companion object {
        val places = LinkedHashMap<String, Pair<Double, Double>>()

        @JvmStatic
        @Implementation
        fun isPresent() = true
    }

    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
        places.filterKeys { locationName.contains(it, ignoreCase = true) }.values.take(maxResults).map { (lat, lng) ->
            Address(Locale.getDefault()).apply {
                latitude = lat
                longitude = lng
            }
        }
}
