package com.zoho.creator.ui.camera

import android.os.Bundle
import android.widget.FrameLayout
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.camera.fragment.CameraXFragment

/**
 * The camera screen of an image field (extra CameraFieldProperty): it shows CameraXFragment, which
 * returns the photo's path (or a gallery pick) as this activity's result.
 */
class CameraActivity : ZCBaseActivity() {

    private lateinit var cameraFragment: CameraXFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.camera_fragment_place }
        setContentView(container)
        val existing = supportFragmentManager.findFragmentById(R.id.camera_fragment_place) as CameraXFragment?
        cameraFragment = existing ?: CameraXFragment().also {
            supportFragmentManager.beginTransaction().replace(R.id.camera_fragment_place, it).commitNow()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        cameraFragment.onBackPressed()
    }
}
