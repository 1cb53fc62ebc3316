/*
 * Keeps app-wide settings in the key-value store named settings_pref through BasePrefs helpers,
 * partly as JSON-serialized settings objects and partly as single flags, strings and numbers. The
 * theme, analytics, options and regional objects each have a private in-memory copy that their
 * setters fill and their getters read first. Many display getters pick their source by
 * isLegacyMode. When KEY_45 is set, they read separate keys written by their own setters.
 * Otherwise they derive from themeSettings or regionalSettings and fall back to fixed defaults.
 * The bonus flags all read down through regionalSettings, so with no regional settings they give
 * false or null.
 */
package app.prefs

import app.android.ext.ResourceUtils
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.bonuses.BonusesSettings
import com.foodsoul.data.dto.settings.AnalyticsSettings
import com.foodsoul.data.dto.settings.OptionsSettings
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.settings.ThemeSettings

object SettingsPreferences : BasePrefs() {

    /**
     * Returns the object itself, for callers that reach it through an instance property.
     */
    val instance get() = this

    override val prefsName: String
        get() = "settings_pref"

    /**
     * Carries apiVersion, currentVersionApp and the saved-location notice flag across
     * super.clear() by reading them into locals first and writing them back after. The cached
     * settings objects and cached keys are then reset so no getter serves values from before the
     * wipe.
     */
    override fun clear() {
        val isShowSavedLocationNotice = isShowSavedLocationNotice
        val apiVersion = apiVersion
        val currentVersionApp = currentVersionApp
        // чтение текущих значений перед очисткой
        isTestServer
        fieldOfActivity
        flagKey25
        isOffersInMenu
        isShowTitleMenu
        template
        isBottomMenuBold
        isBottomMenuShowTitles
        isSideMenuBoldText
        accentColor
        sideMenuTextColor
        sideMenuBackgroundColor
        super.clear()
        this.apiVersion = apiVersion
        this.currentVersionApp = currentVersionApp
        setShowSavedLocationNotice(isShowSavedLocationNotice)

        // These three go through their setters, so their stored key is rewritten as well as the
        // cache. The next three reset only the in-memory copies.
        themeSettings = null
        analyticsSettings = null
        regionalSettings = null
        _optionsSettings = null
        _cachedKey18 = null
        _cachedKey42 = null
    }

    // region properties
    var themeSettings: ThemeSettings?
        get() = _themeSettings ?: getObject("KEY_1", ThemeSettings::class.java)
        set(value) {
            // The getter checks this copy first and, while it is null, parses KEY_1 on every call,
            // since only this setter fills the copy. The other settings objects below follow the
            // same pattern.
            _themeSettings = value
            setString("KEY_1", toJson(value))
        }

    var analyticsSettings: AnalyticsSettings?
        get() = _analyticsSettings ?: getObject("KEY_2", AnalyticsSettings::class.java)
        set(value) {
            _analyticsSettings = value
            setString("KEY_2", toJson(value))
        }

    var optionsSettings: OptionsSettings?
        get() = _optionsSettings ?: getObject("KEY_36", OptionsSettings::class.java)
        set(value) {
            _optionsSettings = value
            setString("KEY_36", toJson(value))
        }

    var regionalSettings: RegionalSettings?
        get() = _regionalSettings ?: getObject("KEY_3", RegionalSettings::class.java)
        set(value) {
            _regionalSettings = value
            setString("KEY_3", toJson(value))
        }

    /** Whether the developer settings were changed: then their stored values win over themeSettings and regionalSettings. */
    val isLegacyMode: Boolean
        get() = getBoolean("KEY_45", false)

    /**
     * Turns legacy mode on or off; while it is on, the getters below read their own keys instead
     * of themeSettings and regionalSettings.
     */
    fun setSettingsChanged(changed: Boolean) = setBoolean("KEY_45", changed)

    /**
     * In legacy mode, KEY_26 is matched to an ActivityField name ignoring case, so a stored
     * "food_and_drink" yields FOOD_AND_DRINK. A missing, empty or unmatched value, or missing
     * theme settings outside legacy mode, gives FOOD_AND_DRINK. The setter writes KEY_26 in either
     * mode.
     */
    var fieldOfActivity: ActivityField
        get() = if (isLegacyMode) getString("KEY_26", null)?.takeIf { it.isNotEmpty() }?.let {
            ActivityField.values().firstOrNull { status -> status.name.equals(it, true) }
        } ?: ActivityField.FOOD_AND_DRINK else themeSettings?.fieldOfActivity ?: ActivityField.FOOD_AND_DRINK
        set(field) = setString("KEY_26", field.name)

