package com.foodsoul.data.dto.personal

import app.form.TextFieldModel
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.textdata.TextDataModelName
import listing.ViewType

/** A checkout form field made from a regional-settings TextData by PersonalInfoFactory. */
data class PersonalInfoModel(
    val name: TextDataModelName,
    val group: PersonalFields?,
    val required: Boolean,
    /** Maximum length of the value. */
    val length: Int?,
    /** Title of the field. */
    val hint: String,
    /** Value shown in a click field (the chosen district or address). */
    val addressText: String,
    val viewType: ViewType,
    val type: TextDataType?,
) : TextFieldModel {

    override val modelName: TextDataModelName
        get() = name

    override val title: String
        get() = hint

    override val inputViewType: ViewType
        get() = viewType

    override val message: String
        get() = addressText

    override val maxCount: Int
        get() = length ?: 0

    override fun requiredModel(): Boolean = required

    override fun textDataType(): TextDataType? = type
}
