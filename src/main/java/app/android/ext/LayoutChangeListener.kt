/*
 * Runs listener once each time a layout pass finds the configuration orientation different from
 * the one last recorded, starting from the orientation at construction.
 */
package app.android.ext

import android.content.Context
import android.view.View

class LayoutChangeListener(
    private val context: Context,
    private val listener: () -> Unit
) : View.OnLayoutChangeListener {

    private var orientation = context.resources.configuration.orientation

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val newOrientation = context.resources.configuration.orientation
        if (orientation != newOrientation) {
            listener.invoke()
            // The stored value is updated after the listener runs, so repeated layouts in the same
            // orientation do not fire it again.
            orientation = newOrientation
        }
    }
}
