package app.android.ext

import android.util.SparseArray

/**
 * Each id is deleted separately; duplicates and ids not in the array have no effect.
 */
fun <T> SparseArray<T>.removeAll(ids: List<Int>) {
    ids.forEach { id -> delete(id) }
}

val <T> SparseArray<T>.isEmpty: Boolean
    get() = size() == 0

/** Calls [action] with each key and value in key order (core-ktx's SparseArray.forEach). */
inline fun <T> SparseArray<T>.forEach(action: (key: Int, value: T) -> Unit) {
    for (index in 0 until size()) action(keyAt(index), valueAt(index))
}
