// Stand-in for androidx.databinding:databinding-runtime (see BaseObservable.kt).
package androidx.databinding

import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

/**
 * Base of the binding classes: holds the root, finds the layout's views (mapBindings) and runs
 * executeBindings when variables change (at once on executePendingBindings, else on the next
 * main-loop turn).
 */
abstract class ViewDataBinding protected constructor(
    @Suppress("UNUSED_PARAMETER") bindingComponent: Any?, private val mRoot: View, @Suppress("UNUSED_PARAMETER") localFieldCount: Int,
) : BaseObservable() {
    private var pendingRebind = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs the bindings even while the root is detached from the window; the library's rebind
     * waits for the root to be attached first.
     */
    private val rebind = Runnable {
        synchronized(this) { pendingRebind = false }
        executePendingBindings()
    }

    var lifecycleOwner: LifecycleOwner? = null

    val root: View get() = mRoot

    abstract fun invalidateAll()

    abstract fun hasPendingBindings(): Boolean

    abstract fun setVariable(variableId: Int, value: Any?): Boolean

    /**
     * Nothing here calls onFieldChange, as localFieldCount is ignored; the library calls it when
     * an observed field of a bound variable changes.
     */
    protected abstract fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean

    protected abstract fun executeBindings()

    fun executePendingBindings() {
        if (hasPendingBindings()) executeBindings()
    }

    protected open fun requestRebind() {
        synchronized(this) {
            if (pendingRebind) return
            pendingRebind = true
        }
        // Posts to the main handler, at the queue's front on the main thread, and ignores
        // lifecycleOwner; the library waits for the next frame and skips rebinding while the owner
        // is not started.
        if (Looper.myLooper() == Looper.getMainLooper()) handler.postAtFrontOfQueue(rebind) else handler.post(rebind)
    }

    protected fun setRootTag(view: View) = view.setTag(BINDING_TAG, this)

    /** The layouts a binding layout includes: by layout name, their slot and layout id. */
    class IncludedLayouts(bindingCount: Int) {
        val layouts = arrayOfNulls<Array<String>>(bindingCount)
        val indexes = arrayOfNulls<IntArray>(bindingCount)
        val layoutIds = arrayOfNulls<IntArray>(bindingCount)

        fun setIncludes(index: Int, layouts: Array<String>, indexes: IntArray, layoutIds: IntArray) {
            this.layouts[index] = layouts
            this.indexes[index] = indexes
            this.layoutIds[index] = layoutIds
        }

        /** The slot and layout id of an included layout's root, or null. */
        internal fun find(child: View): Pair<Int, Int>? {
            val tag = child.tag as? String ?: return null
            layouts.forEachIndexed { i, names ->
                names?.forEachIndexed { k, name -> if (tag.startsWith("layout/${name}_")) return indexes[i]!![k] to layoutIds[i]!![k] }
            }
            return null
        }
    }

    companion object {
        private const val BINDING_TAG = 0x7f7f0001

        internal fun getBinding(view: View?): ViewDataBinding? = view?.getTag(BINDING_TAG) as ViewDataBinding?

        @JvmStatic
        fun <T : ViewDataBinding> inflateInternal(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?,
                                                  attachToParent: Boolean, bindingComponent: Any?): T =
            DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, bindingComponent as DataBindingComponent?)

        @JvmStatic
        fun safeUnbox(value: Boolean?): Boolean = value ?: false

        @JvmStatic
        fun safeUnbox(value: Int?): Int = value ?: 0

        @JvmStatic
        fun safeUnbox(value: Long?): Long = value ?: 0L

        /**
         * The views of a binding layout by slot: the root's tag "layout/..._0" is slot 0, a tag
         * "binding_N" slot N, a view whose id [viewsWithIds] names takes that slot, and an
         * included layout the binding of its own layout.
         */
        @JvmStatic
        fun mapBindings(component: DataBindingComponent?, root: View, numBindings: Int,
                        includes: IncludedLayouts?, viewsWithIds: SparseIntArray?): Array<Any?> {
            val bindings = arrayOfNulls<Any>(numBindings)
            map(component, root, bindings, includes, viewsWithIds, true)
            return bindings
        }

        private fun map(component: DataBindingComponent?, view: View, bindings: Array<Any?>,
                        includes: IncludedLayouts?, viewsWithIds: SparseIntArray?, isRoot: Boolean) {
            if (getBinding(view) != null) return
            val tag = view.tag as? String
            var index = when {
                isRoot && tag != null && tag.startsWith("layout") -> slotOf(tag)
                tag != null && tag.startsWith("binding_") -> slotOf(tag)
                else -> -1
            }
            if (index < 0 && view.id != View.NO_ID && viewsWithIds != null) index = viewsWithIds.get(view.id, -1)
            if (index in bindings.indices && bindings[index] == null) bindings[index] = view
            if (view !is ViewGroup) return
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val included = includes?.find(child)
                if (included != null) bindings[included.first] = DataBindingUtil.bind(component, child, included.second)
                else map(component, child, bindings, includes, viewsWithIds, false)
            }
        }

        private fun slotOf(tag: String): Int = tag.substringAfterLast('_').toIntOrNull() ?: -1
    }
}
