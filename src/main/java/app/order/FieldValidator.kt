package app.order

import android.os.Build
import android.text.InputType
import android.util.Patterns
import app.android.ext.ActivityFieldIcons
import app.android.ext.ResourceUtils
import app.form.TextFieldModel
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.ui.widget.InputFieldView
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.User
import com.foodsoul.data.dto.textdata.TextDataModelName
import java.util.Locale
import java.util.regex.Pattern
import ru.foodsoul.c7802.R

/**
 * Stateless class that owns field-level validation and type-dispatch logic for form fields.
 *
 * - Validation methods  → [validateAll], [validateField]
 * - Type dispatch       → [iconFor], [inputTypeFor], [autofillHint], [isMultiline]
 * - User data operations → [prefillFromUser], [fillUser], [applyCheckboxDefaults]
 * - Phone validation    → [isInvalidPhone]
 */
class FieldValidator {

    /**
     * Validates a single field.
     * Returns null if the field is valid, or an error string if it is not.
     */
    private fun validateField(
        model: TextFieldModel,
        view: InputFieldView,
        phoneRegular: String?
    ): String? {
        // Recipient phone is optional, but once anything is typed it becomes required, so a
        // non-empty value still goes through the phone regex check. A whitespace-only value hits
        // the empty-field error.
        val required = model.requiredModel() ||
            (model.modelName == TextDataModelName.RECIPIENT_PHONE && view.getTextValue().isNotEmpty())
        if (required) {
            val value = view.getTextValue()
            // The trim applies only to this emptiness test. The e-mail and phone checks below get
            // the raw value, so leading or trailing spaces make them fail.
            if (value.trim().isEmpty()) {
                return emptyFieldError(model.modelName)
            }
            if (isInvalidEmail(model, value)) {
                return ResourceUtils.getString(R.string.error_incorrect_email)
            }
            // A regex mismatch reports the same message as an empty field. For CLIENT_PHONE that
            // message is the incorrect-phone string.
            if (isInvalidPhone(model.modelName, value, phoneRegular)) {
                return emptyFieldError(model.modelName)
            }
        }
        return null
    }

    /** Returns true if [model] is the sender e-mail field and [value] is not a valid e-mail address. */
    private fun isInvalidEmail(model: TextFieldModel, value: String): Boolean =
        model.modelName == TextDataModelName.SENDER_EMAIL &&
            !Patterns.EMAIL_ADDRESS.matcher(value).matches()

    /** Returns the localised "field is empty" message for [modelName]. */
    private fun emptyFieldError(modelName: TextDataModelName): String =
        ResourceUtils.getString(
            when (modelName) {
                // Names not listed in this when fall back to their own hint string as the error
                // text.
                TextDataModelName.SENDER_NAME      -> R.string.error_empty_sender_name
                TextDataModelName.SENDER_PHONE     -> R.string.error_empty_sender_phone
                TextDataModelName.SENDER_EMAIL     -> R.string.error_empty_sender_email
                TextDataModelName.RECIPIENT_NAME   -> R.string.error_empty_recipient_name
                TextDataModelName.RECIPIENT_PHONE  -> R.string.error_empty_recipient_phone
                TextDataModelName.GREETING_CARD    -> R.string.error_empty_greeting_card
                TextDataModelName.DISCOUNT         -> R.string.error_empty_discount
                TextDataModelName.COMMENT          -> R.string.error_empty_comment
                TextDataModelName.STREET           -> R.string.error_empty_street
                TextDataModelName.ENTRANCE         -> R.string.error_empty_entrance
                TextDataModelName.FLOOR            -> R.string.error_empty_floor
                TextDataModelName.APARTMENT        -> R.string.error_empty_apartment
                TextDataModelName.CHANGE           -> R.string.error_empty_change
                TextDataModelName.PERSONS          -> R.string.error_empty_persons
                TextDataModelName.ZIP_CODE         -> R.string.error_empty_zip_code
                TextDataModelName.HOME             -> R.string.error_empty_home
                TextDataModelName.HOUSING          -> R.string.error_empty_housing
                TextDataModelName.ENTRANCE_CODE    -> R.string.error_empty_entrance_code
                TextDataModelName.PAYMENT_TYPE     -> R.string.error_empty_payment_type
                // Both pre-order time fields share one message.
                TextDataModelName.PRE_ORDER_PREPARE_FOR,
                TextDataModelName.PRE_ORDER_DELIVER_TO -> R.string.error_empty_delivery_to
                TextDataModelName.CLIENT_CAPTCHA   -> R.string.auth_error_captcha
                TextDataModelName.CLIENT_BIRTHDAY  -> R.string.auth_error_birthday
                TextDataModelName.CLIENT_NAME      -> R.string.auth_error_empty_name
                TextDataModelName.CLIENT_PHONE     -> R.string.error_incorrect_phone
                TextDataModelName.CANDIDATE_GENDER -> R.string.auth_error_empty_gender
                TextDataModelName.CLIENT_GENDER    -> R.string.auth_error_empty_gender
                TextDataModelName.CANDIDATE_BIRTHDAY -> R.string.auth_error_birthday
                TextDataModelName.CANDIDATE_NAME   -> R.string.new_candidate_error_name
                TextDataModelName.CANDIDATE_PHONE  -> R.string.new_candidate_error_phone
                TextDataModelName.CANDIDATE_EDUCATION -> R.string.new_candidate_error_education
                else                               -> modelName.hintResId
            }
        )

