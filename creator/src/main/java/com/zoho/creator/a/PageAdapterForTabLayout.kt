/*
 * Serves a fixed list of fragments as pager pages, one per position, with only the visible page
 * resumed. Titles come from gallery category pages only.
 */
package com.zoho.creator.a

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zoho.creator.a.dashboard.GalleryAppListFragment

/** One page a fragment; a gallery category's page is titled with its category. */
class PageAdapterForTabLayout(fragmentManager: FragmentManager, private val fragmentList: List<Fragment>) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    /**
     * Pages that are not gallery category lists get a null title.
     */
    override fun getPageTitle(position: Int): CharSequence? =
        (fragmentList[position] as? GalleryAppListFragment.GalleryAppCategoryListFragment)?.categoryName
}
