package app.geo

import base.BaseFragment2
import com.foodsoul.presentation.utils.KeyboardUtil

fun BaseFragment2.attachKeyboard() {
    KeyboardUtil(this)
}
