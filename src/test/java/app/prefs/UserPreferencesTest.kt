package app.prefs

import com.foodsoul.domain.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The client's session as the app reads it when it starts again (this class runs in a JVM of its own). */
@RunWith(RobolectricTestRunner::class)
class UserPreferencesTest {

    @Test
    fun aSessionStoredByAnEarlierRunIsReadBackWhole() {
        // As an earlier run left it: the session of this zone, a token with underscores
        App.instance.getSharedPreferences(App.instance.packageName + "user", 0).edit()
            .putStringSet("KEY_4", setOf("${LocationPrefs.zone}_a1_b2_c3")).commit()
        // Only the zone and the underscore after it are removed. The token keeps its own
        // underscores.
        assertEquals("a1_b2_c3", UserPreferences.sessionToken)
    }
}
