/*
 * Robolectric tests covering pebble upload, drafts and edits, and the creator earnings screens,
 * all run against the in-process backend store. The profile helper signs in, launches the app and
 * opens the creator's profile tab. From there, tests open further screens through the intents the
 * app starts, forwarding each finished child's result to its parent by hand the way the system
 * would. Small helpers walk the view tree to find and tap views by text, waiting with idleUntil,
 * and always re-read the window, since sheets are replaced as they close and open. Picked videos
 * are served through a content Uri, and the app's requests are checked by reading the store's
 * pebbles, influencers and ledger afterwards.
 */
package com.drarorix.store

import android.app.Activity
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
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
import com.drarorix.backend.id
import com.drarorix.backend.j
import com.drarorix.backend.obj
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.editUploadedPebble.EditUploadedPebbleActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.CreatorsPostFragment
import com.drarorix.store.ui.activities.tagProductsInfluencers.TagProductsInfluencersActivity
import com.drarorix.store.ui.activities.uploadPebble.UploadPebbleActivity
import com.drarorix.store.util.sharedPreference
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** A pebble uploaded (and its drafts), an uploaded pebble edited, the creator's earnings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class UploadEarningsTest {
    /**
     * A getter, so each access returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so assertions see the store's current state after the app's calls.
     */
    private val store get() = BackendServer.store

    @Before
    fun backend() {
        // Runs before every test; its return value is not used here.
        AppDriver.backend()
    }

    /** A PNG of the sheet on top, as AppDriver.screenshot makes of an activity. */
    private fun shotSheet(name: String) {
        // Shoots the decor view of the dialog on top, not the activity under it.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // createBitmap throws on a zero width or height, so an unmeasured sheet still yields a 1×1
        // image instead of an exception.
        val b = android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(b))
        // Creates the target/screenshots directory if needed and writes a PNG at quality 100.
        java.io.File("target/screenshots/$name.png").apply { parentFile.mkdirs() }.outputStream().use { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Yields the view itself before its children, depth first, and builds the sequence lazily so
     * firstOrNull stops at the first match.
     */
    private fun views(v: View): Sequence<View> = sequence { yield(v); if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i))) }

    /** The shown view under [root] whose text is [text] (or starts so), waited for. */
    private fun find(root: () -> View, text: String, prefix: Boolean = false): TextView {
        // Root is a lambda, so each poll walks the current window or sheet rather than a view
        // captured before it was replaced. Only views that are shown count. With prefix, "In
        // Processing.." also matches a longer text that starts with it.
        fun shown() = views(root()).firstOrNull { it is TextView && it.isShown && it.text.toString().let { t -> t == text || prefix && t.startsWith(text) } } as TextView?
        assertTrue("no $text", AppDriver.idleUntil { shown() != null })
        // Evaluated again after the wait, so the returned view is the one on screen now.
        return shown()!!
    }

    /** Taps what shows [text]: the view itself or the nearest ancestor that takes taps. */
    private fun tap(root: () -> View, text: String, prefix: Boolean = false) {
        // The matched text is often a label inside a clickable row; the loop climbs to the first
        // ancestor that has a click listener.
        var v: View? = find(root, text, prefix)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        // Fails if no ancestor takes taps, because v is null then, or if performClick reports that
        // no listener ran.
        assertTrue(v!!.performClick())
    }

    /**
     * Looks up the latest dialog on every call, so it follows one sheet replacing another.
     */
    private val sheet: () -> View = { ShadowDialog.getLatestDialog().window!!.decorView }

    /**
     * Flattens the fragment tree, including child fragments nested at any depth, because the posts
     * fragment sits inside the profile's pager.
     */
    private fun all(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { all(it.childFragmentManager.fragments) }
    /**
     * Returns null until that fragment exists and has a view; callers poll on it.
     */
    private fun posts(a: FragmentActivity) = all(a.supportFragmentManager.fragments).filterIsInstance<CreatorsPostFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recycler_view)

    /** Asha signed in, the app started and her profile tab open once her creator id is stored. */
    private fun profile(): FragmentActivity {
        // Signs in the default user; this file relies on that user being creator in1.
        AppDriver.signIn()
        // She has seen the create menu's hints (their arrows bounce for good: Robolectric's idling never ends).
        sharedPreference.setData(app, "create_content_discovery", true); sharedPreference.setData(app, "upload_pebble_discovery", true)
        // The launched activity must be a FragmentActivity for the fragment lookups below.
        val home = AppDriver.launch() as FragmentActivity
        // The creator navigation shows first, but the profile needs the stored influencer_id, so
        // the test waits for both.
        assertTrue(AppDriver.idleUntil { home.findViewById<View>(R.id.nav_view_creator).isShown && sharedPreference.getData(home, "influencer_id") != null })
        home.findViewById<View>(R.id.navigation_creator_profile).performClick()
        // The add button appears only once the creator profile tab is showing.
        assertTrue(AppDriver.idleUntil { home.findViewById<View>(R.id.add_btn)?.isShown == true })
        return home
    }

    /** The own-pebbles grid of the profile's Pebbles tab, its rows laid out. */
    private fun pebblesGrid(home: FragmentActivity): RecyclerView {
        // Pager position 2 is the Pebbles tab.
        home.findViewById<ViewPager2>(R.id.viewPAger).currentItem = 2
        // Waits until the posts adapter holds at least one pebble.
        assertTrue(AppDriver.idleUntil { (posts(home)?.adapter?.itemCount ?: 0) > 0 })
        // Robolectric drops the grid's layout request made while the pager laid out; a device's next frame takes it.
        posts(home)!!.requestLayout()
        // Rows exist only once a layout pass has run after the layout request made above.
        assertTrue(AppDriver.idleUntil { posts(home)!!.childCount > 0 })
        return posts(home)!!
    }

    /** "+", then the pebble button of the create menu. */
    private fun tapCreatePebble(home: Activity) {
        val add = home.findViewById<View>(R.id.add_btn)
        val pebble = home.findViewById<View>(R.id.pebble_btn)
        // Each button fades in; the test waits for full opacity (alpha 1) before tapping, and
        // waits again for the pebble button after the menu opens.
        assertTrue(AppDriver.idleUntil { add.alpha == 1f })
        add.performClick()
        assertTrue(AppDriver.idleUntil { pebble.alpha == 1f })
        pebble.performClick()
    }

    /** What [from] started for a result, opened. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> opened(from: Activity): T {
        var next: Intent? = null
        // nextStartedActivityForResult removes the record it returns, so each call takes the next
        // started activity.
        assertTrue(AppDriver.idleUntil { next = shadowOf(from).nextStartedActivityForResult?.intent; next != null })
        // The cast to T is unchecked: a wrong type argument fails only where the result is used as
        // that type.
        return AppDriver.open(next!!)
    }

    /** The picker [from] started hands back the test video [name] as a content Uri, as the gallery does. */
    private fun pickVideo(from: Activity, name: String): ByteArray {
        // A relative resource name resolves against this class's package on the test classpath.
        val bytes = javaClass.getResource(name)!!.readBytes()
        val uri = Uri.parse("content://com.android.providers.media.documents/document/$name")
        // As a provider's pipe, the stream reports only its first part as available.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) {
            // A fresh stream is built on every open. Its available() reports only the first
            // stream's length: a 1000-byte file reports 500, so code that sizes its read from
            // available() gets only the first part.
            java.io.SequenceInputStream(bytes.copyOfRange(0, bytes.size / 2).inputStream(), bytes.copyOfRange(bytes.size / 2, bytes.size).inputStream())
        }
        // Robolectric's MediaMetadataRetriever reads no file: it is told what the device's finds in this one.
        if (Regex("hdlr.{8}soun", RegexOption.DOT_MATCHES_ALL).containsMatchIn(String(bytes, Charsets.ISO_8859_1)))
            // Audio metadata is registered only when that handler is found, so a silent file has
            // no entry and the app sees no audio.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
        var pick: Intent? = null
        assertTrue(AppDriver.idleUntil { pick = shadowOf(from).nextStartedActivityForResult?.intent; pick != null })
        // Delivers the picked Uri as the data of a RESULT_OK result to the intent that asked for
        // it.
        shadowOf(from).receiveResult(pick!!, Activity.RESULT_OK, Intent().setData(uri))
        // The bytes are returned so tests can compare the uploaded size with the file.
        return bytes
    }

    /** The category sheet: [parent], then [child] ticked, then Done. */
    private fun chooseCategory(a: Activity, parent: String, child: String) {
        tap({ a.window.decorView }, "Choose categories")
        tap(sheet, parent)
        // The child's label and its radio button share the same row, so the radio is found through
        // the label's parent.
        val row = find(sheet, child).parent as View
        row.findViewById<View>(R.id.radio).performClick()
        sheet().findViewById<View>(R.id.done_btn).performClick()
        // The condition never holds, so this call only lets pending work run for its bound of 1.
        AppDriver.idleUntil(1) { false }
    }

    /** [child] finished: its result, if any, goes back to [parent] as Android hands it. */
    private fun back(child: Activity, parent: Activity) {
        assertTrue(AppDriver.idleUntil { child.isFinishing })
        val s = shadowOf(child)
        // A child that finishes without setResult has RESULT_CANCELED and no intent, and nothing
        // is delivered. Otherwise the result goes to the parent under the child's own intent,
        // which is the one the parent started for a result.
        if (s.resultCode != Activity.RESULT_CANCELED || s.resultIntent != null) shadowOf(parent).receiveResult(child.intent, s.resultCode, s.resultIntent)
        // Lets the parent handle the result before the test continues.
        AppDriver.idleUntil(1) { false }
    }

    private fun submitted(upload: Activity, home: Activity) {
        upload.findViewById<View>(R.id.submit_btn).performClick()
        val done = AppDriver.idleUntil { upload.isFinishing }
        // If the screen does not finish, the failure message carries the latest toast, which
        // usually says why.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), done)
        // The upload screen's result is passed to the profile, which then starts the actual
        // upload.
        back(upload, home)
    }

    @Test
    fun pickedVideoIsUploadedAndThePebbleShowsOnTheProfile() {
        val home = profile()
        tapCreatePebble(home)
        val upload = opened<UploadPebbleActivity>(home)
        // This button starts the video picker that pickVideo answers.
        upload.findViewById<View>(R.id.add_pebble).performClick()
        val video = pickVideo(upload, "clip.mp4")
        upload.findViewById<EditText>(R.id.description_et).setText("Beach day #summer")
        // Fashion, then Summer looks; the store later records this choice as category pc12.
        chooseCategory(upload, "Fashion", "Summer looks")
        upload.findViewById<View>(R.id.addInfluencerLayout).performClick()
        val tag = opened<TagProductsInfluencersActivity>(upload)
        // Typing the query fills the search list that the next line waits on.
        tag.findViewById<EditText>(R.id.searchEditText).setText("kabir")
        find({ tag.window.decorView }, "Kabir Mehta")
        // The first search result's add button tags that influencer.
        tag.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.add_product).performClick()
        tag.findViewById<View>(R.id.done_btn).performClick()
        back(tag, upload)
        // Lets the upload screen redraw with the tag before the screenshot.
        AppDriver.idleUntil(1) { false }
        AppDriver.screenshot(upload, "upload-form")
        println("upload form " + AppDriver.texts(upload))
        submitted(upload, home)

        // The profile sends the video's bytes to the URL the server returned, with the progress sheet.
        assertTrue(AppDriver.idleUntil { store.pebbles.last()["size"] != null })
        assertTrue(AppDriver.idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_upload).text == "Uploaded!" })
        val p = store.pebbles.last()
        println("upload store $p")
        // The size must equal the whole file's size even though the stream reports half as
        // available. influencer_ids lists the uploader, in1, and the tagged in2, and the new
        // pebble is active.
        assertEquals(listOf(video.size, "clip.mp4", "Beach day #summer", "pc12", listOf("in1", "in2"), true),
            listOf(p["size"], p["file_name"], p["caption"], p["category"], p["influencer_ids"], p["is_active"]))
        val notes = shadowOf(home.getSystemService(NotificationManager::class.java))
        // A notification titled "Pebble Upload Successful" must be posted once the upload ends.
        assertTrue(AppDriver.idleUntil { notes.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Pebble Upload Successful" } })

        // The pebbles tab lists it first; tapping it opens it in the viewer.
        val grid = pebblesGrid(home)
        AppDriver.screenshot(home, "upload-pebbles-tab")
        // The first cell is the new pebble, since the tab lists it first.
        grid.getChildAt(0).performClick()
        @Suppress("UNCHECKED_CAST")
        val shown = shadowOf(home).nextStartedActivity.getSerializableExtra("payload") as ArrayList<Payload>
        assertEquals(listOf(p["id"], "Beach day #summer"), listOf(shown[0].id, shown[0].caption))
    }

    @Test
    fun draftIsOfferedDiscardedOrResumed() {
        val home = profile()
        tapCreatePebble(home)
        var upload = opened<UploadPebbleActivity>(home)
        upload.findViewById<View>(R.id.add_pebble).performClick()
        pickVideo(upload, "clip.mp4")
        upload.findViewById<EditText>(R.id.description_et).setText("Market run")
        // Saving a draft shows the toast checked below; the screen then finishes.
        upload.findViewById<View>(R.id.draft_tv).performClick()
        assertEquals("Draft saved.", ShadowToast.getTextOfLatestToast())
        back(upload, home)

        // Offered again: Cancel discards it and picks another video, which opens the upload screen.
        tapCreatePebble(home)
        // With a draft saved, the create button asks about it before opening the picker.
        find(sheet, "You have a pebble draft saved. Would you like to continue with it?")
        tap(sheet, "Cancel")
        // Cancel discards the draft, clearing the stored Uri.
        assertNull(sharedPreference.getData(home, "saved_pebble_uri"))
        // After Cancel, home itself starts the picker, so the video is picked for home.
        val video = pickVideo(home, "clip.mp4")
        upload = opened(home)
        // The picked video reaches the upload screen, which shows its thumbnail.
        assertEquals(View.VISIBLE, upload.findViewById<View>(R.id.thumbnail_iv).visibility)
        upload.findViewById<EditText>(R.id.description_et).setText("Market run, take two")
        upload.findViewById<View>(R.id.draft_tv).performClick()
        back(upload, home)

        // Offered again: Yes resumes it with its caption and video, and the video is uploaded.
        tapCreatePebble(home)
        // Yes opens the upload screen with the saved draft instead of a picker.
        tap(sheet, "Yes")
        upload = opened(home)
        // Only the second draft's caption survives; the first was discarded.
        assertEquals("Market run, take two", upload.findViewById<EditText>(R.id.description_et).text.toString())
        assertEquals(View.VISIBLE, upload.findViewById<View>(R.id.thumbnail_iv).visibility)
        chooseCategory(upload, "Beauty", "Skincare routines")
        submitted(upload, home)
        assertTrue(AppDriver.idleUntil { store.pebbles.last()["size"] != null })
        // The uploaded size equals the resumed video's size.
        assertEquals(listOf("Market run, take two", video.size), listOf(store.pebbles.last()["caption"], store.pebbles.last()["size"]))
        // Uploading a resumed draft clears it too.
        assertNull(sharedPreference.getData(home, "saved_pebble_uri"))
    }

    @Test
    fun videoWithoutSoundIsRefused() {
        AppDriver.signIn()
        // Opened directly, without the profile, because only the picker result matters here.
        val upload = AppDriver.open<UploadPebbleActivity>(Intent(app, UploadPebbleActivity::class.java))
        upload.findViewById<View>(R.id.add_pebble).performClick()
        pickVideo(upload, "silent.mp4")
        // silent.mp4 has no audio handler, so no audio metadata is registered and the app refuses
        // the file.
        assertEquals("This video does not have an audio track.", ShadowToast.getTextOfLatestToast())
        upload.findViewById<EditText>(R.id.description_et).setText("No sound")
        // Even with a caption typed, submit stays disabled without an accepted video.
        assertEquals(false, upload.findViewById<View>(R.id.submit_btn).isEnabled)
    }

    @Test
    fun ownPebbleIsEdited() {
        val home = profile()
        // The first cell is pebble pb1, the one checked in the store at the end.
        pebblesGrid(home).getChildAt(0).performClick()
        val viewer = AppDriver.follow(home)
        // The viewer is opened with the creator's id, in1.
        assertEquals("in1", viewer.intent.getStringExtra("id"))
        // A lambda looked up on every call, taking the first shown edit button; hidden copies of
        // the button are skipped.
        val editBtn = { views(viewer.window.decorView).firstOrNull { it.id == R.id.imageViewEdit && it.isShown } }
        assertTrue(AppDriver.idleUntil { editBtn() != null })
        editBtn()!!.performClick()
        val edit = AppDriver.follow(viewer) as EditUploadedPebbleActivity
        // Prefix match, because the label may continue past the first category.
        find({ edit.window.decorView }, "Fashion > Summer looks", true)
        // Waits for both tagged products to be listed; the result is not asserted.
        AppDriver.idleUntil { edit.findViewById<RecyclerView>(R.id.productRecyclerView).childCount == 2 }
        AppDriver.screenshot(edit, "upload-edit")
        println("edit form " + AppDriver.texts(edit))
        edit.findViewById<EditText>(R.id.description_et).setText("Linen, all summer long #linen")
        // Toggles the active switch; the store expects is_active false afterwards.
        edit.findViewById<View>(R.id.is_active_radio).performClick()
        // Removes the current category, so only the one chosen next remains, pc11.
        edit.findViewById<RecyclerView>(R.id.selected_categories_rv).getChildAt(0).findViewById<View>(R.id.remove_btn).performClick()
        chooseCategory(edit, "Fashion", "Street style")
        // Deletes the first product row, leaving p3.
        edit.findViewById<RecyclerView>(R.id.productRecyclerView).getChildAt(0).findViewById<View>(R.id.delete_btn).performClick()
        edit.findViewById<View>(R.id.submit_btn).performClick()
        assertTrue(AppDriver.idleUntil { edit.isFinishing })
        assertEquals("Update successful! It might take a while for the changes to reflect.", ShadowToast.getTextOfLatestToast())
        val p = store.pebbles.id("pb1")!!
        // The store must hold the new caption, inactive state, category pc11, products only p3 and
        // creators only in1.
        assertEquals(listOf("Linen, all summer long #linen", false, "pc11", listOf("p3"), listOf("in1")),
            listOf(p["caption"], p["is_active"], p["category"], p["catalog_ids"], p["influencer_ids"]))
    }

    /** Customers buy 5 dresses through Asha's store and get them: her commission grows past the ₹1000 minimum. */
    private fun deliveredSales() {
        // User u3 buys five of variant p1-v2 through in1's creator store, to address a4, cash on
        // delivery. Every resulting order is then marked delivered, which earns in1 commission.
        store.placeOrders(store.users.id("u3")!!, listOf(obj("catalog_id" to "p1", "variant_id" to "p1-v2", "quantity" to 5, "source" to obj("id" to "in1", "type" to "creator_store"))),
            store.addresses.id("a4"), null, "cod").forEach { store.setStatus(it, "delivered") }
    }

    /** The creator details screen from the profile's menu button, its balance loaded. */
    private fun details(home: Activity): Activity {
        home.findViewById<View>(R.id.hamburger_btn).performClick()
        val details = AppDriver.follow(home)
        // Waits for the screen's "Pending" label, then for the balance shimmer to go away.
        find({ details.window.decorView }, "Pending")
        assertTrue(AppDriver.idleUntil { details.findViewById<View>(R.id.withdrawal_amount_shimmer).visibility == View.GONE })
        return details
    }

    private fun slide(v: View) {
        // All three events share the same down time, so they form one gesture.
        val t = SystemClock.uptimeMillis()
        // Press at x = 1, move to the middle, release at width − 1, all at half the height; this
        // drags the slider across its whole width.
        for ((a, x) in listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to v.width / 2f, MotionEvent.ACTION_UP to v.width - 1f))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, a, x, v.height / 2f, 0))
    }

    @Test
    fun withdrawalLowersTheBalanceAndItsInvoiceDownloads() {
        deliveredSales()
        // The payout service has validated Asha's bank account.
        store.influencers.id("in1")!!["payout_information"].j()["is_razorpayx_bank_fund_account_validated"] = true
        val home = profile()
        val details = details(home)
        AppDriver.screenshot(details, "earnings-details")
        println("earnings details " + AppDriver.texts(details))
        // The balance reads ₹1,150 with ₹209 pending.
        assertEquals(listOf("₹1,150", "₹209"), listOf(R.id.revenue_amount_tv, R.id.tv_pending_amount).map { details.findViewById<TextView>(it).text.toString() })

        details.findViewById<View>(R.id.withdraw_tv).performClick()
        find(sheet, "Available balance: ₹1150")
        val amount = sheet().findViewById<EditText>(R.id.amount_et)
        amount.setText("999")
        // 999 is below the ₹1000 minimum, so the sheet shows the limit message.
        find(sheet, "Minimum withdraw limit is ₹1000")
        amount.setText("1000")
        shotSheet("earnings-withdraw")
        // The request button is confirmed by sliding, not tapping.
        slide(sheet().findViewById(R.id.request_btn_2))
        find(sheet, "Withdrawal request submitted")
        // The balance falls by the amount withdrawn: 1150 − 1000 = 150.
        assertTrue(AppDriver.idleUntil { details.findViewById<TextView>(R.id.revenue_amount_tv).text.toString() == "₹150" })
        // The store's newest ledger entry is the 1000 withdrawal, still pending.
        assertEquals(listOf(1000, "pending"), store.ledger.last().let { listOf(it["amount"], it["status"]) })

        // The ledger: the new withdrawal in processing, the earlier one done, with its invoice.
        ShadowDialog.getLatestDialog().dismiss()
        details.findViewById<View>(R.id.all_transactions_tv).performClick()
        val all = AppDriver.follow(details)
        assertEquals("₹150", all.findViewById<TextView>(R.id.revenue_tv).text.toString())
        // The new withdrawal is listed as in processing.
        find({ all.window.decorView }, "In Processing..", true)
        AppDriver.screenshot(all, "earnings-transactions")
        println("earnings transactions " + AppDriver.texts(all))
        // The earlier withdrawal, which carries its invoice.
        tap({ all.window.decorView }, "Money Withdrawn", true)
        val txn = AppDriver.follow(all)
        AppDriver.screenshot(txn, "earnings-transaction")
        println("earnings transaction " + AppDriver.texts(txn))
        assertEquals("Complete", txn.findViewById<TextView>(R.id.withdrawal_status).text.toString())
        txn.findViewById<View>(R.id.copy_transaction_id).performClick()
        // Copying puts the transaction id lg0 on the clipboard.
        assertEquals("lg0", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        txn.findViewById<View>(R.id.download_invoice_tv).performClick()
        // Scans download ids 0 to 9 for the enqueued request; firstNotNullOf throws if there is
        // none.
        val rq = (0L..9).firstNotNullOf { shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(it) }
        val url = shadowOf(rq).uri.toString()
        // The invoice URL carries the withdrawal id, lg0, as debit_request_id.
        assertEquals("https://entity.shop.example/api/app/creator/commission/invoice/download?debit_request_id=lg0", url)
        // The host's DownloadManager fetches it with the header the app gave.
        val token = shadowOf(rq).requestHeaders.first { it.first == "Authorization" }.second
        // The URL is passed through RetrofitClient.backendUrl and fetched with the same
        // Authorization header the app gave the download.
        val pdf = OkHttpClient().newCall(Request.Builder().url(com.drarorix.store.api.RetrofitClient.backendUrl(url)).header("Authorization", token).build()).execute()
        assertEquals("application/pdf", pdf.header("Content-Type"))
        // The invoice body must state the amount, INR 150.
        assertTrue(pdf.body!!.string().contains("Amount: INR 150"))
    }

    @Test
    fun payoutMethodsAreAddedAndUpiVerified() {
        // Removing the payout information leaves the creator with no payout method, so the sheet
        // asks for one.
        store.influencers.id("in1")!!.remove("payout_information")
        val details = details(profile())
        details.findViewById<View>(R.id.withdraw_tv).performClick()
        tap(sheet, "Select Payment Method.")
        sheet().findViewById<EditText>(R.id.account_number_et).setText("123456784321")
        sheet().findViewById<EditText>(R.id.reenter_account_number_et).setText("123456784321")
        sheet().findViewById<EditText>(R.id.beneficiary_et).setText("Asha Rao")
        sheet().findViewById<EditText>(R.id.pan_et).setText("ABCDE1234F")
        sheet().findViewById<EditText>(R.id.ifsc_et).setText("HDFC123")
        sheet().findViewById<View>(R.id.add_account_btn).performClick()
        // The 7-character IFSC is refused with an error on its field; the 11-character one below
        // is accepted.
        assertEquals("Please enter a valid IFSC Code", sheet().findViewById<EditText>(R.id.ifsc_et).error?.toString())
        sheet().findViewById<EditText>(R.id.ifsc_et).setText("HDFC0001234")
        shotSheet("earnings-bank")
        sheet().findViewById<View>(R.id.add_account_btn).performClick()
        // Saved: the withdraw sheet comes back with the new account, awaiting validation.
        find(sheet, "**** **** **** 4321")
        find(sheet, "Bank Account validation is still pending.")
        // The PAN typed on the bank form does not appear in the stored bank information map.
        assertEquals(mapOf("account_number" to "123456784321", "ifsc_code" to "HDFC0001234", "account_holder_name" to "Asha Rao"),
            store.influencers.id("in1")!!["payout_information"].j()["bank_information"])

        // Tapping the masked account opens the method choice, where UPI is picked.
        tap(sheet, "**** **** **** 4321")
        find(sheet, "UPI").performClick()
        sheet().findViewById<EditText>(R.id.upi_et).setText("asha.rao@okbank")
        sheet().findViewById<View>(R.id.verify_upi).performClick()
        // Verifying the UPI id shows the account holder's name.
        assertEquals("Asha Rao", find(sheet, "Asha Rao").text.toString())
        sheet().findViewById<EditText>(R.id.pan_et2).setText("ABCDE1234F")
        shotSheet("earnings-upi")
        // Edited after the check, to an id the payout service rejects: not saved until verified again.
        sheet().findViewById<EditText>(R.id.upi_et).setText("asha.rao@x")
        sheet().findViewById<View>(R.id.add_upi_btn).performClick()
        // An edit after verification must be verified again: the add is refused with this message.
        assertEquals("UPI Id not verified", find(sheet, "UPI Id not verified").text.toString())
        // The refused add leaves the stored bank information in place.
        assertTrue(store.influencers.id("in1")!!["payout_information"].j().containsKey("bank_information"))
        sheet().findViewById<EditText>(R.id.upi_et).setText("asha.rao@okbank")
        sheet().findViewById<View>(R.id.verify_upi).performClick()
        // Waits until the invalid notice is hidden again after the second verification.
        assertTrue(AppDriver.idleUntil { !sheet().findViewById<View>(R.id.upi_id_invalid).isShown })
        // The payment sheet is kept before tapping add, because sheet() will point at the withdraw
        // sheet once it closes.
        val payment = ShadowDialog.getLatestDialog()
        sheet().findViewById<View>(R.id.add_upi_btn).performClick()
        // Its own field shows the id too: the withdraw sheet is looked at once the payment sheet is gone.
        assertTrue(AppDriver.idleUntil { !payment.isShowing })
        find(sheet, "asha.rao@okbank")
        // The stored payout information is replaced by the UPI id and PAN alone; the bank entry is
        // gone.
        assertEquals(mapOf("upi_id" to "asha.rao@okbank", "pan_card" to "ABCDE1234F"), store.influencers.id("in1")!!["payout_information"])
    }

    @Test
    fun creatorWithoutWithdrawalsSeesAnEmptyLedger() {
        // Removes withdrawal lg0 from the ledger.
        store.ledger.removeIf { it["id"] == "lg0" }
        val details = details(profile())
        details.findViewById<View>(R.id.all_transactions_tv).performClick()
        val all = AppDriver.follow(details)
        find({ all.window.decorView }, "No transactions yet")
        // The loading shimmer is hidden once the empty state shows.
        assertEquals(View.GONE, all.findViewById<View>(R.id.transaction_shimmer_layout).visibility)
    }

    @Test
    fun statsFilterTheCommissionLedger() {
        deliveredSales()
        val details = details(profile())
        details.findViewById<View>(R.id.stats_ll).performClick()
        val stats = AppDriver.follow(details)
        val root = { stats.window.decorView }
        val rows = stats.findViewById<RecyclerView>(R.id.recycler_view)
        // Totals: delivered commission plus the pending one passed along; the pending tab first.
        assertTrue(AppDriver.idleUntil { stats.findViewById<TextView>(R.id.commission_amount_tv).text.toString() == "₹1,578" && rows.childCount == 1 })
        AppDriver.screenshot(stats, "earnings-stats")
        println("earnings stats " + AppDriver.texts(stats))
        stats.findViewById<View>(R.id.tv_successful).performClick()
        // The successful tab lists two rows.
        assertTrue(AppDriver.idleUntil { rows.childCount == 2 })
        find(root, "₹1,049")
        stats.findViewById<android.widget.Spinner>(R.id.filter_spinner).setSelection(0)
        // Selecting the spinner's first filter narrows the successful list to one row.
        assertTrue(AppDriver.idleUntil { rows.childCount == 1 })
        stats.findViewById<View>(R.id.tv_failed).performClick()
        // The failed tab ends with its shimmer hidden and no rows.
        assertTrue(AppDriver.idleUntil { stats.findViewById<View>(R.id.shimmer_layout).visibility == View.GONE && rows.childCount == 0 })
    }
}
