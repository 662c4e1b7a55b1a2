package com.zoho.creator.ui.report.map

import android.app.Application
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.listreport.viewmodels.ListReportViewModel

/**
 * A map report's state: the report, the map type shown (100 basic, 101 satellite, 103 terrain)
 * and the area searched (a radius in kilometres around a point): once an area is set, the
 * report holds only the records that lie in it.
 */
class MapReportViewModel(application: Application) : ListReportViewModel(application) {

    var mapType = 100
    private var radius = -1.0
    private var latitude = 0.0
    private var longitude = 0.0

    /** The area the next reload searches. */
    fun setMapValues(radius: Double, latitude: Double, longitude: Double) {
        this.radius = radius
        this.latitude = latitude
        this.longitude = longitude
    }

    fun setMapValuesAndReload(radius: Double, latitude: Double, longitude: Double, asyncProperties: AsyncProperties) {
        setMapValues(radius, latitude, longitude)
        reloadRecords(asyncProperties)
    }

    fun reloadRecords(asyncProperties: AsyncProperties) {
        fetchRecords(ZCBaseUtil.isNetworkAvailable(getApplication()), asyncProperties)
    }

    /** The report's records again (with its custom filter), those of the searched area; they come to [recordsUpdated]. */
    override fun fetchRecords(isNetworkAvailable: Boolean, asyncProperties: AsyncProperties) {
        postRecords(asyncProperties) {
            val report = requireReportFromLiveData()
            val records = loadRecordsInBackground(true, this, isNetworkAvailable)
            report.addRecords(if (radius < 0) records else records.filter { record ->
                record.latitude != null && record.longitude != null &&
                    MapReportFragment.CalculationByDistance(latitude, longitude, record.latitude, record.longitude) <= radius
            })
            report.records
        }
    }
}
