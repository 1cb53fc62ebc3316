/*
 * Binds a sub-category row: it sets the name, removes the image from the layout and indents the
 * row from its start edge. Binding as a header falls back to the same look.
 */
package menuholder

import android.view.View
import app.android.ext.setGone
import com.foodsoul.data.dto.foods.CategoryFood
import itemtype.PositionType

/** A sub-category row: its name, indented, without an image. */
class CategoryMenuViewHolder(view: View) : CategoryFoodViewHolder(view) {

    override fun bind(item: CategoryFood, positionType: PositionType, isLast: Boolean) {
        nameView.text = item.name
        imageView.setGone()
        // 32 dp times the display density gives pixels, e.g. 32 × 2.0 = 64 px; only the start
        // padding changes.
        itemView.setPaddingRelative(itemView.resources.displayMetrics.density.times(INDENT_DP).toInt(),
            itemView.paddingTop, itemView.paddingEnd, itemView.paddingBottom)
    }

    override fun bindHeader(item: CategoryFood, positionType: PositionType) = bind(item, positionType, false)

    private companion object {
        const val INDENT_DP = 32
    }
}
