/*
 * Hosts the app's navigation: the side drawer, the bottom bar of the bottom-menu template and the
 * fragment container that the global router drives through a FragmentRouter, which is attached
 * only between onResumeFragments and onPause. Every section choice, whether from the drawer, the
 * bottom bar, an intent or the settings load, goes through setCurrentItem. It keeps currentItem,
 * the drawer selection and the checked bottom item in step, then asks the router for a new root or
 * a pushed screen. The side menu is rebuilt from SettingsPreferences after each successful
 * settings load, and the bottom bar is rebuilt from the side menu's items, so the bar always
 * follows the adapter's content. The basket sum reaches both menus through a CartManager listener
 * held from onCreate to onDestroy, and a weak static reference lets other code reach the live
 * instance.
 */
package com.foodsoul.presentation.feature.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.request.SettingsCommand
import app.android.ext.ResourceUtils
import app.android.ext.catalogTitleRes
import app.android.ext.formatPrice
import app.android.ext.parseColorOrDefault
import app.android.ext.sideMenuItemIconRes
import app.basket.CartManager
import app.main.dialog.StartDialogs
import app.feedback3.CurrentItemSetter
import app.feedback3.DoneCallback
import app.feedback3.ReadyChecker
import app.menu2.UpdateView
import app.navigation.FragmentRouter
import app.navigation.Screens
import app.order.BonusCalculator
import app.prefs.BasketPrefs
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.ui.base.BaseActivity
import app.ui.widget.SlidingDrawerLayout
import broadcast.ScreenEventReceiver
import com.foodsoul.data.dto.leftmenu.LeftMenuBasketItem
import com.foodsoul.data.dto.leftmenu.MenuItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.push.PushType
import com.foodsoul.data.ws.response.SettingsResponse
import com.foodsoul.domain.App
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import leftmenu.LeftMenuAdapter
import network.RequestBuilderImpl
import router.Screen
import ru.foodsoul.c7802.R
import java.lang.ref.WeakReference

/**
 * The app's single activity: the side menu over the fragment container the router works on, and a
 * loading overlay. On start it loads the shop settings, then shows the location choice when no city is
 * chosen, else the section an intent names (EXTRA_TYPE_ITEM) or the menu.
 */
class MainActivity : BaseActivity(), UpdateView, CurrentItemSetter, DoneCallback {

    /**
     * Created with the field initialisers, before onCreate; its methods call setLoading, which
     * needs loadingView, so they only work once onCreate has run.
     */
    val controller = MainController(this)

    /** Whether the menu screen loads its categories from the cache first. */
    val isHeaderMenuEnabled: Boolean
        get() = !SettingsPreferences.isBottomMenuTemplate

    /**
     * Handed to the global router in onResumeFragments and taken away in onPause, so router
     * commands reach this container through it only while the activity is in the foreground.
     */
    private lateinit var fragmentRouter: FragmentRouter
    private lateinit var drawer: SlidingDrawerLayout
    private lateinit var menuContainer: View
    private lateinit var loadingView: View
    private lateinit var bottomBar: BottomNavigationView
    /**
     * Its items are the source for the bottom bar and for the basket badge, so both depend on
     * refreshMenu having filled it.
     */
    private val menuAdapter = LeftMenuAdapter()
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private val eventReceiver = ScreenEventReceiver(this)
    /**
     * The section last switched to. It is null until the first switch and is restored across
     * recreation from KEY_CURRENT_ITEM; setCurrentItem compares against it to detect a
     * re-selection.
     */
    private var currentItem: MenuTypeItem? = null

    /**
     * Read through the app component on every access, so each use sees the component's basket of
     * that moment.
     */
    private val basket
        get() = App.instance.appComponent.basket

