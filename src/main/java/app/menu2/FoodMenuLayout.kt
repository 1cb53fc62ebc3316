/*
 * Shows the menu screen and implements FoodMenuView, so a caller drives it through setters and
 * show methods once onFinishInflate has bound the child views. It holds the current categories,
 * the chosen label and an error flag. The shown sections are the categories filtered by the label,
 * and the search results are the same categories filtered by the query text. Search shows nothing
 * until showFoods has stored the food listener, favourites and basket. Basket changes reach the
 * view through a CartManager listener that updates the count and rebinds both lists, and clear
 * detaches that listener.
 */
package app.menu2

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.android.ext.formatPriceWithCurrency
import app.android.ext.hideKeyboard
import app.android.ext.setVisibleOrGone
import app.android.ext.showKeyboard
import app.basket.CartManager
import app.cart.restore.FoodCollector
import app.menu.adapter.FoodPagedAdapter
import app.menu.adapter.FoodSectionAdapter
import app.menu.adapter.LabelAdapter
import app.menu.viewmodel.InformingOffersAdapter
import app.order.DeliverySchedule
import app.prefs.LocationPrefs
import app.toolbar.IconButtonController
import com.foodsoul.data.dto.foods.CategoryFood
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.dto.foods.Macros
import com.foodsoul.presentation.base.view.PickupDeliverySwitcherView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.foodsoul.presentation.feature.menu.view.HeaderMenuView
import com.foodsoul.presentation.feature.modifiers.view.HeaderMacrosView
import favorites.FavoriteRepository
import menu.HeaderMenuModel
import ru.foodsoul.c7802.R

/**
 * The menu screen (root of res/layout/fragment_menu): toolbar with search and the ordering terms, the
 * delivery/pickup switch, the carousel of informing offers, the label filter, the sections of the menu
 * or the search results, the loading, empty and error states and the basket button with its count.
 */
class FoodMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), FoodMenuView {

    /**
     * These views are assigned only in onFinishInflate, so every method that touches them needs
     * the layout to be inflated first.
     */
    private lateinit var toolbarView: FSToolbar
    private lateinit var searchField: EditText
    private lateinit var switcher: PickupDeliverySwitcherView
    private lateinit var deliveryButton: TextView
    private lateinit var pickupButton: TextView
    private lateinit var branchNameView: TextView
    private lateinit var offersList: RecyclerView
    private lateinit var labelsList: RecyclerView
    private lateinit var menuList: RecyclerView
    private lateinit var searchList: RecyclerView
    private lateinit var progressView: View
    private lateinit var emptyView: View
    private lateinit var errorView: View
    private lateinit var cartButton: TextView

    /**
     * A tapped label becomes the filter of the sections, and a null label shows every category.
     */
    private val labelAdapter = LabelAdapter { label -> selectLabel(label) }
    private var categoriesAdapter: FoodSectionAdapter? = null
    private var categories: List<CategoryFood> = emptyList()
    private var selectedLabel: Label? = null
    /**
     * Set by showError and cleared by showEmptyView. While it is set, showCategories leaves the
     * empty view alone and closing search keeps the menu list hidden.
     */
    private var hasError = false

    private var foodListener: FoodItemView.Listener? = null
    private var favoriteRepository: FavoriteRepository? = null
    private var basket: CartManager? = null
    /**
     * A single listener object, so that adding it to a basket and later removing it refer to the
     * same instance.
     */
    private val basketListener = object : CartManager.UpdateListener {
        override fun onUpdate() = refreshBasket()
    }

