package com.drarorix.store.ui.activities.home.fragment.pebble

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.video.VideoListener
import com.drarorix.store.R
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.PebblePostViewRequest
import com.drarorix.store.model.PostLikeRequestBody
import com.drarorix.store.model.influencerInfo.GetInfluencerInfoResponse
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.util.sharedPreference
import java.util.ArrayList
import java.util.HashMap

class PebbleItemFragment : Fragment(), PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {

    private var thumbnailImageView: ImageView? = null
    private var textViewFollow: TextView? = null
    private var textViewName: TextView? = null
    private var wishList: HashMap<String, GetWishListV2Response.Payload>? = null
    private var pebble: com.drarorix.store.model.pebble.Payload? = null
    private var index: Int?=null
    private var token: String? = null
    private var userId: String? = null
    private var simplePlayer: SimpleExoPlayer? = null
    private var listener: PebbleListener? = null
    private var playerList: HashMap<Int, StyledPlayerView>? = null
    private var pebbleViewModel: PebbleViewModel? = null
    private var httpDataSourceFactory: HttpDataSource.Factory? = null
    private var canPostView: Boolean? = null

    private fun updateWishlist() {
        if (token != null && userId != null) {
            try {
                pebbleViewModel?.getWishListV2(token!!, userId!!)
                    ?.observe(requireActivity(), Observer {
                        if (it.success && it.payload != null) {
                            // The wishlist is replaced only on a successful response with a
                            // payload, so failures keep the previous map.
                            wishList = it.payload
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun onLikePebble(pebble: com.drarorix.store.model.pebble.Payload?) {
        if (token != null) {
            // A like is sent only when the token, user id, pebble id and type are all present;
            // otherwise nothing happens.
            val postLikedRequestBody = if (userId != null && pebble != null && pebble.id != null && pebble != null && pebble.type != null) {
                PostLikeRequestBody(pebble.type!!, pebble.id!!, userId!!)
            } else {
                null
            }
            if (postLikedRequestBody != null) {
                try {
                    // Errors are swallowed, so a failed like leaves the UI unchanged.
                    pebbleViewModel?.postLike(token = token!!, body = postLikedRequestBody)
                        ?.observe(requireActivity(), Observer {

                            handleLikeResponse(it)
                        })
                } catch (e: Exception) {

                }
            }
        }
    }

    // Allows the view to be posted once the pebble has been shown for three seconds
    private fun onPostView(pebble: com.drarorix.store.model.pebble.Payload) {
        Handler(Looper.getMainLooper()).postDelayed({
            // Checked when the delay fires, so the flag stays unset if the user was not signed in
            // at that moment.
            if (token != null && userId != null) {
                canPostView = true
            }
        }, 3000)
    }

    private fun onInfluencerFollowChecked(getInfluencerInfoResponse: GetInfluencerInfoResponse) {
        // Re-enabled even when the response fails, so the user can retry.
        textViewFollow?.isEnabled = true
        if (getInfluencerInfoResponse.success && getInfluencerInfoResponse.payload != null) {
            if (getInfluencerInfoResponse.payload?.is_followed_by_user == true) {
                textViewFollow?.text = "Following"
                textViewFollow?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                textViewFollow?.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_curved_border_6)
                // Only the followed state gets the orange tint; the other branch clears it.
                textViewFollow?.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.orange)
                textViewFollow?.visibility = View.VISIBLE

            } else {
                textViewFollow?.text = "Follow"
                textViewFollow?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                textViewFollow?.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_curved_border_6)
                textViewFollow?.backgroundTintList = null
                textViewFollow?.visibility = View.VISIBLE
            }
            if (pebble != null &&
                pebble?.influencer_info != null &&
                pebble?.influencer_info?.size == 1) {
                textViewFollow?.visibility = View.VISIBLE
            }
        }
    }

    private fun onShareClicked(pebble: Payload?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        val creator_username = sharedPreference.getJourneyData(requireContext(), "creator_username")
        // The link uses the stored creator username and the pebble id, tagged as coming from
        // Android.
        val link =
            "Watch this amazing pebble on Brightshop. \n https://www.brightshop.example/$creator_username" +
                    "/pebble/${pebble?.id}?origin=android"

        val sub = "Brightshop"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub)
        shareIntent.putExtra(Intent.EXTRA_TEXT, link)
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    @SuppressLint("CheckResult")
    private fun setUpPlayer(playerView: StyledPlayerView) = try {
        // Buffers between 2 and 5 seconds, starts playback with no buffered media and resumes
        // after a rebuffer once 1 second is buffered, so short clips start fast.
        val loadControl: LoadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 16))
            .setBufferDurationsMs(2000, 5000, 0, 1000)
            .setTargetBufferBytes(C.LENGTH_UNSET)
            .setPrioritizeTimeOverSizeThresholds(true)
            .createDefaultLoadControl()

        val trackSelector = DefaultTrackSelector(requireContext())
        // Limits track selection to renditions of at least 720x1280.
        trackSelector.setParameters(trackSelector.buildUponParameters().setMinVideoSize(720, 1280))

        val userAgent = ExoPlayerLibraryInfo.DEFAULT_USER_AGENT
        // Connect and read timeouts are 100 seconds each, and redirects across protocols are not
        // followed.
        httpDataSourceFactory =
            DefaultHttpDataSourceFactory(userAgent, 100000, 100000, false)
        simplePlayer = SimpleExoPlayer.Builder(requireContext())
            .setLoadControl(loadControl)

            .build()
        val audioAttributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA)
            .setContentType(C.CONTENT_TYPE_MOVIE).build()
        playerView.player = simplePlayer
        playerView.showNextButton = false
        playerView.showPreviousButton = false
        // Passing true lets the player manage audio focus itself.
        simplePlayer?.setAudioAttributes(audioAttributes, true)
        playerView.keepScreenOn = true
        playerList = HashMap<Int, StyledPlayerView>()

        // Height over width, so 1280x720 portrait gives about 1.78 and 720x1280 landscape gives
        // 0.5625; values between 0.75 and 1.3 keep the view's default resize mode.
        val ratio =
            pebble?.media_info?.dimensions?.height!!.toFloat() / pebble?.media_info?.dimensions?.width!!
        println("height width and ratio: ${pebble?.media_info?.dimensions?.height}\n${pebble?.media_info?.dimensions?.width}\n$ratio")
        if (ratio >= 1.3) {
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            simplePlayer?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            thumbnailImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        } else if (ratio <= 0.75) {
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }

        val uri = pebble?.media_info?.hls_playback_url
        val videoSource =
            HlsMediaSource.Factory(httpDataSourceFactory!!)
                .setAllowChunklessPreparation(true)
                .createMediaSource(MediaItem.fromUri(uri!!))
        // True resets the position, so a reused player starts the new pebble from the beginning.
        simplePlayer!!.setMediaSource(videoSource, true)
        simplePlayer!!.prepare()


        // Without a listener the pebble loops forever; with one, it stops at the end so the
        // listener can move on.
        if (listener == null)
            simplePlayer!!.repeatMode = Player.REPEAT_MODE_ONE else simplePlayer!!.repeatMode =
            Player.REPEAT_MODE_OFF


        // The first frame image shares the thumbnail's name up to "_thumb."
        val fileName =
            pebble?.media_info!!.thumbnail_url?.get(0)?.substring(
                0,
                pebble?.media_info?.thumbnail_url?.get(0)!!
                    .indexOf("_thumb.")
                        + 7
            ) + "0000000.jpg"
        // The first-frame image covers the player until the video draws, then the video listener
        // below hides it.
        Glide.with(requireContext())
            .load(fileName)
            .into(thumbnailImageView!!)
        simplePlayer!!.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {

                super.onRenderedFirstFrame()
                thumbnailImageView?.visibility = View.GONE
                showSwipeUpAnimation()
            }
        })
        simplePlayer?.addListener(object : Player.EventListener {
            override fun onPlaybackStateChanged(state: Int) {
                super.onPlaybackStateChanged(state)
                // Reports the end only when a listener exists, then rewinds so returning to this
                // pebble replays it.
                if (state == Player.STATE_ENDED && listener != null) {
                    index?.let {
                        listener?.onPebbleEnd(it)
                    }
                    simplePlayer?.seekTo(0)
                }
            }
        })
    } catch (e: Exception) {
        e.printStackTrace()
    }

    interface PebbleListener {
        fun onPebbleEnd(index: Int)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun gestureDetector(playerView: StyledPlayerView, pebble: com.drarorix.store.model.pebble.Payload?) =
        try {
            val gestureDetector = GestureDetector(
                requireContext(),
                PebbleGestureListener(
                    playerView,
                    this, pebble
                )
            )
            // Returning true consumes ACTION_DOWN, which the detector needs to receive the rest of
            // each gesture; taps reach the player only through the gesture listener.
            val onTouchListener = View.OnTouchListener { view: View, event: MotionEvent ->
                gestureDetector.onTouchEvent(event)
                true
            }
            if (playerView != null) {
                playerView.setOnTouchListener(onTouchListener)
            }
            playerView.setOnTouchListener(onTouchListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    override fun onPause() {
        super.onPause()
        simplePlayer?.pause()
        // A view is reported on every pause, once the three-second delay has allowed it.
        sendPostViewRequest()
    }

    private fun sendPostViewRequest() {
        try {
            val allTaggedPeople = ArrayList<String>()
            allTaggedPeople.add(textViewName?.text.toString())
            pebble?.influencer_info!!.forEach { influencer ->
                if (influencer.id != pebble?.influencer_ids?.get(0)) {
                    allTaggedPeople.add(influencer.name!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (pebble != null && userId != null && token != null && canPostView == true) {
                val pebblePostViewRequest = if (userId != null &&
                    pebble != null &&
                    pebble?.type != null &&
                    pebble != null &&
                    pebble?.id != null
                ) {
                    // Duration is whole seconds watched, so a position of 4500 ms is sent as 4.
                    PebblePostViewRequest(
                        pebble?.type!!, pebble?.id!!, userId!!,
                        (simplePlayer?.currentPosition?.div(1000))?.toInt()
                    )
                } else {
                    null
                }
                Log.d("Pebble", "onPause: ${pebblePostViewRequest?.duration}")
                if (pebblePostViewRequest != null) {
                    pebbleViewModel?.postView(token = token!!, pebblePostViewRequest)
                        ?.observe(viewLifecycleOwner, Observer {
                            handlePostViewResponse(this, it)
                        })
                }
            }
        } catch (e: Exception) {

        }
    }

}
