/*
 * Shows the signed-in creator's own profile and a floating create menu, and runs the video upload
 * that follows from it. onCreateView binds views from both this fragment's layout and the host
 * activity's layout, builds a four-page ViewPager2, and loads profile data from two view models
 * into the text views and shared preferences. The add button fades in a menu for pebbles,
 * products, collections and live sessions, with dimming overlays, and every menu action fades it
 * back out. Activity-result launchers are created while the fragment is being constructed; their
 * results either show an in-app banner or start an upload. An upload reads the video through the
 * stored uri, shows a progress bottom sheet and an ongoing system notification, and queues a
 * Retrofit request. State shared across these paths includes notificationOpened,
 * notificationRunnable, uri and the three *Added flags, which onResume checks and clears to
 * rebuild the pager.
 */
package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.ui.activities.WebViewActivity
import com.drarorix.store.ui.activities.collections.CreateCollectionsActivity
import com.drarorix.store.ui.activities.editCreatorDetails.EditCreatorDetailsActivity
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.home.fragment.profileFragment.ProfileViewModel
import com.drarorix.store.ui.activities.influencerDetails.CreatorDetailsActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.CollectionFragment
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.CreatorsPostFragment
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.LiveListFragment
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.ProductsFragment
import com.drarorix.store.ui.activities.product.BrandwiseSearchActivity
import com.drarorix.store.ui.activities.scheduleLive.ScheduleLiveActivity
import com.drarorix.store.ui.activities.uploadPebble.UploadPebbleActivity
import com.drarorix.store.ui.activities.viewFollowingActivity.ViewFollowingActivity
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.BottomNavigationColor
import com.drarorix.store.util.Header
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView

import java.io.InputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Also listens to its AppBarLayout so the activity's header name appears only when the app bar is
 * fully collapsed.
 */
class CreatorProfileFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * All view fields are nullable and are filled by bindViews during onCreateView. Some come from
     * the host activity's layout rather than this fragment's, so they stay tied to the activity's
     * view tree.
     */
    private var followingLayout: LinearLayout? = null
    private var overLayView: View? = null
    private var viewDetailsBtn: ImageButton? = null
    private var shareBtn: ImageButton? = null

    private var profileImage: RoundedImageView? = null
    private var influencerNameTv: TextView? = null
    private var bioTv: TextView? = null
    private var websiteTv: TextView? = null
    /**
     * Set by the influencer-info observer in loadData and used in the share text. Until that data
     * arrives it is null, and the share text then contains the word null.
     */
    private var userName: String? = null
    private var addPebbleTv: TextView? = null
    private var collectionsTv: TextView? = null
    private var productTv: TextView? = null
    private var nameHeaderTv: TextView? = null
    /**
     * headerOverlay and bottomNavOverlay are found in the activity, so they cover the activity's
     * header and bottom navigation as well as this fragment.
     */
    private var headerOverlay: View? = null
    private var bottomNavOverlay: View? = null
    private var appBarLayout: AppBarLayout? = null

    private var pebbleBtn: ImageView? = null
    private var collectionsImageView: ImageView? = null
    private var productIv: ImageView? = null

    private var liveBtn: ImageView? = null
    private var closeBtn: ImageView? = null
    private var addBtn: ImageView? = null
    private var editCreatorDetailsBtn: ImageView? = null
    private var addLiveTv: TextView? = null

    private var viewPager: ViewPager2? = null
    /**
     * Kept so registerOnPageChangeCallback can unregister the previous callback before adding a
     * new one when the pager is rebuilt.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Declared but not read or written anywhere else in this class.
     */
    private var contentSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    private var contentBottomsheet: ConstraintLayout? = null

    private var followerCountTv: TextView? = null
    private var followingCountTv: TextView? = null

    private var pebbleTv: TextView? = null
    private var productsTv: TextView? = null
    private var liveTv: TextView? = null
    private var collectionTv: TextView? = null

    private var pebbleUnderLine: View? = null
    private var productUnderLine: View? = null
    private var liveUnderLine: View? = null
    private var collectionUnderLine: View? = null

    /**
     * Internal visibility lets other classes in the module reach these views and the discovery
     * handler. The arrow listeners and the upload callback are each handed this fragment.
     */
    internal var createHintArrowIv: ImageView? = null

    internal var uploadHintArrowIv: ImageView? = null
    internal var discoveryHandler: Handler? = null
    internal var discoveryRunnable: Runnable? = null
    /**
     * Each flag is set when its create action launches an activity. onResume clears all three and
     * rebuilds the pager if any one of them was set.
     */
    private var pebbleAdded: Boolean = false
    private var productsAdded: Boolean = false
    private var collectionAdded: Boolean = false

    private var llCustomNotification: ConstraintLayout? = null
    private var tvNotificationHeading: TextView? = null
    private var customNotificationIcon: ImageView? = null
    private var tvNotificationDescription: TextView? = null
    /**
     * The progress notification and the success notification both use this ID, so the success
     * notification replaces the ongoing one.
     */
    internal val UPLOADING_NOTIFICATION_ID = 10
    /**
     * Both notification methods build a channel with this ID, and creating a channel that already
     * exists is allowed.
     */
    private val NOTIFICATION_CHANNEL_ID = "com.drarorix.store"
    private var path: String? = null
    /**
     * These two launchers are assigned in the init block because registerForActivityResult has to
     * be called before the fragment reaches the CREATED state.
     */
    private lateinit var onActivityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var uploadPebbleResultLauncher: ActivityResultLauncher<Intent>
    var llProgressBar: ConstraintLayout? = null
    private var imgView: StyledPlayerView? = null
    internal var tvUpload: TextView? = null
    private var icClose: ImageButton? = null
    internal var pbar: ProgressBar? = null
    internal var txtView: TextView? = null
    /**
     * Holds the last value posted to the progress bar. It is reset to 0 at the start of each
     * upload.
     */
    private var progress = 0
    /**
     * Written from the "uri" extra of an upload result and read by uploadPebble, so it has to be
     * set before uploadPebble runs.
     */
    private var uri: Uri? = null
    /**
     * True while the result banner is showing. The three overlay tap handlers check it to decide
     * between closing the banner and closing the create menu.
     */
    private var notificationOpened = false
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * progress thread in uploadPebble posts its UI updates through it.
     */
    private val handler = Handler()

    /**
     * notificationRunnable is created only in onResume. The overlay taps, the banner touch and
     * onStop remove it through this handler.
     */
    private val notificationHandler = Handler(Looper.getMainLooper())
    private var notificationRunnable: Runnable? = null
    var count = 0

    /**
     * Registered as a property initializer, so it exists from construction. On RESULT_OK it sets
     * the banner text from the "products_added" extra, closes the create menu and shows the banner
     * over dimmed overlays. It then hides everything again after 4 seconds. If the result carries
     * no data intent, the banner still appears with whatever text it held before.
     */
    private val startProductsActivityForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    // Check if the result indicates that products were added successfully
                    val productsAddedSuccessfully = data.getBooleanExtra("products_added", false)
                    // A missing extra reads as false, so an OK result without the flag shows the
                    // failure text.
                    if (productsAddedSuccessfully) {
                        // Show a success message
                        customNotificationIcon?.setImageResource(R.drawable.ic_panda_notify)
                        tvNotificationHeading?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.green
                            )
                        )
                        tvNotificationHeading?.text = "Product(s) Added Successfully"
                        tvNotificationDescription?.text =
                            "Your chosen products have been added to your store successfully. Share them with your followers to start earning!🤑"
                    } else {
                        // Show an error message
                        customNotificationIcon?.setImageResource(R.drawable.ic_deleted_panda)
                        tvNotificationHeading?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.red
                            )
                        )
                        tvNotificationHeading?.text = "Product(s) Couldn't Be Added"
                        tvNotificationDescription?.text =
                            "Your chosen products couldn't be added to your store successfully. Please, Try again!"
                    }
                }
                // This delayed hide is not stored in notificationRunnable. The removeCallbacks
                // calls in the overlay taps and in onStop therefore do not cancel it, and it runs
                // 4 seconds later whatever happened in between.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    // Slide out the layout
                    val slideOutAnimation = AnimationUtils.loadAnimation(
                        context,
                        R.anim.swipe_bottom_top_exit
                    )
                    llCustomNotification?.startAnimation(slideOutAnimation)
                    // The add button is the one view brought back when the banner leaves.
                    val fadeInViews = arrayOf<View>(addBtn!!)
                    AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
                    notificationOpened = false

                    // Hide the notification and the overlays
                    overLayView?.visibility = View.GONE
                    headerOverlay?.visibility = View.GONE
                    bottomNavOverlay?.visibility = View.GONE
                    llCustomNotification?.visibility = View.GONE
                }, 4000) // Delay of 4 seconds

                // Both buttons are disabled while the menu fades out, so a tap during the
                // animation cannot reopen or close it a second time.
                addBtn?.isEnabled = false
                closeBtn?.isEnabled = false
                // The fade-out set lists every create-menu item and the upload hint arrow. The
                // overlays are left out here because they are reused as the banner's backdrop
                // below.
                val fadeOutViews = arrayOf(
                    closeBtn!!, collectionsImageView!!, productIv!!,
                    pebbleBtn!!, liveBtn!!, addLiveTv!!,
                    addPebbleTv!!, collectionsTv!!, productTv!!, uploadHintArrowIv!!
                )
                AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)

                // The banner becomes visible first, then the three overlays are recoloured with
                // the notification colour, shown and set to 0.7 alpha before the slide-in starts.
                llCustomNotification?.visibility = View.VISIBLE
                overLayView?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.notification_color
                    )
                )
                headerOverlay?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.notification_color
                    )
                )
                bottomNavOverlay?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.notification_color
                    )
                )

                overLayView?.visibility = View.VISIBLE
                headerOverlay?.visibility = View.VISIBLE
                bottomNavOverlay?.visibility = View.VISIBLE
                overLayView?.alpha = 0.7f
                headerOverlay?.alpha = 0.7f
                bottomNavOverlay?.alpha = 0.7f
                // Setting this to true makes a tap on any overlay close the banner instead of the
                // menu.
                notificationOpened = true
                val slideInAnimation = AnimationUtils.loadAnimation(
                    context,
                    R.anim.swipe_top_bottom_enter
                )
                llCustomNotification?.startAnimation(slideInAnimation)
            }
        }

    /**
     * Works like the products launcher but reads "collection_created" and "collection_name". The
     * name is placed in the success text.
     */
    private val startCollectionActivityForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    // Check if the result indicates that a collection was created
                    val isCollectionMade =
                        data.getBooleanExtra("collection_created", false)
                    // A missing name is null, and the string template prints it as the word null.
                    val collectionName = data.getStringExtra("collection_name")
                    val addedProductsCount =
                        data.getIntExtra("products_count", 0)
                    if (isCollectionMade) {
                        // Show a success message
                        customNotificationIcon?.setImageResource(R.drawable.ic_panda_notify)
                        tvNotificationHeading?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.green
                            )
                        )
                        tvNotificationHeading?.text = "Collection Made!"
                        tvNotificationDescription?.text =
                            "Your collection " + "$collectionName" + " was created successfully! Share it with your followers to start getting paid!🤑"
                    } else {
                        // Show an error message
                        customNotificationIcon?.setImageResource(R.drawable.ic_deleted_panda)
                        tvNotificationHeading?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.red
                            )
                        )
                        tvNotificationHeading?.text =
                            "Collection Couldn't Be Created."
                        tvNotificationDescription?.text =
                            "There was some issue while creating your collection. Please, Try again!"
                    }
                }
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    // Slide out the layout
                    val slideOutAnimation = AnimationUtils.loadAnimation(
                        context,
                        R.anim.swipe_bottom_top_exit
                    )
                    llCustomNotification?.startAnimation(slideOutAnimation)
                    val fadeInViews = arrayOf<View>(addBtn!!)
                    AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
                    notificationOpened = false
                    // Hide the notification and the overlays
                    overLayView?.visibility = View.GONE
                    headerOverlay?.visibility = View.GONE
                    bottomNavOverlay?.visibility = View.GONE
                    llCustomNotification?.visibility = View.GONE
                }, 4000) // Delay of 4 seconds

                addBtn?.isEnabled = false
                closeBtn?.isEnabled = false
                val fadeOutViews = arrayOf(
                    closeBtn!!, collectionsImageView!!, productIv!!,
                    pebbleBtn!!, liveBtn!!, addLiveTv!!,
                    addPebbleTv!!, collectionsTv!!, productTv!!, uploadHintArrowIv!!
                )
                AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)
                llCustomNotification?.visibility = View.VISIBLE
                overLayView?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.notification_color
                    )
                )
                headerOverlay?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.notification_color
                    )
                )
                bottomNavOverlay?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.notification_color
                    )
                )

                overLayView?.visibility = View.VISIBLE
                headerOverlay?.visibility = View.VISIBLE
                bottomNavOverlay?.visibility = View.VISIBLE
                overLayView?.alpha = 0.7f
                headerOverlay?.alpha = 0.7f
                bottomNavOverlay?.alpha = 0.7f
                notificationOpened = true
                val slideInAnimation = AnimationUtils.loadAnimation(
                    context,
                    R.anim.swipe_top_bottom_enter
                )
                llCustomNotification?.startAnimation(slideInAnimation)
            }
        }

    /**
     * Kotlin runs property initializers and init blocks in the order they are declared. The two
     * launchers above are therefore registered before these two, and checkResponse, declared
     * below, is registered after them.
     */
    init {
        // Receives the result of the video picker opened from the draft sheet. The picked content
        // URI is then sent to the audio check.
        onActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    val uri = result.data!!.data
                    // Handle the selected video URI
                    isVideoHaveAudioTrack(uri)

                }
            }

        // Needs both the "payload" and "uri" extras. The uri is stored in the field before
        // uploadPebble is called, because uploadPebble opens it, and the payload string is passed
        // on as uploadPebble's url argument.
        uploadPebbleResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    if (result.data!!.hasExtra("payload") && result.data!!.hasExtra("uri")) {
                        uri = result.data!!.getParcelableExtra("uri")
                        val stringExtra = result.data!!.getStringExtra("payload")
                        if (stringExtra != null) {
                            uploadPebble(stringExtra)
                        }
                    }
                }
            }
    }

    /**
     * Uses MediaMetadataRetriever's has-audio key. Only the value "yes" opens UploadPebbleActivity
     * through checkResponse; any other value, including null, shows a toast. A null uri returns at
     * once, and errors such as an unreadable source are printed without any message to the user.
     */
    private fun isVideoHaveAudioTrack(uri: Uri?) {
        try {
            if (uri == null) {
                return
            }
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(requireContext(), uri)

            val hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
            // The retriever is released before branching, so it is not held while the next
            // activity launches.
            retriever.release()

            if (hasAudio == "yes") {
                val intent = Intent(requireContext(), UploadPebbleActivity::class.java)
                intent.putExtra("uri", uri.toString())
                checkResponse.launch(intent)
            } else {
                Toast.makeText(
                    requireContext(),
                    "This video does not have an audio track.",
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Declared after the init block but before any call to isVideoHaveAudioTrack can happen, so it
     * is ready by the time a picked video is checked. On OK it applies the same payload and uri
     * handling as uploadPebbleResultLauncher.
     */
    private var checkResponse = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            if (result.data!!.hasExtra("payload") && result.data!!.hasExtra("uri")) {
                uri = result.data!!.getParcelableExtra("uri")
                val stringExtra = result.data!!.getStringExtra("payload")
                if (stringExtra != null) {
                    uploadPebble(stringExtra)
                }
            }
            val intent = Intent(requireContext(), UploadPebbleActivity::class.java)
            intent.putExtra("uri", "${result.data!!.data}")
        }
    }

    //this is the function to upload pebble
    fun uploadPebble(url: String) {
        try {
            val stream: InputStream? =
                requireContext().contentResolver.openInputStream(uri!!)

            // use closes the stream once its bytes have been read, including when reading throws.
            val buffer: ByteArray = stream!!.use { it.readBytes() }
            // Offset 0 and buffer.size make the body cover the entire byte array.
            val body: RequestBody = buffer.toRequestBody(
                "application/octet-stream".toMediaTypeOrNull(),
                0,
                buffer.size
            )
            // A delay of 0 still defers the block until the current main-thread message has
            // finished.
            Handler(Looper.getMainLooper()).postDelayed({

                // The ongoing system notification is posted before the bottom sheet is built.
                displayUploadNotification()
                val bottomSheetView = LayoutInflater.from(context)
                    .inflate(R.layout.bottomsheet_progress, null)
                val bottomSheetDialog = BottomSheetDialog(
                    requireContext(),
                    R.style.BottomSheetDialogTheme
                )
                bottomSheetDialog.setContentView(bottomSheetView)
                // These fields are reassigned for every upload, so the progress thread and the
                // request callback work with the latest sheet.
                llProgressBar = bottomSheetView.findViewById(R.id.ll_progress_bar)
                imgView = bottomSheetView.findViewById(R.id.imgView)
                tvUpload = bottomSheetView.findViewById(R.id.tv_upload)
                icClose = bottomSheetView.findViewById(R.id.ic_close)
                pbar = bottomSheetView.findViewById(R.id.p_Bar)
                txtView = bottomSheetView.findViewById(R.id.text_view)

                try {
                    // The player shows a muted, zoomed preview of the same uri. It is released
                    // when the sheet is dismissed.
                    val player = SimpleExoPlayer.Builder(requireContext()).build()
                    imgView?.player = player
                    bottomSheetDialog.setOnDismissListener { player.release() }
                    val mediaItem: MediaItem = MediaItem.fromUri(uri!!)
                    player.setMediaItem(mediaItem)
                    val intent = Intent()
                    intent.putExtra("progress", uri)
                    player.prepare()
                    player.volume = 0f
                    imgView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The bar and label are reset to 0 before the progress thread begins posting.
                llProgressBar!!.visibility = View.VISIBLE
                txtView!!.visibility = View.VISIBLE
                progress = 0
                pbar!!.progress = progress

                // The counter steps from 1 to 100 and posts each value to the main thread. It
                // sleeps 4 s per step, and 12 s per step above 80. That adds up to 80 × 4 = 320 s
                // plus 20 × 12 = 240 s, about 560 s in total. The values come from this counter,
                // not from the request, and the thread keeps running after the sheet is dismissed.
                Thread {
                    var current = 0
                    while (current < 100) {
                        current += 1
                        // Copying the counter into a val gives each posted block its own number;
                        // capturing the var would make every block read its later value.
                        val value = current
                        handler.post {
                            progress = value
                            pbar!!.progress = progress
                            txtView?.text = "$progress% "
                            tvUpload?.text = "Uploading..."
                            // Only when the value reaches 100 does the label change to the
                            // finished state.
                            if (progress == 100) {
                                pbar!!.progress = progress
                                txtView?.text = "100% "
                                tvUpload?.text = "Uploaded!"
                                llProgressBar!!.visibility = View.VISIBLE
                            }
                        }
                        try {
                            if (value > 80) {
                                Thread.sleep(8000)
                            }
                            Thread.sleep(4000)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }.start()
                bottomSheetDialog.show()
                // The close listener is attached 10 ms after the sheet is shown.
                icClose!!.postDelayed(Runnable {
                    icClose!!.setOnClickListener { bottomSheetDialog.dismiss() }
                }, 10)
                // Taps outside the sheet do not dismiss it; only the close icon does.
                bottomSheetDialog.setCanceledOnTouchOutside(false)

                // A client with a fixed base address sends the body to the payload url with
                // "application/binary" as the first argument. UploadPebbleCallback receives this
                // fragment and the sheet so it can react when the call ends.
                RetrofitClient("https://vod-staging-source.shopora.example/")
                    .getInstance()
                    .uploadFile(
                        "application/binary",
                        url,
                        body
                    )
                    .enqueue(
                        UploadPebbleCallback(
                            this,
                            bottomSheetDialog
                        )
                    )
            }, 0)

        } catch (e: Exception) {
            e.printStackTrace()
            // context?.let avoids the exception requireContext would throw if the fragment has
            // already detached.
            context?.let {
                Toast.makeText(it, "The selected video could not be read.", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Cancels the ongoing upload notification by the shared ID, then posts an auto-cancelling
     * success notification under that same ID. Tapping it opens HomeActivity through an immutable
     * PendingIntent. requireContext throws if the fragment is no longer attached when this runs.
     */
    fun displayUploadSuccessNotification() {
        val notificationManager =
            requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(UPLOADING_NOTIFICATION_ID)

        val notificationIntent = Intent(requireContext(), HomeActivity::class.java)
        val intent = PendingIntent.getActivity(
            requireContext(),
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val importance = NotificationManager.IMPORTANCE_DEFAULT

        // Notification channels are required from Android 8 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Builds the same channel as displayUploadNotification, so whichever method runs first
            // creates it.
            val notificationChannel =
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Notification",
                    importance
                )
            notificationChannel.description = "Shopora store"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            // The first value is the delay before vibrating. After that, 400 ms buzzes alternate
            // with 100 ms pauses.
            notificationChannel.vibrationPattern = longArrayOf(100, 400, 100, 400)
            notificationManager.createNotificationChannel(notificationChannel)

        }
        val notificationBuilder =
            NotificationCompat.Builder(requireContext(), NOTIFICATION_CHANNEL_ID)
        // With auto-cancel set, tapping the notification also removes it.
        notificationBuilder.setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_stat_notification_hypd)
            .setColorized(true)
            .setColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black
                )
            )
            .setContentIntent(intent)
            .setContentTitle("Pebble Upload Successful")
            .setContentText("Your pebble is successfully uploaded!")
            .setContentInfo("Info")
        notificationManager.notify(
            UPLOADING_NOTIFICATION_ID,
            notificationBuilder.build()
        )
    }

    /**
     * Posts an ongoing notification with an indeterminate progress bar under
     * UPLOADING_NOTIFICATION_ID. displayUploadSuccessNotification cancels it by that same ID.
     */
    private fun displayUploadNotification() {
        val notificationIntent =
            Intent(requireContext(), HomeActivity::class.java)
        val intent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notificationManager =
            requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val importance = NotificationManager.IMPORTANCE_DEFAULT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Notification",
                    importance
                )
            notificationChannel.description = "Shopora store"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.vibrationPattern = longArrayOf(100, 400, 100, 400)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notificationBuilder =
            NotificationCompat.Builder(requireContext(), NOTIFICATION_CHANNEL_ID)
        // setOngoing keeps the user from swiping the notification away. setProgress(0, 0, true)
        // shows an indeterminate bar instead of a percentage.
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_stat_notification_hypd)
            .setColorized(true)
            .setOngoing(true)
            .setProgress(0, 0, true)
            .setColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black
                )
            )
            .setContentIntent(intent)
            .setContentTitle("Uploading Pebble")
            .setContentText("Pebble upload in progress.")
            .setContentInfo("Info")
        notificationManager.notify(
            UPLOADING_NOTIFICATION_ID,
            notificationBuilder.build()
        )
    }

    /**
     * bindViews has to run first because every later step reads the bound fields. The pager and
     * the data load follow. After that, all create-menu items and overlays are set to GONE so the
     * screen opens with only the add button. The listeners are attached last.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {
        // Inflated with attachToRoot false; the fragment manager adds the returned view to its
        // container.
        val v: View = LayoutInflater.from(context)
            .inflate(R.layout.fragment_creator_profile, container, false)
        bindViews(v)
        setupViewPagerAdapter()
        loadData()
        hideHeader()
        displayFeatureDiscovery()


        // The create menu starts hidden, and the add button's fade-in is what reveals it.
        collectionsImageView?.visibility = View.GONE
        productIv?.visibility = View.GONE
        pebbleBtn?.visibility = View.GONE
        liveBtn?.visibility = View.GONE
        overLayView?.visibility = View.GONE
        addLiveTv?.visibility = View.GONE
        collectionsTv?.visibility = View.GONE
        productTv?.visibility = View.GONE
        addPebbleTv?.visibility = View.GONE
        headerOverlay?.visibility = View.GONE
        bottomNavOverlay?.visibility = View.GONE
        overLayView?.visibility = View.GONE

        // The alpha check ignores taps on the button while it is faded out.
        liveBtn?.setOnClickListener {
            if (liveBtn!!.alpha > 0f) {
                val fadeInViews = arrayOf<View>(addBtn!!)
                AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
                val fadeOutViews = arrayOf(
                    closeBtn!!, collectionsImageView!!, productIv!!,
                    pebbleBtn!!, liveBtn!!, overLayView!!, headerOverlay!!, bottomNavOverlay!!,
                    addLiveTv!!, collectionsTv!!, productTv!!, addPebbleTv!!, uploadHintArrowIv!!
                )
                AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)

                val handler = Handler(Looper.getMainLooper())
                // 11 × 30 − 30 = 300 ms. After that, the close button and the overlays are set to
                // GONE as well as faded.
                val delayMillis: Long = (11 * 30 - 30).toLong()
                handler.postDelayed({
                    closeBtn?.visibility = View.GONE
                    overLayView?.visibility = View.GONE
                    headerOverlay?.visibility = View.GONE
                    bottomNavOverlay?.visibility = View.GONE
                }, delayMillis)

                startActivity(Intent(requireContext(), ScheduleLiveActivity::class.java))
            }
        }

        // If a draft uri is saved, the draft sheet is offered. Otherwise UploadPebbleActivity
        // opens directly, with no picker and no audio check.
        pebbleBtn?.setOnClickListener {
            if (pebbleBtn!!.alpha > 0f) {

                val fadeInViews = arrayOf<View>(addBtn!!)
                AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
                val fadeOutViews = arrayOf(
                    closeBtn!!, collectionsImageView!!, productIv!!,
                    pebbleBtn!!, liveBtn!!, headerOverlay!!, bottomNavOverlay!!, overLayView!!,
                    addLiveTv!!, collectionsTv!!, productTv!!, addPebbleTv!!, uploadHintArrowIv!!
                )
                AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)

                val handler = Handler(Looper.getMainLooper())
                val delayMillis: Long = (11 * 30 - 30).toLong()
                handler.postDelayed({
                    closeBtn?.visibility = View.GONE
                    overLayView?.visibility = View.GONE
                    headerOverlay?.visibility = View.GONE
                    bottomNavOverlay?.visibility = View.GONE
                }, delayMillis)
                try {
                    if (sharedPreference.getData(requireContext(), "saved_pebble_uri") != null) {
                        displayDraftPebbleBottomsheet()
                    } else {
                        val intent = Intent(requireContext(), UploadPebbleActivity::class.java)
                        // Only the direct path sets pebbleAdded; the draft path does not.
                        pebbleAdded = true
                        uploadPebbleResultLauncher.launch(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }

        collectionsImageView?.setOnClickListener {
            // This guard checks the label's alpha, not the icon's. Unlike the other actions, this
            // one launches before the fade and schedules no delayed GONE.
            if (collectionsTv!!.alpha == 0f) return@setOnClickListener
            val intent = Intent(requireContext(), CreateCollectionsActivity::class.java)
            startCollectionActivityForResult.launch(intent)

            val fadeInViews = arrayOf<View>(addBtn!!)
            AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
            val fadeOutViews = arrayOf(
                closeBtn!!, collectionsImageView!!,
                productIv!!, pebbleBtn!!, liveBtn!!, headerOverlay!!,
                bottomNavOverlay!!, overLayView!!, addLiveTv!!, collectionsTv!!,
                productTv!!, addPebbleTv!!, uploadHintArrowIv!!
            )
            AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)

            collectionAdded = true
        }
        productIv?.setOnClickListener {
            // The fade, the delayed hide, the flag and the launch all depend on the label's
            // opacity.
            if (productTv!!.alpha > 0f) {

                val fadeInViews = arrayOf<View>(addBtn!!)
                AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
                val fadeOutViews = arrayOf(
                    closeBtn!!, collectionsImageView!!,
                    productIv!!, pebbleBtn!!, liveBtn!!, headerOverlay!!, bottomNavOverlay!!,
                    overLayView!!, addLiveTv!!, collectionsTv!!, productTv!!,
                    addPebbleTv!!, uploadHintArrowIv!!
                )
                AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)

                val handler = Handler(Looper.getMainLooper())
                val delayMillis: Long = (11 * 30 - 30).toLong()
                handler.postDelayed({
                    closeBtn?.visibility = View.GONE
                    overLayView?.visibility = View.GONE
                    headerOverlay?.visibility = View.GONE
                    bottomNavOverlay?.visibility = View.GONE
                }, delayMillis)
                // Set before launching, so the pager is rebuilt on the next onResume whether or
                // not products were added.
                productsAdded = true
                val intent = Intent(requireContext(), BrandwiseSearchActivity::class.java)
                startProductsActivityForResult.launch(intent)
            }
        }
        // The tap does one of two things. If the banner is open, it slides the banner out, hides
        // the overlays, cancels the onResume auto-close and makes the overlays clickable again.
        // Otherwise it closes the create menu with the same 300 ms delayed GONE the menu buttons
        // use.
        overLayView?.setOnClickListener {
            if (notificationOpened) {
                notificationOpened = false
                val slideOutAnimation = AnimationUtils.loadAnimation(
                    context,
                    R.anim.swipe_bottom_top_exit
                )
                llCustomNotification?.startAnimation(slideOutAnimation)
                overLayView?.visibility = View.GONE
                headerOverlay?.visibility = View.GONE
                bottomNavOverlay?.visibility = View.GONE
                llCustomNotification?.visibility = View.GONE
                notificationHandler.removeCallbacks(notificationRunnable!!)
                headerOverlay?.isClickable = true
                headerOverlay?.isEnabled = true
                overLayView?.isClickable = true
                overLayView?.isEnabled = true
                bottomNavOverlay?.isClickable = true
                bottomNavOverlay?.isEnabled = true
            } else {
                val fadeInViews = arrayOf<View>(addBtn!!)
                AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
                val fadeOutViews = arrayOf(
                    closeBtn!!, collectionsImageView!!,
                    productIv!!, pebbleBtn!!, liveBtn!!, headerOverlay!!, bottomNavOverlay!!,
                    overLayView!!, addLiveTv!!, addPebbleTv!!, collectionsTv!!, productTv!!, uploadHintArrowIv!!
                )
                AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)

                val handler = Handler(Looper.getMainLooper())
                val delayMillis: Long = (11 * 30 - 30).toLong()
                handler.postDelayed({
                    closeBtn?.visibility = View.GONE
                    overLayView?.visibility = View.GONE
                    headerOverlay?.visibility = View.GONE
                    bottomNavOverlay?.visibility = View.GONE
                }, delayMillis)
            }
        }
        // Same two-mode behaviour as the main overlay, so a tap on the header area closes the
        // banner or the menu in the same way.
        headerOverlay?.setOnClickListener {
            if (notificationOpened) {
                notificationOpened = false
                val slideOutAnimation = AnimationUtils.loadAnimation(
                    context,
                    R.anim.swipe_bottom_top_exit
                )
                llCustomNotification?.startAnimation(slideOutAnimation)
                overLayView?.visibility = View.GONE
                headerOverlay?.visibility = View.GONE
                bottomNavOverlay?.visibility = View.GONE
                llCustomNotification?.visibility = View.GONE
                notificationHandler.removeCallbacks(notificationRunnable!!)
                headerOverlay?.isClickable = true
                headerOverlay?.isEnabled = true
                overLayView?.isClickable = true
                overLayView?.isEnabled = true
                bottomNavOverlay?.isClickable = true
                bottomNavOverlay?.isEnabled = true
            } else {
                val fadeInViews = arrayOf<View>(addBtn!!)
                AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
                val fadeOutViews = arrayOf(
                    closeBtn!!, collectionsImageView!!, productIv!!, pebbleBtn!!, liveBtn!!,
                    headerOverlay!!, bottomNavOverlay!!, overLayView!!, addLiveTv!!, addPebbleTv!!,
                    collectionsTv!!, productTv!!, uploadHintArrowIv!!
                )
                AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)

                val handler = Handler(Looper.getMainLooper())
                val delayMillis: Long = (11 * 30 - 30).toLong()
                handler.postDelayed({
                    closeBtn?.visibility = View.GONE
                    overLayView?.visibility = View.GONE
                    headerOverlay?.visibility = View.GONE
                    bottomNavOverlay?.visibility = View.GONE
                }, delayMillis)
            }
        }
        // Same two-mode behaviour for the overlay above the bottom navigation.
        bottomNavOverlay?.setOnClickListener {
            if (notificationOpened) {
                notificationOpened = false
                val slideOutAnimation = AnimationUtils.loadAnimation(
                    context,
                    R.anim.swipe_bottom_top_exit
                )
                llCustomNotification?.startAnimation(slideOutAnimation)
                overLayView?.visibility = View.GONE
                headerOverlay?.visibility = View.GONE
                bottomNavOverlay?.visibility = View.GONE
                llCustomNotification?.visibility = View.GONE
                notificationHandler.removeCallbacks(notificationRunnable!!)
                headerOverlay?.isClickable = true
                headerOverlay?.isEnabled = true
                overLayView?.isClickable = true
                overLayView?.isEnabled = true
                bottomNavOverlay?.isClickable = true
                bottomNavOverlay?.isEnabled = true
            } else {
                val fadeInViews = arrayOf<View>(addBtn!!)
                AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
                val fadeOutViews = arrayOf(
                    closeBtn!!, collectionsImageView!!, productIv!!, pebbleBtn!!, liveBtn!!,
                    headerOverlay!!, bottomNavOverlay!!, overLayView!!, addLiveTv!!, addPebbleTv!!,
                    collectionsTv!!, productTv!!, uploadHintArrowIv!!
                )
                AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)

                val handler = Handler(Looper.getMainLooper())
                val delayMillis: Long = (11 * 30 - 30).toLong()
                handler.postDelayed({
                    closeBtn?.visibility = View.GONE
                    overLayView?.visibility = View.GONE
                    headerOverlay?.visibility = View.GONE
                    bottomNavOverlay?.visibility = View.GONE
                }, delayMillis)
            }
        }

        // The overlays get overlay_color here rather than notification_color, which separates the
        // menu backdrop from the banner backdrop. Add and close are disabled while the menu fades
        // in. displayPebbleUploadFeatureDiscovery then re-enables close.
        addBtn?.setOnClickListener {
            overLayView?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.overlay_color
                )
            )
            headerOverlay?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.overlay_color
                )
            )
            bottomNavOverlay?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.overlay_color
                )
            )
            addBtn?.isEnabled = false
            closeBtn?.isEnabled = false
            val fadeOutViews = arrayOf<View>(addBtn!!, createHintArrowIv!!)
            AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)

            val fadeInViews = arrayOf(
                closeBtn!!, collectionsImageView!!, productIv!!,
                pebbleBtn!!, liveBtn!!, headerOverlay!!, bottomNavOverlay!!, overLayView!!,
                addLiveTv!!, collectionsTv!!, productTv!!, addPebbleTv!!
            )
            AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
            // The upload hint arrow is faded in only while the upload discovery flag is still
            // false.
            if (sharedPreference.getBoolean(
                    requireContext(),
                    "upload_pebble_discovery"
                ) == false
            ) {
                val uploadHintViews = arrayOf<View>(uploadHintArrowIv!!)
                AnimationUtil.fadeInPebbleContent(uploadHintViews)
            }
            // Passing null removes every pending callback and message on the handler, which stops
            // any create-hint animation still waiting to run.
            discoveryHandler?.removeCallbacksAndMessages(null)
            displayPebbleUploadFeatureDiscovery()
        }

        // Closes the menu without the delayed GONE used by the other handlers.
        closeBtn?.setOnClickListener {
            addBtn?.isEnabled = false
            closeBtn?.isEnabled = false
            val fadeInViews = arrayOf<View>(addBtn!!)
            AnimationUtil.fadeInCreatorProfileCreateContent(fadeInViews)
            val fadeOutViews = arrayOf(
                closeBtn!!, collectionsImageView!!, productIv!!, pebbleBtn!!,
                liveBtn!!, headerOverlay!!, bottomNavOverlay!!, overLayView!!, addLiveTv!!,
                addPebbleTv!!, collectionsTv!!, productTv!!, uploadHintArrowIv!!
            )
            AnimationUtil.fadeOutCreatorProfileCreateContent(fadeOutViews)
        }
        editCreatorDetailsBtn?.setOnClickListener {
            try {
                startActivity(Intent(requireContext(), EditCreatorDetailsActivity::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        viewDetailsBtn?.setOnClickListener {
            try {
                startActivity(Intent(requireContext(), CreatorDetailsActivity::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The share button stays disabled until onResume, so repeated taps cannot open several
        // choosers. The text is built from the displayed name and userName.
        shareBtn?.setOnClickListener {
            shareBtn?.isEnabled = false
            val intent = Intent(Intent.ACTION_SEND)
            intent.setType("text/plain")
            val shareBody =
                "Checkout ${influencerNameTv?.text} on Shopora \n https://www.shopora.example/${userName}?origin=android"
            intent.putExtra(Intent.EXTRA_SUBJECT, "Shopora")
            intent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(intent, "Share via"))
        }


        // These indices follow the order in setupViewPagerAdapter: 0 CollectionFragment, 1
        // ProductsFragment, 2 CreatorsPostFragment, 3 LiveListFragment.
        pebbleTv?.setOnClickListener {
            moveToPage(0)
        }
        productsTv?.setOnClickListener {
            moveToPage(1)
        }
        liveTv?.setOnClickListener {
            moveToPage(2)
        }
        collectionTv?.setOnClickListener {
            moveToPage(3)
        }

        pebbleUnderLine?.setOnClickListener {
            moveToPage(0)
        }
        productUnderLine?.setOnClickListener {
            moveToPage(1)
        }
        liveUnderLine?.setOnClickListener {
            moveToPage(2)
        }
        return v
    }

    /**
     * Inflates a generic quit-style sheet and sets its title and button labels in code. Every
     * exception while building it is printed and swallowed.
     */
    private fun displayDraftPebbleBottomsheet() {
        try {
            val bottomSheetView: View =
                LayoutInflater.from(requireContext()).inflate(R.layout.bottomsheet_quit, null)
            val bottomSheetDialog =
                BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
            bottomSheetDialog.setContentView(bottomSheetView)

            val bottomTitle: TextView = bottomSheetView.findViewById(R.id.title_tv)
            val bottomSheetNo: TextView = bottomSheetView.findViewById(R.id.no_tv)
            val bottomSheetYes: TextView = bottomSheetView.findViewById(R.id.yes_tv)

            bottomTitle.text = "You have a pebble draft saved. Would you like to continue with it?"
            bottomSheetNo.text = "Cancel"
            bottomSheetYes.text = "Yes"

            // Cancel discards the draft and picks a new video, which then goes through the audio
            // check.
            bottomSheetNo.setOnClickListener {
                bottomSheetDialog.dismiss()
                // Clearing the saved uri means the next pebble tap takes the direct path instead
                // of offering the draft again.
                sharedPreference.setData(requireContext(), "saved_pebble_uri", null)
                val mediaPickerIntent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                )
                onActivityResultLauncher.launch(
                    Intent.createChooser(
                        mediaPickerIntent,
                        "Select a video"
                    )
                )
            }
            // Opened through the upload launcher, so a submitted draft's video is uploaded too.
            bottomSheetYes.setOnClickListener {
                bottomSheetDialog.dismiss()
                // The saved draft data and uri are passed as extras so UploadPebbleActivity can
                // restore them.
                val intent = Intent(requireContext(), UploadPebbleActivity::class.java)
                intent.putExtra(
                    "saved_pebble",
                    sharedPreference.getData(requireContext(), "saved_pebble_data")
                )
                intent.putExtra(
                    "saved_pebble_uri",
                    sharedPreference.getData(requireContext(), "saved_pebble_uri")
                )
                uploadPebbleResultLauncher.launch(intent)
            }
            bottomSheetDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Changing currentItem fires onPageSelected, which restyles the tab labels.
     */
    private fun moveToPage(pageNumber: Int) {
        viewPager?.currentItem = pageNumber
    }

    /**
     * Runs on every return to the screen. It restyles the bottom navigation, reloads the profile,
     * rebuilds the pager if a create action ran, and re-enables sharing. If the header overlay is
     * still visible, it treats the banner as open and schedules its automatic close.
     */
    override fun onResume() {
        super.onResume()
        try {
            val bottomNavigationView =
                requireActivity().findViewById<BottomNavigationView>(R.id.nav_view_creator)
            // Errors, such as the navigation view being missing from the host activity, are
            // swallowed.
            BottomNavigationColor.setLightMode(
                bottomNavigationView,
                requireActivity()
            )
        } catch (e: Exception) {
        }
        loadData()

        if (pebbleAdded || productsAdded || collectionAdded) {
            pebbleAdded = false
            productsAdded = false
            collectionAdded = false

            // The old adapter is detached before setupViewPagerAdapter builds fresh fragment
            // instances, so the pages load the newly added content.
            viewPager?.adapter = null
            setupViewPagerAdapter()
        }

        shareBtn?.isEnabled = true
        hideHeader()
        // A visible header overlay is taken as an unfinished banner, for example one shown just
        // before another activity opened. It is shown again at 0.9 alpha.
        if (headerOverlay != null && headerOverlay!!.visibility == View.VISIBLE) {
            notificationOpened = true
            headerOverlay?.isClickable = true
            headerOverlay?.isEnabled = true
            overLayView?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.notification_color
                )
            )
            bottomNavOverlay?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.notification_color
                )
            )
            overLayView?.alpha = 0.9f
            overLayView?.isClickable = true
            overLayView?.isEnabled = true
            bottomNavOverlay?.alpha = 0.9f
            bottomNavOverlay?.isClickable = true
            bottomNavOverlay?.isEnabled = true
            overLayView?.visibility = View.VISIBLE
            bottomNavOverlay?.visibility = View.VISIBLE
            // Stored in the field so that overlay taps, the banner touch and onStop can cancel
            // this 4 s auto-close.
            notificationRunnable = Runnable {
                val slideOutAnimation = AnimationUtils.loadAnimation(
                    context,
                    R.anim.swipe_bottom_top_exit
                )
                llCustomNotification?.startAnimation(slideOutAnimation)
                overLayView?.visibility = View.GONE
                headerOverlay?.visibility = View.GONE
                bottomNavOverlay?.visibility = View.GONE
                llCustomNotification?.visibility = View.GONE
                notificationOpened = false
            }
            notificationHandler.postDelayed(notificationRunnable!!, 4000)

            llCustomNotification?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(
                    v: View?,
                    event: MotionEvent?
                ): Boolean {
                    // Returns postDelayed's result, which is true when the hide is queued, so the
                    // touch counts as handled. The banner hides 10 ms later.
                    return Handler(Looper.getMainLooper()).postDelayed({
                        val slideOutAnimation = AnimationUtils.loadAnimation(
                            context,
                            R.anim.swipe_bottom_top_exit
                        )
                        llCustomNotification?.startAnimation(slideOutAnimation)
                        overLayView?.visibility = View.GONE
                        headerOverlay?.visibility = View.GONE
                        bottomNavOverlay?.visibility = View.GONE
                        llCustomNotification?.visibility = View.GONE
                        notificationHandler.removeCallbacks(notificationRunnable!!)
                    }, 10)
                }
            })
        }
    }

    /**
     * Hides the header name and the creator toolbar in the host activity. A banner that is still
     * open is hidden, and its pending auto-close is cancelled.
     */
    override fun onStop() {
        super.onStop()
        nameHeaderTv?.alpha = 0.0f
        requireActivity()
            .findViewById<ConstraintLayout>(R.id.creator_profile_toolbar)?.visibility = View.GONE
        if (notificationOpened) {
            overLayView?.visibility = View.GONE
            headerOverlay?.visibility = View.GONE
            bottomNavOverlay?.visibility = View.GONE
            llCustomNotification?.visibility = View.GONE
            notificationHandler.removeCallbacks(notificationRunnable!!)
        }
    }

    /**
     * Starts two independent loads. The influencer info, keyed by "influencer_id" and skipped when
     * that is null, fills the header views and stores many values in shared preferences. The
     * customer details fill the following count. The empty catch covers failures while starting
     * either load, not exceptions thrown later inside the observers.
     */
    private fun loadData() {
        try {
            val influencerId = sharedPreference.getData(requireContext(), "influencer_id")
            influencerId?.let {
                ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)
                    .getInfluencerInfo(influencerId, null).observe(
                        viewLifecycleOwner
                    ) { profileData ->
                        if (profileData.success && profileData.payload != null) {
                            influencerNameTv?.text = profileData.payload.name
                            if (profileData.payload.bio.isNullOrEmpty()) {
                                bioTv?.visibility = View.GONE
                            } else {
                                bioTv?.text = profileData.payload.bio
                            }
                            followerCountTv?.text = "${profileData.payload.followers_count}"
                            userName = profileData.payload.username
                            // Does nothing if the fragment was created without an arguments
                            // bundle.
                            arguments?.putString("InfluencerName", userName)

                            sharedPreference.setData(
                                requireContext(),
                                "username",
                                userName
                            )

                            sharedPreference.setJourneyData(
                                requireContext(),
                                "creator_username",
                                userName
                            )
                            sharedPreference.setJourneyData(
                                requireContext(),
                                "creator_id",
                                influencerId
                            )

                            // The profile image, display name and bio are cached so other screens
                            // can read them from preferences.
                            sharedPreference.setData(
                                requireContext(),
                                "creator_profile_image",
                                profileData.payload.profile_image.src
                            )
                            sharedPreference.setData(
                                requireContext(),
                                "creator_display_name",
                                profileData.payload.name
                            )
                            sharedPreference.setData(
                                requireContext(),
                                "bio",
                                profileData.payload.bio
                            )
                            // Only the first external link is stored and shown. A tap opens it in
                            // WebViewActivity using the view's current text.
                            if (!profileData.payload.external_links.isNullOrEmpty()) {
                                sharedPreference.setData(
                                    requireContext(),
                                    "external_link", profileData.payload.external_links[0]
                                )
                                websiteTv?.text = profileData.payload.external_links[0]
                                websiteTv?.visibility = View.VISIBLE
                                websiteTv?.setOnClickListener {
                                    val intent = Intent(requireContext(), WebViewActivity::class.java)
                                    intent.putExtra("url",  "${websiteTv?.text}");
                                    startActivity(intent)
                                }
                            }
                            if (profileData.payload.external_links.isNullOrEmpty()) {
                                websiteTv?.visibility = View.GONE
                            }
                            // removePrefix returns the URL unchanged when it does not start with
                            // that exact prefix. A link written with a different host form is
                            // therefore stored whole.
                            sharedPreference.setData(
                                requireContext(),
                                "instagram_username",
                                profileData.payload.social_account?.instagram?.url?.removePrefix("https://instagram.com/")
                            )

                            sharedPreference.setData(
                                requireContext(),
                                "facebook_username",
                                profileData.payload.social_account?.facebook?.url?.removePrefix("https://facebook.com/")
                            )

                            sharedPreference.setData(
                                requireContext(),
                                "twitter_username",
                                profileData.payload.social_account?.twitter?.url?.removePrefix("https://twitter.com/")
                            )

                            sharedPreference.setData(
                                requireContext(),
                                "youtube_username",
                                profileData.payload.social_account?.youtube?.url?.removePrefix("https://youtube.com/")
                            )

                            Glide.with(requireContext())
                                .load(profileData.payload.profile_image.src).into(profileImage!!)
                            nameHeaderTv?.text = profileData.payload.name

                            // Registered after the name has been set, so the collapse fade always
                            // shows the loaded name.
                            appBarLayout?.addOnOffsetChangedListener(this)
                            if (!profileData.payload.external_links.isNullOrEmpty()) {
                                websiteTv?.text = profileData.payload.external_links[0]
                            } else {
                                websiteTv?.visibility = View.GONE
                            }
                        }

                    }
            }
            val profileViewModel: ProfileViewModel =
                ViewModelProvider(this).get(ProfileViewModel::class.java)
            // The token and "id" are force-unwrapped, so a missing one throws into the catch and
            // the following count stays unset.
            profileViewModel.getCustomerDetails(
                sharedPreference.getToken(requireContext())!!,
                sharedPreference.getData(requireContext(), "id")!!
            ).observe(
                viewLifecycleOwner
            ) { profileData ->
                if (profileData.success && profileData.payload != null) {
                    // The following count adds the brands and creators followed. For example, 3
                    // brands and 5 creators give "8". A null brand count throws inside the
                    // observer.
                    followingCountTv?.text =
                        "${profileData.payload!!.brand_follow_count!! + profileData.payload!!.influencer_follow_count}"
                }

            }
        } catch (e: Exception) {
        }
        // Attached outside the try, so the listener exists even when loading failed. It opens the
        // following list only when a token is stored.
        followingLayout?.setOnClickListener {
            if (sharedPreference.getToken(requireContext()) != null) {
                val intent = Intent(requireContext(), ViewFollowingActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Requires "influencer_id" to be stored; a missing value throws at the force-unwraps. The
     * fragment list order fixes the page indices used by moveToPage and by onPageSelected.
     */
    private fun setupViewPagerAdapter() {
        // Sets a static field on InfluencerBrandProfileActivity before the child fragments are
        // created.
        InfluencerBrandProfileActivity.Activitytype = "CreatorProfile"
        val fragments = ArrayList<Fragment>()

        sharedPreference.getData(requireContext(), "influencer_id")
        fragments.add(
            CollectionFragment.newInstance(
                sharedPreference.getData(requireContext(), "influencer_id")!!,
                "influencer"
            )
        )
        fragments.add(
            ProductsFragment.newInstance(
                sharedPreference.getData(
                    requireContext(),
                    "influencer_id"
                )!!, "influencer"
            )
        )
        fragments.add(CreatorsPostFragment.newInstance())
        fragments.add(LiveListFragment())
        val creatorProfilePagerAdapter = CreatorProfilePagerAdapter(this, fragments)
        viewPager?.adapter = creatorProfilePagerAdapter
        viewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        registerOnPageChangeCallback()
    }

    private fun registerOnPageChangeCallback() {

        // Unregisters the previous callback first, so rebuilding the pager never leaves two
        // callbacks restyling the tabs.
        pageChangeCallback?.let { viewPager?.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Each case sets one tab label bold and black with a black underline, and the
                // other three medium and gray with the disabled underline colour.
                when (position) {
                    0 -> {
                        pebbleTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_bold)
                        pebbleTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                        pebbleUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
                        productsTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        productsTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        productUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_disable))
                        liveTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        liveTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        liveUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_disable))
                        collectionTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        collectionTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        collectionUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_disable))
                    }

                    1 -> {
                        pebbleTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        pebbleTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        pebbleUnderLine?.setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(), R.color.gray_disable
                            )
                        )
                        productsTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_bold)
                        productsTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                        productUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
                        liveTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        liveTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        liveUnderLine?.setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(), R.color.gray_disable
                            )
                        )
                        collectionTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        collectionTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        collectionUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_disable))
                    }

                    2 -> {
                        pebbleTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        pebbleTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        pebbleUnderLine?.setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(), R.color.gray_disable
                            )
                        )
                        productsTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        productsTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        productUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_disable))
                        liveTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_bold)
                        liveTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                        liveUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
                        collectionTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        collectionTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        collectionUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_disable))
                    }

                    3 -> {
                        pebbleTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        pebbleTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        pebbleUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_disable))
                        productsTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        productsTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        productUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_disable))
                        liveTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_medium)
                        liveTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray))
                        liveUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_disable))
                        collectionTv?.typeface = ResourcesCompat.getFont(requireContext(), R.font.gilroy_bold)
                        collectionTv?.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                        collectionUnderLine?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))

                    }
                }
            }
        }
        viewPager?.registerOnPageChangeCallback(pageChangeCallback!!)
    }

    /**
     * Ties the fields to the fragment's own layout or to the host activity's layout. An ID the
     * host activity lacks leaves its field null, and the many force-unwraps elsewhere then throw.
     */
    private fun bindViews(layoutView: View) {
        viewPager = layoutView.findViewById(R.id.viewPAger)
        nameHeaderTv = requireActivity().findViewById(R.id.nameHeaderTv)
        headerOverlay = requireActivity().findViewById(R.id.header_overlay)
        bottomNavOverlay = requireActivity().findViewById(R.id.bottom_nav_overlay)
        pebbleBtn = layoutView.findViewById(R.id.pebble_btn)
        collectionsImageView = layoutView.findViewById(R.id.iv_collections)
        productIv = layoutView.findViewById(R.id.iv_products)
        liveBtn = layoutView.findViewById(R.id.live_btn)
        closeBtn = layoutView.findViewById(R.id.close_btn)
        addBtn = layoutView.findViewById(R.id.add_btn)
        addPebbleTv = layoutView.findViewById(R.id.pebble_tv)
        collectionsTv = layoutView.findViewById(R.id.tv_collections)
        productTv = layoutView.findViewById(R.id.tv_products)
        addLiveTv = layoutView.findViewById(R.id.live_tv)
        overLayView = layoutView.findViewById(R.id.overlay)
        viewDetailsBtn = requireActivity().findViewById(R.id.hamburger_btn)
        editCreatorDetailsBtn = layoutView.findViewById(R.id.edit_profile_iv)
        shareBtn = requireActivity().findViewById(R.id.share_btn)
        profileImage = layoutView.findViewById(R.id.profile_img)
        influencerNameTv = layoutView.findViewById(R.id.influencerNameTv)
        bioTv = layoutView.findViewById(R.id.influencerBioTv)
        websiteTv = layoutView.findViewById(R.id.influencerSocialTv)
        followerCountTv = layoutView.findViewById(R.id.followerCountTv)
        followingCountTv = layoutView.findViewById(R.id.followingCountTv)
        followingLayout = layoutView.findViewById(R.id.followingLayout)
        pebbleTv = layoutView.findViewById(R.id.textViewTotalPost)
        productsTv = layoutView.findViewById(R.id.textViewProducts)
        liveTv = layoutView.findViewById(R.id.textViewLive)
        collectionTv = layoutView.findViewById(R.id.tv_collection)
        pebbleUnderLine = layoutView.findViewById(R.id.post_under_line)
        productUnderLine = layoutView.findViewById(R.id.product_under_line)
        liveUnderLine = layoutView.findViewById(R.id.liveUnderLine)
        collectionUnderLine = layoutView.findViewById(R.id.collection_under_line)
        createHintArrowIv = layoutView.findViewById(R.id.arrow_right_iv)
        uploadHintArrowIv = layoutView.findViewById(R.id.arrow_right_iv2)
        appBarLayout = layoutView.findViewById(R.id.appBar)
        llCustomNotification = requireActivity().findViewById(R.id.ll_custom_notification)
        customNotificationIcon = requireActivity().findViewById(R.id.notification_type_panda)
        tvNotificationHeading = requireActivity().findViewById(R.id.notification_heading)
        tvNotificationDescription = requireActivity().findViewById(R.id.notification_description)

    }

    /**
     * Hides the activity's generic header and shows the creator toolbar in its place. onStop hides
     * that toolbar again. Errors such as the fragment not being attached are swallowed.
     */
    private fun hideHeader() {
        try {
            requireActivity().findViewById<TextView>(R.id.textViewHeader)?.visibility = View.GONE
            requireActivity().findViewById<Header>(R.id.header)?.visibility = View.GONE
            requireActivity().findViewById<ConstraintLayout>(R.id.creator_profile_toolbar)?.visibility = View.VISIBLE
        } catch (e: Exception) {

        }
    }

    /**
     * Runs only while "create_content_discovery" is false. The flag is saved before anything is
     * shown, so the hint appears once even if it is interrupted. The overlays and the hint arrow
     * fade in. A posted block then slides the arrow 50 px left over 500 ms, and
     * FeatureDiscoveryArrowListener handles the end of that animation.
     */
    private fun displayFeatureDiscovery() {
        if (sharedPreference.getBoolean(
                requireContext(),
                "create_content_discovery"
            ) == false
        ) {
            sharedPreference.setData(
                requireContext(),
                "create_content_discovery", true
            )
            val fadeInViews = arrayOf(overLayView!!, createHintArrowIv!!, headerOverlay!!, bottomNavOverlay!!)
            AnimationUtil.fadeInPebbleContent(fadeInViews)
            discoveryHandler = Handler(Looper.getMainLooper())
            discoveryRunnable = Runnable {
                createHintArrowIv?.animate()?.translationX(-50f)?.setDuration(500)
                    ?.setListener(FeatureDiscoveryArrowListener(this@CreatorProfileFragment))
            }
            // The runnable and handler are kept in fields so the add button can cancel the pending
            // start through removeCallbacksAndMessages.
            discoveryHandler?.postDelayed(discoveryRunnable!!, 0)
        }
    }

    /**
     * Always re-enables the close button, even after the hint has already been shown. The first
     * time through, it stores the flag, fades in the upload hint arrow and slides it 30 px left
     * over 500 ms.
     */
    private fun displayPebbleUploadFeatureDiscovery() {
        closeBtn?.isEnabled = true
        if (sharedPreference.getBoolean(
                requireContext(),
                "upload_pebble_discovery"
            ) == false
        ) {
            sharedPreference.setData(requireContext(), "upload_pebble_discovery", true)

            val fadeInViews = arrayOf<View>(uploadHintArrowIv!!)
            AnimationUtil.fadeInPebbleContent(fadeInViews)
            discoveryHandler = Handler(Looper.getMainLooper())
            discoveryRunnable = Runnable {
                uploadHintArrowIv?.animate()?.translationX(-30f)?.setDuration(500)
                    ?.setListener(
                        PebbleUploadArrowListener(
                            this@CreatorProfileFragment
                        )
                    )
            }
            discoveryHandler?.postDelayed(discoveryRunnable!!, 0)
        }
    }

    /**
     * verticalOffset is 0 when the app bar is expanded and −totalScrollRange when it is fully
     * collapsed. With a range of 400, an offset of −400 fades the name in over 200 ms, while −399
     * sets it straight to transparent.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

        val scrollRange: Int = Math.abs(verticalOffset)

        if (appBarLayout != null && scrollRange == appBarLayout.totalScrollRange) {
            nameHeaderTv?.animate()?.alpha(1f)?.duration = 200
        } else {
            nameHeaderTv?.alpha = 0f
        }
    }
}
