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
import kotlin.random.Random

class RequestExecutor(
    private val cacheManager: CacheStore,
    private val authorizeService: AuthController?
) {

    private val authListener: zc.a_2 = zc.a_2()

    init {
        authorizeService?.setDisposables(authListener)
    }

    @SuppressLint("CheckResult")
    fun <T : BaseResponse<*>> execute(
        command: Command<T>,
        callback: ResponseCallback<in T>?,
        loadCache: Boolean = true
    ) {
        callback?.onStart()
        vc.c_2
            .c<T> { emitter ->
                run(command, callback, loadCache, emitter)
            }
            .o(nd.a_2.b())
            .i(yc.a_2.a())
            .g { dispatch(it) }
            .l({ onSuccess(it, callback) }, { onError(it, callback) })
    }

    @SuppressLint("CheckResult")
    fun <T : ForeignResponse<*>> executeForeign(
        command: ForeignCommand<T>,
        callback: ResponseCallback<in T>?
    ) {
        callback?.onStart()
        vc.c_2
            .c<T> { emitter ->
                run(command, emitter)
            }
            .o(nd.a_2.b())
            .i(yc.a_2.a())
            .g { dispatchForeign(it) }
            .l({ onSuccess(it, callback) }, { onErrorForeign(it, callback) })
    }

    private fun <T : BaseResponse<*>> run(
        command: Command<T>,
        callback: ResponseCallback<in T>?,
        loadCache: Boolean,
        emitter: vc.d_2<T>
    ) {
        command.setTimestamp(0)
        val cacheKey: String? = command.cacheKey
        if (callback != null && callback.shouldClearCache()) {
            if (cacheKey != null && cacheKey.isNotEmpty()) {
                cacheManager.remove(cacheKey, true)
            }
        }
        var answerCache: T? = null
        if (cacheKey != null && loadCache) {
            val resultClass: Class<T> = command.resultClass
            try {
                answerCache = cacheManager[resultClass, cacheKey]
            } catch (ignored: Exception) {
            }
        }
        val canEmitCache: Boolean = callback?.shouldEmitCache() == true
        if (answerCache != null) {
            if (canEmitCache) {
                emitter.b(answerCache)
            }
            command.setTimestamp(answerCache.timestampLong)
        }
        if (!loadCache) {
            command.setTimestamp(0)
        }
        val answerNetwork: T = try {
            command.execute()
        } catch (e: Exception) {
            Thread.sleep(150)
            emitter.onError(NoInternetException())
            return
        }
        cacheResponse(answerNetwork, command)
        if (answerNetwork.isCache) {
            if (answerCache != null && !canEmitCache) {
                emitter.b(answerCache)
            }
        } else if (answerNetwork.isError) {
            val exception = ResponseErrorMapper.convert(answerNetwork)
            if (exception is WrongAccessKeyException && authorizeService != null) {
                // re-authorize first, then repeat the request or pass the error on
                val authorizeHash = Random.nextInt()
                val sessionId = authorizeService.getSessionId()
                val authorizeData = AuthorizeData(authorizeHash, {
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
                    emitter.onError(exception)
                })
                authorizeService.addAuthorizeData(authorizeData, sessionId)
                authorizeService.ensureAuthorized()
            } else {
                emitter.onError(exception)
            }
        } else {
            emitter.b(answerNetwork)
        }
    }

    private fun <T : ForeignResponse<*>> run(command: ForeignCommand<T>, emitter: vc.d_2<T>) {
        val response: T = try {
            command.execute()
        } catch (e: Exception) {
            println(e)
            Thread.sleep(150)
            emitter.onError(NoInternetException())
            return
        }
        emitter.b(response)
    }

    private fun dispatch(disposable: zc.b_2) {
        authListener.b(disposable)
    }

    private fun dispatchForeign(disposable: zc.b_2) {
        authListener.b(disposable)
    }

    fun resetAuthListener() {
        authListener.d()
    }

    fun clearCache() {
        cacheManager.clear()
    }

    fun removeCacheEntry(cacheKey: String) {
        vc.i_2.b {
            cacheManager.remove(
                cacheKey,
                false
            )
        }
            .f(nd.a_2.b())
            .c()
    }

    private fun <T : BaseResponse<*>> cacheResponse(answerNetwork: T, command: Command<T>) {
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
