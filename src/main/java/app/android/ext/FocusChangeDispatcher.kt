/*
 * Fans a single focus-change callback out to every registered listener, called in list order.
 */
package app.android.ext

import android.view.View

class FocusChangeDispatcher : View.OnFocusChangeListener {
    private val listeners = mutableListOf<View.OnFocusChangeListener>()

    fun addListener(listener: View.OnFocusChangeListener, callFirst: Boolean) {
        if (callFirst) {
            // Front insertion runs this listener before earlier ones, but a later callFirst
            // listener goes ahead of it in turn.
            listeners.add(0, listener)
        } else {
            listeners.add(listener)
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        listeners.forEach { it.onFocusChange(v, hasFocus) }
    }
}
