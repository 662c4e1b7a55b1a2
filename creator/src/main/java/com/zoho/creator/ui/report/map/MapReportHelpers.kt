package com.zoho.creator.ui.report.map

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.BaseAdapter
import android.widget.TextView
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.report.ReportProperties
import com.zoho.creator.ui.base.SearchedAddress
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.ZCFragmentListenerForContainer
import com.zoho.creator.ui.report.base.ReportCustomProperties
import com.zoho.creator.ui.report.base.container.AbstractActivityContainerUIBuilderForReport
import com.zoho.creator.ui.report.base.container.AbstractEmbedContainerUIBuilderForReport
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentContainerUIBuilderHelper

/** A map report's look, as its host sets it. */
class MapReportCustomProperties(context: Context) : ReportCustomProperties()

/** The host's toolbar or header around a map report. */
interface MapReportFragmentContainerUIBuilderHelper : ReportFragmentContainerUIBuilderHelper<MapReportCustomProperties>

/** The toolbar of a map report shown in its own screen. */
class MapReportActivityContainerUIBuilder(activity: ZCBaseActivity, fragmentListener: ZCFragmentListenerForContainer) :
    AbstractActivityContainerUIBuilderForReport<MapReportCustomProperties>(activity, fragmentListener), MapReportFragmentContainerUIBuilderHelper {
    override fun getReportCustomProperties(reportProperties: ReportProperties?) = MapReportCustomProperties(mActivity)
}

/** The header of a map report embedded in a page. */
class MapReportEmbedContainerUIBuilderImpl(activity: ZCBaseActivity, fragment: ZCFragment, zcComponent: ZCComponent) :
    AbstractEmbedContainerUIBuilderForReport<MapReportCustomProperties>(activity, fragment, zcComponent), MapReportFragmentContainerUIBuilderHelper {
    override fun getReportCustomProperties(reportProperties: ReportProperties?) = MapReportCustomProperties(mActivity)
}

/** The places searched before, latest first, as a list under the map's search bar. */
class AdapterForMapViewRecentSearches(
    private val context: Context,
    private var searchedAddressList: List<SearchedAddress?>,
    private val showAsRecentSearches: Boolean
) : BaseAdapter() {

    fun updateSearchedAddressList(searchedAddressList: List<SearchedAddress?>) {
        this.searchedAddressList = searchedAddressList
        notifyDataSetChanged()
    }

    override fun getCount() = searchedAddressList.size

    override fun getItem(position: Int) = searchedAddressList[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        val address = searchedAddressList[position]
        (view as TextView).text = if (showAsRecentSearches) "\u21BA  " + (address?.displayAddress ?: "") else address?.displayAddress ?: ""
        return view
    }
}

/** Widens or narrows a view to [targetWidth] (the map's search bar opening and closing). */
class ResizeWidthAnimation(private val view: View, private val targetWidth: Int) : Animation() {
    private val startWidth = view.width

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        view.layoutParams.width = startWidth + ((targetWidth - startWidth) * interpolatedTime).toInt()
        view.requestLayout()
    }

    override fun willChangeBounds() = true
}

/** The map report module: the map screen its reports show in. */
class MapReportInterfaceImpl : com.zoho.creator.ui.report.base.interfaces.MapReportInterface {
    override fun getReportFragment(component: ZCComponent) = GoogleMapReportFragment()
}
