/*
 * A full-screen CameraX photo capture screen that returns one image file path to its host
 * activity, either from a still capture or a gallery pick. Setup runs after the preview view is
 * laid out: field options are read from the launching intent, the buttons are wired, then the
 * camera provider is fetched and the back or front lens is bound with a preview and an
 * image-capture use case. The flag iscapturingPicture is shared by all handlers, so nothing else
 * acts while a countdown or capture is running. Every exit calls setResult and finishes the
 * activity, putting the field id and path under the keys held in the companion object.
 */
package com.zoho.creator.ui.camera.fragment

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.hardware.camera2.params.MeteringRectangle
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.MediaStore
import android.view.Display
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
import android.view.Surface
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowMetrics
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.MeteringPoint
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AppPermissionsUtil
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.ZCToast
import com.zoho.creator.ui.base.interfaces.AppPermissionRequestCallback
import com.zoho.creator.ui.camera.R
import com.zoho.creator.ui.camera.databinding.FragmentCameraxBinding
import com.zoho.creator.ui.camera.utils.CameraUtil
import com.zoho.creator.ui.camera.utils.ImageFieldProperties
import com.zoho.creator.ui.camera.views.CircularAutoFocusView
import com.zoho.creator.ui.form.base.FormUtilBase

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CameraXFragment : ZCFragment() {

	/**
	 * Set in onCreateView and cleared in onDestroyView; the non-null getter below throws if it is
	 * read outside that window.
	 */
	private var _fragmentCameraxBinding: FragmentCameraxBinding? = null
	private var preview: Preview? = null
	private var imageCapture: ImageCapture? = null
	private var camera: Camera? = null
	private var cameraProvider: ProcessCameraProvider? = null
	/**
	 * Holds a CameraSelector lens constant, or -1 after updateLensFacing finds no camera. The
	 * switch button toggles it and bindCameraUseCases reads it.
	 */
	private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
	private var displayId: Int = -1
	private lateinit var cameraExecutor: ExecutorService
	private lateinit var windowManager: WindowManager
	private var orientationListener: OrientationListener? = null
	private var cameraFieldProperties: ImageFieldProperties? = null
	private var cameraSelector: CameraSelector? = null
	/**
	 * Set when a capture or countdown starts, and cleared on capture error, on save, or when
	 * cancelTimerIfRunning stops a countdown. While it is true, the switch, gallery, flash and
	 * touch handlers do nothing.
	 */
	private var iscapturingPicture = false
	private var isFlashOn = false
	private var countDownTimer: CountDownTimer? = null
	private val fragmentCameraxBinding get() = _fragmentCameraxBinding!!
	override fun getFragmentView(): View? =
		fragmentCameraxBinding.getRoot()

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		_fragmentCameraxBinding = FragmentCameraxBinding.inflate(inflater, container, false)
		return fragmentCameraxBinding.getRoot()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// A single background thread that takes the ImageCapture save callbacks. It is shut down
		// in onDestroyView.
		cameraExecutor = Executors.newSingleThreadExecutor()
		windowManager = activity!!.getWindowManager()
		// The work is posted to the view finder so it runs once the view is attached and
		// getDisplay() is not null. configureZCFieldProperties must run before setUpCamera,
		// because updateLensFacing dereferences cameraFieldProperties.
		fragmentCameraxBinding.viewFinder.post(Runnable {
			displayId = fragmentCameraxBinding.viewFinder.getDisplay().getDisplayId()
			configureZCFieldProperties()
			registerClickListeners()
			setUpCamera()
		})
	}

	private fun configureZCFieldProperties() {
		val intent = activity!!.intent
		// This is null when the launching intent has no such extra; in that case no title, button
		// visibility or timer is set up.
		cameraFieldProperties = intent.getParcelableExtra("CameraFieldProperty")
		if (cameraFieldProperties != null) {
			val cameraProperty = cameraFieldProperties
			fragmentCameraxBinding.titleTextView.setText(cameraProperty!!.compDisplayName)
			fragmentCameraxBinding.cameraSwitchButton.setVisibility(if (cameraProperty.isCameraSwitchEnabled) View.VISIBLE else View.GONE)
			fragmentCameraxBinding.galleryButton.setVisibility(if (!cameraProperty.isImageFromGalleryEnabled) View.GONE else View.VISIBLE)
			if (cameraProperty.isTimerEnabled) {
				// Seconds, not milliseconds: the configured duration plus two. It is multiplied by
				// 1000 for the timer, which ticks once a second.
				val totalTimeCountInMilliseconds =
					cameraProperty.timerDuration + CAMERA_ADJUSTMENT_TIME_FOR_TORCH
				countDownTimer = object : CountDownTimer(
					(totalTimeCountInMilliseconds * 1000).toLong(),
					1000.toLong()
				) {

					override fun onTick(millisUntilFinished: Long) {
						// Shows the whole seconds left minus one. With timerDuration 3 the timer
						// runs 5000 ms, so a tick at about 4990 ms left shows 3. The tick where
						// the integer seconds left equal 1 shows 0, hides the countdown views and
						// takes the picture. onFinish has nothing left to do.
						fragmentCameraxBinding.timerTextView.setText((millisUntilFinished / 1000 - 1).toString())
						if (millisUntilFinished / 1000 == 1.toLong()) {
							fragmentCameraxBinding.timerTextView.setVisibility(View.GONE)
							fragmentCameraxBinding.selfTimerView.setVisibility(View.GONE)
							captureImage()
						}
					}

					override fun onFinish() {}
				}
			}
		}
	}

	private fun registerClickListeners() {
		fragmentCameraxBinding.captureButton.setOnClickListener {
			// The button stays disabled after the first tap. Only cancelTimerIfRunning enables it
			// again, so a second tap cannot start another capture while the activity is finishing.
			fragmentCameraxBinding.captureButton.setEnabled(false)
			if (!iscapturingPicture) {
				iscapturingPicture = true
				if (cameraFieldProperties != null && cameraFieldProperties!!.isTimerEnabled) {
					startTimer()
				} else {
					captureImage()
				}
			}
		}
		val cameraSwitchButton = fragmentCameraxBinding.cameraSwitchButton
		if (cameraSwitchButton != null) {
			// Disabled until updateCameraSwitchButton confirms that both a back and a front camera
			// exist.
			cameraSwitchButton.setEnabled(false)
			cameraSwitchButton.setOnClickListener {
				if (!iscapturingPicture) {
					lensFacing =
						if (CameraSelector.LENS_FACING_FRONT == lensFacing) {
							CameraSelector.LENS_FACING_BACK
						} else {
							CameraSelector.LENS_FACING_FRONT
						}
					// Rebinding creates a new Camera with the torch off, so the flash state is
					// reset to match.
					bindCameraUseCases()
					isFlashOn = false
				}
			}
		}
		fragmentCameraxBinding.galleryButton.setOnClickListener {
			if (!iscapturingPicture) {
				galleryButtonClick()
			}
		}
		fragmentCameraxBinding.flashButton.setOnClickListener {
			if (!iscapturingPicture) {
				if (isFlashOn) {
					camera?.cameraControl?.enableTorch(false)
					isFlashOn = false
				} else {
					camera?.cameraControl?.enableTorch(true)
					isFlashOn = true
				}
			}
		}
	}


	private fun setUpCamera() {
		val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
		// The listener runs on the main thread. updateLensFacing must come before
		// bindCameraUseCases, which builds the selector from lensFacing. The zoom and focus
		// handlers and the orientation listener need camera and imageCapture to exist.
		cameraProviderFuture.addListener({
			cameraProvider = cameraProviderFuture.get();
			updateLensFacing()
			updateCameraSwitchButton()
			bindCameraUseCases()
			pinchZoomAndTouchFocusListener()
			registerOrientationListener()
		}, ContextCompat.getMainExecutor(requireContext()));
	}

	override fun onStart() {
		super.onStart()
		// The listener is null until setUpCamera creates it, so the first onStart does nothing
		// here; registerOrientationListener enables it itself.
		orientationListener?.enable()
	}

	override fun onStop() {
		super.onStop()
		orientationListener?.disable()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Cancelling stops later onTick calls from reaching the binding after it is set to null on
		// the next line.
		countDownTimer?.cancel()
		_fragmentCameraxBinding = null
		cameraExecutor.shutdown()
	}

	/**
	 * Request codes, result codes and the extra keys of the result intent read by the launching
	 * activity. RESULT_OK_ON_LOAD is returned only by onBackPressed.
	 */
	companion object {
		private const val CAMERA_ADJUSTMENT_TIME_FOR_TORCH = 2
		private const val FOCUS_REGION_SIZE_IN_DP = 57
		private const val REQUEST_CODE_GALLERY = 1
		private const val REQUEST_CODE_CAMERA_FIELD_GALLERY = 211
		private const val RESULT_OK_ON_LOAD = 1
		private const val RATIO_4_3_VALUE = 4.0 / 3.0
		private const val RATIO_16_9_VALUE = 16.0 / 9.0
		private const val FIELD_ID = "FIELD_ID"
		private const val CAPTURED_IMAGE_FILE_PATH = "CAPTURED_IMAGE_FILE_PATH"
		private const val IS_FROM_CAMERA = "IS_FROM_CAMERA"
		private const val IS_ONLOAD_CALL = "IS_ONLOAD_CALL"
	}

	override fun reloadComponent() {
		TODO("Not yet implemented")
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The result code is not checked; any result with data is treated as a picked image.
		if (requestCode == REQUEST_CODE_GALLERY && data != null) {
			activity?.let {
				val contentURI = data.data
				// Turns the picked content URI into a file path by reading the MediaStore DATA
				// column of the first row. The path goes back with IS_FROM_CAMERA set to true.
				val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
				val cursor = it.contentResolver.query(contentURI!!, filePathColumn, null, null, null)
				cursor!!.moveToFirst()
				val columnIndex = cursor!!.getColumnIndex(filePathColumn[0])
				val picturePath = cursor!!.getString(columnIndex)
				cursor.close()
				val intent = Intent()
				intent.putExtra(CAPTURED_IMAGE_FILE_PATH, picturePath)
				intent.putExtra(FIELD_ID, cameraFieldProperties!!.fieldId)
				intent.putExtra(IS_FROM_CAMERA, true)
				intent.putExtra(IS_ONLOAD_CALL, cameraFieldProperties!!.isOnLoadCall)
				it.setResult(Activity.RESULT_OK, intent)
				it.finish()
			}
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// all() is true for an empty array, so an empty grant list counts as granted here.
		val isPermissionGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
		if (requestCode == REQUEST_CODE_CAMERA_FIELD_GALLERY && isPermissionGranted) {
			// Calls the same entry point again, so after a grant the permission check passes and
			// the picker opens.
			galleryButtonClick()
		}
	}

	/**
	 * Also called from updateLensFacing when no camera is found. It stops any countdown first. The
	 * result depends on isOnLoadCall: an on-load call returns code 1 with an empty path and the
	 * field id, and any other call returns RESULT_CANCELED.
	 */
	fun onBackPressed() {
		cancelTimerIfRunning()
		activity?.let {
			if (cameraFieldProperties!!.isOnLoadCall) {
				val intent = Intent()
				intent.putExtra(CAPTURED_IMAGE_FILE_PATH, "")
				intent.putExtra(FIELD_ID, cameraFieldProperties!!.fieldId)
				it.setResult(RESULT_OK_ON_LOAD, intent)
				it.finish()
			} else {
				it.setResult(Activity.RESULT_CANCELED)
				it.finish()
			}

		}

	}

	private fun startTimer() {
		fragmentCameraxBinding.timerTextView.setVisibility(View.VISIBLE)
		fragmentCameraxBinding.selfTimerView.setVisibility(View.VISIBLE)
		// Only reached when isTimerEnabled is true, which is also the condition under which
		// configureZCFieldProperties creates the timer.
		countDownTimer!!.start()
	}

	private fun cancelTimerIfRunning() {
		if (countDownTimer != null) {
			fragmentCameraxBinding.timerTextView.setVisibility(View.GONE)
			fragmentCameraxBinding.selfTimerView.setVisibility(View.GONE)
			countDownTimer!!.cancel()
			// Resets the capture flag only when a countdown was the reason it was set, and makes
			// the capture button usable again.
			if (iscapturingPicture) {
				iscapturingPicture = false
				fragmentCameraxBinding.captureButton.setEnabled(true)
			}
		}
	}

	private fun captureImage() {
		imageCapture?.let { imageCapture ->
			val photoFile = CameraUtil.getOutputFile(activity!!)
			// The front camera image is mirrored horizontally, like the preview.
			val metadata = ImageCapture.Metadata().apply {
				// Mirror image when using the front camera
				isReversedHorizontal = lensFacing == CameraSelector.LENS_FACING_FRONT
			}
			val outputOptions =
				ImageCapture.OutputFileOptions.Builder(photoFile!!).setMetadata(metadata).build()
			val rotation = fragmentCameraxBinding.viewFinder.display.rotation
			// The callbacks run on cameraExecutor, not the main thread. onError moves to the UI
			// thread before it shows a toast and finishes.
			imageCapture.takePicture(
				outputOptions,
				cameraExecutor,
				object : ImageCapture.OnImageSavedCallback {
					override fun onError(exc: ImageCaptureException) {
						iscapturingPicture = false
						activity?.let {
							it.runOnUiThread {
								ZCToast.makeText(
									it.getApplicationContext(),
									resources.getString(R.string.form_error_failedtotakephoto),
									Toast.LENGTH_SHORT
								).show()
								// A failed capture ends the screen with RESULT_CANCELED and logs
								// the exception as non-fatal.
								it.setResult(Activity.RESULT_CANCELED)
								it.finish()
								ZOHOCreator.addJAnalyticsNonFatelException(
									"Failed to take picture - captureStillPicture",
									exc
								)
							}
						}
					}

					override fun onImageSaved(output: ImageCapture.OutputFileResults) {
						val savedUri = output.savedUri ?: Uri.fromFile(photoFile)
						iscapturingPicture = false
						val intent = Intent()
						// The file path from CameraUtil is returned in every case, with the field
						// id and the on-load flag.
						intent.putExtra(CAPTURED_IMAGE_FILE_PATH, photoFile!!.absolutePath)
						intent.putExtra(FIELD_ID, cameraFieldProperties!!.fieldId)
						intent.putExtra(IS_ONLOAD_CALL, cameraFieldProperties!!.isOnLoadCall)
						activity!!.setResult(Activity.RESULT_OK, intent)
						activity!!.finish()
					}
				})
			// A shutter effect: after 100 ms the root view gets a white foreground, which is
			// removed 100 ms later.
			fragmentCameraxBinding.root.postDelayed({
				val cameraContainer = fragmentCameraxBinding.root
				cameraContainer.foreground = ColorDrawable(Color.WHITE)
				fragmentCameraxBinding.root.postDelayed(
					{ cameraContainer.foreground = null },
					100
				)
			}, 100)
			try {
				val mediaPlayer = MediaPlayer.create(context, R.raw.camera_click)
				// Each click creates its own player, which frees itself when playback ends. Any
				// error from the sound is only printed.
				mediaPlayer?.setOnCompletionListener { it.release() }
				mediaPlayer?.start()
			} catch (ex: Exception) {
				ex.printStackTrace()
			}
		}
	}

	private fun bindCameraUseCases() {
		val previewWidth: Int
		val previewHeight: Int
		// On API 30 and above the size comes from the current window metrics. Older versions use
		// the default display size. Either size is used only to pick an aspect ratio.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			val metrics: WindowMetrics = windowManager.currentWindowMetrics
			previewWidth = metrics.bounds.width()
			previewHeight = metrics.bounds.height()
		} else {
			val displayMetrics: Display? = windowManager.defaultDisplay
			val screenSize = Point()
			displayMetrics?.getSize(screenSize)
			previewWidth = screenSize.x
			previewHeight = screenSize.y
		}
		val screenAspectRatio = aspectRatio(previewWidth, previewHeight)
		val rotation = fragmentCameraxBinding.viewFinder.getDisplay().getRotation()
		// Called only after setUpCamera has stored the provider. A null provider here throws
		// instead of binding.
		val cameraProvider = cameraProvider
			?: throw IllegalStateException("Camera initialization failed.")
		cameraSelector =
			CameraSelector.Builder().requireLensFacing(lensFacing).build()
		preview = Preview.Builder().setTargetAspectRatio(screenAspectRatio)
			.setTargetRotation(rotation).build()
		imageCapture =
			ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
				.setTargetAspectRatio(screenAspectRatio).setTargetRotation(rotation).build()
		// Every earlier use case is unbound first, so a lens switch replaces the old camera
		// instead of adding to it.
		cameraProvider.unbindAll()
		try {
			camera = cameraProvider.bindToLifecycle(
				this,
				cameraSelector!!,
				preview,
				imageCapture
			)
			// The surface provider is attached only after a successful bind, and the flash button
			// is re-evaluated for the new camera. A bind failure is printed and leaves camera as
			// it was.
			preview?.setSurfaceProvider(fragmentCameraxBinding.viewFinder.surfaceProvider)
			updateFlashButton()
		} catch (exc: Exception) {
			exc.printStackTrace()
		}
	}


	private inner class OrientationListener(context: Context?) :
		OrientationEventListener(context) {

		override fun onOrientationChanged(orientation: Int) {
			// Maps device tilt in degrees to a capture rotation so saved photos come out upright.
			// For example, 90 is in 45..134 and gives ROTATION_270. ORIENTATION_UNKNOWN (-1),
			// reported when the device lies flat, falls through to ROTATION_0.
			val rotation: Int = when (orientation) {
				in 45..134 -> Surface.ROTATION_270
				in 135..224 -> Surface.ROTATION_180
				in 225..314 -> Surface.ROTATION_90
				else -> Surface.ROTATION_0
			}
			imageCapture?.targetRotation = rotation
		}
	}

	private fun registerOrientationListener() {
		orientationListener = OrientationListener(activity)
		// Enabled only when the device can report orientation. Otherwise capture rotation keeps
		// the display rotation set in bindCameraUseCases.
		if (orientationListener!!.canDetectOrientation()) {
			orientationListener!!.enable()
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private fun pinchZoomAndTouchFocusListener() {
		val zoomChangeListener: ScaleGestureDetector.OnScaleGestureListener =
			object : SimpleOnScaleGestureListener() {
				override fun onScale(detector: ScaleGestureDetector): Boolean {
					// The new zoom is the current ratio times this gesture step. For example, 2.0
					// × 1.1 asks for 2.2. A missing zoom state counts as 1.
					val currentZoomRatio: Float = camera?.cameraInfo?.zoomState?.value?.zoomRatio
						?: 1f
					val delta = detector.scaleFactor
					camera?.cameraControl?.setZoomRatio(currentZoomRatio * delta)
					return true
				}
			}
		val viewFinder: PreviewView = fragmentCameraxBinding.viewFinder
		val mAutoFocusView: CircularAutoFocusView = fragmentCameraxBinding.mAutoFocusView
		val scale =
			requireContext().resources.displayMetrics.density
		val gestureDetector = ScaleGestureDetector(viewFinder.context, zoomChangeListener)
		viewFinder.setOnTouchListener(object : OnTouchListener {
			// These remember the two pointers of the last two-finger gesture. A lift by one of
			// them is not taken as a focus tap.
			private var zoomPointerId1 = -1
			private var zoomPointerId2 = -1
			override fun onTouch(view: View, event: MotionEvent): Boolean {
				// Any touch stops a running countdown. A capture started without the timer still
				// blocks further touch handling below.
				cancelTimerIfRunning()
				val touchViewWidth: Int = viewFinder.width
				val touchViewHeight: Int = viewFinder.height
				if (iscapturingPicture) {
					return true
				}
				// Two-finger events go only to the scale detector. Focus is handled on ACTION_UP,
				// which arrives when the last pointer lifts.
				if (event.pointerCount == 2) {
					zoomPointerId1 = event.getPointerId(0)
					zoomPointerId2 = event.getPointerId(1)
					gestureDetector.onTouchEvent(event)
				} else if (event.action == MotionEvent.ACTION_UP) {
					val pId = event.getPointerId(event.actionIndex)
					if (pId != zoomPointerId1 && pId != zoomPointerId2) {
						val x = (event.x / touchViewWidth * touchViewHeight).toInt()
						val y = (event.y / touchViewHeight * touchViewWidth).toInt()
						val width: Int = (FOCUS_REGION_SIZE_IN_DP * scale + 0.5f).toInt()
						val height: Int = (FOCUS_REGION_SIZE_IN_DP * scale + 0.5f).toInt()
						val focusingRegionRectangle =
							MeteringRectangle(
								max(x - width, 0),
								max(y - height, 0),
								width shl 1,
								height shl 1,
								MeteringRectangle.METERING_WEIGHT_MAX - 1
							)
						var centerX = event.rawX
						var centerY = event.rawY
						val pressedX = event.x
						val pressedY = event.y
						// The ring is kept inside the preview: taps closer to an edge than the
						// initial outer radius have their center moved inward by the overshoot, so
						// the whole circle is drawn.
						val radiusOuterCircle = mAutoFocusView.initialRadiusOuterCircle
						val maxWithOuterCircle =
							viewFinder.width - mAutoFocusView.initialRadiusOuterCircle
						val maxHeightOuterCircle =
							viewFinder.height - mAutoFocusView.initialRadiusOuterCircle
						if (pressedX < radiusOuterCircle) {
							centerX = radiusOuterCircle
						}
						if (pressedX > maxWithOuterCircle) {
							centerX = maxWithOuterCircle.toFloat()
						}
						if (pressedY < radiusOuterCircle) {
							centerY += radiusOuterCircle - pressedY
						}
						if (pressedY > maxHeightOuterCircle) {
							centerY -= pressedY - maxHeightOuterCircle
						}
						mAutoFocusView.setHaveTouch(
							true,
							centerX,
							centerY,
							mAutoFocusView.initialRadiusOuterCircle
						)
						mAutoFocusView.invalidate()
						// The ring grows from the initial to the final outer radius over 300 ms.
						// It is hidden one second after the tap.
						val radiusAnimator: ValueAnimator = ValueAnimator.ofFloat(
							mAutoFocusView.initialRadiusOuterCircle,
							mAutoFocusView.finalRadiusOuterCircle
						)
						radiusAnimator.duration = 300
						radiusAnimator.addUpdateListener(object : AnimatorUpdateListener {
							override fun onAnimationUpdate(animation: ValueAnimator) {
								mAutoFocusView.setOutterCircleRadius(animation.animatedValue as Float)
								mAutoFocusView.invalidate()
							}
						})
						radiusAnimator.start()
						val handler = Handler()
						handler.postDelayed({
							mAutoFocusView.setHaveTouch(false, 0f, 0f, 0f)
							mAutoFocusView.invalidate()
						}, 1000)
						// The PreviewView factory maps view coordinates to camera sensor
						// coordinates, so the tap position is passed unchanged.
						val factory: MeteringPointFactory = viewFinder.getMeteringPointFactory()
						// Create a MeteringPoint from the tap coordinates.
						val point: MeteringPoint = factory.createPoint(event.getX(), event.getY())
						// Create a MeteringAction from the MeteringPoint, you can configure it to specify the metering mode
						val action = FocusMeteringAction.Builder(
							point,
							FocusMeteringAction.FLAG_AF
						) // auto calling cancelFocusAndMetering in 5 seconds
							.setAutoCancelDuration(5, TimeUnit.SECONDS).build()
						// Trigger the focus and metering. The method returns a ListenableFuture since the operation
						// is asynchronous. You can use it get notified when the focus is successful or if it fails.
						camera?.cameraControl?.startFocusAndMetering(action)
					} else {
						// When the lifted pointer was part of the zoom, both ids are cleared. The
						// next single-finger tap then focuses again.
						zoomPointerId2 = -1
						zoomPointerId1 = zoomPointerId2
					}
				}
				return true
			}
		})
	}

	private fun hasBackCamera(): Boolean {
		// Returns false before the provider is stored.
		return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
	}

	private fun hasFrontCamera(): Boolean {
		return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
	}

	private fun updateCameraSwitchButton() {
		try {
			// Switching is only offered when both lenses exist. If camera info is unavailable, the
			// button stays off.
			fragmentCameraxBinding.cameraSwitchButton.setEnabled(hasBackCamera() &&   hasFrontCamera())
		} catch (ex: CameraInfoUnavailableException) {
			fragmentCameraxBinding.cameraSwitchButton.setEnabled(false)
		}
	}

	private fun updateFlashButton() {
		// The flash button is usable only when the bound camera reports a flash unit, and disabled
		// when no camera is bound.
		fragmentCameraxBinding.flashButton.setEnabled(camera?.cameraInfo?.hasFlashUnit() == true)
	}

	private fun updateLensFacing() {
		// The back lens is preferred, then the front one. With neither, the user is told and the
		// screen closes through onBackPressed.
		lensFacing = if (hasBackCamera()) {
			CameraSelector.LENS_FACING_BACK
		} else if (hasFrontCamera()) {
			CameraSelector.LENS_FACING_FRONT
		} else {
			-1
		}
		if (lensFacing == -1) {
			ZCToast.makeText(
				activity!!.getApplicationContext(),
				resources.getString(R.string.form_error_cameraunavailable),
				Toast.LENGTH_SHORT
			).show()
			onBackPressed()
		} else {
			// A defaultCamera of 1 selects the front lens, but only if it exists; otherwise the
			// back lens is kept.
			if (cameraFieldProperties!!.defaultCamera == 1) {
				if (hasFrontCamera()) {
					lensFacing = CameraSelector.LENS_FACING_FRONT
				}
			}
		}


	}

	private fun aspectRatio(width: Int, height: Int): Int {
		// Compares the long-to-short side ratio with 4:3 and 16:9 and picks the closer one, with
		// ties going to 4:3. For example, 1080×2400 gives 2.22, which is 0.44 from 16:9 and 0.89
		// from 4:3, so the result is 16:9.
		val previewRatio = max(width, height).toDouble() / min(width, height)
		return if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
			AspectRatio.RATIO_4_3
		} else {
			AspectRatio.RATIO_16_9
		}
	}

	private fun galleryButtonClick() {
		if (iscapturingPicture) {
			return
		}
		val appPermissionRequestCallback: AppPermissionRequestCallback =
			object : AppPermissionRequestCallback {
				override fun onPermissionGranted() {
					val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
					startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY)
				}

				override fun onPermissionRequestDenied() {}
			}
		// The storage permission type passed to AppPermissionsUtil depends on
		// FormUtilBase.isSDK29andAbove().
		val externalStoragePermissionType: Int = if (FormUtilBase.isSDK29andAbove()) {
			108
		} else {
			103
		}
		// When the permission is already held, the picker opens at once. Otherwise the answer
		// comes through onRequestPermissionsResult with REQUEST_CODE_CAMERA_FIELD_GALLERY, which
		// calls this method again.
		if (AppPermissionsUtil.checkAppPermission(
				activity,
				null,
				externalStoragePermissionType,
				REQUEST_CODE_CAMERA_FIELD_GALLERY,
				true,
				false,
				null,
				appPermissionRequestCallback
			)
		) {
			appPermissionRequestCallback.onPermissionGranted()
		}
	}
}
