package callback

/** Receives the stages of one request that RequestExecutor runs. */
interface ResponseCallback<T> {

    /**
     * The first stage, before onSuccess or onError.
     */
    fun onStart()

    fun onSuccess(result: T)

    fun onError(error: Throwable)

    fun shouldClearCache(): Boolean

    fun shouldEmitCache(): Boolean
}