    /**
     * Проверяет сохраненный флаг учета модификаторов для указанного режима
     */
    fun isModifiersMultiplier(isModifiersMultiplier: Boolean?): Boolean =
        when (isModifiersMultiplier) {
            // True reads KEY_40, while false or null read KEY_35; each defaults to true when never
            // written.
            true -> getBoolean("KEY_40", true)
            else -> getBoolean("KEY_35", true)
        }

    /**
     * Устанавливает режим учета модификаторов
     *
     * @param enabled режим учета
     */
    fun setModifiersMultiplier(enabled: Boolean?) = when {
        // Leaves the two keys opposite. Enabling sets KEY_35 true and KEY_40 false; anything else
        // sets KEY_40 true and KEY_35 false. So after setModifiersMultiplier(true),
        // isModifiersMultiplier(false) gives true and isModifiersMultiplier(true) gives false.
        enabled == true -> {
            if (!isModifiersMultiplier(false)) setBoolean("KEY_35", true)
            setBoolean("KEY_40", false)
        }
        else -> {
            if (!isModifiersMultiplier(true)) setBoolean("KEY_40", true)
            setBoolean("KEY_35", false)
        }
    }

    /**
     * Unlike the fieldOfActivity setter, this writes KEY_26 only in legacy mode and otherwise does
     * nothing.
     */
    fun setActivityField(field: ActivityField) = when {
        isLegacyMode -> setString("KEY_26", field.name)
        else -> Unit
    }

    /**
     * Collects the names of regional fields in the given group, in their stored order and with
     * duplicates kept; with no regional settings or fields, the list is empty.
     */
    fun getFieldNamesByGroup(type: PersonalFields) = arrayListOf<String>().apply {
        regionalSettings?.fields?.forEach { if (it.group == type) add(it.name) }
    }

    /**
     * Same walk as getFieldNamesByGroup, but keeps only fields marked required.
     */
    fun getRequiredFieldNames(type: PersonalFields) = arrayListOf<String>().apply {
        regionalSettings?.fields?.forEach { if (it.group == type && it.required) add(it.name) }
    }

    /**
     * Rebuilds the address name list on each call and checks for an exact, case-sensitive match.
     */
    fun isAddressField(key: String) = getFieldNamesByGroup(PersonalFields.ADDRESS).contains(key)

    /**
     * Captcha counts as enabled when the options or their flag are missing.
     */
    val isCaptchaEnabled
        get() = optionsSettings?.captchaEnabled ?: true

    var isNeedForceUpdateLocation: Boolean
        get() = getBoolean("KEY_6", false)
        set(isNeedForceUpdateLocation) = setBoolean("KEY_6", isNeedForceUpdateLocation)

    /**
     * Reads KEY_18 once and keeps it in memory. A null result leaves the cache empty, so a missing
     * key is read again on each access. The setter writes the store before the cache.
     */
    var cachedKey18: String?
        get() = if (_cachedKey18 == null) getString("KEY_18", null).also { _cachedKey18 = it } else _cachedKey18
        set(value) {
            setString("KEY_18", value)
            _cachedKey18 = value
        }

    /**
     * isGeolocationMode - находится ли приложение в геолокационном режиме
     */
    val isGeolocationMode: Boolean
        get() = optionsSettings?.geolocationMode ?: false

    /**
     * testServer - флаг, что приложение работает с тестовым сервером.
     * Значение по умолчанию false.
     */
    var isTestServer: Boolean
        get() = getBoolean("KEY_34", false)
        set(isTestServer) = setBoolean("KEY_34", isTestServer)

    /**
     *  currentVersionApp - сохраненная версия приложения
     */
    var currentVersionApp: Int
        get() = getInt("KEY_8", 0)
        set(currentVersionApp) = setInt("KEY_8", currentVersionApp)

    /**
     *  apiVersion - версия api, с которой мы работаем
     */
    var apiVersion: Int
        get() = getInt("KEY_17", 0)
        set(apiVersion) = setInt("KEY_17", apiVersion)

    /**
     * Defaults to true until setShowSavedLocationNotice is called; that method's default argument
     * stores false.
     */
    val isShowSavedLocationNotice: Boolean
        get() = getBoolean("KEY_7", true)

    fun setShowSavedLocationNotice(show: Boolean = false) = setBoolean("KEY_7", show)

    var time: Long
        get() = getLong("KEY_9", 0L)
        set(time) = setLong("KEY_9", time)

    var isShowInfoNotice: Boolean
        get() = getBoolean("KEY_14", true)
        set(show) = setBoolean("KEY_14", show)

    /** Demo mode: no dialogs are shown, an empty basket gets the menu's first two foods, accrual shrinks with bonuses spent. */
    var isDemoMode: Boolean
        get() = getBoolean("KEY_16", false)
        set(enable) = setBoolean("KEY_16", enable)

