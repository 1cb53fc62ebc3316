package app.concurrent

import com.crashlytics.CrashlyticsManager

/** A Runnable whose failure is reported instead of crashing the thread it runs on. */
abstract class SafeRunnable : Runnable {

    override fun run() {
        try {
            runSafely()
        } catch (e: Throwable) {
            CrashlyticsManager.logThrowable(e)
        }
    }

    abstract fun runSafely()
}
