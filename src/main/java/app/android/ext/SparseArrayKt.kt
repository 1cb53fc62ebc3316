package app.android.ext

import android.util.SparseArray

fun <T> SparseArray<T>.removeAll(ids: List<Int>) {
    ids.forEach { id -> delete(id) }
}

val <T> SparseArray<T>.isEmpty: Boolean
    get() = size() == 0
