/*
 * Strips mask characters from phone input and checks the result against a regex from
 * LocationPrefs, formats numbers back through PhoneMaskWatcher, and attaches a mask watcher to an
 * EditText.
 */
package app.geo

import android.widget.EditText
import app.phone.PhoneMaskWatcher
import app.prefs.LocationPrefs
import java.util.regex.Pattern

object PhoneFormatter {

    /**
     * Returns null for a null number, a null regex or a stripped value that fails the regex. If
     * '-' is a separator, '12-3_' becomes '123' before matching.
     */
    fun filterNumber(rawNumber: String?, regex: String? = LocationPrefs.getPhoneRegex(true)): String? {
        rawNumber ?: return null

        // drop mask symbols before matching
        val sb = StringBuilder()
        for (c in rawNumber) {
            if (c != '_' && !PhoneMaskWatcher.separators.contains(c)) {
                sb.append(c)
            }
        }
        val filtered = sb.toString()

        // matches() requires the whole string to fit the regex, not only a part of it.
        if (!Pattern.compile(regex ?: return null).matcher(filtered).matches()) {
            return null
        }

        return filtered
    }

    fun formatNumber(number: String?, mask: String? = LocationPrefs.getPhoneMask()): String? {
        number ?: return null
        // Empty input yields null rather than a masked empty string.
        if (number.isEmpty()) return null

        return PhoneMaskWatcher.applyMask(number, mask)
    }

    /**
     * A null mask attaches nothing and returns null. Otherwise the returned watcher is already
     * registered on editText.
     */
    fun attachMask(mask: String?, editText: EditText): PhoneMaskWatcher? {
        return mask?.let {
            PhoneMaskWatcher(mask, editText).apply {
                editText.addTextChangedListener(this)
            }
        }
    }

}
