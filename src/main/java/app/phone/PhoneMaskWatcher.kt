/*
 * Keeps an EditText showing a fixed phone mask in which '_' marks a digit slot. currentText is the
 * source of truth, and the field is rewritten from it after every user edit. onTextChanged first
 * rebuilds any deleted slots through handlePhoneDeletion, then closes gaps with compactText, then
 * writes the typed digits with insertChars. Each of these ends in applyText, which raises
 * ignoreChanges so the resulting setText does not re-enter the watcher. Focus changes show or
 * clear the bare mask, setPhone and reset fill it from code, and the companion applyMask formats a
 * stored number without any editor.
 */
package app.phone

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.android.ext.addFocusListener
import java.lang.ref.WeakReference

class PhoneMaskWatcher(
    private val mask: String,
    editText: EditText
) : TextWatcher {

    /**
     * Held weakly so the watcher does not keep the view alive; every use goes through get() and
     * does nothing once the view is gone.
     */
    private val editTextRef = WeakReference(editText)
    private val openChar = '('
    /**
     * Everything before the first '(' is a fixed prefix that the cursor and edits are kept out of;
     * a mask without '(' has an empty prefix.
     */
    private val prefix = mask.indexOf(openChar).let { if (it < 0) "" else mask.substring(0, it) }
    private val placeholderCount = mask.count { it == '_' }
    /**
     * Starts as the bare mask and is replaced only through applyText or compactText; deletions are
     * rebuilt from it rather than from the already edited field.
     */
    private var currentText = mask
    /**
     * True only while applyText writes to the field, so onTextChanged skips the change that write
     * causes.
     */
    private var ignoreChanges = false

    private val editTextText: String
        get() = editTextRef.get()?.text?.toString().orEmpty()

    init {
        editText.addFocusListener({ _, hasFocus ->
            handleFocus(hasFocus)
        })
        // Limits the field width in ems to the mask length.
        editText.maxEms = mask.length
        editText.setSingleLine(true)
    }

    /**
     * Returns an empty string while no slot is filled; otherwise it drops separators and '_', so
     * prefix characters that are not separators stay in the result.
     */
    val unmaskedValue: String
        get() = if (currentText == mask) {
            ""
        } else {
            currentText.filter {
                !it.isSeparator() && it != '_'
            }
        }

    private fun Char.isSeparator() = this in separators

    /**
     * Sets currentText and the field together; a negative cursorPosition, the default, leaves the
     * selection untouched.
     */
    private fun applyText(text: String?, cursorPosition: Int = NO_POS) {
        val newText = text.orEmpty()
        ignoreChanges = true
        currentText = newText
        editTextRef.get()?.setText(newText)
        if (cursorPosition >= 0) {
            editTextRef.get()?.setSelection(cursorPosition)
        }
        ignoreChanges = false
    }

    private fun insertChars(newText: CharArray?, pos: Int) {
        newText ?: return

        // Only digits count; when more arrive than the mask has slots, the last placeholderCount
        // are kept, so a pasted number with extra leading digits keeps its tail.
        var chars = newText.filter { it.matchesDigit() }
        if (chars.isEmpty()) return

        if (chars.size > placeholderCount) {
            chars = chars.subList(chars.size - placeholderCount, chars.size)
        }

        var startPosition = pos
        val text = currentText.toCharArray()

        // Pulls the start back to the first empty slot after the prefix, so typing past a gap
        // fills the gap first.
        loop@ for (i in prefix.length until pos) {
            if (text[i] == '_') {
                startPosition = i
                break@loop
            }
        }

        // Walks left from the mask end until chars.size slots are counted, giving the leftmost
        // start at which all new digits still fit; for a tail "__-__" and three digits it stops on
        // the second '_', which is filled along with the last two.
        var endPosition = mask.lastIndex
        var placeholdersLeft = chars.size
        while (placeholdersLeft > 0 && endPosition > prefix.length) {
            if (mask[endPosition] == '_') {
                --placeholdersLeft
            }
            if (placeholdersLeft != 0) {
                --endPosition
            }
        }

        // Starting later than that would leave digits without a slot, so the start is moved back.
        if (endPosition < startPosition) {
            startPosition = endPosition
        }

        // Checks whether already entered digits lie in the range the new digits would occupy
        var digitsAfter = false
        var counted = 0
        var index = startPosition
        while (counted < chars.size && index < text.size) {
            val char = text[index]
            if (char.matchesDigit()) {
                digitsAfter = true
                break
            }
            if (!char.isSeparator()) {
                ++counted
            }
            ++index
        }

        // applied counts digits written and separators counts separator cells passed; together
        // they give the cursor offset from startPosition.
        var applied = 0
        var separators = 0

        // With the target range free, new digits simply fill the '_' cells in order.
        if (!digitsAfter) {
            var position = startPosition
            while (applied < chars.size && position < text.size) {
                val char = text[position]
                val newChar = chars[applied]
                if (char == '_') {
                    text[position] = newChar
                    ++applied
                } else if (char.isSeparator()) {
                    ++separators
                }
                ++position
            }
        } else {
            // Otherwise the digits from startPosition onward are saved, the new digits are written
            // into the mask's slots, and the saved digits shift into the following slots; saved
            // digits that run past the end are dropped.
            val digitsBuffer = mutableListOf<Char>()
            var i = text.size - 1
            while (i >= startPosition) {
                val char = text[i]
                if (char.matchesDigit()) {
                    digitsBuffer.add(0, char)
                }
                --i
            }
            var position = startPosition
            while (applied < chars.size && position < text.size) {
                val newCharMask = mask[position]
                if (newCharMask == '_') {
                    text[position] = chars[applied]
                    ++applied
                } else if (newCharMask.isSeparator()) {
                    ++separators
                }
                ++position
            }

            var bufferPosition = 0
            while (position < text.size && bufferPosition < digitsBuffer.size) {
                val char = text[position]
                if (char == '_' || char.matchesDigit()) {
                    text[position] = digitsBuffer[bufferPosition++]
                }
                ++position
            }
        }

        applyText(String(text))
        // Puts the cursor on the next empty slot after the last written digit.
        moveCursorForward(true, startPosition + applied + separators)
    }


    /**
     * Repeatedly moves the first digit found after the first '_' into that '_' until no digit
     * follows any gap, so filled slots stay contiguous from the prefix; each pass shifts one digit
     * left, so the loop ends.
     */
    private fun compactText(pos: Int, moveCursorAfterCompacting: Boolean) {
        while (true) {
            val spaceIdx = (prefix.length..currentText.lastIndex).firstOrNull {
                currentText[it] == '_'
            } ?: break
            val digitIdx = (spaceIdx..currentText.lastIndex).firstOrNull {
                currentText[it].matchesDigit()
            } ?: break
            val chars = currentText.toCharArray()
            chars[spaceIdx] = currentText[digitIdx]
            chars[digitIdx] = '_'
            currentText = String(chars)
        }
        applyText(currentText)
        if (moveCursorAfterCompacting) {
            moveCursorToPlaceholder(pos, true)
        } else {
            // Without the placeholder search the cursor lands just after pos.
            editTextRef.get()?.setSelection(pos + 1)
        }
    }

    /**
     * On focus gain an empty or untouched field shows the mask; on focus loss an untouched mask is
     * cleared so the field looks empty; in other cases the cursor goes to the next empty slot.
     */
    private fun handleFocus(hasFocus: Boolean) {
        when {
            hasFocus && (editTextText.isEmpty() || editTextText == mask) -> {
                applyText(mask)
                moveCursorForward()
            }
            !hasFocus && editTextText == mask -> {
                applyText("")
            }
            else -> moveCursorForward()
        }
    }

    /**
     * Rewrites the deleted range from its highest index down, turning each affected slot back into
     * '_'. A deleted separator maps to the nearest slot on its left; if '(' is reached first, the
     * old text is restored with the cursor after that index and nothing is cleared. With count
     * zero the loop is skipped and only the cursor moves, to pos - 1.
     */
    private fun handlePhoneDeletion(pos: Int, count: Int) {
        val maxPos = pos + count - 1
        var newPos = maxPos
        for (i in maxPos downTo pos) {
            val maskChar = mask.getOrNull(i)
            if (maskChar != null) {
                newPos = i
                if (!maskChar.matchesDigit()) {
                    loop@ for (j in i downTo 0) {
                        val char = mask[j]
                        when {
                            char == openChar -> {
                                applyText(currentText, i + 1)
                                return
                            }
                            char.matchesDigit() || char == '_' -> {
                                newPos = j
                                break@loop
                            }
                        }
                    }
                }
                val text = currentText.toCharArray()
                text[newPos] = '_'
                applyText(String(text))
            }
        }
        moveCursorToPlaceholder(newPos, false)
    }

    /**
     * Walks left from pos to the nearest '_' (or digit, when selectDeletedDigit is set) and
     * selects it, never inside the prefix; a pos of 0 or at or past the text length leaves the
     * selection as it is.
     */
    private fun moveCursorToPlaceholder(pos: Int, selectDeletedDigit: Boolean) {
        val editText = editTextRef.get() ?: return
        if (pos >= editTextText.length || pos <= 0) return
        val delIdx = (pos downTo 0).firstOrNull {
            val char = editTextText[it]
            return@firstOrNull char == '_' || selectDeletedDigit && char.matchesDigit()
        } ?: return
        editText.setSelection(if (delIdx < prefix.length) prefix.length else delIdx)
    }

    /**
     * Selects the first '_' (or digit, when selectDeletedDigit is set) at or after
     * lastInputPosition and outside the prefix; when lastInputPosition is at or past the mask end,
     * the cursor goes to mask.length.
     */
    private fun moveCursorForward(selectDeletedDigit: Boolean = false, lastInputPosition: Int = 0) {
        val editText = editTextRef.get() ?: return
        val candidateIdx = (lastInputPosition until editTextText.length).firstOrNull {
            val char = editTextText[it]
            return@firstOrNull it >= prefix.length && (char == '_' || selectDeletedDigit && char.matchesDigit())
        } ?: NO_POS
        val finalIdx = if (candidateIdx < mask.length && lastInputPosition < mask.length) candidateIdx else mask.length
        // No placeholder left: the cursor goes to the end
        if (finalIdx < 0) return editText.setSelection(editTextText.length)
        editText.setSelection(finalIdx)
    }

    fun reset() {
        applyText(mask)
        moveCursorForward()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * User edits arrive here after the field has already changed; the handlers rebuild from
     * currentText, so removed mask characters and non-digit input do not survive.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (ignoreChanges) {
            return
        }
        // Edits that start inside the prefix are treated as if they started right after it.
        val pos = if (start < prefix.length) prefix.length else start
        if (before >= 0) {
            handlePhoneDeletion(pos, before)
        }
        compactText(pos, true)
        // Only the digits of the inserted run are passed on.
        val newText = s.subSequence(start, start + count).filter {
            it.matchesDigit()
        }.toString()
        insertChars(newText.toCharArray(), pos)
    }


    fun setPhone(phone: String?) {
        phone ?: return
        // The prefix is trimmed so a number stored without the prefix's trailing space still
        // matches; only a leading match is removed before the remaining digits are inserted from
        // the first slot.
        val strippedPrefix = prefix.trim()
        val value = if (phone.startsWith(strippedPrefix)) {
            phone.replaceFirst(strippedPrefix, "")
        } else phone
        val formattedValue = value.filter { it.matchesDigit() }
        if (formattedValue.isEmpty()) return
        insertChars(formattedValue.toCharArray(), prefix.length)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    companion object {
        private const val NO_POS = -1

        private val digits = listOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        val separators = listOf('(', ')', '-', ' ')

        private fun Char.matchesDigit() = this in digits

        /**
         * Digits fill the mask's '_' cells from right to left, so extra leading digits are
         * dropped. A null or empty mask, no digits, or fewer digits than slots returns phone
         * unchanged. For mask "(___) ___" and digits "91234567" the result is "(234) 567".
         */
        fun applyMask(phone: String, mask: String?): String {
            if (mask.isNullOrEmpty()) return phone
            val phoneDigit = phone.filter { it.matchesDigit() }
            if (phoneDigit.isEmpty()) return phone
            val length = mask.filter { it == '_' }.length
            if (phoneDigit.length < length) return phone

            val chars = mask.toCharArray()
            var phoneCharIndex = phoneDigit.lastIndex

            for (i in mask.lastIndex downTo 0) {
                if (phoneCharIndex < 0) break
                if (mask[i] == '_') {
                    val phoneChar = phoneDigit[phoneCharIndex]
                    chars[i] = phoneChar
                    phoneCharIndex--
                }
            }

            return String(chars)
        }
    }
}
