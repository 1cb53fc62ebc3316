/*
 * Extension helpers that pass result listeners and results for fragments on to FSResultHandler,
 * plus a wrapper for Java callers.
 */
package app.navigation

import com.foodsoul.presentation.base.navigation.FSResultHandler
import base.InjectingFragment

fun InjectingFragment.setResultListener(key: String, listener: ResultListener) {
    FSResultHandler.setListener(key, this, listener)
}

fun InjectingFragment.sendResult(key: String, data: Any) {
    FSResultHandler.sendResult(key, data)
}

/**
 * The extension above compiles to the same static signature, so this wrapper needs a different JVM
 * name.
 */
@JvmName("sendFragmentResult")
fun sendResult(fragment: InjectingFragment, key: String, data: Any) = fragment.sendResult(key, data)