    /**
     * Validates all fields in the map.
     *
     * @param currValues map of (model → view) to validate
     * @param phoneRegular optional regex for phone numbers
     * @return null if all fields are valid, or the first error string encountered
     */
    fun validateAll(
        currValues: Map<TextFieldModel, InputFieldView>,
        phoneRegular: String?
    ): String? {
        // The sequence is lazy, so validation stops at the first invalid field. Which error is
        // reported depends on the map's iteration order.
        return currValues.entries
            .asSequence()
            .map { (field, fieldView) -> validateField(field, fieldView, phoneRegular) }
            .firstOrNull { it != null }
    }

    /**
     * Returns true if [value] is an invalid phone number.
     *
     * Only performs validation on SENDER_PHONE, RECIPIENT_PHONE, and CLIENT_PHONE model names.
     * Returns false (valid) if phoneRegular pattern is null or empty,
     * or if the model name is not one of the phone types.
     *
     * @param modelName the model name to check
     * @param value the input value to validate (null means invalid)
     * @param phoneRegular the regex pattern to validate against
     * @return true if the value is invalid, false otherwise
     */
    fun isInvalidPhone(
        modelName: TextDataModelName?,
        value: String?,
        phoneRegular: String?
    ): Boolean {
        // A null value counts as invalid before the model name is checked, so this returns true
        // even for non-phone fields. validateField always passes the view's text, never null.
        if (value == null) {
            return true
        }
        if (modelName != TextDataModelName.SENDER_PHONE &&
            modelName != TextDataModelName.RECIPIENT_PHONE &&
            modelName != TextDataModelName.CLIENT_PHONE
        ) {
            return false
        }
        // With no pattern configured, every phone value is accepted.
        if (phoneRegular.isNullOrEmpty()) {
            return false
        }
        // The pattern is compiled on every call, and a malformed pattern throws
        // PatternSyntaxException instead of returning. matches() needs the whole value to match,
        // so "+1 555" fails a pattern like "\\+\\d+" because of the space.
        val pattern = Pattern.compile(phoneRegular)
        return !pattern.matcher(value).matches()
    }

    // ── Type dispatch ─────────────────────────────────────────────────────────

    /**
     * Returns an Android autofill hint string, or null if no hint is applicable.
     */
    fun autofillHint(model: TextFieldModel): String? {
        // Autofill hints exist only from API 26. These strings are the values of
        // View.AUTOFILL_HINT_EMAIL_ADDRESS, AUTOFILL_HINT_PHONE and AUTOFILL_HINT_NAME.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
        // The declared data type takes precedence. The model-name mapping below is used only when
        // the type is neither EMAIL nor PHONE.
        return when (model.textDataType()) {
            TextDataType.EMAIL -> "emailAddress"
            TextDataType.PHONE -> "phone"
            else -> when (model.modelName) {
                TextDataModelName.SENDER_NAME,
                TextDataModelName.RECIPIENT_NAME   -> "name"
                TextDataModelName.SENDER_PHONE,
                TextDataModelName.RECIPIENT_PHONE  -> "phone"
                TextDataModelName.SENDER_EMAIL     -> "emailAddress"
                else -> null
            }
        }
    }

