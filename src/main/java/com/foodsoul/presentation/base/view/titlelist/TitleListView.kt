/*
 * Builds the form again on every setItems call: it drops the old rows and holders, adds the title
 * only when it is non-empty, then inflates, binds and sets up one row per model according to its
 * input type. The spinner creators are read during setItems, so they must be set before it; the
 * click listener is read only when a row is clicked. Afterwards every lookup goes through the
 * holder map by model name, so selecting a spinner item, reading a checkbox, changing an icon or
 * hiding a row touches only rows built by the last setItems.
 */
package com.foodsoul.presentation.base.view.titlelist

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import app.android.ext.setVisibilityState
import app.form.TextFieldModel
import app.form.TitleListHolder
import app.order.FieldValidator
import app.ui.widget.InputFieldView
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.base.BaseTextView
import listing.OnItemClickListener
import listing.ViewType
import ru.foodsoul.c7802.R

/**
 * A form: an optional title and one row (icon, [com.foodsoul.presentation.base.view.inputView.TextInputView],
 * divider) per [TextFieldModel]. Spinner items and listeners, and clicks on clickable rows, come
 * from the creators and listener set before the items.
 */
open class TitleListView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(requireNotNull(context), attrs, defStyleAttr) {

    /**
     * Insertion order keeps getInputViews and getViews in form order; a model equal to an earlier
     * one replaces that entry, while both rows stay in the layout.
     */
    private val holders = LinkedHashMap<TextFieldModel, TitleListHolder>()
    /**
     * One validator is shared by all rows and created at the first bind.
     */
    private val fieldValidator by lazy { FieldValidator() }

    private var clickListener: ((TextDataModelName) -> Unit)? = null
    private var spinnerItemsCreator: ((TextDataModelName) -> List<String>?)? = null
    private var spinnerListenerCreator: ((TextDataModelName) -> OnItemClickListener?)? = null

    init {
        orientation = VERTICAL
    }

    fun setClickListener(listener: (TextDataModelName) -> Unit) {
        clickListener = listener
    }

    fun setSpinnerItemsCreator(creator: (TextDataModelName) -> List<String>?) {
        spinnerItemsCreator = creator
    }

    fun setSpinnerListenerCreator(creator: (TextDataModelName) -> OnItemClickListener?) {
        spinnerListenerCreator = creator
    }

    /** Same as [setItems]; the form is added to [parent] by the caller. */
    fun setData(title: String?, models: List<TextFieldModel>, @Suppress("UNUSED_PARAMETER") parent: ViewGroup) =
        setItems(title, models)

    fun setItems(title: String?, models: List<TextFieldModel>) {
        // Clearing both the views and the map stops a second call from stacking rows or keeping
        // holders of rows that are gone.
        removeAllViews()
        holders.clear()
        if (!title.isNullOrEmpty()) addView(BaseTextView(context).apply { text = title })
        val inflater = LayoutInflater.from(context)
        models.forEachIndexed { index, model ->
            val row = inflater.inflate(R.layout.title_list_item, this, false)
            addView(row)
            val holder = TitleListHolder(row)
            val input = holder.inputView
            input.setInputViewType(model.inputViewType)
            holder.bind(model, fieldValidator)
            when (model.inputViewType) {
                ViewType.SPINNER -> {
                    // With no creator, or a creator that returns null, the spinner gets an empty
                    // list.
                    val items = spinnerItemsCreator?.invoke(model.modelName).orEmpty()
                    input.setSpinnerItems(items, spinnerListenerCreator?.invoke(model.modelName))
                    // For items A, B, C and message "B" this gives 1; a message not in the list
                    // gives -1 and falls to the first-item rule, else the spinner is left as set
                    // up.
                    val current = items.indexOf(model.message)
                    when {
                        current >= 0 -> input.setSpinnerPosition(current, false)
                        model.selectSpinnerFirstItem() -> input.setSpinnerPosition(0, false)
                    }
                }
                ViewType.CHECKBOX -> input.setCheckbox(model.isCheckboxSelect())
                ViewType.CLICK, ViewType.CLICK_NEW ->
                    input.setTrailingClickListener { clickListener?.invoke(model.modelName) }
                else -> Unit
            }
            // Only the last row hides its divider: with 3 models, lastIndex is 2, so rows 0 and 1
            // show one.
            holder.dividerView.setVisibilityState(index < models.lastIndex)
            holders[model] = holder
        }
    }

    /**
     * Linear search where the first model with that name wins; null when no row has it, so the
     * callers below do nothing and isChecked returns false.
     */
    private fun holderOf(name: TextDataModelName): TitleListHolder? =
        holders.entries.firstOrNull { it.key.modelName == name }?.value

    fun selectSpinnerItem(position: Int, name: TextDataModelName) {
        holderOf(name)?.inputView?.setSpinnerPosition(position, true)
    }

    fun getInputViews(): Map<TextFieldModel, InputFieldView> = holders.mapValues { it.value.inputView }

    /**
     * Returns the map itself rather than a copy, so a later setItems empties and refills what the
     * caller holds.
     */
    fun getViews(): Map<TextFieldModel, TitleListHolder> = holders

    fun isChecked(name: TextDataModelName): Boolean = holderOf(name)?.inputView?.getBooleanValue() ?: false

    fun setItemIcon(name: TextDataModelName, icon: Drawable) {
        holderOf(name)?.iconView?.setImageDrawable(icon)
    }

    fun setItemVisible(visible: Boolean, name: TextDataModelName) {
        holderOf(name)?.setVisible(visible)
    }
}
