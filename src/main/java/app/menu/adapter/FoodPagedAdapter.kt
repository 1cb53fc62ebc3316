/*
 * Binds a flat list of Food items into RecyclerView rows inflated from the child item layout, each
 * row being a FoodItemView. ListAdapterBase holds the list and calls onCreateViewHolder and
 * onBindItem. Each bind looks up favorite state by food id and passes the shared listener and cart
 * manager through to the view.
 */
package app.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.basket.CartManager
import favorites.FavoriteRepository
import adapter.ListAdapterBase
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import ru.foodsoul.c7802.R

class FoodPagedAdapter(
        val foodListener: FoodItemView.Listener,
        foodItems: List<Food>,
        val favoriteRepository: FavoriteRepository,
        val basket: CartManager
) : ListAdapterBase<Food, FoodPagedAdapter.PagedFoodViewHolder>(foodItems) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = R.layout.list_item_child

        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return PagedFoodViewHolder(view)
    }

    /**
     * A null holder is skipped, so that row is left unbound.
     */
    override fun onBindItem(holder: PagedFoodViewHolder?, position: Int) {
        if (holder != null) {
            val foodItem: Food = getItem(position)
            holder.bind(foodItem)
        }
    }

    inner class PagedFoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated layout root must be a FoodItemView, or this cast throws ClassCastException
         * when the holder is built.
         */
        private val foodItemView: FoodItemView = itemView as FoodItemView

        fun bind(item: Food) {
            foodItemView.bind(item, foodListener,
                    favoriteRepository.isFavorite(item.id),
                    basket)
        }
    }
}
