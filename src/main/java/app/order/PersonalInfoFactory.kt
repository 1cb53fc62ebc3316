package app.order

import app.android.ext.getString
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.personal.PersonalInfoModel
import com.foodsoul.data.dto.textdata.TextDataModelName
import listing.ViewType
import java.util.Locale
import ru.foodsoul.c7802.R

object PersonalInfoFactory {
    /**
     * The validator is created on the first getHelper call and then shared by every createModel
     * call.
     */
    private val helperLazy = lazy { FieldValidator() }

    /**
     * Builds the prefilled text for a field from the saved user and location preferences; names
     * other than the two location fields get an empty string.
     */
    private fun getAddressText(name: TextDataModelName): String {
        val address = UserPreferences.user.address
        return when (name) {
            // The district label is always included; with no selected district the result is the
            // label followed by a space.
            TextDataModelName.SELECT_LOCATION -> "${
                getString(R.string.personal_info_district)
            } ${LocationPrefs.district?.name ?: ""}"

            // An incomplete saved address shows nothing, so the field stays empty until the
            // address is complete.
            TextDataModelName.SELECT_ADDRESS -> if (address.isComplete) address.addressString.uppercase(Locale.US) else ""
            else -> ""
        }
    }

    /**
     * A type set on the TextData always decides the view type; the field's model name is used only
     * when that type is null.
     */
    private fun getInputType(data: TextData, textData: TextDataModelName): ViewType =
        data.type?.let {
            when (it) {
                TextDataType.STRING,
                TextDataType.INTEGER,
                TextDataType.PHONE,
                TextDataType.EMAIL -> ViewType.EDIT

                TextDataType.BOOLEAN -> ViewType.CHECKBOX
            }
        } ?: let {
            when (textData) {
                TextDataModelName.SELECT_LOCATION -> {
                    val districtsCount =
                        LocationPrefs.currentCity?.districts?.size ?: 0
                    // Zero or one district (or no current city) leaves nothing to pick, so the
                    // field is plain text; two or more make it clickable.
                    if (districtsCount > 1) ViewType.CLICK else ViewType.TEXT
                }

                TextDataModelName.SELECT_ADDRESS -> ViewType.CLICK_NEW
                TextDataModelName.PAYMENT_TYPE,
                TextDataModelName.ADDRESS_TYPE,
                TextDataModelName.ADDRESS_DISTRICT,
                -> ViewType.SPINNER

                TextDataModelName.PRE_ORDER_PREPARE_FOR,
                TextDataModelName.PRE_ORDER_DELIVER_TO,
                TextDataModelName.PICKUP,
                -> ViewType.CLICK

                else -> {
                    ViewType.EDIT
                }
            }
        }

    private fun getHelper(): FieldValidator = helperLazy.value

    private fun getHint(name: TextDataModelName): String =
        when (name) {
            TextDataModelName.SELECT_LOCATION ->
                LocationPrefs.currentCity?.name?.let {
                    "${getString(R.string.personal_info_city)} $it"
                } ?: ""

            // The saved address name is preferred; without one, the generic choose-address prompt
            // is shown.
            TextDataModelName.SELECT_ADDRESS -> UserPreferences.user.address.name
                ?: getString(R.string.personal_info_select_chose_address)

            else -> getString(name.getHintResId())
        }

    /**
     * Returns null when the validator cannot map the TextData to a model name; hint, prefilled
     * text and view type are read from the preferences at call time, so a model reflects the state
     * when it was created.
     */
    fun createModel(textData: TextData): PersonalInfoModel? {
        val name = getHelper().toModelName(textData) ?: return null
        return PersonalInfoModel(
            name,
            textData.group,
            textData.required,
            textData.length,
            getHint(name),
            getAddressText(name),
            getInputType(textData, name),
            textData.type
        )
    }
}
