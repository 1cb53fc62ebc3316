/*
 * Shows a list of developer options filled from the stored preferences and saves the user's edits
 * back to them when Save is pressed. Spinner picks and colour picks are held in this fragment's
 * fields until Save. Text fields and checkboxes are read from the list container at that moment.
 * On Save the new values are compared with the stored ones to decide whether menus must be
 * rebuilt, and the API client is reset when the server or location changes. Progress stays visible
 * until the host activity's after-save callback runs. After a location change the menu is reopened
 * through a static flag, read either in that callback or in onStart.
 */
package app.developer.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import base.BaseFragment
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import app.time.DeviceInfo
import databinding.DevelopersettingsFragmentBinding
import di.AppComponent
import app.android.ext.ActivityFieldIcons
import app.android.ext.ResourceUtils
import app.android.ext.dpToPxInt
import app.android.ext.getAccentColor
import app.android.ext.parseColorOrDefault
import app.android.ext.setVisibleOrGone
import app.android.ext.showDialogFor
import app.android.ext.toHexColorString
import app.form.TextFieldModel
import listing.OnItemClickListener
import listing.ViewType
import app.network.ApiFactory
import app.prefs.LocationPrefs
import app.prefs.MapConfig
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.ui.widget.InputCallbacks
import ru.foodsoul.c7802.R
import app.geo.ShapeFactory
import app.geo.ThemeColors
import app.geo.attachKeyboard
import java.util.Locale

class DeveloperSettingsFragment : BaseFragment(), InputCallbacks {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var _binding: DevelopersettingsFragmentBinding? = null

    /**
     * Throws if read outside the view's lifetime, which is why the after-save callback uses
     * _binding with safe calls instead.
     */
    internal val binding: DevelopersettingsFragmentBinding
        get() = _binding!!

    /**
     * Accent colour waiting to be saved: seeded in onViewCreated from getAccentColor, given to the
     * picker as its start colour, and compared with the stored accent in saveSettings.
     */
    @ColorInt
    internal var accentColor: Int = 0

    /**
     * Side-menu text colour waiting to be saved, seeded in onViewCreated from the stored hex
     * string.
     */
    @ColorInt
    internal var mainTextColor: Int = 0

    /**
     * Side-menu background colour waiting to be saved; saveSettings qualifies it with
     * this@DeveloperSettingsFragment because SettingsPreferences has a member with the same name.
     */
    @ColorInt
    internal var sideMenuBackgroundColor: Int = 0

    /**
     * The three pending selections start from the stored values when the fragment is constructed
     * and change only through the spinner listeners, so Save writes the stored value back
     * unchanged if no spinner was touched.
     */
    private var activityField: ActivityField = SettingsPreferences.fieldOfActivity
    private var selectedTheme: MapConfig.ThemeOption = MapConfig.themeOption
    private var selectedTemplate: Template = SettingsPreferences.template

    companion object {
        fun create() = DeveloperSettingsFragment()
        /**
         * Kept in the companion so it outlives this fragment instance. showSavingProgress sets it
         * after a location change. The after-save callback or onStart then consumes it, whichever
         * runs first, and each clears it before reopening so the reopen happens once.
         */
        private var reopenDialogPending: Boolean = false
    }

    override fun injectDependencies(component: AppComponent) {
        component.inject(this)
    }

    /**
     * Marks settings as unchanged and clears map settings and cached theme colours, then waits for
     * the save cycle without reopening the menu.
     */
    private fun resetSettings(view: View) {
        SettingsPreferences.setSettingsChanged(false)
        MapConfig.clearSettings()
        ThemeColors.clearCache()
        showSavingProgress(false)
    }

