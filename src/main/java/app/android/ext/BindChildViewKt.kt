package app.android.ext

import android.view.View
import androidx.annotation.IdRes

/** Lazily looks up the child view [id] of this view (for `by` delegation in views and view holders). */
@Suppress("UNCHECKED_CAST")
fun <T : View> View.bindChildView(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(id) as T }
