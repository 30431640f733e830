/*
 * Drives the creator features under Robolectric and checks both the screens and the backend store:
 * applying to become a creator, the creator's own profile with its tabs and create menu, editing
 * details, collections and featured products. home() signs in and writes the two hint flags;
 * profile() waits for the creator bar and stored influencer id, then opens the profile tab. When
 * the hints are to be shown, framesWithClock() makes frames wait on the clock, so screenshots go
 * through shot(), which advances it. Taps go through click(), which fails unless the view is shown
 * and enabled, and the asha getter looks up influencer in1 again on each use, so assertions read
 * the store's current record.
 */
package com.drarorix.store

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drarorix.backend.BackendServer
import com.drarorix.store.ui.activities.ShowCollectionProducts
import com.drarorix.store.ui.activities.WebViewActivity
import com.drarorix.store.ui.activities.applyForCreator.ApplyForCreatorDetailsActivity
import com.drarorix.store.ui.activities.collections.CreateCollectionsActivity
import com.drarorix.store.ui.activities.collections.EditCreatedCollection
import com.drarorix.store.ui.activities.creatorApplicationSuccessfull.CreatorApplicationSuccessfullActivity
import com.drarorix.store.ui.activities.editCreatorDetails.EditCreatorDetailsActivity
import com.drarorix.store.ui.activities.editInfluencerDetails.EditInfluencerDetailsActivity
import com.drarorix.store.ui.activities.influencerDetails.CreatorDetailsActivity
import com.drarorix.store.ui.activities.product.AllProductsSearchActivity
import com.drarorix.store.ui.activities.product.BrandwiseSearchActivity
import com.drarorix.store.ui.activities.product.ShowBrandProductsActivity
import com.drarorix.store.ui.activities.viewFollowingActivity.ViewFollowingActivity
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/** Creator application, the creator's own profile and details, collections, featured products. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class CreatorTest {
    private val store get() = BackendServer.store
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the app keeps its sign-in and creator data in, so tests can seed
     * and read it.
     */
    private val prefs get() = app.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
    /**
     * Looked up again on every use, so assertions after an edit read the store's current record
     * for in1.
     */
    private val asha get() = store.influencers.first { it["id"] == "in1" }

    @Before
    fun backend() {
        AppDriver.backend()
    }

    /** Home after a stored sign-in; [hintsSeen]: the profile's hints were shown before. */
    private fun home(phone: String = "9876543210", hintsSeen: Boolean = true): Activity {
        AppDriver.signIn(phone)
        // Both hint flags take the same value; true means the hints were already seen.
        prefs.edit().putBoolean("create_content_discovery", hintsSeen).putBoolean("upload_pebble_discovery", hintsSeen).apply()
        // Frames are switched to the clock only when hints will show, since their arrow animates
        // without end.
        return AppDriver.launch().also { if (!hintsSeen) framesWithClock() }
    }

    /**
     * From here frames come as the clock moves, not all at once: the profile's hint arrow bounces
     * without end, which would keep the looper from ever being idle. The main thread's display
     * receiver goes first among the clock's listeners, so that a frame it asks for is not taken by
     * another thread's (ExoPlayer's frame-release thread has one).
     */
    private fun framesWithClock() {
        // With the Choreographer paused, frames are delivered only as the clock is advanced.
        ShadowChoreographer.setPaused(true)
        // Looks for a declared field by name on the object's class and then its superclasses,
        // opening it to reflection; firstNotNullOf throws if no class has it.
        fun field(o: Any?, n: String) = generateSequence<Class<*>>(o!!.javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == n } }.apply { isAccessible = true }.get(o)
        // Follows the listener's captured argument to its receiver's weak reference and compares
        // that receiver's queue with the main looper's; any listener without this shape counts as
        // not on main.
        fun onMain(listener: Any) = runCatching {
            field((field(field(listener, "arg$1"), "receiverRef") as WeakReference<*>).get(), "mMessageQueue") === Looper.getMainLooper().queue
        }.getOrDefault(false)
        @Suppress("UNCHECKED_CAST")
        val listeners = ShadowPausedSystemClock::class.java.getDeclaredField("staticListeners").apply { isAccessible = true }.get(null) as MutableList<Any>
        // Under the list's own lock, the main-thread listeners are moved to the front, keeping
        // their relative order, and the rest keep theirs behind them.
        synchronized(listeners) { val main = listeners.filter { onMain(it) }; listeners.removeAll(main); listeners.addAll(0, main) }
    }

    /** The creator bar's profile tab, once the creator's profile has loaded. */
    private fun profile(home: Activity): Activity {
        // The creator bar shows and the influencer id is stored before the profile tab can load
        // the creator.
        assertTrue(AppDriver.idleUntil { home.findViewById<View>(R.id.nav_view_creator).isShown && prefs.getString("influencer_id", null) != null })
        click(home, R.id.navigation_creator_profile)
        // The profile counts as loaded when it shows in1's name; a failure prints all visible
        // texts.
        assertTrue(AppDriver.texts(home).toString(), AppDriver.idleUntil { text(home, R.id.influencerNameTv) == asha["name"] })
        return home
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun click(a: Activity, id: Int) = click(a.findViewById(id))

    /** A tap: only on a view the user can see and that takes taps. */
    private fun click(v: View) {
        // The message lists the view and both flags, so a failing tap shows which condition was
        // false.
        assertTrue("$v shown ${v.isShown} enabled ${v.isEnabled}", v.isShown && v.isEnabled)
        // performClick returns true only when a click listener ran, so a tap nothing handles fails
        // the test.
        assertTrue(v.performClick())
    }

    /**
     * A lazy depth-first walk that yields the view itself, then each child's subtree in order.
     */
    private fun views(v: View): Sequence<View> = sequence { yield(v); if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i))) }

    /** The row of [list] that shows [text], once it is there. */
    private fun row(list: RecyclerView, text: String): View {
        // Only attached children are searched, that is, rows laid out now; an item scrolled off
        // screen is not found, which is why the tests scroll before looking for one.
        fun find() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> views(r).any { it is TextView && it.text.toString() == text } }
        assertTrue("no row $text", AppDriver.idleUntil { find() != null })
        return find()!!
    }

    /** The list with this id that is on screen (the profile's pages share ids; a page replaced on resume lingers, unsized). */
    private fun list(a: Activity, id: Int) = views(a.window.decorView).filterIsInstance<RecyclerView>().filter { it.id == id && it.isShown }.toList().let { l -> l.firstOrNull { it.height > 0 } ?: l.first() }

    /** A screenshot once the screen has been laid out (frames come only as the clock moves). */
    private fun shot(a: Activity, name: String) {
        // Advancing the main looper by 50 ms moves the clock, which lets the paused Choreographer
        // draw a frame before the screenshot.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        AppDriver.screenshot(a, name)
    }

    /** The next activity [from] starts, by class name. */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    /**
     * The text of the clipboard's first item, or null when nothing is on it.
     */
    private fun clipboard() = (app.getSystemService(ClipboardManager::class.java)).primaryClip?.getItemAt(0)?.text?.toString()

    /** The photo picker hands back a picked image as a documents provider's content Uri. */
    private fun pickImage(a: Activity, color: Int) {
        // The color is part of the document id, so different colors give different Uris.
        val uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A${color.toUInt()}")
        // A 32 by 32 PNG filled with the one color.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Reading this Uri through the activity's content resolver now returns the PNG bytes.
        shadowOf(a.contentResolver).registerInputStreamSupplier(uri) { png.inputStream() }
        // The picker intent the activity started is taken off the queue, and the rest are cleared,
        // so later started() calls only see what happens after the pick.
        val pick = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).clearNextStartedActivities()
        // The picker's answer is RESULT_OK with the picked Uri as data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** The banner the profile shows over the dimmed screen. */
    private fun banner(home: Activity): String? {
        AppDriver.idleUntil { home.findViewById<View>(R.id.ll_custom_notification).isShown }
        // Heading and description joined by a space; null if the banner never showed within the
        // wait.
        return if (home.findViewById<View>(R.id.ll_custom_notification).isShown) text(home, R.id.notification_heading) + " " + text(home, R.id.notification_description) else null
    }

    /** A user who is not a creator applies with a gallery photo; the success screen, then the status. */
    @Test
    fun applyForCreator() {
        // This user is not a creator, so the profile tab offers the application.
        val home = home("9000000003")
        click(home, R.id.navigation_profile)
        assertTrue(AppDriver.idleUntil { home.findViewById<View>(R.id.creators_layout)?.isShown == true })
        click(home, R.id.creators_layout)
        val apply = AppDriver.follow(home) as ApplyForCreatorDetailsActivity
        // The form arrives filled with the user's name, phone and email.
        assertEquals(listOf("Meera Shah", "9000000003", "meera@example.com"), listOf(R.id.editTextName, R.id.editTextPhone, R.id.editTextEmail).map { text(apply, it) })
        click(apply, R.id.cardViewUserImage)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutGallery))
        // The image count before the pick, so the wait below can tell the upload landed.
        val images = store.images.size
        pickImage(apply, Color.MAGENTA)
        // The photo is uploaded to the store as soon as it is picked, and submit is enabled only
        // after that.
        assertTrue(AppDriver.idleUntil { store.images.size > images && apply.findViewById<View>(R.id.submit_btn).isEnabled })
        type(apply, R.id.editTextUsername, "meerastyle")
        click(apply, R.id.submit_btn)
        // A username alone is refused: at least one social profile is needed.
        assertEquals("Please enter at least one social media profile", ShadowToast.getTextOfLatestToast())
        type(apply, R.id.instagram_et, "meera.shah")
        type(apply, R.id.et_insta_followers, "1500")
        // A handle without its follower count is refused, not sent.
        type(apply, R.id.twitter_et, "meera_s")
        click(apply, R.id.submit_btn)
        assertEquals("Please enter Followers Count for each Social Account", ShadowToast.getTextOfLatestToast())
        // Clearing the handle leaves only the profile that has a follower count, so submit is
        // accepted.
        type(apply, R.id.twitter_et, "")
        shot(apply, "creator-apply")
        click(apply, R.id.submit_btn)
        val done = AppDriver.follow(apply)
        assertEquals(CreatorApplicationSuccessfullActivity::class.java, done.javaClass)
        shot(done, "creator-apply-success")
        val meera = store.users.first { it["phone"] == "9000000003" }
        // The store marks the user's application as in review.
        assertEquals("in_review", meera["creator_status"])
        println("creator application " + meera["application"])
        click(done, R.id.shopping_now_btn)
        assertTrue(done.isFinishing)
        AppDriver.back(done, home)
        click(home, R.id.creators_layout)
        // With the application in review, the creators entry now only shows a toast.
        assertTrue(AppDriver.idleUntil { ShadowToast.getTextOfLatestToast() == "Your application is under review." })
    }

    /** The application is not sent without a profile photo: the form says so. */
    @Test
    fun applyingWithoutPhotoIsRefused() {
        AppDriver.signIn("9000000003")
        // The email is stored before the form opens.
        prefs.edit().putString("email", "meera@example.com").apply()
        val apply = AppDriver.open<ApplyForCreatorDetailsActivity>(Intent(app, ApplyForCreatorDetailsActivity::class.java))
        type(apply, R.id.editTextUsername, "meerastyle")
        type(apply, R.id.instagram_et, "meera.shah")
        type(apply, R.id.et_insta_followers, "1500")
        click(apply, R.id.submit_btn)
        assertEquals("Please select a profile image", ShadowToast.getTextOfLatestToast())
        // Gives any request time to arrive before checking that nothing was saved.
        AppDriver.idleUntil(1) { false }
        assertEquals(null, store.users.first { it["phone"] == "9000000003" }["creator_status"])
    }

    /** The own profile, its four tabs, the create menu with its one-time hints, share, and links. */
    @Test
    fun ownProfileTab() {
        // Hints not seen yet, so the profile shows them and frames follow the clock.
        val home = profile(home(hintsSeen = false))
        assertEquals(listOf("Asha Rao", "Slow fashion and sunny weekends.", "https://blog.asha.example", "5400", "2"),
            listOf(R.id.influencerNameTv, R.id.influencerBioTv, R.id.influencerSocialTv, R.id.followerCountTv, R.id.followingCountTv).map { text(home, it) })
        // Showing the profile's hint sets its flag, and the arrow is on screen.
        assertTrue(prefs.getBoolean("create_content_discovery", false) && home.findViewById<View>(R.id.arrow_right_iv).isShown)
        shot(home, "creator-own-profile")
        val pager = home.findViewById<ViewPager2>(R.id.viewPAger)
        // Each tab, the pager page it must select, and a text that page must show; the live page
        // has none to check.
        for ((tab, page, shows) in listOf(Triple(R.id.textViewProducts, 1, "Linen Wrap Dress"), Triple(R.id.textViewLive, 2, null),
                Triple(R.id.tv_collection, 3, "Asha's wardrobe tour"), Triple(R.id.textViewTotalPost, 0, "Workwear I love"))) {
            click(home, tab)
            assertEquals(page, pager.currentItem)
            if (shows != null) assertTrue(shows, AppDriver.idleUntil { shows in AppDriver.texts(home) })
        }
        click(home, R.id.add_btn)
        // All the create menu's items and its hint arrow show within 2.
        assertTrue(AppDriver.idleUntil(2) { listOf(R.id.iv_collections, R.id.iv_products, R.id.pebble_btn, R.id.live_btn, R.id.arrow_right_iv2, R.id.close_btn).all { home.findViewById<View>(it).isShown } })
        // Opening the menu marks its hint as seen.
        assertTrue(prefs.getBoolean("upload_pebble_discovery", false))
        shot(home, "creator-own-menu")
        click(home, R.id.close_btn)
        // The add button takes taps again once the menu has closed.
        assertTrue(AppDriver.idleUntil(2) { home.findViewById<View>(R.id.add_btn).isEnabled })
        click(home, R.id.share_btn)
        // Share starts a chooser whose wrapped intent carries the text.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Checkout Asha Rao on Shopora \n https://www.shopora.example/asha?origin=android", share.getStringExtra(Intent.EXTRA_TEXT))
        click(home, R.id.influencerSocialTv)
        val web = shadowOf(home).nextStartedActivity
        // The website link opens the in-app web view with the link as its url extra.
        assertEquals(WebViewActivity::class.java.name to "https://blog.asha.example", web.component?.className to web.getStringExtra("url"))
        click(home, R.id.followingLayout)
        assertEquals(ViewFollowingActivity::class.java.name, started(home))
        click(home, R.id.hamburger_btn)
        assertEquals(CreatorDetailsActivity::class.java.name, started(home))
        click(home, R.id.edit_profile_iv)
        assertEquals(EditCreatorDetailsActivity::class.java.name, started(home))
        // Opened again, the profile shows no hint: each shows once.
        click(home.findViewById<View>(R.id.nav_view_creator).findViewById(R.id.navigation_home))
        // Gives home time to settle before the profile tab is opened again.
        AppDriver.idleUntil(2) { false }
        profile(home)
        assertFalse(home.findViewById<View>(R.id.arrow_right_iv).isShown)
    }

    /** The creator edits name, bio, username, website and a social handle, then takes a photo, which saves them. */
    @Test
    fun editCreatorDetails() {
        val home = profile(home())
        click(home, R.id.edit_profile_iv)
        val edit = AppDriver.follow(home) as EditCreatorDetailsActivity
        // The form shows the creator's current name, username, website, bio and instagram handle.
        assertEquals(listOf("Asha Rao", "asha", "https://blog.asha.example", "Slow fashion and sunny weekends.", "asha"),
            listOf(R.id.editTextName, R.id.editTextUsername, R.id.editTextWebsite, R.id.editTextBio, R.id.instagram_et).map { text(edit, it) })
        type(edit, R.id.editTextName, "Asha R")
        type(edit, R.id.editTextBio, "Linen, light and local.")
        type(edit, R.id.editTextUsername, "asharao")
        type(edit, R.id.editTextWebsite, "https://asha.example")
        type(edit, R.id.twitter_et, "asha_r")
        shot(edit, "creator-edit")
        // Granted up front so the camera option goes straight to the camera instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(edit, R.id.imageViewUserPic)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutCamera))
        val shot = shadowOf(edit).nextStartedActivityForResult
        // The camera's answer is a small bitmap in the "data" extra, as an image-capture result
        // carries it.
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.CYAN) }))
        // Taking the photo saves the edits and closes the screen.
        assertTrue(AppDriver.idleUntil { edit.isFinishing })
        assertEquals("Details updated", ShadowToast.getTextOfLatestToast())
        println("creator details store $asha")
        // Handles are stored as full profile URLs; the instagram one was not edited and keeps its
        // old handle.
        assertEquals(listOf("Asha R", "Linen, light and local.", "asharao", listOf("https://asha.example"), "https://twitter.com/asha_r", "https://instagram.com/asha"),
            listOf(asha["name"], asha["bio"], asha["username"], asha["external_links"], (asha["social_account"] as Map<*, *>).let { (it["twitter"] as Map<*, *>)["url"] }, (asha["social_account"] as Map<*, *>).let { (it["instagram"] as Map<*, *>)["url"] }))
        // The profile image now points at an image uploaded to the store.
        assertTrue(store.images.keys.any { asha["profile_image"].toString().contains(it) })
        AppDriver.back(edit, home)
        // Back on the profile, the new name shows once it has reloaded.
        assertTrue(AppDriver.idleUntil { text(home, R.id.influencerNameTv) == "Asha R" })
        assertEquals(listOf("Linen, light and local.", "https://asha.example"), listOf(R.id.influencerBioTv, R.id.influencerSocialTv).map { text(home, it) })
        shot(home, "creator-edit-profile")
        // EditInfluencerDetailsActivity, which nothing starts, opens its screen.
        val other = AppDriver.open<EditInfluencerDetailsActivity>(Intent(app, EditInfluencerDetailsActivity::class.java))
        // Its screen shows only these two texts.
        assertEquals(listOf("Photo", "Birth date"), AppDriver.texts(other))
    }

    /** A username with a space is refused on the form, and nothing is saved. */
    @Test
    fun usernameWithSpaceIsRefused() {
        AppDriver.signIn()
        // The creator fields are seeded straight into preferences, without opening the profile.
        prefs.edit().putString("influencer_id", "in1").putString("creator_profile_image", "http://x/a.png").putString("creator_display_name", "Asha Rao")
            .putString("username", "asha").putString("instagram_username", "asha").apply()
        val edit = AppDriver.open<EditCreatorDetailsActivity>(Intent(app, EditCreatorDetailsActivity::class.java))
        type(edit, R.id.editTextUsername, "asha rao")
        click(edit, R.id.submit_btn)
        // The space is caught on the form and the error is set on the username field.
        assertEquals("No spaces are allowed in username", edit.findViewById<EditText>(R.id.editTextUsername).error)
        AppDriver.idleUntil(1) { false }
        // After idling, the store still holds the old username, so nothing was sent.
        assertEquals("asha", asha["username"])
        // A photo picked then saves through the same checks: still refused.
        click(edit, R.id.imageViewUserPic)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutGallery))
        val images = store.images.size
        pickImage(edit, Color.GREEN)
        // The picked photo is uploaded, but saving still goes through the username check.
        assertTrue(AppDriver.idleUntil { store.images.size > images && edit.findViewById<View>(R.id.submit_btn).isEnabled })
        AppDriver.idleUntil(1) { false }
        assertEquals("No spaces are allowed in username", edit.findViewById<EditText>(R.id.editTextUsername).error)
        assertEquals("asha", asha["username"])
        // Refused again: the error stays, the username is unchanged and the screen stays open.
        assertFalse(edit.isFinishing)
    }

    /** The products of [brand] picked in the brand-wise search that [search] is; Done on the brand's page, which returns to [search]. */
    private fun pickFromBrand(search: Activity, brand: String, vararg products: String): Activity {
        click(row(list(search, R.id.rv_brands), brand))
        val page = AppDriver.follow(search) as ShowBrandProductsActivity
        // Each named product is added from the brand's page.
        for (p in products) click(row(list(page, R.id.rv_products_searched), p).findViewById(R.id.iv_add_products))
        // The counter shows how many products were picked.
        assertEquals("${products.size}", text(page, R.id.count_tv))
        click(page, R.id.tv_save_products)
        assertTrue(AppDriver.idleUntil { page.isFinishing })
        // Done closes the brand's page and hands back to the search.
        AppDriver.back(page, search)
        return page
    }

    /** A collection created with a cover, title and products, published; edited to a draft; deleted; its link copied. */
    @Test
    fun collections() {
        val home = profile(home())
        click(home, R.id.add_btn)
        // Gives the create menu time to open.
        AppDriver.idleUntil(1) { false }
        click(home, R.id.iv_collections)
        val create = AppDriver.follow(home) as CreateCollectionsActivity
        click(create, R.id.add_cover_pic)
        pickImage(create, Color.YELLOW)
        type(create, R.id.tv_collections_title, "Monsoon edit")
        // The limit counter counts title characters: the 12-character title out of 30 shows 12/30.
        assertEquals("12/30", text(create, R.id.text_limit))
        assertTrue(AppDriver.idleUntil { store.images.isNotEmpty() })
        assertFalse(create.findViewById<View>(R.id.btn_publish_collection).isEnabled)  // not without products
        click(create, R.id.addProductsLayout)
        val search = AppDriver.follow(create) as BrandwiseSearchActivity
        // Saving on the brand's page also closes the search, checked next.
        pickFromBrand(search, "Urban Loom", "Linen Wrap Dress", "Boxy Crop Top")
        assertTrue(search.isFinishing)
        AppDriver.back(search, create)
        // With products chosen, publishing is enabled and the draft option shows.
        assertTrue(AppDriver.idleUntil { create.findViewById<View>(R.id.btn_publish_collection).isEnabled && create.findViewById<View>(R.id.tv_draft).isShown })
        shot(create, "creator-collection-create")
        click(create, R.id.btn_publish_collection)
        assertTrue(AppDriver.idleUntil { create.isFinishing })
        val made = store.creatorCollections.first { it["name"] == "Monsoon edit" }
        // The new collection belongs to in1, is published and holds the two products' ids in the
        // order picked.
        assertEquals(listOf("in1", "publish", listOf("p1", "p3")), listOf(made["influencer_id"], made["status"], made["catalog_ids"]))
        AppDriver.back(create, home)
        assertEquals("Collection Made! Your collection Monsoon edit was created successfully! Share it with your followers to start getting paid!\uD83E\uDD11", banner(home))
        shot(home, "creator-collection-banner")
        // The banner hides itself after a while.
        assertTrue(AppDriver.idleUntil { !home.findViewById<View>(R.id.ll_custom_notification).isShown })

        // Copy an own published collection's link.
        val own = row(list(home, R.id.rv_collection), "Workwear I love")
        click(own.findViewById(R.id.iv_copy_collection))
        // Copying puts the collection's share link on the clipboard.
        assertEquals("https://www.shop.example/asha/collection/cc1?title=Workwear+I+love&origin=android", clipboard())

        // Edit the new one, the last, and save it as a draft.
        list(home, R.id.rv_collection).apply { scrollToPosition(adapter!!.itemCount - 1) }
        click(row(list(home, R.id.rv_collection), "Monsoon edit"))
        val show = AppDriver.follow(home) as ShowCollectionProducts
        click(show, R.id.collection_edit_tv)
        val edit = AppDriver.follow(show) as EditCreatedCollection
        assertTrue(AppDriver.idleUntil { list(edit, R.id.productRecyclerView).adapter!!.itemCount == 2 })
        type(edit, R.id.tv_collections_title, "")
        click(edit, R.id.btn_publish_collection)
        // An empty title is refused with a toast and nothing is saved.
        assertEquals("Please add a description for your Collection.", ShadowToast.getTextOfLatestToast())
        type(edit, R.id.tv_collections_title, "Monsoon edit II")
        click(edit, R.id.tv_draft)
        assertTrue(AppDriver.idleUntil { edit.isFinishing })
        // The store now holds the new title and draft status, with the same products.
        assertEquals(listOf("Monsoon edit II", "draft", listOf("p1", "p3")), listOf(made["name"], made["status"], made["catalog_ids"]))
        AppDriver.back(edit, show)
        // Saving the edit also closes the collection screen.
        assertTrue(show.isFinishing)
        AppDriver.back(show, home)
        assertTrue(banner(home)!!.startsWith("Collection Sent To Draft"))

        // Delete one, the first, after confirming.
        AppDriver.idleUntil { !home.findViewById<View>(R.id.ll_custom_notification).isShown }
        // Scrolled back so the first collection's row is laid out again.
        list(home, R.id.rv_collection).scrollToPosition(0)
        click(row(list(home, R.id.rv_collection), "Workwear I love"))
        val shown = AppDriver.follow(home) as ShowCollectionProducts
        click(shown, R.id.collection_delete_tv)
        // The delete asks first; its positive button confirms.
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        assertTrue(AppDriver.idleUntil { shown.isFinishing })
        // The collection whose link was copied above, cc1, is gone from the store.
        assertTrue(store.creatorCollections.none { it["id"] == "cc1" })
        AppDriver.back(shown, home)
        assertEquals("Collection Deleted Your collection Workwear I love is deleted", banner(home))
        // The list drops the deleted collection once it reloads.
        assertTrue(AppDriver.idleUntil { "Workwear I love" !in AppDriver.texts(home) })
    }

    /** Featured products added from a brand's page and from the all-products search, then one deleted and one's link copied. */
    @Test
    fun featuredProducts() {
        val home = profile(home())
        click(home, R.id.add_btn)
        AppDriver.idleUntil(1) { false }
        click(home, R.id.iv_products)
        val search = AppDriver.follow(home) as BrandwiseSearchActivity
        // Typing narrows the brand list to matches.
        type(search, R.id.searchEditText, "glow")
        click(row(list(search, R.id.searchedBrands), "Glow Botanica"))
        val page = AppDriver.follow(search) as ShowBrandProductsActivity
        click(row(list(page, R.id.rv_products_searched), "Niacinamide Serum").findViewById(R.id.iv_add_products))
        click(page, R.id.tv_save_products)
        assertTrue(AppDriver.idleUntil { page.isFinishing })
        AppDriver.back(page, search)
        // Saving the brand's picks also closes the brand search.
        assertTrue(search.isFinishing)
        AppDriver.back(search, home)
        // The new product's id is added after the ones already featured.
        assertEquals(listOf("p1", "p4", "p9", "p10"), asha["featured"])
        assertEquals("Product(s) Added Successfully Your chosen products have been added to your store successfully. Share them with your followers to start earning!\uD83E\uDD11", banner(home))
        assertTrue(AppDriver.idleUntil { home.findViewById<View>(R.id.add_btn).isEnabled })

        click(home, R.id.add_btn)
        AppDriver.idleUntil(1) { false }
        click(home, R.id.iv_products)
        val again = AppDriver.follow(home) as BrandwiseSearchActivity
        // This entry opens the search across all products instead of one brand.
        click(again, R.id.rv_all_products)
        val all = AppDriver.follow(again) as AllProductsSearchActivity
        type(all, R.id.searchEditText, "moisturiser")
        click(row(list(all, R.id.rv_products_searched), "Ceramide Moisturiser").findViewById(R.id.iv_add_products))
        shot(all, "creator-featured-all-products")
        click(all, R.id.tv_save_products)
        assertTrue(AppDriver.idleUntil { all.isFinishing })
        AppDriver.back(all, again)
        AppDriver.back(again, home)
        // The second pick is appended in the same way.
        assertEquals(listOf("p1", "p4", "p9", "p10", "p11"), asha["featured"])
        assertTrue(banner(home)!!.startsWith("Product(s) Added Successfully"))

        click(home, R.id.textViewProducts)
        assertTrue(AppDriver.idleUntil { "Linen Wrap Dress" in AppDriver.texts(home) })
        val products = list(home, R.id.recycler_view)
        click(row(products, "Cloud Runner Sneaker W").findViewById(R.id.iv_copy_coll))
        // Copying puts the product's share link on the clipboard.
        assertEquals("https://www.store.example/asha/product/p4?title=Cloud+Runner+Sneaker+W&origin=android", clipboard())
        click(row(products, "Linen Wrap Dress").findViewById(R.id.iv_delete))
        // Deleting asks first, and the dialog's confirm removes it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete))
        assertTrue(AppDriver.idleUntil { "Linen Wrap Dress" !in AppDriver.texts(home) })
        // The first featured id is removed and the others keep their order.
        assertEquals(listOf("p4", "p9", "p10", "p11"), asha["featured"])
        shot(home, "creator-featured-products")
    }
}