    private var onFilterClick: (() -> Unit)? = null
    private var onPickupDeliveryChanged: ((PickupDeliverySwitcherView.Type, Boolean) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        toolbarView = findViewById(R.id.menu_toolbar)
        searchField = findViewById(R.id.menu_search_field)
        switcher = findViewById(R.id.menu_pickup_delivery)
        deliveryButton = findViewById(R.id.menu_delivery_button)
        pickupButton = findViewById(R.id.menu_pickup_button)
        branchNameView = findViewById(R.id.menu_branch_name)
        offersList = findViewById(R.id.menu_offers)
        labelsList = findViewById(R.id.menu_labels)
        menuList = findViewById(R.id.menu_list)
        searchList = findViewById(R.id.menu_search_list)
        progressView = findViewById(R.id.menu_progress)
        emptyView = findViewById(R.id.menu_empty)
        errorView = findViewById(R.id.menu_error)
        cartButton = findViewById(R.id.menu_cart)

        // The offers and the labels scroll sideways, while the menu and the search results scroll
        // down.
        offersList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        labelsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        labelsList.adapter = labelAdapter
        menuList.layoutManager = LinearLayoutManager(context)
        searchList.layoutManager = LinearLayoutManager(context)

        toolbarView.setTitle(R.string.menu_title)
        toolbarView.addIconButton(IconButtonController().apply {
            setIconRes(R.drawable.ic_action_search)
            // The search icon toggles search, so a second tap closes it, clears the text and hides
            // the keyboard.
            setClickListener { setSearchVisible(!isSearchVisible) }
        }, R.string.general_search)
        toolbarView.addIconButton(IconButtonController().apply {
            setIconRes(R.drawable.ic_menu_info)
            setClickListener { onFilterClick?.invoke() }
        })

        // Both buttons report the chosen type with true as the second argument, and the change
        // itself is left to the listener.
        deliveryButton.setOnClickListener { onPickupDeliveryChanged?.invoke(PickupDeliverySwitcherView.Type.DISTRICTS, true) }
        pickupButton.setOnClickListener { onPickupDeliveryChanged?.invoke(PickupDeliverySwitcherView.Type.PICKUPS, true) }

        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Every edit of the query rebuilds the search results from scratch.
            override fun afterTextChanged(s: Editable?) = showSearchResults()
        })
    }

    override val toolbar: FSToolbar
        get() = toolbarView

    /**
     * Builds a new header view on every read. Delivery time, cost and the free-delivery sum are
     * hidden for pickup and whenever the value is not above zero; for example, a delivery time of
     * 0 sets isShowTime to false.
     */
    override val headerMenuView: HeaderMenuView
        get() {
            val isPickup = LocationPrefs.isPickupSelected
            val deliveryCost = DeliverySchedule.getDeliveryCost()
            val deliveryTime = DeliverySchedule.getDeliveryTime()
            val freeDeliverySum = DeliverySchedule.minSumFreeDelivery
            val model = HeaderMenuModel(
                minSum = DeliverySchedule.getMinSum(),
                isPickup = isPickup,
                time = context.getString(R.string.menu_header_minutes, deliveryTime),
                isShowTime = !isPickup && deliveryTime > 0,
                deliveryCost = deliveryCost.formatPriceWithCurrency(),
                isShowingDeliveryCost = !isPickup && deliveryCost > 0,
                minSumFreeDelivery = freeDeliverySum,
                isShowingMinSumFreeDelivery = !isPickup && freeDeliverySum > 0
            )
            return HeaderMenuView(context).apply { bind(model) }
        }

    override val isSearchVisible: Boolean
        get() = searchField.visibility == View.VISIBLE

    /**
     * With no adapter set yet, the menu counts as empty.
     */
    override val isMenuEmpty: Boolean
        get() = (categoriesAdapter?.itemCount ?: 0) == 0

    override fun setSpecialOfferAdapter(specialOfferAdapter: InformingOffersAdapter) {
        offersList.adapter = specialOfferAdapter
        offersList.setVisibleOrGone(specialOfferAdapter.itemCount > 0)
        // Only onChanged is overridden, which notifyDataSetChanged triggers, so a reload of the
        // offers shows or hides the carousel again. The carousel also stays hidden while search is
        // open.
        specialOfferAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = offersList.setVisibleOrGone(specialOfferAdapter.itemCount > 0 && !isSearchVisible)
        })
    }

    override fun setOnErrorRetry(listener: () -> Unit) {
        findViewById<View>(R.id.menu_error_retry).setOnClickListener { listener() }
    }

    override fun showMacros(macros: Macros): HeaderMacrosView = HeaderMacrosView(context).apply { bind(macros) }

    override fun setOnFilterClick(listener: () -> Unit) {
        onFilterClick = listener
    }

    override fun setOnCartClick(listener: () -> Unit) {
        cartButton.setOnClickListener { listener() }
    }

    override fun setOnPickupDeliveryChanged(listener: (PickupDeliverySwitcherView.Type, Boolean) -> Unit) {
        onPickupDeliveryChanged = listener
    }

    override fun showError() {
        hasError = true
        errorView.setVisibleOrGone(true)
        emptyView.setVisibleOrGone(false)
        menuList.setVisibleOrGone(false)
        progressView.setVisibleOrGone(false)
    }

    override fun scrollToTop() {
        menuList.scrollToPosition(0)
        searchList.scrollToPosition(0)
    }

    override fun setRefresh(enable: Boolean) {
        progressView.setVisibleOrGone(enable)
    }

    /**
     * When the basket is a different instance, the listener first leaves the old one so its
     * updates stop reaching this view.
     */
    override fun updateBasket(basket: CartManager) {
        if (this.basket !== basket) {
            this.basket?.removeUpdateListener(basketListener)
            this.basket = basket
        }
        basket.addUpdateListener(basketListener)
        refreshBasket()
    }

    override fun setSearchVisible(show: Boolean) {
        searchField.setVisibleOrGone(show)
        searchList.setVisibleOrGone(show)
        // The menu list reappears on closing search only if no error is being shown.
        menuList.setVisibleOrGone(!show && !hasError)
        labelsList.setVisibleOrGone(!show && labelAdapter.itemCount > 0)
        offersList.setVisibleOrGone(!show && (offersList.adapter?.itemCount ?: 0) > 0)
        if (show) {
            searchField.requestFocus()
            searchField.showKeyboard()
            showSearchResults()
        } else {
            // Clearing the text fires afterTextChanged, which sets an empty results adapter for
            // the next time search opens.
            searchField.setText("")
            searchField.hideKeyboard()
        }
    }

    override fun closeSearch() = setSearchVisible(false)

    override fun showLoading() {
        progressView.setVisibleOrGone(true)
    }

    override fun hideLoading() {
        progressView.setVisibleOrGone(false)
    }

    /**
     * Leaving the error state brings the menu back unless search is open. The empty view then
     * follows the adapter's item count.
     */
    override fun showEmptyView() {
        hasError = false
        errorView.setVisibleOrGone(false)
        menuList.setVisibleOrGone(!isSearchVisible)
        emptyView.setVisibleOrGone(isMenuEmpty)
    }

    override fun setCategoriesAdapter(adapter: FoodSectionAdapter) {
        categoriesAdapter = adapter
        menuList.adapter = adapter
    }

    override fun setCategories(categories: List<CategoryFood>) {
        this.categories = categories
        showCategories()
        bindSwitcher()
    }

    /**
     * Search results are refreshed only when asked for and only while search is open; otherwise
     * they keep the old categories until the next edit.
     */
    override fun updateItems(items: List<CategoryFood>, updateSearchItems: Boolean) {
        categories = items
        showCategories()
        if (updateSearchItems && isSearchVisible) showSearchResults()
    }

    /**
     * Stores what search needs without drawing anything. The basket is set without attaching
     * basketListener, so the count follows basket changes only after updateBasket.
     */
    override fun showFoods(
        listener: FoodItemView.Listener,
        items: List<CategoryFood>,
        favoriteRepository: FavoriteRepository,
        basket: CartManager
    ) {
        foodListener = listener
        this.favoriteRepository = favoriteRepository
        this.basket = basket
        categories = items
    }

    /**
     * Detaches the basket listener and drops the adapters so the lists no longer hold them.
     */
    override fun clear() {
        basket?.removeUpdateListener(basketListener)
        menuList.adapter = null
        searchList.adapter = null
        offersList.adapter = null
    }

    override fun showLabels(labels: List<Label>) {
        labelAdapter.setLabels(labels)
        // A chosen label that the new label list no longer contains, compared by equals, is
        // dropped so the sections are not filtered by a label the user cannot see.
        if (selectedLabel != null && selectedLabel !in labels) {
            selectedLabel = null
            labelAdapter.clearSelection()
        }
        labelsList.setVisibleOrGone(labels.isNotEmpty() && !isSearchVisible)
    }

    override fun onConfirm() {
        progressView.setVisibleOrGone(true)
    }

    override fun onCancel() {
        progressView.setVisibleOrGone(false)
    }

    private fun selectLabel(label: Label?) {
        selectedLabel = label
        showCategories()
    }

    /** The categories as the label filter leaves them: only foods with the label, no empty category. */
    private fun showCategories() {
        val label = selectedLabel
        // With no label the categories show as they are. Otherwise each one is pruned, and
        // categories left with nothing are removed.
        val shown = if (label == null) categories else categories.mapNotNull { filterByLabel(it, label) }
        categoriesAdapter?.setItems(shown)
        if (!hasError) emptyView.setVisibleOrGone(shown.isEmpty())
    }

    private fun filterByLabel(category: CategoryFood, label: Label): CategoryFood? {
        // Works recursively: a category stays if it has a food with the label or any subcategory
        // that stays. For example, a category with no matching food but one subcategory holding
        // one is kept with an empty food list and that single subcategory.
        val foods = category.foods.orEmpty().filter { label in it.labels }
        val subCategories = category.subCategories.orEmpty().mapNotNull { filterByLabel(it, label) }
        if (foods.isEmpty() && subCategories.isEmpty()) return null
        // The result is a new CategoryFood, so the categories passed in keep all their foods.
        return CategoryFood(
            category.id, category.sort, category.parentId, category.name, category.image,
            foods.toMutableList(), category.published, category.custom
        ).also { it.subCategories = subCategories.toMutableList() }
    }

    private fun showSearchResults() {
        // Without showFoods having run, search does nothing and the old results stay.
        val listener = foodListener ?: return
        val favorites = favoriteRepository ?: return
        val basket = basket ?: return
        val query = searchField.text?.toString()?.trim().orEmpty()
        // An empty or blank query shows no foods rather than all of them.
        val foods: List<Food> = if (query.isEmpty()) {
            emptyList()
        } else {
            // The search runs over all categories and ignores the label filter. A food found in
            // several categories is listed once, under the first one found.
            FoodCollector.collectFoods(categories)
                .distinctBy { it.id }
                .filter { it.name?.contains(query, ignoreCase = true) == true }
        }
        // A fresh adapter is built on each call instead of updating the old one.
        searchList.adapter = FoodPagedAdapter(listener, foods, favorites, basket)
    }

    private fun refreshBasket() {
        // Free items are left out of the count. For example, two pizzas plus one free drink give
        // 2, and no basket gives 0.
        val count = basket?.items?.filter { !it.isFreeItem }?.sumOf { it.count } ?: 0
        cartButton.text = context.getString(R.string.menu_basket_button, count)
        // Both lists are rebound so their rows can show the new basket state.
        categoriesAdapter?.notifyDataSetChanged()
        searchList.adapter?.notifyDataSetChanged()
    }

    /**
     * Called only from setCategories, so the switch reflects LocationPrefs as they were at the
     * last category load.
     */
    private fun bindSwitcher() {
        val isPickup = LocationPrefs.isPickupSelected
        deliveryButton.isSelected = !isPickup
        pickupButton.isSelected = isPickup
        // The unselected mode is drawn at half opacity, and a mode with no addresses of its kind
        // is hidden altogether.
        deliveryButton.alpha = if (isPickup) UNSELECTED_ALPHA else 1f
        pickupButton.alpha = if (isPickup) 1f else UNSELECTED_ALPHA
        deliveryButton.setVisibleOrGone(!LocationPrefs.hasOnlyPickupAddresses)
        pickupButton.setVisibleOrGone(!LocationPrefs.hasOnlyDistricts)
        branchNameView.text = LocationPrefs.currentBranch?.name
        switcher.setVisibleOrGone(LocationPrefs.currentCity != null)
    }

    private companion object {
        const val UNSELECTED_ALPHA = 0.5f
    }
}
