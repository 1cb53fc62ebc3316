/*
 * Declares an empty object with no members or state.
 */
package app.time

object TimeDefaults
