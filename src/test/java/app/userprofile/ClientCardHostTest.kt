/*
 * Checks that the client card screen draws the signed-in client's id as a scannable image, in the
 * format the card type asks for. Opened from the profile's card row, the code is a QR code. Opened
 * by a route that asks for a barcode, it is a Code 128 barcode. The test runs the real activity
 * under Robolectric against the rule's fake server and waits on each screen with awaitUntil. It
 * then reads the drawn bitmap back through ZXing, so the check covers what a scanner reads rather
 * than the view's state.
 */
package app.userprofile

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.navigation.Screens
import app.prefs.UserPreferences
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.dto.vacancies.ClientCardType
import com.foodsoul.domain.App
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.input
import testing.signIn
import testing.startAtMenu

@RunWith(RobolectricTestRunner::class)
class ClientCardHostTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun drawsTheClientCodeAsTheCardTypeSays() {
        val activity = startAtMenu()
        signIn(api.server)

        // The profile's card row opens the card as a QR code of the client's code
        activity.setCurrentItem(MenuTypeItem.PROFILE, true)
        awaitUntil { activity.currentFragment() is UserProfileFragment && activity.findViewById<View>(R.id.userContent)?.visibility == View.VISIBLE }
        // The expected code is the client's id as decimal text; signIn must have run first, or the
        // client is null and the !! throws.
        val code = UserPreferences.client!!.id.toString()
        // Clicks the third child of the row built for CLIENT_CARD in the profile form, so the test
        // depends on that row's child order.
        input(activity.findViewById(R.id.userForm), TextDataModelName.CLIENT_CARD).getChildAt(2).performClick()
        awaitUntil { activity.currentFragment() is ClientCardHost && activity.currentFragment()?.view != null }
        // For a client with id 42 the decoded text would be "QR_CODE 42".
        assertEquals("QR_CODE $code", decode(activity.currentFragment()!!.requireView().findViewById(R.id.clientCardImage)))

        // A barcode card draws the same code as a barcode
        App.instance.router.exit()
        // exit pops the card screen, so the profile is current again before the next route is
        // pushed.
        awaitUntil { activity.currentFragment() is UserProfileFragment }
        App.instance.router.navigateTo(Screens.clientCard(code, ClientCardType.BARCODE), false)
        // The wait is the assertion here: it polls until the new host draws a CODE_128 image of
        // the same code, so a wrong format fails only by timeout.
        awaitUntil { (activity.currentFragment() as? ClientCardHost)?.view?.let { decode(it.findViewById(R.id.clientCardImage)) } == "CODE_128 $code" }
    }

    /** The format and text that a scanner reads from the image. */
    private fun decode(image: ImageView): String {
        // The cast needs a BitmapDrawable; any other drawable in the view throws a
        // ClassCastException.
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // HybridBinarizer turns the luminance into black and white, and MultiFormatReader tries
        // every format it knows; if it finds none it throws, which fails the test.
        val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        return "${result.barcodeFormat} ${result.text}"
    }
}
