/*
 * Runs a started, unbindable service that sets up a meeting on the first start carrying an
 * "action" extra, posts a foreground group-call notification and opens GroupCallActivity with
 * extras copied from the start intent. The companion holds process-wide state shared across
 * starts: the running instance, the last action received and flows for whether the service and the
 * meeting are active. CREATE and the two WITHOUTCONSENT actions launch the activity at once, while
 * JOIN first asks the meetings client on an IO coroutine whether the meeting is active and what
 * its title is. An END start finishes the activity and ends the meeting, and onDestroy cancels the
 * join work, closes the session and clears the shared state so a later start sets up again.
 */
package com.zoho.rtcp_ui.ui.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.zoho.rtcp_ui.R
import com.zoho.rtcp_ui.domain.MemberRole
import com.zoho.rtcp_ui.groupcall.data.MeetingRepository
import com.zoho.rtcp_ui.groupcall.repository.BaseMeetingRepository
import com.zoho.rtcp_ui.groupcall.usecases.EndMeetingUseCase
import com.zoho.rtcp_ui.notification.ZohoCallsNotificationUtil
import com.zoho.rtcp_ui.ui.GroupCallActivity
import com.zoho.rtcplatform.meetingsclient.RTCPMeetingsClient
import com.zoho.rtcplatform.meetingsclient.domain.RTCPMeetingsClientResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class MeetingService : Service() {
    /**
     * Assigned only during the first start that carries an action; every later start and onDestroy
     * reuse this same repository.
     */
    internal lateinit var meetingRepository: BaseMeetingRepository

    /**
     * Kept so onDestroy can cancel the JOIN check if the service stops before that check finishes.
     */
    private var joinJob: Job? = null

    companion object {
        /**
         * Overwritten by every start that carries an action, including starts that the setup
         * branch then ignores.
         */
        private var action: String? = null
        /**
         * Non-null from the first start with an action until onDestroy; while it is set, further
         * starts other than END do nothing but record their action. Only this class can assign it.
         */
        internal var sharedInstance: MeetingService? = null
            private set

        /**
         * Set to true on setup and to false in onDestroy; it is readable only inside the companion
         * through isActive.
         */
        private val _isActive = MutableStateFlow(true)
        private val isActive = _isActive.asStateFlow()

        private val _isMeetingActive = MutableStateFlow(false)
        /**
         * Starts false, changes only through updateIsMeetingActive, and is reset to false in
         * onDestroy so observers see false once the service is gone.
         */
        val isMeetingActive: StateFlow<Boolean> = _isMeetingActive.asStateFlow()
    }

    /**
     * Returning null means the service cannot be bound and is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // A null intent, or one without this extra, skips all setup and reaches the exception
            // at the end.
            val actionExtra = it.getStringExtra("action")
            if (actionExtra != null) {
                action = actionExtra
                // Only the first start with an action sets up the service. A later start while
                // sharedInstance is set only records the new action and returns START_NOT_STICKY,
                // unless it is END, which ends the running meeting.
                if (sharedInstance == null || action == "END") {
                    if (sharedInstance == null) {
                        sharedInstance = this
                        _isActive.value = true
                        // The repository gets its own IO scope and is created once per service
                        // instance.
                        meetingRepository = MeetingRepository(CoroutineScope(Dispatchers.IO))
                    }
                    if(sharedInstance!=null && action=="END"){
                        // Finishing the activity and ending the meeting run off the main thread. A
                        // first start that is itself END also builds the repository above before
                        // ending straight away.
                        CoroutineScope(Dispatchers.IO).launch{
                            GroupCallActivity.activity?.finish()
                            EndMeetingUseCase(meetingRepository).invoke()
                        }
                        return START_NOT_STICKY
                    }
                    // The repository's theme color is used when present; when it returns null, the
                    // ripple_color resource is used instead.
                    val color =
                        meetingRepository.getThemeColor() ?: ContextCompat.getColor(
                            this,
                            R.color.ripple_color
                        )
                    when(action){
                        "CREATE" ->{
                            // The start time falls back from the client's meeting start time to
                            // the configured server time and then to the device clock; the creator
                            // is shown with the primary-admin role.
                            ZohoCallsNotificationUtil.startGroupCallForegroundNotification(this, it.getStringExtra("title"), RTCPMeetingsClient.instance().getMeetingStartTime().data?: RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.serverTimeInMillis?:System.currentTimeMillis(), MemberRole.PRIMARY_ADMIN, color, true)
                            // Grid mode defaults to false when the caller omits the extra.
                            meetingRepository.setStartWithGrid(it.getBooleanExtra("start_with_grid", false))
                            val intent = Intent(sharedInstance, GroupCallActivity::class.java)
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a service context, not from an activity.
                            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("viewType", "CREATE")
                            intent.putExtra("title", it.getStringExtra("title"))
                            // Audio, video and display-name editing default to true when the
                            // caller omits these extras.
                            intent.putExtra("enabled_audio",it.getBooleanExtra("enabled_audio", true))
                            intent.putExtra("enabled_video",it.getBooleanExtra("enabled_video", true))
                            intent.putExtra("dname_edit",it.getBooleanExtra("dname_edit", true))
                            startActivity(intent)
                        }
                        "CREATEWITHOUTCONSENT" ->{
                            ZohoCallsNotificationUtil.startGroupCallForegroundNotification(this,it.getStringExtra("title"),RTCPMeetingsClient.instance().getMeetingStartTime().data?: RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.serverTimeInMillis?:System.currentTimeMillis(), MemberRole.PRIMARY_ADMIN,color,true)
                            // Unlike CREATE, this variant also records its view type in the
                            // repository and forwards only the title to the activity.
                            meetingRepository.updateViewType("CREATEWITHOUTCONSENT")
                            meetingRepository.setStartWithGrid(it.getBooleanExtra("start_with_grid", false))
                            val intent = Intent(sharedInstance, GroupCallActivity::class.java)
                            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("viewType", "CREATEWITHOUTCONSENT")
                            intent.putExtra("title", it.getStringExtra("title"))
                            startActivity(intent)
                        }
                        "JOIN" ->{
                            // The first notification has no title because JOIN learns the title
                            // from the meetings client below.
                            ZohoCallsNotificationUtil.startGroupCallForegroundNotification(this,null, RTCPMeetingsClient.instance().getMeetingStartTime().data?: RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.serverTimeInMillis?:System.currentTimeMillis(), MemberRole.NONE, color, true)
                            joinJob = CoroutineScope(Dispatchers.IO).launch{
                                // Any failure or a result other than true stops the service; a
                                // null result counts as not active.
                                val res = RTCPMeetingsClient.instance().isMeetingActive()
                                if(res.isSuccess) {
                                    val isMeetingActive = res.data
                                    if(isMeetingActive != true) {
                                        stopService()
                                    }
                                    else{
                                        val meetingTitle = RTCPMeetingsClient.instance().getMeetingTitle()
                                        if (meetingTitle.isSuccess) {
                                            // This waits for the first emitted title, reposts the
                                            // notification with it and launches the activity. A
                                            // null title or a failed title fetch stops the service.
                                            meetingTitle.data?.first()?.let { title ->
                                                ZohoCallsNotificationUtil.startGroupCallForegroundNotification(this@MeetingService,title, RTCPMeetingsClient.instance().getMeetingStartTime().data?: RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.serverTimeInMillis?:System.currentTimeMillis(), MemberRole.NONE, color, false)
                                                // These extras come from the original start intent,
                                                // which the coroutine captures as it.
                                                meetingRepository.setStartWithGrid(it.getBooleanExtra("start_with_grid", false))
                                                val intent = Intent(sharedInstance, GroupCallActivity::class.java)
                                                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                                                intent.putExtra("viewType", "JOIN")
                                                intent.putExtra("title", title)
                                                intent.putExtra("enabled_audio",it.getBooleanExtra("enabled_audio", true))
                                                intent.putExtra("enabled_video",it.getBooleanExtra("enabled_video", true))
                                                intent.putExtra("dname_edit",it.getBooleanExtra("dname_edit", true))
                                                startActivity(intent)
                                            } ?: stopService()
                                        } else {
                                            stopService()
                                        }
                                    }
                                }
                                else{
                                    res.error as RTCPMeetingsClientResult.Error
                                    stopService()
                                }
                            }
                        }
                        "JOINWITHOUTCONSENT" ->{
                            ZohoCallsNotificationUtil.startGroupCallForegroundNotification(this,it.getStringExtra("title"), RTCPMeetingsClient.instance().getMeetingStartTime().data?: RTCPMeetingsClient.instance().getRTCPMeetingsConfigurations().data?.serverTimeInMillis?:System.currentTimeMillis(), MemberRole.NONE, color, true)
                            // Like CREATEWITHOUTCONSENT, the view type is stored in the repository
                            // and only the title is forwarded.
                            meetingRepository.updateViewType("JOINWITHOUTCONSENT")
                            meetingRepository.setStartWithGrid(it.getBooleanExtra("start_with_grid", false))
                            val intent = Intent(sharedInstance, GroupCallActivity::class.java)
                            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("viewType", "JOINWITHOUTCONSENT")
                            intent.putExtra("title", it.getStringExtra("title"))
                            startActivity(intent)
                        }
                    }
                }
                // Every start that carried an action returns START_NOT_STICKY, so the system will
                // not recreate the service with a null intent after killing it.
                return START_NOT_STICKY
            }
        }
        // Reached only when the intent is null or has no action extra.
        throw IllegalArgumentException("action must not be empty")
    }

     /**
      * Lets callers publish the meeting's active state to observers of isMeetingActive.
      */
     fun updateIsMeetingActive(value :Boolean){
        _isMeetingActive.value=value
     }

    /**
     * Removing the foreground notification and stopping the service leads to onDestroy, where the
     * shared state is cleared.
     */
    fun stopService() {
        stopForeground(true)
        stopSelf()
    }
    override fun onDestroy() {
        // Closing the session is launched asynchronously, so it may complete after onDestroy
        // returns.
        // The client is taken now, so a session set up after this service cannot be the one closed.
        val client = RTCPMeetingsClient.instance()
        // Cancelling the join coroutine stops it from posting a notification or launching the
        // activity after teardown.
        joinJob?.cancel()
        CoroutineScope(Dispatchers.IO).launch{
            client.closeMeetingSession()
        }
        // Clearing the instance lets the next start with an action run full setup again.
        sharedInstance = null
        _isActive.value=false
        meetingRepository.unregisterPhoneStateReceiver()
        ZohoCallsNotificationUtil.removeGroupCallNotification(this)
        // Resets the meeting flag so anything observing isMeetingActive sees the meeting as over.
        updateIsMeetingActive(false)
        super.onDestroy()
    }

}
