package menuholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.presentation.base.view.WebImageView
import itemtype.PositionType
import ru.foodsoul.c7802.R

/** A category row of the menu (res/layout/list_item_category_menu): a root section or a sub-category. */
abstract class CategoryFoodViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    protected val nameView: TextView = view.findViewById(R.id.category_name)
    protected val imageView: WebImageView = view.findViewById(R.id.category_image)

    /** Shows a sub-category; [isLast] is true for the last row of the menu. */
    abstract fun bind(item: CategoryFood, positionType: PositionType, isLast: Boolean)

    /** Shows a root section of the menu. */
    abstract fun bindHeader(item: CategoryFood, positionType: PositionType)
}
