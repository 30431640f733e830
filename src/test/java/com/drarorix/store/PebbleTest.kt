/*
 * Robolectric scenarios for the pebble short-video feed, all run as one viewer who follows no
 * creator. feed() signs in, launches through the splash and waits for a resumed pebble page. The
 * helpers search the whole nested fragment tree for resumed fragments, wait for list rows to fill
 * and gather the visible texts of a view subtree. Each test clicks through real screens and then
 * checks the backend store for likes, follows, reports, views, wishlists and cart lines. Dialogs
 * are reached as the latest one shown, and started activities through AppDriver.follow or the
 * shadow's next started intent.
 */
package com.drarorix.store

import android.app.Dialog
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drarorix.backend.BackendServer
import com.drarorix.backend.obj
import com.drarorix.store.ui.activities.home.fragment.discoverPage.DiscoverFragment
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleFragment
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleItemFragment
import com.drarorix.store.ui.activities.home.fragment.pebbleSeries.PebbleSeriesFragment
import com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.SearchPebbleFragment
import com.drarorix.store.ui.activities.home.fragment.viewAllPebbleResult.ViewAllPebbleResultFragment
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.PostFragment
import com.drarorix.store.ui.activities.pebbleResults.PebbleResultActivity
import com.drarorix.store.ui.activities.viewPebble.ViewPebblesActivity
import com.drarorix.store.ui.activities.viewReview.ViewReviewActivity
import com.google.android.exoplayer2.ui.StyledPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Discover and pebble search, the pebble feed, and series, a profile's pebbles and review stories. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class PebbleTest {
    private val store get() = BackendServer.store
    /**
     * The signed-in viewer's user record, looked up again on each access, so follow lists read
     * current values.
     */
    private val meera get() = store.users.first { it["phone"] == "9000000003" }

    @Before
    fun backend() {
        AppDriver.backend()
    }

    /** Meera (who follows no creator) signed in, home opened from the launcher with [extras], a pebble playing. */
    private fun feed(extras: Map<String, String> = emptyMap()): FragmentActivity =
        AppDriver.signIn("9000000003").let { AppDriver.launch(extras) as FragmentActivity }
            .also { h -> assertTrue(AppDriver.idleUntil(30) { frags(h).any { it is PebbleItemFragment && it.isResumed } }) }

    /**
     * Depth first, parents before children, so fragments nested at any depth are included.
     */
    private fun frags(a: FragmentActivity): List<Fragment> {
        fun all(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { all(it.childFragmentManager.fragments) }
        return all(a.supportFragmentManager.fragments)
    }

    /**
     * reified lets the filter test type T at runtime; it throws when no fragment of that type is
     * resumed, so callers wait with comesUp or showing first.
     */
    private inline fun <reified T : Fragment> on(a: FragmentActivity): View = frags(a).filterIsInstance<T>().first { it.isResumed }.requireView()
    /**
     * Fails the test if no fragment of type T becomes resumed within the wait.
     */
    private inline fun <reified T : Fragment> comesUp(a: FragmentActivity) = assertTrue(AppDriver.idleUntil { frags(a).any { it is T && it.isResumed } })
    /**
     * Waits for a resumed pebble page whose caption equals the given text exactly.
     */
    private fun showing(a: FragmentActivity, caption: String) =
        assertTrue(AppDriver.idleUntil { frags(a).any { it is PebbleItemFragment && it.isResumed && text(it.requireView(), R.id.textViewCaption) == caption } })
    /**
     * Always the most recently shown dialog, so a call after a dialog opens another one returns
     * the newer dialog.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun rows(rv: RecyclerView): List<View> = rows(rv, 1)
    /**
     * The result of idleUntil is not checked: when the wait runs out, the rows laid out at that
     * moment are returned, possibly fewer than atLeast.
     */
    private fun rows(rv: RecyclerView, atLeast: Int): List<View> =
        AppDriver.idleUntil { rv.childCount >= atLeast }.let { (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Hidden views and their subtrees add nothing; text is gathered depth first from every visible
     * TextView, buttons included.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    private fun pebble(id: String) = store.pebbles.first { it["id"] == id }

    /** One tap on a pebble's video as GestureDetector takes it: down, up, then the double-tap wait. */
    private fun tap(player: View) {
        val t = SystemClock.uptimeMillis()
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // Moves the looper past the 300 ms double-tap timeout, so the detector confirms one single
        // tap instead of waiting for a second.
        ShadowLooper.idleMainLooper(310, TimeUnit.MILLISECONDS)
    }

    @Test
    fun discoverAndSearchOpenPebbleResults() {
        // Twelve extra creators with a shared name part give the search more matches than one page
        // of ten holds.
        repeat(12) { store.influencers += obj("id" to "inx$it", "name" to "Sunny Creator $it") }
        val home = feed()
        home.findViewById<View>(R.id.imageButtonSearch).performClick()
        comesUp<DiscoverFragment>(home)
        var discover = on<DiscoverFragment>(home)
        val collections = discover.findViewById<ViewGroup>(R.id.main_layout)
        val categories = discover.findViewById<RecyclerView>(R.id.category_recycler_view)
        // Four collection rows and two categories must be laid out before any tile is read.
        assertTrue(AppDriver.idleUntil { collections.childCount == 4 && categories.childCount == 2 })
        AppDriver.screenshot(home, "pebble-discover")
        // the first tile of each collection row (series, brand, hashtag, creator), then the first category
        val tiles = (0 until 4).map { rows(collections.getChildAt(it).findViewById(R.id.recyclerviewChild))[0] } + rows(categories)[0]
        val opened = tiles.map { it.performClick(); shadowOf(home).nextStartedActivity }
        // Each intent must carry exactly one extra; an array extra such as the series ids becomes
        // a list so it compares equal.
        assertEquals(listOf("series_id" to listOf("s1"), "brand_id" to "b1", "hashtag" to "summer", "influencer_id" to "in1", "id" to "pc1"),
            opened.map { i -> i.extras!!.keySet().single().let { k -> k to i.extras!!.get(k).let { v -> if (v is Array<*>) v.toList() else v } } })
        assertTrue(opened.all { it.component!!.className == PebbleResultActivity::class.java.name })

        discover.findViewById<View>(R.id.search_layout).performClick()
        comesUp<SearchPebbleFragment>(home)
        var search = on<SearchPebbleFragment>(home)
        search.findViewById<EditText>(R.id.searchEt).setText("sunny")
        // At least three creator hits, and the first three must come in index order.
        val hits = rows(search.findViewById(R.id.creator_rv), 3)
        assertEquals(listOf("Sunny Creator 0", "Sunny Creator 1", "Sunny Creator 2"), hits.map { text(it, R.id.title_tv) })
        hits[0].performClick()
        assertEquals("inx0", shadowOf(home).nextStartedActivity.getStringExtra("id"))
        search.findViewById<View>(R.id.textViewAllInfluencer).performClick()
        comesUp<ViewAllPebbleResultFragment>(home)
        val all = on<ViewAllPebbleResultFragment>(home).findViewById<RecyclerView>(R.id.recycler_view)
        // a page of ten, then at its end the next
        assertTrue(AppDriver.idleUntil { all.adapter!!.itemCount >= 10 })
        all.scrollToPosition(9)
        assertTrue(AppDriver.idleUntil { all.adapter!!.itemCount == 12 })
        AppDriver.screenshot(home, "pebble-search-all")
        // Each back step must return to the screen that was open before it.
        on<ViewAllPebbleResultFragment>(home).findViewById<View>(R.id.go_back).performClick()
        comesUp<SearchPebbleFragment>(home)
        on<SearchPebbleFragment>(home).findViewById<View>(R.id.go_back).performClick()
        comesUp<DiscoverFragment>(home)
        on<DiscoverFragment>(home).findViewById<View>(R.id.search_layout).performClick()
        comesUp<SearchPebbleFragment>(home)
        search = on<SearchPebbleFragment>(home)
        // On return, the creator tapped earlier comes first and the recent-search label is shown.
        assertEquals("Sunny Creator 0", text(rows(search.findViewById(R.id.creator_rv))[0], R.id.title_tv))
        assertTrue(search.findViewById<View>(R.id.textViewRecentSearch).isShown)
        AppDriver.screenshot(home, "pebble-search-recent")

        // the hashtag tile's results play the tagged pebbles; "view all" categories lead there too
        val results = AppDriver.open<FragmentActivity>(opened[2])
        comesUp<PebbleItemFragment>(results)
        assertTrue(text(on<PebbleItemFragment>(results), R.id.textViewCaption).contains("#summer"))
        AppDriver.screenshot(results, "pebble-results")
        home.onBackPressedDispatcher.onBackPressed()
        comesUp<DiscoverFragment>(home)
        discover = on<DiscoverFragment>(home)
        // Only waits for the category rows, so the view-all link acts on a filled list.
        rows(discover.findViewById(R.id.category_recycler_view))
        discover.findViewById<View>(R.id.viewAll).performClick()
        val allCategories = AppDriver.follow(home)
        rows(allCategories.findViewById(R.id.recycler_view), 2)[1].performClick()
        // The second row in the full category list opens pc2.
        assertEquals("pc2", shadowOf(allCategories).nextStartedActivity.getStringExtra("id"))
    }

    @Test
    fun feedPlaysOnAndSendsLikeFollowReportAndView() {
        val caption = "Three ways to style a maxi: with a denim jacket for the mornings, belted with sandals for lunch, and with block heels and silver hoops for a summer evening out #summer"
        // A long caption on pb2 makes it need the read-more control.
        pebble("pb2")["caption"] = caption
        val home = feed()
        val series = on<PebbleSeriesFragment>(home).findViewById<ViewPager2>(R.id.pebble_series_viewpager)
        // No swipe happens: the first pebble plays to its end and the series moves to item 1 on
        // its own.
        assertTrue("the first pebble plays to its end and the next comes up", AppDriver.idleUntil { series.currentItem == 1 })
        showing(home, caption)
        val page = on<PebbleItemFragment>(home)
        val player = page.findViewById<StyledPlayerView>(R.id.exoplayer)
        // The tap pauses playback, which shows as playWhenReady being false.
        tap(player)
        assertFalse(player.player!!.playWhenReady)

        page.findViewById<View>(R.id.textViewHeart).performClick()
        assertTrue(AppDriver.idleUntil { "pebble:pb2:u3" in store.likes })
        // The heart text shows the like count the store holds after this like.
        assertEquals("65", text(page, R.id.textViewHeart))
        page.findViewById<View>(R.id.textViewFollow).performClick()
        assertTrue(AppDriver.idleUntil { text(page, R.id.textViewFollow) == "Following" })
        // Following from the pebble adds its creator in1 to this viewer's list.
        assertEquals(listOf("in1"), meera["influencer_following"])
        assertTrue(page.findViewById<View>(R.id.readMore).isShown)
        page.findViewById<View>(R.id.readMore).performClick()
        // Read more lifts the caption's line limit to Int.MAX_VALUE.
        assertEquals(Int.MAX_VALUE, page.findViewById<TextView>(R.id.textViewCaption).maxLines)
        page.findViewById<View>(R.id.imageViewShare).performClick()
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text is read from the intent inside the chooser.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/pebble/pb2?origin=android"))
        AppDriver.screenshot(home, "pebble-feed")

        page.findViewById<View>(R.id.imageViewOptions).performClick()
        val options = dialog()
        // In this options sheet the report entry has the id edit_pebble_btn.
        options.findViewById<View>(R.id.edit_pebble_btn).performClick()
        val report = dialog()
        report.findViewById<View>(R.id.done_btn).performClick()
        // Done with no reason chosen is refused by toast.
        assertEquals("Select a reason to report this pebble", ShadowToast.getTextOfLatestToast())
        // Picks the second reason; the stored subject uses a typographic apostrophe.
        rows(report.findViewById(R.id.recycler_view))[1].findViewById<View>(R.id.reason_for_cancellation).performClick()
        report.findViewById<View>(R.id.done_btn).performClick()
        assertTrue(AppDriver.idleUntil { store.reports.isNotEmpty() })
        assertEquals(listOf("pb2", "It’s inappropriate"), listOf(store.reports[0]["content_id"], store.reports[0]["subject"]))

        // closing the sheet lets the video run on; leaving a pebble seen for 3 s counts a view
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        options.cancel()
        // A view is counted for pb2 once it has been seen that long.
        assertTrue(AppDriver.idleUntil { (pebble("pb2")["view_count"] as Number).toInt() == 1311 })
    }

    @Test
    fun taggedProductGoesFromTheProductSheetIntoTheBag() {
        val home = feed()
        showing(home, "Three ways to style a maxi #summer")
        on<PebbleItemFragment>(home).findViewById<View>(R.id.taggedProductLayout).performClick()
        // The first tagged product of the first series pebble.
        val product = rows(dialog().findViewById(R.id.tagged_products_rv))[0]
        product.findViewById<View>(R.id.imageViewLike).performClick()
        // The like icon here adds p2 to this viewer's wishlist.
        assertTrue(AppDriver.idleUntil { store.wishlists["u3"]?.containsKey("p2") == true })
        product.performClick()
        // The product sheet counts as open once the latest dialog has an add-to-cart button.
        assertTrue(AppDriver.idleUntil { dialog().findViewById<View>(R.id.btn_atc) != null })
        val sheet = dialog()
        val variants = rows(sheet.findViewById(R.id.rv_pdp_variants), 3)
        assertEquals(listOf("S", "M", "L"), variants.map { text(it, R.id.attribute_tv) })
        // Read through the decor view, since the brand name sits in the sheet's window.
        assertTrue(AppDriver.idleUntil { text(sheet.window!!.decorView, R.id.tv_brand_name) == "Urban Loom" })
        shotOf(sheet, "pebble-product-sheet")
        sheet.findViewById<View>(R.id.btn_atc).performClick()
        // Adding before a variant is chosen is refused by toast.
        assertEquals("Please select a variant.", ShadowToast.getTextOfLatestToast())
        // The third variant, L, is p2-v3.
        variants[2].performClick()
        sheet.findViewById<View>(R.id.btn_atc).performClick()
        assertTrue(AppDriver.idleUntil { ShadowToast.getTextOfLatestToast() == "Product Added" })
        @Suppress("UNCHECKED_CAST")
        val line = (store.carts["u3"]!!["items"] as List<Map<String, Any?>>).single()
        // The cart line records the pebble it came from as its source.
        assertEquals(listOf("p2", "p2-v3", 1, mapOf("id" to "pb2", "type" to "pebble")), listOf(line["catalog_id"], line["variant_id"], line["quantity"], line["source"]))
        sheet.findViewById<View>(R.id.tv_follow_brand).performClick()
        assertTrue(AppDriver.idleUntil { "b1" in (meera["brand_following"] as List<*>) })
        sheet.findViewById<View>(R.id.tv_size_chart).performClick()
        // The size chart must be a new dialog, different from the sheet, and show "cm".
        assertTrue(AppDriver.idleUntil { dialog() !== sheet && texts(dialog().window!!.decorView).contains("cm") })
    }

    private fun shotOf(d: Dialog, name: String) {
        val root = d.window!!.decorView
        // Draws the dialog's window at its current laid-out size; createBitmap throws if that
        // width or height is still 0.
        val b = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(b))
        // Creates the folder if missing and writes a full-quality PNG named after the shot.
        java.io.File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }.outputStream().use { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun aDeepLinkedPebbleComesFirstWithItsTaggedPeople() {
        // The launch extras point at pb6, which the feed has to show first.
        val home = feed(mapOf("page" to "pebble page", "id" to "pb6"))
        val feedPager = on<PebbleFragment>(home).findViewById<ViewPager2>(R.id.viewPager2Pebble)
        // The feed holds three items for this deep link.
        assertTrue(AppDriver.idleUntil { feedPager.adapter!!.itemCount == 3 })
        home.findViewById<View>(R.id.textViewHeader).performClick()
        showing(home, "Niacinamide, honestly #skincare")
        val page = on<PebbleItemFragment>(home)
        assertEquals("Zoya Iqbal", text(page, R.id.textViewName))
        AppDriver.screenshot(home, "pebble-deep-link")

        // Tapping the first tagged person opens a dialog that lists all tagged people.
        rows(page.findViewById(R.id.recyclerViewTagged))[0].performClick()
        val people = rows(dialog().findViewById(R.id.recyclerViewTagged), 2)
        assertEquals(listOf("Zoya Iqbal", "Asha Rao"), people.map { text(it, R.id.textViewName) })
        people[1].findViewById<View>(R.id.buttonFollow).performClick()
        assertTrue(AppDriver.idleUntil { text(people[1], R.id.buttonFollow) == "Following" })
        // Following in the dialog updates the same influencer_following list the feed follow uses.
        assertEquals(listOf("in1"), meera["influencer_following"])
        people[1].performClick()
        val profile = shadowOf(home).nextStartedActivity
        assertEquals(listOf(InfluencerBrandProfileActivity::class.java.name, "in1"), listOf(profile.component!!.className, profile.getStringExtra("id")))

        // back on the first pebble asks before quitting; further down it goes back to the top
        home.onBackPressedDispatcher.onBackPressed()
        // Back while on the first pebble asks for confirmation, and "no" keeps the app open.
        assertEquals("Are you sure?", text(dialog().window!!.decorView, R.id.title_tv))
        dialog().findViewById<View>(R.id.no_tv).performClick()
        feedPager.currentItem = 2
        home.onBackPressedDispatcher.onBackPressed()
        // Back from a later item moves the feed to item 0 instead of asking.
        assertEquals(0, feedPager.currentItem)
    }

    @Test
    fun seriesProfilePebblesAndReviewStoriesStepThrough() {
        val home = feed()
        val series = on<PebbleSeriesFragment>(home)
        val pager = series.findViewById<ViewPager2>(R.id.pebble_series_viewpager)
        assertEquals(0, pager.currentItem)
        // Each click is followed by a read of the page: right, right, left gives 1, 2, 1.
        val steps = listOf(R.id.right_view, R.id.right_view, R.id.left_view).map { series.findViewById<View>(it).performClick(); pager.currentItem }
        assertEquals(listOf(1, 2, 1), steps)
        var last = false
        // last records that page 2 was seen, so reaching 0 means the series wrapped from its end
        // rather than the start being read.
        assertTrue("after the last pebble the series starts over", AppDriver.idleUntil { if (pager.currentItem == 2) last = true; last && pager.currentItem == 0 })

        // the review stories of a tagged product play one after the other, then close
        showing(home, "Linen season is here #summer #linen")
        on<PebbleItemFragment>(home).findViewById<View>(R.id.taggedProductLayout).performClick()
        rows(dialog().findViewById(R.id.tagged_products_rv))[0].performClick()
        assertTrue(AppDriver.idleUntil { dialog().findViewById<View>(R.id.btn_atc) != null })
        // The product sheet must list at least two reviews; the first one opens the story screen.
        rows(dialog().findViewById(R.id.rv_reviews_details), 2)[0].performClick()
        val stories = AppDriver.follow(home) as ViewReviewActivity
        val storyPager = stories.findViewById<ViewPager2>(R.id.view_pager_2)
        assertEquals(2, storyPager.adapter!!.itemCount)
        AppDriver.screenshot(stories, "pebble-review-story")
        // With no input, the stories move to the second item and then close.
        assertTrue(AppDriver.idleUntil { storyPager.currentItem == 1 })
        assertTrue(AppDriver.idleUntil { stories.isFinishing })
        // turned while playing: the stories Android rebuilds still step on, then close
        val turned = Robolectric.buildActivity(ViewReviewActivity::class.java, stories.intent).setup().visible().recreate().get()
        assertTrue(AppDriver.idleUntil { turned.findViewById<ViewPager2>(R.id.view_pager_2).currentItem == 1 })
        assertTrue(AppDriver.idleUntil { turned.isFinishing })
        // Closes the product sheet so the pebble under it can be tapped.
        dialog().dismiss()

        // a creator's pebbles from their profile, swiped from the one tapped
        on<PebbleItemFragment>(home).findViewById<View>(R.id.imageView).performClick()
        val profile = AppDriver.follow(home) as FragmentActivity
        assertTrue(AppDriver.idleUntil { profile.findViewById<View>(R.id.tv_pebbles)?.isShown == true })
        (profile.findViewById<View>(R.id.tv_pebbles).parent as View).performClick()
        // the pebbles page may be replaced while the profile loads: the one whose list fills is the one shown
        val list = { frags(profile).filter { it is PostFragment && it.isResumed }.map { it.requireView().findViewById<RecyclerView>(R.id.recycler_view) }.firstOrNull { it.childCount >= 2 } }
        assertTrue(AppDriver.idleUntil { list() != null })
        // Tapping the second pebble opens the swiper at index 1.
        list()!!.getChildAt(1).performClick()
        val pebbles = AppDriver.follow(profile) as ViewPebblesActivity
        val swipe = pebbles.findViewById<ViewPager2>(R.id.view_pager_2)
        assertEquals(1, swipe.currentItem)
        comesUp<PebbleItemFragment>(pebbles)
        val tapped = text(on<PebbleItemFragment>(pebbles), R.id.textViewCaption)
        AppDriver.screenshot(pebbles, "pebble-profile-pebbles")
        swipe.currentItem = 0
        // Swiping back to 0 must show a resumed page with a caption different from the tapped one.
        assertTrue(AppDriver.idleUntil { frags(pebbles).any { it is PebbleItemFragment && it.isResumed && text(it.requireView(), R.id.textViewCaption) != tapped } })
    }
}
