/*
 * Shows a meeting participant's WebRTC video track on Android TextureViews hosted in Compose.
 * MeetingVideoRenderer hosts one texture view. It can add a background copy of the same video
 * under a translucent gray layer. It keeps the placeholder content visible until frames are
 * arriving and the camera is enabled. MeetingZoomLayout puts a single texture view inside a pinch
 * and double-tap zoom container, sizes it to the reported frame resolution and hides the system
 * bars. Both composables initialise renderers in the AndroidView factory, attach the sink and set
 * targets in update, and release renderers and clear the sink's targets on dispose.
 */
package com.zoho.rtcp_ui.ui

import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.otaliastudios.zoom.ZoomEngine
import com.otaliastudios.zoom.ZoomLayout
import com.zoho.rtcp_core.connection.WebRtc
import com.zoho.rtcp_ui.RTCPUi
import com.zoho.rtcplatform.meetingsclient.webrtcconnection.RTCPMeetingVideo
import com.zoho.rtcplatform.webrtc.RTCPVideoTextureView
import com.zoho.rtcplatform.webrtc.VideoRendererListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.RendererCommon

/**
 * Renders meetingVideo at scaleType. The noVideoContent placeholder is drawn until a 200 ms settle
 * period passes with frames flowing and cameraEnabled true. A null mirrorVideo value falls back to
 * meetingVideo.mirrorVideo. dispatchBitmap receives a 100x75 snapshot from update passes, but only
 * when a bitmap is available.
 */
