/*
 * Lets a fragment pass itself to KeyboardUtil, with a named static function for Java callers.
 */
package app.geo

import androidx.fragment.app.Fragment
import com.foodsoul.presentation.utils.KeyboardUtil

fun Fragment.attachKeyboard() {
    KeyboardUtil(this)
}

@JvmName("attachKeyboardTo")
fun attachKeyboard(fragment: Fragment) = fragment.attachKeyboard()
