package com.foodsoul.domain

import android.app.Application

/** The application: the entry point the preference stores and services reach the context through. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set

        fun instance(): App = instance
    }
}
