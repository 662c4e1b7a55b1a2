package launcher

import kotlin.system.exitProcess
import org.junit.runner.JUnitCore

/**
 * Starts the app outside surefire: boots a Robolectric sandbox (through its JUnit runner, the
 * only public way in) and launches the manifest's launcher Activity, see [AppLauncher].
 *
 *   java -cp "$(cat target/test-classpath.txt)" launcher.RunApp [--activity FQCN]
 *        [--extra key=value]... [--server CLASS]... [--screenshot out.png] [--click x,y]... [--hold x,y]...
 *        [--swipe x1,y1,x2,y2]... [--type TEXT]... [--back]... [--shake]... [--network off|on]... [--wait SECONDS]...
 *        [--window] [--seconds N] [--files DIR]
 *
 * --click, --hold (a long press), --swipe (a finger's drag), --type (keys to the focused view), --back (the device's
 * Back key), --shake (the device shaken, through its accelerometer), --network (the device's network
 * switched off or on) and --wait (the host's part for that long) run in the order given, each followed by
 * the host's part for -Dlauncher.settleMs (3 s).
 * Each --server names a stand-in server class (from stubs/) whose static start() runs here,
 * outside the sandbox, before the app starts. --files DIR puts DIR's files in the app's files folder
 * before the app starts (e.g. the settings an earlier start kept).
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val actions = mutableListOf<String>()
        val extras = mutableListOf<String>()
        val servers = mutableListOf<String>()
        var i = 0
        while (i < args.size) {
            when (args[i]) {
                "--activity" -> System.setProperty("launcher.activity", args[++i])
                "--screenshot" -> System.setProperty("launcher.screenshot", args[++i])
                "--click" -> actions += "click " + args[++i]
                "--hold" -> actions += "hold " + args[++i]
                "--swipe" -> actions += "swipe " + args[++i]
                "--type" -> actions += "type " + args[++i]
                "--back" -> actions += "back "
                "--shake" -> actions += "shake "
                "--wait" -> actions += "wait " + args[++i]
                "--network" -> actions += "network " + args[++i]
                "--extra" -> extras += args[++i]
                "--server" -> servers += args[++i]
                "--files" -> System.setProperty("launcher.files", java.nio.file.Path.of(System.getProperty("launcher.cwd", "")).resolve(args[++i]).toString())
                "--window" -> System.setProperty("launcher.window", "true")
                "--seconds" -> System.setProperty("launcher.seconds", args[++i])
                else -> { System.err.println("unknown argument ${args[i]}"); exitProcess(2) }
            }
            i++
        }
        System.setProperty("launcher.actions", actions.joinToString("\u0000"))
        System.setProperty("launcher.extras", extras.joinToString("\u0000"))
        servers.forEach { Class.forName(it).getMethod("start").invoke(null) }
        if (System.getProperty("launcher.window") == "true") {
            // Robolectric turns java.awt.headless on; fix AWT's choice before the sandbox starts
            System.setProperty("java.awt.headless", "false")
            check(!java.awt.GraphicsEnvironment.isHeadless()) { "--window needs a DISPLAY (e.g. xvfb-run)" }
            java.awt.Toolkit.getDefaultToolkit()
        }
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
        }
        val result = JUnitCore().run(AppLauncher::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful() && result.runCount == 1) 0 else 1)
    }
}
