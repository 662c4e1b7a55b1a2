package com.zoho.zohopulse.moderation

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.moderation.ui.main.AllModerationPager

/** Moderation (from the home's drawer): requests to join groups, and posts awaiting approval. */
class AllModerationActivity : ParentActivity() {
    lateinit var pager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_all_moderation, parentContainer, true)
        pager = findViewById(R.id.moderation_pager)
        pager.adapter = AllModerationPager(this, supportFragmentManager)
        findViewById<TabLayout>(R.id.moderation_tabs).setupWithViewPager(pager)
    }

    /** A push message said all requests were accepted elsewhere: reload the requests. */
    fun wmsMessage(message: String) {
        runOnUiThread {
            supportFragmentManager.fragments.filterIsInstance<MemberModerationFragment>().forEach { it.load() }
        }
    }
}
