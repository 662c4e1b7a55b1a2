// The device that the run tool (tools/launcher) and the tests give an app under Robolectric, whose
// own device lacks what a phone has: location with GPS, an accelerometer, a camera app that takes
// video captures (VideoCameraActivity), a gallery that picks one of its pictures and a media store
// (GalleryActivity, MediaStoreProvider), a microphone that delivers sound at its rate (Microphone)
// and a media player that knows the length of the recordings made on it (RecordedMedia). The
// geocoder (PlacesGeocoder), media recorder (RecordingMediaRecorder) and download manager
// (FetchingDownloadManager) are shadows, named in the runner's @Config.
package device

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import java.io.File

object Device {
    fun setUp(app: Application) {
        val packageManager = shadowOf(app.packageManager)
        packageManager.setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        packageManager.setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        packageManager.setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val camera = ComponentName(app, VideoCameraActivity::class.java)
        packageManager.addActivityIfNotPresent(camera)
        packageManager.addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val gallery = ComponentName(app, GalleryActivity::class.java)
        packageManager.addActivityIfNotPresent(gallery)
        packageManager.addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_PICK).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("image/*")
        })
        packageManager.addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_PICK).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("content")
            addDataAuthority(MediaStore.AUTHORITY, null)
        })
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        File(System.getProperty("device.pictures") ?: "../stubs/device/pictures").listFiles()?.forEach { it.copyTo(File(pictures, it.name), true) }
        Microphone.install()
        ShadowMediaPlayer.setMediaInfoProvider(RecordedMedia)
    }
}
