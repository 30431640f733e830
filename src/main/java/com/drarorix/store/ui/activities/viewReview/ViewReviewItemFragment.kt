/*
 * Shows a single review story: the reviewer's name and avatar, the star rating, how long ago the
 * review was posted, and its video with a progress bar. newInstance stores the payload in the
 * arguments Bundle. onViewCreated reads it back, binds the views and calls setValues, which fills
 * in the text and image and then builds the player in setUpPlayer. Playback is driven by the
 * lifecycle: onResume restarts the video from the beginning, onPause pauses it, and onDestroy
 * releases the player and stops the progress polling that setUpPlayer started. When the video
 * ends, the OnVideoFinished listener is notified.
 */
package com.drarorix.store.ui.activities.viewReview

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.drarorix.store.R
import com.drarorix.store.model.reviewStory.GetReviewStoryResponse
import io.sentry.Sentry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class ViewReviewItemFragment : Fragment(R.layout.item_view_review_story) {

    /**
     * Created in setUpPlayer, so it stays null if the builder itself throws; every lifecycle call
     * uses ?. to allow for that.
     */
    private var simplePlayer: SimpleExoPlayer? = null
    private var playerView: StyledPlayerView? = null
    private lateinit var payload: GetReviewStoryResponse.Payload
    private var textViewName: TextView? = null
    private var textViewTime: TextView? = null
    /**
     * The handler and runnable are set only by setUpPlayer, and the runnable keeps reposting
     * itself until onDestroy removes it.
     */
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    private var imageView: ImageView? = null
    private var progressIndicator: LinearProgressIndicator? = null
    private var listener: OnVideoFinished? = null
    private var textViewRating: TextView? = null
    private var ratingBar: AppCompatRatingBar? = null


    companion object {
        fun newInstance(
            story: GetReviewStoryResponse.Payload,
            onVideoFinished: OnVideoFinished,

            ): ViewReviewItemFragment {
            val fragment = ViewReviewItemFragment()
            val args = Bundle()
            // The key "payload" must match the one onViewCreated reads back.
            args.putSerializable("payload", story)
            // The listener is kept as a field, not in the Bundle, so only the instance built here
            // carries it; one the system recreates takes its host activity (see onViewCreated).
            fragment.listener = onVideoFinished
            fragment.setArguments(args)
            return fragment
        }
    }

    interface OnVideoFinished {
        fun onVideoFinished()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // payload is lateinit and has to be set here before setValues reads it.
        payload =
            arguments?.getSerializable("payload") as GetReviewStoryResponse.Payload
        // If the activity does not implement OnVideoFinished, listener stays null and the end of
        // playback is ignored.
        listener = listener ?: activity as? OnVideoFinished
        bindViews(view)
        setValues()
    }

    override fun onPause() {
        super.onPause()
        simplePlayer?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        simplePlayer?.pause()
        simplePlayer?.release()
        handler?.removeCallbacks(runnable!!)
    }

    override fun onResume() {
        super.onResume()
        // playWhenReady is left false during setup, so playback starts only here, and always from
        // position 0 on every resume.
        simplePlayer?.seekTo(0)
        simplePlayer?.play()
    }

    private fun setValues() {
        // If there is no user_info or full_name, toString turns the null into the text "null",
        // which the check below replaces with a fallback name.
        textViewName?.text = payload.user_info?.full_name.toString()
        textViewRating?.text = payload.rating.toString()
        ratingBar?.rating = payload.rating.toFloat()
        textViewName?.text.toString().let {
            if (it == "null") textViewName?.text = "HYPD User"
        }
        if(payload.user_info?.profile_image != null){
            Glide.with(this).load(payload.user_info?.profile_image?.src).centerCrop()
                .into(imageView!!)
        } else{
            // Generated placeholder avatar keyed by the user id
            Glide.with(this).load("https://www.tinygraphs.com/squares/${payload.user_info?.id}?theme=seascapes&numcolors=4&size=220.svg").centerCrop()
                .into(imageView!!)
        }
        // Expects millisecond precision and a literal Z; the UTC zone makes the parsed instant
        // match that Z.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        var oldDate: Date?

        // Fall back to a plain date when the timestamp has no time part
        try {
            oldDate = dateFormat.parse(payload.created_at!!)
        } catch (e: Exception) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            oldDate = dateFormat.parse(payload.created_at!!)
        }
        val oldTime = oldDate!!.time
        val now: Long = Calendar.getInstance().timeInMillis
        // Uses minute resolution, so a review younger than a minute is not reported in seconds.
        val relativeSpan = DateUtils.getRelativeTimeSpanString(oldTime, now, DateUtils.MINUTE_IN_MILLIS)
        val relativeTime = relativeSpan as String
        textViewTime?.text = relativeTime

        setUpPlayer()

    }

    private fun setUpPlayer() {
        try {
            simplePlayer = SimpleExoPlayer.Builder(requireContext()).build()
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .build()
            playerView?.player = simplePlayer
            playerView?.setShowNextButton(false)
            playerView?.setShowPreviousButton(false)
            simplePlayer?.setAudioAttributes(audioAttributes, true)

            // A 1920x1080 (height x width) video gives 1.78, which is zoomed. A 1280x720 (width x
            // height) video gives 0.5625, which gets fixed width. A square 1.0 falls between the
            // bounds and keeps the layout's default resize mode.
            val ratio = (payload.story_info?.media_info?.dimensions?.height!!.toFloat() / payload.story_info?.media_info?.dimensions?.width!!.toFloat())
            println("height width and ratio: ${payload.story_info?.media_info?.dimensions?.height!!}\n${payload.story_info?.media_info?.dimensions?.width!!}\n${ratio}")

            // Tall videos are zoomed to fill, wide ones are fitted to the width
            if (ratio >= 1.3) {
                playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                simplePlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            }else if(ratio <=0.75){
                playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            }

            val mediaItem = MediaItem.fromUri(payload.story_info?.media_info?.hls_playback_url!!)
            // The second argument resets the playback position to the start of the new item.
            simplePlayer!!.setMediaItem(mediaItem, true)
            simplePlayer!!.prepare()
            // With repeat off, STATE_ENDED is reached after each play-through, which is what
            // triggers the listener below.
            simplePlayer!!.repeatMode = Player.REPEAT_MODE_OFF
            simplePlayer!!.playWhenReady = false

            // The handler is on the main looper because the runnable touches the player and the
            // progress view.
            handler = Handler(Looper.getMainLooper())
            runnable = object : Runnable {
                override fun run() {
                    // Percentage of the clip played, polled every 200 ms after a first delay of
                    // 500 ms; for example, 3000 ms played of 12000 ms gives 25.
                    val progress =
                        (simplePlayer!!.currentPosition * 100 / simplePlayer!!.duration).toInt()
                    progressIndicator?.progress = progress
                    handler?.postDelayed(this, 200)
                }
            }
            handler?.postDelayed(runnable!!, 500)
            simplePlayer?.addListener(object : Player.EventListener {
                override fun onPlaybackStateChanged(state: Int) {
                    super.onPlaybackStateChanged(state)
                    if (state == Player.STATE_ENDED) {
                        // The host uses this signal to move on to the next story.
                        listener?.onVideoFinished()
                    }
                }
            })
        } catch (e: Exception) {
            // Any !! on missing dimensions or on the URL lands here. The failure is reported to
            // Sentry only when the exception carries a message, and the fragment still shows the
            // text fields.
            e.message?.let {
                Sentry.captureMessage(it)
            }
        }
    }

    /**
     * Must run before setValues, because every view field is null until it is bound here.
     */
    private fun bindViews(view: View) {
        playerView = view.findViewById(R.id.player)
        textViewName = view.findViewById(R.id.textViewName)
        textViewTime = view.findViewById(R.id.textViewTime)
        imageView = view.findViewById(R.id.imageView)
        textViewRating = view.findViewById(R.id.ratingTv)
        ratingBar = view.findViewById(R.id.ratingBar)
        progressIndicator = view.findViewById(R.id.progress_indicator)
    }
}
