package app.android.ext

import android.view.View

/*
 * VISIBLE when the flag is true, GONE otherwise: the names the screens use for it.
 */

fun View.setVisibleOrGone(visible: Boolean) = setVisibilityState(visible)

fun View.setVisibleIf(visible: Boolean) = setVisibilityState(visible)

fun View.setVisibleWhen(visible: Boolean) = setVisibilityState(visible)

fun View.setViewVisible(visible: Boolean) = setVisibilityState(visible)

fun View.show() = setVisible()

fun View.setVisible(visible: Boolean) = setVisibilityState(visible)

/** Fades the view in (VISIBLE) or out (then GONE). */
fun View.setAnimatedVisible(visible: Boolean) {
    animate().cancel()
    if (visible) {
        if (!isVisible()) {
            alpha = 0f
            setVisible()
        }
        animate().alpha(1f).setDuration(FADE_DURATION).start()
    } else if (isVisible()) {
        animate().alpha(0f).setDuration(FADE_DURATION).withEndAction { setGone() }.start()
    }
}

private const val FADE_DURATION = 200L
