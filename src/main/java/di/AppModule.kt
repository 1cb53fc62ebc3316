/*
 * Builds the app-wide objects from a few inputs. A Context feeds AuthController and the disk
 * cache. Those two feed the RequestExecutor, which in turn feeds the offer checker, the
 * repositories and the session controller. The controller and executors build the
 * LocationsUpdater. The cart passed to the constructor is shared: provideBasket and
 * provideLocationsUpdater both use that instance.
 */
package di

import android.content.Context
import app.basket.CartManager
import app.cache.CacheStore
import app.cache.DiskCache
import app.geo.AppExecutors
import app.network2.RequestExecutor
import app.order.SpecialOfferChecker
import app.session.FoodSoulController
import app.session.SessionCacheManager
import auth.AuthController
import auth.LocationsUpdater
import com.foodsoul.domain.App
import favorites.FavoriteRepository
import vacancies.VacancyRepository

/**
 * This is an application scope module.
 */
class AppModule(
    private val application: App,
    private val basket: CartManager
) {

    fun provideContext(): Context {
        return application.applicationContext
    }

    /**
     * Each call returns a new AppExecutors, so callers needing one shared instance must hold it
     * themselves.
     */
    fun provideAppExecutors(): AppExecutors {
        return AppExecutors()
    }

    fun provideSpecialOfferChecker(requestExecutor: RequestExecutor): SpecialOfferChecker {
        return SpecialOfferChecker(requestExecutor)
    }

    fun provideLocationsUpdater(
        controller: FoodSoulController,
        appExecutors: AppExecutors
    ): LocationsUpdater {
        // Uses the module's own cart rather than a parameter, so it always gets the constructor
        // instance.
        return LocationsUpdater(
            controller,
            appExecutors,
            basket
        )
    }

    fun provideRequestExecutor(cacheStore: CacheStore, authController: AuthController): RequestExecutor {
        return RequestExecutor(cacheStore, authController)
    }

    fun provideAuthController(context: Context): AuthController {
        return AuthController(context)
    }

    fun provideBasket(): CartManager {
        return basket
    }

    /**
     * Each call creates a new DiskCache over the given context.
     */
    fun provideCacheStore(context: Context): CacheStore {
        return DiskCache(context)
    }

    fun provideFoodSoulController(
        context: Context,
        basket: CartManager,
        requestExecutor: RequestExecutor,
        favoriteRepository: FavoriteRepository,
        vacancyRepository: VacancyRepository
    ): FoodSoulController {
        // SessionCacheManager is the FoodSoulController; its cart comes from the argument, not
        // from the module field.
        return SessionCacheManager(context, basket, requestExecutor, favoriteRepository, vacancyRepository)
    }


}
