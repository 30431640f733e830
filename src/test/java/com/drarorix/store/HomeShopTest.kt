/*
 * Robolectric tests run the home screen, its shop tab, categories and search against the store
 * held by BackendServer. Each test first resets that store and the fake update manager, signs in
 * through AppDriver, then opens HomeActivity. It acts by clicking views and waits with
 * AppDriver.idleUntil. Results are checked either in the store and shared preferences, or in the
 * intents the activity starts, which are read from Robolectric's activity shadow. The PlayStore
 * companion fields are static and shared by every test, so setting and clearing them must happen
 * before the activity is created.
 */
package com.drarorix.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager2.widget.ViewPager2
import com.drarorix.backend.BackendServer
import com.drarorix.backend.obj
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.categoryLevel2.CategoryLevel2Activity
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Activity
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.home.fragment.search.SearchFragment
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.livestream.LivestreamActivity
import com.drarorix.store.ui.activities.notification.NotificationActivity
import com.drarorix.store.ui.activities.orderLists.OrdersActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.wishlist.MyWishlistActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home shell, the shopping tab with categories and collections, product search. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [HomeShopTest.PlayStore::class])
@RunWith(RobolectricTestRunner::class)
class HomeShopTest {
    /** Play Store's side of the in-app update: the app's manager is Play Core's own FakeAppUpdateManager. */
    @Implements(AppUpdateManagerFactory::class)
    class PlayStore {
        /**
         * Robolectric swaps in the create method below for the app's calls to
         * AppUpdateManagerFactory.create, so the app gets a FakeAppUpdateManager. The offer is
         * read only at that moment, so a test must set it before opening the activity.
         */
        companion object {
            /**
             * Holds the last fake built, so a test can drive its confirmation dialog and download
             * steps and inspect them.
             */
            var update: FakeAppUpdateManager? = null
            /**
             * Null leaves the fake with no update available; otherwise it is passed to
             * setUpdateAvailable as the available version code.
             */
            var offer: Int? = null
            @JvmStatic @Implementation
            fun create(context: Context): AppUpdateManager = FakeAppUpdateManager(context).also { f -> offer?.let { f.setUpdateAvailable(it) }; update = f }
        }
    }

    /**
     * Custom getters run on every access, so each test reads the application and store that are
     * current at that point rather than a value cached earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = BackendServer.store

    /**
     * Runs before each test, because the shadow's companion fields and the backend data would
     * otherwise carry over from the previous test.
     */
    @Before
    fun backend() {
        // Resets the backend first, so sign-in and seeding in the test body start from the seed
        // data.
        AppDriver.backend()
        PlayStore.update = null
        PlayStore.offer = null
    }

    /**
     * Builds an explicit HomeActivity intent, lets the caller add an action, data or extras, and
     * opens it through AppDriver. The result type comes from the declared return type.
     */
    private fun home(intent: Intent.() -> Unit = {}): HomeActivity = AppDriver.open(Intent(app, HomeActivity::class.java).apply(intent))

