package launcher

import android.app.Activity
import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.SwingUtilities
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Not a test (surefire does not pick it up by name): run by [RunApp]. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = System.getProperty("launcher.activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest declares no MAIN/LAUNCHER activity")
        System.getProperty("launcher.extras").orEmpty().split('\u0000').filter { it.contains('=') }.forEach {
            val (k, v) = it.split('=', limit = 2)
            when {
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                else -> intent.putExtra(k, v)
            }
        }
        // create the manifest's content providers (androidx.startup initializers etc.) first, as
        // the platform does; Robolectric only registers them
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            runCatching { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
                .onFailure { e -> println("launcher: provider ${it.name} failed: $e") }
        }
        // the device's part: the permissions the manifest asks for are granted (at install, or as the user allows them)
        Shadows.shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty())
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        println("launcher: starting ${intent.component!!.flattenToShortString()}")
        var activity: Activity = Robolectric.buildActivity(cls, intent).setup().get()
        activity = settle(activity)
        System.getProperty("launcher.clicks").orEmpty().split(';').filter { it.isNotBlank() }.forEach {
            val (x, y) = it.split(',').map(String::toFloat)
            println("launcher: tap at $x,$y")
            touch(activity, MotionEvent.ACTION_DOWN, x, y)
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            touch(activity, MotionEvent.ACTION_UP, x, y)
            activity = settle(activity)
        }
        dump(activity.window.decorView, 0)
        System.getProperty("launcher.screenshot")?.let { path ->
            val f = File(path).absoluteFile
            f.parentFile?.mkdirs()
            f.outputStream().use { render(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("launcher: screenshot written to $f")
        }
        if (System.getProperty("launcher.window") == "true") window(activity)
    }

    /**
     * The host's part while the app works: run the main looper for a while (-Dlauncher.settleMs,
     * 3 s), its clock keeping time, announce the network, run each service the app starts, and
     * start each activity the app asks for, which then is shown.
     */
    private fun settle(start: Activity): Activity {
        var current = start
        val end = System.currentTimeMillis() + (System.getProperty("launcher.settleMs")?.toLong() ?: 3000L)
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            announceNetwork(current.application)
            Shadows.shadowOf(current.application).nextStartedService?.let { service ->
                val name = service.component!!.className
                println("launcher: running $name")
                @Suppress("UNCHECKED_CAST")
                services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<out Service>, service).create() }
                    .withIntent(service).startCommand(0, ++serviceStarts)
            }
            val next = Shadows.shadowOf(current.application).nextStartedActivity
            val component = next?.component
            if (component != null) {
                println("launcher: starting ${component.flattenToShortString()}")
                @Suppress("UNCHECKED_CAST")
                current = Robolectric.buildActivity(Class.forName(component.className) as Class<out Activity>, next).setup().get()
                continue
            }
            Thread.sleep(50)
        }
        return current
    }

    private var downTime = 0L
    private val services = HashMap<String, org.robolectric.android.controller.ServiceController<out Service>>()
    private var serviceStarts = 0
    private val announced = mutableSetOf<ConnectivityManager.NetworkCallback>()

    /** The host's part of the network: tell each newly registered callback the network is up. */
    private fun announceNetwork(app: android.content.Context) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork ?: return
        Shadows.shadowOf(cm).networkCallbacks.filter { announced.add(it) }.forEach { it.onAvailable(network) }
        ShadowLooper.idleMainLooper()
    }

    private fun touch(activity: Activity, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        if (action == MotionEvent.ACTION_DOWN) downTime = now
        val e = MotionEvent.obtain(downTime, now, action, x, y, 0)
        e.source = InputDevice.SOURCE_TOUCHSCREEN
        activity.window.decorView.dispatchTouchEvent(e)
        e.recycle()
    }

    private fun render(activity: Activity): Bitmap {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        return bmp
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val loc = IntArray(2).also { v.getLocationInWindow(it) }
        println("launcher: " + "  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text +
            " [${loc[0]},${loc[1]} ${v.width}x${v.height}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun toImage(bmp: Bitmap): BufferedImage {
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        return BufferedImage(bmp.width, bmp.height, BufferedImage.TYPE_INT_ARGB)
            .also { it.setRGB(0, 0, bmp.width, bmp.height, px, 0, bmp.width) }
    }

    /** A Swing window showing the screen; mouse presses become touch events. */
    private fun window(activity: Activity) {
        val events = LinkedBlockingQueue<IntArray>()
        val closedFlag = java.util.concurrent.atomic.AtomicBoolean(false)
        val label = JLabel()
        lateinit var frame: JFrame
        val firstImage = toImage(render(activity))
        SwingUtilities.invokeAndWait {
            frame = JFrame("Robolectric: ${activity.javaClass.name}")
            frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
            frame.addWindowListener(object : java.awt.event.WindowAdapter() {
                override fun windowClosed(e: java.awt.event.WindowEvent) { closedFlag.set(true) }
            })
            frame.contentPane.add(label)
            val mouse = object : MouseAdapter() {
                override fun mousePressed(e: MouseEvent) { events += intArrayOf(MotionEvent.ACTION_DOWN, e.x, e.y) }
                override fun mouseReleased(e: MouseEvent) { events += intArrayOf(MotionEvent.ACTION_UP, e.x, e.y) }
                override fun mouseDragged(e: MouseEvent) { events += intArrayOf(MotionEvent.ACTION_MOVE, e.x, e.y) }
            }
            label.addMouseListener(mouse)
            label.addMouseMotionListener(mouse)
            label.icon = ImageIcon(firstImage)
            frame.pack()
            frame.isVisible = true
        }
        val seconds = System.getProperty("launcher.seconds")?.toLong() ?: 3600
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end && !activity.isFinishing) {
            while (true) {
                val e = events.poll() ?: break
                touch(activity, e[0], e[1].toFloat(), e[2].toFloat())
            }
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            announceNetwork(activity.application)
            val img = toImage(render(activity))
            SwingUtilities.invokeLater { label.icon = ImageIcon(img) }
            if (closedFlag.get()) break
            Thread.sleep(30)
        }
        SwingUtilities.invokeAndWait { frame.dispose() }
    }
}
