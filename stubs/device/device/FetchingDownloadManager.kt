// Stand-in for the device's download manager (android.app.DownloadManager) under Robolectric, which
// only queues a request: as a phone's does, it fetches an enqueued request's URL with its headers
// into the request's destination, marks the download successful (or failed, on an error answer)
// and announces it with ACTION_DOWNLOAD_COMPLETE; its notification is a line on the run's output.
package device

import android.app.DownloadManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

@Implements(DownloadManager::class)
class FetchingDownloadManager : ShadowDownloadManager() {
    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        val id = super.enqueue(request)
        val shadow = Shadow.extract<ShadowRequest>(request)
        val app = RuntimeEnvironment.getApplication()
        Thread {
            val status = try {
                val connection = URL(shadow.uri.toString()).openConnection() as HttpURLConnection
                shadow.requestHeaders.forEach { connection.setRequestProperty(it.first, it.second) }
                val file = File(shadow.destination.path!!)
                file.parentFile?.mkdirs()
                val bytes = connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                shadow.totalSize = bytes
                shadow.bytesSoFar = bytes
                DownloadManager.STATUS_SUCCESSFUL
            } catch (e: java.io.IOException) {
                DownloadManager.STATUS_FAILED
            }
            Handler(Looper.getMainLooper()).post {
                shadow.status = status
                println("device: download ${shadow.title} " + (if (status == DownloadManager.STATUS_SUCCESSFUL) "complete: ${shadow.destination.path}" else "failed"))
                app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            }
        }.start()
        return id
    }
}
