/*
 * getView builds each cell by reusing a recycled view or inflating a new one. It then colours a
 * private copy of the rounded icon background and wires taps to mItemClickListener with the cell's
 * position. The list can be swapped with set, which does not itself notify the grid, and
 * setScreenWidthValue stores the column count and width.
 */
package com.zoho.creator.a

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * The application grid's cells: the app's icon in its theme colour with its glyph (or first
 * letter) and its name. An app still being installed shows the setting-up message.
 */
class ZohoCreatorDashBoardAdapter(private val activity: Activity?, applicationList: List<ZCApplication>,
                                  private val iconsMap: HashMap<String, Bitmap>) : BaseAdapter() {

    interface OnItemClickListener {
        fun onItemClick(view: View, i: Int)

        /**
         * The returned value becomes the long-click listener's result.
         */
        fun onItemLongClick(view: View, i: Int): Boolean
    }

    /**
     * With no listener, taps do nothing and long clicks are not consumed.
     */
    var mItemClickListener: OnItemClickListener? = null
    private var applicationList: List<ZCApplication> = applicationList
    /**
     * Three columns and zero width until setScreenWidthValue replaces them.
     */
    var noOfColumns = 3
        private set
    var screenWidth = 0
        private set

    fun set(applicationList: List<ZCApplication>) {
        this.applicationList = applicationList
    }

    fun setScreenWidthValue(screenWidth: Int, noOfColumns: Short) {
        this.screenWidth = screenWidth
        this.noOfColumns = noOfColumns.toInt()
    }

    override fun getCount() = applicationList.size

    override fun getItem(i: Int): ZCApplication = applicationList[i]

    override fun getItemId(i: Int) = i.toLong()

    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.layout_for_dashboard_app_item, parent, false)
        val application = getItem(i)
        val iconTextView = view.findViewById<ZCCustomTextView>(R.id.dashboard_app_item_icon)
        val nameTextView = view.findViewById<ZCCustomTextView>(R.id.dashboard_app_item_name)
        // mutate gives this cell its own drawable state, so one cell's colour does not spread to
        // others that share the resource; the !! throws if the drawable is missing.
        val background = ContextCompat.getDrawable(view.context, R.drawable.round_corner_app_icon)!!.mutate() as LayerDrawable
        (background.findDrawableByLayerId(R.id.shape_app_icon) as GradientDrawable)
            .setColor(ZCBaseUtil.getThemeColor(application.themeColorFromResponse, view.context, true))
        iconTextView.background = background
        // First character uppercased, so "sales" gives "S"; a null name leaves the icon text
        // empty.
        iconTextView.text = application.appName?.take(1)?.uppercase() ?: ""
        // A non-null installation task id replaces the name with the setting-up message.
        nameTextView.text = if (application.installationTaskId != null) {
            view.context.getString(R.string.creatordashboard_galleryinstall_message_settingupapplication)
        } else {
            application.appName
        }
        // Listeners are set on every bind, so a recycled view reports its new position.
        view.setOnClickListener { mItemClickListener?.onItemClick(it, i) }
        view.setOnLongClickListener { mItemClickListener?.onItemLongClick(it, i) ?: false }
        return view
    }
}
