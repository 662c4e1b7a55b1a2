// Stand-in for the device's geocoding service (android.location.Geocoder) under Robolectric, which
// knows no place: it looks an address up in a small places file (stubs/device/places.tsv, or the
// file named by the system property device.places), by a part of the address; tests may add
// places of their own to [places].
package device

import android.location.Address
import android.location.Geocoder
import java.io.File
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Geocoder::class)
class PlacesGeocoder {
    companion object {
        /** Each known place (a part of an address) with its latitude and longitude. */
        val places = LinkedHashMap<String, Pair<Double, Double>>().apply {
            val file = File(System.getProperty("device.places") ?: "../stubs/device/places.tsv")
            if (file.exists()) file.readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach {
                val (place, latitude, longitude) = it.split('\t')
                put(place, latitude.toDouble() to longitude.toDouble())
            }
        }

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
