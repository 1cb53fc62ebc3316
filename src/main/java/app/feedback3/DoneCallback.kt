/*
 * Contract with a single onDone method that takes no arguments and returns nothing.
 */
package app.feedback3

interface DoneCallback {
    fun onDone()
}
