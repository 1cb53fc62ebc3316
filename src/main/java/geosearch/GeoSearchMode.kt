package geosearch

/** Why the map point screen opens: to place a new address, or to confirm the point of a found one. */
enum class GeoSearchMode {
    NEW_ADDRESS,
    ACCEPT_ADDRESS,
}
