/*
 * Feeds a ViewPager2 with fragments collected through addFragment, using the list's size as the
 * page count and returning the stored instance for each position.
 */
package com.zoho.zohopulse.main.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter : FragmentStateAdapter {
    val fragmentArrayList = ArrayList<Fragment>()
    constructor(
        fragmentManager : FragmentManager,
        lifecycle : Lifecycle
    ) : super(fragmentManager, lifecycle)
    /**
     * Appends to the end, so pages follow the order fragments are added, and no change
     * notification is sent.
     */
    fun addFragment(fragment: Fragment){
        fragmentArrayList.add(fragment)
    }

    override fun getItemCount(): Int {
        return fragmentArrayList.size;
    }

    override fun createFragment(position: Int): Fragment {

        return fragmentArrayList.get(position)
    }


}
