package app.auth.form

import androidx.appcompat.app.AlertDialog
import app.android.ext.ResourceUtils
import app.order.FieldValidator
import app.ui.datetime.DateTimePicker
import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import listing.OnItemClickListener
import listing.ViewType

/**
 * The client's fields in a [TitleListView]: the name, the birthday (chosen on the date wheel, once: the
 * server keeps the first one) and the gender, next to other rows whose clicks go to [onClick].
 */
class ClientFieldsForm(private val form: TitleListView) {

    /** The chosen birthday, "yyyy-MM-dd". */
    var birthday: String? = null
        private set

    var gender: Gender? = null
        private set

    var onClick: ((TextDataModelName) -> Unit)? = null

    private val context get() = form.context

    init {
        form.setSpinnerItemsCreator { name ->
            if (name == TextDataModelName.CLIENT_GENDER) Gender.values().map { context.getString(it.hintRes) } else null
        }
        form.setSpinnerListenerCreator { name ->
            if (name != TextDataModelName.CLIENT_GENDER) return@setSpinnerListenerCreator null
            object : OnItemClickListener {
                override fun onItemClick(item: String, position: Int) {
                    gender = Gender.values()[position]
                }
            }
        }
        form.setClickListener { name ->
            if (name == TextDataModelName.CLIENT_BIRTHDAY) pickBirthday() else onClick?.invoke(name)
        }
    }

    /**
     * Shows [names] (client fields first, then [extra] rows with their types) filled from [client];
     * [required] client fields must be filled in.
     */
    fun show(
        names: List<TextDataModelName>,
        client: Client?,
        required: Set<TextDataModelName> = names.toSet(),
        extra: List<Pair<TextDataModelName, ViewType>> = emptyList(),
    ) {
        birthday = client?.dateOfBirth
        gender = client?.gender
        val models = names.map { name ->
            val type = when (name) {
                TextDataModelName.CLIENT_BIRTHDAY -> if (birthday.isNullOrEmpty()) ViewType.CLICK else ViewType.TEXT
                TextDataModelName.CLIENT_GENDER -> ViewType.SPINNER
                else -> ViewType.EDIT
            }
            AuthListModel(name, ResourceUtils.getString(name.hintResId), inputViewType = type, required = name in required)
        } + extra.map { (name, type) ->
            AuthListModel(name, ResourceUtils.getString(name.hintResId), inputViewType = type, required = false)
        }
        form.setItems(null, models)
        client?.name?.let { input(TextDataModelName.CLIENT_NAME)?.setText(it, false) }
        birthday?.let { input(TextDataModelName.CLIENT_BIRTHDAY)?.setText(DateTimePicker(context).formatDateString(it), false) }
        gender?.let { input(TextDataModelName.CLIENT_GENDER)?.setSpinnerPosition(it.ordinal, false) }
    }

    fun input(name: TextDataModelName) =
        form.getInputViews().entries.firstOrNull { it.key.modelName == name }?.value

    /** The entered name, trimmed; null when empty. */
    val name: String?
        get() = input(TextDataModelName.CLIENT_NAME)?.getTextValue()?.trim()?.takeIf { it.isNotEmpty() }

    /** The message of the first required field left empty, or null. */
    fun validate(): String? = FieldValidator().validateAll(form.getInputViews(), null)

    private fun pickBirthday() {
        val picker = DateTimePicker(context)
        birthday?.let { picker.setDate(it) }
        AlertDialog.Builder(context)
            .setView(picker)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                birthday = picker.date
                input(TextDataModelName.CLIENT_BIRTHDAY)?.setText(picker.formattedDate, false)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
