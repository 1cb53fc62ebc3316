/*
 * Wires the app's services by hand. Each field holds one shared instance for the life of the
 * component. Creating the component builds only the context and the basket; the lazy fields are
 * built on first use. Those fields depend on one another: requestExecutor needs cacheStore and
 * authController, and foodSoulController needs the basket, requestExecutor and both repositories.
 * branchDataRepository stands on foodSoulController, specialOfferManager, the basket and the
 * favourites. Each inject overload copies some of these shared instances into its target's fields.
 * Overloads written as "= Unit" leave their target as it is.
 */
package di

import about.AboutFragment
import api.request.AboutRequest
import api.request.FavoriteItemsCommand
import app.address.AddressFragment
import app.address.AddressesListHost
import app.address.ResultBinder
import app.auth.login.LoginFragment
import app.basket.CartManager
import app.developer.settings.DeveloperSettingsFragment
import app.dialogs.BranchDataRepository
import app.dialogs.PayUseCase
import app.main.dialog.ErrorHandler
import app.menu.MenuFragment
import app.newcandidate.NewCandidateFragment
import app.newcandidate.VacanciesHost
import app.newcandidate.VacancyDetailsFragment
import app.order.OrderManager
import app.order.SpecialOfferManager
import app.orders.OrderDetailsFragment
import app.orders.OrderHistoryHost
import app.sales.SalesFragment
import app.session.FoodSoulController
import app.userprofile.UserProfileFragment
import basket.BasketFragment
import feedback.view.FeedbackFragment
import locations.LocationListFragment
import locations.LocationsFragment
import notifications.NotificationsFragment
import order.process.ProcessOrderFragment
import order.tracking.PollingOrderTracker
import pickup.PickUpHost
import pickup.PickUpMapHost
import searchlocation.SearchLocationFragment
import webpayment.WebPaymentFragment

/**
 * The app's object graph, written by hand: builds each service once from [AppModule] and
 * [RepositoryModule] and sets the @Inject fields of the classes that call inject(this).
 */
class AppComponent(
    appModule: AppModule,
    repositoryModule: RepositoryModule = RepositoryModule(),
) {

    /**
     * Eager: taken once at construction and passed into most of the providers below.
     */
    private val context = appModule.provideContext()
    private val appExecutors by lazy { appModule.provideAppExecutors() }
    private val cacheStore by lazy { appModule.provideCacheStore(context) }
    private val authController by lazy { appModule.provideAuthController(context) }
    private val requestExecutor by lazy { appModule.provideRequestExecutor(cacheStore, authController) }
    private val specialOfferChecker by lazy { appModule.provideSpecialOfferChecker(requestExecutor) }
    private val vacancyRepository by lazy { repositoryModule.provideVacancyRepository(requestExecutor) }
    private val favoriteRepository by lazy {
        repositoryModule.provideFavoriteRepository(context, requestExecutor, FavoriteItemsCommand())
    }
    /**
     * Public and lazy. Reading it first builds foodSoulController, and through it the request
     * chain, if they do not exist yet.
     */
    val locationsUpdater by lazy { appModule.provideLocationsUpdater(foodSoulController, appExecutors) }
    /**
     * The lambda reads basket only when it first runs. Nothing lazy is touched during
     * construction, so the eager basket field below is set by then.
     */
    private val specialOfferManager by lazy { SpecialOfferManager(context, basket, specialOfferChecker) }
    private val branchDataRepository by lazy {
        BranchDataRepository(foodSoulController, specialOfferManager, basket, favoriteRepository)
    }
    /**
     * BasketFragment and ProcessOrderFragment get this same instance.
     */
    private val orderManager by lazy { OrderManager() }
    private val payUseCase by lazy { PayUseCase(foodSoulController) }

    /**
     * Built with the component, unlike the lazy services around it.
     */
    val basket: CartManager = appModule.provideBasket()

    /**
     * The same instance is given to PollingOrderTracker and passed into locationsUpdater,
     * branchDataRepository and payUseCase.
     */
    val foodSoulController: FoodSoulController by lazy {
        appModule.provideFoodSoulController(context, basket, requestExecutor, favoriteRepository, vacancyRepository)
    }

    fun inject(fragment: AboutFragment) {
        fragment.aboutCommand = AboutRequest()
    }

    fun inject(fragment: AddressFragment) = Unit

    /**
     * Sets no fields. It hands the host and branchDataRepository to ResultBinder.bindListener and
     * returns whatever that call returns.
     */
    fun inject(fragment: AddressesListHost) = ResultBinder.bindListener(fragment, branchDataRepository)

    fun inject(fragment: BasketFragment) {
        fragment.orderManager = orderManager
        fragment.specialOfferManager = specialOfferManager
        fragment.specialOfferChecker = specialOfferChecker
    }

    fun inject(fragment: DeveloperSettingsFragment) = Unit

    fun inject(fragment: FeedbackFragment) = Unit

    fun inject(fragment: LocationListFragment) {
        fragment.branchUseCase = branchDataRepository
    }

    fun inject(fragment: LocationsFragment) {
        fragment.locationsUpdater = locationsUpdater
    }

    fun inject(fragment: LoginFragment) = Unit

    fun inject(fragment: MenuFragment) {
        fragment.favoriteRepository = favoriteRepository
        fragment.specialOfferManager = specialOfferManager
        fragment.branchUseCase = branchDataRepository
    }

    fun inject(fragment: NewCandidateFragment) = Unit

    fun inject(fragment: NotificationsFragment) = Unit

    fun inject(fragment: OrderDetailsFragment) {
        fragment.branchUseCase = branchDataRepository
        fragment.payUseCase = payUseCase
    }

    fun inject(fragment: OrderHistoryHost) {
        fragment.payUseCase = payUseCase
    }

    /**
     * The tracker gets the component's own context, the one taken from AppModule.
     */
    fun inject(tracker: PollingOrderTracker) {
        tracker.foodSoulController = foodSoulController
        tracker.context = context
    }

    fun inject(fragment: PickUpHost) {
        fragment.branchUseCase = branchDataRepository
    }

    fun inject(fragment: PickUpMapHost) {
        fragment.branchUseCase = branchDataRepository
    }

    fun inject(fragment: ProcessOrderFragment) {
        fragment.orderManager = orderManager
        fragment.payUseCase = payUseCase
    }

    fun inject(fragment: SalesFragment) = Unit

    fun inject(fragment: SearchLocationFragment) = Unit

    fun inject(fragment: UserProfileFragment) = Unit

    fun inject(fragment: VacanciesHost) {
        fragment.vacancyRepository = vacancyRepository
    }

    fun inject(fragment: VacancyDetailsFragment) {
        fragment.vacancyRepository = vacancyRepository
    }

    fun inject(fragment: WebPaymentFragment) = Unit

    /**
     * A handler's basket is set only when this is called on it.
     */
    fun inject(handler: ErrorHandler) {
        handler.basket = basket
    }
}
