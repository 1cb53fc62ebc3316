/*
 * Toolbar item with a back icon and a text label, inflated from its own layout. setColor applies
 * one color value to both parts.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import app.android.ext.bindChildView
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.foodsoul.c7802.R

class BackToolbarItem
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ToolbarItem(context, attrs, defStyleAttr)
{
    private val backIcon: ImageView by bindChildView(R.id.toolbarBackIcon)
    private val backText: BaseTextView by bindChildView(R.id.toolbarBackText)

    init
    {
        inflate(context, R.layout.toolbar_item_back, this)
    }

    override fun setColor(color: Int)
    {
        // The icon is tinted through a color filter and the label changes its text color, so both
        // end up the same color.
        backIcon.setColorFilter(color)
        backText.setTextColor(color)
    }
}
