package app.android.ext

import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.chooseFirstCity

/** A message is not shown twice at once, and shows again once the screen that showed it is gone. */
@RunWith(RobolectricTestRunner::class)
class DialogExtTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun aMessageLeftShowingByADestroyedScreenShowsAgain() {
        chooseFirstCity(api.server)
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Counted from here, since starting the activity may already have shown dialogs.
        val shown = ShadowDialog.getShownDialogs().size
        first.get().showMessageDialog(R.string.basket_order_added_to)
        first.get().showMessageDialog(R.string.basket_order_added_to)
        // The second call is dropped while the same message still shows: one more dialog, not two.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)

        // The screen is turned: it goes with its dialog, no dismiss is called
        first.pause().stop().destroy()
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shownAgain = ShadowDialog.getShownDialogs().size
        second.showMessageDialog(R.string.basket_order_added_to)
        // The message went with the destroyed activity without a dismiss, yet it still shows on
        // the new one: one more dialog.
        assertEquals(shownAgain + 1, ShadowDialog.getShownDialogs().size)
    }
}