    /**
     * Nothing is written unless the country text is non-empty and the chain text parses as an Int.
     * For example, a chain of "12a" gives null and the whole save is skipped, checkboxes and
     * colours included.
     */
    private fun saveSettings(view: View) {
        val country =
            binding.developerContainer.getViews()
                .entries
                .find { (key, _) -> key.modelName === TextDataModelName.DEVELOPER_SETTINGS_ID_COUNTRY }
                ?.value
                ?.getValue()

        // toIntOrNull turns empty or non-numeric text into null instead of throwing.
        val id = binding.developerContainer.getViews()
            .entries
            .find { (key, _) -> key.modelName === TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN }
            ?.value
            ?.getValue()
            ?.toIntOrNull()

        if (!country.isNullOrEmpty() && id != null) {
            // Pair of the stored zone and chain id, taken before they are overwritten below.
            val current = LocationPrefs.run {
                pointZoneName to getChainId(true)
            }
            // A lowercased zone is compared so that case alone is not a change. Stored ("ru", 5)
            // against entered "RU" and 5 gives ("ru", 5) == ("ru", 5), so products are not
            // reloaded. Locale.US keeps lowercasing independent of the device locale.
            val reloadProducts = current != country.lowercase(Locale.US) to id

            LocationPrefs.run {
                // The zone is always stored lowercased, matching the comparison above.
                setZone(country.lowercase(Locale.US))
                setChainId(id)
            }

            // Each setting below is compared with its stored value before being overwritten;
            // swapping those two steps would hide every change and leave rebuildMenus false.
            SettingsPreferences.run {
                // Set when a change needs the menus to be rebuilt
                var rebuildMenus = false
                binding.developerContainer.isChecked(TextDataModelName.DEVELOPER_TEST_SERVER).let { checked ->
                    if (isTestServer != checked) {
                        // The API client is reset only when the server choice really flips, before
                        // the new value is stored.
                        ApiFactory.reset()
                    }
                    isTestServer = checked
                }
                fieldOfActivity.let { current ->
                    if (current != activityField) {
                        rebuildMenus = true
                    }
                }
                fieldOfActivity = activityField
                binding.developerContainer.isChecked(TextDataModelName.DEVELOPER_SETTINGS_OFFERS_MENU).let { checked ->
                    if (isOffersInMenu != checked) {
                        rebuildMenus = true
                    }
                    isOffersInMenu = checked
                }
                binding.developerContainer.isChecked(TextDataModelName.DEVELOPER_SETTINGS_OFFERS_TITLES)
                    .let { checked ->
                        if (isShowTitleMenu != checked) {
                            rebuildMenus = true
                        }
                        isShowTitleMenu = checked
                    }
                binding.developerContainer.isChecked(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES)
                    .let { checked ->
                        if (isSideMenuBoldText != checked) {
                            rebuildMenus = true
                        }
                        isSideMenuBoldText = checked
                    }
                binding.developerContainer.isChecked(TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES)
                    .let { checked ->
                        if (isBottomMenuBold != checked) {
                            rebuildMenus = true
                        }
                        isBottomMenuBold = checked
                    }
                binding.developerContainer.isChecked(TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES)
                    .let { checked ->
                        if (isBottomMenuShowTitles != checked) {
                            rebuildMenus = true
                        }
                        isBottomMenuShowTitles = checked
                    }
                template.let { currentTemplate ->
                    if (currentTemplate != selectedTemplate) {
                        rebuildMenus = true
                    }
                }
                setTemplateName(selectedTemplate.name)
                MapConfig.themeOption.let { currentTheme ->
                    if (currentTheme != selectedTheme) {
                        rebuildMenus = true
                    }
                }
                MapConfig.setTheme(selectedTheme.name)
                // getAccentColor still returns the old accent here because setLegacyAccentColor
                // runs after the comparison; the colour cache is cleared after the write.
                getAccentColor(this@DeveloperSettingsFragment.context).let { currentColor ->
                    if (currentColor != this@DeveloperSettingsFragment.accentColor) {
                        rebuildMenus = true
                    }
                }
                setLegacyAccentColor(this@DeveloperSettingsFragment.accentColor.toHexColorString())
                ThemeColors.clearCache()
                // The stored text colour is compared with the picked colour's hex string with '#'
                // removed.
                sideMenuTextColor.let { current ->
                    if (current != mainTextColor.toHexColorString().replace("#", "")) {
                        rebuildMenus = true
                    }
                }
                sideMenuTextColor = mainTextColor.toHexColorString()
                // On the left, sideMenuBackgroundColor resolves to the preference inside this run
                // block; the fragment's colour is reached through the qualified this.
                sideMenuBackgroundColor.let { current ->
                    if (current != this@DeveloperSettingsFragment.sideMenuBackgroundColor.toHexColorString()
                            .replace("#", "")
                    ) {
                        rebuildMenus = true
                    }
                }
                sideMenuBackgroundColor = this@DeveloperSettingsFragment.sideMenuBackgroundColor.toHexColorString()

                // A changed zone or chain also resets the API client, even when the server choice
                // is unchanged.
                if (reloadProducts) {
                    ApiFactory.reset()
                }

                // Stored true only if at least one checked setting differed, so an unchanged save
                // records no change.
                setSettingsChanged(rebuildMenus)

                // Progress starts before the location data is cleared below; the reopen is
                // requested only when zone or chain changed.
                showSavingProgress(reloadProducts)

                if (reloadProducts) {
                    LocationPrefs.clearSelection()
                    UserPreferences.clearAddress()
                }
            }
        }
    }

