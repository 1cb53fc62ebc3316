package app.push

import android.content.Context
import com.foodsoul.domain.App

/** The device's push-notification token: the last one Firebase Cloud Messaging handed to [PushMessagingService]. */
class PushTokenProvider {

    private val prefs
        get() = App.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val token: String
        get() = prefs.getString(KEY_TOKEN, null).orEmpty()

    fun save(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    private companion object {
        const val PREFS_NAME = "push_prefs"
        const val KEY_TOKEN = "push_token"
    }
}
