package safetynet

import android.content.Context

/**
 * Stand-in for the SafetyNet attestation client of Google Play services, which cannot run here:
 * it answers as a device without Play services does, with no attestation and an error.
 */
object SafetyNetClient {

    private const val NO_SERVICES = "Google Play services are not available"

    private var pendingError: String? = null
    private var listener: ((jws: String?, error: String?) -> Unit)? = null

    fun checkServicesAndAttest(context: Context) {
        pendingError = NO_SERVICES
        deliver()
    }

    fun setResultListener(listener: (jws: String?, error: String?) -> Unit) {
        this.listener = listener
        deliver()
    }

    private fun deliver() {
        val error = pendingError ?: return
        val target = listener ?: return
        pendingError = null
        target(null, error)
    }
}
