/*
 * Tests FieldValidator on a checkout form built the way the checkout builds it. TextData
 * descriptions become models through PersonalInfoFactory and then views in a TitleListView. Each
 * test types into fields by model name, runs validateAll over the input views with LocationPrefs'
 * phone regex, and compares the single message it returns with a string resource; null means the
 * form passes. Setup picks a country whose phone rule is a mask plus a regex of +7 followed by
 * exactly ten digits, and turns on the shop's phone-mask option, which the phone test also
 * switches off.
 */
package app.order

import androidx.appcompat.app.AppCompatActivity
import app.network.ApiFactory
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.TextDataType
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.settings.RegionalInfo
import com.foodsoul.data.dto.settings.RegionalOptions
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import ru.foodsoul.c7802.R
import testing.ShopApiRule

/** The checks of the checkout form before an order is sent: the first field in error gives the message shown. */
@RunWith(RobolectricTestRunner::class)
class FieldValidatorTest {

    // The strings fetch of LocalizedStrings goes to the local server
    @get:Rule
    val api = ShopApiRule()

    /**
     * JUnit makes a new test instance for each test, so each test gets its own set-up activity to
     * host the form views.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun countryWithPhoneRule() {
        // Texts are "" under Robolectric on purpose; the messages are told apart here
        ShadowBuild.setDevice("device")
        LocationPrefs.setCountry(
            ApiFactory.createGson().fromJson(
                """{"id": 1, "phone_rule": {"mask": "+7 (___) ___-__-__", "regular_expression": "^\\+7\\d{10}$"}}""",
                Country::class.java
            )
        )
        // With the mask option on, the phone test expects the country's regex to be applied to
        // phone fields.
        phoneMask(true)
    }

    private fun phoneMask(on: Boolean) {
        // Each call replaces all the regional settings with ones where only phoneMask is set.
        SettingsPreferences.regionalSettings = RegionalSettings(info = RegionalInfo(options = RegionalOptions(phoneMask = on)))
    }

    /** The form as the checkout builds it from the regional settings' fields. */
    private fun form(vararg fields: TextData) = TitleListView(activity).apply {
        // mapNotNull drops any TextData for which createModel returns null, so such a field never
        // appears in the form.
        setItems(null, fields.mapNotNull { PersonalInfoFactory.createModel(it) })
    }

    /**
     * first() throws if the form has no field with that model name. setText replaces what was
     * typed before, so a test can retype a field.
     */
    private fun TitleListView.type(name: TextDataModelName, text: String) =
        getViews().entries.first { it.key.modelName == name }.value.inputView.getEditView().setText(text)

    /**
     * The first field in error decides the message; null when every field passes.
     */
    private fun TitleListView.error() = FieldValidator().validateAll(getInputViews(), LocationPrefs.getPhoneRegex())

    private fun text(id: Int) = activity.getString(id)

    @Test
    fun blankRequiredFieldGivesItsMessageWhileOptionalOnesMayStayEmpty() {
        val form = form(TextData("client_name", required = true), TextData("comment"))

        // Three spaces count as blank for a required name.
        form.type(TextDataModelName.CLIENT_NAME, "   ")
        assertEquals(text(R.string.auth_error_empty_name), form.error())
        form.type(TextDataModelName.CLIENT_NAME, "Anna")
        // The optional comment was never typed, yet the form passes.
        assertNull(form.error())
    }

    @Test
    fun phoneMustMatchTheCountrysRuleOnceTheMaskIsTakenOff() {
        val form = form(TextData("client_phone", required = true, type = TextDataType.PHONE), TextData("client_name"))

        form.type(TextDataModelName.CLIENT_PHONE, "916123")
        // Six digits cannot make +7 plus ten digits, so the phone message comes back.
        assertEquals(text(R.string.error_incorrect_phone), form.error())
        // typed into the mask "+7 (___) ___-__-__": checked as +79161234567; the rule is for phones only
        form.type(TextDataModelName.CLIENT_PHONE, "9161234567")
        // The name holds digits that would fail the phone rule, which shows that the rule checks
        // only the phone field.
        form.type(TextDataModelName.CLIENT_NAME, "916")
        assertNull(form.error())

        // Without the shop's phone mask option any phone passes
        phoneMask(false)
        // A new form is built after the option is switched off, so its phone field is created
        // without the mask.
        val unmasked = form(TextData("client_phone", required = true, type = TextDataType.PHONE))
        unmasked.type(TextDataModelName.CLIENT_PHONE, "916123")
        // The same six digits that failed above now pass.
        assertNull(unmasked.error())
    }

    @Test
    fun recipientPhoneMayStayEmptyButIsCheckedOnceTyped() {
        val form = form(TextData("recipient_phone"))

        // An empty recipient phone passes, because the field is not required.
        assertNull(form.error())
        form.type(TextDataModelName.RECIPIENT_PHONE, "916")
        // Once something is typed, too short a number gives the error_empty_recipient_phone
        // message.
        assertEquals(text(R.string.error_empty_recipient_phone), form.error())
        form.type(TextDataModelName.RECIPIENT_PHONE, "9161234567")
        assertNull(form.error())
    }

    @Test
    fun senderEmailMustBeAnAddress() {
        val form = form(TextData("sender_email", required = true, type = TextDataType.EMAIL))

        form.type(TextDataModelName.SENDER_EMAIL, "anna@")
        // An address with nothing after the at sign is rejected.
        assertEquals(text(R.string.error_incorrect_email), form.error())
        form.type(TextDataModelName.SENDER_EMAIL, "anna@mail.example")
        assertNull(form.error())
    }

    @Test
    fun theFirstFieldInErrorIsReported() {
        val form = form(
            TextData("client_name", required = true),
            TextData("client_phone", required = true, type = TextDataType.PHONE),
        )

        form.type(TextDataModelName.CLIENT_PHONE, "916")
        // The phone is also wrong here, but the blank required name comes first in the form and is
        // the one reported.
        assertEquals(text(R.string.auth_error_empty_name), form.error())
        form.type(TextDataModelName.CLIENT_NAME, "Anna")
        // Once the name is filled in, the phone error is the first left.
        assertEquals(text(R.string.error_incorrect_phone), form.error())
    }
}
