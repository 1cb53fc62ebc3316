/*
 * Alternate call forms of helpers defined in this package: functions in place of properties, and
 * top-level functions that take the receiver as their first argument. Each one only delegates.
 * @JvmName gives the argument forms their own static names, because an extension function and a
 * top-level function with the receiver as first parameter compile to the same JVM signature in
 * this file class.
 */
package app.android.ext

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.domain.App

/*
 * Other call forms of the helpers of this package, as the screens call them: functions instead of
 * properties, and the receiver passed as the first argument.
 */

fun Context.getScreenWidthPx(): Int = screenWidthPx

fun Context.getScreenHeightPx(): Int = screenHeightPx

/**
 * True only when the adapter reports zero items.
 */
fun RecyclerView.Adapter<*>.isEmpty(): Boolean = itemCount == 0

/**
 * Without the new name, this would clash on the JVM with the isEmpty extension above.
 */
@JvmName("isEmptyAdapter")
fun isEmpty(adapter: RecyclerView.Adapter<*>): Boolean = adapter.isEmpty()

/**
 * A null context falls back to App.instance, so the conversion still uses the app's display
 * metrics.
 */
@JvmName("dpToPxIntOf")
fun dpToPxInt(context: Context?, value: Int): Int = (context ?: App.instance).dpToPxInt(value)

@JvmName("openUrlOf")
fun openUrl(context: Context, url: String, newTask: Boolean): Boolean = context.openUrl(url, newTask)

@JvmName("openAppSettingsOf")
fun openAppSettings(context: Context) = context.openAppSettings()

@JvmName("setVisibilityStateOf")
fun setVisibilityState(view: View, isVisible: Boolean) = view.setVisibilityState(isVisible)

@JvmName("setVisibleOf")
fun setVisible(view: View) = view.setVisible()

@JvmName("setGoneOf")
fun setGone(view: View) = view.setGone()

/**
 * Delegates to CollectionUtils, which takes null as well as an empty collection.
 */
@JvmName("isNotEmptyOf")
fun isNotEmpty(collection: Collection<*>?): Boolean = CollectionUtils.isNotEmpty(collection)

@JvmName("isNullOrEmptyOf")
fun isNullOrEmpty(collection: Collection<*>?): Boolean = CollectionUtils.isNullOrEmpty(collection)

@JvmName("formatDecimalOf")
fun formatDecimal(value: Double): String = value.formatDecimal()

@JvmName("isWholeOf")
fun isWhole(value: Double): Boolean = value.isWhole()

@JvmName("isEqualOf")
fun isEqual(first: Double, second: Double): Boolean = first.isEqual(second)
