/*
 * Describes one form field to TitleListHolder. Every member except title, inputViewType and
 * modelName has a default, so an implementation overrides only what differs.
 */
package app.form

import androidx.annotation.ColorInt

import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.textdata.TextDataModelName

import listing.ViewType

/**
 * Describes one input field of a form and how it should be shown.
 */
interface TextFieldModel {
    /**
     * A value of 0 makes TitleListHolder fall back to the validator's icon for modelName.
     */
    val icon: Int
        get() = 0

    val title: String
    val inputViewType: ViewType
    val message: String?
        get() = null
    val maxCount: Int
        get() = 0
    val modelName: TextDataModelName
    fun forcePhoneMask(): Boolean = false
    /**
     * Null leaves the input's current boldness unchanged.
     */
    fun textValueBold(): Boolean? = null

    fun isVisible() = true
    @ColorInt
    fun textColor(): Int = 0
    fun textDataType(): TextDataType? = null
    fun requiredModel(): Boolean = false
    fun switchClick() = true
    fun isCheckboxSelect(): Boolean = false
    fun selectSpinnerFirstItem() = true
    fun transparentBackground(): Boolean = false
}
