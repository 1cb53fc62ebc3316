/*
 * Names the four sides of a rectangle: left, top, right and bottom.
 */
package app.layout

enum class Edge {
    LEFT, TOP, RIGHT, BOTTOM
}
