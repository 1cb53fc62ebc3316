package app.order

import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil

/**
 * The server's translations replace the built-in strings. Under Robolectric the screens' getStringRes answers ""
 * on purpose, so the texts are read where every screen gets them: LocalizedStrings.
 */
@RunWith(RobolectricTestRunner::class)
class LocalizedStringsTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun theServersTranslationsReplaceTheBuiltInStrings() {
        // Only these two keys are translated; general_close keeps its built-in text.
        api.server.translate("general_hide", "Not now")
        api.server.translate("plurals_positions_one", "%d item")

        // the start fetches them; a cached copy applies at once and the server's answer from the next fetch
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Retried until a fetched copy is loaded, because the start's first application may be the
        // cached one.
        awaitUntil {
            LocalizedStrings.loadTranslations()
            LocalizedStrings.getStringById(R.string.general_hide) == "Not now"
        }
        // Every form is looked up through the zero id. A count of 1 takes the server's "one" form;
        // 5 falls back to the built-in form.
        assertEquals("1 item", LocalizedStrings.getPluralString(R.string.plurals_positions_zero, 1, 1))
        assertEquals("5 positions", LocalizedStrings.getPluralString(R.string.plurals_positions_zero, 5, 5))
        assertEquals("Close", LocalizedStrings.getStringById(R.string.general_close))
    }
}
