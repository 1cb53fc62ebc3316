/*
 * Declares what a food menu screen exposes to the code that drives it. This covers wiring adapters
 * and click listeners, switching between loading, error, empty and content states, and controlling
 * search visibility. It also takes category, label, macros and basket data. Implementors also
 * receive the InputCallbacks they extend.
 */
package app.menu2

import app.basket.CartManager
import favorites.FavoriteRepository
import app.menu.adapter.FoodSectionAdapter
import app.menu.viewmodel.InformingOffersAdapter
import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.presentation.base.view.PickupDeliverySwitcherView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.menu.view.HeaderMenuView
import com.foodsoul.presentation.feature.modifiers.view.HeaderMacrosView

interface FoodMenuView : InputCallbacks {
    fun setSpecialOfferAdapter(specialOfferAdapter: InformingOffersAdapter)

    fun setOnErrorRetry(listener: () -> Unit)

    /**
     * Returns the header view that displays the given macros, so the caller can keep a handle to
     * it.
     */
    fun showMacros(macros: Macros): HeaderMacrosView

    fun setOnFilterClick(listener: () -> Unit)

    fun setOnCartClick(listener: () -> Unit)

    val toolbar: FSToolbar

    /**
     * The listener gets the chosen switcher type together with a Boolean flag.
     */
    fun setOnPickupDeliveryChanged(listener: (PickupDeliverySwitcherView.Type, Boolean) -> Unit)

    fun showError()

    fun scrollToTop()

    fun setRefresh(enable: Boolean)

    fun updateBasket(basket: CartManager)

    val headerMenuView: HeaderMenuView

    fun setSearchVisible(show: Boolean)

    val isSearchVisible: Boolean

    fun closeSearch()

    fun showLoading()

    fun hideLoading()

    fun showEmptyView()

    val isMenuEmpty: Boolean

    fun setCategoriesAdapter(adapter: FoodSectionAdapter)

    fun setCategories(categories: List<CategoryFood>)

    /**
     * updateSearchItems is true when a caller leaves it out.
     */
    fun updateItems(items: List<CategoryFood>, updateSearchItems: Boolean = true)

    /**
     * Takes the item listener, the favorites and the cart together with the categories, so one
     * call supplies everything the rows need.
     */
    fun showFoods(
        listener: FoodItemView.Listener,
        items: List<CategoryFood>,
        favoriteRepository: FavoriteRepository,
        basket: CartManager
    )

    fun clear()

    fun showLabels(labels: List<Label>)

}
