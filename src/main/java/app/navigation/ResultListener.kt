/*
 * Single-method callback that receives result data; as a fun interface, a lambda can implement it.
 */
package app.navigation

fun interface ResultListener {
	fun onResult(data: Any)
}
