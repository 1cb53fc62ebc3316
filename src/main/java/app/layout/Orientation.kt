/*
 * Lists the two layout directions, vertical and horizontal.
 */
package app.layout

enum class Orientation {
    VERTICAL, HORIZONTAL
}
