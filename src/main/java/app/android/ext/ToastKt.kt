package app.android.ext

import android.widget.Toast
import androidx.annotation.StringRes
import base.BaseFragment2

fun BaseFragment2.showToast(@StringRes resId: Int, duration: Int) {
    Toast.makeText(requireContext(), resId, duration).show()
}
