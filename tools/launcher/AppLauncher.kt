package launcher

import android.app.Activity
import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import device.Device
import device.FetchingDownloadManager
import device.PlacesGeocoder
import device.RecordingMediaRecorder
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import org.robolectric.util.ReflectionHelpers

/** Not a test (surefire does not pick it up by name): run by [RunApp]. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PlacesGeocoder::class, RecordingMediaRecorder::class, FetchingDownloadManager::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppLauncher {
    /** An activity on the screen's stack, with the request code it was started for a result with (if it was). */
    private class Screen(val controller: ActivityController<out Activity>, val requestCode: Int?) {
        val activity: Activity get() = controller.get()
    }

    /** The activities started and not yet closed, the one in front last. */
    private val screens = ArrayList<Screen>()
    private lateinit var shown: Activity

    @Test
    fun launch() {
        // the device's part before the app's process starts: --files' files are in the app's files folder, as put there
        // before (the app is made lazily, so its data folder, which Robolectric names by its package, is made here first)
        System.getProperty("launcher.files")?.let { dir ->
            val config = java.util.Properties().apply { ClassLoader.getSystemResourceAsStream("com/android/tools/test_config.properties")!!.use { load(it) } }
            File(dir).copyRecursively(RuntimeEnvironment.getTempDirectory().createIfNotExists(config.getProperty("android_custom_package") + "-dataDir").resolve("files").toFile(), true)
        }
        val app = RuntimeEnvironment.getApplication()
        Device.setUp(app)
        // a view's animation runs in the screen's frames, as on a device, and ends by telling the view (SwipeRefreshLayout refreshes then)
        ShadowView.setUseRealViewAnimations(true)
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
        screens += Screen(Robolectric.buildActivity(cls, intent).setup(), null)
        shown = screens.last().activity
        settle(System.getProperty("launcher.settleMs")?.toLong() ?: 3000L)
        System.getProperty("launcher.actions").orEmpty().split('\u0000').filter { it.contains(' ') }.forEach {
            val (action, value) = it.split(' ', limit = 2)
            when (action) {
                "click", "hold" -> {
                    val (x, y) = value.split(',').map(String::toFloat)
                    println("launcher: ${if (action == "hold") "long press" else "tap"} at $x,$y")
                    touch(MotionEvent.ACTION_DOWN, x, y)
                    // held in steps, so the long press is seen however busy the frames are
                    repeat(if (action == "hold") ViewConfiguration.getLongPressTimeout() / 50 + 2 else 1) { runLooper(50) }
                    touch(MotionEvent.ACTION_UP, x, y)
                }
                "swipe" -> {
                    val (x1, y1, x2, y2) = value.split(',').map(String::toFloat)
                    println("launcher: swipe from $x1,$y1 to $x2,$y2")
                    touch(MotionEvent.ACTION_DOWN, x1, y1)
                    for (i in 1..10) {
                        runLooper(16)
                        render()
                        touch(if (i < 10) MotionEvent.ACTION_MOVE else MotionEvent.ACTION_UP, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10)
                    }
                }
                "type" -> {
                    println("launcher: typing \"$value\"")
                    value.forEach { type(it) }
                }
                "back" -> {
                    println("launcher: back")
                    press(KeyEvent.KEYCODE_BACK)
                }
                "wait" -> println("launcher: waiting $value s")
                "shake" -> {
                    println("launcher: shaking the device")
                    shake()
                }
                "network" -> {
                    println("launcher: network $value")
                    setNetwork(value == "on")
                }
            }
            settle(if (action == "wait") (value.toDouble() * 1000).toLong() else System.getProperty("launcher.settleMs")?.toLong() ?: 3000L)
        }
        if (System.getProperty("launcher.window") == "true") window()
        windows().forEach { window ->
            screenOffset(window).takeIf { it[0] != 0 || it[1] != 0 }?.let { println("launcher: a window at ${it[0]},${it[1]}:") }
            dump(window, 0)
        }
        System.getProperty("launcher.screenshot")?.let { path ->
            val f = File(path).absoluteFile
            f.parentFile?.mkdirs()
            f.outputStream().use { render().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("launcher: screenshot written to $f")
        }
    }

    /** The host's part for [millis]: [step] after step, the looper's clock keeping time, the screen drawn after each. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            val changed = step(50)
            if (screens.isNotEmpty()) render()
            if (!changed) Thread.sleep(50)
        }
    }

    /**
     * The host's part while the app works: run the main looper for [millis] of its clock, announce
     * the network, run each service the app starts and end each one stopped, start each activity the
     * app asks for (which then is shown) and close each one finished, handing its result back to
     * the one below, which is shown again. True when an activity was started or closed.
     */
    private fun step(millis: Long): Boolean {
        runLooper(millis)
        val app = RuntimeEnvironment.getApplication()
        announceNetwork(app)
        val application = Shadows.shadowOf(app)
        application.nextStartedService?.let { service ->
            val name = service.component!!.className
            println("launcher: running $name")
            @Suppress("UNCHECKED_CAST")
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<out Service>, service).create() }
                .withIntent(service).startCommand(0, ++serviceStarts)
        }
        generateSequence { application.nextStoppedService }.forEach { stopped ->
            services.remove(stopped.component?.className)?.let { endService(it) }
        }
        services.entries.filter { Shadows.shadowOf(it.value.get()).isStoppedBySelf }.forEach {
            services.remove(it.key)
            endService(it.value)
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("launcher: toast \"${ShadowToast.getTextOfLatestToast()}\"")
        }
        val front = screens.lastOrNull() ?: return false
        val next = application.nextStartedActivity
        if (next != null) {
            val forResult = Shadows.shadowOf(front.activity).peekNextStartedActivityForResult()?.takeIf { it.intent.filterEquals(next) }
                ?.also { Shadows.shadowOf(front.activity).nextStartedActivityForResult }
            val target = next.component?.className ?: app.packageManager.resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name
            @Suppress("UNCHECKED_CAST")
            val cls = target?.let { runCatching { Class.forName(it) as Class<out Activity> }.getOrNull() }
            if (cls == null) {
                println("launcher: no activity on the device takes $next")
                return true
            }
            println("launcher: starting ${next.component?.flattenToShortString() ?: "$target for ${next.action}"}")
            if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                while (screens.isNotEmpty()) close(screens.removeAt(screens.size - 1))
            } else if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && screens.any { it.activity.javaClass == cls }) {
                while (screens.last().activity.javaClass != cls) close(screens.removeAt(screens.size - 1))
                if (next.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
                    screens.last().controller.newIntent(next)
                    shown = screens.last().activity
                    return true
                }
                close(screens.removeAt(screens.size - 1))
            } else if (front.activity.isFinishing) {
                close(screens.removeAt(screens.size - 1))
            } else {
                front.controller.pause()
            }
            val below = screens.lastOrNull()
            val started = Robolectric.buildActivity(cls, Intent(next))
            // one started for a result knows its caller, as on a device
            forResult?.let { Shadows.shadowOf(started.get()).setCallingActivity(front.activity.componentName) }
            screens += Screen(started.setup(), forResult?.requestCode)
            below?.takeIf { !it.activity.isFinishing }?.controller?.stop()
            shown = screens.last().activity
            return true
        }
        if (!front.activity.isFinishing) return false
        screens.removeAt(screens.size - 1)
        close(front)
        val back = screens.lastOrNull()
        if (back == null) {
            println("launcher: the app's last screen has closed")
            return true
        }
        println("launcher: back to ${back.activity.componentName.flattenToShortString()}")
        back.controller.restart()
        front.requestCode?.let {
            Shadows.shadowOf(back.activity).internalCallDispatchActivityResult(null, it, Shadows.shadowOf(front.activity).resultCode, Shadows.shadowOf(front.activity).resultIntent)
        }
        back.controller.resume().topActivityResumed(true)
        shown = back.activity
        return true
    }

    /** Ends an activity taken off the stack. */
    private fun close(screen: Screen) {
        println("launcher: closing ${screen.activity.componentName.flattenToShortString()}")
        screen.controller.close()
    }

    /** Ends a service that stopped itself or that the app stopped: the platform destroys it. */
    private fun endService(service: ServiceController<out Service>) {
        println("launcher: ending ${service.get().javaClass.name}")
        service.destroy()
    }

    private var downTime = 0L
    private var touched: View? = null
    private val services = HashMap<String, ServiceController<out Service>>()
    private var serviceStarts = 0
    private var toasts = 0
    private val announced = mutableSetOf<ConnectivityManager.NetworkCallback>()

    /** The host's part of the network: tell each newly registered callback the network is up. */
    private fun announceNetwork(app: android.content.Context) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork ?: return
        Shadows.shadowOf(cm).networkCallbacks.filter { announced.add(it) }.forEach { it.onAvailable(network) }
        runLooper(0)
    }

    /** The network the device had before it was switched off. */
    private var offNetworkInfo: android.net.NetworkInfo? = null

    /** While the network is off a connection finds nothing, as a device's does: it is refused. */
    private val noNetwork = object : java.net.ProxySelector() {
        override fun select(uri: java.net.URI) = listOf(java.net.Proxy(java.net.Proxy.Type.HTTP, java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 1)))
        override fun connectFailed(uri: java.net.URI, address: java.net.SocketAddress, e: java.io.IOException) {}
    }
    private val proxySelector = java.net.ProxySelector.getDefault()

    /**
     * The device's network switched off or on: the connectivity service has no active network (its
     * callbacks hear it lost) or has it again (they hear it available), and the app's connections
     * fail while it is off.
     */
    private fun setNetwork(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val shadow = Shadows.shadowOf(cm)
        if (on) {
            offNetworkInfo?.let { shadow.setActiveNetworkInfo(it) }
            offNetworkInfo = null
            announced.clear()
        } else if (offNetworkInfo == null) {
            val network = cm.activeNetwork ?: return
            offNetworkInfo = cm.activeNetworkInfo
            shadow.setActiveNetworkInfo(null)
            shadow.networkCallbacks.forEach { it.onLost(network) }
        }
        java.net.ProxySelector.setDefault(if (on) proxySelector else noNetwork)
    }

    /**
     * Runs the main looper's tasks due in the next [millis] of its clock, then moves the clock on
     * by [millis]. It comes back after at most 200 ms of work even while tasks keep coming (an
     * animation's frames), as the screen of a device keeps taking input while it animates.
     */
    private fun runLooper(millis: Long) {
        val looper = Shadows.shadowOf(Looper.getMainLooper())
        val target = SystemClock.uptimeMillis() + millis
        val budgetEnd = System.nanoTime() + 200_000_000L
        while (System.nanoTime() < budgetEnd) {
            val next = looper.nextScheduledTaskTime
            if (looper.isIdle && (next == Duration.ZERO || next.toMillis() > target)) break
            looper.runOneTask()
        }
        if (SystemClock.uptimeMillis() < target) ShadowSystemClock.advanceBy(target - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
    }

    /**
     * The windows on the screen, bottom first: the front activity's and those shown over it since
     * (dialogs, popups, menus), as the device's window manager stacks them.
     */
    private fun windows(): List<View> {
        val manager = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        val views = manager.getMethod("getWindowViews").invoke(manager.getMethod("getInstance").invoke(null)) as List<View>
        val front = shown.window.decorView
        return listOf(front) + views.dropWhile { it !== front }.drop(1).filter { it.isShown && it.width > 0 }
    }

    /** Where a window stands on the screen: the front activity's fills it, others by their gravity and offsets, within the screen. */
    private fun screenOffset(window: View): IntArray {
        val params = window.layoutParams as? WindowManager.LayoutParams
        val screen = shown.window.decorView
        if (window === screen || params == null) return intArrayOf(0, 0)
        val place = Rect()
        Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, screen.width, screen.height), params.x, params.y, place)
        // the window manager keeps a window on the screen unless it asks for no limits
        if (params.flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS != 0) return intArrayOf(place.left, place.top)
        return intArrayOf(place.left.coerceIn(0, maxOf(0, screen.width - window.width)), place.top.coerceIn(0, maxOf(0, screen.height - window.height)))
    }

    /** A touch on the screen goes to the window it began in (see [windowAt]), at its place in that window. */
    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now
            touched = windowAt(x, y)
        }
        val window = touched ?: return
        val offset = screenOffset(window)
        val e = MotionEvent.obtain(downTime, now, action, x - offset[0], y - offset[1], 0)
        e.source = InputDevice.SOURCE_TOUCHSCREEN
        window.dispatchTouchEvent(e)
        e.recycle()
    }

    /**
     * The window a touch at x,y goes to, as the device's window manager picks it: the top one that
     * holds the point or keeps the touches outside it (a dialog); a window that takes no focus lets
     * them through, and is told of them when it watches outside touches (a popup closes then).
     */
    private fun windowAt(x: Float, y: Float): View {
        for (window in windows().asReversed()) {
            val offset = screenOffset(window)
            val flags = (window.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0
            val inside = x >= offset[0] && y >= offset[1] && x < offset[0] + window.width && y < offset[1] + window.height
            if (inside || flags and (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) return window
            if (flags and WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH != 0) {
                val e = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_OUTSIDE, x - offset[0], y - offset[1], 0)
                window.dispatchTouchEvent(e)
                e.recycle()
            }
        }
        return windows().first()
    }

    /** The screen: each window drawn at its place, a dialog's dimming behind it. */
    private fun render(): Bitmap {
        val root = shown.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        windows().forEach { window ->
            val params = window.layoutParams as? WindowManager.LayoutParams
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val offset = screenOffset(window)
            canvas.save()
            canvas.translate(offset[0].toFloat(), offset[1].toFloat())
            // the frame's time, by which the views' animations run (Robolectric's window never draws a frame, so it stays 0)
            ReflectionHelpers.getField<Any>(window, "mAttachInfo")?.let { ReflectionHelpers.setField(it, "mDrawingTime", SystemClock.uptimeMillis()) }
            window.draw(canvas)
            canvas.restore()
        }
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

    /** A shake of the device: its accelerometer reads a sharp move to and fro, which the app's listeners get. */
    private fun shake() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        for (x in floatArrayOf(30f, -30f, 30f)) {
            val reading = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, 0f, SensorManager.GRAVITY_EARTH))
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build()
            Shadows.shadowOf(sensors).sendSensorEventToListeners(reading, accelerometer)
            runLooper(20)
        }
    }

    /** A key as the device's keyboard sends it to the focused view: its key events, or the character itself. */
    private fun type(c: Char) {
        val window = keyWindow()
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(charArrayOf(c))?.forEach { window.dispatchKeyEvent(it) }
            ?: window.dispatchKeyEvent(KeyEvent(SystemClock.uptimeMillis(), c.toString(), KeyCharacterMap.VIRTUAL_KEYBOARD, 0))
    }

    /** A key press that types no character (delete, enter, tab, arrows, escape as back). */
    private fun press(keyCode: Int) {
        val now = SystemClock.uptimeMillis()
        keyWindow().dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
        keyWindow().dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0))
    }

    /** The window in front that takes keys (a text field's handle or floating toolbar takes none, as on a device). */
    private fun keyWindow(): View =
        windows().last { ((it.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0) and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 }

    /**
     * A Swing window showing the screen in front while the host does its part; mouse presses
     * become touch events and key presses go to the focused view.
     */
    private fun window() {
        val events = LinkedBlockingQueue<IntArray>()
        val closedFlag = java.util.concurrent.atomic.AtomicBoolean(false)
        val label = JLabel()
        lateinit var frame: JFrame
        val firstImage = toImage(render())
        val keyCodes = mapOf(
            java.awt.event.KeyEvent.VK_BACK_SPACE to KeyEvent.KEYCODE_DEL, java.awt.event.KeyEvent.VK_DELETE to KeyEvent.KEYCODE_FORWARD_DEL,
            java.awt.event.KeyEvent.VK_ENTER to KeyEvent.KEYCODE_ENTER, java.awt.event.KeyEvent.VK_TAB to KeyEvent.KEYCODE_TAB,
            java.awt.event.KeyEvent.VK_LEFT to KeyEvent.KEYCODE_DPAD_LEFT, java.awt.event.KeyEvent.VK_RIGHT to KeyEvent.KEYCODE_DPAD_RIGHT,
            java.awt.event.KeyEvent.VK_UP to KeyEvent.KEYCODE_DPAD_UP, java.awt.event.KeyEvent.VK_DOWN to KeyEvent.KEYCODE_DPAD_DOWN,
            java.awt.event.KeyEvent.VK_ESCAPE to KeyEvent.KEYCODE_BACK)
        SwingUtilities.invokeAndWait {
            frame = JFrame("Robolectric: ${shown.javaClass.name}")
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
            frame.focusTraversalKeysEnabled = false
            java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher { e ->
                when (e.id) {
                    java.awt.event.KeyEvent.KEY_PRESSED -> keyCodes[e.keyCode]?.let { events += intArrayOf(KEY_PRESS, it) }
                    java.awt.event.KeyEvent.KEY_TYPED ->
                        if (!e.keyChar.isISOControl() && e.keyChar != java.awt.event.KeyEvent.CHAR_UNDEFINED) events += intArrayOf(KEY_TYPED, e.keyChar.code)
                }
                true
            }
            label.icon = ImageIcon(firstImage)
            frame.pack()
            frame.isVisible = true
        }
        val seconds = System.getProperty("launcher.seconds")?.toLong() ?: 3600
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end && screens.isNotEmpty()) {
            while (true) {
                val e = events.poll() ?: break
                when (e[0]) {
                    KEY_TYPED -> type(e[1].toChar())
                    KEY_PRESS -> press(e[1])
                    else -> touch(e[0], e[1].toFloat(), e[2].toFloat())
                }
            }
            step(16)
            val img = toImage(render())
            SwingUtilities.invokeLater {
                frame.title = "Robolectric: ${shown.javaClass.name}"
                label.icon = ImageIcon(img)
            }
            if (closedFlag.get()) break
            Thread.sleep(30)
        }
        SwingUtilities.invokeAndWait { frame.dispose() }
    }

    private companion object {
        const val KEY_TYPED = -1
        const val KEY_PRESS = -2
    }
}
