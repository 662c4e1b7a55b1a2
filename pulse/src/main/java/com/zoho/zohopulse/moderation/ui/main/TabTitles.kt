package com.zoho.zohopulse.moderation.ui.main

import com.zoho.zohopulse.client.R

/** The moderation screen's tabs, in order. */
val TAB_TITLES = arrayOf(R.string.members, R.string.posts)
