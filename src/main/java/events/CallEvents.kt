package events

import android.util.Log

/** Analytics event of a phone call started from the app (written to the log). */
object CallEvents {

    fun onPhoneCall() {
        Log.d("CallEvents", "phone call")
    }
}
