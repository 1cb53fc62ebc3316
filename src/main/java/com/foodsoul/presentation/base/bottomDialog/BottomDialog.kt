/*
 * Builds a bottom sheet when its view is created, from state set by the companion factories. A
 * vertical root gets a grey drag line, then the caller's content view moved in from any old
 * parent, then a column of buttons if the buttons lambda adds items to a fresh DialogList. The
 * fields are plain properties, not arguments, so a fragment recreated by the system finds
 * contentView null and dismisses itself. newInstance also ties dismissal to the owner's
 * ON_DESTROY, so it is the way to build one. onDestroyView detaches the content so that view can
 * be attached to a later sheet.
 */
package com.foodsoul.presentation.base.bottomDialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.android.ext.addDialogButtons
import app.android.ext.dpToPxInt
import app.android.ext.removeFromParent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dialog.DialogList

/**
 * Bottom sheet around a content view, with a drag line on top and the buttons of a [DialogList]
 * below. It holds views, so it does not survive being recreated: it then closes; it also closes
 * when its owner is destroyed.
 */
class BottomDialog : BottomSheetDialogFragment() {

    /**
     * Kept only in memory and never saved; when the system recreates the fragment it is null,
     * which makes onCreateView dismiss.
     */
    private var contentView: View? = null
    /**
     * Applied to a new DialogList on each view creation; if it adds no items, no button area is
     * built.
     */
    private var buttons: (DialogList.() -> Unit)? = null
    /**
     * True drops the 8 dp gap above the drag line; the 8 dp gap below always stays.
     */
    private var removeTopLineMargin = false
    /**
     * Kept after it runs, so it fires again on every later onViewCreated.
     */
    private var onCreateListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = contentView
        if (content == null) {
            // Closes with dismissAllowingStateLoss and returns no view, so nothing is shown.
            dismissAllowingStateLoss()
            return null
        }
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

        val line = View(context).apply { setBackgroundColor(Color.LTGRAY) }
        // The line is 40 x 4 dp, converted to px with the context's density and centred
        // horizontally.
        root.addView(line, LinearLayout.LayoutParams(context.dpToPxInt(LINE_WIDTH_DP), context.dpToPxInt(LINE_HEIGHT_DP)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = if (removeTopLineMargin) 0 else context.dpToPxInt(LINE_MARGIN_DP)
            bottomMargin = context.dpToPxInt(LINE_MARGIN_DP)
        })

        // A view can have only one parent, so it is detached from wherever it was (an earlier
        // sheet or a layout) before it is added here.
        content.removeFromParent()
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val list = DialogList()
        buttons?.invoke(list)
        if (list.items.isNotEmpty()) {
            val buttonContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            // The last argument is handed to addDialogButtons as a callback that closes the sheet
            // through dismissDialog.
            addDialogButtons(buttonContainer, list.items) { dismissDialog() }
            root.addView(buttonContainer)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateListener?.invoke()
    }

    override fun onDestroyView() {
        // Frees the caller's view from this root, so the next sheet built with it can add it
        // again.
        contentView?.removeFromParent()
        super.onDestroyView()
    }

    /** Runs [listener] once the dialog's views exist (now, if they already do). */
    fun setOnCreateListener(listener: () -> Unit) {
        onCreateListener = listener
        // If the view already exists the listener runs now, and it is also kept for later view
        // creations.
        if (view != null) listener()
    }

    /** Enables or disables the button added with [tag]. */
    fun setButtonEnabled(tag: String, enabled: Boolean) {
        // Does nothing before the view exists or when no view carries the tag.
        view?.findViewWithTag<View>(tag)?.isEnabled = enabled
    }

    fun dismissDialog() {
        // The isAdded check makes a second call, for example on owner destruction after the user
        // closed the sheet, do nothing.
        if (isAdded) dismissAllowingStateLoss()
    }

    companion object {

        private const val TAG = "BottomDialog"
        private const val LINE_WIDTH_DP = 40
        private const val LINE_HEIGHT_DP = 4
        private const val LINE_MARGIN_DP = 8

        fun newInstance(
            contentView: View,
            owner: LifecycleOwner,
            removeTopLineMargin: Boolean,
            buttons: (DialogList.() -> Unit)?
        ): BottomDialog = BottomDialog().apply {
            this.contentView = contentView
            this.removeTopLineMargin = removeTopLineMargin
            this.buttons = buttons
            // Closes the sheet when the owner is destroyed; dismissDialog skips the call if the
            // sheet is already gone.
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) dismissDialog()
            })
        }

        fun createAndShow(
            contentView: View,
            fragmentManager: FragmentManager,
            owner: LifecycleOwner,
            removeTopLineMargin: Boolean,
            buttons: (DialogList.() -> Unit)?
        ): BottomDialog = newInstance(contentView, owner, removeTopLineMargin, buttons).also {
            it.show(fragmentManager, TAG)
        }
    }
}
