package app.android.ext

import android.view.View
import android.view.ViewGroup
import java.util.NoSuchElementException

/**
 * Sequence that iterates over all descendant Views of a View in depth-first order
 */
internal class ViewDescendantsSequence(private val view: View) : Sequence<View> {
    override fun iterator(): Iterator<View> {
        if (view !is ViewGroup) return emptyList<View>().iterator()
        return DescendantIterator(view)
    }

    private class DescendantIterator(view: View) : Iterator<View> {
        /**
         * Depth-first stack of child sequences that still have to be iterated.
         * Each sequence is only turned into an iterator when it is taken off the stack.
         */
        private val stack: MutableList<Sequence<View>>

        private var current: Iterator<View>

        init {
            stack = ArrayList<Sequence<View>>()
            stack.add(view.children)
            if (stack.isEmpty()) {
                throw NoSuchElementException()
            }
            // The root view itself is never yielded, only its descendants.
            current = stack.removeAt(stack.size - 1).iterator()
        }

        override fun hasNext(): Boolean {
            // The current run of siblings is finished first; then the most recently pushed group's
            // children are taken.
            if (!current.hasNext() && CollectionUtils.isNotEmpty(stack)) {
                if (stack.isEmpty()) {
                    throw NoSuchElementException()
                }
                current = stack.removeAt(stack.size - 1).iterator()
            }
            return current.hasNext()
        }

        override fun next(): View {
            if (!hasNext()) throw NoSuchElementException()
            val next = current.next()
            // A group's children are pushed only after the group itself is returned, so parents
            // always come before their descendants; childless groups are skipped.
            if (next is ViewGroup && next.childCount > 0) {
                stack.add(next.children)
            }

            return next
        }

    }
}
