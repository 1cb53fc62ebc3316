/*
 * Contract with one method that reports readiness as a non-null Boolean.
 */
package app.feedback3

interface ReadyChecker {
    fun isReady(): Boolean
}
