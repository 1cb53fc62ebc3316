/*
 * Maps a developer setting name to the titles of its choices (app types, themes or templates) in
 * enum declaration order, so a title's index equals its enum ordinal; every other name gets null.
 */
package app.developer.settings

import app.android.ext.ActivityFieldIcons
import app.android.ext.ResourceUtils
import app.prefs.MapConfig
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.textdata.TextDataModelName

internal object OptionsProvider : (TextDataModelName) -> List<String>? {
    override fun invoke(name: TextDataModelName) = when (name) {
        TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> ActivityField.values().map { ActivityFieldIcons.titleOf(it) }
        TextDataModelName.DEVELOPER_SETTINGS_THEME -> MapConfig.ThemeOption.values().map { it.title }
        TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE -> Template.values().map { ResourceUtils.getString(it.hintRes) }
        else -> null
    }
}
