package app.android.ext

import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import com.foodsoul.domain.App

/*
 * Short names the screens use for the string and dimension look-ups of ResourceUtils.kt.
 */

fun getString(@StringRes resId: Int): String = getStringRes(resId)

fun resString(@StringRes resId: Int): String = getStringRes(resId)

fun stringRes(@StringRes resId: Int): String = getStringRes(resId)

fun @receiver:StringRes Int.asString(): String = getStringRes(this)

/** A dimension in dp (its only caller compares it with dp values and converts it with dpToPxInt). */
fun getDimen(@DimenRes id: Int): Int {
    val resources = App.instance.resources
    return (resources.getDimension(id) / resources.displayMetrics.density).toInt()
}
