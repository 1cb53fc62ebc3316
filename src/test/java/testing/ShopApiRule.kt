package testing

import android.os.Looper
import app.network.ApiFactory
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import shopapi.ShopApiServer
import java.time.Instant
import java.time.ZoneOffset
import java.util.TimeZone

/** Runs the shop-API replacement for one test, at about noon, and points the app at it. */
class ShopApiRule : ExternalResource() {

    lateinit var server: ShopApiServer
        private set

    override fun before() {
        // The clock reads about noon (the JVM's time zone is moved), so the branches' hours and pre-order days
        // do not depend on when the tests run
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - Instant.now().atZone(ZoneOffset.UTC).hour)))
        server = ShopApiServer()
        System.setProperty(ApiFactory.API_URL_PROPERTY, server.start())
        // The property is set before the reset, so the next API client points at this server.
        ApiFactory.reset()
    }

    override fun after() {
        // The property is cleared and the client reset, so a later test does not reach this closed
        // server.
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
        // After the timeout this throws IllegalStateException; done is checked after each idle.
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}
