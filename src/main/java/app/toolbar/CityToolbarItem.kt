/*
 * Toolbar item with an icon next to the current city's name, which is read once from LocationPrefs
 * at construction. setColor tints the icon and recolors the text.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import app.android.ext.bindChildView
import app.prefs.LocationPrefs
import com.foodsoul.presentation.base.view.base.BaseTextView
import ru.foodsoul.c7802.R

class CityToolbarItem
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ToolbarItem(context, attrs, defStyleAttr)
{
    private val cityIcon: ImageView by bindChildView(R.id.toolbarCityIcon)
    private val cityText: BaseTextView by bindChildView(R.id.toolbarCityText)

    init
    {
        inflate(context, R.layout.toolbar_item_city, this)

        // With no current city the label stays empty, and this class does not refresh the name
        // later.
        cityText.text = LocationPrefs.instance.currentCity?.name ?: ""
    }

    override fun setColor(color: Int)
    {
        cityIcon.setColorFilter(color)
        cityText.setTextColor(color)
    }
}
