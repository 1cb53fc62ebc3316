package app.main.dialog

import api.request.VersionAppCommand
import app.android.ext.ResourceUtils
import app.geo.ShortcutHelper
import app.order.LocalizedStrings
import app.order.TimeSync
import app.prefs.PolicyPrefs
import com.foodsoul.data.ws.response.VersionAppResponse
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import dialog.PrivacyPolicyDialog
import network.RequestBuilderImpl
import ru.foodsoul.c7802.R

/**
 * What a fresh start of the main activity does once the settings are loaded: the launcher shortcuts, the privacy
 * consent until it is given, the app version check (an unsupported version gets the forced update dialog from
 * [ErrorHandler]), the server time, the server's translations of the strings, and the chosen location and the
 * client's figures refreshed from the server.
 */
object StartDialogs {

    fun show(activity: MainActivity) {
        ShortcutHelper.setupShortcuts(activity)
        // Asked on every fresh start until PolicyPrefs records acceptance.
        if (!PolicyPrefs.isAccepted) {
            // A dialog's show() does not block. The version check and the loads below start while
            // the consent dialog is still open.
            PrivacyPolicyDialog(activity, ResourceUtils.getString(R.string.politic_privacy_text), false).show()
        }
        val versionCheck = RequestBuilderImpl<VersionAppResponse>()
        versionCheck.bindLifecycle(activity)
        App.instance.appComponent.foodSoulController.execute(VersionAppCommand(), versionCheck, false)
        TimeSync.startSync()
        LocalizedStrings.loadTranslations()
        App.instance.appComponent.locationsUpdater.run {
            onLocationsUpdate()
            onStatisticUpdate()
        }
    }
}
