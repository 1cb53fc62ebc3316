/*
 * Runs real commands through a RequestExecutor built from a DiskCache and an AuthController,
 * against the shop-API replacement, and waits for the callbacks with idleUntil. One test stores
 * the settings answer. Another retries after the server refuses the stored access token. A third
 * gets a cacheable answer first from the cache and then from the server.
 */
package app.network2

import api.request.SettingsCommand
import api.request.TranslateCommand
import app.cache.DiskCache
import app.prefs.SettingsPreferences
import auth.AuthController
import com.foodsoul.data.ws.response.SettingsResponse
import com.foodsoul.data.ws.response.TranslateResponse
import com.foodsoul.domain.App
import network.RequestBuilderImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.ShopApiRule
import testing.idleUntil

/** Commands run through RequestExecutor against the shop-API replacement. */
@RunWith(RobolectricTestRunner::class)
class RequestExecutorTest {

    @get:Rule
    val api = ShopApiRule()

    /**
     * Fails the test on any error, so callers always get a non-null response.
     */
    private fun loadSettings(executor: RequestExecutor): SettingsResponse {
        var result: SettingsResponse? = null
        var error: Throwable? = null
        executor.execute(SettingsCommand(), RequestBuilderImpl<SettingsResponse>().apply {
            onSuccess { result = it }
            onError { error = it }
        })
        idleUntil { result != null || error != null }
        assertNull(error)
        return result!!
    }

    @Test
    fun settingsAreStoredInThePreferences() {
        SettingsPreferences.setAccessToken(null)
        val executor = RequestExecutor(DiskCache(App.instance), AuthController(App.instance))

        val response = loadSettings(executor)

        assertEquals("E53935", response.settings?.theme?.colorScheme?.mainColor)
        // Seeing the colour in SettingsPreferences shows the executor stored the answer, not just
        // passed it to the callback.
        assertEquals("E53935", SettingsPreferences.themeSettings?.colorScheme?.mainColor)
    }

    @Test
    fun requestRefusedForItsAccessKeySucceedsAfterReauthorization() {
        // The server does not know this token, so the first settings call is refused.
        SettingsPreferences.setAccessToken("unknown-token")
        val executor = RequestExecutor(DiskCache(App.instance), AuthController(App.instance))

        loadSettings(executor)

        val settingsCalls = api.server.received("settings")
        // Two settings calls: the first with the refused token, the retry with the token from the
        // single authorization call.
        assertEquals(listOf("unknown-token", SettingsPreferences.accessToken), settingsCalls.map { it.header("Token-Access") })
        assertEquals(1, api.server.received("authorization").size)
    }

    @Test
    fun cacheableRequestGetsTheCachedAnswerThenTheChangedOne() {
        val executor = RequestExecutor(DiskCache(App.instance), AuthController(App.instance))
        val answers = mutableListOf<String?>()
        // expected counts answers over the whole test, because answers is shared between the two
        // loads.
        fun loadTranslations(expected: Int) {
            executor.execute(TranslateCommand(), RequestBuilderImpl<TranslateResponse>().apply {
                setCacheable(true)
                onSuccess { answers.add(it.data?.get("general_hide")) }
            })
            idleUntil { answers.size == expected }
        }
        // The first load, with nothing cached, gives one answer without the key.
        loadTranslations(1)

        api.server.translate("general_hide", "Not now")
        // The second load answers twice: the cached copy first, still without the key, then the
        // server's changed answer, for a total of 3.
        loadTranslations(3)

        assertEquals(listOf(null, null, "Not now"), answers)
    }
}
