package base

import app.android.ext.navigator
import app.android.ext.router
import app.navigation.Screens
import app.toolbar.BackToolbarItem
import app.toolbar.BurgerToolbarItem
import app.toolbar.CityToolbarItem
import com.foodsoul.presentation.base.view.toolbar.FSToolbar

/**
 * The base of the app's section screens: sets up their toolbar (the side-menu button and the city on a
 * root section, back elsewhere).
 */
abstract class BaseFragment : InjectingFragment() {

    /**
     * setToolbar reads this, so setCityVisible must come before that call.
     */
    private var cityVisible = true

    /** Whether the toolbar of a root section shows the current city. */
    fun setCityVisible(visible: Boolean) {
        cityVisible = visible
    }

    fun setToolbar(toolbar: FSToolbar) {
        // An empty back stack of the parent manager marks a root section, which gets the side-menu
        // button and the city. Otherwise the button goes back.
        if (parentFragmentManager.backStackEntryCount == 0) {
            toolbar.setNavigationView(BurgerToolbarItem(context))
            toolbar.setNavigationClickListener { navigator.openMenu() }
            if (cityVisible) {
                val city = CityToolbarItem(context)
                city.setOnClickListener { router().navigateTo(Screens.location(), false) }
                toolbar.addRightView(city)
            }
        } else {
            toolbar.setNavigationView(BackToolbarItem(context))
            toolbar.setNavigationClickListener { router().exit() }
        }
    }

    fun initToolbar(toolbar: FSToolbar) = setToolbar(toolbar)

    fun setupToolbar(toolbar: FSToolbar) = setToolbar(toolbar)
}