    /** Returns the drawable resource id for the icon associated with [textData]. */
    fun iconFor(textData: TextDataModelName): Int = when (textData) {
        // Names not listed in this when get the map-pin icon.
        TextDataModelName.CLIENT_NAME,
        TextDataModelName.SENDER_NAME,
        TextDataModelName.RECIPIENT_NAME,
        TextDataModelName.ADDRESS_NAME,
        TextDataModelName.CANDIDATE_NAME       -> R.drawable.ic_name
        TextDataModelName.CLIENT_CAPTCHA   -> R.drawable.ic_vacancy_title
        TextDataModelName.PAYMENT_TYPE,
        TextDataModelName.ORDER_TOTAL          -> R.drawable.ic_wallet
        TextDataModelName.SENDER_PHONE,
        TextDataModelName.CLIENT_PHONE,
        TextDataModelName.NOT_CALL_BACK,
        TextDataModelName.CANDIDATE_PHONE,
        TextDataModelName.RECIPIENT_PHONE      -> R.drawable.ic_telephone
        TextDataModelName.CITY             -> R.drawable.ic_city
        TextDataModelName.COUNTRY          -> R.drawable.ic_country
        TextDataModelName.SENDER_EMAIL,
        TextDataModelName.CANDIDATE_EMAIL      -> R.drawable.ic_email
        TextDataModelName.FLOOR            -> R.drawable.ic_floor
        TextDataModelName.GREETING_CARD    -> R.drawable.ic_postcard
        TextDataModelName.PERSONS,
        TextDataModelName.VACANCY_COUNT             -> R.drawable.ic_person
        TextDataModelName.APARTMENT        -> R.drawable.ic_apartment
        TextDataModelName.ENTRANCE_CODE    -> R.drawable.ic_code
        TextDataModelName.CHANGE           -> R.drawable.ic_change
        TextDataModelName.DISCOUNT,
        TextDataModelName.CLIENT_CARD          -> R.drawable.ic_credit_card
        TextDataModelName.COMMENT,
        TextDataModelName.CANDIDATE_MESSAGE    -> R.drawable.ic_comment
        TextDataModelName.ORDER_DISCOUNT,
        TextDataModelName.ORDER_DISCOUNT_PICKUP    -> R.drawable.ic_discount
        TextDataModelName.ORDER_DELIVERY_PRICE -> R.drawable.ic_truck_filled
        TextDataModelName.ORDER_BONUSES_ACCRUAL,
        TextDataModelName.ORDER_BONUSES_WITHDRAW,
        TextDataModelName.CLIENT_BALANCE_BONUSES,
        TextDataModelName.VACANCY_SALARY       -> R.drawable.ic_bonuses
        TextDataModelName.CONTACTLESS_SERVICE  -> R.drawable.ic_contactless_service
        TextDataModelName.CUTLERY              -> R.drawable.ic_cutlery
        TextDataModelName.ORDER_NUMBER         -> R.drawable.ic_number
        // The status icon depends on the current fieldOfActivity setting, read on every call
        // rather than fixed per model name.
        TextDataModelName.ORDER_STATUS -> ActivityFieldIcons.getIcon(SettingsPreferences.instance.fieldOfActivity)
        TextDataModelName.ORDER_HISTORY_PAYMENT_TYPE -> R.drawable.ic_payment_method
        TextDataModelName.ORDER_HISTORY_PAY_STATUS -> R.drawable.ic_prepayment_vertical
        TextDataModelName.SELECT_ADDRESS,
        TextDataModelName.CLIENT_ADDRESSES             -> R.drawable.ic_house
        TextDataModelName.SELECT_LOCATION,
        TextDataModelName.ADDRESS_DISTRICT,
        TextDataModelName.PICKUP              -> R.drawable.ic_map
        TextDataModelName.PRE_ORDER_DELIVER_TO,
        TextDataModelName.PRE_ORDER_PREPARE_FOR,
        TextDataModelName.ORDER_TIME           -> R.drawable.ic_calendar
        TextDataModelName.CANDIDATE_GENDER,
        TextDataModelName.CLIENT_GENDER        -> R.drawable.ic_heterosexual_symbols
        // Birthdays share the calendar icon with the pre-order and order-time fields.
        TextDataModelName.CLIENT_BIRTHDAY,
        TextDataModelName.CANDIDATE_BIRTHDAY   -> R.drawable.ic_calendar
        TextDataModelName.CLIENT_REFERRAL_CODE -> R.drawable.ic_handshake
        TextDataModelName.CLIENT_USER_ID -> R.drawable.ic_identification
        TextDataModelName.DEVELOPER_SETTINGS_ID_COUNTRY -> R.drawable.ic_country
        TextDataModelName.DEVELOPER_SETTINGS_OFFERS_MENU,
        TextDataModelName.DEVELOPER_SETTINGS_OFFERS_TITLES -> R.drawable.ic_discount
        TextDataModelName.DEVELOPER_TEST_SERVER -> R.drawable.ic_vacancy_title
        TextDataModelName.DEVELOPER_SETTINGS_REGISTRATION_CODE -> R.drawable.ic_vacancy_conditions
        TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN -> R.drawable.ic_code
        TextDataModelName.DEVELOPER_SYSTEM_SETTINGS -> R.drawable.ic_settings
        TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> R.drawable.ic_flower_coffee
        TextDataModelName.DEVELOPER_SETTINGS_THEME -> R.drawable.ic_brush
        TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE,
        TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES,
        TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES,
        TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES,
        TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES,
        TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND,
        TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR              -> R.drawable.ic_template

        TextDataModelName.SETTINGS_THEME      -> R.drawable.ic_theme
        TextDataModelName.VACANCY_DESCRIPTION -> R.drawable.ic_vacancy_description
        TextDataModelName.VACANCY_CAUSE       -> R.drawable.ic_vacancy_cause
        TextDataModelName.VACANCY_CONDITIONS  -> R.drawable.ic_vacancy_conditions
        TextDataModelName.VACANCY_REQUIREMENTS-> R.drawable.ic_vacancy_requirements
        TextDataModelName.VACANCY_DUTIES      -> R.drawable.ic_vacancy_duties
        TextDataModelName.VACANCY_NAME        -> R.drawable.ic_vacancy_title
        TextDataModelName.CANDIDATE_EDUCATION -> R.drawable.ic_vacancy_education
        else                                  -> R.drawable.ic_mappin
    }

