/*
 * Sets the on-screen size of a form icon from the resource's entry name. A fixed table maps each
 * known icon to a width and height in dp, and any other icon gets 18 by 18. IconSize clamps each
 * side to maxIconWidth and converts it to pixels. applyIconSize then writes that size, plus the
 * view's padding, into the view's existing layout params.
 */
package app.form

import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.foodsoul.domain.App

import app.android.ext.dpToPxInt
import app.android.ext.getDimen

import ru.foodsoul.c7802.R

/**
 * Sizes form icons by their drawable name; no side may exceed max_icon_width.
 */
object IconSizer {

    /**
     * Each side is clamped before conversion: with a maxIconWidth of 20, IconSize(24, 17) keeps 20
     * and 17, and then converts both to pixels.
     */
    class IconSize(widthDp: Int, heightDp: Int) {
        val width: Int = dpToPxInt(App.instance(), if (widthDp > maxIconWidth) maxIconWidth else widthDp)
        val height: Int = dpToPxInt(App.instance(), if (heightDp > maxIconWidth) maxIconWidth else heightDp)
    }

    /**
     * Read once, when the object is first initialised, and compared directly with the dp values
     * passed to IconSize.
     */
    val maxIconWidth = getDimen(R.dimen.max_icon_width)

    /**
     * Resource id 0 means no icon was chosen, so the view is left untouched.
     */
    fun applyIconSize(view: ImageView, @DrawableRes iconRes: Int) {
        if (iconRes == 0) return
        view.run {
            // Resource names have the form package:type/entry, so index 1 after splitting on "/"
            // is the bare entry name matched below.
            val iconResName = App.instance().resources.getResourceName(iconRes)
            val iconSize = when (iconResName.split("/")[1]) {
                "ic_hotel" -> IconSize(14, 20)
                "ic_number" -> IconSize(18, 17)
                "ic_app_filled" -> IconSize(16, 16)
                "ic_email" -> IconSize(18, 15)
                "ic_heterosexual_symbols" -> IconSize(20, 20)
                "ic_comment" -> IconSize(19, 18)
                "ic_city" -> IconSize(17, 21)
                "ic_calendar" -> IconSize(17, 17)
                "ic_code" -> IconSize(18, 19)
                "ic_filled_other" -> IconSize(18, 18)
                "ic_telephone" -> IconSize(16, 16)
                "ic_mappin" -> IconSize(15, 19)
                "ic_apartment" -> IconSize(14, 18)
                "ic_map" -> IconSize(20, 17)
                "ic_credit_card" -> IconSize(18, 13)
                "ic_case" -> IconSize(18, 16)
                "ic_house" -> IconSize(18, 18)
                "ic_delete_basket" -> IconSize(14, 20)
                "ic_floor" -> IconSize(15, 16)
                "ic_payment_method" -> IconSize(20, 18)
                "ic_discount" -> IconSize(21, 21)
                "ic_change" -> IconSize(14, 23)
                "ic_vacancy_education" -> IconSize(22, 22)
                "ic_bell" -> IconSize(14, 17)
                "ic_filled_flower" -> IconSize(20, 21)
                "ic_cancel" -> IconSize(16, 16)
                "ic_wallet" -> IconSize(19, 18)
                "ic_filled_food_and_drink" -> IconSize(20, 15)
                "ic_country" -> IconSize(20, 21)
                "ic_postcard" -> IconSize(24, 17)
                "ic_footprint" -> IconSize(15, 20)
                "ic_prepayment_vertical" -> IconSize(14, 22)
                "ic_family" -> IconSize(21, 19)
                "ic_handshake" -> IconSize(20, 20)
                "ic_party" -> IconSize(22, 22)
                "ic_name" -> IconSize(23, 12)
                "ic_person" -> IconSize(17, 19)
                "ic_house_tree" -> IconSize(22, 22)
                "ic_birthday" -> IconSize(22, 22)
                else -> IconSize(18, 18)
            }
            // Null layout params mean the view has not been given any yet, so nothing is resized.
            // Padding is added so the drawable itself keeps the mapped size inside it.
            // requestLayout on the view (this@run) makes the new size take effect.
            layoutParams?.apply {
                height = iconSize.height + paddingTop + paddingBottom
                width = iconSize.width + paddingStart + paddingEnd
                this@run.requestLayout()
            }
        }
    }
}
