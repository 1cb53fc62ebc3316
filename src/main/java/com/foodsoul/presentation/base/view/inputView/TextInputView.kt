/*
 * Builds one form field from four stacked children (title, edit text, value text and check box)
 * and shows only those that fit the current ViewType, switched by setInputViewType. Reads and
 * writes follow that type. setText and showMessage fill the edit text for EDIT and the value text
 * otherwise. getTextValue returns the edit text (unmasked when a phone watcher is set), the check
 * state as "true" or "false", or the value text. A SPINNER value is picked from a dialog over
 * spinnerItems and stored through setSpinnerPosition. The title is rebuilt from the hint and the
 * required flag.
 */
package com.foodsoul.presentation.base.view.inputView

import android.content.Context
import android.graphics.Typeface
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import app.android.ext.setMaxLength
import app.android.ext.setVisibilityState
import app.android.ext.showStringSelectDialogFromView
import app.phone.PhoneMaskWatcher
import app.ui.widget.InputFieldView
import com.foodsoul.presentation.base.view.base.BaseEditText
import com.foodsoul.presentation.base.view.base.BaseTextView
import listing.OnItemClickListener
import listing.ViewType

/**
 * One field of a form: a title over an input that depends on the [ViewType] (a text input for
 * EDIT, a value that opens a picker for SPINNER, a clickable value for CLICK and CLICK_NEW, a plain
 * value for TEXT, a check box for CHECKBOX).
 */
open class TextInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), InputFieldView {

    private val titleView: TextView = BaseTextView(context)
    private val editView: EditText = BaseEditText(context)
    private val valueView: TextView = BaseTextView(context)
    private val checkBox: CheckBox = CheckBox(context)

