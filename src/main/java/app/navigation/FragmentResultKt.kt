package app.navigation

import com.foodsoul.presentation.base.navigation.FSResultHandler
import base.BaseFragment2

fun BaseFragment2.setResultListener(key: String, listener: ResultListener) {
    FSResultHandler.setListener(key, this, listener)
}

fun BaseFragment2.sendResult(key: String, data: Any) {
    FSResultHandler.sendResult(key, data)
}

@JvmName("sendFragmentResult")
fun sendResult(fragment: BaseFragment2, key: String, data: Any) = fragment.sendResult(key, data)
