/*
 * Supplies view holders and binding for a sectioned menu list that mixes category headers,
 * categories and food rows, with SectionedAdapter choosing the row type and calling the matching
 * create and bind hook. Food rows use FoodItemView in menu mode and get favorite state by food id
 * plus the shared listener and cart manager. Category rows receive their position type and whether
 * they are the final adapter row.
 */
package app.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.basket.CartManager
import favorites.FavoriteRepository
import menuholder.CategoryFoodViewHolder
import menuholder.CategoryMenuHeaderViewHolder
import menuholder.CategoryMenuViewHolder
import itemtype.PositionType
import sectioned.SectionedAdapter
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import ru.foodsoul.c7802.R

class FoodSectionAdapter(
        val foodListener: FoodItemView.Listener,
        val favoriteRepository: FavoriteRepository,
        val basket: CartManager
) : SectionedAdapter<Food, CategoryFood, CategoryFood, CategoryFoodViewHolder, CategoryFoodViewHolder>() {

    /**
     * Categories and category headers inflate the same layout; only the holder class differs.
     */
    override fun onCreateCategoryViewHolder(parent: ViewGroup, viewType: Int): CategoryMenuViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_menu, parent, false)
        return CategoryMenuViewHolder(view)
    }

    override fun onCreateFoodViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false)
        return FoodViewHolder(view)
    }

    override fun onCreateCategoryMenuHeaderViewHolder(parent: ViewGroup, viewType: Int):
            CategoryMenuHeaderViewHolder {
        val layout = R.layout.list_item_category_menu
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return CategoryMenuHeaderViewHolder(view)
    }

    override fun onBindFoodItem(holder: RecyclerView.ViewHolder, position: Int, item: Food?, positionType: PositionType) {
        // The cast holds because food rows are created by onCreateFoodViewHolder as
        // FoodViewHolder; a null item leaves the row unbound.
        item?.let { (holder as FoodViewHolder).bind(item) }
    }

    override fun onBindCategory(holder: CategoryFoodViewHolder, position: Int, item: CategoryFood?, positionType: PositionType) {
        // The last flag is true only for the final row, e.g. position 9 when itemCount is 10.
        item?.let { holder.bind(it, positionType, position == itemCount - 1) }
    }

    override fun onBindCategoryHeader(holder: CategoryFoodViewHolder, position: Int, item: CategoryFood?, positionType: PositionType) {
        item?.run { holder.bindHeader(item, positionType) }
    }

    inner class FoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val foodItemView: FoodItemView = itemView as FoodItemView

        /**
         * Menu mode is set once when the holder is built, not on each bind.
         */
        init {
            foodItemView.setMode(FoodItemView.Mode.MENU)
        }

        fun bind(item: Food) {
            foodItemView.bind(item, foodListener,
                    favoriteRepository.isFavorite(item.id), basket)
        }
    }

}
