/*
 * Contract for an address input view that takes its form fields, an address to show, and success
 * and failure callbacks.
 */
package app.address2

import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.address.Address

interface AddressView : InputCallbacks {
    fun setFields(items: List<TextData>)
    fun setAddress(address: Address?)
    fun setCallbacks(addressSuccess: (Address) -> Unit, addressFailure: (String) -> Unit)
}
