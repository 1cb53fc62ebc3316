package com.foodsoul.presentation.base.view.layoutManager

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Vertical staggered grid of [spanCount] columns that survives the "inconsistency detected"
 * IndexOutOfBoundsException a list changed during a layout pass may raise.
 */
class FSStaggeredGridLayoutManager(
    @Suppress("UNUSED_PARAMETER") context: Context?,
    spanCount: Int
) : StaggeredGridLayoutManager(spanCount, VERTICAL) {

    /** Lays the items out in their spans again (after a configuration change). */
    fun invalidateSpans() = invalidateSpanAssignments()

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.w("FSStaggeredGrid", e)
        }
    }
}
