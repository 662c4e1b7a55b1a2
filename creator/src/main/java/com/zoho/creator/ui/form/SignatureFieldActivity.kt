/*
 * Collects a handwritten signature for a form field and hands it back through a shared record
 * value. onCreate reads that record from ZCBaseUtil, builds a prompt label, a preview image and a
 * drawing view, and shows any existing signature as the preview. The inner view appends finger
 * strokes to the shared path. The toolbar Done button decides, from which of the label and preview
 * is visible, whether to store a new bitmap, store null or keep the old value.
 * onConfigurationChanged resizes all three views and scales the path to match.
 */
package com.zoho.creator.ui.form

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.provider.Settings
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView

import java.util.ArrayList

class SignatureFieldActivity: ZCBaseActivity() {
    companion object {
    }

    /**
     * Drawing surface; it is attached to relativeLayoutSignature only after that container's first
     * layout pass.
     */
    private lateinit var mSignature: signature
    /**
     * Shared by getBitmap and save: getBitmap allocates it and save draws into it, so both must
     * act on the same instance during Done.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Created in the signature view's init, so it is usable only after mSignature is constructed
     * in onCreate; strokes from every touch sequence accumulate here until clear() resets it.
     */
    private  lateinit var path:Path
    private var zcRecValue: ZCRecordValue? = null
    private lateinit var textView: ZCCustomTextView
    private lateinit var imageView: ImageView
    private lateinit var tview: ZCCustomTextView
    private lateinit var clearSign: RelativeLayout
    /**
     * True only while the preview shows a signature loaded from the record; tapping the preview
     * then shows a dialog.
     */
    private var isSignatureEdit = false
    private lateinit var parentLayout: RelativeLayout
    /**
     * Copies made with MotionEvent.obtain, which must be recycled; releaseEvents does that on each
     * new ACTION_DOWN and in onDestroy.
     */
    private val eventList = ArrayList<MotionEvent>()
    /**
     * System font scale, with 1 used when the setting cannot be read.
     */
    private var activityFontScale: Float = 0.toFloat()
    private lateinit var relativeLayoutSignature:RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)


        activityFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1f);
        //To have access to the current selected Application
        val currentApplication = ZOHOCreator.getCurrentApplication()
        // Returns before setContentView, so none of the lateinit views are set when this path is
        // taken.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) return
        ZCBaseUtil.setTheme(currentApplication!!.themeColor, this@SignatureFieldActivity)

        setContentView(R.layout.activity_signature_field)
        val toolbar = findViewById<View>(R.id.toolBar) as Toolbar
        toolbar.title = ""
        setSupportActionBar(toolbar)
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 3, "");
        setListenerForToolbarButtons(toolbar)
        // The cast is unchecked against null, so the caller must have stored a ZCRecordValue under
        // this key before starting the activity.
        zcRecValue = ZCBaseUtil.getUserObject("SIGNATURERECVALUE") as ZCRecordValue
        supportActionBar!!.setDisplayHomeAsUpEnabled(false);
        supportActionBar!!.setDisplayShowHomeEnabled(false);
        supportActionBar!!.setDisplayShowCustomEnabled(true);
        supportActionBar!!.setDisplayShowTitleEnabled(false);
        supportActionBar!!.setDisplayUseLogoEnabled(false);
        supportActionBar!!.setDisplayShowHomeEnabled(false);
        LayoutInflater.from(this)
        val actionBarTitle = findViewById<View>(R.id.actionBarTitle) as TextView
        actionBarTitle.setText(zcRecValue!!.field.displayName)
        parentLayout=findViewById<View>(R.id.parentlayout_signtaure) as RelativeLayout
        var dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val scale = resources.displayMetrics.density
        // Signature width is the screen width minus 36dp and its height is one third of that; e.g.
        // 1080 px at density 3 gives 1080 - 108 = 972 by 324 px.
        var signatureViewWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, resources.displayMetrics).toInt()
        signatureViewWidth = dm.widthPixels - signatureViewWidth
        val signatureViewHeight=signatureViewWidth/3

        val containerSigLayout = findViewById<View>(R.id.containerSigLayout) as RelativeLayout
        val framelayout=findViewById<View>(R.id.framelayout) as FrameLayout
        relativeLayoutSignature= RelativeLayout(this)

        textView = ZCCustomTextView(this, null)
        textView.setBackgroundDrawable(null)
        textView.setText(resources.getString(R.string.form_label_signhere))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sign_here_size))
        textView.setTextColor(resources.getColor(R.color.signature_sign_here_textcolor))
        textView.setGravity(Gravity.CENTER)
        textView.setTextStyle(ZCCustomTextStyle.NORMAL)
        imageView = ImageView(this)
        imageView.setBackgroundDrawable(null)
        imageView.setVisibility(View.GONE)
        val signatureLayoutParams = FrameLayout.LayoutParams(signatureViewWidth, signatureViewHeight)

        // The label is added before the image, so the label is child 0 and the image is child 1;
        // onConfigurationChanged relies on this order.
        framelayout.addView(textView,signatureLayoutParams)
        framelayout.addView(imageView,signatureLayoutParams)

        relativeLayoutSignature.setBackgroundColor(Color.TRANSPARENT)
        clearSign = findViewById<View>(R.id.layForclearSignature) as RelativeLayout
        tview = findViewById<View>(R.id.clearSignature) as ZCCustomTextView
        mSignature = signature(this, null)
        mSignature.setBackgroundColor(Color.TRANSPARENT)
        // Stroke width is 4dp converted to pixels, e.g. 12 px at density 3.
        mSignature.setStrokeWidth(4f * scale)
        val toolTipType=intent.getIntExtra("Tooltip_Type",0)
        // A tooltip bar is shown only when the intent carries Tooltip_Type 1, with its text taken
        // from Tooltip_Message.
        if(toolTipType==1){
            val layToolTip = findViewById<View>(R.id.ToolTipView) as LinearLayout
            layToolTip.setVisibility(View.VISIBLE)
            layToolTip.setBackgroundColor(Color.parseColor("#707070"))
            val layToolTipTextView = findViewById<View>(R.id.ToolTipTextView) as ZCCustomTextView
            val padding = (5 * scale).toInt()
            layToolTipTextView.setPadding((10 * scale).toInt(), padding, padding, padding)
            layToolTipTextView.setText(intent.getStringExtra("Tooltip_Message"))
            layToolTipTextView.setTextColor(Color.parseColor("#FFFFFF"))
        }
        // An existing file value means a saved signature: show it in place of the prompt and allow
        // clearing, which also makes Done keep the value unchanged.
        if(zcRecValue!=null){
            if(zcRecValue!!.fileValue!=null){
                imageView.setVisibility(View.VISIBLE)
                imageView.setImageBitmap(zcRecValue!!.fileValue as Bitmap)
                isSignatureEdit=true
                textView.setVisibility(View.GONE)
                clearSign.setVisibility(View.VISIBLE)
                clearSign.setEnabled(true)
            }
        }
        // Returns to the empty state: with the prompt visible again, Done will store null unless a
        // new stroke is drawn.
        clearSign.setOnClickListener {
            isSignatureEdit=false
            imageView.setImageBitmap(null)
            imageView.setVisibility(View.GONE)
            textView.setVisibility(View.VISIBLE)
            mSignature.clear()
            clearSign.setVisibility(View.GONE)
            clearSign.setEnabled(false)

        }
        imageView.setOnClickListener {
            if (isSignatureEdit) {
                val dialog = ZCBaseUtil.showAlertDialog(this, resources.getString(R.string.form_signaturefield_message_clearboardtosignagain), "");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    dialog.dismiss()
                }
            }
        }

        mSignature.setOnClickListener {

        }

        var layoutParams = RelativeLayout.LayoutParams(
                signatureViewWidth, signatureViewHeight)
        containerSigLayout.addView(relativeLayoutSignature, layoutParams)
        // The drawing view is added once the container has been laid out, and the listener removes
        // itself first so this runs a single time; MATCH_PARENT makes the drawing area equal to
        // the container.
        relativeLayoutSignature.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                relativeLayoutSignature.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                val buttonWidth = relativeLayoutSignature.getMeasuredWidth()
                val buttonHeight = relativeLayoutSignature.getMeasuredHeight()
                val layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                relativeLayoutSignature.addView(mSignature, layoutParams)
            }
        })
    }
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        var dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val displayHeight = dm.heightPixels
        val displayWidth = dm.widthPixels
        // Expects the third child of the parent layout to be the FrameLayout holding the label at
        // index 0 and the image at index 1, as added in onCreate.
        val frame=parentLayout!!.getChildAt(2) as FrameLayout
        val imagview =frame .getChildAt(1) as ImageView
        val textview =frame!!.getChildAt(0) as TextView
        val sideMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, resources.displayMetrics).toInt()
        val signatureViewWidth = displayWidth - sideMargin
        val signatureViewHeight=signatureViewWidth/3
        // The old size is read before the new one is written, because the path scale below is the
        // ratio of the two.
        val oldSignatureViewWidth = relativeLayoutSignature.getLayoutParams().width
        val oldSignatureViewHeight = relativeLayoutSignature.getLayoutParams().height
        relativeLayoutSignature.getLayoutParams().width=signatureViewWidth
        relativeLayoutSignature.getLayoutParams().height=signatureViewHeight
        relativeLayoutSignature.requestLayout()
        imagview.getLayoutParams().width=signatureViewWidth
        imagview.getLayoutParams().height=signatureViewHeight
        imagview.requestLayout()
        textview.getLayoutParams().width=signatureViewWidth
        textview.getLayoutParams().height=signatureViewHeight
        textview.requestLayout()
        val availableHeight = displayHeight - sideMargin
        val availableHeightThird = availableHeight / 3
        // Rescale the drawn path to the new signature area
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            val matrix = Matrix()
            val bounds = RectF()
            path.computeBounds(bounds, true)
            // The scale pivots at (0,0), so strokes stay anchored to the top-left corner. Each
            // axis scales by the ratio of the new signature area to the previous one.
            matrix.setScale(signatureViewWidth.toFloat() / oldSignatureViewWidth, signatureViewHeight.toFloat() / oldSignatureViewHeight, 0f, 0f)
            path.transform(matrix)
            mSignature.invalidate()

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val matrix = Matrix()
            val bounds = RectF()
            path.computeBounds(bounds, true)
            matrix.setScale(signatureViewWidth.toFloat() / oldSignatureViewWidth, signatureViewHeight.toFloat() / oldSignatureViewHeight, 0f, 0f)
            path.transform(matrix)
            mSignature.invalidate()
        }



    }
    override fun onToggleOfflineAndOnlineMode(isOfflineMode: Boolean, isNetworkAvailable: Boolean) {
    }
    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        releaseEvents()
        super.onDestroy()
    }

    /**
     * Recycles every stored event copy and empties the list so no copy is recycled twice.
     */
    private fun releaseEvents() {
        for (e in eventList) {
            e.recycle()
        }
        eventList.clear()
    }


    private fun setListenerForToolbarButtons(toolbar: Toolbar?) {

        toolbar?.let {
            val rightActionLayout = it.findViewById<View>(R.id.doneActionLayout) as RelativeLayout
            val leftActionLayout = toolbar.findViewById<View>(R.id.backCancelActionLayout) as RelativeLayout
            val leftActionTextView = leftActionLayout.findViewById<View>(R.id.backCancelActionTextView) as ZCCustomTextView

            // Chooses the result by view state: both label and preview hidden means a fresh
            // drawing, a visible label means no signature, and a visible preview means the loaded
            // one is kept.
            rightActionLayout.setOnClickListener {
                if(textView.getVisibility()==View.GONE && imageView.getVisibility()==View.GONE) {
                    // getBitmap must run before save: it leaves mBitmap non-null, so save draws
                    // the container into that same bitmap, which the record now holds.
                    zcRecValue!!.setFileValue(mSignature.getBitmap())
                    mSignature.save(relativeLayoutSignature)
                    setResult(Activity.RESULT_OK)
                    finish()
                }else if(textView.getVisibility()==View.VISIBLE){
                    zcRecValue!!.setFileValue(null)
                    setResult(Activity.RESULT_OK)
                    finish()
                }else if(imageView.getVisibility()==View.VISIBLE){
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            // Cancelling leaves the record's file value as it was when the activity opened.
            leftActionLayout.setOnClickListener {
                setResult(Activity.RESULT_CANCELED)
                finish()

            }

        }

    }
    /**
     * No menu is inflated; the toolbar buttons above are the only actions.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {


        return false
    }
    /**
     * Draws the signature as one continuous Path built from touch events and repaints only the
     * area each move touched.
     */
    inner class signature(context: Context, attrs: AttributeSet?) : View(context, attrs) {

        private val paint = Paint()
        private val dirtyRect = RectF()
        private var lastTouchX: Float = 0.toFloat()
        private var lastTouchY: Float = 0.toFloat()
        fun setStrokeWidth(f: Float) {
            paint.strokeWidth=f
        }


        /**
         * Allocates an ARGB bitmap the size of the drawing view and stores it in mBitmap; the
         * Canvas made here is not kept.
         */
        fun getBitmap(): Bitmap? {
            mBitmap = Bitmap.createBitmap(mSignature!!.getWidth(), mSignature!!.getHeight(), Bitmap.Config.ARGB_8888)
            Canvas(mBitmap!!)
            return mBitmap
        }
        /**
         * Allocates an RGB_565 bitmap only when none exists, then renders the given view into
         * mBitmap; drawing errors are logged, not thrown.
         */
        fun save(v: View) {
            Log.v("log_tag", "Width: " + v.getWidth())
            Log.v("log_tag", "Height: " + v.getHeight())
            if (mBitmap == null) {
                mBitmap = Bitmap.createBitmap(mSignature.getWidth(), mSignature.getHeight(), Bitmap.Config.RGB_565)
            }
            val canvas = Canvas(mBitmap!!)
            try
            {
                v.draw(canvas)
            }
            catch (e: Exception)
            {
                Log.v("log_tag", e.toString())
            }

        }
        /**
         * Clears the shared path, so every stroke drawn so far is removed at once.
         */
        fun clear() {
            path.reset()
            invalidate()

        }
        /**
         * Round joins and a stroke-only style make the path render as smooth lines instead of a
         * filled shape.
         */
        init {
            paint.setAntiAlias(true)
            paint.setColor(Color.BLACK)
            paint.setStyle(Paint.Style.STROKE)
            paint.setStrokeJoin(Paint.Join.ROUND)

            path = Path()

        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }

        /**
         * Each ACTION_DOWN starts a new subpath with moveTo without clearing the old one, so
         * separate strokes add up to a single signature.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val eventX = event.getX()
            val eventY = event.getY()
            when (event.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    // Copies stored during the previous stroke are recycled here, so at most one
                    // stroke's events are held at a time.
                    releaseEvents()
                    clearSign.setVisibility(View.VISIBLE)
                    clearSign.setEnabled(true)
                    textView.setVisibility(View.GONE)
                    path.moveTo(eventX, eventY)
                    lastTouchX = eventX
                    lastTouchY = eventY
                    return true
                }

                // MOVE and UP share the same handling; UP adds its final point the same way as a
                // move.
                MotionEvent.ACTION_MOVE,

                MotionEvent.ACTION_UP -> {
                    clearSign.setVisibility(View.VISIBLE)
                    clearSign.setEnabled(true)
                    textView.setVisibility(View.GONE)

                    // Starts the repaint box from the previous point to the current one, then
                    // widens it with every batched historical point before drawing the lines
                    // through them.
                    resetDirtyRect(eventX, eventY)
                    val historySize = event.getHistorySize()
                    for (i in 0 until historySize) {
                        val historicalX = event.getHistoricalX(i)
                        val historicalY = event.getHistoricalY(i)
                        expandDirtyRect(historicalX, historicalY)
                        path.lineTo(historicalX, historicalY)
                    }
                    path.lineTo(eventX, eventY)
                }

                else -> {
                    debug("Ignored touch event: " + event)
                    return false
                }
            }

            // A 5 px margin on every side keeps stroke edges inside the repainted area.
            invalidate((dirtyRect.left - 5).toInt(), (dirtyRect.top - 5).toInt(),
                    (dirtyRect.right + 5).toInt(), (dirtyRect.bottom + 5).toInt())

            lastTouchX = eventX
            lastTouchY = eventY

            eventList.add(MotionEvent.obtain(event))

            return true
        }

        private fun debug(string: String) {

        }

        /**
         * A point can move only one edge per axis, which works because the box already spans from
         * the last point to the current one.
         */
        private fun expandDirtyRect(historicalX: Float, historicalY: Float) {
            if (historicalX < dirtyRect.left) {
                dirtyRect.left = historicalX
            } else if (historicalX > dirtyRect.right) {
                dirtyRect.right = historicalX
            }

            if (historicalY < dirtyRect.top) {
                dirtyRect.top = historicalY
            } else if (historicalY > dirtyRect.bottom) {
                dirtyRect.bottom = historicalY
            }
        }

        /**
         * Builds the box spanned by the last and current points; e.g. last (10, 20) and current
         * (30, 5) give left 10, right 30, top 5, bottom 20.
         */
        private fun resetDirtyRect(eventX: Float, eventY: Float) {
            dirtyRect.left = Math.min(lastTouchX, eventX)
            dirtyRect.right = Math.max(lastTouchX, eventX)
            dirtyRect.top = Math.min(lastTouchY, eventY)
            dirtyRect.bottom = Math.max(lastTouchY, eventY)
        }

    }


}
