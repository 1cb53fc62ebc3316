/*
 * Compares two floats as equal when they differ by less than a fixed absolute tolerance.
 */
package app.android.ext

fun Float.isFloatEqual(other: Float): Boolean {
    // For example, 1.000005f and 1f differ by about 0.000005, which is under 0.00001f, so they
    // count as equal.
    return kotlin.math.abs(this - other) < 0.00001f
}
