/*
 * Robolectric scenarios for live shopping, driven through the real screens and the backend store
 * that BackendServer.store exposes. Each test signs a user in and opens home with both profile
 * hints already marked as seen. The creator flows schedule a live and check the record the store
 * keeps, or start, control and stop a broadcast from the creator's own live list. The viewer flow
 * opens a live from the live shopping tab, then comments, likes, shares and buys from it. Other
 * users' actions reach the backend through server() over HTTP, and every wait goes through
 * AppDriver.idleUntil.
 */
package com.drarorix.store

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.backend.BackendServer
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.endLive.EndLiveActivity
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.home.fragment.liveFragment.LiveFragment
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.LiveListFragment
import com.drarorix.store.ui.activities.livestream.LivestreamActivity
import com.drarorix.store.ui.activities.scheduleLive.ScheduleLiveActivity
import com.drarorix.store.ui.activities.startLive.StartLiveActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** A creator schedules a live and broadcasts it; a viewer watches one. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class LiveTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = BackendServer.store
    /**
     * Looks the live up in the store on every call, so status and pin checks read current values;
     * first throws if no live has that id.
     */
    private fun live(id: String) = store.lives.first { it["id"] == id }

    @Before
    fun backend() {
        AppDriver.backend()
    }

    /**
     * Resets the JVM default zone after each test, because aCreatorSchedulesALive switches it to
     * India time and its date checks depend on that.
     */
    @After
    fun zone() = TimeZone.setDefault(null)

    /** Signed in (the profile's hints seen), on home once it has stored a creator's influencer id. */
    private fun home(phone: String, creator: Boolean = false): HomeActivity {
        AppDriver.signIn(phone)
        // Both discovery flags are written before home opens, so its first read already finds the
        // hints marked as seen.
        val prefs = app.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("create_content_discovery", true).putBoolean("upload_pebble_discovery", true).apply()
        return AppDriver.open<HomeActivity>(Intent(app, HomeActivity::class.java)).also {
            // For a viewer the condition is true at once; for a creator the wait lasts until home
            // has stored the influencer id, which the schedule test later expects in
            // influencer_ids.
            AppDriver.idleUntil { !creator || prefs.getString("influencer_id", null) != null }
        }
    }

    /** The creator's own live list: the Live page of the profile tab on [home]. */
    private fun liveList(home: HomeActivity): Pair<FragmentActivity, RecyclerView> {
        // The creator bottom bar must be shown before its profile item is clicked, and the assert
        // fails the test if it never appears.
        assertTrue(AppDriver.idleUntil { home.findViewById<View>(R.id.nav_view_creator).isShown })
        home.findViewById<View>(R.id.navigation_creator_profile).performClick()
        // the tab that shows the live page is tv_collection (the code's tab names and pages differ)
        val tab = { home.findViewById<TextView>(R.id.tv_collection) }
        // The tab is looked up again on every check, and the click waits until that tab is both
        // shown and labelled Live.
        assertTrue(AppDriver.idleUntil { tab()?.isShown == true && tab().text == "Live" })
        tab().performClick()
        // Walks the fragment tree depth first, parents before children, so a LiveListFragment is
        // found at any nesting depth.
        fun all(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { all(it.childFragmentManager.fragments) }
        // Only a resumed LiveListFragment counts, so a list page that exists but is not resumed is
        // skipped.
        val page = { all(home.supportFragmentManager.fragments).firstOrNull { it is LiveListFragment && it.isResumed } }
        // The expression parses as (… ?: 0) > 0: a missing page or list counts as zero rows, so
        // the wait holds until at least one row is laid out.
        assertTrue(AppDriver.idleUntil { page()?.requireView()?.findViewById<RecyclerView>(R.id.recycler_view)?.childCount ?: 0 > 0 })
        return home to page()!!.requireView().findViewById(R.id.recycler_view)
    }

    /**
     * Covers only the rows now laid out as RecyclerView children, not every adapter item, which is
     * why callers scroll before searching for a title.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    /**
     * Throws if no laid-out row shows that exact text in any of its visible TextViews.
     */
    private fun row(rv: RecyclerView, text: String) = rows(rv).first { text in texts(it) }
    /**
     * Hidden views and their whole subtrees add nothing; text is gathered depth first, and
     * EditTexts and Buttons count because they extend TextView.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** What another user's app sends to the live servers: a viewer joining or commenting, the creator pinning or stopping. */
    private fun server(phone: String, method: String, path: String, body: String? = null) {
        // Signs the request with a token that store.issue makes for the user with that phone, and
        // sends a JSON body only when one is given, so a GET goes without a body.
        val rq = Request.Builder().url(BackendServer.start() + "cms.livecommerce.example/api/" + path)
            .header("Authorization", store.issue(store.users.first { it["phone"] == phone }))
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        // execute() blocks the test thread and the response is closed unread, so the backend has
        // handled the call before the next step runs.
        OkHttpClient().newCall(rq).execute().close()
    }

    @Test
    fun aCreatorSchedulesALive() {
        // Set before any Calendar is read, so both the picked day and 18:30 are India time, which
        // is UTC+5:30.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        val home = home("9876543210", creator = true)
        val schedule = AppDriver.open<ScheduleLiveActivity>(Intent(app, ScheduleLiveActivity::class.java))
        val name = schedule.findViewById<EditText>(R.id.liveNameEditText)
        // An empty name gets an error on the field; once a name is set, the next submit reports
        // the missing date by toast instead.
        schedule.findViewById<View>(R.id.submit_btn).performClick()
        assertEquals("Please enter a name for the live event.", name.error)
        name.setText("Monsoon edit live")
        schedule.findViewById<View>(R.id.submit_btn).performClick()
        assertEquals("Please enter a valid date for the live event.", ShadowToast.getTextOfLatestToast())

        // a date, then a time (18:30 in India)
        schedule.findViewById<View>(R.id.liveDateEditText).performClick()
        // One day ahead of now in the zone set above; the store check and the list row below both
        // format this same day.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        ShadowDialog.getLatestDialog().apply {
            // Calendar.MONTH is zero based, which is what DatePicker.updateDate expects.
            findViewById<DatePicker>(R.id.datepicker).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            findViewById<View>(R.id.buttonDoneDP).performClick()
        }
        ShadowDialog.getLatestDialog().apply {
            // The time dialog's picker carries the same id as the date dialog's picker.
            findViewById<TimePicker>(R.id.datepicker).apply { hour = 18; minute = 30 }
            findViewById<View>(R.id.buttonDoneDP).performClick()
        }

        // the start image from the gallery, the end image from the camera: both uploaded
        schedule.findViewById<View>(R.id.addStartImageBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linearLayoutGallery).performClick()
        val picked = Uri.parse("content://com.android.gallery3d.provider/picasa/item/7")
        val photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) }
        // Each read of the picked uri gets a fresh stream holding the 40×40 bitmap encoded as PNG,
        // so the upload has real image bytes.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray().inputStream() }
        // Answers the pick request the tap started with RESULT_OK and the uri as its data.
        shadowOf(schedule).receiveResult(shadowOf(schedule).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Waits for the first upload to finish before the second starts, so a count of two below
        // means both images were uploaded.
        AppDriver.idleUntil { store.images.size == 1 }
        // Granted before the tap, so the camera option finds both permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        schedule.findViewById<View>(R.id.addEndImageBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linearLayoutCamera).performClick()
        // The camera result carries the bitmap in the "data" extra, which is the thumbnail form of
        // an image capture result.
        shadowOf(schedule).receiveResult(shadowOf(schedule).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        // Submitting waits on both uploads and on the submit button being enabled again.
        AppDriver.idleUntil { store.images.size == 2 && schedule.findViewById<View>(R.id.submit_btn).isEnabled }

        // tag the two dresses a search finds, then remove the first
        schedule.findViewById<View>(R.id.addProductsLayout).performClick()
        // The activity the tap started, as AppDriver.follow returns it; its result is passed back
        // by hand below.
        val tag = AppDriver.follow(schedule)
        tag.findViewById<EditText>(R.id.searchEditText).setText("dress")
        val found = tag.findViewById<RecyclerView>(R.id.recyclerView)
        // The "dress" search must list exactly two products, and every laid-out row gets added.
        AppDriver.idleUntil { found.childCount == 2 }
        rows(found).forEach { it.findViewById<View>(R.id.add_product).performClick() }
        tag.findViewById<View>(R.id.done_btn).performClick()
        // Hands the tag screen's result code and intent to the schedule screen through
        // receiveResult.
        shadowOf(schedule).receiveResult(tag.intent, shadowOf(tag).resultCode, shadowOf(tag).resultIntent)
        val tagged = schedule.findViewById<RecyclerView>(R.id.productRecyclerView)
        AppDriver.idleUntil { tagged.childCount == 2 }
        AppDriver.screenshot(schedule, "live-schedule")
        // Deleting the first tagged product leaves one, which the store check below expects to be
        // p2.
        tagged.getChildAt(0).findViewById<View>(R.id.delete_btn).performClick()

        schedule.findViewById<View>(R.id.submit_btn).performClick()
        // Submitting finishes the schedule screen once the backend has accepted the live.
        AppDriver.idleUntil { schedule.isFinishing }
        assertEquals("Live event added", ShadowToast.getTextOfLatestToast())
        val live = store.lives.last()
        assertEquals("Monsoon edit live", live["name"])
        // %tF gives the yyyy-MM-dd of day, and 18:30 at UTC+5:30 is 13:00 UTC on that same date,
        // so no day shift occurs.
        assertEquals("%tF".format(day) + "T13:00:00Z", live["scheduled_at"])
        assertEquals(listOf("in1"), live["influencer_ids"])
        assertEquals(listOf("p2"), live["catalog_ids"])
        // Both images must point at uploaded media rather than at the local uri or bitmap.
        assertTrue((live["featured_image"] as String).contains("/media/img/up") && (live["stream_end_image"] as String).contains("/media/img/up"))

        // The same home opened at the start of the test, now on the creator's Live page.
        val (list, rv) = liveList(home)
        rv.scrollToPosition(rv.adapter!!.itemCount - 1) // the new live comes last
        AppDriver.idleUntil { rows(rv).any { "Monsoon edit live" in texts(it) } }
        AppDriver.screenshot(list, "live-list")
        // %1$td %1$tb is the two-digit day and short month of day, and the list shows the local
        // 18:30 in 12-hour form as 06:30 PM.
        assertTrue(texts(row(rv, "Monsoon edit live")).contains("Scheduled on\n%1\$td %1\$tb at 06:30 PM".format(day)))
    }

    @Test
    fun aCreatorBroadcastsALive() {
        val (list, rv) = liveList(home("9876543210", creator = true))
        row(rv, "Asha's wardrobe tour").performClick()
        // Builds StartLiveActivity from the intent that the row click started.
        val live = AppDriver.open<StartLiveActivity>(shadowOf(list).nextStartedActivity)

        // start: camera and microphone asked for, granted; the session runs and the server marks the live started
        live.findViewById<View>(R.id.start_livestream_btn).performClick()
        // Robolectric records the permission request without answering it, so the test grants both
        // permissions and calls onRequestPermissionsResult itself.
        val asked = shadowOf(live).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED.
        live.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
        AppDriver.idleUntil { live("l4")["status"] == "live" }
        // A running session puts exactly one preview view into the holder.
        assertEquals(1, live.findViewById<ViewGroup>(R.id.previewHolder).childCount)

        // 10 s after connecting, the stream's cues bring the viewers' joins and comments
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        // Sent as a viewer, not the creator: first the join, then a comment on the same live.
        server("9000000003", "POST", "live/l4/joined", """{"arn":"arn:live:channel/l4","name":"Meera Shah","id":"u3"}""")
        server("9000000003", "POST", "live/l4/comment", """{"arn":"x","description":"Love the jacket!","live_id":"l4","name":"Meera Shah","profile_image":{"src":"x"},"user_id":"u3"}""")
        val comments = live.findViewById<RecyclerView>(R.id.comments_rv)
        // Two rows are expected, a join row and a comment row, and the comment row shows both the
        // name and the text.
        AppDriver.idleUntil { comments.childCount == 2 }
        assertEquals(setOf("Meera Shah", "Love the jacket!", "Meera Shah joined."), texts(comments).toSet())

        // pin the second tagged product
        live.findViewById<View>(R.id.tag_product_btn).performClick()
        val products = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.tagged_products_rv)
        AppDriver.idleUntil { products.childCount == 2 }
        AppDriver.screenshot(live, "live-broadcast")
        // The like icon on the second tagged product pins it, and the store must record p8 as
        // pinned.
        products.getChildAt(1).findViewById<View>(R.id.imageViewLike).performClick()
        AppDriver.idleUntil { live("l4")["pinned"] != null }
        assertEquals("p8", live("l4")["pinned"])
        // Closing the product dialog exposes the stream controls underneath it.
        ShadowDialog.getLatestDialog().dismiss()

        // mute, pause and resume, flip, hide and show the overlay
        val (mute, pause, flip, stop) = live.findViewById<ViewGroup>(R.id.stream_controls).let { c -> (0..3).map { c.getChildAt(it) } }
        mute.performClick()
        assertTrue(app.getSystemService(AudioManager::class.java).isMicrophoneMute)
        pause.performClick()
        // The first pause click shows the toast, and the second one resumes the stream.
        assertEquals("Stream paused", ShadowToast.getTextOfLatestToast())
        pause.performClick()
        // Keeps the current preview view so the flip check can compare view identity.
        val back = live.findViewById<ViewGroup>(R.id.previewHolder).getChildAt(0)
        flip.performClick()
        // The flip counts as done only when a different preview instance sits in the holder (!==),
        // not merely when one exists.
        AppDriver.idleUntil { live.findViewById<ViewGroup>(R.id.previewHolder).getChildAt(0).let { it != null && it !== back } }
        live.findViewById<View>(R.id.show_hide_btn).performClick()
        // One second of looper time lets the hide take effect before the alpha check; the second
        // click shows the overlay again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0f, live.findViewById<View>(R.id.bottom_layout).alpha)
        live.findViewById<View>(R.id.show_hide_btn).performClick()

        // stop, confirmed: the live ends, and the completed list opens it on the end screen with its products
        stop.performClick()
        // The confirm text is checked before it is clicked, so a different dialog fails the test
        // here.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.yes_tv).apply { assertEquals("Stop Livestream", text) }.performClick()
        AppDriver.idleUntil { live("l4")["status"] == "end" }
        assertTrue(live.isFinishing)
        (rv.parent.parent as View).findViewById<View>(R.id.completed_tv).performClick()
        // The ended live has to show both its title and "Live ended" in one row before it is
        // opened.
        assertTrue(AppDriver.idleUntil { rows(rv).any { texts(it).containsAll(listOf("Asha's wardrobe tour", "Live ended")) } })
        row(rv, "Asha's wardrobe tour").performClick()
        val end = AppDriver.open<EndLiveActivity>(shadowOf(list).nextStartedActivity)
        AppDriver.idleUntil { end.findViewById<RecyclerView>(R.id.tagged_products_rv).childCount == 2 }
        AppDriver.screenshot(end, "live-end")
        // The end screen lists both tagged products by name.
        assertTrue(AppDriver.texts(end).containsAll(listOf("Oxford Button-Down", "Heavyweight Tee")))
    }

    @Test
    fun aViewerWatchesALive() {
        // Not a creator, so home() returns without waiting for an influencer id.
        val home = home("9000000003")
        home.findViewById<BottomNavigationView>(R.id.nav_view).findViewById<View>(R.id.navigation_live_shopping).performClick()
        // Looks only one level into child fragments for a resumed LiveFragment.
        AppDriver.idleUntil { home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is LiveFragment && it.isResumed } }
        val lives = home.findViewById<RecyclerView>(R.id.recycler_view)
        AppDriver.idleUntil { rows(lives).any { "Summer linen live" in texts(it) } }
        row(lives, "Summer linen live").performClick()
        // The cast fails the test if the live row started any other screen.
        val watch = AppDriver.follow(home) as LivestreamActivity

        // joined: the own join row, and the viewer count the stream's cue carries
        val comments = watch.findViewById<RecyclerView>(R.id.comments_rv)
        val count = watch.findViewById<TextView>(R.id.textViewCount)
        // Joining adds one row, the viewer's own join, and the count comes from the stream cue
        // rather than from the join call.
        AppDriver.idleUntil { comments.childCount == 1 && count.text == "1" }
        watch.findViewById<EditText>(R.id.comment_et).setText("Is the dress lined?")
        watch.findViewById<View>(R.id.send_comment_btn).performClick()
        AppDriver.idleUntil { store.liveEvents.any { it["type"] == "comment" } }
        // The last live event must be this comment, carrying the text just typed.
        assertEquals("Is the dress lined?", (store.liveEvents.last()["data"] as Map<*, *>)["description"])
        watch.findViewById<View>(R.id.like_btn).performClick()
        // The like is checked in the store under a key that joins kind, live id and user id.
        AppDriver.idleUntil { "live:l1:u3" in store.likes }
        watch.findViewById<View>(R.id.share_btn).performClick()
        // The share intent is wrapped as EXTRA_INTENT inside a chooser, so the text is read from
        // the inner intent.
        val share = shadowOf(watch).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://streamora.example/live/l1"))

        // another viewer joins and the creator pins a product: the stream's cues bring them
        server("9123456780", "GET", "live/l1/join")
        server("9123456780", "POST", "live/l1/joined", """{"arn":"arn:live:channel/l1","name":"Ravi Kumar","id":"u2"}""")
        server("9876543210", "POST", "app/live/l1/catalog", """{"arn":"arn:live:channel/l1","id":"p3"}""")
        // All three must hold together: the pinned product is shown, the count is 2, and there are
        // three rows (own join, own comment, other join).
        AppDriver.idleUntil { watch.findViewById<View>(R.id.product_details).isShown && count.text == "2" && comments.childCount == 3 }
        // The expected texts run brand, title, price, original price and discount; (1299−899)/1299
        // is about 30.8%, shown as 30% off.
        assertEquals(listOf("Urban Loom", "Boxy Crop Top", "₹899", "₹1299", "30% off"), texts(watch.findViewById(R.id.product_details)))
        assertEquals(setOf("Ravi Kumar joined.", "Meera Shah", "Is the dress lined?", "Meera Shah joined."), texts(comments).toSet())
        AppDriver.screenshot(watch, "live-watch")

        // tagged products: wishlist one, put two of another (size M) in the bag
        watch.findViewById<View>(R.id.tag_product_btn).performClick()
        val products = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.tagged_products_rv)
        AppDriver.idleUntil { products.childCount == 3 }
        // The second row's like icon wishlists p2 for this viewer.
        products.getChildAt(1).findViewById<View>(R.id.imageViewLike).performClick()
        AppDriver.idleUntil { store.wishlists["u3"]?.containsKey("p2") == true }
        products.getChildAt(0).performClick()
        val bag = ShadowDialog.getLatestDialog()
        val variants = bag.findViewById<RecyclerView>(R.id.recycler_view)
        // The bag sheet must list three variants before any of them is chosen.
        AppDriver.idleUntil { variants.childCount == 3 }
        bag.findViewById<View>(R.id.add_to_cart_btn).performClick()
        // Adding without a chosen variant is refused by toast.
        assertEquals("Please select a variant", ShadowToast.getTextOfLatestToast())
        variants.getChildAt(1).performClick()
        // Adding twice and removing once leaves 2 as the quantity (1+2−1), and ₹3998 is 2 × ₹1999.
        repeat(2) { bag.findViewById<View>(R.id.add_btn).performClick() }
        bag.findViewById<View>(R.id.minus_btn).performClick()
        assertEquals("₹3998", bag.findViewById<TextView>(R.id.price_tv).text)
        bag.findViewById<View>(R.id.add_to_cart_btn).performClick()
        // Waits for a non-empty items list in this viewer's cart, then requires exactly one line.
        AppDriver.idleUntil { store.carts["u3"]?.get("items").let { it is List<*> && it.isNotEmpty() } }
        val line = (store.carts["u3"]!!["items"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("p1", "p1-v2", 2), listOf(line["catalog_id"], line["variant_id"], line["quantity"]))
        // Adding to the cart closes the sheet; reopening the same product then offers the cart
        // button.
        AppDriver.idleUntil { !bag.isShowing }
        products.getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cart_btn).performClick()
        assertEquals(CartActivity::class.java.name, shadowOf(watch).nextStartedActivity.component!!.className)

        // the creator stops: the stream ends on the end screen
        server("9876543210", "GET", "app/live/l1/stop")
        AppDriver.idleUntil { watch.findViewById<View>(R.id.end_stream_layout).isShown }
        AppDriver.screenshot(watch, "live-watch-end")
        watch.findViewById<View>(R.id.continue_shopping_button).performClick()
        // Continue shopping finishes the watch screen.
        assertTrue(watch.isFinishing)
    }
}
