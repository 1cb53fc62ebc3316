/*
 * Maps each ActivityField business type to the text and resource ids that label and decorate the
 * app for it: catalog title, side-menu icon, modifier wording and title, filled icon and
 * notification icon. Each mapping is an exclusive `when` over the enum with no else branch, so a
 * new constant fails to compile until every mapping covers it. Members that return String resolve
 * text through getStringRes or getPluralString, and the others return raw ids for the caller to
 * resolve. ActivityFieldIcons only forwards to these extensions for callers that prefer a function
 * on an object.
 */
package app.android.ext

import com.foodsoul.data.dto.ActivityField
import ru.foodsoul.c7802.R

val ActivityField.developerAppTypeName: String get() =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> getStringRes(R.string.developer_app_type_food)
        ActivityField.FLOWERS -> getStringRes(R.string.developer_app_flowers)
        ActivityField.OTHER -> getStringRes(R.string.developer_app_other)
    }

/**
 * FLOWERS and OTHER share the catalog title, and only FOOD_AND_DRINK gets the menu title.
 */
val ActivityField.catalogTitleRes: Int get() =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> R.string.title_menu
        ActivityField.FLOWERS, ActivityField.OTHER -> R.string.title_catalog
    }

/**
 * Each type has a plain and a bold drawable; for example, FLOWERS with bold = true gives
 * side_flower_bold, and with false gives side_flower.
 */
fun ActivityField.sideMenuItemIconRes(bold: Boolean): Int =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> {
            if (bold) R.drawable.side_menu_bold else R.drawable.side_menu
        }
        ActivityField.FLOWERS -> {
            if (bold) R.drawable.side_flower_bold else R.drawable.side_flower
        }
        ActivityField.OTHER -> {
            if (bold) R.drawable.side_catalog_bold else R.drawable.side_catalog
        }
    }

/**
 * count is passed both as the quantity that picks the plural form and as the format argument, so
 * count 3 selects the form for 3 and also prints 3 in the text.
 */
fun ActivityField.getModifiersPluralText(count: Int): String =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> {
            getPluralString(R.string.plurals_food_and_drink_modifiers_few, count, count)
        }
        ActivityField.FLOWERS -> {
            getPluralString(R.string.plurals_flowers_modifiers_few, count, count)
        }
        ActivityField.OTHER -> {
            getPluralString(R.string.plurals_other_modifiers_few, count, count)
        }
    }

val ActivityField.modifierTitleRes: Int get() =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> R.string.title_modifier_food_and_drink
        ActivityField.FLOWERS -> R.string.title_modifier_flower
        ActivityField.OTHER -> R.string.title_modifier_other
    }

val ActivityField.filledIconRes: Int get() =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> R.drawable.ic_filled_food_and_drink
        ActivityField.FLOWERS -> R.drawable.ic_filled_flower
        ActivityField.OTHER -> R.drawable.ic_filled_other
    }

val ActivityField.notificationIconRes: Int get() =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> R.drawable.ic_push_cutlery_notification
        ActivityField.FLOWERS -> R.drawable.ic_push_flover_notification
        ActivityField.OTHER -> R.drawable.ic_push_notification
    }

/** Object form of the business-type labels and icons above. */
object ActivityFieldIcons {

    fun getTitleRes(field: ActivityField): Int = field.catalogTitleRes

    fun getIconRes(field: ActivityField, bold: Boolean): Int = field.sideMenuItemIconRes(bold)

    /**
     * getTitle and titleOf return the same text, the developer app type name, not the catalog
     * title from getTitleRes.
     */
    fun getTitle(field: ActivityField): String = field.developerAppTypeName

    fun titleOf(field: ActivityField): String = field.developerAppTypeName

    /** The filled in-app icon. */
    fun getIcon(field: ActivityField): Int = field.filledIconRes

    fun getNotificationIcon(field: ActivityField): Int = field.notificationIconRes
}
