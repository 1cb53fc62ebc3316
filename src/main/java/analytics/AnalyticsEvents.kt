package analytics

import android.util.Log

/** Analytics events of navigation between the app's sections (written to the log). */
object AnalyticsEvents {

    fun onBrowseMenu() {
        Log.d("AnalyticsEvents", "browse menu")
    }
}
