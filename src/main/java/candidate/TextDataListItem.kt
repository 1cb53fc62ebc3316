package candidate

import app.android.ext.ResourceUtils
import app.form.TextFieldModel
import com.foodsoul.data.dto.textdata.TextDataModelName
import listing.ViewType

/** One field of the job application form: its name (the title comes from it), the value shown, the kind of input. */
data class TextDataListItem(
    override val modelName: TextDataModelName,
    private val value: String?,
    private val type: ViewType,
    private val required: Boolean,
) : TextFieldModel {

    override val title: String
        get() = ResourceUtils.getString(modelName.hintResId)

    override val inputViewType: ViewType
        get() = type

    override val message: String?
        get() = value

    override fun requiredModel(): Boolean = required

    /** A choice stays empty until the candidate makes it. */
    override fun selectSpinnerFirstItem(): Boolean = false
}
