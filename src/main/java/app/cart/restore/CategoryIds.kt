package app.cart.restore

/**
 * Centralized category IDs for special categories
 */
object CategoryIds {
    /**
     * Fixed ids for the categories MenuBuilder adds itself. They are used as grouping keys.
     */
    val favoritesId = -1785238953

    val recommendedId = 1437916763

    val popularId = -393940263
}
