/*
 * Supplies the moderation pager with one fragment and one title for each entry of TAB_TITLES,
 * mapping each title resource to a members or a post moderation fragment. In a right-to-left
 * language the position is mirrored before the lookup, so getItem and getPageTitle must apply the
 * same mapping for titles to match their pages.
 */
package com.zoho.zohopulse.moderation.ui.main

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtils
import com.zoho.zohopulse.commonUtils.constants.StringConstants
import com.zoho.zohopulse.moderation.MemberModerationFragment
import com.zoho.zohopulse.moderation.ModerationFragment

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class AllModerationPager(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        val currentPosition = if (CommonUtils.isRTLLanguage()) count - position - 1 else position
        return when (TAB_TITLES[currentPosition]) {
            R.string.members -> {
                MemberModerationFragment.newInstance()
            }
            R.string.posts -> {
                ModerationFragment.getInstance(StringConstants.ModerationListType.POST)
            }
            else -> {
                // Any title without its own branch falls back to the post moderation list.
                ModerationFragment.getInstance(StringConstants.ModerationListType.POST)
            }
        }
    }

    /**
     * Titles use the same right-to-left mirroring applied in getItem.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        val currentPosition = if (CommonUtils.isRTLLanguage()) count - position - 1 else position
        return context.resources.getString(TAB_TITLES[currentPosition])
    }

    /**
     * This count also drives the mirroring in getItem and getPageTitle.
     */
    override fun getCount(): Int {
        return TAB_TITLES.size
    }
}
