/*
 * Binds a TextFieldModel onto a row made of an icon, a TextInputView and a divider. bind picks the
 * icon and attaches an input mask to phone and referral-code fields. It then copies the title,
 * message, switch, required flag, styling and visibility from the model. getValue and setValue
 * read and write the text afterwards.
 */
package app.form

import android.view.View
import android.widget.ImageView

import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.inputView.TextInputView

import app.android.ext.bindChildView
import app.android.ext.setViewVisible
import app.geo.PhoneFormatter
import app.geo.PhoneMaskUtil
import app.order.FieldValidator
import app.prefs.LocationPrefs

import ru.foodsoul.c7802.R

data class TitleListHolder(
    val itemView: View
) {
    val iconView: ImageView by itemView.bindChildView(R.id.title_list_item_icon)
    val inputView: TextInputView by itemView.bindChildView(R.id.title_list_item_text)
    val dividerView: View by itemView.bindChildView(R.id.title_list_item_divider)

    fun bind(
        model: TextFieldModel,
        fieldValidator: FieldValidator
    ) {
        // An explicit model icon takes priority over the icon the validator associates with the
        // field's model name.
        iconView.setImageResource(
            if (model.icon != 0) model.icon else fieldValidator.iconFor(model.modelName)
        )
        // Phone fields get a mask watcher (which may be null)
        if (model.modelName == TextDataModelName.SENDER_PHONE
            || model.modelName == TextDataModelName.RECIPIENT_PHONE
            || model.modelName == TextDataModelName.CLIENT_PHONE
            || model.modelName == TextDataModelName.CANDIDATE_PHONE
            || model.textDataType() == TextDataType.PHONE
        ) {
            // The mask comes from location prefs, and forcePhoneMask can change which mask is
            // used. The watcher is stored even when null, but the input mode is changed only when
            // a mask was actually attached.
            val phoneWatcher = PhoneFormatter.attachMask(
                LocationPrefs.getPhoneMask(model.forcePhoneMask()),
                inputView.getEditView()
            )
            inputView.setPhoneWatcher(phoneWatcher)
            if (phoneWatcher != null) {
                inputView.setInputMode(0, false)
            }
        }
        // Referral codes get their own mask and the same input-mode change as masked phone fields.
        if (model.modelName == TextDataModelName.CLIENT_REFERRAL_CODE) {
            PhoneMaskUtil.attachMask(inputView.getEditView())
            inputView.setInputMode(0, false)
        }
        inputView.setTitleHint(model.title)
        inputView.showMessage(model.message)
        inputView.setSwitchClickable(model.switchClick())
        inputView.setRequired(model.requiredModel())
        // Boldness and colour are applied only when the model sets them, so a reused row keeps its
        // previous styling otherwise.
        model.textValueBold()?.also { inputView.setTextValueBold(it) }
        if (model.textColor() != 0) {
            inputView.setTextColor(model.textColor())
        }
        itemView.setViewVisible(model.isVisible())
    }

    /**
     * Hides or shows the inner input as well as the whole row.
     */
    fun setVisible(isVisible: Boolean) {
        itemView.setViewVisible(isVisible)
        inputView.setViewVisible(isVisible)
    }

    fun getValue() = inputView.getTextValue()
    fun setValue(value: String) {
        inputView.updateText(value, false)
    }
}
