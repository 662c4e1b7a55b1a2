/*
 * Checks how replies are read, in three parts: Gson wrapper classes that take their payload from
 * one of several top-level keys, the getParsedResponse extension that unwraps a JSONObject down to
 * its content, and the streamActionIcons map. Each check works on its own JSON literal, so no
 * server or looper is involved.
 */
package com.zoho.zohopulse.commonUtils

import com.google.gson.Gson
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.viewmodel.StreamAction
import com.zoho.zohopulse.volley.AllStreamsParser
import com.zoho.zohopulse.volley.GeneralResultParser
import com.zoho.zohopulse.volley.LikeCommentParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How replies are read: the keys each wrapper answers to, unwrapping, and the action icons. */
@RunWith(RobolectricTestRunner::class)
class ResponseRulesTest {
    @Test
    fun wrappersReadEveryKeyTheirApisUse() {
        // A failure reply under this key is still read into reply, and its result string comes
        // through unchanged.
        assertEquals("failure", Gson().fromJson("""{"acceptReport":{"result":"failure","reason":"x"}}""", GeneralResultParser::class.java).reply?.result)
        assertEquals(1, Gson().fromJson("""{"moderationStreams":{"result":"success","streams":[{"id":"1"}]}}""", AllStreamsParser::class.java).allStreams?.streams?.size)
        assertEquals(3, Gson().fromJson("""{"likeStream":{"result":"success","likeCount":3}}""", LikeCommentParser::class.java).likeComment?.likeCount)
        // A key the wrapper does not know leaves reply null rather than failing.
        assertNull(Gson().fromJson("""{"other":{}}""", GeneralResultParser::class.java).reply)
    }

    @Test
    fun parsedResponseUnwrapsLoneWrappers() {
        // requestTag is passed over and two nested wrappers, singleStream then stream, are removed
        // to reach the id "7".
        assertEquals("7", JSONObject("""{"requestTag":"t","singleStream":{"stream":{"id":"7"}}}""").getParsedResponse().getString("id"))
        // Here the wrapper sits beside a plain field, x, and its content is still what is
        // returned.
        assertEquals("c1", JSONObject("""{"comment":{"id":"c1"},"x":1}""").getParsedResponse().getString("id"))
    }

    @Test
    fun eachScheduledActionHasItsOwnIcon() {
        assertEquals(R.drawable.ic_mandatory_read_lg, streamActionIcons[StreamAction.MANDATORY_READ])
        assertEquals(R.drawable.ic_schedule_post, streamActionIcons[StreamAction.REMINDER_READ_LATER])
    }
}
