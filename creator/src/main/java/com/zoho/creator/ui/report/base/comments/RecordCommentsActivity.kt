package com.zoho.creator.ui.report.base.comments

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.report.base.R

/**
 * The comments of a record, opened from its summary: the record and its report come through the
 * user objects ZCReportKey and ZCRecordCommentsKey; the title counts the comments.
 */
class RecordCommentsActivity : ZCBaseActivity(), CommentsFragmentContainerHelper {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ZCBaseUtil.setTheme(ZOHOCreator.getCurrentApplication()?.getThemeColor() ?: 1, this)
        setContentView(R.layout.ui_report_activity_record_comments)
        val toolbar = findViewById<Toolbar>(R.id.toolBarStartScreen)
        setSupportActionBar(toolbar)
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, getString(R.string.recordsummary_comment_commentslabel))
        toolbar.findViewById<RelativeLayout>(R.id.backCancelActionLayout).setOnClickListener { onBackPressed() }
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_place) as? CommentsFragment ?: CommentsFragment().also {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_place, it).commitNow()
        }
        fragment.setContainerImpl(this)
    }

    override fun updateTitle(title: String) {
        findViewById<ZCCustomTextView>(R.id.actionBarTitle)?.text = title
    }
}

/** What hosts the comments screen: it shows the title (the comment count). */
interface CommentsFragmentContainerHelper {
    fun updateTitle(title: String)
}
