/*
 * Publishes and withdraws the launcher's dynamic shortcuts on API 25 (Android 7.1) and later, and
 * does nothing on older versions. setupShortcuts replaces the dynamic list with three entries:
 * menu, sales and order history. Each entry opens MainActivity with the item name and a shortcut
 * flag as extras. clearShortcuts removes the dynamic list and disables the same three ids, which
 * getShortcutIds rebuilds from the same "id" prefix. The public methods check the SDK version so
 * the TargetApi-marked helpers run only where ShortcutManager exists.
 */
package app.geo

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.core.content.ContextCompat
import app.android.ext.ActivityFieldIcons
import app.android.ext.ResourceUtils
import app.android.ext.getThemedDrawable
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.presentation.feature.main.activity.MainActivity
import ru.foodsoul.c7802.R

object ShortcutHelper {

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun addDynamicShortcuts(context: Context) {
        // The first entry's title and icon come from the saved field of activity, so they follow
        // SettingsPreferences.fieldOfActivity.
        val list = mutableListOf<ShortcutInfo>()

        // add dynamic shortcuts
        list.add(
            createShortcut(
                context,
                ActivityFieldIcons.getTitleRes(SettingsPreferences.fieldOfActivity),
                ActivityFieldIcons.getIconRes(SettingsPreferences.fieldOfActivity, false),
                MenuTypeItem.MENU
            )
        )
        list.add(createShortcut(context, R.string.title_sales, R.drawable.side_sale, MenuTypeItem.SALE))
        list.add(createShortcut(context, R.string.title_order_history, R.drawable.side_history, MenuTypeItem.ORDER_HISTORY))

        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // Assigning dynamicShortcuts replaces any earlier list, so calling setup again does not
        // duplicate entries. A null service leaves shortcuts unchanged.
        shortcutManager?.dynamicShortcuts = list
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createShortcut(context: Context, title: Int, icon: Int, menuTypeItem: MenuTypeItem): ShortcutInfo {
        // The id is "id" plus the enum name, e.g. idSALE, and must match getShortcutIds for
        // clearing to disable it. An empty string from ResourceUtils makes the label fall back to
        // the context's own string.
        return ShortcutInfo.Builder(context, "id" + menuTypeItem.name)
            .setShortLabel(ResourceUtils.getString(title).ifEmpty { context.getString(title) })
            .setIntent(createIntent(context, menuTypeItem))
            .setIcon(createIcon(context, icon))
            .build()
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createIcon(context: Context, icon: Int): Icon {
        var drawable = context.getThemedDrawable(icon)
        if (drawable == null) {
            // If the themed drawable is missing, the app icon is used instead. The !! throws if
            // that icon is also absent.
            drawable = ContextCompat.getDrawable(context, R.mipmap.ic_icon)!!
        }
        val bitmap = BitmapUtils.makeRoundIcon(context, drawable)
        return Icon.createWithBitmap(bitmap)
    }

    private fun createIntent(context: Context, menuTypeItem: MenuTypeItem): Intent {
        val intent = Intent(context, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        // The extra carries the enum name, e.g. ORDER_HISTORY, not its ordinal.
        intent.putExtra("EXTRA_TYPE_ITEM", menuTypeItem.name)
        intent.putExtra("EXTRA_IS_SHORT_CUT", true)
        return intent
    }

    private fun getShortcutIds(): List<String> {
        return ArrayList<String>().apply {
            add("id" + MenuTypeItem.MENU.name)
            add("id" + MenuTypeItem.SALE.name)
            add("id" + MenuTypeItem.ORDER_HISTORY.name)
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun removeShortcuts(context: Context) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // Removing dynamic shortcuts leaves pinned copies in place, so the same ids are also
        // disabled to stop pinned ones from working.
        shortcutManager?.removeAllDynamicShortcuts()
        val ids = getShortcutIds()
        shortcutManager?.disableShortcuts(ids)
    }

    fun setupShortcuts(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            addDynamicShortcuts(context)
        }
    }

    fun clearShortcuts(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            removeShortcuts(context)
        }
    }


}
