package app.developer.settings

import colorpicker.ColorDialogListener
import com.foodsoul.data.dto.textdata.TextDataModelName

class ColorPickerCallback internal constructor(
    private val name: TextDataModelName,
    private val fragment: DeveloperSettingsFragment
) : ColorDialogListener {
    override fun onColorSelected(dialogId: Int, color: Int) {
        when (name) {
            TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR -> fragment.setAccentColor(color)
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES -> fragment.setMainTextColor(color)
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND -> fragment.setSideMenuBackgroundColor(color)
            else -> {}
        }

        fragment.bindingOf().repository.put(name, fragment.createColorDrawableFor(color))
    }

    override fun onColorDialogCancel(dialogId: Int) = Unit
}
