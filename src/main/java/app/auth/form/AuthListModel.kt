/*
 * Describes one auth form field as a TextFieldModel, with phone masking and required on by
 * default, spinner first-item selection off, and a background that is always transparent.
 */
package app.auth.form

import app.form.TextFieldModel
import com.foodsoul.data.dto.textdata.TextDataModelName
import listing.ViewType

data class AuthListModel(
    override val modelName: TextDataModelName,
    override val title: String,
    private val forcePhoneMask: Boolean = true,
    override val inputViewType: ViewType = ViewType.EDIT,
    private val required: Boolean = true,
    private val selectSpinnerFirstItem: Boolean = false
) : TextFieldModel {
    override fun forcePhoneMask(): Boolean = forcePhoneMask

    override fun requiredModel(): Boolean = required

    override fun selectSpinnerFirstItem(): Boolean = selectSpinnerFirstItem

    /**
     * Fixed for every instance, since no constructor parameter sets it.
     */
    override fun transparentBackground(): Boolean = true
}
