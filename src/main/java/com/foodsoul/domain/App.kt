package com.foodsoul.domain

import analytics.GoogleAnalyticsSettingsTracker
import analytics2.AnalyticsTracker
import analytics2.YandexAnalyticsTracker
import android.app.Application
import app.basket.CartManager
import app.basket.CrashRecoveryHandler
import app.prefs.BasketPrefs
import di.AppComponent
import di.AppModule
import router.Router

/** The application: the entry point the preference stores and services reach the context through. */
class App : Application() {

    /** The app's object graph: the services and the @Inject fields of the screens. */
    lateinit var appComponent: AppComponent
        private set

    /** The router the screens navigate with; the main activity attaches its navigator to it. */
    val router = Router()

    /** The analytics services the app reports to. */
    val analyticsTrackers: List<AnalyticsTracker> = listOf(GoogleAnalyticsSettingsTracker(), YandexAnalyticsTracker())

    override fun onCreate() {
        super.onCreate()
        // Set first, because the preference stores reach the context through instance, and
        // BasketPrefs is read below.
        instance = this
        // Installed before the rest of startup, so crashes during it are handled too.
        Thread.setDefaultUncaughtExceptionHandler(CrashRecoveryHandler(this))
        val basket = CartManager()
        // Restored before the component is built, so the component receives the basket with its
        // saved contents. With no saved basket, it starts empty.
        BasketPrefs.getBasket()?.let { basket.restoreCart(it) }
        // Reading appComponent before this line throws, since it is lateinit.
        appComponent = AppComponent(AppModule(this, basket))
        analyticsTrackers.forEach { it.init(this) }
    }

    fun appComponent(): AppComponent = appComponent

    companion object {
        lateinit var instance: App
            private set

        fun instance(): App = instance
    }
}
