/*
 * Handles a code laid out as four A slots, a dash and four digits. formatMask runs text through
 * that inputmask pattern, formatWithDash inserts the dash by position, and attachMask puts the
 * same pattern on an EditText.
 */
package app.geo

import android.widget.EditText
import inputmask.CaretString
import inputmask.Mask
import inputmask.MaskedTextChangedListener

object PhoneMaskUtil {

    private val expectedLength = 9

    fun formatMask(maskString: String?): String? {
        maskString ?: return null

        val formatter = Mask("[AAAA]-[0000]")
        val result = formatter.apply(CaretString(maskString, maskString.length), true)
        // Text is returned only when the mask is complete, so partial input gives null.
        return if (result.complete) {
            result.formattedText.string
        } else {
            null
        }
    }

    fun formatWithDash(value: String?): String? {
        value ?: return null

        // Values shorter than eight characters (expectedLength 9 minus the dash) return null.
        // Longer values still get a dash after the fourth character, e.g. ABCD1234 becomes
        // ABCD-1234.
        if (value.length < expectedLength - 1) {
            return null
        }

        return StringBuilder(value).run { insert(4, "-").toString() }
    }

    fun attachMask(editText: EditText) {
        val maskWatcher = MaskedTextChangedListener("[AAAA]-[0000]", editText, null)
        editText.addTextChangedListener(maskWatcher)
        editText.hint = "XXXX-0000"
    }

    fun getExpectedLength(): Int {
        return expectedLength
    }

}
