/*
 * Inflates the sign-in layout and returns its root together with the toolbar and the LoginView,
 * each found once by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.auth.login.LoginView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import ru.foodsoul.c7802.R

/** View binding of res/layout/login.xml: the phone sign-in screen. */
class LoginBinding private constructor(
    val root: View,
    val loginToolbar: FSToolbar,
    val loginView: LoginView,
) {

    companion object {

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LoginBinding {
            // The parent is passed only so the layout params resolve against it; the view is
            // attached, if at all, on the next line.
            val root = inflater.inflate(R.layout.login, parent, false)
            if (attachToParent) parent?.addView(root)
            return LoginBinding(root, root.findViewById(R.id.loginToolbar), root.findViewById(R.id.loginView))
        }
    }
}