    /**
     * uuid приложения
     */
    val applicationUuid: String?
        // константа пуста, поэтому значение берется из настроек
        get() = if ("".isNotEmpty()) "" else getString("KEY_20", null)

    /**
     * Stores the value that applicationUuid and registrationCode read back from KEY_20.
     */
    fun setApplicationUuid(applicationUUID: String) = setString("KEY_20", applicationUUID)

    /** The code this install is registered under at the shop API (its UUID), for a tester to copy. */
    val registrationCode: String?
        get() = applicationUuid

    /** Access token that the shop API gave this device (the Token-Access header). */
    val accessToken: String?
        get() = getString("KEY_44", null)

    fun setAccessToken(token: String?) = setString("KEY_44", token)

    /**
     * Флаг показывать ли офферы отдельным разделом
     */
    var isOffersInMenu: Boolean
        get() = if (isLegacyMode) {
            getBoolean("KEY_23", false)
        } else {
            // True only when offersAsSeparateSection is exactly false; a value of true or any
            // missing link in the chain gives false. The setter's KEY_23 is read only in legacy
            // mode.
            regionalSettings?.info?.options?.specialOfferOptions?.offersAsSeparateSection == false
        }
        set(offersInMenu) = setBoolean("KEY_23", offersInMenu)

    var isShowSchedule: Boolean
        get() = getBoolean("KEY_22", false)
        set(action) = setBoolean("KEY_22", action)

    var flagKey15: Boolean
        get() = getBoolean("KEY_15", false)
        set(actionClick) = setBoolean("KEY_15", actionClick)

    var flagKey25: Boolean
        get() = getBoolean("KEY_25", false)
        set(enable) = setBoolean("KEY_25", enable)

    /** The basket goes on to checkout by itself once when it is opened next (set before returning to it). */
    var allowAutoNextBasketStep: Boolean
        get() = getBoolean("KEY_46", false)
        set(allow) = setBoolean("KEY_46", allow)

    /**
     * Настройка отображения меню для оферов
     */
    var isShowTitleMenu: Boolean
        get() = (if (isLegacyMode) {
            getBoolean("KEY_24", false)
        } else {
            // Needs isOffersInMenu to be true as well as showTitleMenu to be exactly true. For
            // example, with offersAsSeparateSection true, this is false whatever showTitleMenu
            // says.
            isOffersInMenu && regionalSettings?.info?.options?.specialOfferOptions?.showTitleMenu == true
        })
        set(enable) = setBoolean("KEY_24", enable)

    /**
     * In legacy mode, KEY_27 is matched to a Template name ignoring case; an empty, missing or
     * unknown name gives SIDE_MENU, as does a missing theme outside legacy mode.
     */
    val template: Template
        get() = if (isLegacyMode) getString("KEY_27", null)?.takeIf { it.isNotEmpty() }?.let {
            Template.values().firstOrNull { status -> status.name.equals(it, true) }
                ?: Template.SIDE_MENU
        } ?: Template.SIDE_MENU
        else themeSettings?.template ?: Template.SIDE_MENU

    /**
     * Stores the name exactly as given; template later matches it ignoring case.
     */
    fun setTemplateName(templateName: String) = setString("KEY_27", templateName)

    val isBottomMenuTemplate: Boolean
        get() = template == Template.MENU_BOTTOM

    /**
     * Outside legacy mode, a missing theme or flag means false; the setter's KEY_29 is read only
     * in legacy mode.
     */
    var isBottomMenuBold: Boolean
        get() = if (isLegacyMode)
            getBoolean("KEY_29", false)
        else themeSettings?.bottomMenuBold ?: false
        set(isBottomMenuBold) = setBoolean("KEY_29", isBottomMenuBold)

    var isBottomMenuShowTitles: Boolean
        get() = if (isLegacyMode)
            getBoolean("KEY_30", false)
        else themeSettings?.bottomMenuShowTitles ?: false
        set(isBottomMenuShowTitles) = setBoolean("KEY_30", isBottomMenuShowTitles)

    /**
     * With no theme value, falls back to the string resource side_menu_icons_and_titles_bold,
     * which counts only when it reads exactly "true".
     */
    var isSideMenuBoldText: Boolean
        get() = if (isLegacyMode)
            getBoolean("KEY_28", false)
        else themeSettings?.boldTextSideMenu ?: (ResourceUtils.getStringByName("side_menu_icons_and_titles_bold") == "true")
        set(bold) = setBoolean("KEY_28", bold)

