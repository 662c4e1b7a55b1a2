package com.zoho.zohopulse.main.event

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.rtcp_ui.RTCPUi
import com.zoho.rtcp_ui.domain.RTCPMeetingsUiResult
import com.zoho.rtcp_ui.groupcall.actions.user.RTCPMemberAction
import com.zoho.zohopulse.ParentActivity
import com.zoho.zohopulse.adapter.GalleryRecAdapter
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.databinding.BroadcastRedirectLayoutBinding
import com.zoho.zohopulse.flavourSpecific.IAMSDKUtils
import com.zoho.zohopulse.main.comment.ArticlesCommentListActivity
import com.zoho.zohopulse.main.JanalyticsUtil
import com.zoho.zohopulse.main.model.BroadcastModel
import com.zoho.zohopulse.main.model.ConnectSingleStreamModel
import com.zoho.zohopulse.main.model.RecordingModel
import com.zoho.zohopulse.main.profile.ProfileDetailActivity
import com.zoho.zohopulse.volley.BroadcastUserDetailsParser
import com.zoho.zohopulse.volley.StartBroadcastParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * An event post (extra "streamId", from the feed): a broadcast the user starts (as its host) or
 * joins in the meeting screen, its recordings, or an outside meeting's link opened in a browser.
 */
class BroadcastRedirectActivity : ParentActivity() {
    lateinit var broadcastRedirectBinding: BroadcastRedirectLayoutBinding
    /** The meeting UI of the session in hand: a closed session lets go of its own, and the next one gets a new one. */
    val rtcpUi: RTCPUi get() = RTCPUi.instance()
    var rtcpMeetingResult: RTCPMeetingsUiResult<String>? = null
    var meetingStatus: Flow<Boolean>? = null
    /** The user's side of the broadcast, from the server. */
    var broadcastObject: BroadcastModel? = null
    /** The broadcast as the post describes it (conference key, recordings). */
    var streamBroadcast: ConnectSingleStreamModel.Broadcast? = null
        private set
    var isClicked = false
    var broadcastEventViewModel: BroadcastEventViewModel? = null
    val privateCommentCountFlow = MutableSharedFlow<Int>(replay = 1)
    lateinit var streamId: String
    lateinit var galleryAdapter: GalleryRecAdapter
    /** The host starts the broadcast; everyone else joins it. */
    val canStart: Boolean get() = broadcastObject?.isHost == true

    fun setBroadcastObject(broadcast: ConnectSingleStreamModel.Broadcast?) {
        streamBroadcast = broadcast
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        broadcastRedirectBinding = DataBindingUtil.inflate(layoutInflater, R.layout.broadcast_redirect_layout, parentContainer, true)
        val binding = broadcastRedirectBinding
        setSupportActionBar(binding.toolbar.toolbar)
        streamId = intent.getStringExtra("streamId").orEmpty()
        binding.isLoading = true
        galleryAdapter = GalleryRecAdapter(this)
        binding.attachmentBottomSheet.attachmentGridLayout.galleryRecView.layoutManager = LinearLayoutManager(this)
        binding.attachmentBottomSheet.attachmentGridLayout.galleryRecView.adapter = galleryAdapter
        binding.attachmentLayout.adapter = galleryAdapter
        val viewModel = ViewModelProvider(this)[BroadcastEventViewModel::class.java]
        broadcastEventViewModel = viewModel
        viewModel.streamModel.observe(this, LifecycleObserverAdapter { ConnectStreamHandler(this)(it as ConnectSingleStreamModel?) })
        viewModel.broadcastUserDetails.observe(this, LifecycleObserverAdapter { BroadcastUserDetailsCallback(this)(it as BroadcastUserDetailsParser?) })
        viewModel.startBroadcast.observe(this, LifecycleObserverAdapter { StartBroadcastCallback(this)(it as StartBroadcastParser?) })
        binding.refreshLayout.setOnRefreshListener { viewModel.loadStream(streamId) }
        binding.toolbar.toolbarClick.setOnClickListener { lifecycleScope.launch { onCreateCoroutine() } }
        binding.privateCommentImg.setOnClickListener {
            startActivity(Intent(this, ArticlesCommentListActivity::class.java).putExtra("streamId", streamId).putExtra("isPrivate", true))
        }
        lifecycleScope.launch { CollectPrivateCommentsTask(this@BroadcastRedirectActivity).execute() }
        viewModel.loadStream(streamId)
    }

    override fun onResume() {
        super.onResume()
        if (::streamId.isInitialized && rtcpMeetingResult != null) {
            // back from the meeting screen, in front when the broadcast's end was pushed (BROADCAST_END): isConfOver is read again
            broadcastEventViewModel?.broadcastAPICall(streamId)
            lifecycleScope.launch { callBroadcastCoroutine(true) }
        }
    }

    /** Fetches the sign-in token and starts or joins the meeting with it. */
    fun callBroadcast() {
        val callback = MeetingTokenCallback(this)
        callback.onTokenFetchInitiated()
        callback.onTokenFetchCompleted(bundleOf("token" to IAMSDKUtils(this).getToken(this)))
    }

    /** Asks the server for the user's broadcast details again; with them the meeting starts. */
    fun startMeeting() {
        isClicked = true
        broadcastRedirectBinding.isBroadcastCall = true
        broadcastEventViewModel?.broadcastAPICall(streamId)
    }

    /** The toolbar's start/join button, for a broadcast that is not over. */
    fun setButton() {
        val model = broadcastEventViewModel?.streamModel?.value
        if (model?.type != "BROADCAST") return
        val over = broadcastObject?.isConfOver == true
        broadcastRedirectBinding.toolbar.toolbarClick.visibility = if (over) View.GONE else View.VISIBLE
        broadcastRedirectBinding.toolbar.toolbarClickText.text = getString(if (canStart) R.string.start else R.string.join)
    }

    fun setAttachments(recordings: ArrayList<RecordingModel>?) = SetAttachmentsTask(recordings, this)()

    /** What the meeting screen offers on a member: their profile, and a chat. */
    fun setRTCPActions() {
        rtcpUi.setRTCPMemberActions(listOf(
            RTCPMemberAction(getString(R.string.profile), R.drawable.ic_anonymous, { true }, { member ->
                runOnUiThread { LoadProfileTask(this, member).execute() }
                RTCPMeetingsUiResult.success()
            }),
            RTCPMemberAction(getString(R.string.chat), R.drawable.ic_question_comment, { true }, { member ->
                runOnUiThread { StartChatTask(this, member).execute() }
                RTCPMeetingsUiResult.success()
            }),
        ))
    }

    fun addAnalyticsEvent(type: String) = JanalyticsUtil.trackEvent("Broadcast", type)

    fun loadProfileActivity(userId: String, name: String?) =
        com.zoho.zohopulse.gamification.loadProfileActivity(this, userId, name, null)

    /** Opens the member's profile to reach them. */
    fun startChatWithUser(userId: String) {
        startActivity(Intent(this, ProfileDetailActivity::class.java).putExtra("user_id", userId).putExtra("activity_type", "chat"))
    }

    /** The broadcast [streamId] ended (a push message): no more starting or joining. */
    fun hideButton(streamId: String) = HideButtonAction(streamId, this)()
}
