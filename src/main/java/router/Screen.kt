package router

import android.content.Context
import androidx.fragment.app.Fragment

/** A screen the router can open: its [key] (also the fragment tag) and how its fragment is made. */
class Screen(
    val key: String,
    createFragment: (Context) -> Fragment,
) {

    private val creator = createFragment

    val tag: String
        get() = key

    fun createFragment(context: Context): Fragment = creator(context)
}
