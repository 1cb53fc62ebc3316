/*
 * Queues RecyclerView item animations and plays them in three phases. animateRemove, animateAdd
 * and animateMove only record holders in the pending lists. runPendingAnimations starts removals
 * at once, moves after removeDuration, and additions after the removal and move durations, moving
 * entries from the pending lists to the scheduled and then the running lists. The listeners take
 * holders off the running lists, and once all eight lists are empty dispatchAnimationsFinished is
 * sent. endAnimation and endAnimations jump pending and scheduled work straight to its final
 * state.
 */
package app.ui.animation

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlin.math.abs

/**
 * Item animator whose subclasses animate additions and removals (in the manner of
 * recyclerview-animators' BaseItemAnimator): removals run first, then moves slide the remaining
 * rows into place, then additions run. Changes are handled as moves of the same holder.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {

    /**
     * A delta is the target minus the start. The view is shifted by the negative delta and then
     * animated back to 0.
     */
    private class MoveInfo(val holder: RecyclerView.ViewHolder, val deltaX: Int, val deltaY: Int)

    /**
     * Filled by the animate* calls between frames and emptied by runPendingAnimations.
     */
    private val pendingRemovals = mutableListOf<RecyclerView.ViewHolder>()
    private val pendingAdditions = mutableListOf<RecyclerView.ViewHolder>()
    private val pendingMoves = mutableListOf<MoveInfo>()

    // waiting for the animations before them to finish
    private val scheduledAdditions = mutableListOf<RecyclerView.ViewHolder>()
    /**
     * A posted phase starts only the entries still in these lists, so a holder that endAnimation
     * removes in the meantime never starts.
     */
    private val scheduledMoves = mutableListOf<MoveInfo>()

    /**
     * Emptied by the listeners' onAnimationEnd. isRunning needs all three to be empty.
     */
    private val runningRemovals = mutableListOf<RecyclerView.ViewHolder>()
    private val runningAdditions = mutableListOf<RecyclerView.ViewHolder>()
    private val runningMoves = mutableListOf<RecyclerView.ViewHolder>()

    /** Starts the addition animation of [holder]; its listener must be an [AddAnimatorListener]. */
    protected abstract fun animateAddImpl(holder: RecyclerView.ViewHolder)

    /** Starts the removal animation of [holder]; its listener must be a [RemoveAnimatorListener]. */
    protected abstract fun animateRemoveImpl(holder: RecyclerView.ViewHolder)

    /** Puts the view of [holder] where its addition animation starts. */
    protected open fun resetAlphaAndTranslation(holder: RecyclerView.ViewHolder) = Unit

    /** Puts the view of [holder] where its removal animation starts. */
    protected open fun resetTranslationX(holder: RecyclerView.ViewHolder) = Unit

    /**
     * Staggers rows by position. With addDuration 120, position 3 waits 3*120/4 = 90 ms. abs turns
     * a NO_POSITION of -1 into a positive delay.
     */
    protected fun getAddDelay(holder: RecyclerView.ViewHolder): Long =
        abs(holder.bindingAdapterPosition * addDuration / 4)

    protected fun getRemoveDelay(holder: RecyclerView.ViewHolder): Long =
        abs(holder.oldPosition * removeDuration / 4)

    /**
     * Ending the holder's earlier animation first keeps it out of two lists at once. Returning
     * true makes RecyclerView call runPendingAnimations.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        resetTranslationX(holder)
        pendingRemovals.add(holder)
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        resetAlphaAndTranslation(holder)
        pendingAdditions.add(holder)
        return true
    }

    override fun animateMove(
        holder: RecyclerView.ViewHolder,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Boolean {
        val view = holder.itemView
        // The current translation is included, so a move that is cut off mid-flight continues from
        // where the view is drawn.
        val startX = fromX + view.translationX.toInt()
        val startY = fromY + view.translationY.toInt()
        endAnimation(holder)
        val deltaX = toX - startX
        val deltaY = toY - startY
        // When there is no distance, the move is reported finished at once, and false tells
        // RecyclerView that nothing is pending for this holder.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }
        // Layout has already placed the view at its target, so this draws it back at its old spot
        // until startMove runs.
        view.translationX = -deltaX.toFloat()
        view.translationY = -deltaY.toFloat()
        pendingMoves.add(MoveInfo(holder, deltaX, deltaY))
        return true
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean {
        // A change within the same holder is treated as a move. With two different holders, both
        // are reported finished without animation.
        if (oldHolder === newHolder) {
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop)
        }
        dispatchChangeFinished(oldHolder, true)
        dispatchChangeFinished(newHolder, false)
        return false
    }

    override fun runPendingAnimations() {
        val removals = pendingRemovals.isNotEmpty()
        val moves = pendingMoves.isNotEmpty()
        val additions = pendingAdditions.isNotEmpty()
        // With nothing queued, no callbacks are posted and no finish is dispatched.
        if (!removals && !moves && !additions) return

        pendingRemovals.forEach { startRemove(it) }
        pendingRemovals.clear()

        if (moves) {
            val list = pendingMoves.toList()
            scheduledMoves.addAll(list)
            pendingMoves.clear()
            // Moves wait for the removals, for example 120 ms after they start. Only the first
            // holder's view is used to post the runnable.
            runAfter(list.first().holder.itemView, if (removals) removeDuration else 0L) {
                list.filter { scheduledMoves.remove(it) }.forEach { startMove(it.holder) }
            }
        }
        if (additions) {
            val list = pendingAdditions.toList()
            scheduledAdditions.addAll(list)
            pendingAdditions.clear()
            // With removeDuration 120 and moveDuration 250, additions start at 370 ms. With
            // neither removals nor moves, they start synchronously.
            val delay = (if (removals) removeDuration else 0L) + (if (moves) moveDuration else 0L)
            runAfter(list.first().itemView, delay) {
                list.filter { scheduledAdditions.remove(it) }.forEach { startAdd(it) }
            }
        }
    }

    private fun runAfter(view: View, delay: Long, action: () -> Unit) {
        // A delay of 0 runs the action inside the current call instead of posting it.
        if (delay > 0) ViewCompat.postOnAnimationDelayed(view, Runnable(action), delay) else action()
    }

    private fun startRemove(holder: RecyclerView.ViewHolder) {
        runningRemovals.add(holder)
        animateRemoveImpl(holder)
    }

    private fun startAdd(holder: RecyclerView.ViewHolder) {
        runningAdditions.add(holder)
        animateAddImpl(holder)
    }

    private fun startMove(holder: RecyclerView.ViewHolder) {
        runningMoves.add(holder)
        ViewCompat.animate(holder.itemView)
            .translationX(0f)
            .translationY(0f)
            .setDuration(moveDuration)
            .setListener(MoveAnimatorListener(holder))
            .start()
    }

    /**
     * Cancels the view's animator, then settles any pending or scheduled work for this holder:
     * moves snap to zero translation, and removals and additions reset the view. Each is reported
     * finished.
     */
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        val view = item.itemView
        ViewCompat.animate(view).cancel()
        (pendingMoves.filter { it.holder === item } + scheduledMoves.filter { it.holder === item }).forEach {
            pendingMoves.remove(it)
            scheduledMoves.remove(it)
            view.translationX = 0f
            view.translationY = 0f
            dispatchMoveFinished(item)
        }
        if (pendingRemovals.remove(item)) {
            ViewResetter.reset(view)
            dispatchRemoveFinished(item)
        }
        // The non-short-circuit or searches both lists, so the holder is taken out of both.
        if (pendingAdditions.remove(item) or scheduledAdditions.remove(item)) {
            ViewResetter.reset(view)
            dispatchAddFinished(item)
        }
        // Reports that all animations are done if this was the last work.
        dispatchFinishedWhenDone()
    }

    /**
     * Settles every pending and scheduled entry, cancels the running animators, then reports the
     * end without checking isRunning.
     */
    override fun endAnimations() {
        (pendingMoves + scheduledMoves).forEach {
            it.holder.itemView.translationX = 0f
            it.holder.itemView.translationY = 0f
            dispatchMoveFinished(it.holder)
        }
        pendingMoves.clear()
        scheduledMoves.clear()
        pendingRemovals.forEach {
            ViewResetter.reset(it.itemView)
            dispatchRemoveFinished(it)
        }
        pendingRemovals.clear()
        (pendingAdditions + scheduledAdditions).forEach {
            ViewResetter.reset(it.itemView)
            dispatchAddFinished(it)
        }
        pendingAdditions.clear()
        scheduledAdditions.clear()
        (runningRemovals + runningAdditions + runningMoves).forEach { ViewCompat.animate(it.itemView).cancel() }
        dispatchAnimationsFinished()
    }

    /**
     * Counts an entry as running from its queueing until its listener's end, across all eight
     * lists.
     */
    override fun isRunning(): Boolean =
        pendingRemovals.isNotEmpty() || pendingAdditions.isNotEmpty() || pendingMoves.isNotEmpty() ||
            scheduledAdditions.isNotEmpty() || scheduledMoves.isNotEmpty() ||
            runningRemovals.isNotEmpty() || runningAdditions.isNotEmpty() || runningMoves.isNotEmpty()

    private fun dispatchFinishedWhenDone() {
        if (!isRunning) dispatchAnimationsFinished()
    }

    /**
     * Subclasses set this in animateAddImpl. A cancel only resets the view; onAnimationEnd reports
     * the end, drops the holder from runningAdditions and may finish the whole run.
     */
    protected inner class AddAnimatorListener(private val holder: RecyclerView.ViewHolder) :
        ViewPropertyAnimatorListener {

        override fun onAnimationStart(view: View) = dispatchAddStarting(holder)

        override fun onAnimationCancel(view: View) = ViewResetter.reset(view)

        override fun onAnimationEnd(view: View) {
            ViewResetter.reset(view)
            dispatchAddFinished(holder)
            runningAdditions.remove(holder)
            dispatchFinishedWhenDone()
        }
    }

    /**
     * The removal counterpart of AddAnimatorListener, set by animateRemoveImpl.
     */
    protected inner class RemoveAnimatorListener(private val holder: RecyclerView.ViewHolder) :
        ViewPropertyAnimatorListener {

        override fun onAnimationStart(view: View) = dispatchRemoveStarting(holder)

        override fun onAnimationCancel(view: View) = ViewResetter.reset(view)

        override fun onAnimationEnd(view: View) {
            ViewResetter.reset(view)
            dispatchRemoveFinished(holder)
            runningRemovals.remove(holder)
            dispatchFinishedWhenDone()
        }
    }

    /**
     * Used by startMove. A cancel zeroes the translation so the view does not stay shifted.
     */
    private inner class MoveAnimatorListener(private val holder: RecyclerView.ViewHolder) :
        ViewPropertyAnimatorListener {

        override fun onAnimationStart(view: View) = dispatchMoveStarting(holder)

        override fun onAnimationCancel(view: View) {
            view.translationX = 0f
            view.translationY = 0f
        }

        override fun onAnimationEnd(view: View) {
            // The view's animator is reused, so its listener is cleared to keep later animations
            // from calling this one.
            ViewCompat.animate(view).setListener(null)
            dispatchMoveFinished(holder)
            runningMoves.remove(holder)
            dispatchFinishedWhenDone()
        }
    }
}
