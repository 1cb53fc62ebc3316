package app.geo

import android.widget.EditText

object PhoneMaskUtil {

    private val expectedLength = 9

    fun formatMask(maskString: String?): String? {
        maskString ?: return null

        val formatter = zb.f_2("[AAAA]-[0000]")
        val result = formatter.b(ac.a_2(maskString, maskString.length), true)
        return if (result.b()) {
            result.c()
        } else {
            null
        }
    }

    fun formatWithDash(value: String?): String? {
        value ?: return null

        if (value.length < expectedLength - 1) {
            return null
        }

        return StringBuilder(value).run { insert(4, "-").toString() }
    }

    fun attachMask(editText: EditText) {
        val maskWatcher = yb.a_2("[AAAA]-[0000]", editText, null)
        editText.addTextChangedListener(maskWatcher)
        editText.hint = "XXXX-0000"
    }

    fun getExpectedLength(): Int {
        return expectedLength
    }

}