    /**
     * Returns the [InputType] constant appropriate for the given model and its data type.
     */
    fun inputTypeFor(model: TextFieldModel): Int = when (model.textDataType()) {
        // The e-mail variation takes effect only combined with TYPE_CLASS_TEXT.
        TextDataType.EMAIL   -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
        TextDataType.PHONE   -> InputType.TYPE_CLASS_PHONE
        TextDataType.INTEGER -> InputType.TYPE_CLASS_NUMBER
        TextDataType.STRING  -> InputType.TYPE_CLASS_TEXT
        else -> when (model.modelName) {
            // Reached only when textDataType is not EMAIL, PHONE, INTEGER or STRING. Names not
            // listed here get plain text input.
            TextDataModelName.SENDER_NAME,
            TextDataModelName.RECIPIENT_NAME,
            TextDataModelName.CANDIDATE_NAME -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            TextDataModelName.STREET,
            TextDataModelName.ADDRESS_LINE_1,
            TextDataModelName.ADDRESS_LINE_2 -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            // These three names are the same set that isMultiline returns true for, so the input
            // type and the multiline check agree.
            TextDataModelName.COMMENT,
            TextDataModelName.CANDIDATE_MESSAGE,
            TextDataModelName.GREETING_CARD  -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            TextDataModelName.SENDER_PHONE,
            TextDataModelName.CLIENT_PHONE,
            TextDataModelName.CANDIDATE_PHONE,
            TextDataModelName.RECIPIENT_PHONE  -> InputType.TYPE_CLASS_PHONE
            TextDataModelName.SENDER_EMAIL,
            TextDataModelName.CANDIDATE_EMAIL  -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            TextDataModelName.ENTRANCE,
            TextDataModelName.FLOOR,
            TextDataModelName.CHANGE,
            TextDataModelName.PERSONS,
            TextDataModelName.APARTMENT,
            TextDataModelName.ZIP_CODE,
            TextDataModelName.CLIENT_BIRTHDAY,
            TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN            -> InputType.TYPE_CLASS_NUMBER
            else                                 -> InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Looks up a [TextDataModelName] by the schema-level [TextData.getName] string.
     * Returns null if the name is not a recognized enum entry.
     */
    fun toModelName(textData: TextData): TextDataModelName? =
        try { TextDataModelName.valueOf(textData.name.uppercase(Locale.US)) }
        catch (ex: Exception) { null }

    // ── User data operations ──────────────────────────────────────────────────

    /**
     * Fills [originalUser] (or a new User if null) with values from all field views.
     *
     * @param originalUser the user to populate; if null, creates a new User
     * @param currValues map of (model → view) to read values from
     * @return the populated user
     */
    fun fillUser(originalUser: User?, currValues: Map<TextFieldModel, InputFieldView>) = (originalUser ?: User())
        .apply {
            // Every field is written, including empty strings, so an existing value in
            // originalUser is overwritten by a blank view. The passed user is mutated in place and
            // returned, not copied.
            currValues.forEach { (field, fieldView) ->
                setData(field.modelName, fieldView.getTextValue())
            }
        }

    /**
     * Applies default checkbox states from [SettingsPreferences] to matching field views.
     *
     * @param currValues map of (model → view) to update
     */
    fun applyCheckboxDefaults(currValues: Map<TextFieldModel, InputFieldView>) {
        // Defaults are read from SettingsPreferences at call time. Only these three checkbox
        // fields are changed, and any other view is left as is.
        currValues.forEach { (field, fieldViews) ->
            when (field.modelName) {
                TextDataModelName.CONTACTLESS_SERVICE -> fieldViews
                    .setCheckbox(SettingsPreferences.instance.isContactlessServiceChecked)
                TextDataModelName.CUTLERY -> fieldViews
                    .setCheckbox(SettingsPreferences.instance.isCutleryChecked)
                TextDataModelName.NOT_CALL_BACK -> fieldViews
                    .setCheckbox(SettingsPreferences.instance.isNotCallBackChecked)
                else -> Unit
            }
        }
    }

    /**
     * Pre-fills field views with data from [user].
     *
     * Includes special cases:
     * - SENDER_NAME: if empty in user data, uses client name
     * - SENDER_PHONE: if empty in user data, uses client phone
     *
     * @param currValues map of (model → view) to populate
     * @param user the User object containing field data
     */
    fun prefillFromUser(currValues: Map<TextFieldModel, InputFieldView>, user: User) {
        currValues.forEach { (field, fieldViews) ->
            var data = user.getData(field.modelName)
            // The client's stored name is used only when the user has no sender name. If there is
            // no client either, data stays null and the view is not touched.
            if (field.modelName == TextDataModelName.SENDER_NAME && data.isNullOrEmpty()) {
                val client = UserPreferences.instance.client
                data = client?.name
            }
            // Same fallback as the sender name, using the client's stored phone.
            if (field.modelName == TextDataModelName.SENDER_PHONE && data.isNullOrEmpty()) {
                val client = UserPreferences.instance.client
                data = client?.phone
            }
            // A null value leaves the view's current text unchanged. An empty string is set and
            // clears the view.
            data?.let { fieldViews.setText(it) }
        }
    }

    /**
     * Returns true if the given [TextDataModelName] is a multiline text field.
     *
     * @param modelName the model name to check
     * @return true if it's a multiline field (GREETING_CARD, CANDIDATE_MESSAGE, COMMENT), false otherwise
     */
    fun isMultiline(modelName: TextDataModelName): Boolean = when (modelName) {
        // Keep in step with the multi-line branch of inputTypeFor.
        TextDataModelName.GREETING_CARD -> true
        TextDataModelName.CANDIDATE_MESSAGE -> true
        TextDataModelName.COMMENT -> true
        else -> false
    }
}