@Composable
fun MeetingVideoRenderer(
    modifier: Modifier = Modifier,
    meetingVideo: RTCPMeetingVideo,
    cameraEnabled: State<Boolean>,
    showBackgroundVideo: Boolean = false,
    scaleType: RendererCommon.ScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT,
    mirrorVideo: State<Boolean?> = remember {
        // A null default means neither view overrides the mirroring that meetingVideo itself
        // carries.
        mutableStateOf(null)
    },
    dispatchBitmap: (bitmap: Bitmap) -> Unit = {},
    noVideoContent: @Composable () -> Unit
) {
    // These are plain locals captured by reference by the factory and onDispose lambdas of the
    // composition that created them, so the view built in a factory is the one released on
    // dispose.
    var textureViewRenderer: RTCPVideoTextureView? = null
    var backgroundTextureViewRenderer: RTCPVideoTextureView? = null
    Log.d("MeetingVideoRenderer", "Recomposition ${meetingVideo.videoSink.streamId}")

    // Keyed by streamId, so a new stream always starts as not streaming and must report frames
    // again.
    val isStreaming = remember(key1 = meetingVideo.videoSink.streamId) {
        mutableStateOf(false)
    }

    // Assigning onFrameReceivedState replaces any callback set earlier on this sink; it is
    // re-registered whenever streamId changes.
    LaunchedEffect(key1 = meetingVideo.videoSink.streamId, block = {
        meetingVideo.videoSink.onFrameReceivedState = { isFrameStreaming ->
            Log.d(
                "MeetingVideoRenderer",
                "${meetingVideo.videoSink.streamId}, isStreaming = ${isStreaming.value} & frameReceived = $isFrameStreaming"
            )
            Log.d(
                "DuplicateFrameDetection",
                "MeetingVideoRenderer: streamId = ${meetingVideo.videoSink.streamId}, frameReceived = $isFrameStreaming"
            )
            if (isStreaming.value != isFrameStreaming) {
                RTCPUi.instance().logger
                // The write only happens on a real change, so repeated identical frame reports
                // cause no recomposition; each change restarts the effect keyed on isStreaming.
                isStreaming.value = isFrameStreaming
            }
        }
    })

    // Also keyed by streamId, so switching streams hides the video until the delay below passes
    // again.
    val showVideo = remember(key1 = meetingVideo.videoSink.streamId) {
        mutableStateOf(false)
    }

    // Restarts on any change of either key, which cancels a pending delay and first hides the
    // video.
    LaunchedEffect(key1 = isStreaming.value, key2 = cameraEnabled.value, block = {
        Log.d(
            "MeetingVideoRenderer", "Recomposition ${meetingVideo.videoSink.streamId} LE ${
                isStreaming.value
            } ${cameraEnabled.value}"
        )
        RTCPUi.instance().logger
        showVideo.value = false
        if (isStreaming.value && cameraEnabled.value) {
            // Debounce: with frames arriving at t=0 and the camera turned off at t=100 ms, the
            // effect restarts before reaching true, so showVideo stays false and the placeholder
            // remains.
            delay(200)
            showVideo.value = true
        }
    })

    if (showBackgroundVideo) {
        // Background copy of the same video, cropped with ASPECT_FILL so it covers the whole area.
        AndroidView(
            factory = {
                val backGroundTextureView = RTCPVideoTextureView(it, null, meetingVideo)
                try {
                    // Initialisation must happen in the factory, before update attaches the sink,
                    // so frames have a renderer to reach.
                    backGroundTextureView.initRenderer(
                        WebRtc.getRootEglBase().eglBaseContext,
                        object : VideoRendererListener {
                            override fun onFirstFrameReceived() {
                                Log.d(
                                    "MeetingVideoRenderer",
                                    "BackgroundTextureView onFirstFrameReceived width " + backGroundTextureView.width
                                )
                                Log.d(
                                    "MeetingVideoRenderer",
                                    "BackgroundTextureView onFirstFrameReceived height " + backGroundTextureView.height
                                )
                            }

                            override fun onFrameResolutionChanged(
                                videoWidth: Int,
                                videoHeight: Int,
                                rotation: Int
                            ) {
                                Log.d(
                                    "MeetingVideoRenderer",
                                    "BackgroundTextureView onFrameResolutionChanged width $videoWidth"
                                )
                                Log.d(
                                    "MeetingVideoRenderer",
                                    "BackgroundTextureView onFrameResolutionChanged height $videoHeight"
                                )
                            }
                        },
                        RendererCommon.ScalingType.SCALE_ASPECT_FILL
                    )
                    // A non-opaque view lets whatever lies beneath show through.
                    backGroundTextureView.setOpaque(false)
                } catch (e: Exception) {
                    // On failure the view is still returned and stored, so update and dispose run
                    // against an uninitialised renderer.
                    Log.e("MeetingVideoRenderer", "Exception due to ${e.message}", e)
                    RTCPUi.instance().logger
                }
                backgroundTextureViewRenderer = backGroundTextureView
                backGroundTextureView
            }, modifier = modifier
                .then(Modifier.fillMaxSize()), update = {
                // Get current image bitmap
                val currentBitmap = it.getBitmap(100, 75)
                currentBitmap?.let {
                    // update reruns when the states it reads change, so a snapshot may be
                    // dispatched several times per stream.
                    dispatchBitmap(it)
                }
                meetingVideo.videoTrack.addSink(meetingVideo.videoSink)
                it.setBackground(meetingVideo.videoSink)
                it.setMirror(mirrorVideo.value ?: meetingVideo.mirrorVideo)
            }
        )

        // Emitted after the background view, so in a stacking parent this 94%-alpha gray layer
        // sits over it and mutes it.
        Surface(
            modifier = modifier
                .then(Modifier.fillMaxSize())
                .background(color = Color.Gray.copy(alpha = .94F)),
            color = Color.Transparent,
            content = {
                Card(
                    modifier = Modifier.fillMaxSize(),
                    backgroundColor = Color.Transparent,
                    shape = RoundedCornerShape(0),
                    content = {}
                )
            })

        // Releases the background view when it leaves composition, including when the flag turns off.
        DisposableEffect(key1 = Unit, effect = {
            onDispose {
                // Runs when showBackgroundVideo turns false or the composable leaves, so the
                // background renderer is released and unhooked from the sink's secondary target.
                backgroundTextureViewRenderer?.release()
                backgroundTextureViewRenderer = null
                meetingVideo.videoSink.androidSecondaryTarget = null
            }
        })
    }

    // Main video view, created once per composition slot; later parameter changes reach it only
    // through update.
    AndroidView(factory = {
        Log.d(
            "MeetingVideoRenderer",
            "TextureView: factory " + meetingVideo.videoSink.streamId
        )
        val textureView = RTCPVideoTextureView(it, null, meetingVideo)
        try {

            // Uses the caller's scaleType, unlike the background view, which always fills.
            textureView.initRenderer(
                WebRtc.getRootEglBase().eglBaseContext,
                object : VideoRendererListener {
                    override fun onFirstFrameReceived() {
                        Log.d(
                            "MeetingVideoRenderer",
                            "TextureView onFirstFrameReceived width " + textureView.width
                        )
                        Log.d(
                            "MeetingVideoRenderer",
                            "TextureView onFirstFrameReceived height " + textureView.height
                        )
                    }

                    override fun onFrameResolutionChanged(
                        videoWidth: Int,
                        videoHeight: Int,
                        rotation: Int
                    ) {
                        Log.d(
                            "MeetingVideoRenderer",
                            "TextureView onFrameResolutionChanged width $videoWidth"
                        )
                        Log.d(
                            "MeetingVideoRenderer",
                            "TextureView onFrameResolutionChanged height $videoHeight"
                        )
                    }

                },
                scaleType
            )
            // Opaque, unlike the background view, because this view is meant to cover what is
            // behind it.
            textureView.setOpaque(true)
        } catch (e: Exception) {
            Log.e("MeetingVideoRenderer", "Exception due to ${e.message}", e)
            RTCPUi.instance().logger
        }
        textureViewRenderer = textureView
        textureView
    }, modifier = modifier, update = {
        Log.d(
            "MeetingVideoRenderer",
            "TextureView: updated " + meetingVideo.videoSink.streamId
        )
        if (scaleType != RendererCommon.ScalingType.SCALE_ASPECT_FIT) {
            // Get current image bitmap
            val currentBitmap = it.getBitmap(100, 75)
            // With the default ASPECT_FIT no snapshot is taken; only other scaling types feed
            // dispatchBitmap from this view.
            currentBitmap?.let {
                dispatchBitmap(it)
            }
        }
        meetingVideo.videoTrack.addSink(meetingVideo.videoSink)
        it.setTarget(meetingVideo.videoSink)
        it.setMirror(mirrorVideo.value ?: meetingVideo.mirrorVideo)
    })

    // Composed after the video view, so it overlays it until showVideo becomes true.
    if (!showVideo.value) {
        noVideoContent.invoke()
    }

    // Keyed on Unit, so it runs once on entry and once on exit and does not restart for a new
    // meetingVideo or streamId.
    DisposableEffect(key1 = Unit, effect = {
        meetingVideo.videoTrack.addSink(meetingVideo.videoSink)
        onDispose {
            Log.d(
                "MeetingVideoRenderer",
                "Meeting video renderer on dispose called ${meetingVideo.videoSink.streamId}"
            )
            // Resets the flag so a late recomposition does not see a stale streaming state.
            isStreaming.value = false
            textureViewRenderer?.release()
            backgroundTextureViewRenderer?.release()
            backgroundTextureViewRenderer = null
            // Clears both sink targets so released views are no longer referenced by the sink.
            meetingVideo.videoSink.androidTarget = null
            meetingVideo.videoSink.androidSecondaryTarget = null
        }
    })
}

