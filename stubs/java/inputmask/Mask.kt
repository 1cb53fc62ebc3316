// Stands in for input-mask-android (RedMadRobot) Mask, which is not served here.
package inputmask

/**
 * A text mask in input-mask syntax: inside `[]` the characters take user input (`0` digit, `9`
 * optional digit, `A` letter, `a` optional letter, `_` letter or digit, `-` optional letter or
 * digit); inside `{}` characters are fixed but part of the value; any other character is fixed and
 * inserted by the mask, e.g. "+7 ([000]) [000]-[00]-[00]".
 */
class Mask(format: String) {

    /** The text formatted by the mask, the user's characters only, and whether every mandatory slot is filled. */
    class Result(val formattedText: CaretString, val extractedValue: String, val complete: Boolean)

    private class Slot(val char: Char, val isInput: Boolean, val isExtracted: Boolean) {

        val isOptional: Boolean get() = isInput && char in "9a-"

        fun accepts(c: Char): Boolean = when (char) {
            '0', '9' -> c.isDigit()
            'A', 'a' -> c.isLetter()
            else -> c.isLetterOrDigit()
        }
    }

    private val slots: List<Slot> = parse(format)

    /**
     * Applies the mask to [text]. Input characters that fit no slot are dropped; fixed characters
     * are inserted while input follows them, and after the last input too when [autocomplete].
     */
    fun apply(text: CaretString, autocomplete: Boolean): Result {
        val input = text.string
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var caret = -1
        var inputIndex = 0
        var slotIndex = 0
        var complete = true

        // a caret inside the text stays after the same input character; at the end it goes to the end
        val caretInside = text.caretPosition < input.length
        fun consume() {
            inputIndex++
            if (caret < 0 && caretInside && inputIndex >= text.caretPosition) caret = formatted.length
        }
        if (caretInside && text.caretPosition <= 0) caret = 0

        while (slotIndex < slots.size) {
            val slot = slots[slotIndex]
            if (!slot.isInput) {
                if (inputIndex >= input.length && !autocomplete) break
                formatted.append(slot.char)
                if (slot.isExtracted) extracted.append(slot.char)
                if (inputIndex < input.length && input[inputIndex] == slot.char) consume()
                slotIndex++
                continue
            }
            while (inputIndex < input.length && !slot.accepts(input[inputIndex]) && !slot.isOptional) {
                consume()
            }
            if (inputIndex >= input.length) {
                if (!slot.isOptional) complete = false
                break
            }
            if (slot.accepts(input[inputIndex])) {
                formatted.append(input[inputIndex])
                extracted.append(input[inputIndex])
                consume()
            }
            slotIndex++
        }
        if (slotIndex < slots.size && slots.drop(slotIndex).any { it.isInput && !it.isOptional }) {
            complete = false
        }
        if (caret < 0) caret = formatted.length
        return Result(CaretString(formatted.toString(), caret), extracted.toString(), complete)
    }

    private companion object {

        fun parse(format: String): List<Slot> {
            val slots = mutableListOf<Slot>()
            var inInput = false
            var inExtracted = false
            for (c in format) {
                when {
                    c == '[' && !inExtracted -> inInput = true
                    c == ']' && inInput -> inInput = false
                    c == '{' && !inInput -> inExtracted = true
                    c == '}' && inExtracted -> inExtracted = false
                    else -> slots.add(Slot(c, inInput, inInput || inExtracted))
                }
            }
            return slots
        }
    }
}
