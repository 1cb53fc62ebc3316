package app.network

import okhttp3.OkHttpClient

/** Keeps the one OkHttp client whose connection pool and threads every API client shares. */
class HttpClientHolder private constructor() {

    private val client = OkHttpClient()

    fun getClient(): OkHttpClient = client

    companion object {
        val instance = HttpClientHolder()
    }
}
