// Stands in for input-mask-android (RedMadRobot) MaskedTextChangedListener, which is not served here.
package inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference

/** Text watcher that keeps the text of [field] formatted by the mask [format] while the user types. */
class MaskedTextChangedListener(
    format: String,
    field: EditText,
    private val valueListener: ValueListener?
) : TextWatcher {

    /** Told the value after each change. */
    fun interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String)
    }

    private val mask = Mask(format)
    private val fieldRef = WeakReference(field)
    private var caretPosition = 0
    private var deleting = false
    private var applying = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (applying) return
        deleting = before > 0 && count == 0
        caretPosition = if (deleting) start else start + count
    }

    override fun afterTextChanged(s: Editable?) {
        if (applying || s == null) return
        val result = mask.apply(CaretString(s.toString(), caretPosition), !deleting)
        applying = true
        if (s.toString() != result.formattedText.string) {
            s.replace(0, s.length, result.formattedText.string)
        }
        fieldRef.get()?.let { field ->
            field.setSelection(result.formattedText.caretPosition.coerceIn(0, field.text.length))
        }
        applying = false
        valueListener?.onTextChanged(result.complete, result.extractedValue)
    }
}
