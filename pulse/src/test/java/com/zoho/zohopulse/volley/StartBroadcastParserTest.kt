/*
 * Checks that StartBroadcastParser keeps its nested model, or its absence, after Gson reads it and
 * it is written to and read back from a Parcel.
 */
package com.zoho.zohopulse.volley

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start-broadcast reply is read from the server's JSON and handed on in a Parcel. */
@RunWith(RobolectricTestRunner::class)
class StartBroadcastParserTest {
    private fun roundTrip(p: StartBroadcastParser): StartBroadcastParser {
        val parcel = Parcel.obtain()
        try {
            p.writeToParcel(parcel, 0)
            // Reading starts at the current position, which is at the end after writing, so the
            // parcel is rewound to 0.
            parcel.setDataPosition(0)
            return StartBroadcastParser.createFromParcel(parcel)
        } finally {
            // Recycled in finally, so the parcel is released even when reading throws.
            parcel.recycle()
        }
    }

    @Test
    fun replyFromServerSurvivesTheParcel() {
        val reply = Gson().fromJson("""{"startBroadcast":{"result":"success"}}""", StartBroadcastParser::class.java)
        assertEquals("success", roundTrip(reply).startBroadcast?.result)
    }

    @Test
    fun missingModelStaysMissing() {
        val reply = Gson().fromJson("""{}""", StartBroadcastParser::class.java)
        // An empty object leaves the model null, and the parcel must give back null, not an empty
        // model.
        assertNull(roundTrip(reply).startBroadcast)
    }
}
