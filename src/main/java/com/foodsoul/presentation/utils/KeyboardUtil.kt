package com.foodsoul.presentation.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Keeps the content of [fragment] above the soft keyboard: while its view exists, the view gets a
 * bottom padding as tall as the part of the window the keyboard covers.
 */
class KeyboardUtil(private val fragment: Fragment) {

    private var rootView: View? = null
    private var basePaddingBottom = 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { updatePadding() }

    init {
        fragment.viewLifecycleOwnerLiveData.observe(fragment) { owner ->
            owner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> attach()
                    Lifecycle.Event.ON_STOP -> detach()
                    else -> Unit
                }
            })
        }
    }

    private fun attach() {
        val view = fragment.view ?: return
        rootView = view
        basePaddingBottom = view.paddingBottom
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun detach() {
        val view = rootView ?: return
        view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, basePaddingBottom)
        rootView = null
    }

    private fun updatePadding() {
        val view = rootView ?: return
        val visible = Rect()
        view.getWindowVisibleDisplayFrame(visible)
        val screenHeight = view.rootView.height
        val keyboardHeight = (screenHeight - visible.bottom).takeIf { it > screenHeight / KEYBOARD_MIN_SHARE } ?: 0
        val padding = basePaddingBottom + keyboardHeight
        if (view.paddingBottom != padding) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding)
        }
    }

    private companion object {
        /** Covered heights under 1/KEYBOARD_MIN_SHARE of the screen are system bars, not a keyboard. */
        const val KEYBOARD_MIN_SHARE = 6
    }
}
