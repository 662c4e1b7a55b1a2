// Stand-in for androidx.databinding:databinding-runtime (see BaseObservable.kt).
package androidx.databinding

import android.view.View

/**
 * Makes the binding class of a layout. The app supplies its own (`<app package>.DataBinderMapperImpl`,
 * the glue the data-binding compiler would write), which DataBindingUtil finds by that name.
 */
abstract class DataBinderMapper {
    abstract fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding?

    /** The layout id of a root tag "layout/name_0", or 0. */
    abstract fun getLayoutId(tag: String): Int
}
