package com.foodsoul.presentation.feature.main.activity

import com.foodsoul.domain.App

/** What the error dialogs do to the main activity: hide its loading overlay, drop the screens opened over the section. */
class MainController(private val activity: MainActivity) {

    fun hideLoading() {
        activity.setLoading(false)
    }

    fun clearStack() {
        App.instance.router.backTo(null)
    }
}