    /**
     * Searches the tree depth first in child order and returns the first TextView whose whole text
     * equals the given text. It returns null when there is no match.
     */
    private fun find(root: View, text: String): View? {
        // isShown is false if this view or any ancestor is not visible, so hidden copies of the
        // text are skipped.
        if (root.isShown && root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Waits for [text] under [root] and taps it (or the row holding it). */
    private fun tap(root: () -> View, text: String) {
        // The root is a lambda so each poll sees the current window or newest dialog. The search
        // is repeated after the wait because views may be rebuilt between polls.
        AppDriver.idleUntil { find(root(), text) != null }
        var v = find(root(), text) ?: error("no '$text' on screen")
        // The text is often a child of a clickable row, so this climbs to the nearest ancestor
        // with a click listener. If none has one, the click goes to the topmost view reached.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    private fun tap(a: Activity, text: String) = tap({ a.window.decorView }, text)
    /**
     * Taps inside whichever dialog was shown last. This fails with a null error if that dialog has
     * no window.
     */
    private fun dialogTap(text: String) = tap({ ShadowDialog.getLatestDialog().window!!.decorView }, text)

    /**
     * Polls the shadow's queue of started activities until it has an entry. nextStartedActivity
     * removes the entry it returns, so each call consumes exactly one started intent.
     */
    private fun started(a: Activity): Intent {
        var next: Intent? = null
        AppDriver.idleUntil { next = shadowOf(a).nextStartedActivity; next != null }
        return next ?: error("${a.javaClass.simpleName} started nothing")
    }

    /**
     * The bottom bar's item ids match the navigation destination ids, so clicking the item with a
     * given id should land on the destination with the same id.
     */
    private fun tab(home: HomeActivity, bar: BottomNavigationView, id: Int) {
        (bar.findViewById<View>(id) ?: error("no tab view")).performClick()
        AppDriver.idleUntil { home.navController!!.currentDestination?.id == id }
        // The wait alone does not fail the test, so this assert turns a timeout into a failure.
        assertEquals(id, home.navController!!.currentDestination?.id)
    }

    /** [n] more products like [like], in [category] (the seed has too few to fill a page). */
    private fun copies(like: String, n: Int, category: String? = null) = repeat(n) { i ->
        store.catalogs += LinkedHashMap(store.catalogs.first { it["id"] == like }).apply { put("id", "$like-c$i"); category?.let { put("category", it) } }
    }

    /**
     * A creator account should see the creator bar instead of the regular one, a refreshed creator
     * id, a cart badge and working header buttons.
     */
    @Test
    fun homeShowsTheCreatorBarCartBadgeAndHeaderShortcuts() {
        AppDriver.signIn("9876543210")
        // Asha has seen the creator tab's hint already (its arrow bounces until it is dismissed)
        app.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit().putBoolean("create_content_discovery", true).apply()
        // Cart lines are added straight into the store for user u1, the account signed in above.
        val asha = store.users.first { it["id"] == "u1" }
        store.addLine(asha, obj("catalog_id" to "p1", "variant_id" to "p1-v2", "quantity" to 2))
        store.addLine(asha, obj("catalog_id" to "p3", "variant_id" to "p3-v1", "quantity" to 3))
        val home = AppDriver.launch() as HomeActivity
        val creatorBar = home.findViewById<BottomNavigationView>(R.id.nav_view_creator)
        AppDriver.idleUntil { creatorBar.isShown }
        assertFalse(home.findViewById<View>(R.id.nav_view).isShown)
        // the creator's token is refreshed and her creator id kept
        val prefs = app.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        AppDriver.idleUntil { prefs.getString("influencer_id", null) != null }
        assertEquals("in1", prefs.getString("influencer_id", null))
        // The badge shows the sum of quantities, not the line count: 2 of p1-v2 plus 3 of p3-v1
        // gives 5.
        val badge = home.findViewById<TextView>(R.id.cart_quantity_tv)
        AppDriver.idleUntil { badge.text == "5" }
        assertEquals("5", badge.text.toString())
        // Visits every creator tab and ends on home, so the screenshot and header buttons that
        // follow belong to the home destination.
        for (id in listOf(R.id.navigation_shopping, R.id.navigation_live_shopping, R.id.navigation_creator_profile, R.id.navigation_home)) tab(home, creatorBar, id)
        AppDriver.screenshot(home, "home-creator")
        // Because started consumes each intent, each pass checks only the screen its own button
        // opened.
        for ((button, screen) in listOf(R.id.imageButtonWishList to MyWishlistActivity::class, R.id.imageButtonNotification to NotificationActivity::class, R.id.imageButtonBag to CartActivity::class)) {
            home.findViewById<View>(button).performClick()
            assertEquals(screen.java.name, started(home).component!!.className)
        }
        // No update offered: the check ran and the app goes on
        assertFalse(PlayStore.update!!.isConfirmationDialogVisible)
        // With no offer set, the fake has no update and the app must stay open.
        assertFalse(home.isFinishing)
    }

    @Test
    fun aUserWithoutGenderIsAskedForGenderAndBirthYearWhichAreSaved() {
        val meera = store.users.first { it["id"] == "u3" }
        meera.remove("gender")
        AppDriver.signIn("9000000003")
        val home = home()
        AppDriver.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        // Submitting with no gender selected must show a toast and leave the sheet open, so the
        // same sheet is reused below.
        sheet.findViewById<View>(R.id.buttonSubmit).performClick()
        assertEquals("Please select a gender", ShadowToast.getTextOfLatestToast())
        sheet.findViewById<View>(R.id.female_layout).performClick()
        // Only a year is entered; the store later holds it as midnight UTC on January 1 of that
        // year, as checked below.
        sheet.findViewById<EditText>(R.id.editTextYear).setText("1999")
        AppDriver.screenshot(home, "home-gender")
        sheet.findViewById<View>(R.id.buttonSubmit).performClick()
        AppDriver.idleUntil { !sheet.isShowing }
        assertEquals("F", meera["gender"])
        assertEquals("1999-01-01T00:00:00+00:00", meera["dob"])
        // The chosen gender is also kept in the app's preferences, not only sent to the backend.
        assertEquals("F", app.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).getString("gender", null))
        // not a creator: the regular bar, through all its tabs
        val bar = home.findViewById<BottomNavigationView>(R.id.nav_view)
        assertTrue(bar.isShown)
        for (id in listOf(R.id.navigation_shopping, R.id.navigation_live_shopping, R.id.navigation_profile, R.id.navigation_home)) tab(home, bar, id)
    }

    @Test
    fun deepLinksAndSplashExtrasOpenTheirSections() {
        // A live link must select the live shopping tab and also start the livestream with the id
        // taken from the path.
        AppDriver.signIn("9123456780")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://streamora.example/live/l1"))
        // Confirms the manifest routes this link to HomeActivity, so delivering it directly below
        // matches what the system would do.
        assertEquals(HomeActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        val home = home { action = Intent.ACTION_VIEW; data = link.data }
        AppDriver.idleUntil { home.navController!!.currentDestination?.id == R.id.navigation_live_shopping }
        assertEquals(R.id.navigation_live_shopping, home.navController!!.currentDestination?.id)
        // takeIf gives null when the started screen is not LivestreamActivity, and the !! then
        // fails the test.
        assertEquals("l1", started(home).takeIf { it.component!!.className == LivestreamActivity::class.java.name }!!.getStringExtra("live_id"))
        // Delivers a new intent to the running activity, as a second link or notification would,
        // and returns the screen it starts.
        val again = { i: Intent -> InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, i); started(home) }
        assertEquals(OrdersActivity::class.java.name, again(Intent(Intent.ACTION_VIEW, Uri.parse("https://streamora.example/orders"))).component!!.className)
        // what SplashFragment passes for a notification's page
        val cases = listOf(
            mapOf("data" to "category level 2", "lvl2_id" to "c1", "name" to "Women") to Triple(CategoryLevel2Activity::class, "lvl1_id", "c1"),
            mapOf("data" to "category level 3", "lvl3_id" to "c11", "name" to "Women Clothing") to Triple(CategoryLevel3Activity::class, "id", "c11"),
            mapOf("data" to "sale", "sale_id" to "sale1", "name" to "Summer Sale") to Triple(CategoryLevel3Activity::class, "sale_id", "sale1"),
            mapOf("data" to "product", "live_id" to "p4") to Triple(ProductDetailsActivity::class, "id", "p4"),
            mapOf("data" to "influencer", "influencer_id" to "in2") to Triple(InfluencerBrandProfileActivity::class, "id", "in2"),
            mapOf("data" to "brand", "brand_id" to "b2") to Triple(InfluencerBrandProfileActivity::class, "id", "b2"),
            mapOf("data" to "wishlist") to Triple(MyWishlistActivity::class, "data", null),
        )
        // Each case pairs splash extras with the expected screen, the extra key it must carry and
        // that key's value. For example, product extras carrying live_id p4 must open
        // ProductDetailsActivity with id p4. The wishlist case expects the data extra to be
        // absent.
        for ((extras, want) in cases) {
            val i = again(Intent(app, HomeActivity::class.java).apply { extras.forEach { (k, v) -> putExtra(k, v) } })
            assertEquals(extras.toString(), want.first.java.name, i.component!!.className)
            assertEquals(extras.toString(), want.third, i.getStringExtra(want.second))
        }
        // A sub collection id is expanded into its catalog ids inside a bundle, here sc3 giving
        // p4, p5 and p6.
        val sub = again(Intent(app, HomeActivity::class.java).putExtra("data", "sub collection").putExtra("id", "sc3"))
        assertEquals(arrayListOf("p4", "p5", "p6"), sub.getBundleExtra("collection_info")!!.getStringArrayList("catalog_id"))
        // A pebble intent starts nothing that is checked here; it only has to bring navigation
        // back to the home destination.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, Intent(app, HomeActivity::class.java).putExtra("data", "pebble").putExtra("id", "pb1"))
        AppDriver.idleUntil { home.navController!!.currentDestination?.id == R.id.navigation_home }
        assertEquals(R.id.navigation_home, home.navController!!.currentDestination?.id)
    }

    @Test
    fun aFlexibleUpdateIsDownloadedThenRestartCompletesIt() {
        AppDriver.signIn("9123456780")
        // Set before home() runs, because the shadow's create reads it while the activity starts.
        PlayStore.offer = 2
        val home = home()
        val play = PlayStore.update!!
        AppDriver.idleUntil { play.isConfirmationDialogVisible }
        // These fake steps stand in for Play Store: the user accepts, then the download starts and
        // finishes. That should make the app show its restart prompt.
        play.userAcceptsUpdate()
        play.downloadStarts()
        play.downloadCompletes()
        AppDriver.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialogTap("RESTART")
        // idleUntil's result is asserted, so the test fails if the install screen never appears.
        assertTrue(AppDriver.idleUntil { play.isInstallSplashScreenVisible })
        assertFalse(home.isFinishing)
    }

    @Test
    fun theSalesCarouselAndCollectionsOpenTheirProducts() {
        AppDriver.signIn("9123456780")
        val home = home()
        tab(home, home.findViewById(R.id.nav_view), R.id.navigation_shopping)
        val pager = home.findViewById<ViewPager2>(R.id.sale_view_pager)
        // Waits until the carousel adapter holds exactly two slides before touching the pager.
        AppDriver.idleUntil { (pager.adapter?.itemCount ?: 0) == 2 }
        AppDriver.screenshot(home, "shop-tab")
        ((pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(pager.currentItem)!!).performClick()
        val saleIntent = started(home)
        assertEquals("sale1", saleIntent.getStringExtra("sale_id"))
        val sale = AppDriver.open<CategoryLevel3Activity>(saleIntent)
        AppDriver.idleUntil { find(sale.window.decorView, "Vitamin C Serum") != null }
        AppDriver.screenshot(sale, "shop-sale")
        assertTrue(AppDriver.texts(sale).containsAll(listOf("Summer Sale", "Linen Wrap Dress", "Boxy Crop Top", "Cloud Runner Sneaker W", "Oxford Button-Down", "Vitamin C Serum")))
        // product collection: a product opens its details
        tap(home, "Vitamin C Serum")
        assertEquals("p9", started(home).getStringExtra("id"))
        // dial, tile and bourbon collections open their sub collection's products
        fun section(title: String) = (find(home.window.decorView, title)!!.parent.parent as View).findViewById<RecyclerView>(R.id.recyclerviewChild)
        for ((title, ids) in listOf("Shop by mood" to listOf("p1", "p2", "p3"), "Weekend edit" to listOf("p2", "p7"), "Bestsellers" to listOf("p5", "p7", "p9", "p10"))) {
            section(title).getChildAt(0).performClick()
            val i = started(home)
            // The title is the assertion message, so a failure names the collection that returned
            // the wrong ids.
            assertEquals(title, ids, i.getBundleExtra("collection_info")!!.getStringArrayList("catalog_id"))
            if (title == "Weekend edit") {
                val list = AppDriver.open<CategoryLevel3Activity>(i)
                AppDriver.idleUntil { find(list.window.decorView, "Oxford Button-Down") != null }
                AppDriver.screenshot(list, "shop-collection")
                assertTrue(AppDriver.texts(list).containsAll(listOf("Weekend edit", "Cotton Tiered Maxi", "Oxford Button-Down")))
            }
        }
    }

    @Test
    fun categoriesLeadFromLevel1ToLevel3WithChipsBrandFilterSortAndPaging() {
        // Adds 11 copies of p4 to category c112 so the level 3 list holds more than one page.
        copies("p4", 11, "c112")
        AppDriver.signIn("9123456780")
        val home = home()
        tab(home, home.findViewById(R.id.nav_view), R.id.navigation_shopping)
        tap(home, "Women")
        val l2 = AppDriver.open<CategoryLevel2Activity>(started(home).also { assertEquals("c1", it.getStringExtra("lvl1_id")) })
        val rows = l2.findViewById<RecyclerView>(R.id.category_lvl2_rv)
        AppDriver.idleUntil { rows.childCount == 2 }
        AppDriver.screenshot(l2, "shop-level2")
        assertEquals(listOf("Women Clothing", "Women Footwear"), (0 until 2).map { rows.getChildAt(it).findViewById<TextView>(R.id.title_tv).text.toString() })
        rows.getChildAt(0).performClick()
        val l3 = AppDriver.open<CategoryLevel3Activity>(started(l2).also { assertEquals("c11", it.getStringExtra("id")) })
        // Waits for at least 10 products and for the chip row, since both load separately.
        AppDriver.idleUntil { (l3.productAdapter?.itemCount ?: 0) >= 10 && AppDriver.texts(l3).contains("Tops") }
        AppDriver.screenshot(l3, "shop-level3")
        assertTrue(AppDriver.texts(l3).containsAll(listOf("Women Clothing", "All", "Dresses", "Tops")))
        // paging: the list's end loads the next page
        val grid = l3.findViewById<RecyclerView>(R.id.recyclerViewProducts)
        // A scroll far past the end reaches the bottom, and that loads the next page, bringing the
        // total to 14.
        grid.scrollBy(0, 100000)
        AppDriver.idleUntil { l3.productAdapter!!.itemCount == 14 }
        assertEquals(14, l3.productAdapter!!.itemCount)
        // brand filter
        tap(l3, "Filter")
        dialogTap("Urban Loom")
        dialogTap("Done")
        // Only the Urban Loom brand remains, which leaves 3 products.
        AppDriver.idleUntil { l3.productAdapter!!.itemCount == 3 }
        assertEquals(listOf("p1", "p2", "p3"), l3.productAdapter!!.dataSet.map { it.id })
        // price sort, low to high
        tap(l3, "Sort")
        dialogTap("Low to high")
        AppDriver.idleUntil { l3.productAdapter!!.dataSet.map { it.id } == listOf("p3", "p1", "p2") }
        assertEquals(listOf("p3", "p1", "p2"), l3.productAdapter!!.dataSet.map { it.id })
        // a chip narrows to its level 3 category
        tap(l3, "Dresses")
        // Sorted before comparing, because only the filtered set is checked and the chip may reset
        // the price order.
        AppDriver.idleUntil { l3.productAdapter!!.dataSet.map { it.id }.sorted() == listOf("p1", "p2") }
        assertEquals(listOf("p1", "p2"), l3.productAdapter!!.dataSet.map { it.id }.sorted())
    }

    @Test
    fun searchFindsProductsByPagesKeepsRecentsAndOpensHits() {
        // Each copy of p9 keeps its serum name, so a 'serum' search spans two pages. The total of
        // 27 is these 25 copies plus two seeded matches, shown as 20 and then 7.
        copies("p9", 25)
        AppDriver.signIn("9123456780")
        val home = home()
        tab(home, home.findViewById(R.id.nav_view), R.id.navigation_shopping)
        home.findViewById<View>(R.id.imageButtonSearch).performClick()
        AppDriver.idleUntil { home.navController!!.currentDestination?.id == R.id.navigation_search }
        // The fragment is looked up on every call instead of being stored, because navigating away
        // and back creates a new one.
        fun search() = home.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.first() as SearchFragment
        val field = home.findViewById<EditText>(R.id.searchEditText)
        field.setText("serum")
        AppDriver.idleUntil { search().productAdapter!!.itemCount == 20 }
        home.findViewById<RecyclerView>(R.id.product_rv).scrollBy(0, 100000)
        AppDriver.idleUntil { search().productAdapter!!.itemCount == 27 }
        assertEquals(27, search().productAdapter!!.itemCount)
        assertTrue(AppDriver.texts(home).contains("Products matching 'serum'"))
        AppDriver.screenshot(home, "shop-search")
        field.setText("niacinamide")
        tap(home, "Niacinamide Serum")
        val product = started(home)
        // The product is opened with source 'search' as well as its id.
        assertEquals(listOf("p10", "search"), listOf(product.getStringExtra("id"), product.getStringExtra("source")))
        field.setText("kabir")
        tap(home, "Kabir Mehta")
        assertEquals("in2", started(home).getStringExtra("id"))
        home.findViewById<View>(R.id.clearBtn).performClick()
        // The condition is never true, so the call only lets pending work run before the missing
        // result is checked.
        AppDriver.idleUntil(2) { false }
        assertFalse(AppDriver.texts(home).contains("Kabir Mehta"))
        // back to the shop, and search again: the product viewed is kept as recently viewed
        home.findViewById<View>(R.id.back_btn).performClick()
        AppDriver.idleUntil { home.navController!!.currentDestination?.id == R.id.navigation_shopping }
        home.findViewById<View>(R.id.imageButtonSearch).performClick()
        AppDriver.idleUntil { home.navController!!.currentDestination?.id == R.id.navigation_search }
        AppDriver.idleUntil { AppDriver.texts(home).contains("Recently viewed") }
        assertTrue(AppDriver.texts(home).containsAll(listOf("Recently viewed", "Niacinamide Serum")))
    }
}
