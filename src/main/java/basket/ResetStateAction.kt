/*
 * Navigates the app router to the menu screen when invoked.
 */
package basket

import app.android.ext.ResourceUtils
import app.navigation.Screens

internal object ResetStateAction : () -> Unit {
	override fun invoke() {
		ResourceUtils.getRouter().navigateTo(Screens.menu(), false)
	}
}
