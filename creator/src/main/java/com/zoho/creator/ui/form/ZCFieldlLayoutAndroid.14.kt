package com.zoho.creator.ui.form

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.ui.base.ZCCustomEditText

class ZCFieldlLayoutAndroid : LinearLayout {
    companion object {
        fun getInstance(fragment: FormFragment, zcField: ZCField, ordinal: Int): ZCFieldlLayoutAndroid {
            val fieldLayout = ZCFieldlLayoutAndroid(fragment, zcField, ordinal)
            fieldLayout.constructLayout()
            fieldLayout.tag = zcField.getFieldName()
            // Section layouts do not get R.id.field_parent, so lookups by that id skip them.
            if (zcField.getType() != ZCFieldType.SECTION) {
                fieldLayout.id = R.id.field_parent
            }
            return fieldLayout
        }

        fun removeAndReplaceFieldLayout(layoutToRemove: View, layoutToReplace: View) {
            // Throws if layoutToRemove has no parent; the replacement takes the same index, so
            // order is kept.
            val parent = layoutToRemove.parent as ViewGroup
            val existingViewIndex = parent.indexOfChild(layoutToRemove)
            parent.removeViewAt(existingViewIndex)
            parent.addView(layoutToReplace, existingViewIndex)
        }
    }

    private val MAX_CLICK_DURATION: Int
    private val MAX_CLICK_DISTANCE: Int
    private var pressedX: Float = 0.toFloat()
    private var pressedY: Float = 0.toFloat()
    private var pressStartTime: Long = 0
    private val fragment: FormFragment?
    private val zcField: ZCField?
    var mActivity: AppCompatActivity? = null
    private var v: View? = null

    var multiselectListViewAdapter: ChoiceListViewAdapterMultiselect?
        get() = null
        set(value) {}

    // A short tap on a disabled field clears the focused text input and shows a snackbar.
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // A sub-form passes only while it has no entries, so a disabled sub-form with entries
        // keeps the default touch handling.
        if (zcField != null && zcField!!.isDisabled() && zcField!!.getType() !== ZCFieldType.SECTION && (zcField!!.getType() != ZCFieldType.SUB_FORM || zcField!!.getType() == ZCFieldType.SUB_FORM && zcField!!.getSubFormEntriesSize() == 0)) {

            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressStartTime = System.currentTimeMillis()
                    pressedX = ev.x
                    pressedY = ev.y
                    return super.onTouchEvent(ev)
                }

                MotionEvent.ACTION_UP -> {
                    val pressDuration = System.currentTimeMillis() - pressStartTime
                    // Counts as a tap only if both limits hold: the press time in milliseconds
                    // from ACTION_DOWN, and the distance in the same units as the event
                    // coordinates. With a limit of 200, a 250 ms press shows no snackbar.
                    if (pressDuration < MAX_CLICK_DURATION && distance(pressedX, pressedY, ev.x, ev.y) < MAX_CLICK_DISTANCE) {
                        // Throws if mActivity was never set.
                        val currentFocus = mActivity!!.currentFocus
                        val editText = if (currentFocus is ZCCustomEditText) currentFocus else null
                        if (editText != null) {
                            editText.clearFocus()
                        }
                        fragment?.showSnackbar(v)
                        return true
                    }
                }
            }
        }

        return super.onTouchEvent(ev)
    }

    abstract class ChoiceListViewAdapterMultiselect : BaseAdapter()

}
