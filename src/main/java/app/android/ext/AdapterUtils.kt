/*
 * Adds an isEmpty check to any RecyclerView adapter that is true only when itemCount is zero.
 */
package app.android.ext

import androidx.recyclerview.widget.RecyclerView

val RecyclerView.Adapter<*>.isEmpty get() = itemCount == 0
