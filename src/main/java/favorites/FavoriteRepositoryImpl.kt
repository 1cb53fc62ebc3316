/*
 * Keeps the favourite food ids in an in-memory list that every method reads and changes. load
 * replaces the list with the server's answer. toggle flips one id locally at once and then sends
 * the change. One listener, set through setUpdateListener, is invoked after a load, after a
 * removal and after a failed update. A failed update request undoes the local flip, so the list
 * returns to its state before the toggle.
 */
package favorites

import android.content.Context
import api.request.FavoriteItemsCommand
import api.request.UpdateFavoriteCommand
import app.network2.RequestExecutor
import com.foodsoul.data.ws.response.FavoriteResponse
import com.foodsoul.data.ws.response.UpdateFavoriteResponse
import json.JsonParams
import network.RequestBuilder

/** Favourites kept in memory: loaded from the shop API, changed at once on a toggle and sent to the API. */
class FavoriteRepositoryImpl(
    context: Context,
    private val executor: RequestExecutor,
    private val favoriteItems: FavoriteItemsCommand,
) : FavoriteRepository {

    /**
     * getFavorites hands out this very list, so callers see every later change made by load,
     * toggle, the error callback or clear.
     */
    private val ids = mutableListOf<Int>()
    private var updateListener: (() -> Unit)? = null

    override fun load() {
        executor.execute(favoriteItems, RequestBuilder<FavoriteResponse>().apply {
            onSuccess { response ->
                ids.clear()
                // A null data field empties the favourites rather than keeping the old ones.
                ids.addAll(response.data.orEmpty())
                updateListener?.invoke()
            }
        })
    }

    override fun setUpdateListener(listener: (() -> Unit)?) {
        updateListener = listener
    }

    override fun getFavorites(): List<Int> = ids

    override fun toggle(id: Int): Boolean {
        // remove returns true when the id was present, so favorite is true exactly when the id was
        // absent and is now being added. For example, with ids [3], toggle(3) removes 3 and
        // returns false, while toggle(5) adds 5 and returns true.
        val favorite = !ids.remove(id)
        if (favorite) ids.add(id) else updateListener?.invoke()
        val body = JsonParams().apply {
            put("item_id", id)
            put("action", if (favorite) "add" else "remove")
        }
        executor.execute(UpdateFavoriteCommand(body), RequestBuilder<UpdateFavoriteResponse>().apply {
            onError {
                // the server kept the old state: undo the local change
                if (favorite) ids.remove(id) else ids.add(id)
                updateListener?.invoke()
            }
        }, false)
        // The returned state is the local one, given before the server has answered.
        return favorite
    }

    override fun toggleFood(id: Int): Boolean = toggle(id)

    override fun isFavorite(id: Int): Boolean = id in ids

    override fun clear() {
        ids.clear()
    }
}
