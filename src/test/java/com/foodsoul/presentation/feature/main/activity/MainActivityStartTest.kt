/*
 * Each test builds MainActivity with Robolectric against ShopApiRule's fake server and waits for
 * the dialogs or fragments its start brings. Dialogs are read through ShadowDialog, and launched
 * intents through the activity's shadow. The helpers pick dialog buttons by index in the app's
 * custom button container, so each assertion depends on the order the buttons are laid out in.
 * Prefs and server settings such as PolicyPrefs.accept() and the minimum version are set before
 * the activity is built, so that its start sees them.
 */
package com.foodsoul.presentation.feature.main.activity

import android.app.Dialog
import android.content.Intent
import android.content.pm.ShortcutManager
import android.view.ViewGroup
import app.menu.MenuFragment
import app.prefs.PolicyPrefs
import app.sales.SalesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.foodsoul.c7802.R
import testing.ShopApiRule
import testing.awaitUntil
import testing.chooseDistrict
import testing.settle

/** What a fresh start shows besides the section: the privacy consent, the forced update, the launcher shortcuts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    @get:Rule
    val api = ShopApiRule()

    @Test
    fun theConsentIsAskedOnceAndRemembered() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits both for a showing dialog and for the version request, so the check runs only
        // after the start has reached the server.
        awaitUntil { shownDialog() != null && api.server.received("version").isNotEmpty() }
        val consent = shownDialog()!!
        // Two buttons: index 0 is "Read" and index 1 is "Agree", as the next comment says.
        assertEquals(2, buttons(consent).childCount)
        // "Read" opens the policy and keeps the question; "Agree" answers it
        buttons(consent).getChildAt(0).performClick()
        // nextStartedActivity takes the intent that "Read" launched off the shadow's queue.
        assertEquals(Intent.ACTION_VIEW, shadowOf(first).nextStartedActivity.action)
        assertTrue(consent.isShowing)
        buttons(consent).getChildAt(1).performClick()
        assertFalse(consent.isShowing)
        assertTrue(PolicyPrefs.isAccepted)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The second start is done once the server has seen its own version request, the second in
        // all.
        awaitUntil { api.server.received("version").size == 2 }
        settle()
        // Shown dialogs still count only the first consent, so the remembered answer kept the
        // second start from asking again.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun anUnsupportedVersionMustBeUpdated() {
        PolicyPrefs.accept()
        // A minimum far above the app's version makes the start demand an update.
        api.server.setMinimumAppVersion("99.0")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitUntil { shownDialog() != null }
        val update = shownDialog()!!
        // The update dialog must not be cancelable, so it cannot be dismissed without updating.
        assertFalse(shadowOf(update).isCancelable)
        // only "Update": it opens the store and the dialog stays
        assertEquals(1, buttons(update).childCount)
        buttons(update).getChildAt(0).performClick()
        // The store link must end with "id=" followed by the app's package name.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("id=" + activity.packageName))
        @Suppress("DEPRECATION")
        update.onBackPressed()
        // Back is ignored because the dialog is not cancelable.
        assertTrue(update.isShowing)
    }

    @Test
    fun aShortcutOpensItsSection() {
        chooseDistrict()
        PolicyPrefs.accept()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitUntil { activity.currentFragment() is MenuFragment }
        val shortcuts = activity.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        // Shortcut ids are "id" followed by the section's name, one each for the menu, sales and
        // order history.
        assertEquals(setOf("idMENU", "idSALE", "idORDER_HISTORY"), shortcuts.map { it.id }.toSet())

        val sale = shortcuts.first { it.id == "idSALE" }.intent
        // A new activity started with the sale shortcut's intent must open on the sales section.
        val sales = Robolectric.buildActivity(MainActivity::class.java, sale).setup().get()
        awaitUntil { sales.currentFragment() is SalesFragment }
    }

    /**
     * Gives the latest dialog only while it is still showing, otherwise null.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun buttons(dialog: Dialog): ViewGroup = dialog.findViewById(R.id.custom_dialog_button_container)
}
