/*
 * Lazily walks a view's direct children. A view that is not a ViewGroup yields nothing, and
 * iteration fails fast if the child count changes.
 */
package app.android.ext

import android.view.View
import android.view.ViewGroup
import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

internal class ViewChildrenSequence(private val view: View) : Sequence<View> {
    override fun iterator(): Iterator<View> {
        if (view !is ViewGroup) return emptyList<View>().iterator()
        return ChildViewIterator(view)
    }

    private class ChildViewIterator(private val parent: ViewGroup) : Iterator<View> {
        /**
         * The count is captured once so that added or removed children are detected. A swap that
         * leaves the count unchanged goes unnoticed.
         */
        private val childCount = parent.childCount
        private var index = 0

        override fun hasNext(): Boolean {
            checkUnmodified()
            return index < childCount
        }

        override fun next(): View {
            if (!hasNext()) throw NoSuchElementException()
            return parent.getChildAt(index++)
        }

        private fun checkUnmodified() {
            if (childCount != parent.childCount)
                throw ConcurrentModificationException()
        }
    }
}