    /**
     * Starts as EDIT; init calls setInputViewType so that the visibilities match this value.
     */
    private var viewType: ViewType = ViewType.EDIT
    /**
     * The hint text without the required mark; showTitle appends " *" when the field is required.
     */
    private var title = ""
    private var required = false
    /**
     * When set, the edit text goes through the watcher: setPhone on write, unmaskedValue on read
     * and reset on clear.
     */
    private var phoneWatcher: PhoneMaskWatcher? = null
    private var spinnerItems: List<String> = emptyList()
    private var spinnerListener: OnItemClickListener? = null
    private var trailingClickListener: OnClickListener? = null

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(editView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(valueView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(checkBox)
        // The value view handles clicks for SPINNER, CLICK and CLICK_NEW; taps in the other types
        // do nothing.
        valueView.setOnClickListener { onValueClick(it) }
        setInputViewType(ViewType.EDIT)
    }

    private fun onValueClick(view: View) {
        when (viewType) {
            ViewType.SPINNER -> if (spinnerItems.isNotEmpty()) {
                // The dialog is given the current text as the selected item; the chosen string is
                // turned back into an index with indexOf, which picks the first match when items
                // repeat.
                view.showStringSelectDialogFromView(spinnerItems, valueView.text?.toString()) { item ->
                    setSpinnerPosition(spinnerItems.indexOf(item))
                }
            }
            // Both click types forward to the listener from setTrailingClickListener, passing the
            // value view.
            ViewType.CLICK, ViewType.CLICK_NEW -> trailingClickListener?.onClick(view)
            else -> Unit
        }
    }

    fun getEditView(): EditText = editView

    fun setPhoneWatcher(watcher: PhoneMaskWatcher?) {
        phoneWatcher = watcher
    }

    /** Limits the text to [maxLength] characters (0: no limit), on one line unless [multiLine]. */
    fun setInputMode(maxLength: Int, multiLine: Boolean) {
        if (maxLength > 0) {
            editView.setMaxLength(maxLength)
        } else {
            // Clearing the limit removes every LengthFilter and keeps all other filters.
            editView.filters = editView.filters.filter { it !is InputFilter.LengthFilter }.toTypedArray()
        }
        editView.isSingleLine = !multiLine
    }

    /** The value of the model: the text of the field (the description of a check box). */
    fun showMessage(message: String?) {
        // Null keeps the current value; an empty string clears it.
        if (message == null) return
        if (viewType == ViewType.EDIT) setInputText(message) else valueView.text = message
    }

    fun setSwitchClickable(clickable: Boolean) {
        checkBox.isClickable = clickable
    }

    fun setRequired(required: Boolean) {
        this.required = required
        showTitle()
    }

    fun setTextValueBold(bold: Boolean) {
        val style = if (bold) Typeface.BOLD else Typeface.NORMAL
        editView.setTypeface(null, style)
        valueView.setTypeface(null, style)
    }

    fun setTextColor(@ColorInt color: Int) {
        editView.setTextColor(color)
        valueView.setTextColor(color)
    }

    fun updateText(value: String, animate: Boolean) = setText(value, animate)

    /** The items of a SPINNER field and the listener told of the one chosen. */
    fun setSpinnerItems(items: List<String>, listener: OnItemClickListener?) {
        spinnerItems = items
        spinnerListener = listener
    }

    private fun showTitle() {
        titleView.text = if (required) "$title *" else title
    }

    override fun setTrailingClickListener(listener: OnClickListener) {
        trailingClickListener = listener
    }

    override fun setInputText(text: String, requestFocus: Boolean) {
        val watcher = phoneWatcher
        // An empty text bypasses the watcher and is written straight to the edit text.
        if (watcher != null && text.isNotEmpty()) watcher.setPhone(text) else editView.setText(text)
        if (requestFocus) editView.requestFocus()
    }

    override fun setInputEnabled(isEnable: Boolean) {
        editView.isEnabled = isEnable
    }

    override fun setText(text: String, animate: Boolean) {
        if (viewType == ViewType.EDIT) setInputText(text) else valueView.text = text
    }

    override fun getBooleanValue(): Boolean = checkBox.isChecked

    override fun getInputType(): ViewType? = viewType

    override fun getTextValue(): String = when (viewType) {
        // With a watcher, its unmasked value is returned; when there is no watcher or that value
        // is null, the raw text is returned, or "" when the text is null.
        ViewType.EDIT -> phoneWatcher?.unmaskedValue ?: editView.text?.toString().orEmpty()
        ViewType.CHECKBOX -> checkBox.isChecked.toString()
        else -> valueView.text?.toString().orEmpty()
    }

    override fun setSpinnerPosition(position: Int, triggerListener: Boolean) {
        // A position outside the list, including -1, is ignored: the value and the listener are
        // left untouched.
        val item = spinnerItems.getOrNull(position) ?: return
        valueView.text = item
        if (triggerListener) spinnerListener?.onItemClick(item, position)
    }

    override fun setCheckbox(select: Boolean) {
        checkBox.isChecked = select
    }

    override fun setInputViewType(inputViewType: ViewType) {
        viewType = inputViewType
        editView.setVisibilityState(inputViewType == ViewType.EDIT)
        checkBox.setVisibilityState(inputViewType == ViewType.CHECKBOX)
        // The value view shows for every type except EDIT, so a CHECKBOX field shows it as the
        // box's description.
        valueView.setVisibilityState(inputViewType != ViewType.EDIT)
    }

    override fun setTitleHint(hint: String) {
        title = hint
        editView.hint = hint
        showTitle()
    }

    override fun resetInput() {
        // Without a watcher the edit text is cleared directly; with one, clearing is left to the
        // watcher's reset.
        phoneWatcher?.reset() ?: editView.setText("")
        valueView.text = ""
        checkBox.isChecked = false
    }

    /** Progress started: the field takes no input until [onCancel]. */
    override fun onConfirm() = setInputEnabled(false)

    /**
     * Gives input back after onConfirm disabled it.
     */
    override fun onCancel() = setInputEnabled(true)
}
