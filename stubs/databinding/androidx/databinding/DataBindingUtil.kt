// Stand-in for androidx.databinding:databinding-runtime (see BaseObservable.kt).
package androidx.databinding

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    private var mapper: DataBinderMapper? = null
    private var defaultComponent: DataBindingComponent? = null

    @Synchronized
    private fun mapper(context: Context): DataBinderMapper = mapper ?: run {
        // Found by reflection in the app's package, unlike the library, which uses its generated
        // androidx.databinding.DataBinderMapperImpl.
        val name = context.applicationContext.packageName + ".DataBinderMapperImpl"
        (Class.forName(name).getDeclaredConstructor().newInstance() as DataBinderMapper).also { mapper = it }
    }

    @JvmStatic
    fun getDefaultComponent(): DataBindingComponent? = defaultComponent

    @JvmStatic
    fun setDefaultComponent(component: DataBindingComponent?) {
        defaultComponent = component
    }

    @JvmStatic
    @JvmOverloads
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean,
                                      component: DataBindingComponent? = defaultComponent): T {
        val useChildren = parent != null && attachToParent
        val start = if (useChildren) parent!!.childCount else 0
        var view = inflater.inflate(layoutId, parent, attachToParent)
        if (useChildren) view = parent!!.getChildAt(start)
        return bind(component, view, layoutId)
    }

    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val content = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        return bind(defaultComponent, content.getChildAt(content.childCount - 1), layoutId)
    }

    /** The binding of a view inflated from a binding layout, made now if it has none; null otherwise. */
    @JvmStatic
    fun <T : ViewDataBinding> bind(root: View): T? {
        getBinding<T>(root)?.let { return it }
        // Gives null for a view that is not a binding layout, where the library throws
        // IllegalArgumentException.
        val tag = root.tag as? String ?: return null
        val layoutId = mapper(root.context).getLayoutId(tag)
        return if (layoutId == 0) null else bind(defaultComponent, root, layoutId)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <T : ViewDataBinding> bind(component: DataBindingComponent?, root: View, layoutId: Int): T =
        mapper(root.context).getDataBinder(component, root, layoutId) as T

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewDataBinding> getBinding(view: View): T? = ViewDataBinding.getBinding(view) as T?
}
