/*
 * Drives the time-log screen for one task against the local test server. The intent carries a task
 * id, an empty timesheet model and a list position. The list fragment adds a 65-minute entry, and
 * the home button closes the screen. The result is then checked: code 122, the updated total, and
 * the same position that was passed in.
 */
package com.zoho.zohopulse.main.tasks.timelog

import android.content.Intent
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.main.tasks.timelog.data.UserTimesheetModel
import com.zoho.zohopulse.main.tasks.timelog.ui.UserTimeLogListFragment
import com.zoho.zohopulse.startPulseServer
import com.zoho.zohopulse.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** Time logged on a task goes to the server, and the totals return to the caller (code 122). */
@RunWith(RobolectricTestRunner::class)
class UserTimeLogActivityTest {
    @Test
    fun logsTimeAndReturnsTheTotals() {
        val server = startPulseServer()
        val intent = Intent(ApplicationProvider.getApplicationContext(), UserTimeLogActivity::class.java)
            .putExtra("taskId", "t1").putExtra("timeSheetModel", UserTimesheetModel()).putExtra("position", 3)
        val activity = Robolectric.buildActivity(UserTimeLogActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.user_time_log_fragment) as UserTimeLogListFragment
        // 65 minutes is shown back as "1 h 05 m": one whole hour plus 5 minutes, with the minutes
        // padded to two digits.
        fragment.requireView().findViewById<EditText>(R.id.time_log_minutes).setText("65")
        fragment.requireView().findViewById<android.view.View>(R.id.add_time_log).performClick()
        waitUntil { fragment.timesheet.overallFormattedTimeSheet == "1 h 05 m" }

        // The home (up) button ends the screen, and the result is read only once the activity is
        // finishing.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        waitUntil { activity.isFinishing }
        assertEquals(122, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("1 h 05 m", result.getStringExtra("overallUserFormattedTimeSheet"))
        // Position 3 comes back unchanged from the intent extra; the default of -1 would show the
        // extra was missing.
        assertEquals(3, result.getIntExtra("position", -1))
        server.stop()
    }
}