/**
 * Hosts meetingVideo in a zoom container with a 1x–5x range. A single tap calls showControlsAction
 * and a double tap toggles between 1x and 3x. setZoomEngineObserver receives the engine once, when
 * the view is created.
 */
@Composable
fun MeetingZoomLayout(
    modifier: Modifier,
    meetingVideo: RTCPMeetingVideo,
    showControlsAction: () -> Unit,
    setZoomEngineObserver: (ZoomEngine) -> Unit
) {
    Log.d(
        "MeetingZoomLayout", "Recomposition ${meetingVideo.videoSink.streamId}"
    )

    val systemUiController = rememberSystemUiController()
    val scope = rememberCoroutineScope()

    // SideEffect runs after every successful recomposition, so each one schedules hiding the
    // system bars 200 ms later on the main thread.
    SideEffect {
        scope.launch(Dispatchers.IO) {
            delay(200)
            launch(Dispatchers.Main) {
                systemUiController.isSystemBarsVisible = false
            }
        }
    }

    // Assigned only in the factory, which runs before the dispose effect can fire; onDispose
    // depends on this.
    lateinit var zoomLayout: ZoomLayout
    // Frame dimensions from the renderer callback. Writing them recomposes and update resizes the
    // child; a 1280x720 frame gives the texture view 1280 by 720 pixel layout params.
    val landScapeWidth = remember { mutableStateOf(0) }
    val landScapeHeight = remember { mutableStateOf(0) }
    AndroidView(
        factory = {
            val layout = ZoomLayout(it)
            val textureView = RTCPVideoTextureView(it, null, meetingVideo)
            textureView.initRenderer(
                WebRtc.getRootEglBase().eglBaseContext, object : VideoRendererListener {
                    override fun onFirstFrameReceived() {
                        Log.d(
                            "MeetingZoomLayout",
                            "TextureView onFirstFrameReceived width " + textureView.width
                        )
                        Log.d(
                            "MeetingZoomLayout",
                            "TextureView onFirstFrameReceived height " + textureView.height
                        )
                    }

                    override fun onFrameResolutionChanged(
                        videoWidth: Int,
                        videoHeight: Int,
                        rotation: Int
                    ) {
                        // The callback is the only writer of these sizes; they stay 0 until the
                        // first resolution report.
                        landScapeWidth.value = videoWidth
                        landScapeHeight.value = videoHeight
                        Log.d(
                            "MeetingZoomLayout",
                            "TextureView onFrameResolutionChanged width $videoWidth"
                        )
                        Log.d(
                            "MeetingZoomLayout",
                            "TextureView onFrameResolutionChanged height $videoHeight"
                        )
                    }

                }, RendererCommon.ScalingType.SCALE_ASPECT_FIT
            )

            layout.setAlignment(Gravity.TOP or Gravity.LEFT)
            if (layout.childCount == 0) {
                // Gestures are read by a detector fed from the layout's touch listener, not by the
                // texture view.
                val simpleGestureListener = object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        Log.d("simpleGestureDetector", "onSingleTapConfirmed")
                        showControlsAction.invoke()
                        return super.onSingleTapConfirmed(e)
                    }


                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        // Toggles zoom: at 2.5x a double tap returns to 1x, at 1x it goes to 3x,
                        // which stays within the 1–5 bounds set below.
                        if (layout.engine.zoom > 1f) {
                            layout.engine.zoomTo(1f, true)
                        } else {
                            layout.engine.zoomTo(3f, true)
                        }
                        Log.d("simpleGestureDetector", "onDoubleTap")
                        return true
                    }


                }

                val simpleGestureDetector = GestureDetector(it, simpleGestureListener)


                // The texture view becomes child 0, which update and onDispose reach with
                // getChildAt(0) and a cast.
                layout.addView(textureView)
                // Disabling over-pinch together with these limits keeps zoom between 1x and 5x
                // during gestures.
                layout.setOverPinchable(false)
                layout.setMaxZoom(5f)
                layout.setMinZoom(1.0f)

                layout.setHasClickableChildren(true)
                // The listener returns the detector's result, which decides whether the layout
                // treats the event as consumed.
                layout.setOnTouchListener { v, event ->
                    simpleGestureDetector.onTouchEvent(event)
                }
                layout.setAlignment(Gravity.TOP or Gravity.LEFT)
            }
            zoomLayout = layout
            setZoomEngineObserver(layout.engine)
            layout
        }, modifier = modifier, update = {
            Log.d("MeetingZoomLayout", "MeetingZoomLayout() update called")
            meetingVideo.videoTrack.addSink(meetingVideo.videoSink)
            it.getChildAt(0).layoutParams.width = landScapeWidth.value
            it.getChildAt(0).layoutParams.height = landScapeHeight.value
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // foregroundGravity is available only from API 23, hence the version check.
                it.getChildAt(0).foregroundGravity = Gravity.CENTER
            }
            (it.getChildAt(0) as RTCPVideoTextureView).setTarget(meetingVideo.videoSink)
            (it.getChildAt(0) as RTCPVideoTextureView).setMirror(false)
        }
    )

    // Keyed on Unit, so the sink is attached once on entry and cleanup runs once when the layout
    // leaves composition.
    DisposableEffect(key1 = Unit, effect = {
        Log.d("MeetingZoomLayout", "MeetingZoomLayout() disposable called")
        meetingVideo.videoTrack.addSink(meetingVideo.videoSink)
        onDispose {
            Log.d("MeetingZoomLayout", "Meeting video renderer on release called")
            (zoomLayout.getChildAt(0) as RTCPVideoTextureView).release()
            // Removed after release so the container no longer holds the released view.
            zoomLayout.removeAllViews()
            meetingVideo.videoSink.androidTarget = null
        }
    })
}