    /**
     * Shows the overlay, puts the activity into loading state, and registers a callback that hides
     * the overlay and runs any pending reopen. The callback goes through _binding because the view
     * may be destroyed before it runs. The flag is set after registration and is read only when
     * the callback runs. If the fragment restarts first, onStart consumes the flag instead.
     */
    private fun showSavingProgress(withReopen: Boolean) {
        binding.developerProgress.root.setVisibleOrGone(true)
        mainActivity?.setLoading(true)
        mainActivity?.runAfterSave {
            _binding?.developerProgress?.root?.setVisibleOrGone(false)
            if (reopenDialogPending) {
                reopenDialogPending = false
                reopenAfterChange()
            }
        }
        if (withReopen) {
            reopenDialogPending = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DevelopersettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view is not held; binding must not be read after
        // this.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Reopens the menu when a save with a location change finished while this fragment was not
        // started.
        if (reopenDialogPending) {
            reopenDialogPending = false
            reopenAfterChange()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds one list item per option from the stored preferences, wires spinner, click and
        // colour handlers, then hands the list to the container. The container later serves as the
        // source of text and checkbox values read by saveSettings.
        setCityVisible(false)
        setToolbar(binding.developerToolbar)
        attachKeyboard()

        // Click rows carry an empty value because they show no text, only react to taps.
        val systemSettings = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SYSTEM_SETTINGS.hintResId),
            TextDataModelName.DEVELOPER_SYSTEM_SETTINGS,
            "",
            ViewType.CLICK_NEW
        )
        val testServer = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_TEST_SERVER.hintResId),
            TextDataModelName.DEVELOPER_TEST_SERVER,
            "",
            ViewType.CHECKBOX,
            isCheckboxSelected = SettingsPreferences.isTestServer
        )
        // Country and chain use the default EDIT type, so they are the editable text fields that
        // saveSettings reads.
        val idCountry = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_ID_COUNTRY.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_ID_COUNTRY,
            LocationPrefs.pointZoneName
        )
        val idChain = DeveloperListItem(
            getString(TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_ID_CHAIN,
            LocationPrefs.getChainId(true).toString()
        )
        // Spinner rows show the title of the currently stored choice.
        val appType = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE,
            ActivityFieldIcons.getTitle(SettingsPreferences.fieldOfActivity),
            ViewType.SPINNER
        )

        val offersCatalog = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_OFFERS_TITLES.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_OFFERS_TITLES,
            ResourceUtils.getString(R.string.developer_offers_titles),
            ViewType.CHECKBOX,
            isCheckboxSelected = SettingsPreferences.isShowTitleMenu
        )
        val offersInMenu = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_OFFERS_MENU.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_OFFERS_MENU,
            ResourceUtils.getString(R.string.developer_offers_catalog),
            ViewType.CHECKBOX,
            isCheckboxSelected = SettingsPreferences.isOffersInMenu
        )

        val mapSettings = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_THEME.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_THEME,
            MapConfig.themeOption.title,
            ViewType.SPINNER
        )
        val accentColorItem = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR,
            "",
            ViewType.CLICK_NEW
        )

        // Seeds the pending accent from the current one so an untouched picker saves the same
        // colour.
        accentColor = getAccentColor(context)
        val template = SettingsPreferences.template
        val appTemplate = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE, ResourceUtils.getString(template.hintRes),
            ViewType.SPINNER
        )
        val sideMenuBold = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES,
            ResourceUtils.getString(R.string.developer_bold_icons_titles),
            ViewType.CHECKBOX,
            isCheckboxSelected = SettingsPreferences.isSideMenuBoldText
        )
        // Bottom-menu options are visible only for the MENU_BOTTOM template and side-menu options
        // only for SIDE_MENU; TemplateListener applies the same rule when the spinner changes.
        val bottomMenuBold = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES,
            ResourceUtils.getString(R.string.developer_bold_icons_titles),
            ViewType.CHECKBOX,
            isCheckboxSelected = SettingsPreferences.isBottomMenuBold,
            isVisible = template === Template.MENU_BOTTOM
        )
        val bottomMenuShowTitles = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES,
            ResourceUtils.getString(R.string.developer_show_titles),
            ViewType.CHECKBOX,
            isCheckboxSelected = SettingsPreferences.isBottomMenuShowTitles,
            isVisible = template === Template.MENU_BOTTOM
        )

        // The stored hex string is parsed with R.attr.colorMainText passed as the default. The
        // result seeds both the pending colour and this row's icon.
        val initialTextColor = SettingsPreferences.sideMenuTextColor.parseColorOrDefault(
            context,
            R.attr.colorMainText
        )
        mainTextColor = initialTextColor
        val colorsIconsTitles = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES,
            ResourceUtils.getString(R.string.developer_color_icons_titles),
            ViewType.CLICK,
            isVisible = template === Template.SIDE_MENU
        )

        // Same parse for the background colour, with R.attr.colorPrimary as the default.
        SettingsPreferences.sideMenuBackgroundColor
            .parseColorOrDefault(context, R.attr.colorPrimary)
            .let { sideMenuBackgroundColor = it }
        val sideMenuBackground = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND,
            ResourceUtils.getString(R.string.developer_background_color),
            ViewType.CLICK,
            isVisible = template === Template.SIDE_MENU
        )

        // Shows the stored registration code, or empty text when there is none.
        val templateRegistrationCode = DeveloperListItem(
            ResourceUtils.getString(TextDataModelName.DEVELOPER_SETTINGS_REGISTRATION_CODE.hintResId),
            TextDataModelName.DEVELOPER_SETTINGS_REGISTRATION_CODE,
            SettingsPreferences.registrationCode.orEmpty(),
            ViewType.CLICK,
            isVisible = template === Template.SIDE_MENU
        )
        // Only the three spinner rows get a listener; any other model name gets null.
        binding.developerContainer.setSpinnerListenerCreator {
            when (it) {
                TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE -> ActivityFieldListener()
                TextDataModelName.DEVELOPER_SETTINGS_THEME -> ThemeListener()
                TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE -> TemplateListener()
                else -> null
            }
        }
        // Each list is built from values() in enum order, and the listeners pick
        // values()[position]. So spinner position n always maps to the n-th constant; for example
        // position 2 in the theme spinner selects ThemeOption.values()[2].
        binding.developerContainer.setSpinnerItemsCreator { name ->
            when (name) {
                TextDataModelName.DEVELOPER_SETTINGS_APP_TYPE ->
                    ActivityField.values().map { ActivityFieldIcons.getTitle(it) }
                TextDataModelName.DEVELOPER_SETTINGS_THEME ->
                    MapConfig.ThemeOption.values().map { it.title }
                TextDataModelName.DEVELOPER_SETTINGS_TEMPLATE ->
                    Template.values().map { ResourceUtils.getString(it.hintRes) }
                else -> emptyList()
            }
        }
        binding.developerContainer.setClickListener {
            when (it) {
                TextDataModelName.DEVELOPER_SYSTEM_SETTINGS ->
                    ContextCompat.startActivity(
                        context!!,
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.fromParts(
                                "package",
                                DeviceInfo.getPackageName(),
                                null
                            )
                        },
                        null
                    )
                TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR -> {
                    // Each colour row opens the picker with its pending colour and its model name,
                    // and the callback uses that name to route the result.
                    showColorPickerDialog(
                        accentColor,
                        TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR
                    )
                }

                TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES -> {
                    showColorPickerDialog(
                        mainTextColor,
                        TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES
                    )
                }

                TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND -> {
                    showColorPickerDialog(
                        sideMenuBackgroundColor,
                        TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND
                    )
                }

                TextDataModelName.DEVELOPER_SETTINGS_REGISTRATION_CODE -> {
                    // Does nothing when no code is stored; otherwise it copies the code to the
                    // clipboard as plain text, then shows a confirmation dialog.
                    SettingsPreferences.registrationCode?.let { registrationCode ->
                        (context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .setPrimaryClip(
                                ClipData.newPlainText(
                                    "",
                                    registrationCode
                                )
                            )
                        showDialogFor(
                            R.string.developer_template_registration_code_dialog
                        ) {}
                    }
                }

                else -> {}
            }
        }
        // The order of this list is the order of the rows on screen.
        binding.developerContainer.setItems(
            null,
            listOf(
                systemSettings,
                testServer,
                idCountry,
                idChain,
                appType,
                offersInMenu,
                offersCatalog,
                mapSettings,
                accentColorItem,
                appTemplate,
                sideMenuBold,
                bottomMenuBold,
                bottomMenuShowTitles,
                colorsIconsTitles,
                sideMenuBackground,
                templateRegistrationCode
            )
        )
        // Colour rows show a swatch of their current colour as the item icon.
        binding.developerContainer.setItemIcon(
            TextDataModelName.DEVELOPER_SETTINGS_ACCENT_COLOR,
            getAccentColor(context).createColorDrawable()
        )
        binding.developerContainer.setItemIcon(
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES,
            initialTextColor.createColorDrawable()
        )
        binding.developerContainer.setItemIcon(
            TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND,
            sideMenuBackgroundColor.createColorDrawable()
        )

        // Both handlers take the clicked view as parameter, matching the click listener signature.
        binding.developerReset.setOnClickListener(::resetSettings)
        binding.developerSave.setOnClickListener(::saveSettings)
    }

    /**
     * Builds a swatch drawable of this colour int, passing 4 dp converted to pixels for the
     * current context.
     */
    internal fun Int.createColorDrawable(): Drawable =
        ShapeFactory.createDrawable(
            this,
            dpToPxInt(context, 4)
        )

    /**
     * The callback receives the model name and this fragment, so one callback type serves all
     * three colour rows. An exception from show, such as a state-loss error, is logged instead of
     * crashing the screen.
     */
    internal fun showColorPickerDialog(@ColorInt color: Int, modelName: TextDataModelName) {
        val dialog = ColorPickerDialog.newBuilder()
            .setColor(color)
            .create()
        dialog.setColorPickerDialogListener(ColorPickerCallback(modelName, this))
        try {
            dialog.show(childFragmentManager, "ColorPickerDialog")
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        }
    }

    // The chosen location was cleared: the location choice opens for the new zone and chain
    private fun reopenAfterChange() {
        menuController()?.setCurrentItem(MenuTypeItem.MENU, true)
    }

    /**
     * InputCallbacks hooks: confirming shows the progress overlay and cancelling hides it.
     */
    override fun onConfirm() {
        binding.developerProgress.root.setVisibleOrGone(true)
    }

    override fun onCancel() {
        binding.developerProgress.root.setVisibleOrGone(false)
    }

    /**
     * Records the picked activity field by position; it is stored only on Save.
     */
    inner class ActivityFieldListener : OnItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            activityField = ActivityField.values()[position]
        }
    }

    /**
     * Records the picked map theme by position; it is stored only on Save.
     */
    inner class ThemeListener : OnItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            selectedTheme = MapConfig.ThemeOption.values()[position]
        }
    }

    /**
     * Besides recording the template, this updates row visibility at once, so the options shown
     * match the template that is not yet saved.
     */
    inner class TemplateListener : OnItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            selectedTemplate = Template.values()[position]
            binding.developerContainer.run {
                val isVisible = selectedTemplate === Template.MENU_BOTTOM
                setItemVisible(isVisible, TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES)
                setItemVisible(isVisible, TextDataModelName.DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES)

                setItemVisible(selectedTemplate === Template.SIDE_MENU, TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES)
                setItemVisible(selectedTemplate === Template.SIDE_MENU, TextDataModelName.DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND)
            }
        }
    }

    /**
     * Adapts one settings row to TextFieldModel. The value becomes the row's message, the view
     * type defaults to an editable text field, and the checkbox and visibility flags give the
     * row's starting state.
     */
    class DeveloperListItem(
        override val title: String,
        override val modelName: TextDataModelName,
        private val value: String,
        private val type: ViewType = ViewType.EDIT,
        private val isCheckboxSelected: Boolean = false,
        private val isVisible: Boolean = true
    ) : TextFieldModel {
        override val message: String get() = value
        override val inputViewType: ViewType get() = type
        override fun isCheckboxSelect(): Boolean = isCheckboxSelected
        override fun isVisible(): Boolean = isVisible
    }
}
