/*
 * Toolbar item holding a single icon inflated from its own layout, recolored through a color
 * filter when setColor is called.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import app.android.ext.bindChildView
import ru.foodsoul.c7802.R

class BurgerToolbarItem
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ToolbarItem(context, attrs, defStyleAttr)
{
    private val burgerIcon: ImageView by bindChildView(R.id.toolbarBurgerIcon)

    init
    {
        // Must come before any access to burgerIcon, which exists only after inflation.
        inflate(context, R.layout.toolbar_item_burger, this)
    }

    override fun setColor(color: Int)
    {
        burgerIcon.setColorFilter(color)
    }
}
