package com.zoho.creator.ui.camera

import android.os.Bundle
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.camera.databinding.ActivityVideoRecordBinding
import com.zoho.creator.ui.camera.fragment.VideoRecordFragment

/**
 * The video recorder of a video field (extra VideoFieldProperty): VideoRecordFragment records, and
 * VideoPreviewerFragment lets the user keep the video (its uri is this activity's result) or
 * record again.
 */
class VideoRecordActivity : ZCBaseActivity() {

    lateinit var viewBinder: ActivityVideoRecordBinding
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinder = ActivityVideoRecordBinding.inflate(layoutInflater)
        setContentView(viewBinder.root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(viewBinder.fragmentPlace.id, VideoRecordFragment())
                .commit()
        }
    }
}
