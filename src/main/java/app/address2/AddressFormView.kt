/*
 * Delivery address form. setFields builds one EditText per known field, with the name input always
 * first. setAddress stores the address being edited. Both of them call fill, so they work in
 * either order. setCallbacks wires the save button: it reports the first required field that is
 * blank, or it passes on read(), a copy of the stored address with the trimmed input values.
 * onConfirm and onCancel switch between the saving state and the editable state.
 */
package app.address2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.android.ext.bindChildView
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.textdata.TextDataModelName
import ru.foodsoul.c7802.R

/**
 * The delivery address form: a name and one input per address field of the regional settings (each input tagged
 * with its field name), and a save button that hands the filled address on or names the first missing field.
 */
class AddressFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), AddressView {

    private val fieldsView: LinearLayout by bindChildView(R.id.address_fields)
    private val saveView: Button by bindChildView(R.id.address_save)
    private val progressView: ProgressBar by bindChildView(R.id.address_progress)

    /**
     * Its insertion order is the on-screen order, so "first missing" means the topmost blank
     * required input.
     */
    private val inputs = LinkedHashMap<String, EditText>()
    /**
     * Field names from setFields that are marked required. The name input is never added, so it is
     * optional.
     */
    private val required = mutableSetOf<String>()
    /**
     * Starts as an empty Address. read() copies it, so values without an input keep what they had.
     */
    private var address = Address()

    override fun setFields(items: List<TextData>) {
        fieldsView.removeAllViews()
        inputs.clear()
        addInput(NAME, R.string.hint_address_name)
        // Only names in FIELDS get an input, in the order the items come. Items with other names
        // are skipped.
        items.filter { it.name in FIELDS }.forEach { field ->
            addInput(field.name, hintOf(field.name))
            if (field.required) required.add(field.name)
        }
        // Refills after the rebuild, so an address set earlier shows up in the new inputs.
        fill()
    }

    override fun setAddress(address: Address?) {
        this.address = address ?: Address()
        fill()
    }

    override fun setCallbacks(addressSuccess: (Address) -> Unit, addressFailure: (String) -> Unit) {
        saveView.setOnClickListener {
            // isBlank counts whitespace-only text as missing. For example, a required "street"
            // holding "  " fails and is named by its hint in the message.
            val missing = inputs.entries.firstOrNull { (name, input) -> name in required && input.text.isBlank() }
            if (missing != null) {
                addressFailure(context.getString(R.string.address_field_required, missing.value.hint))
            } else {
                addressSuccess(read())
            }
        }
    }

    override fun onConfirm() {
        progressView.visibility = View.VISIBLE
        saveView.isEnabled = false
    }

    override fun onCancel() {
        progressView.visibility = View.GONE
        saveView.isEnabled = true
    }

    /**
     * The tag holds the field name on the view, and the map entry lets fill and read find the
     * input by that name.
     */
    private fun addInput(name: String, hintRes: Int) {
        val input = EditText(context)
        input.tag = name
        input.setHint(hintRes)
        input.maxLines = 1
        fieldsView.addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        inputs[name] = input
    }

    /**
     * Matches an enum constant's name to the field name, ignoring case. A name with no match gets
     * the first address-line hint.
     */
    private fun hintOf(name: String): Int =
        TextDataModelName.values().firstOrNull { it.name.equals(name, ignoreCase = true) }?.hintResId ?: R.string.hint_address_line_1

    private fun fill() {
        val values = mapOf(
            NAME to address.name, "street" to address.street, "home" to address.home, "housing" to address.housing,
            "apartment" to address.apartment, "entrance" to address.entrance, "entrance_code" to address.entranceCode,
            "floor" to address.floor, "zip_code" to address.zipCode, "comment" to address.comment,
        )
        // An input whose name is not in the map, or whose value is null, gets empty text.
        inputs.forEach { (name, input) -> input.setText(values[name].orEmpty()) }
    }

    private fun read(): Address {
        // An existing input always gives trimmed text, so a cleared field becomes "" and not null.
        // For example, " 12 " becomes "12". Only a field without an input keeps the stored value.
        fun value(name: String, current: String?): String? = inputs[name]?.text?.toString()?.trim() ?: current
        return address.copy(
            name = value(NAME, address.name),
            street = value("street", address.street),
            home = value("home", address.home),
            housing = value("housing", address.housing),
            apartment = value("apartment", address.apartment),
            entrance = value("entrance", address.entrance),
            entranceCode = value("entrance_code", address.entranceCode),
            floor = value("floor", address.floor),
            zipCode = value("zip_code", address.zipCode),
            comment = value("comment", address.comment),
        )
    }

    private companion object {
        const val NAME = "name"

        /** The regional-settings fields the form has an input for (the others choose a place elsewhere). */
        val FIELDS = setOf("street", "home", "housing", "apartment", "entrance", "entrance_code", "floor", "zip_code", "comment")
    }
}
