/*
 * Shows a toast for a string resource, using the fragment's context and the given duration.
 */
package app.android.ext

import android.widget.Toast
import androidx.annotation.StringRes
import base.InjectingFragment

fun InjectingFragment.showToast(@StringRes resId: Int, duration: Int) {
    Toast.makeText(requireContext(), resId, duration).show()
}
