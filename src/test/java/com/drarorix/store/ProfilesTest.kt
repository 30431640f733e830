/*
 * Robolectric tests that drive the creator and brand profile screen, the two following screens,
 * the chat SDK's ChatRequestHelper callbacks and the AppsFlyerUtil events. Each test starts the
 * backend before it runs, opens activities through AppDriver, taps views and polls with idleUntil.
 * It then checks both the texts on screen and what BackendServer.store holds afterwards: seed
 * users, influencers and catalogs. The helpers share one pattern: poll until a started intent or a
 * laid-out row appears, then fail with a descriptive error if it never does. The AppsFlyer test
 * swaps the library's internal logEvent for a shadow that records every call in a companion list,
 * which the test then compares with the expected events.
 */
package com.drarorix.store

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.backend.BackendServer
import com.drarorix.store.ui.activities.ShowCollectionProducts
import com.drarorix.store.ui.activities.WebViewActivity
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.following.FollowingActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.ui.activities.viewFollowingActivity.ViewFollowingActivity
import com.drarorix.store.ui.activities.viewFollowingActivity.fragments.FollowingBrandsFragment
import com.drarorix.store.ui.activities.viewPebble.ViewPebblesActivity
import com.drarorix.store.util.AppsFlyerUtil
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.freshchat.consumer.sdk.beans.Message
import com.freshchat.consumer.sdk.beans.reqres.AgentAvailabilityResponse
import com.freshchat.consumer.sdk.l.ChatRequestHelper
import com.google.android.material.tabs.TabLayout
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Creator and brand profiles, the following lists, Freshchat's chat requests, AppsFlyer events. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    /**
     * A getter, so each access returns the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter too, so assertions read the store's current maps after the app has written to them,
     * rather than a value captured earlier.
     */
    private val store get() = BackendServer.store

    @Before
    fun backend() {
        // Runs before every test; its return value is not used here.
        AppDriver.backend()
    }

    /** Signs in the seed user [u] (u1 Asha, u3 Meera). */
    private fun signIn(u: Int) = AppDriver.signIn(store.users[u - 1]["phone"] as String)

    /** Opened as the following lists and HomeActivity open it. */
    private fun profile(id: String, type: String): InfluencerBrandProfileActivity = AppDriver.open(
        Intent(app, InfluencerBrandProfileActivity::class.java).putExtra("id", id).putExtra("type", type).putExtra("source", "following influencer page"))

    /**
     * Polls until the activity's shadow reports an activity it started. nextStartedActivity
     * removes that intent from the shadow's queue, so two calls after one tap wait for two
     * separate starts. If nothing is started, the test fails with "nothing started".
     */
    private fun next(a: Activity): Intent {
        var n: Intent? = null
        // The lambda both stores the polled intent and reports whether it exists, so the last
        // value seen survives the loop.
        AppDriver.idleUntil { n = shadowOf(a).nextStartedActivity; n != null }
        return n ?: error("nothing started")
    }

    /**
     * The `!!` throws for an intent started without a component, so use this only for explicit
     * starts.
     */
    private fun opened(a: Activity) = next(a).component!!.className

    /** Row [i] of the list shown on page [page] of the activity's pager. */
    private fun row(a: FragmentActivity, page: Int, i: Int, id: Int = R.id.recycler_view): View {
        var v: View? = null
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which by
        // default is the position. This finds the page's list and waits until the layout manager
        // has laid out position i. On failure the error message lists every text on screen.
        AppDriver.idleUntil { v = a.supportFragmentManager.findFragmentByTag("f$page")?.view?.findViewById<RecyclerView>(id)?.layoutManager?.findViewByPosition(i); v != null }
        return v ?: error("no row $i on page $page: ${AppDriver.texts(a)}")
    }

    /**
     * The id names the tab's label, but the click goes to the label's parent view, which is the
     * view that handles the tap.
     */
    private fun tab(a: Activity, id: Int) = (a.findViewById<View>(id).parent as View).performClick()

    @Test
    fun creatorProfileShowsItsHeaderFollowsOpensItsTabsAndHandsBackTheFollow() {
        signIn(3)
        val p = profile("in1", "influencer")
        // Waits for the whole header at once: name, bio, follower count 5400, link, and "Follow",
        // because the signed-in user does not yet follow in1.
        assertTrue(AppDriver.idleUntil { AppDriver.texts(p).containsAll(listOf("Asha Rao", "Slow fashion and sunny weekends.", "5400", "https://blog.asha.example", "Follow")) })
        AppDriver.screenshot(p, "profile-creator")
        p.findViewById<View>(R.id.textViewLink).performClick()
        // Tapping the link starts an activity that carries the address in its "url" extra.
        assertEquals("https://blog.asha.example", next(p).getStringExtra("url"))
        p.findViewById<View>(R.id.textViewSocialYoutube).performClick()
        assertEquals(listOf(WebViewActivity::class.java.name, "https://youtube.com/asha"), next(p).let { listOf(it.component!!.className, it.getStringExtra("url")) })
        // For this profile the Twitter icon must be hidden rather than shown empty.
        assertEquals(View.GONE, p.findViewById<View>(R.id.textViewSocialTwitter).visibility)
        val follow = p.findViewById<TextView>(R.id.textViewFollowOption)
        follow.performClick()
        // The label only changes once the follow call has completed, so the test waits for it
        // before reading the store.
        assertTrue(AppDriver.idleUntil { follow.text == "Following" })
        // users[2] is seed user 3 (the list is zero-based). After the follow, in1 is the only id
        // in its influencer list.
        assertEquals(listOf("in1"), store.users[2]["influencer_following"])
        // The follower count moves from 5400 to 5401 in the store itself, not only on screen.
        assertEquals(5401, store.influencers[0]["followers_count"])
        // the tabs: collections (page 0), products (1), pebbles (2), each item opening
        row(p, 0, 0, R.id.rv_collection).performClick()
        assertEquals(ShowCollectionProducts::class.java.name, opened(p))
        // Switching tabs first makes the pager create the products page, fragment "f1", before row
        // looks it up.
        tab(p, R.id.textViewProducts)
        row(p, 1, 0).performClick()
        // A product row starts its screen with the catalog id in the "id" extra.
        assertEquals("p1", next(p).getStringExtra("id"))
        tab(p, R.id.tv_pebbles)
        row(p, 2, 0).performClick()
        assertEquals(ViewPebblesActivity::class.java.name, opened(p))
        AppDriver.screenshot(p, "profile-creator-pebbles")
        p.findViewById<View>(R.id.imageViewShare).performClick()
        // Sharing starts a chooser, so the shared text sits inside the wrapped EXTRA_INTENT. It
        // must end with the profile link and its origin query.
        assertTrue(next(p).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://www.shopapp.example/asha?origin=android"))
        val toolbar = p.findViewById<View>(R.id.imageViewShare).parent as ViewGroup // back, name, share, bag
        // Child 3 is the bag icon.
        toolbar.getChildAt(3).performClick()
        assertEquals(CartActivity::class.java.name, opened(p))
        // Child 0 is the back arrow; tapping it finishes the activity.
        toolbar.getChildAt(0).performClick()
        assertTrue(p.isFinishing)
        // The follow made on this screen is passed back to the caller as isFollowed = true.
        assertTrue(shadowOf(p).resultIntent.getBooleanExtra("isFollowed", false))
    }

    @Test
    fun brandProfileShowsItsHeaderUnfollowsAndSharesUnderTheCreatorsPath() {
        signIn(3)
        // The share link for a brand is built under the creator username stored in the
        // "journey_sp" preferences (see the check on the shared text below).
        app.getSharedPreferences("journey_sp", Context.MODE_PRIVATE).edit().putString("creator_username", "asha").apply()
        val p = profile("b2", "brand")
        // User 3 already follows brand b2, so the button starts as "Following".
        assertTrue(AppDriver.idleUntil { AppDriver.texts(p).containsAll(listOf("Pebble Kicks", "Sneakers for the city.", "860", "https://www.pebblekicks.example", "Following")) })
        // Brand profiles hide the Collections tab. Their products page therefore sits at pager
        // position 0 and pebbles at 1, one lower than on a creator profile.
        assertEquals(View.GONE, p.findViewById<View>(R.id.textViewCollections).visibility)
        val follow = p.findViewById<TextView>(R.id.textViewFollowOption)
        follow.performClick()
        assertTrue(AppDriver.idleUntil { follow.text == "Follow" })
        // After the unfollow, user 3's brand list holds only b3: b2 has been removed.
        assertEquals(listOf("b3"), store.users[2]["brand_following"])
        tab(p, R.id.textViewProducts)
        // Page 0 here is the products page, because brands have no collections page.
        row(p, 0, 0).performClick()
        assertEquals(ProductDetailsActivity::class.java.name, opened(p))
        tab(p, R.id.tv_pebbles) // the brand's two pebbles, both listed
        row(p, 1, 1).performClick()
        assertEquals(ViewPebblesActivity::class.java.name, opened(p))
        AppDriver.screenshot(p, "profile-brand")
        p.findViewById<View>(R.id.imageViewShare).performClick()
        assertTrue(next(p).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://www.shopapp.example/asha/brand/pebblekicks?title=Pebble+Kicks&origin=android"))
        p.onBackPressed()
        // The default passed is true, so the assertion fails if the extra is missing, not just
        // when it is true.
        assertEquals(false, shadowOf(p).resultIntent.getBooleanExtra("isFollowed", true))
    }

    @Test
    fun brandProductsLoadTheNextPageAtTheBottomOfTheList() {
        // Adds eight copies of catalog p5. Each is a new LinkedHashMap, so setting its id and name
        // leaves p5 unchanged.
        repeat(8) { i -> store.catalogs += LinkedHashMap(store.catalogs.first { it["id"] == "p5" }).apply { put("id", "x$i"); put("name", "Extra $i") } }
        signIn(3)
        val p = profile("b2", "brand")
        tab(p, R.id.textViewProducts)
        row(p, 0, 0)
        // requireView throws if the products fragment has no view yet; the row call above has
        // already waited for it.
        val list = p.supportFragmentManager.findFragmentByTag("f0")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(10, list.adapter!!.itemCount) // the server's first page of 11
        // Scrolling to the last loaded index, 9, reaches the bottom of the list, which makes the
        // screen request the next page. The count then grows from 10 to 11.
        list.scrollToPosition(9)
        assertTrue(AppDriver.idleUntil { list.adapter!!.itemCount == 11 })
    }

    @Test
    fun aGuestTappingFollowIsAskedToSignIn() {
        // No sign-in happens in this test, so the profile is opened by a guest.
        val p = profile("in2", "influencer")
        val follow = p.findViewById<TextView>(R.id.textViewFollowOption)
        assertTrue(AppDriver.idleUntil { "Kabir Mehta" in AppDriver.texts(p) })
        follow.performClick()
        // getLatestDialog returns the most recently shown dialog, here the sheet raised by the
        // tap.
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("You need to be logged in to use this feature.", sheet.findViewById<TextView>(R.id.title_tv).text)
        // The sheet's yes button takes the guest to the sign-up and sign-in screen.
        sheet.findViewById<View>(R.id.yes_tv).performClick()
        assertEquals(SignUpSignInActivity::class.java.name, opened(p))
    }

    @Test
    fun followingListsCountUnfollowAndOpenProfiles() {
        signIn(1)
        val f = AppDriver.open<ViewFollowingActivity>(Intent(app, ViewFollowingActivity::class.java))
        // Seed user 1 follows one influencer and one brand; the counts appear in the tab labels.
        assertTrue(AppDriver.idleUntil { AppDriver.texts(f).containsAll(listOf("1 Influencers", "1 Brands", "Kabir Mehta")) })
        AppDriver.screenshot(f, "profile-following")
        // Tapping the button on the first influencer row unfollows it. The label counts down to 0
        // and the store list empties.
        row(f, 0, 0, R.id.recyclerViewTagged).findViewById<View>(R.id.buttonFollow).performClick()
        assertTrue(AppDriver.idleUntil { "0 Influencers" in AppDriver.texts(f) })
        assertEquals(emptyList<String>(), store.users[0]["influencer_following"])
        // The brands page is position 1, fragment "f1".
        tab(f, R.id.textViewBrands)
        row(f, 1, 0, R.id.recyclerViewTagged).performClick()
        val open = next(f)
        // A brand row opens the same profile activity with the brand's id and type "brand".
        assertEquals(listOf(InfluencerBrandProfileActivity::class.java.name, "b1", "brand"), listOf(open.component!!.className, open.getStringExtra("id"), open.getStringExtra("type")))
        // two followed: Unfollow on the second row while the first unfollowed row still fades out
        store.users[0]["influencer_following"] = mutableListOf("in2", "in3")
        val two = AppDriver.open<ViewFollowingActivity>(Intent(app, ViewFollowingActivity::class.java))
        assertTrue(AppDriver.idleUntil { AppDriver.texts(two).containsAll(listOf("2 Influencers", "Kabir Mehta", "Zoya Iqbal")) })
        // The second row's view is captured before the first row is unfollowed, while both rows
        // are still at their original positions.
        val second = row(two, 0, 1, R.id.recyclerViewTagged)
        row(two, 0, 0, R.id.recyclerViewTagged).findViewById<View>(R.id.buttonFollow).performClick()
        // The count drops to 1 first; then the captured second row is unfollowed as well.
        assertTrue(AppDriver.idleUntil { "1 Influencers" in AppDriver.texts(two) })
        second.findViewById<View>(R.id.buttonFollow).performClick()
        assertTrue(AppDriver.idleUntil { "0 Influencers" in AppDriver.texts(two) })
        // Both unfollows reach the store, leaving the list empty.
        assertEquals(emptyList<String>(), store.users[0]["influencer_following"])
    }

    @Test
    fun followingActivityTabsShowTheirOwnPages() {
        // This screen is opened without a sign-in.
        val f = AppDriver.open<FollowingActivity>(Intent(app, FollowingActivity::class.java))
        val tabs = f.findViewById<TabLayout>(R.id.tabLayoutFollowing)
        // The two tab titles carry fixed counts, 987 and 867.
        assertEquals(listOf("987 Influencers", "867 Brands"), (0..1).map { tabs.getTabAt(it)!!.text })
        tabs.getTabAt(1)!!.select()
        // Waits until the brands fragment is the only resumed one. The result is not checked here;
        // the next line asserts it.
        AppDriver.idleUntil { f.supportFragmentManager.fragments.singleOrNull { it.isResumed } is FollowingBrandsFragment }
        // single throws unless exactly one fragment is resumed, so this also rules out both pages
        // being resumed.
        assertTrue(f.supportFragmentManager.fragments.single { it.isResumed } is FollowingBrandsFragment)
    }

    @Test
    fun chatRequestHelperCallsBackAsItsCodeSays() {
        val heard = mutableListOf<String>()
        // Each callback appends its name, so heard records which callbacks ran and how many times.
        val messages = object : ChatRequestHelper.MessageCallback {
            override fun onMessage(message: Message) { heard += "message" }
            override fun onNoMessage() { heard += "no message" }
        }
        val agents = object : ChatRequestHelper.AvailabilityCallback {
            override fun onAvailable(response: AgentAvailabilityResponse) { heard += "available" }
            override fun onUnavailable() { heard += "unavailable" }
        }
        val helper = ChatRequestHelper()
        helper.checkAvailability(app, null, agents)
        assertEquals(listOf("unavailable"), heard) // at once, on the calling thread
        // Initialises the SDK before the calls that need it.
        Freshchat.getInstance(app).init(FreshchatConfig("app", "key"))
        helper.checkAvailability(app, "topic1", agents)
        helper.requestMessage(app, 0, messages)
        helper.requestMessage(app, 300, messages)
        // None of the three calls made after init has answered yet, so only the first result is
        // present.
        assertEquals(listOf("unavailable"), heard)
        // Waits, bounded by 5, for the three remaining callbacks.
        assertTrue(AppDriver.idleUntil(5) { heard.size == 4 })
        // Sorted, because the three late callbacks may arrive in any order. The expected list has
        // one "no message" for each requestMessage call (delays 0 and 300) and two "unavailable":
        // one from the null topic and one from "topic1".
        assertEquals(listOf("no message", "no message", "unavailable", "unavailable"), heard.sorted())
    }

    /** Records what reaches AppsFlyer's logEvent (the library's own implementation class). */
    @Implements(className = "com.appsflyer.internal.AFa1eSDK", isInAndroidSdk = false)
    class AppsFlyerEvents {
        @Implementation
        fun logEvent(context: Context, name: String, values: Map<String, Any?>?, listener: AppsFlyerRequestListener?) {
            sent += name to values
        }
        /**
         * A list in the companion object, so the shadow instance and the test read the same list.
         */
        companion object { val sent = ArrayList<Pair<String, Map<String, Any?>?>>() }
    }

    @Test
    @Config(shadows = [AppsFlyerEvents::class], instrumentedPackages = ["com.appsflyer"])
    fun appsFlyerEventsReachAppsFlyerWithTheirValues() {
        // The expected map for add_to_bag has no entry for the last argument, "LWD-M", and the
        // price stays a Double.
        AppsFlyerUtil.logAddToCartEvent(app, AppsFlyerUtil.SourcePdp, "p1", "Linen Wrap Dress", 2099.0, 2, "p1-v2", "LWD-M")
        AppsFlyerUtil.logInitiateCheckoutExpressCheckout(app, arrayListOf(ExpressCheckoutRequest.Item("p1", 1, "p1-v2", null), ExpressCheckoutRequest.Item("p4", 1, "p4-v1", null)),
            5000.0, "SAVE10", "o1", 10, "percent", listOf("Asha Rao"))
        // The method "google" is expected as "Google" under af_login_method, and the user id does
        // not appear in the values.
        AppsFlyerUtil.logSignInEvent(app, "google", "u1")
        // The hashtags are dropped from the caption: "Linen season is here #summer #linen" becomes
        // "Linen season is here".
        AppsFlyerUtil.logTaggedProductClickedEvent(app, "pb1", "Linen season is here #summer #linen")
        // app_start is sent with null values, not an empty map.
        AppsFlyerUtil.logStartAppEvent(app)
        // The list is compared in call order, so the five calls must reach logEvent in the order
        // they were made.
        assertEquals(listOf(
            "add_to_bag" to mapOf("source" to "pdp", "catalog_id" to "p1", "catalog_name" to "Linen Wrap Dress", "price" to 2099.0, "quantity" to 2, "variant_id" to "p1-v2"),
            "initiated_express_checkout" to mapOf("catalog_id" to mapOf("p1" to "p1-v2", "p4" to "p4-v1"), "revenue" to 5000.0, "coupon_code" to "SAVE10", "order_id" to "o1",
                "af_revenue" to 5000.0, "af_currency" to "INR", "influencer_name" to listOf("Asha Rao")),
            "sign_in" to mapOf("af_login_method" to "Google"),
            "pebble_tagged_product" to mapOf("pebble_id" to "pb1", "pebble_caption" to "Linen season is here"),
            "app_start" to null), AppsFlyerEvents.sent)
    }
}
