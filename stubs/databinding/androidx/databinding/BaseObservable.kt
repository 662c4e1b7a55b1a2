// Stand-in for androidx.databinding:databinding-runtime (not served; only databinding-common is):
// the members the pulse app and its binding classes call, written from their callers.
package androidx.databinding

/** An Observable that tells its callbacks which property (a BR id, 0 for all) changed. */
open class BaseObservable : Observable {
    @Transient
    private var callbacks: MutableList<Observable.OnPropertyChangedCallback>? = null

    @Synchronized
    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        (callbacks ?: ArrayList<Observable.OnPropertyChangedCallback>().also { callbacks = it }).add(callback)
    }

    @Synchronized
    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks?.remove(callback)
    }

    fun notifyChange() = notifyPropertyChanged(0)

    fun notifyPropertyChanged(fieldId: Int) {
        val copy = synchronized(this) { callbacks?.toList() } ?: return
        copy.forEach { it.onPropertyChanged(this, fieldId) }
    }
}
