/*
 * Shows gallery applications grouped into one tab per category. onCreate gets the host activity
 * and a fragment-scoped view model. onViewCreated binds the views, links the tab layout to the
 * pager, registers the observer and only then starts the fetch. When the observer sees SUCCESS,
 * constructLayout reads viewModel.galleryAppList and groups the apps by category name in a map. It
 * builds one GalleryAppCategoryListFragment per key and gives them to the pager adapter. Each page
 * fragment keeps its category name and app list in its arguments bundle and shows them in a
 * ListView built in code.
 */
package com.zoho.creator.a.dashboard

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zoho.creator.a.GalleryAppListArrayAdapter
import com.zoho.creator.a.PageAdapterForTabLayout
import com.zoho.creator.a.R
import com.zoho.creator.a.viewmodel.GalleryAppListViewModel
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus

class GalleryAppListFragment : ZCFragment() {

    private lateinit var galleryAppCategoryViewPager: ViewPager
    private lateinit var galleryAppCategoryTabLayout: TabLayout
    private lateinit var noComponentsAvailableTextview: ZCCustomTextView
    private lateinit var mActivity:ZCBaseActivity
    private lateinit var viewModel: GalleryAppListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a ZCBaseActivity, or this cast throws ClassCastException.
        mActivity = requireActivity() as ZCBaseActivity
        // ViewModelProvider(this) scopes the view model to this fragment, so the fetched
        // galleryAppList lives as long as the fragment rather than its view.
        viewModel = ViewModelProvider(this).get(GalleryAppListViewModel::class.java)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gallery_app_list_layout,container,false)
    }
    override fun getFragmentView(): View {
        TODO("Not yet implemented")
    }

    override fun reloadComponent() {
        TODO("Not yet implemented")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        galleryAppCategoryViewPager = view.findViewById(R.id.gallery_app_category_viewpager)
        galleryAppCategoryTabLayout = view.findViewById(R.id.gallery_app_category_choose_tab_layout)
        noComponentsAvailableTextview = view.findViewById(R.id.noComponentsAvailableTextview)
        noComponentsAvailableTextview.setText(R.string.creatordashboard_message_noapps)
        // Tabs are filled in later, when constructLayout assigns the pager adapter.
        galleryAppCategoryTabLayout.setupWithViewPager(galleryAppCategoryViewPager)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // constructLayout never touches stale views.
        addObservers(view)
        fragmentContainer?.setTitleText(getString(R.string.creatordashboard_label_choosefromgallery))
        // The properties object is built with an empty configuration block and passed straight to
        // fetchRequiredInfo. constructLayout runs only when requiredInfoUpdatedLiveData later
        // reports SUCCESS.
        val requiredSiteIdUrlAsyncProperties = asyncProperties(viewModel) { }
        viewModel.fetchRequiredInfo(requiredSiteIdUrlAsyncProperties)
    }

    private fun addObservers(view: View) {
        viewModel.requiredInfoUpdatedLiveData.observe(viewLifecycleOwner) {
            // Default screen handling runs for every status, SUCCESS included, before the layout
            // is built.
            ZCBaseUtilKt.doDefaultScreenHandlingForResource(mActivity, view, it)
            // Other statuses are left to the default screen handling above. The layout is rebuilt
            // on every successful emission.
            if(it.status == ResourceStatus.SUCCESS){
                constructLayout()
            }
        }
    }

    private fun constructLayout() {
        // The list is read from the view model at call time, so each rebuild reflects its current
        // contents.
        val galleryAppList = viewModel.galleryAppList
        // The tab layout and pager visibility are left unchanged on this path.
        if (galleryAppList.isNullOrEmpty()) {
            noComponentsAvailableTextview.visibility = View.VISIBLE
        } else {
            // Group applications by category; apps without categories go under "Unknown"
            val galleryAppsHashMap = HashMap<String, ArrayList<ZCGalleryApplication>>()
            // An app is added once for every entry in its category list, so it can appear on
            // several tabs. For example, A with categories [X, null] and B with none gives X ->
            // [A] and Unknown -> [A, B]. A category name repeated within one app adds that app
            // twice to the same tab.
            galleryAppList.forEach { galleryApplication ->
                val categories = galleryApplication.galleryAppCategories
                if (!categories.isNullOrEmpty()) {
                    categories.forEach { category ->
                        val categoryName = category ?: "Unknown"
                        val list = galleryAppsHashMap.getOrPut(categoryName) { ArrayList() }
                        list.add(galleryApplication)
                    }
                } else {
                    val list = galleryAppsHashMap.getOrPut("Unknown") { ArrayList() }
                    list.add(galleryApplication)
                }
            }
            val fragmentList: ArrayList<Fragment> = ArrayList()
            val keys = galleryAppsHashMap.keys
            // Apps with a null or empty category list are added to the "Unknown" group.
            if (keys.size > 0) {
                keys.forEach {
                    // Tab order follows HashMap key iteration, so it is neither sorted nor tied to
                    // the order of the app list. The !! cannot fail because each key comes from
                    // the same map.
                    fragmentList.add(GalleryAppCategoryListFragment(it, galleryAppsHashMap[it]!!))
                }
                // childFragmentManager makes the page fragments children of this fragment, so
                // their lifecycle follows this fragment.
                val pageAdapter = PageAdapterForTabLayout(childFragmentManager, fragmentList)
                galleryAppCategoryViewPager.adapter = pageAdapter
                galleryAppCategoryTabLayout.visibility = View.VISIBLE
                galleryAppCategoryViewPager.visibility = View.VISIBLE
                noComponentsAvailableTextview.visibility = View.GONE
            } else {
                noComponentsAvailableTextview.setText(R.string.creatordashboard_message_noapps)
                noComponentsAvailableTextview.visibility = View.VISIBLE
                galleryAppCategoryTabLayout.visibility = View.GONE
                galleryAppCategoryViewPager.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The empty primary constructor lets the framework re-create the page by reflection. The data
     * travels in arguments rather than fields, so a re-created instance still finds it there.
     */
    class GalleryAppCategoryListFragment() : Fragment() {
        constructor(categoryName: String, galleryApplicationList: ArrayList<ZCGalleryApplication>) : this() {
            arguments = Bundle().apply {
                putString("CATEGORY_NAME", categoryName)
                putSerializable("GALLERY_APPLICATION_LIST", galleryApplicationList)
            }
        }

        private val hostActivity: Activity get() = requireActivity()
        /**
         * The value is read from the arguments on every access. requireArguments throws
         * IllegalStateException if no bundle was set, and !! throws if the key is missing.
         */
        val categoryName: String get() = requireArguments().getString("CATEGORY_NAME")!!
        @Suppress("UNCHECKED_CAST")
        private val galleryApplicationList get() = requireArguments().getSerializable("GALLERY_APPLICATION_LIST") as List<ZCGalleryApplication>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // The ListView is created in code rather than inflated, and the container is not used,
            // so no layout params come from the parent.
            val listView = ListView(hostActivity)
            listView.setSelector(R.drawable.listview_selector)
            listView.overScrollMode = View.OVER_SCROLL_ALWAYS
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(Color.parseColor("#ababab"))
            listView.divider = gradientDrawable
            // Half a dp converted to pixels and truncated, but never less than 1px so the
            // divider stays visible at density 1.0.
            listView.dividerHeight = (0.5 * hostActivity.resources.displayMetrics.density).toInt().coerceAtLeast(1)
            // The adapter receives the category name together with that category's apps.
            listView.adapter = GalleryAppListArrayAdapter(hostActivity, categoryName, galleryApplicationList)
            listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ ->
            }
            return listView
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
