/*
 * Runs the host side of a live stream, using the payload passed in the intent. Tapping start swaps
 * the start button for the live controls, asks for camera and microphone access, then builds a
 * broadcast session that sends the back camera to the payload's RTMPS ingest address and tells the
 * backend the stream has started. After the session first connects, a muted player loads the
 * stream's own playback URL, and its text metadata cues fill the comment list. A bottom sheet
 * lists the tagged catalog items, and its wish-list callback pins an item to the live stream.
 * Pause, the lifecycle callbacks and the stop dialog all stop or restart the same session against
 * the same ingest address and key.
 */
package com.drarorix.store.ui.activities.startLive

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.ivs.broadcast.BroadcastException
import com.amazonaws.ivs.broadcast.BroadcastSession
import com.amazonaws.ivs.broadcast.Device
import com.amazonaws.ivs.broadcast.ImageDevice
import com.amazonaws.ivs.broadcast.ImagePreviewView
import com.amazonaws.ivs.broadcast.Presets
import com.amazonaws.ivs.player.Cue
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.PlayerException
import com.amazonaws.ivs.player.PlayerView
import com.amazonaws.ivs.player.Quality
import com.amazonaws.ivs.player.TextMetadataCue
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.live.GetLiveStreamResponse
import com.drarorix.store.model.pinProductsToLive.PinProductsToLiveRequest
import com.drarorix.store.ui.activities.livestream.LivestreamViewModel
import com.drarorix.store.ui.activities.livestream.adapters.LiveStreamTaggedProductsAdapter
import com.drarorix.store.ui.activities.livestream.adapters.LivestreamCommentAdapter
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import org.json.JSONObject
import java.nio.ByteBuffer

/**
 * Implements the tagged-products adapter's listener so that item callbacks from the bottom sheet
 * come back to this activity.
 */
