/*
 * A contract for a form input view. It adds confirm and cancel to setters for text, enabled state,
 * spinner, checkbox, view type and hint. It also has getters that read the value back as text,
 * boolean or view type.
 */
package app.ui.widget

import android.view.View
import listing.ViewType

interface InputFieldView : InputCallbacks {

  fun setTrailingClickListener(listener: View.OnClickListener)

  fun setInputText(text: String, requestFocus: Boolean = false)

  fun setInputEnabled(isEnable: Boolean)

  fun setText(text: String, animate: Boolean = true)

  fun getBooleanValue(): Boolean

  fun getInputType(): ViewType?

  fun getTextValue(): String

  fun setSpinnerPosition(position: Int, triggerListener: Boolean = true)

  fun setCheckbox(select: Boolean)

  fun setInputViewType(inputViewType: ViewType)

  fun setTitleHint(hint: String)

  fun resetInput()
}
