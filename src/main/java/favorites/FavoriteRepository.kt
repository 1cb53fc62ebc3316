package favorites

/** The client's favourite foods, by food id. */
interface FavoriteRepository {

    /** Loads the favourites from the shop API; the update listener hears when they arrive. */
    fun load()

    fun setUpdateListener(listener: (() -> Unit)?)

    fun getFavorites(): List<Int>?

    /** Adds or removes the food; returns true when it is now a favourite. */
    fun toggle(id: Int): Boolean

    fun toggleFood(id: Int): Boolean

    fun isFavorite(id: Int): Boolean

    fun clear()
}
