package app.android.ext

import android.view.View

/**
 * Returns a sequence that iterates over all descendant Views of a view in depth-first
 * order.
 */
val View.descendants: Sequence<View>
    get() = ViewDescendantsSequence(this)

/**
 * Returns a sequence that iterates over all children Views of a view.
 */
val View.children: Sequence<View>
    get() = ViewChildrenSequence(this)
