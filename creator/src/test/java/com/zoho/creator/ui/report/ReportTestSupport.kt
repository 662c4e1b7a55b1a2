package com.zoho.creator.ui.report

import android.os.Looper
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.ordersApp
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, while the view models' background calls finish. */
fun waitUntil(timeoutMillis: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Makes a report of the seed's orders application the current one, as the section list does before it opens it. */
fun openComponent(type: ZCComponentType, name: String, linkName: String): ZCComponent {
    val app: ZCApplication = ordersApp()
    val component = ZCComponent(app, type, name, linkName, 1)
    ZOHOCreator.setIsAppMemoryNotCleared(true)
    ZOHOCreator.setCurrentApplication(app)
    ZOHOCreator.setCurrentComponent(component)
    return component
}