    /**
     * Legacy mode reads KEY_31, which only setLegacyAccentColor writes. The setter here writes
     * KEY_10, which is read only outside legacy mode, and keeps any "#".
     */
    var accentColor: String?
        get() = if (isLegacyMode) getString("KEY_31", null) else getString("KEY_10", null)
        set(colorAccent) = setString("KEY_10", colorAccent)

    /**
     * Strips every "#", so "#FF8800" is stored as "FF8800".
     */
    fun setLegacyAccentColor(color: String) = setString("KEY_31", color.replace("#", ""))

    /**
     * The setter strips "#" and writes KEY_32, which the getter reads only in legacy mode;
     * otherwise the colour comes from the theme's colour scheme.
     */
    var sideMenuTextColor: String?
        get() = if (isLegacyMode)
            getString("KEY_32", null)
        else themeSettings?.colorScheme?.sideMenuTextColor
        set(color) = setString("KEY_32", color?.replace("#", ""))

    /**
     * Same split as sideMenuTextColor, using KEY_33.
     */
    var sideMenuBackgroundColor: String?
        get() = if (isLegacyMode)
            getString("KEY_33", null)
        else themeSettings?.colorScheme?.sideMenuBackgroundColor
        set(color) = setString("KEY_33", color?.replace("#", ""))

    /**
     * The getter reads the key directly; the setter also copies the value into a private field.
     * The two flags below work the same way.
     */
    var isNotCallBackChecked: Boolean
        get() = getBoolean("KEY_39", false)
        set(value) {
            _isNotCallBackChecked = value
            setBoolean("KEY_39", value)
        }

    var isCutleryChecked: Boolean
        get() = getBoolean("KEY_38", false)
        set(value) {
            _isCutleryChecked = value
            setBoolean("KEY_38", value)
        }

    var isContactlessServiceChecked: Boolean
        get() = getBoolean("KEY_37", false)
        set(value) {
            _isContactlessServiceChecked = value
            setBoolean("KEY_37", value)
        }

    var isFlagKey43: Boolean
        get() = getBoolean("KEY_43", false)
        set(state) = setBoolean("KEY_43", state)

    /**
     * Writes the store and then the cache, so cachedKey42 returns the new value without reading
     * KEY_42.
     */
    fun setCachedKey42(value: String?) {
        setString("KEY_42", value)
        _cachedKey42 = value
    }

    private var _cachedKey42: String? = null
    /**
     * As with cachedKey18, a null read is not remembered, so KEY_42 is read again next time.
     */
    val cachedKey42: String?
        get() = _cachedKey42 ?: getString("KEY_42", null).also { _cachedKey42 = it }

    val defaultImage
        get() = themeSettings?.defaultImage

    private var _optionsSettings: OptionsSettings? = null
    private var _regionalSettings: RegionalSettings? = null
    private var _themeSettings: ThemeSettings? = null
    private var _analyticsSettings: AnalyticsSettings? = null
    private var _cachedKey18: String? = null
    private var _isNotCallBackChecked: Boolean = false
    private var _isCutleryChecked: Boolean = false
    private var _isContactlessServiceChecked: Boolean = false

    /**
     * The countdown is on by default when regional options are missing.
     */
    val isOrderCountdown: Boolean
        get() = regionalSettings?.info?.options?.orderCountdown ?: true

    /**
     * Null when any link from regionalSettings down to accrual is missing.
     */
    val bonusItemsPercent: Double?
        get() = regionalSettings?.bonusesSettings?.ruleSettings?.accrual?.itemsPercent

    /**
     * isBonusesEnabled - включены ли бонусы
     */
    val isBonusesEnabled: Boolean
        get() = bonusesSettings?.enable ?: false

    /**
     * isReferralAndBonusesEnabled - флаг который говорит о том что в системе лояности
     * включена реферальная система, а также бонусы в целом
     */
    val isReferralAndBonusesEnabled: Boolean
        get() = bonusesSettings?.referralEnable == true && isBonusesEnabled

    /**
     * Включено ли списание бонусов
     */
    val isWithdrawEnabled: Boolean
        get() = bonusesSettings?.ruleSettings?.accrual?.withdraw == true

    /**
     * isDecreaseEnabled - включен ли флаг decrease в правилах начисления
     */
    val isDecreaseEnabled: Boolean
        get() = bonusesSettings?.ruleSettings?.accrual?.decrease == true

    /**
     * Показывать ли раздел с отчетами
     */
    val isShowReports: Boolean
        get() = bonusesSettings?.showReports == true

    /**
     * Every bonus flag above reads through here, so each is false when regional settings or their
     * bonus block are absent.
     */
    val bonusesSettings: BonusesSettings?
        get() = regionalSettings?.bonusesSettings
    // endregion
}
