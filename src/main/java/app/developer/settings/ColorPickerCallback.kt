/*
 * Applies a color picked in a dialog to the developer settings fragment: the setting name given at
 * construction decides which fragment color field is set, then that setting's icon is redrawn in
 * the color.
 */
package app.developer.settings

import colorpicker.ColorDialogListener
import com.foodsoul.data.dto.textdata.TextDataModelName

class ColorPickerCallback internal constructor(
    private val name: TextDataModelName,
    private val fragment: DeveloperSettingsFragment
) : ColorDialogListener {
    override fun onColorSelected(dialogId: Int, color: Int) {
        when (name) {
            TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR -> fragment.accentColor = color
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES -> fragment.mainTextColor = color
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND -> fragment.sideMenuBackgroundColor = color
            else -> {}
        }

        // Runs for every name, including ones outside the three color cases, so their icon still
        // changes.
        fragment.binding.developerContainer.setItemIcon(name, with(fragment) { color.createColorDrawable() })
    }

    override fun onColorDialogCancel(dialogId: Int) = Unit
}
