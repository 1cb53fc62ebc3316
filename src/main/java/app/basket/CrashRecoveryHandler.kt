/*
 * Decides what happens to an uncaught exception. If the exception message contains one of the
 * listed source strings, it logs the throwable, starts the main screen and ends the process with
 * status 2. Any other crash goes to the handler that was the default when this object was created.
 */
package app.basket

import android.app.Application
import com.crashlytics.CrashlyticsManager
import com.foodsoul.presentation.feature.main.activity.MainActivity
import kotlin.system.exitProcess

class CrashRecoveryHandler(private val application: Application) :
	Thread.UncaughtExceptionHandler {
	
	/**
	 * Read once, at construction. If it is null, crashes that match no source are not passed on to
	 * any handler.
	 */
	private val defaultHandler: Thread.UncaughtExceptionHandler? =
		Thread.getDefaultUncaughtExceptionHandler()
	private val ignoredSources: List<String> =
		listOf("v4.provider.FontsContractCompat", "com.yandex.metrica")
	
	override fun uncaughtException(thread: Thread, throwable: Throwable) {
		throwable.printStackTrace()
		
		val message = throwable.message ?: ""
		// Only the message text is checked. A null message becomes an empty string, so it matches
		// no source.
		val isSourceProcess = ignoredSources.any { message.contains(it) }
		
		// Crashes coming from the known sources restart the main screen instead of killing the app silently
		if (isSourceProcess) {
			CrashlyticsManager.logThrowable(throwable)
			MainActivity.start(application)
			exitProcess(2)
		} else {
			defaultHandler?.uncaughtException(thread, throwable)
		}
	}
}
