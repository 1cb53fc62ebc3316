/*
 * Runs API commands on an io thread and hands results to a ResponseCallback on the main thread.
 * execute checks the cache entry under the command's cacheKey, may emit the cached copy, runs the
 * command, stores fresh successful answers and turns error answers into exceptions. A wrong access
 * key registers a retry with the AuthController and asks it to authorize before the request
 * repeats. executeForeign skips cache and auth handling. Every subscription joins one
 * CompositeDisposable, which is also handed to the controller and is cleared by cancelRequests.
 */
package app.network2

import android.annotation.SuppressLint
import api.request.Command
import api.request.ForeignCommand
import app.cache.CacheStore
import auth.AuthController
import auth.AuthorizeData
import callback.ResponseCallback
import com.foodsoul.data.ws.response.BaseResponse
import com.foodsoul.data.ws.response.ForeignResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.domain.exception.WrongAccessKeyException
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random

class RequestExecutor(
    private val cacheManager: CacheStore,
    private val authorizeService: AuthController?
) {

    /**
     * Tracks every in-flight request subscription so that cancelRequests can dispose them
     * together.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    init {
        authorizeService?.attachDisposables(subscriptions)
    }

    @SuppressLint("CheckResult")
    fun <T : BaseResponse<*>> execute(
        command: Command<T>,
        callback: ResponseCallback<in T>?,
        loadCache: Boolean = true
    ) {
        // onStart runs on the calling thread, before anything is subscribed.
        callback?.onStart()
        Observable
            .create<T> { emitter ->
                run(command, callback, loadCache, emitter)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dispatch(it) }
            .subscribe({ onSuccess(it, callback) }, { onError(it, callback) })
    }

    @SuppressLint("CheckResult")
    fun <T : ForeignResponse<*>> executeForeign(
        command: ForeignCommand<T>,
        callback: ResponseCallback<in T>?
    ) {
        callback?.onStart()
        Observable
            .create<T> { emitter ->
                run(command, emitter)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { dispatchForeign(it) }
            .subscribe({ onSuccess(it, callback) }, { onErrorForeign(it, callback) })
    }

    private fun <T : BaseResponse<*>> run(
        command: Command<T>,
        callback: ResponseCallback<in T>?,
        loadCache: Boolean,
        emitter: ObservableEmitter<T>
    ) {
        // Zero means no cached version is known. It is raised below only when a cached copy was
        // read.
        command.timestamp = 0
        val cacheKey: String? = command.cacheKey
        if (callback != null && callback.shouldClearCache()) {
            if (cacheKey != null && cacheKey.isNotEmpty()) {
                cacheManager.remove(cacheKey, true)
            }
        }
        var answerCache: T? = null
        // A failed cache read is swallowed and treated like a miss.
        if (cacheKey != null && loadCache) {
            val resultClass: Class<T> = command.resultClass
            try {
                answerCache = cacheManager[resultClass, cacheKey]
            } catch (ignored: Exception) {
            }
        }
        // If the callback wants cache, the cached copy is emitted before the network call, so
        // onSuccess can fire twice: first with the cache, then with fresh data.
        val canEmitCache: Boolean = callback?.shouldEmitCache() == true
        if (answerCache != null) {
            if (canEmitCache) {
                emitter.onNext(answerCache)
            }
            // The command carries the cached copy's timestamp into execute.
            command.timestamp = answerCache.timestampLong
        }
        if (!loadCache) {
            command.timestamp = 0
        }
        val answerNetwork: T = try {
            command.execute()
        } catch (e: Exception) {
            // Any exception from execute becomes NoInternetException after a 150 ms pause on the
            // io thread.
            Thread.sleep(150)
            emitter.onError(NoInternetException())
            return
        }
        cacheResponse(answerNetwork, command)
        // For an isCache answer, the cached copy stands in as the result. It is emitted only if it
        // was not already emitted above, so the callback sees it once. With no cached copy,
        // nothing is emitted.
        if (answerNetwork.isCache) {
            if (answerCache != null && !canEmitCache) {
                emitter.onNext(answerCache)
            }
        } else if (answerNetwork.isError) {
            val exception = ResponseErrorMapper.convert(answerNetwork)
            if (exception is WrongAccessKeyException && authorizeService != null) {
                // re-authorize first, then repeat the request or pass the error on
                val authorizeHash = Random.nextInt()
                val sessionId = authorizeService.sessionId
                val authorizeData = AuthorizeData(authorizeHash, {
                    // On success the request restarts as a new execute, with its own subscription
                    // and a second onStart call. This emitter emits nothing more.
                    execute(command, callback, loadCache)
                    authorizeService.removeAuthorizeData(
                        authorizeHash,
                        sessionId
                    )
                }, {
                    authorizeService.removeAuthorizeData(
                        authorizeHash,
                        sessionId
                    )
                    // On failure, the original access-key exception reaches the callback.
                    emitter.onError(exception)
                })
                authorizeService.addAuthorizeData(authorizeData, sessionId)
                // The entry is added before ensureAuthorized, so it already exists when
                // authorization ends.
                authorizeService.ensureAuthorized()
            } else {
                emitter.onError(exception)
            }
        } else {
            // This is fresh data, and cacheResponse has already stored it.
            emitter.onNext(answerNetwork)
        }
    }

    private fun <T : ForeignResponse<*>> run(command: ForeignCommand<T>, emitter: ObservableEmitter<T>) {
        val response: T = try {
            command.execute()
        } catch (e: Exception) {
            // This path matches execute's failure handling. A response is passed on without error
            // mapping or caching.
            println(e)
            Thread.sleep(150)
            emitter.onError(NoInternetException())
            return
        }
        emitter.onNext(response)
    }

    private fun dispatch(disposable: Disposable) {
        subscriptions.add(disposable)
    }

    private fun dispatchForeign(disposable: Disposable) {
        subscriptions.add(disposable)
    }

    /**
     * clear disposes every tracked subscription but leaves the container usable, so later requests
     * still work. Their callbacks get nothing further.
     */
    fun cancelRequests() {
        subscriptions.clear()
    }

    fun clearCache() {
        cacheManager.clear()
    }

    fun removeCacheEntry(cacheKey: String) {
        // Removal runs on an io thread and is not tracked, so cancelRequests does not stop it.
        Completable.fromAction {
            cacheManager.remove(
                cacheKey,
                false
            )
        }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun <T : BaseResponse<*>> cacheResponse(answerNetwork: T, command: Command<T>) {
        // Only fresh, non-error answers are stored. A command with a null cacheKey is never
        // cached.
        if (!answerNetwork.isCache && !answerNetwork.isError) {
            val cacheKey: String? = command.cacheKey
            if (cacheKey != null) {
                cacheManager.put(answerNetwork, cacheKey)
            }
        }
    }

    private fun <T> onSuccess(result: T, callback: ResponseCallback<in T>?) {
        callback?.onSuccess(result)
    }

    private fun onError(
        error: Throwable,
        callback: ResponseCallback<*>?
    ) {
        callback?.onError(error)
    }


    private fun onErrorForeign(error: Throwable, callback: ResponseCallback<*>?) {
        callback?.onError(error)
    }
}
