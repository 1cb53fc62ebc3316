package app.time

/** Property delegates of the preference stores. */
object PrefsDelegates {

    /** The value is made on first use, when the application context exists. */
    fun <T> lazyDelegate(init: () -> T): Lazy<T> = lazy(init)
}
