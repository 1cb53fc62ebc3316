package com.foodsoul.presentation.base.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.navigation.ResultListener

/**
 * Passes a value from one screen back to another: a result sent under a key waits until the next
 * navigation has run ([dispatchResults]) and then goes once to the listener of that key, if its owner
 * still lives.
 */
object FSResultHandler {

    private val listeners = mutableMapOf<String, ResultListener>()
    private val results = linkedMapOf<String, Any>()

    fun setListener(key: String, owner: LifecycleOwner, listener: ResultListener) {
        listeners[key] = listener
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (listeners[key] === listener) listeners.remove(key)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }

    fun sendResult(key: String, data: Any) {
        results[key] = data
    }

    fun dispatchResults() {
        val ready = results.keys.filter { it in listeners }
        for (key in ready) {
            val listener = listeners.remove(key) ?: continue
            val data = results.remove(key) ?: continue
            listener.onResult(data)
        }
    }
}
