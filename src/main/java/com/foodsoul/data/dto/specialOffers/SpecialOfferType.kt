/*
 * Names every kind of special offer the API can send and ties each to the string resource used as
 * its description template. Gson maps a JSON value to a constant through its SerializedName.
 * SpecialOfferTypeParser instead matches the constant name case-insensitively and groups kinds by
 * name prefix, so the serialized value, the constant name and its prefix must stay in step.
 */
package com.foodsoul.data.dto.specialOffers

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import ru.foodsoul.c7802.R

/** Kind of a special offer; [messageRes] is the template of its description. */
enum class SpecialOfferType(@StringRes val messageRes: Int) {
    /**
     * Each serialized value is the constant name in lower case. parse relies on this to read types
     * given as text, such as from order history, so a value that differed would be read by Gson
     * but not by SpecialOfferTypeParser.parse.
     */
    @SerializedName("free_item_to_choose")
    FREE_ITEM_TO_CHOOSE(R.string.special_offer_type_free_item_to_choose),

    /**
     * The FREE_ITEM prefix puts this kind and the other two free-item kinds in the isFreeItem
     * group; a constant renamed without that prefix would fall out of the group.
     */
    @SerializedName("free_item_to_choose_if_buy_items")
    FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS(R.string.special_offer_type_free_item_to_choose_if_buy_items),

    @SerializedName("free_item_to_choose_if_buy_items_from_categories")
    FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES(R.string.special_offer_type_free_item_to_choose_if_buy_items_from_categories),

    /**
     * From here on every kind starts with FIXED_DISCOUNT or PERCENT_DISCOUNT, which isDiscount
     * checks, and they come in fixed and percent pairs that share the rest of the name.
     */
    @SerializedName("fixed_discount_on_all_order")
    FIXED_DISCOUNT_ON_ALL_ORDER(R.string.special_offer_type_fixed_discount_on_all_order),

    @SerializedName("percent_discount_on_all_order")
    PERCENT_DISCOUNT_ON_ALL_ORDER(R.string.special_offer_type_percent_discount_on_all_order),

    @SerializedName("fixed_discount_on_item_with_minimum_cost_in_cart")
    FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART(R.string.special_offer_type_fixed_discount_on_item_with_minimum_cost_in_cart),

    @SerializedName("percent_discount_on_item_with_minimum_cost_in_cart")
    PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_IN_CART(R.string.special_offer_type_percent_discount_on_item_with_minimum_cost_in_cart),

    @SerializedName("fixed_discount_on_items")
    FIXED_DISCOUNT_ON_ITEMS(R.string.special_offer_type_fixed_discount_on_items),

    @SerializedName("percent_discount_on_items")
    PERCENT_DISCOUNT_ON_ITEMS(R.string.special_offer_type_percent_discount_on_items),

    @SerializedName("fixed_discount_on_item_with_minimum_cost_from_items")
    FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS(R.string.special_offer_type_fixed_discount_on_item_with_minimum_cost_from_items),

    @SerializedName("percent_discount_on_item_with_minimum_cost_from_items")
    PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_ITEMS(R.string.special_offer_type_percent_discount_on_item_with_minimum_cost_from_items),

    @SerializedName("fixed_discount_on_items_from_categories")
    FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES(R.string.special_offer_type_fixed_discount_on_items_from_categories),

    @SerializedName("percent_discount_on_items_from_categories")
    PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES(R.string.special_offer_type_percent_discount_on_items_from_categories),

    @SerializedName("fixed_discount_on_item_with_minimum_cost_from_categories")
    FIXED_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES(R.string.special_offer_type_fixed_discount_on_item_with_minimum_cost_from_categories),

    @SerializedName("percent_discount_on_item_with_minimum_cost_from_categories")
    PERCENT_DISCOUNT_ON_ITEM_WITH_MINIMUM_COST_FROM_CATEGORIES(R.string.special_offer_type_percent_discount_on_item_with_minimum_cost_from_categories),

    /**
     * A new kind needs its own string resource and a name prefix that puts it in the right parser
     * group.
     */
    @SerializedName("fixed_discount_on_next_item")
    FIXED_DISCOUNT_ON_NEXT_ITEM(R.string.special_offer_type_fixed_discount_on_next_item),

    @SerializedName("percent_discount_on_next_item")
    PERCENT_DISCOUNT_ON_NEXT_ITEM(R.string.special_offer_type_percent_discount_on_next_item),

    @SerializedName("fixed_discount_on_next_item_from_categories")
    FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES(R.string.special_offer_type_fixed_discount_on_next_item_from_categories),

    @SerializedName("percent_discount_on_next_item_from_categories")
    PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES(R.string.special_offer_type_percent_discount_on_next_item_from_categories),
}
