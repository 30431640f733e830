/*
 * Feeds a horizontal pager of product media, loading images with Glide into a zoomable view and
 * playing videos as looping HLS streams in a StyledPlayerView. Binding a video item builds a new
 * SimpleExoPlayer, records the view in playerList by position and marks it as currentPlayerView.
 * Attach and detach callbacks then play or pause that view's player. The host screen drives the
 * current video through pausePlayer and playPlayer, and should call resetPlayer when it is
 * finished so that every tracked player is released.
 */
package com.drarorix.store.ui.activities.productDetails.adapters

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.jsibbold.zoomage.ZoomageView

class ProductMediaViewPagerAdapter(
    val context: Context,
    val dataSet: ArrayList<GetCatalogInfoByIdResponse.ContentInfo>
) :
    RecyclerView.Adapter<ProductMediaViewPagerAdapter.MyViewHolder>() {

    /**
     * Maps an adapter position to the player view bound there. Rebinding a position overwrites its
     * entry, and resetPlayer walks these entries to release their players.
     */
    private var playerList: HashMap<Int, StyledPlayerView> = HashMap()
    /**
     * Holds only the most recently built player, which the attach and detach logs read even when
     * another holder is involved.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Set on video bind and attach, and cleared on detach. While it is null, pausePlayer and
     * playPlayer do nothing.
     */
    var currentPlayerView: StyledPlayerView? = null

    fun pausePlayer() {
        Log.d("product", "pausePlayer: ")
        if (currentPlayerView != null) {
            Log.d("product", "pausePlayer: ")
            currentPlayerView?.player?.pause()
        }
    }

    /**
     * Setting playWhenReady lets playback start once a prepared stream has buffered enough.
     */
    fun playPlayer() {
        Log.d("product", "pausePlayer: ")
        if (currentPlayerView != null) {
            Log.d("product", "pausePlayer: ")
            currentPlayerView?.player?.playWhenReady = true
        }
    }

    /**
     * Releases the current view's player and then the player of every view in playerList. Those
     * players cannot be reused afterwards, so the videos must be bound again to play.
     */
    fun resetPlayer() {
        Log.d("product", "pausePlayer: ")
        if (currentPlayerView != null) {
            Log.d("product", "pausePlayer: ")
            currentPlayerView?.player?.release()
        }
        playerList.values.forEach { it.player?.release() }
    }

    /**
     * Every item inflates both an image view and a player view, and onBindViewHolder decides which
     * one is shown.
     */
    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val imageView: ZoomageView = itemView.findViewById(R.id.product_iv)
        val playerView: StyledPlayerView = itemView.findViewById(R.id.video_player)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product_media_view_pager,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Does nothing when media_info is null, and any media_type other than "image" or "video"
     * leaves the views as inflated.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]

        if (item.media_info != null) {
            if (item.media_type == "image") {
                Log.d("ProductMedia", "onBindViewHolder: ${item.media_info.url}")
                // The loading4 drawable is shown as a thumbnail until the product image URL
                // finishes loading.
                Glide
                    .with(context)
                    .load(item.media_info.url)
                    .thumbnail(
                        Glide.with(context)
                            .load(R.drawable.loading4)
                    )
                    // the lambda instance itself serves as the cache signature
                    .signature(ObjectKey { 68 })
                    .into(holder.imageView)
                holder.imageView.visibility = View.VISIBLE
            } else {
                if (item.media_type == "video") {
                    // The newly bound video becomes the target of pausePlayer and playPlayer, even
                    // before it is attached to the window.
                    currentPlayerView = holder.playerView
                    holder.playerView.visibility = View.VISIBLE
                    holder.imageView.visibility = View.GONE
                    setupVideoPlayer(
                        holder.playerView,
                        position
                    )
                    gestureDetector(holder.playerView)
                }
            }
        }
    }

    private fun setupVideoPlayer(
        playerView: StyledPlayerView,
        position: Int
    ) {
        // Any player left on a reused view is released before a new one is attached.
        playerView.player?.release()
        playerList[position] = playerView
        val audioAttributes =
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE)
                .build()
        player =
            SimpleExoPlayer.Builder(context).build()

        // Both dimensions are asserted non-null, so a video item without dimensions throws here.
        val height = dataSet[position].media_info?.dimensions?.height!!
        val width = dataSet[position].media_info?.dimensions?.width!!
        val ratio = height.toFloat() / width

        println("height width and ratio: " + height +
                '\n' + width +
                '\n' + ratio
        )
        // For example, 1920/1080 gives about 1.78, so the video fills the view and is scaled to
        // fit. 720/1280 gives 0.5625, so the width is fixed. A square video gives 1.0 and keeps
        // the view's default resize mode.
        if(ratio>=1.3){
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            player?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        }
        else {
            if (ratio <= 0.75) {
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            }
        }

        playerView.player = player


        playerView.setShowNextButton(false)
        playerView.setShowPreviousButton(false)
        // Passing true asks the player to manage audio focus itself.
        player?.setAudioAttributes(audioAttributes, true)
        if (dataSet[position].media_info != null) {
            // The stream is marked as M3U8 so ExoPlayer treats it as HLS.
            val mediaItem =
                MediaItem.Builder().setUri(dataSet[position].media_info?.hls_playback_url)
                    .setMimeType(MimeTypes.APPLICATION_M3U8).build()
            player!!.setMediaItem(mediaItem)
            // Prepared but not started here; playback begins when onViewAttachedToWindow calls
            // play() or the host calls playPlayer.
            player!!.prepare()
            player!!.repeatMode = Player.REPEAT_MODE_ONE
        }

    }

    /**
     * Only visible player views, meaning video items, are paused. The player is kept, so a later
     * attach can resume it.
     */
    override fun onViewDetachedFromWindow(holder: MyViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.playerView.isVisible) {
            println("height ${player?.videoFormat?.height}")
            holder.playerView.player?.pause()
            currentPlayerView = null
        }
    }

    override fun onViewAttachedToWindow(holder: MyViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.playerView.isVisible) {
            println("height ${player?.videoFormat?.height}")
            holder.playerView.player?.play()
            currentPlayerView = holder.playerView
        }
    }

    private fun gestureDetector(playerView: StyledPlayerView) {

        val gestureDetector = GestureDetector(context,
            object : GestureDetector.SimpleOnGestureListener() {
                // Returning true from onDown is what lets the detector go on to report the single
                // tap.
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                override fun onSingleTapUp(e: MotionEvent?): Boolean {

                    if (playerView.isVisible) {
                        // Toggles between pause and play. The !! throws if the view has no player
                        // attached.
                        if (playerView.player?.isPlaying!!) {
                            playerView.player?.pause()

                        } else {
                            playerView.player?.play()

                        }
                    }
                    return super.onSingleTapUp(e)
                }

                override fun onFling(
                    e1: MotionEvent,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    return false
                }
            })
        // Returning true consumes every touch, so the player view's own touch handling does not
        // run and taps only toggle playback.
        val onTouchListener: View.OnTouchListener = object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                gestureDetector.onTouchEvent(event)
                return true
            }
        }

        playerView.setOnTouchListener(onTouchListener)
        playerView.setOnTouchListener(onTouchListener)
    }

    /**
     * Ids are simply the positions.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder created for one position is never recycled
     * into a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
