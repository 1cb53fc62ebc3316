package app.network2

import api.request.SettingsCommand
import app.cache.DiskCache
import app.prefs.SettingsPreferences
import auth.AuthController
import com.foodsoul.data.ws.response.SettingsResponse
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
        assertEquals("E53935", SettingsPreferences.themeSettings?.colorScheme?.mainColor)
    }

    @Test
    fun requestRefusedForItsAccessKeySucceedsAfterReauthorization() {
        SettingsPreferences.setAccessToken("unknown-token")
        val executor = RequestExecutor(DiskCache(App.instance), AuthController(App.instance))

        loadSettings(executor)

        val settingsCalls = api.server.received("settings")
        assertEquals(listOf("unknown-token", SettingsPreferences.accessToken), settingsCalls.map { it.header("Token-Access") })
        assertEquals(1, api.server.received("authorization").size)
    }
}
