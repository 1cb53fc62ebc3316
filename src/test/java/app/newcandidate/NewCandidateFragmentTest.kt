/*
 * Walks from the About screen to sending a job application against the shop-API replacement. After
 * a city is chosen and MainActivity built, it checks About's branch data, then follows More,
 * Vacancies, the first vacancy and its link to NewCandidateFragment. It attaches a gallery photo
 * by answering the pick intent itself and fills the form's TitleListView fields. A send without a
 * name must show a dialog and send nothing. The second send is then read from the server's record
 * as JSON plus a photo part. Each step waits with idleUntil for the next view to exist.
 */
package app.newcandidate

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import about.AboutFragment
import additional.AdditionalHost
import app.time.CalendarProvider
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.chooseFirstCity
import testing.idleUntil
import testing.input
import java.io.FileInputStream
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NewCandidateFragmentTest {

    @get:Rule
    val api = ShopApiRule()

    /**
     * Holds the picked photo file; JUnit deletes it after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun sendsAnApplicationForAVacancyFoundFromTheAboutScreen() {
        chooseFirstCity(api.server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { activity.currentFragment()?.view != null }

        // About: the branch's phone, the hours and the chain's social networks
        activity.setCurrentItem(MenuTypeItem.ABOUT, true)
        idleUntil { (activity.currentFragment() as? AboutFragment)?.view != null }
        val about = activity.currentFragment()!!.requireView()
        // The name is filled in once the branch data arrives, so waiting for it makes the reads
        // below see loaded values.
        idleUntil { about.findViewById<TextView>(R.id.about_name).text.isNotEmpty() }
        assertEquals("Demo Shop", about.findViewById<TextView>(R.id.about_name).text.toString())
        assertEquals("+74951230011", about.findViewById<TextView>(R.id.about_phone).text.toString())
        // One line for each day of the week.
        assertTrue(about.findViewById<TextView>(R.id.about_schedule).text.lines().size == 7)
        assertEquals(4, about.findViewById<LinearLayout>(R.id.about_socials).childCount)

        // More → Vacancies → the first vacancy → Apply
        about.findViewById<View>(R.id.about_more).performClick()
        idleUntil { (activity.currentFragment() as? AdditionalHost)?.view != null }
        activity.currentFragment()!!.requireView().findViewById<View>(R.id.additional_vacancies).performClick()
        idleUntil { (activity.currentFragment() as? VacanciesHost)?.view != null }
        val list = activity.currentFragment()!!.requireView().findViewById<RecyclerView>(R.id.vacancies_list)
        // Both conditions are needed: the adapter can hold items before the first row has a view
        // holder to click.
        idleUntil { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { (activity.currentFragment() as? VacancyDetailsFragment)?.view != null }
        val details = activity.currentFragment()!!.requireView()
        // Waits until the vacancy's details are shown before its link is used.
        idleUntil { details.findViewById<ViewGroup>(R.id.vacancy_details_container).childCount > 0 }
        details.findViewById<View>(R.id.vacancy_details_link).performClick()
        idleUntil { (activity.currentFragment() as? NewCandidateFragment)?.view != null }
        val form = activity.currentFragment()!!.requireView()
        val fields = form.findViewById<ViewGroup>(R.id.new_candidate_fields).getChildAt(0) as TitleListView

        // A photo from the gallery
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With storage granted and no camera, the first button of the avatar dialog starts an
        // ACTION_PICK, as checked below.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        form.findViewById<View>(R.id.new_candidate_avatar).performClick()
        buttons(ShadowDialog.getLatestDialog()).first().performClick()
        // Robolectric records the started intent instead of opening a gallery; the test delivers
        // the result itself.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = folder.newFile("me.png")
        // A 4×4 PNG is written so the picked uri has real image bytes behind it.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo.outputStream())
        val uri = Uri.fromFile(photo)
        // Robolectric's content resolver serves streams registered this way, so the app can read
        // the photo through the uri.
        shadowOf(activity.contentResolver).registerInputStream(uri, FileInputStream(photo))
        // The gallery result carries the photo's uri as its intent data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The preview shows once the photo has been read.
        idleUntil { form.findViewById<View>(R.id.new_candidate_image).visibility == View.VISIBLE }

        // Phone, birthday (the date picker's date), gender and education; no name yet. The choices' labels read
        // empty under Robolectric, so the test writes them in.
        input(fields, TextDataModelName.CANDIDATE_PHONE).getEditView().setText("9161234567")
        // The birthday field's third child opens the date picker; the dialog's first button then
        // confirms the date the picker starts at.
        input(fields, TextDataModelName.CANDIDATE_BIRTHDAY).getChildAt(2).performClick()
        buttons(ShadowDialog.getLatestDialog()).first().performClick()
        // selectSpinnerItem chooses by index; the setText after it only writes a label, with
        // filtering turned off by the false argument.
        fields.selectSpinnerItem(1, TextDataModelName.CANDIDATE_GENDER)
        input(fields, TextDataModelName.CANDIDATE_GENDER).setText("Female", false)
        fields.selectSpinnerItem(3, TextDataModelName.CANDIDATE_EDUCATION)
        input(fields, TextDataModelName.CANDIDATE_EDUCATION).setText("Higher", false)
        val send = form.findViewById<View>(R.id.new_candidate_send)

        // Without a name the app refuses the application with its message
        send.performClick()
        // The refusal is a dialog; the next line checks that no application reached the server.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(api.server.received("vacancies/candidate").isEmpty())
        ShadowDialog.getLatestDialog().dismiss()

        input(fields, TextDataModelName.CANDIDATE_NAME).getEditView().setText("Ivan Petrov")
        send.performClick()
        // Waits both for the request to arrive and for the dialog the app shows after sending.
        idleUntil { api.server.received("vacancies/candidate").isNotEmpty() && ShadowDialog.getLatestDialog()?.isShowing == true }
        val sent = api.server.received("vacancies/candidate").single()
        // The first vacancy in the list is the one with id 1.
        assertEquals("1", sent.json.get("vacancy_id").asString)
        assertEquals("Ivan Petrov", sent.json.get("name").asString)
        // endsWith allows for anything the phone field puts before the typed digits.
        assertTrue(sent.json.get("phone").asString.endsWith("9161234567"))
        // The picker starts at the latest year it allows: applicants are 11 years old at least
        assertTrue(sent.json.get("date_of_birth").asString.startsWith("${CalendarProvider.get()[Calendar.YEAR] - 11}-"))
        // Gender and education are sent as lower-case codes, not the labels written into the
        // fields.
        assertEquals("female", sent.json.get("gender").asString)
        assertEquals("higher", sent.json.get("education").asString)
        // The photo travels as a file part named photo.
        assertTrue(sent.files.containsKey("photo"))
    }

    private fun buttons(dialog: Dialog): List<Button> = buttons(dialog.window!!.decorView)

    /**
     * Collects every Button under the view depth-first, in child order, so first() is the earliest
     * one in the view tree.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
