// Stand-in for androidx.databinding:databinding-adapters (not served; see ../BaseObservable.kt).
package androidx.databinding.adapters

import android.widget.TextView

object TextViewBindingAdapter {
    /** Sets the text unless it is already the same, as a bound expression does. */
    @JvmStatic
    fun setText(view: TextView, text: CharSequence?) {
        val old = view.text
        if (text == null && old.isEmpty()) return
        if (text != null && text.toString().contentEquals(old)) return
        view.text = text
    }
}
