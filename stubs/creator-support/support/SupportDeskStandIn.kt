// Stand-in for the support desk that receives the app's error reports and feedback: the service is
// not on this machine, so each message (with the names of its attached logs) is kept in the app's
// files (support_outbox/<kind>-<time>.txt) and reported as sent.
package support

import android.content.Context
import android.net.Uri
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import java.io.File

object SupportDeskStandIn {
    fun outbox(context: Context) = File(context.filesDir, "support_outbox")

    fun send(context: Context, kind: String, message: String, attachments: List<Uri>, callback: TaskStatusCallback) {
        val dir = outbox(context)
        if (!dir.isDirectory && !dir.mkdirs()) {
            callback.onFailure()
            return
        }
        val text = message + attachments.joinToString("") { "\nattachment: " + it.lastPathSegment }
        File(dir, "$kind-${System.nanoTime()}.txt").writeText(text)
        callback.onSuccess()
    }
}
