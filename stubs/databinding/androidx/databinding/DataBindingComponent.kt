// Stand-in for androidx.databinding:databinding-runtime (see BaseObservable.kt).
package androidx.databinding

/** Supplies binding adapters to bindings; the pulse app uses none of its own. */
interface DataBindingComponent
