package listing

/**
 * CLICK and CLICK_NEW are the only types ViewTypeHelper treats as clickable.
 */
enum class ViewType {
    CLICK, // clickable view
    CLICK_NEW, // clickable view

    TEXT,
    EDIT,
    SPINNER,
    CHECKBOX
}
