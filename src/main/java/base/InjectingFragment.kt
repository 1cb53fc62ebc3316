package base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import app.basket.CartManager
import app.feedback3.CurrentItemSetter
import app.feedback3.DoneCallback
import app.session.FoodSoulController
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import di.AppComponent

/**
 * The base of the app's screens: fills their @Inject fields through one of the inject hooks and gives
 * them the request controller, the cart and the main activity with its sections.
 */
abstract class InjectingFragment : Fragment() {

    /** The request controller; the other accessors below are the names screens reach it by. */
    val controller: FoodSoulController
        get() = App.instance.appComponent.foodSoulController

    val foodSoulController: FoodSoulController
        get() = controller

    val executor: FoodSoulController
        get() = controller

    val basket: CartManager
        get() = App.instance.appComponent.basket

    /**
     * This is null when detached or when another activity hosts the screen.
     */
    val mainActivity: MainActivity?
        get() = activity as? MainActivity

    /** The main activity's section switcher. */
    val currentItemSetter: CurrentItemSetter?
        get() = activity as? CurrentItemSetter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val component = App.instance.appComponent
        injectDependencies(component)
        inject(component)
        injectComponent(component)
    }

    /** The attached context; the application when the screen is not attached. */
    override fun getContext(): Context = super.getContext() ?: App.instance

    open fun injectDependencies(appComponent: AppComponent) {}

    open fun inject(appComponent: AppComponent) {}

    open fun injectComponent(appComponent: AppComponent) {}

    /** Called by screens once their views are created; nothing to do here. */
    open fun initViews() {}

    fun requestExecutor(): FoodSoulController = controller

    fun requestManager(): FoodSoulController = controller

    fun requestController(): FoodSoulController = controller

    fun getRequestController(): FoodSoulController = controller

    fun cart(): CartManager = basket

    fun getCart(): CartManager = basket

    fun getCartManager(): CartManager = basket

    fun menuController(): CurrentItemSetter? = currentItemSetter

    fun mainMenu(): CurrentItemSetter? = currentItemSetter

    fun getItemSetter(): CurrentItemSetter? = currentItemSetter

    /**
     * This is null when the activity does not implement DoneCallback.
     */
    fun loadingController(): DoneCallback? = activity as? DoneCallback

    /**
     * This throws IllegalStateException when the screen is not attached.
     */
    fun hostActivity(): Activity = requireActivity()

    fun findActivity(): Activity? = activity

    /**
     * With no app to handle the intent, nothing launches and the user sees nothing. The error only
     * goes to Crashlytics.
     */
    fun launchIntent(intent: Intent, launcher: ActivityResultLauncher<Intent>) {
        try {
            launcher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
        }
    }
}
