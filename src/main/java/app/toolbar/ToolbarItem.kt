package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A view shown in the toolbar (back, side-menu button, city) that takes the toolbar's content colour. */
abstract class ToolbarItem(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : FrameLayout(context, attrs, defStyleAttr) {

    abstract fun setColor(color: Int)
}
