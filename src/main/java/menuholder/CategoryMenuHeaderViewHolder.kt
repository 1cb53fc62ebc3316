package menuholder

import android.view.View
import app.android.ext.setVisible
import com.foodsoul.data.dto.foods.CategoryFood
import itemtype.PositionType

/** A root section row of the menu: the category's image and name. */
class CategoryMenuHeaderViewHolder(view: View) : CategoryFoodViewHolder(view) {

    override fun bindHeader(item: CategoryFood, positionType: PositionType) {
        nameView.text = item.name
        imageView.setVisible()
        imageView.loadImage(item.image)
    }

    override fun bind(item: CategoryFood, positionType: PositionType, isLast: Boolean) = bindHeader(item, positionType)
}