    /**
     * Kept in a field so that the same instance can be removed in onDestroy.
     */
    private val basketListener = object : CartManager.UpdateListener {
        override fun onUpdate() = updateMenuBadges()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Weak, so the static field does not keep a destroyed activity alive; it is set before
        // anything here can call current().
        currentRef = WeakReference(this)
        eventReceiver.register()
        basket.addUpdateListener(basketListener)
        drawer = findViewById(R.id.main_drawer)
        menuContainer = findViewById(R.id.main_menu_container)
        loadingView = findViewById(R.id.main_loading)
        bottomBar = findViewById(R.id.main_bottom_bar)
        // Bottom items use the section's ordinal as item id (see refreshBottomMenu), so
        // values()[itemId] maps back to the section: the item with id 2 is
        // MenuTypeItem.values()[2]. Returning true lets the bar mark the item as checked.
        bottomBar.setOnNavigationItemSelectedListener { item ->
            setCurrentItem(MenuTypeItem.values()[item.itemId])
            true
        }
        fragmentRouter = FragmentRouter(this, R.id.main_container)

        // 80% of the screen width: on a 1080 px wide screen the drawer is 864 px wide.
        val drawerWidth = resources.displayMetrics.widthPixels * DRAWER_WIDTH_RATIO
        drawer.setDrawerWidth(drawerWidth)
        // The menu container gets the same width, truncated to whole pixels (864.0 becomes 864).
        menuContainer.layoutParams.width = drawerWidth.toInt()
        val menuList = findViewById<RecyclerView>(R.id.main_left_menu)
        menuList.layoutManager = LinearLayoutManager(this)
        menuList.adapter = menuAdapter
        menuAdapter.onItemClickListener = { item -> setCurrentItem(item) }

        // Null on a fresh start; after recreation it restores the section so that refreshMenu
        // below can mark it as selected.
        currentItem = savedInstanceState?.getSerializable(KEY_CURRENT_ITEM) as? MenuTypeItem
        // Builds the menus from the settings saved so far, so they show before the settings
        // request answers.
        refreshMenu()
        // Only on a fresh start: after recreation the fragment manager restores the shown
        // fragments, and no section is opened again.
        if (savedInstanceState == null) {
            loadSettings {
                // Runs whether the settings load succeeded or failed, so the start always ends on
                // a section; an intent without a known section opens the menu, and force opens it
                // even when it equals a restored currentItem.
                setCurrentItem(sectionOf(intent) ?: MenuTypeItem.MENU, true)
                // Runs after the section switch, so a push screen is pushed over the section.
                openPushScreen(intent)
                StartDialogs.show(this)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent see this one; an intent without a
        // section keeps the current section but may still open a push screen.
        setIntent(intent)
        sectionOf(intent)?.let { setCurrentItem(it, true) }
        openPushScreen(intent)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Attached once the fragments are resumed and removed in onPause.
        App.instance.router.setNavigator(fragmentRouter)
    }

    override fun onResume() {
        super.onResume()
        App.instance.analyticsTrackers.forEach { it.trackScreen(localClassName, this) }
    }

    override fun onPause() {
        // The navigator is removed before super.onPause, so no router command lands on a pausing
        // container.
        App.instance.router.removeNavigator()
        App.instance.analyticsTrackers.forEach { it.onScreenPaused(localClassName, this) }
        super.onPause()
    }

    override fun onStop() {
        // The basket is written out each time the activity leaves the screen, so its content
        // outlives the process being killed in the background.
        BasketPrefs.saveBasket(basket)
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate; null when no section was chosen yet.
        outState.putSerializable(KEY_CURRENT_ITEM, currentItem)
    }

    override fun onDestroy() {
        eventReceiver.unregister()
        basket.removeUpdateListener(basketListener)
        // Cleared only if the reference still points at this instance, because a newer
        // MainActivity (for example one started by start() with CLEAR_TASK) may have set it
        // already in its own onCreate.
        if (currentRef?.get() === this) currentRef = null
        super.onDestroy()
    }

    @Deprecated("Back goes through the router")
    override fun onBackPressed() {
        // An open drawer takes the back press first and is only closed.
        if (drawer.isFullyOpen()) {
            drawer.closeDrawer()
            return
        }
        val fragment = currentFragment()
        // A fragment that is a ReadyChecker and answers true from isReady keeps the press, and the
        // router does not exit.
        if (fragment is ReadyChecker && fragment.isReady()) return
        App.instance.router.exit()
    }

    /** Switches to the section [typeItem]; the location choice comes first while no city is chosen. */
    override fun setCurrentItem(typeItem: MenuTypeItem, force: Boolean, clearContainer: Boolean) {
        if (drawer.isFullyOpen()) drawer.closeDrawer()
        // The developer settings (HEADER) need no city: a tester may have to fix the zone first
        val needsCity = LocationPrefs.currentCity == null && typeItem != MenuTypeItem.HEADER
        // Without a city, the location screen is opened instead and is given the section to
        // continue with; for example, PROFILE with no city opens Screens.location(PROFILE).
        val screen = if (needsCity) Screens.location(typeItem) else screenOf(typeItem)
        // With a city chosen, SOCIALS maps to no screen and the call ends here, leaving the
        // selection unchanged.
        screen ?: return
        // Choosing the section already shown, without force, returns to that section's root screen
        // (backTo(null)) instead of opening it again.
        if (!force && typeItem == currentItem) {
            App.instance.router.backTo(null)
            return
        }
        currentItem = typeItem
        menuAdapter.setSelectedItem(menuAdapter.items.firstOrNull { it.type == typeItem })
        // findItem returns null when the section is not in the bar (always so outside the
        // bottom-menu template, where the bar is empty), and then nothing is checked.
        bottomBar.menu.findItem(typeItem.ordinal)?.isChecked = true
        // newRootScreen replaces the whole stack; otherwise the screen is pushed over the current
        // one.
        if (clearContainer) {
            App.instance.router.newRootScreen(screen)
        } else {
            App.instance.router.navigateTo(screen, false)
        }
    }

    /** The fragment shown in the container. */
    fun currentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)

    fun setLoading(loading: Boolean) {
        // Driven by the settings load, by the UpdateView and DoneCallback hooks, and by
        // MainController.
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** Reloads the shop settings after the developer settings were saved, rebuilds the side menu, then runs [action]. */
    fun runAfterSave(action: () -> Unit) {
        loadSettings(action)
    }

    fun openMenu() {
        drawer.openDrawer()
    }

    /** Rebuilds the side menu from the settings. */
    fun refreshMenu() {
        val bold = SettingsPreferences.isSideMenuBoldText
        val field = SettingsPreferences.fieldOfActivity
        // HEADER and SOCIALS carry no title and icon 0, and refreshBottomMenu drops items with
        // icon 0, so those two never reach the bottom bar. The MENU title and icon depend on the
        // field of activity, and the basket item starts with the current basket sum.
        menuAdapter.setItems(
            listOf(
                MenuItem(MenuTypeItem.HEADER, "", false, 0),
                MenuItem(MenuTypeItem.MENU, ResourceUtils.getString(field.catalogTitleRes), bold, field.sideMenuItemIconRes(bold)),
                LeftMenuBasketItem(
                    MenuTypeItem.BASKET, ResourceUtils.getString(R.string.title_basket), bold, R.drawable.side_basket,
                    BonusCalculator.sumItems(basket)
                ),
                MenuItem(MenuTypeItem.SALE, ResourceUtils.getString(R.string.title_sales), bold, R.drawable.side_sale),
                MenuItem(MenuTypeItem.ORDER_HISTORY, ResourceUtils.getString(R.string.title_order_history), bold, R.drawable.side_history),
                MenuItem(MenuTypeItem.PROFILE, ResourceUtils.getString(R.string.title_profile), bold, R.drawable.side_profile),
                MenuItem(MenuTypeItem.REVIEWS, ResourceUtils.getString(R.string.title_reviews), bold, R.drawable.side_reviews),
                MenuItem(MenuTypeItem.ABOUT, ResourceUtils.getString(R.string.title_about), bold, R.drawable.side_about),
                MenuItem(MenuTypeItem.SOCIALS, "", false, 0),
            )
        )
        // The items are new objects, so the selection is looked up again by section type; with no
        // section chosen yet, null is passed.
        menuAdapter.setSelectedItem(menuAdapter.items.firstOrNull { it.type == currentItem })
        menuContainer.setBackgroundColor(
            SettingsPreferences.sideMenuBackgroundColor.parseColorOrDefault(this, android.R.attr.colorBackground)
        )
        // The bottom bar is derived from the items just set, so it is rebuilt every time the side
        // menu is.
        refreshBottomMenu()
    }

    /** Rebuilds the bottom bar of the bottom-menu template from the side menu's sections (as many as it holds). */
    fun refreshBottomMenu() {
        // Cleared first, so items from the previous settings never remain.
        bottomBar.menu.clear()
        showBottomBar()
        // Outside the bottom-menu template the bar stays empty and hidden.
        if (!SettingsPreferences.isBottomMenuTemplate) return
        val bold = SettingsPreferences.isBottomMenuBold
        // Only items with an icon, in side-menu order, up to the bar's maxItemCount. If the bar
        // holds 5 and MENU has an icon, the bar gets MENU, BASKET, SALE, ORDER_HISTORY and
        // PROFILE, and REVIEWS and ABOUT are left out.
        menuAdapter.items.filter { it.iconResId != 0 }.take(bottomBar.maxItemCount).forEach { item ->
            val icon = if (item.type == MenuTypeItem.MENU) SettingsPreferences.fieldOfActivity.sideMenuItemIconRes(bold) else item.iconResId
            // The item id is the ordinal, which the bar's selection listener and setCurrentItem
            // rely on.
            bottomBar.menu.add(Menu.NONE, item.type.ordinal, Menu.NONE, item.title).setIcon(icon)
        }
        bottomBar.labelVisibilityMode = if (SettingsPreferences.isBottomMenuShowTitles) {
            LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        } else {
            LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED
        }
        // -1 matches no item, so nothing is checked while no section is chosen.
        bottomBar.menu.findItem(currentItem?.ordinal ?: -1)?.isChecked = true
        updateMenuBadges()
    }

    /** Shows the basket sum on the side menu and the bottom bar. */
    fun updateMenuBadges() {
        // Ends without change when the side menu holds no basket item.
        val item = menuAdapter.items.filterIsInstance<LeftMenuBasketItem>().firstOrNull() ?: return
        // The sum is recomputed from the basket each time and written into the item, so the
        // adapter shows it once the item is refreshed.
        item.cost = BonusCalculator.sumItems(basket)
        menuAdapter.refreshItem(item)
        // While the sum is above 0, the basket's bottom item shows the formatted sum instead of
        // its title; at 0 it shows the title again.
        bottomBar.menu.findItem(MenuTypeItem.BASKET.ordinal)?.title = if (item.cost > 0) item.cost.formatPrice() else item.title
    }

    fun setBasketNotEmpty(notEmpty: Boolean) {
        updateMenuBadges()
    }

    /** The bottom bar shows in the bottom-menu template only. */
    fun showBottomBar() {
        bottomBar.visibility = if (SettingsPreferences.isBottomMenuTemplate) View.VISIBLE else View.GONE
    }

    /** Whether a menu answer may be taken as final: only one from the network is. */
    fun shouldShowCache(isCache: Boolean): Boolean = !isCache

    /** Pickup points or districts of the city stopped working: the location has to be chosen again. */
    fun showNotWorkScreen() {
        // The current section is passed on so that the location screen can continue to it; the
        // menu is used when none was chosen.
        App.instance.router.newRootScreen(Screens.location(currentItem ?: MenuTypeItem.MENU))
    }

    /**
     * The UpdateView and DoneCallback hooks only drive the loading overlay.
     */
    override fun onShow() = setLoading(true)

    override fun onHide() = setLoading(false)

    override fun onDone() = setLoading(false)

    /**
     * PROFILE depends on the login state at the moment of the switch; SOCIALS gives null, which
     * setCurrentItem treats as having no screen.
     */
    private fun screenOf(item: MenuTypeItem): Screen? = when (item) {
        MenuTypeItem.MENU -> Screens.menu()
        MenuTypeItem.BASKET -> Screens.basket()
        MenuTypeItem.SALE -> Screens.sale()
        MenuTypeItem.ORDER_HISTORY -> Screens.orderHistory()
        MenuTypeItem.PROFILE -> if (UserPreferences.isLoggedIn) Screens.user() else Screens.login()
        MenuTypeItem.REVIEWS -> Screens.reviews()
        MenuTypeItem.ABOUT -> Screens.about()
        MenuTypeItem.HEADER -> Screens.developerSettings()
        MenuTypeItem.SOCIALS -> null
    }

    /** The section an intent names: a MenuTypeItem from a push, its name from a shortcut. */
    private fun sectionOf(intent: Intent?): MenuTypeItem? =
        when (val extra = intent?.getSerializableExtra(EXTRA_TYPE_ITEM)) {
            is MenuTypeItem -> extra
            is String -> MenuTypeItem.values().firstOrNull { it.name == extra }
            else -> null
        }

    /** A notification push opens the notifications list, a chat push the chat, over their section. */
    private fun openPushScreen(intent: Intent?) {
        // Any other or missing push type leaves the navigation as it is.
        when (intent?.getSerializableExtra(EXTRA_PUSH_TYPE)) {
            PushType.NOTIFICATION -> App.instance.router.navigateTo(Screens.notifications(), false)
            PushType.CHAT -> App.instance.router.navigateTo(Screens.chat(), false)
            else -> Unit
        }
    }

    /**
     * Shows the overlay and requests the settings; either outcome hides the overlay and runs
     * onLoaded, but only success rebuilds the menus, so after an error the menus built from the
     * saved settings stay.
     */
    private fun loadSettings(onLoaded: () -> Unit) {
        setLoading(true)
        val builder = RequestBuilderImpl<SettingsResponse>()
        builder.bindLifecycle(this)
        builder.onSuccess {
            setLoading(false)
            refreshMenu()
            onLoaded()
        }
        builder.onError {
            setLoading(false)
            onLoaded()
        }
        App.instance.appComponent.foodSoulController.execute(SettingsCommand(), builder, false)
    }

    companion object {
        private const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"
        private const val EXTRA_PUSH_TYPE = "PUSH_TYPE"
        private const val KEY_CURRENT_ITEM = "current_item"
        private const val DRAWER_WIDTH_RATIO = 0.8f

        private var currentRef: WeakReference<MainActivity>? = null

        /** The live main activity, if any. */
        fun current(): MainActivity? = currentRef?.get()

        /** Starts the app afresh on the main activity. */
        fun start(context: Context) {
            // CLEAR_TASK together with NEW_TASK drops every activity of the task, so a new
            // MainActivity starts with no saved state and loads the settings again.
            context.startActivity(
                Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }

        /**
         * Same as start.
         */
        fun openMain(context: Context) = start(context)
    }
}
