package app.order

import app.cache.CacheStore
import app.cache.DiskCache
import api.request.TimeCommand
import app.network2.RequestExecutor
import app.prefs.LocationPrefs
import network.RequestBuilder
import app.session.FoodSoulController as RequestManager
import app.session.SessionCacheManager
import com.foodsoul.data.ws.response.TimeResponse
import com.foodsoul.domain.App

object TimeSync {

    /**
     * Prevents overlapping time requests; it is reset on both success and error so a later call
     * can sync again.
     */
    private var syncing = false
    /**
     * Stays 0 until a successful response, and falls back to 0 when that response has no data.
     */
    var differenceInTime = 0L
        private set

    private val app by lazy { App.instance }
    private val cacheStore: CacheStore by lazy { DiskCache(app) }
    /**
     * Created lazily on first sync from the app instance and a disk cache, with the remaining
     * arguments passed as null.
     */
    private val syncer: RequestManager by lazy {
        SessionCacheManager(app, null, RequestExecutor(cacheStore, null), null, null)
    }

    fun startSync() {
        // Without a selected city no request is sent and the flag stays false.
        if (LocationPrefs.currentCity == null) {
            return
        }

        if (syncing) {
            return
        }

        syncing = true
        val builder = RequestBuilder<TimeResponse>()
        builder.onSuccess {
            syncing = false
            differenceInTime = it.data?.differenceInTime ?: 0L
        }
        builder.onError { syncing = false }
        syncer.executeCommand(TimeCommand(), builder)
    }
}
