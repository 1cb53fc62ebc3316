/*
 * Records in its own private preferences file whether the user has accepted the policy. Acceptance
 * is permanent because nothing here resets it.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.time.PrefsDelegates
import com.foodsoul.domain.App

object PolicyPrefs {

    val instance get() = this

    private const val PREFS_NAME = "policy_pref"

    private const val KEY_ACCEPTED = "KEY_1"

    /**
     * The file name is the package name plus PREFS_NAME, opened on first use.
     */
    private val sharedPreferences: SharedPreferences by PrefsDelegates.lazyDelegate {
        val context = App.instance()
        context.getSharedPreferences("${context.packageName}$PREFS_NAME", Context.MODE_PRIVATE)
    }

    val isAccepted: Boolean
        get() = sharedPreferences.getBoolean(KEY_ACCEPTED, false)

    fun accept() {
        sharedPreferences.edit().putBoolean(KEY_ACCEPTED, true).apply()
    }
}