class StartLiveActivity : AppCompatActivity() ,
    LiveStreamTaggedProductsAdapter.OnProductSelectedListener{


    private var backButton : ImageButton? = null
    private var streamEndImage : ImageView? = null
    private var previewHolder: LinearLayout?= null
    private var startLiveBtn : Button? = null
    private var commentRecyclerView: RecyclerView? = null

    private var playerView: PlayerView? = null
    private var liveStreamBottomLayout: ConstraintLayout? = null
    private var streamControlLayout: LinearLayout? = null
    private var overlay : View? = null
    private var commentAdapter: LivestreamCommentAdapter? = null
    /**
     * Read once from the intent in onCreate. Its id, ingest server and key, playback URL and
     * channel ARN feed every backend and stream call, and the many !! on it throw if the extra is
     * absent.
     */
    private var payload : GetLiveStreamResponse.Payload? = null
    private var taggedProductBtn : ImageButton? = null
    /**
     * Stays null until permissions are granted and setupBroadcastSession runs. The lifecycle and
     * pause handlers check it or safe-call it, so they do nothing before that point.
     */
    private var broadcastSession: BroadcastSession? = null

    /**
     * Descriptor of the camera now attached to the session. The flip handler compares positions
     * against it to pick the next camera.
     */
    private var currentCamera: Device.Descriptor? = null
    private var taggedProductDialog : BottomSheetDialog? = null
    private var taggedProductAdapter : LiveStreamTaggedProductsAdapter? = null
    /**
     * Nullable, but only ever set to true or false. onResume restarts the broadcast only when it
     * is not true, so a pause chosen by the user survives leaving the screen and coming back.
     */
    private var isPaused : Boolean? = false
    /**
     * Tracks the mic toggle. The toggle changes the system microphone mute through AudioManager,
     * not a setting on the broadcast session.
     */
    private var isMute : Boolean? = false
    private var isUIHidden: Boolean = false
    /**
     * Becomes true on the first CONNECTED state, so the player is loaded once even though each
     * stop and start cycle reconnects.
     */
    private var isPlayerSetUp: Boolean = false

    private val TAG: String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {

        // Keeps the display on while this window is shown, so the screen timeout does not
        // interrupt camera capture.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_live)
        // Must run before anything reads the view fields, because the listeners below and the
        // status check use them.
        bindViews()

        // A missing extra leaves payload null, and the !! on catalog_ids in the next call then
        // throws out of onCreate.
        payload = intent.getSerializableExtra("payload") as GetLiveStreamResponse.Payload?

        setUpCommentRecyclerView()
        // Fetches the tagged products right away, so the sheet is already filled by the time the
        // host opens it.
        initTaggedProductsBottomSheet(payload!!.catalog_ids)
        startLiveBtn?.setOnClickListener {
            // Click listener for the start live button
            try {
                // bindViews left the bottom bar at alpha 0. This fade makes it visible together
                // with the stream controls.
                AnimationUtil.fadeOutPebbleContent(arrayOf(startLiveBtn!!))
                AnimationUtil.fadeInPebbleContent(arrayOf(liveStreamBottomLayout!! , streamControlLayout!!))
                startLiveBtn?.visibility = View.GONE
                findViewById<ImageView>(R.id.show_hide_btn).visibility = View.VISIBLE
                // The start button is now GONE. onClickBack and onBackPressed test that state to
                // decide whether to ask for confirmation before leaving.
                requestPermission()
            }catch (e: java.lang.Exception){
                e.printStackTrace()
            }
        }

        taggedProductBtn?.setOnClickListener {
            // Click listener for the tagged product button
            taggedProductDialog?.show()
        }

        // A stream that has already ended shows its end image instead of the start button
        try {
            if (payload?.status != null) {
                // A stream that has ended also gets its start button set to GONE. onClickBack and
                // onBackPressed check the status too, so an ended stream just closes.
                if (payload?.status!!.name == "end") {
                    startLiveBtn?.visibility = View.GONE
                    streamEndImage?.visibility = View.VISIBLE
                    Glide.with(this).load(payload?.stream_end_image?.src).into(streamEndImage!!)
                }
            }
        }catch (e : java.lang.Exception){
            e.printStackTrace()
        }
    }

    private fun callStartLiveStream(){
        // API to start the livestream
        try {
            // ViewModelProvider(this) returns the same StartLiveViewModel instance on every call
            // within this activity, so the start, stop and pin calls share one view model.
            val viewModel = ViewModelProvider(this)[StartLiveViewModel::class.java]
            // A missing token or id throws here. The catch below logs it and tells the user, and
            // no request is sent.
            val token = sharedPreference.getToken(this)!!
            val livestreamId = payload?.id!!
            // The result is not read. Only exceptions thrown before the request, such as a null
            // token or id, reach the catch below.
            viewModel.startLiveStream(token, livestreamId).observe(this) {

            }
        }catch (e: java.lang.Exception){
            e.printStackTrace()
            Toast.makeText(this, "Could not start the livestream", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the sheet once and stores it in taggedProductDialog, and the tag button only shows
     * it. A shimmer placeholder is displayed until the catalog request returns.
     */
    fun initTaggedProductsBottomSheet(catalogIds : List<String>){
        val context = this
        val dialogView: View = LayoutInflater.from(context).inflate(R.layout.bottomsheet_tagged_products , null)
        taggedProductDialog = BottomSheetDialog(context ,  R.style.BottomSheetDialogTheme)
        taggedProductDialog?.setContentView(dialogView)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.tagged_products_rv)!!
        val shimmerLayout = dialogView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout)!!
        recyclerView.layoutManager = LinearLayoutManager(context , LinearLayoutManager.HORIZONTAL , false)
        taggedProductAdapter =  LiveStreamTaggedProductsAdapter(context , ArrayList() , this)
        taggedProductAdapter?.isInfluencer = true
        shimmerLayout.startShimmer()
        shimmerLayout.visibility = View.VISIBLE

        // Appends one id= pair for each id, with a trailing ampersand. For example, ids a and b
        // give "app/catalog/basic?id=a&id=b&", and an empty list leaves "app/catalog/basic?".
        var params = "app/catalog/basic?"

        for (id in catalogIds) {
            params += "id=$id&"
        }

        val viewModel = ViewModelProvider(this)[LivestreamViewModel::class.java]
        // Every emission hides the shimmer and appends its items to the adapter's list. A null
        // payload leaves the adapter off the RecyclerView, so the sheet stays empty.
        viewModel.getCatalogsById(params).observe(this) {

            shimmerLayout.visibility = View.GONE
            if (it.payload != null){
                taggedProductAdapter!!.dataSet.addAll(it.payload)
                recyclerView.adapter = taggedProductAdapter
            }

        }

    }

    private fun setUpCommentRecyclerView(){
        // Adapter for showing the comments in real time
        commentAdapter = LivestreamCommentAdapter(this , ArrayList())
        // commentRecyclerView comes from bindViews, which must already have run. If that lookup
        // found nothing, the adapter is never attached.
        commentRecyclerView?.adapter = commentAdapter
    }

    private fun bindViews(){
        liveStreamBottomLayout = findViewById<ConstraintLayout>(R.id.bottom_layout)
        // The bottom bar starts transparent and is faded in only when the start button is pressed.
        liveStreamBottomLayout?.alpha = 0f

        commentRecyclerView =  liveStreamBottomLayout?.findViewById<RecyclerView>(R.id.comments_rv)
        // Reverse layout draws item 0 at the bottom. Comments that onCue inserts at index 0
        // therefore appear at the bottom edge, newest first from the bottom.
        commentRecyclerView?.layoutManager = LinearLayoutManager(this , LinearLayoutManager.VERTICAL , true)

        taggedProductBtn =  liveStreamBottomLayout?.findViewById<ImageButton>(R.id.tag_product_btn)

        // Hides the comment box, like, share, count, avatar and live label. Of the bottom bar,
        // only the comment list and the tagged-product button remain visible on this screen.
        liveStreamBottomLayout?.findViewById<LinearLayout>(R.id.comment_layout)?.visibility = View.GONE
        liveStreamBottomLayout?.findViewById<ImageButton>(R.id.like_btn)?.visibility = View.GONE
        liveStreamBottomLayout?.findViewById<ImageButton>(R.id.share_btn)?.visibility = View.GONE
        liveStreamBottomLayout?.findViewById<TextView>(R.id.textViewCount)?.visibility = View.GONE
        liveStreamBottomLayout?.findViewById<RoundedImageView>(R.id.imageViewInfluencer)?.visibility = View.GONE
        liveStreamBottomLayout?.findViewById<TextView>(R.id.liveTv)?.visibility = View.GONE


        startLiveBtn = findViewById<Button>(R.id.start_livestream_btn)
        streamControlLayout = findViewById<LinearLayout>(R.id.stream_controls)
        backButton = findViewById<ImageButton>(R.id.back_btn)
        overlay = findViewById<View>(R.id.overlay)
        playerView = findViewById<PlayerView>(R.id.video_player)
        // Holds the camera preview views that setupBroadcastSession and onClickFlipCamera add and
        // remove.
        previewHolder = findViewById(R.id.previewHolder)
        streamEndImage = findViewById<ImageView>(R.id.stream_end_image)

    }

    // Onclick listener for muting and unmuting the mic
    fun onClickMuteUnmute(view: View) {
        // isMute is never null here, so this branch always runs. When it is true the mic is
        // unmuted, otherwise it is muted.
        if (isMute != null){
            if (isMute!=null && isMute!!) {
                (view as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_unmute
                    )
                )
                isMute = false
                // getSystemService with a class argument needs API 23. On older devices only the
                // icon and the flag change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val audioManager= getSystemService(AudioManager::class.java)
                    audioManager.isMicrophoneMute = false
                }
            } else {
                (view as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_mute
                    )
                )
                isMute = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val audioManager= getSystemService(AudioManager::class.java)
                    audioManager.isMicrophoneMute = true
                }
            }
        }
    }

    /**
     * Pausing stops the session, so nothing is sent to the ingest server. Resuming calls start
     * again with the same server and stream key taken from the payload.
     */
    fun onClickPauseStream(view: View) {

        try {
            if (isPaused != null) {
                if (isPaused!=null && isPaused!!) {
                    (view as ImageView).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_pause
                        )
                    )
                    isPaused = false
                    if (broadcastSession != null) {
                        broadcastSession!!.start("rtmps://" + payload?.ivs?.ingestion?.server_url , payload?.ivs?.ingestion?.stream_key)
                    }

                } else {
                    (view as ImageView).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_play
                        )
                    )
                    isPaused = true
                    if (broadcastSession != null) {
                        broadcastSession!!.stop()
                    }

                    Toast.makeText(this, "Stream paused", Toast.LENGTH_SHORT).show()


                }
            }
        }catch (e: java.lang.Exception){

        }

    }

    fun onClickStopStream(view: View) {
        // Stopping always goes through the confirmation sheet, never directly.
        showStopLiveStreamDialog()
    }

    private fun showStopLiveStreamDialog(){
        // Shows the bottom sheet dialog for confirmation to stop stream
        val context = this
        val dialogView: View = LayoutInflater.from(context).inflate(R.layout.bottomsheet_quit , null)
        // A new dialog is built on every call, so each confirmation starts fresh.
        val dialog = BottomSheetDialog(context ,  R.style.BottomSheetDialogTheme)
        dialog.setContentView(dialogView)
        val title = dialogView.findViewById<TextView>(R.id.title_tv)!!
        val no = dialogView.findViewById<TextView>(R.id.no_tv)!!
        val yes = dialogView.findViewById<TextView>(R.id.yes_tv)!!

        title.text = "Once the livestream is stopped, you cannot restart it."
        no.text = "Cancel"
        yes.text = "Stop Livestream"

        no.setOnClickListener {
            dialog.dismiss()
        }

        yes.setOnClickListener {
            // A zero delay runs the stop request on a later turn of the main loop. This happens
            // after the session is released and finish() is called below in the same click.
            Handler(Looper.getMainLooper()).postDelayed({
                val viewModel = ViewModelProvider(this)[StartLiveViewModel::class.java]
                val token = sharedPreference.getToken(this)!!
                val livestreamId = payload?.id!!
                viewModel.stopLiveStream(token, livestreamId).observe(this) {

                }
            }, 0)
            // The session is stopped and released before finish(), so no further frames go out
            // while the activity closes.
            broadcastSession?.stop()
            broadcastSession?.release()
            finish()
        }

        dialog.show()
    }


    fun onClickBack(view: View) {
        // A GONE start button means the host either pressed start or the stream has ended. The
        // status test separates the two, so only a running stream asks for confirmation. Before
        // start, or on an ended stream, the activity just closes.
        if (startLiveBtn != null && startLiveBtn!!.visibility == View.GONE && payload?.status?.name != "end") {
            showStopLiveStreamDialog()
        } else {
            finish()
        }
    }

    /**
     * Each tap flips isUIHidden: the first tap fades out the bottom bar, controls and back button,
     * and the second fades them back in. The !! throw if any of these views was not found.
     */
    fun onClickShowHide(view: View) {
        if(!isUIHidden){
            (view as ImageView).setImageResource(R.drawable.ic_show)
            AnimationUtil.fadeOutPebbleContent(arrayOf(liveStreamBottomLayout!! , streamControlLayout!! , backButton!!))

        }else{
            (view as ImageView).setImageResource(R.drawable.ic_hide)
            AnimationUtil.fadeInPebbleContent(arrayOf(liveStreamBottomLayout!! , streamControlLayout!!, backButton!!))

        }
        isUIHidden = !isUIHidden
    }


    override fun onBackPressed() {

        // Applies the same rule as onClickBack, so the system back key cannot leave a running
        // stream without confirmation.
        if (startLiveBtn != null && startLiveBtn!!.visibility == View.GONE && payload?.status?.name != "end") {
            showStopLiveStreamDialog()
        } else {
            finish()
        }

    }

    private fun requestPermission() {
        // Request the microphone and camera access
        val permissions = arrayOf(Manifest.permission.CAMERA , Manifest.permission.RECORD_AUDIO)

        // As soon as one permission is missing, both are requested together with request code 256,
        // which onRequestPermissionsResult matches.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 256)
                // The session is set up once the permission result arrives
                return
            }
        }
        setupBroadcastSession()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are ignored.
        if (requestCode == 256) {
            // An interrupted request gives an empty grantResults array and sets nothing up.
            if (grantResults.isEmpty()) {
                return
            }
            // One denial is enough to stop. For example, camera granted but microphone denied
            // shows the toast and builds no session, although the live controls are already on
            // screen.
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    // Failure handling
                    Toast.makeText(this, "Camera and microphone access is needed to go live", Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // Got permissions, set up the broadcast session.
            setupBroadcastSession()
        }
    }

    /**
     * Both callers run this only after checking or receiving both permissions.
     */
    @SuppressLint("MissingPermission")
    private fun setupBroadcastSession() {

        // Only the CONNECTED state is acted on. Errors and analytics events are only logged.
        val listener: BroadcastSession.Listener = object : BroadcastSession.Listener() {
            override fun onStateChanged(state: BroadcastSession.State) {

                if (state == BroadcastSession.State.CONNECTED){
                    Log.d(TAG, "onStateChanged: Stream Connected")
                    // The player starts 10 s after the session first connects. Later moves to
                    // CONNECTED, for example after a resume or an unpause, leave it as it is.
                    if (!isPlayerSetUp) {
                        isPlayerSetUp = true
                        Handler(Looper.getMainLooper()).postDelayed({
                            setUpPlayer()
                        }, 10000)
                    }
                }
            }

            override fun onError(exception: BroadcastException) {
                Log.e(TAG, "Exception: $exception")
            }

            override fun onAnalyticsEvent(eventName: String?, eventDetails: String?) {
                super.onAnalyticsEvent(eventName, eventDetails)
                Log.d(TAG, "onAnalyticsEvent: $eventName $eventDetails")
            }
        }


        // Set broadcast configuration options here
        val config = Presets.Configuration.STANDARD_PORTRAIT


        // Initialize with the back camera preset
        broadcastSession = BroadcastSession(this, listener, config, Presets.Devices.BACK_CAMERA(this))


        // The block runs once the session's attached devices settle. Each attached camera has its
        // preview stretched into previewHolder, and its descriptor is stored as currentCamera. The
        // preview!! throws if a camera has no preview.
        broadcastSession?.awaitDeviceChanges {
            val devices = broadcastSession?.listAttachedDevices()!!
            for (device in devices) {
                if (device.descriptor.type == Device.Descriptor.DeviceType.CAMERA) {
                    val camera = device as ImageDevice
                    val preview: ImagePreviewView? = camera.previewView
                    currentCamera = camera.descriptor
                    preview!!.layoutParams = LinearLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                    previewHolder?.addView(preview)
                }
            }
        }

        // Starts sending to the ingest address, then tells the backend the stream is live. A
        // failure in the backend call does not stop the broadcast.
        broadcastSession?.start("rtmps://" + payload?.ivs?.ingestion?.server_url, payload?.ivs?.ingestion?.stream_key)
        callStartLiveStream()
    }



    /**
     * Plays the stream's own playback URL at volume 0. The listener's useful work is in onCue,
     * which turns text metadata into comments.
     */
    private fun setUpPlayer(){
        playerView?.player?.load(Uri.parse(payload?.ivs?.playback?.playback_url))
        // Throws if the player view was not found, unlike the safe calls around it.
        playerView!!.player.play()
        playerView?.player?.setVolume(0F)

        playerView?.player?.addListener(object : Player.Listener() {
            override fun onDurationChanged(p0: Long) {

            }

            override fun onStateChanged(state: Player.State) {
                Log.i("PlayerLog", "Current state: $state")
            }

            override fun onError(error: PlayerException) {
                error.printStackTrace()
                Log.d(TAG, "setUpPlayer: error cause "+error.cause+"\n")
            }

            override fun onSeekCompleted(p0: Long) {

            }

            override fun onVideoSizeChanged(p0: Int, p1: Int) {

            }

            override fun onQualityChanged(p0: Quality) {
            }

            override fun onRebuffering() {
            }

            // JSONObject throws on text that is not JSON, and get throws when there is no "type"
            // key. Either exception leaves this callback.
            override fun onCue(cue: Cue) {
                if (cue is TextMetadataCue) {
                    Log.i("IVSPlayer", "Received Text Metadata: ${cue.text}")
                    val jsonParams = JSONObject(cue.text)


                    // Only comment and join entries reach the list. Catalog, live and any other
                    // types change nothing.
                    if (jsonParams.get("type") == "comment" || jsonParams.get("type") == "join"){
                        commentAdapter?.dataSet?.add(0 ,jsonParams)
                        // Redraws the whole list after each single insertion at the top.
                        commentAdapter?.notifyDataSetChanged()
                    }else if (jsonParams.get("type") == "catalog"){

                    }else if (jsonParams.get("type") == "live"){

                    }


                }
            }

            override fun onAnalyticsEvent(p0: String, p1: String) {

            }

            override fun onMetadata(p0: String, p1: ByteBuffer) {

            }
        })
    }

    /**
     * The session is stopped and released, and the player released, when the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        broadcastSession?.stop()
        broadcastSession?.release()
        playerView?.player?.release()
    }

    override fun onPause() {
        super.onPause()
        // The broadcast stops whenever the screen leaves the foreground and restarts in onResume,
        // unless the user has paused it.
        broadcastSession?.stop()
        // The player is paused together with the broadcast and resumes in onResume.
        playerView?.player?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Also skips the restart before any session exists. A user pause, where isPaused is true,
        // is kept.
        if (broadcastSession != null && isPaused != true) {
            broadcastSession!!.start("rtmps://" + payload?.ivs?.ingestion?.server_url , payload?.ivs?.ingestion?.stream_key)
        }

        playerView?.player?.play()
    }

    /**
     * Picks the first available camera whose position differs from currentCamera's. For example,
     * while the back camera is attached, the first front camera listed is chosen. If none differs,
     * nothing changes.
     */
    fun onClickFlipCamera(view: View) {

        val availableDevices = BroadcastSession.listAvailableDevices(this)
        var nextCamera: Device.Descriptor? = null

        for (device in availableDevices) {
            if (device.type != Device.Descriptor.DeviceType.CAMERA) {
                continue
            }
            val position = device.position
            if (position == currentCamera?.position) {
                continue
            }
            nextCamera = device
            break
        }

        if (nextCamera != null) {
            // The old preview is removed before the exchange, and the new one is added only in the
            // exchange callback.
            previewHolder?.removeAllViews()
            broadcastSession?.exchangeDevices(currentCamera, nextCamera) { newDevice ->

                currentCamera = nextCamera
                val newCamera = newDevice as ImageDevice
                // Show the preview of the new camera
                val newPreview: ImagePreviewView = newCamera.previewView
                newPreview.layoutParams = LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
                previewHolder?.addView(newPreview)
            }
        }

    }

    /**
     * Pins the item to the live channel using the channel ARN and catalog id. On each response the
     * adapter marks this id as pinned and redraws, whatever the response holds. The adapter keeps
     * one pinnedCatalogId, so a new pin replaces the old mark.
     */
    override fun onWishListClicked(
        catalog: GetCatalogByIdsResponse.Payload,
        holder: LiveStreamTaggedProductsAdapter.MyViewHolder
    ) {
       try {

           val token = sharedPreference.getToken(this)!!
           val viewModel = ViewModelProvider(this)[StartLiveViewModel::class.java]
           val body = PinProductsToLiveRequest(payload?.ivs?.channel?.arn!! , catalog.id)
           val livestreamId = payload?.id!!
           viewModel.pinProductInLive(token , body , livestreamId).observe(this){
               taggedProductAdapter?.pinnedCatalogId = catalog.id
               taggedProductAdapter?.notifyDataSetChanged()

           }

       }catch (e : java.lang.Exception){
           e.printStackTrace()
       }
    }

    /**
     * Selecting a product does nothing on the host screen.
     */
    override fun onProductSelect(catalog: GetCatalogByIdsResponse.Payload) {

    }
}
