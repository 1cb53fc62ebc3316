package com.foodsoul.presentation.feature.user.view

import app.ui.widget.InputCallbacks
import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.Gender
import com.foodsoul.presentation.base.view.toolbar.FSToolbar

/** The profile screen's view: shows the client, edits it, and tells the screen what the user asks for. */
interface IUserView : InputCallbacks {

    val toolbar: FSToolbar?

    fun setOnSaveListener(listener: (name: String, birthday: String?, gender: Gender?) -> Unit)

    fun setOnRetryListener(listener: () -> Unit)

    fun setOnDeleteListener(listener: () -> Unit)

    fun setOnLogoutListener(listener: () -> Unit)

    fun showClient(client: Client?)

    fun onUpdateError()

    fun onUpdateSuccess()
}
