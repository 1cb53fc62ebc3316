/*
 * Reads dimensions and integers from App.instance.resources and routes every string lookup through
 * LocalizedStrings. Under Robolectric, getStringRes and getStringByName skip LocalizedStrings and
 * return an empty string, while getPluralString still calls it. ResourceUtils only forwards to
 * these top-level functions and also hands out the app's Router, MenuNavigator and AppComponent
 * access.
 */
package app.android.ext

import android.os.Build
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import app.navigation.MenuNavigator
import app.order.LocalizedStrings
import com.foodsoul.domain.App
import di.AppComponent
import router.Router

/**
 * Both DEVICE and PRODUCT must equal "robolectric"; a null PRODUCT is compared as an empty string
 * and so does not match.
 */
val isRobolectric get() = Build.DEVICE == "robolectric" && (Build.PRODUCT ?: "") == "robolectric"

fun getDimenPixelSize(@DimenRes id: Int) = App.instance.resources.getDimensionPixelSize(id)

fun getIntegerRes(@IntegerRes id: Int) = App.instance.resources.getInteger(id)

/**
 * Has no Robolectric check, unlike getStringRes and getStringByName.
 */
fun getPluralString(@StringRes id: Int, quantity: Int, vararg args: Any): String =
    LocalizedStrings.getPluralString(id, quantity, *args)

fun getStringRes(@StringRes resId: Int): String =
    if (isRobolectric) "" else LocalizedStrings.getStringById(resId)

fun getStringByName(resName: String): String =
    if (isRobolectric) "" else LocalizedStrings.getStringByName(resName)

/** The app's resources as the screens read them; strings go through [LocalizedStrings]. */
object ResourceUtils {

    fun getString(@StringRes resId: Int): String = getStringRes(resId)

    fun getStringByName(resName: String): String = app.android.ext.getStringByName(resName)

    fun getInteger(@IntegerRes id: Int): Int = getIntegerRes(id)

    fun getDimenPixels(@DimenRes id: Int): Int = getDimenPixelSize(id)

    fun getPlural(@StringRes id: Int, quantity: Int, vararg args: Any): String =
        getPluralString(id, quantity, *args)

    fun resolveText(@StringRes resId: Int): String = getStringRes(resId)

    // Overload that looks text up by resource name, while getString(Int) looks it up by id.
    fun getString(resName: String): String = getStringByName(resName)

    fun router(): Router = App.instance.router

    fun getRouter(): Router = router()

    fun getNavigator(): MenuNavigator = MenuNavigator
}

/**
 * Despite its name this is a property; it reads App.instance.appComponent on every access.
 */
val getAppComponent: AppComponent
    get() = App.instance.appComponent
