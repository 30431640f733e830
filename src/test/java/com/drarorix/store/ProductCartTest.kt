/*
 * Robolectric tests that drive the product page, size chart sheet, wishlist and cart screens
 * against an in-process BackendServer store, checking both the visible text and the store's
 * recorded state. Each test runs after signIn, then acts on a view, waits with AppDriver.idleUntil
 * until the UI or store changes, and asserts. Store data is read for user "u1", the signed-in
 * user's key. Started activities are usually caught as intents through
 * shadowOf(...).nextStartedActivity, and only opened when a test needs the next screen. Screens
 * and dialog sheets are also saved as PNG screenshots.
 */
package com.drarorix.store

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.backend.BackendServer
import com.drarorix.backend.lj
import com.drarorix.backend.obj
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Activity
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleItemFragment
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.viewReview.ViewReviewActivity
import com.drarorix.store.ui.activities.wishlist.MyWishlistActivity
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The product page, its size chart, the wishlist and the cart, as Asha. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class ProductCartTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric provides
     * at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read on every access, so it always reflects whatever BackendServer.store holds at the time
     * of the call.
     */
    private val store get() = BackendServer.store

    /**
     * Runs before each test: the backend is prepared first, then the user is signed in, so every
     * test starts with cart and wishlist data keyed by "u1".
     */
    @Before
    fun signIn() {
        AppDriver.backend()
        AppDriver.signIn()
    }

    /** Opened as CategoryLevel3Activity opens it: no brandId extra. */
    private fun pdp(id: String): ProductDetailsActivity = AppDriver.open(
        Intent(app, ProductDetailsActivity::class.java).putExtra("id", id).putExtra("source", "category level 3")
            .putExtra("wishlistedItems", HashMap<String, GetWishListV2Response.Payload>()).putExtra("wishlisted", false))

    /**
     * Collects the non-blank text of every shown TextView, depth first, parent before children. A
     * hidden view returns early, which also drops its whole subtree. EditTexts and buttons count
     * because they are TextViews.
     */
    private fun texts(v: View): List<String> = if (!v.isShown) emptyList() else
        (if (v is TextView && v.text.isNotBlank()) listOf(v.text.toString()) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList())

    /**
     * Waits until the layout manager has laid out position i, then returns that row. If the wait
     * gives up first, the `!!` throws instead of returning.
     */
    private fun RecyclerView.row(i: Int): View {
        AppDriver.idleUntil { layoutManager?.findViewByPosition(i) != null }
        return layoutManager!!.findViewByPosition(i)!!
    }

    /**
     * Like idleUntil, but a timeout fails the test with an AssertionError carrying seen(), so the
     * failure shows what was on screen or in the store.
     */
    private fun until(seen: () -> Any?, done: () -> Boolean) { if (!AppDriver.idleUntil(done = done)) throw AssertionError("saw ${seen()}") }
    /**
     * The most recently shown dialog, which is how these tests reach bottom sheets opened by the
     * screens.
     */
    private fun sheet(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Empty when no dialog exists yet, so polling loops can start before the sheet appears.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) } ?: emptyList()
    /**
     * Waits up to 5 for the dialog's decor view to be laid out. coerceAtLeast(1) keeps
     * createBitmap from rejecting a zero size if layout never happens. The PNG is written at
     * quality 100 under target/screenshots, and missing directories are created.
     */
    private fun shot(d: Dialog, name: String) {
        val v = d.window!!.decorView
        AppDriver.idleUntil(5) { v.width > 0 }
        val b = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b)); File("target/screenshots/$name.png").apply { parentFile.mkdirs() }.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    /**
     * Line items of u1's cart. It throws if u1 has no cart yet, which is why the no-size test
     * reads the map with `?.` instead.
     */
    private fun cart() = store.carts["u1"]!!.lj("items")

    @Test
    fun productPageShowsTheProductAndAddsTheChosenSizeToTheBag() {
        val pdp = pdp("p1")
        // The page is ready once the title, the review count "(2)" and the return policy section
        // have all rendered.
        assertTrue(AppDriver.idleUntil { AppDriver.texts(pdp).containsAll(listOf("Linen Wrap Dress", "(2)", "Return Policy")) })
        // retail 2499 less 20% capped at 400 = 2099; MRP 2999
        assertTrue(AppDriver.texts(pdp).containsAll(listOf("₹2,099", "₹2,999", "(30% off)", "Urban Loom", "Pay in 3 interest free EMI of ₹700")))
        val bag = pdp.findViewById<TextView>(R.id.add_to_cart_btn)
        // Row 1 is the second size. The cart line's variant p1-v2 confirms it was the one added.
        pdp.findViewById<RecyclerView>(R.id.variant_rv).row(1).performClick()
        bag.performClick()
        // The button text switches to "Go to Bag" only after the add succeeds.
        assertTrue(AppDriver.idleUntil { bag.text == "Go to Bag" })
        assertEquals("p1-v2", cart().single()["variant_id"])
        AppDriver.screenshot(pdp, "product-page")
        // With the chosen size already in the bag, the same button now starts CartActivity instead
        // of adding again.
        bag.performClick()
        assertEquals(CartActivity::class.java.name, shadowOf(pdp).nextStartedActivity.component!!.className)
        // another size chosen after "Go to Bag": the button adds it rather than opening the bag
        pdp.findViewById<RecyclerView>(R.id.variant_rv).row(2).performClick()
        bag.performClick()
        // The new size is appended, so the cart keeps p1-v2 first and p1-v3 second.
        until({ cart().map { it["variant_id"] } }) { cart().size == 2 }
        assertEquals(listOf("p1-v2", "p1-v3"), cart().map { it["variant_id"] })
    }

    @Test
    fun addingWithoutASizeAsksForOne() {
        val pdp = pdp("p1")
        AppDriver.idleUntil { "Linen Wrap Dress" in AppDriver.texts(pdp) }
        // Nothing in variant_rv has been tapped, so no size is selected.
        pdp.findViewById<View>(R.id.add_to_cart_btn).performClick()
        assertEquals("Please select a size first.", ShadowToast.getTextOfLatestToast())
        // Safe-call and isNullOrEmpty, because a rejected add may leave u1 with no cart at all.
        assertTrue(store.carts["u1"]?.lj("items").isNullOrEmpty())
    }

    @Test
    fun productPageLinksFollowShareReviewsSimilarAndPolicies() {
        // arrived through Asha's creator store
        app.getSharedPreferences("journey_sp", Context.MODE_PRIVATE).edit().putString("creator_username", "asha").putString("creator_id", "in1").apply()
        val pdp = pdp("p1")
        val follow = pdp.findViewById<TextView>(R.id.follow_tv)
        val similar = pdp.findViewById<RecyclerView>(R.id.recommended_products_rv)
        // Three things must load: the follow state, shown as "Following" because the user already
        // follows the brand, the similar-products list, and exactly two review rows.
        assertTrue(AppDriver.idleUntil { follow.text == "Following" && similar.childCount > 0 && pdp.findViewById<RecyclerView>(R.id.recycler_view).childCount == 2 })
        follow.performClick()
        // Tapping "Following" unfollows, and the store's first user no longer lists b1 in
        // brand_following.
        assertTrue(AppDriver.idleUntil { follow.text == "Follow" })
        assertTrue("b1" !in store.users[0]["brand_following"] as List<*>)
        pdp.findViewById<View>(R.id.shippingPolicyLayout).performClick()
        until({ AppDriver.texts(pdp) }) { "Delivery between 3 to 6 days" in AppDriver.texts(pdp) }
        pdp.findViewById<View>(R.id.top_layout).performClick()
        // The condition never holds, so this simply idles for the full 2 and lets layout settle
        // before the screenshot.
        AppDriver.idleUntil(2) { false }
        AppDriver.screenshot(pdp, "product-details")
        pdp.findViewById<View>(R.id.ib_share).performClick()
        // Sharing starts a chooser, and the real share intent travels inside it as EXTRA_INTENT.
        // Its link carries the creator username saved in journey_sp, the product id and the
        // form-encoded title, with + for spaces.
        val share = shadowOf(pdp).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://www.shoply.example/asha/product/p1?title=Linen+Wrap+Dress&origin=android"))
        pdp.findViewById<RecyclerView>(R.id.recycler_view).row(1).performClick()
        val review = shadowOf(pdp).nextStartedActivity
        assertEquals(ViewReviewActivity::class.java.name, review.component!!.className)
        // The review screen receives the tapped row's position, here 1.
        assertEquals(1, review.getIntExtra("index", -1))
        pdp.findViewById<View>(R.id.brand_info_layout).performClick()
        assertEquals("b1", shadowOf(pdp).nextStartedActivity.getStringExtra("id"))
        // Starting the similar product's page is not immediate, so the next line polls until an
        // intent appears.
        similar.row(0).performClick()
        var next: Intent? = null
        assertTrue(AppDriver.idleUntil { next = shadowOf(pdp).nextStartedActivity; next != null })
        val id = next!!.getStringExtra("id")!!
        // Unlike pdp(), this intent carries brandId, and it must equal the catalog entry's
        // brand_id.
        assertEquals(store.catalogs.first { it["id"] == id }["brand_id"], next!!.getStringExtra("brandId"))
        val name = store.catalogs.first { it["id"] == id }["name"] as String
        // Opening the captured intent shows that the similar product's page loads its own name.
        val other = AppDriver.open<ProductDetailsActivity>(next!!)
        assertTrue(AppDriver.idleUntil { name in AppDriver.texts(other) })
    }

    @Test
    fun sizeChartShowsCentimetresAndInches() {
        val pdp = pdp("p1")
        AppDriver.idleUntil { "Linen Wrap Dress" in AppDriver.texts(pdp) }
        pdp.findViewById<View>(R.id.size_chart_tv).performClick()
        // The chart first shows the cm/inch tabs, the column headers, size M and its centimetre
        // values 34 and 38.
        until({ dialogTexts() }) { dialogTexts().containsAll(listOf("cm", "inch", "size", "chest", "waist", "M", "34", "38")) }
        shot(sheet(), "product-size-cm")
        // Tab index 1 switches to inches. The 38 cm value becomes 38 / 2.54 = 14.96…, shown cut to
        // 14.9.
        sheet().findViewById<TabLayout>(R.id.size_unit_tabs).getTabAt(1)!!.view.performClick()
        // 34 cm = 13.38 in, cut to four characters
        until({ dialogTexts() }) { dialogTexts().containsAll(listOf("M", "13.3", "14.9")) }
        shot(sheet(), "product-size-inch")
    }

    @Test
    fun pebbleProductSheetOpensTheSizeChart() {
        val home = AppDriver.launch() as FragmentActivity
        // Flattens the fragment tree recursively, since the pebble fragment can sit inside child
        // fragment managers.
        fun all(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { all(it.childFragmentManager.fragments) }
        // Waits up to 30 for any PebbleItemFragment that has reached the resumed state.
        assertTrue(AppDriver.idleUntil(30) { all(home.supportFragmentManager.fragments).any { it is PebbleItemFragment && it.isResumed } })
        val pebble = all(home.supportFragmentManager.fragments).filterIsInstance<PebbleItemFragment>().first { it.isResumed }
        pebble.requireView().findViewById<View>(R.id.taggedProductLayout).performClick()
        // Tapping the first tagged product opens a product sheet, which becomes the latest dialog
        // and holds tv_size_chart.
        sheet().findViewById<RecyclerView>(R.id.tagged_products_rv).row(0).performClick()
        assertTrue(AppDriver.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_size_chart) != null })
        sheet().findViewById<View>(R.id.tv_size_chart).performClick()
        assertTrue(AppDriver.idleUntil { dialogTexts().containsAll(listOf("cm", "inch", "size")) })
    }

    @Test
    fun heartAddsToTheWishlistWhichListsOpensAndRemovesIt() {
        val pdp = pdp("p1")
        AppDriver.idleUntil { "Linen Wrap Dress" in AppDriver.texts(pdp) }
        pdp.findViewById<View>(R.id.wishlist_ib).performClick()
        // Tapping the heart adds p1 under u1's wishlist.
        assertTrue(AppDriver.idleUntil { store.wishlists["u1"]?.containsKey("p1") == true })
        // a similar product's heart adds it, a second tap removes it
        val similar = pdp.findViewById<RecyclerView>(R.id.recommended_products_rv)
        similar.row(0).findViewById<View>(R.id.imageViewLike).performClick()
        // A second entry appears, for the similar product.
        assertTrue(AppDriver.idleUntil { store.wishlists["u1"]!!.size == 2 })
        similar.row(0).findViewById<View>(R.id.imageViewLike).performClick()
        // Tapping the same heart again removes it, leaving only p1.
        assertTrue(AppDriver.idleUntil { store.wishlists["u1"]!!.keys == setOf("p1") })
        pdp.findViewById<View>(R.id.ib_wishlist).performClick()
        // AppDriver.follow moves to the activity that the wishlist button started.
        val list = AppDriver.follow(pdp) as MyWishlistActivity
        assertTrue(AppDriver.idleUntil { "Linen Wrap Dress" in AppDriver.texts(list) })
        AppDriver.screenshot(list, "product-wishlist")
        val rv = list.findViewById<RecyclerView>(R.id.wishlist_rv)
        rv.row(0).performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals("p1", open.getStringExtra("id"))
        // The wishlist opens the product with wishlisted true, since it is already saved.
        assertTrue(open.getBooleanExtra("wishlisted", false))
        // Tapping the row's heart removes the only item, so the empty message shows and the
        // store's wishlist is empty.
        rv.row(0).findViewById<View>(R.id.imageViewLike).performClick()
        assertTrue(AppDriver.idleUntil { "No items in wishlist." in AppDriver.texts(list) })
        assertTrue(store.wishlists["u1"]!!.isEmpty())
    }

    @Test
    fun categoryHeartAddsToTheWishlistWithoutACreatorJourney() {
        // No journey_sp creator is set here, so the add has to work without a creator journey.
        val list = AppDriver.open<CategoryLevel3Activity>(Intent(app, CategoryLevel3Activity::class.java)
            .putExtra("id", "c11").putExtra("name", "Women Clothing").putExtra("lvl1_id", "c1").putExtra("level1_name", "Women"))
        val first = list.findViewById<RecyclerView>(R.id.recyclerViewProducts).row(0)
        first.findViewById<View>(R.id.imageViewLike).performClick()
        assertTrue(AppDriver.idleUntil { store.wishlists["u1"]?.size == 1 })
    }

    @Test
    fun cartChangesQuantityAndSizeAndRemovesTheLine() {
        // Seeds the cart directly in the store with one line of p1-v1, so the bag opens with
        // content.
        store.addLine(store.users[0], obj("catalog_id" to "p1", "variant_id" to "p1-v1", "quantity" to 1))
        val bag = AppDriver.open<CartActivity>(Intent(app, CartActivity::class.java))
        assertTrue(AppDriver.idleUntil { AppDriver.texts(bag).containsAll(listOf("Linen Wrap Dress", "₹2,099", "1 items")) })
        val rv = bag.findViewById<RecyclerView>(R.id.products_rv)
        rv.row(0).findViewById<View>(R.id.quantity_layout).performClick()
        // Tapping the quantity area starts the product page with id p1 and brandId b1.
        shadowOf(bag).nextStartedActivity.let { assertEquals(listOf("p1", "b1"), listOf(it.getStringExtra("id"), it.getStringExtra("brandId"))) }
        rv.row(0).findViewById<View>(R.id.add_btn).performClick()
        // Quantity goes from 1 to 2: 2 × 2,099 = 4,198.
        assertTrue(AppDriver.idleUntil { "₹4,198" in AppDriver.texts(bag) })
        assertEquals(2, cart().single()["quantity"])
        AppDriver.screenshot(bag, "cart")
        rv.row(0).findViewById<View>(R.id.size_layout).performClick()
        val sizes = sheet().findViewById<RecyclerView>(R.id.recycler_view)
        // Row 2 is size L, variant p1-v3, and the change is applied only on done_btn.
        sizes.row(2).performClick()
        sheet().findViewById<View>(R.id.done_btn).performClick()
        assertTrue(AppDriver.idleUntil { cart().singleOrNull()?.get("variant_id") == "p1-v3" })
        // Swapping the size replaces the line's variant but keeps its quantity of 2.
        assertEquals(2, cart().single()["quantity"])
        AppDriver.idleUntil { rv.row(0).findViewById<TextView>(R.id.variant_tv).text == "L" }
        rv.row(0).findViewById<View>(R.id.minus_btn).performClick()
        // Minus takes the quantity from 2 to 1.
        assertTrue(AppDriver.idleUntil { cart().single()["quantity"] == 1 && "1 items" in AppDriver.texts(bag) })
        // Minus at quantity 1 removes the line, leaving an empty cart and the empty-state button.
        rv.row(0).findViewById<View>(R.id.minus_btn).performClick()
        assertTrue(AppDriver.idleUntil { cart().isEmpty() && bag.findViewById<View>(R.id.empty_layout_btn).isShown })
    }

    @Test
    fun couponsAreListedAppliedTypedAndRemovedWithThePriceRecomputed() {
        store.addLine(store.users[0], obj("catalog_id" to "p1", "variant_id" to "p1-v1", "quantity" to 1))
        val bag = AppDriver.open<CartActivity>(Intent(app, CartActivity::class.java))
        AppDriver.idleUntil { "₹2,099" in AppDriver.texts(bag) }
        bag.findViewById<View>(R.id.linearLayoutCoupon).performClick()
        val list = sheet().findViewById<RecyclerView>(R.id.coupon_rv)
        // Three coupons are listed, the last with an error shown because it is for another brand.
        assertTrue(AppDriver.idleUntil { (list.adapter?.itemCount ?: 0) == 3 })
        // WELCOME10 saves 10% of 2099, LOOM200 a flat 200; KICKS15 is for another brand
        assertEquals("WELCOME10", list.row(0).findViewById<TextView>(R.id.coupon_code_tv).text)
        assertEquals("This coupon is only available on specified brands.", list.row(2).findViewById<TextView>(R.id.error_tv).text.toString())
        shot(sheet(), "cart-coupons")
        // 10% of 2,099 is 209.9, which is shown as 209.
        list.row(0).findViewById<View>(R.id.apply_tv).performClick()
        // 2099 - 209
        assertTrue(AppDriver.idleUntil { "₹1,890" in AppDriver.texts(bag) })
        // The applied code is also stored on u1's cart.
        assertEquals("WELCOME10", store.carts["u1"]!!["coupon"])
        bag.findViewById<View>(R.id.price_details_layout).performClick()
        // The price sheet shows MRP 2,999 less a 900 discount (2,999 − 2,099), then the coupon's
        // 209, leaving 1,890.
        assertTrue(texts(sheet().window!!.decorView).containsAll(listOf("₹2,999", "- ₹900", "WELCOME10", "- ₹209", "₹1,890")))
        shot(sheet(), "cart-price-details")
        // Removing the coupon restores 2,099 and clears the cart's coupon field.
        bag.findViewById<View>(R.id.applyCouponImagebutton).performClick()
        assertTrue(AppDriver.idleUntil { "₹2,099" in AppDriver.texts(bag) && store.carts["u1"]!!["coupon"] == null })
        bag.findViewById<View>(R.id.linearLayoutCoupon).performClick()
        sheet().findViewById<EditText>(R.id.searchEditText).setText("KICKS15")
        sheet().findViewById<View>(R.id.apply_tv).performClick()
        // A typed code for another brand is refused with a toast and changes nothing.
        assertTrue(AppDriver.idleUntil { ShadowToast.getTextOfLatestToast() == "This coupon can not be applied" })
        sheet().findViewById<EditText>(R.id.searchEditText).setText("LOOM200")
        sheet().findViewById<View>(R.id.apply_tv).performClick()
        // The flat coupon gives 2,099 − 200 = 1,899.
        assertTrue(AppDriver.idleUntil { "₹1,899" in AppDriver.texts(bag) })
        assertEquals("LOOM200", store.carts["u1"]!!["coupon"])
    }
}
