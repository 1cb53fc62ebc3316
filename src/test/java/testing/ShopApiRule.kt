package testing

import android.os.Looper
import app.network.ApiFactory
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import shopapi.ShopApiServer

/** Runs the shop-API replacement for one test and points the app at it. */
class ShopApiRule : ExternalResource() {

    lateinit var server: ShopApiServer
        private set

    override fun before() {
        server = ShopApiServer()
        System.setProperty(ApiFactory.API_URL_PROPERTY, server.start())
        ApiFactory.reset()
    }

    override fun after() {
        System.clearProperty(ApiFactory.API_URL_PROPERTY)
        ApiFactory.reset()
        server.close()
    }
}

/** Runs the main looper until [done] holds: requests run on Rx's io threads and answer on the main thread. */
fun idleUntil(timeoutMillis: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}
