package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.drarorix.store.R
import com.drarorix.store.model.pebble.InfluencerInfo
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.util.PebbleUtil
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import `in`.juspay.services.HyperServices
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class PebbleItemFragment : Fragment(), PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {
    private var token: String? = null
    private var userId: String? = null
    private var pebble: Payload? = null
    private var textViewName: TextView? = null
    private var textViewWith: TextView? = null
    private var textViewFollow: TextView? = null
    private var textViewTime: TextView? = null
    private var imageView: RoundedImageView? = null
    private var playerView: StyledPlayerView? = null
    private var readMoreTv: TextView? = null
    private var recyclerViewTagged: RecyclerView? = null
    private var textViewCaption: TextView? = null
    private var textViewEye: TextView? = null
    internal var textViewLike: TextView? = null
    private var taggedProductLayout: LinearLayout? = null
    private var imageViewShare: ImageView? = null
    private var editBtn: ImageView? = null
    private var optionsBtn: ImageView? = null
    private var listOfImages: ArrayList<InfluencerInfo>? = null
    private var pebbleViewModel: PebbleViewModel? = null
    private var influencerList: MutableList<String> = ArrayList()
    private var liked: Boolean? = false //isLike state

    private val TAG = javaClass.simpleName
    private var hyperInstance: HyperServices? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        val args = this.arguments
        pebble = args?.getSerializable("pebble") as Payload?
        Log.d("PebbleItem", pebble?.influencer_ids?.toString()!!)
        token = sharedPreference.getToken(requireContext())
        userId = sharedPreference.getUserID(requireContext())

        val userProfile = args?.getBoolean("creatorProfile",
            false)

        Log.d("CurrentPebble",
            "onViewCreated: pebble id : ${pebble?.id}  ${pebble?.like_count}")
        // Defaulting to 0 lets the like toggle below add or subtract without the count turning
        // null.
        if (pebble?.like_count == null) {
            pebble?.like_count = 0
        }
        pebbleViewModel =
            ViewModelProvider(this).get(PebbleViewModel::class.java)
        updateWishlist()
        bindViews(view)
        hyperInstance = HyperServices(requireActivity())

        if (sharedPreference.getData(requireContext(), "influencer_id") != null && userProfile == true) {
            // The edit button appears only when opened from a creator profile and the first
            // influencer id equals the stored influencer_id.
            if (pebble?.influencer_ids?.get(0) ?: String == sharedPreference.getData(requireContext(),
                    "influencer_id")
            ) {
                editBtn?.visibility = View.VISIBLE
            }
        }

        // playerView must be non-null by now, or the !! throws.
        gestureDetector(playerView!!, pebble)
        setUpPlayer(playerView!!)
        getCreatorDetails()
        fadeOutPebbleContent()

        val createdAt = pebble?.created_at
        inputFormat.timeZone = TimeZone.getTimeZone("UTC")
        var date: Date? = null
        try {
            // The full UTC timestamp is tried first; if it fails, the date-only form is parsed
            // instead. created_at must be non-null for either to work.
            date = inputFormat.parse(createdAt!!)
        } catch (e: Exception) {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            date = inputFormat.parse(createdAt!!)
        }

        inputFormat.timeZone = TimeZone.getDefault()
        val formattedDate = inputFormat.format(date!!)
        val myDate = inputFormat.parse(formattedDate)

        val dateInMillis = myDate?.time!!
        // Resolution is one minute, so a pebble posted 30 seconds ago reads as "0 minutes ago"
        // rather than in seconds.
        val timeString = DateUtils.getRelativeTimeSpanString(
            dateInMillis,
            Calendar.getInstance().timeInMillis,
            DateUtils.MINUTE_IN_MILLIS
        ) as String

        textViewTime?.text = timeString // It returns the time span between the given date and current time
        textViewCaption?.text = pebble?.caption
        // lineCount is only known after layout, so the check waits for a posted callback.
        textViewCaption?.post {
            val lineCount = textViewCaption?.lineCount
            if (lineCount != null) {
                if (lineCount > 2) {
                    // More than 2 lines, show "more" button
                    readMoreTv?.visibility = View.VISIBLE
                } else {
                    // 2 lines or less, hide "more" button
                    readMoreTv?.visibility = View.GONE
                }
            }
        }
        readMoreTv?.setOnClickListener {
            val maxLines = textViewCaption?.maxLines
            if (maxLines != null) {
                // The collapsed state is recognised only by maxLines being exactly 2, so the
                // caption must start at 2 lines for the first tap to expand it.
                if (maxLines == 2) {
                    // Expand
                    textViewCaption?.maxLines = Integer.MAX_VALUE
                    textViewCaption?.ellipsize = null
                    readMoreTv?.text = "less"
                } else {
                    // Collapse
                    textViewCaption?.maxLines = 2
                    textViewCaption?.ellipsize = TextUtils.TruncateAt.END
                    readMoreTv?.text = "more"
                }
            }
        }

        try {
            if (textViewEye != null) {
                // A formatting failure for either count is logged and leaves the text as it was.
                val viewCount = if (pebble?.view_count != null) PebbleUtil().formatViews(pebble?.view_count!!) else "0"
                textViewEye?.text = viewCount
            }
            if (textViewLike != null) {
                val likeCount = if (pebble?.like_count != null) PebbleUtil().formatViews(pebble?.like_count!!) else "0"
                textViewLike?.text = likeCount
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // A missing like flag is treated the same as not liked.
        if (pebble?.is_liked_by_user == null) {
            textViewLike?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_heart_pebble,
                0,
                0
            )
            liked = false
        } else if (pebble?.is_liked_by_user == true) {
            textViewLike?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_heart_filled_pebble,
                0,
                0
            )
            liked = true
        } else {
            textViewLike?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_heart_pebble,
                0,
                0
            )
            liked = false
        }

        textViewLike?.setOnClickListener {
            // check creator profile or not
            if (userId == null) {
                showSignUpMenu()
                return@setOnClickListener
            } else {
                // The heart and count change before any request is sent. A tap from 10 likes shows
                // 11, and a second tap shows 10 again.
                liked = !liked!!
                Log.d(TAG, "onViewCreated: --- ${pebble?.like_count}")

                if (liked!!) {
                    // update your ui accordingly
                    textViewLike?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.ic_heart_filled_pebble,
                        0,
                        0
                    )
                    // Call API to like pebble
                    pebble?.like_count = pebble?.like_count?.plus(1)
                    textViewLike?.text = "${pebble?.like_count}"
                    pebbleViewModel?.likePebble(pebble?.id!!, pebble?.user?.id!!)
                } else {
                    // update your ui accordingly
                    // Call API to dislike pebble
                    textViewLike?.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        R.drawable.ic_heart_pebble,
                        0,
                        0
                    )
                    pebble?.like_count = pebble?.like_count?.minus(1)
                    textViewLike?.text = "${pebble?.like_count}"
                    // is_liked_by_user is never updated here, so it still holds the state at load.
                    // Pebbles liked at load are unliked; ones liked in this session are disliked.
                    if (pebble?.is_liked_by_user == true) {
                        pebbleViewModel?.unlikePebble(pebble?.id!!)
                    } else {
                        pebbleViewModel?.dislikePebble(pebble?.id!!, pebble?.user?.id!!)
                    }
                }
            }
        }

        checkIfInfluencerFollowed()

        if (pebble?.catalog_info == null) {
            taggedProductLayout?.visibility = View.GONE
        }
        taggedProductLayout?.setOnClickListener {
            // The layout is disabled to stop repeated taps from opening several sheets. Nothing
            // here enables it again.
            it.isEnabled = false
            val fetchPebbleBottomSheetFragment =
                ProtoPebbleProductBottomSheet(pebble!!,
                    this@PebbleItemFragment,
                    "")
            fetchPebbleBottomSheetFragment.show(childFragmentManager,
                "PebbleProductBottomSheet")
        }
        imageViewShare?.setOnClickListener {
            val distWidth = 600
            val distHeight = 600
            // The image is 600 x 600 at 4 bytes per pixel, about 1.44 MB before JPEG compression
            // at quality 0.
            val bitmap = Bitmap.createBitmap(distWidth, distHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            val uri = TemporaryStorage()
                .getUri(requireActivity()
                    .contentResolver,
                    bitmap,
                    Bitmap.CompressFormat.JPEG, 0)
            val shareImageFragment =
                ComingSoonFragment()
            val bundle = Bundle()
            bundle.putParcelable("uri", uri)
            shareImageFragment.arguments = bundle
            shareImageFragment.show(childFragmentManager,
                "shareImageFragment")
        }

        onPostView(pebble)

        listOfImages = ArrayList()

        if (pebble?.influencer_info != null) {
            for (value in pebble?.influencer_info?.indices!!) {
                // Entries without a profile image or name are left out of both the header and the
                // tagged row.
                if (pebble?.influencer_info?.get(value)?.profile_image?.src != null) {
                    if (pebble?.influencer_info?.get(value)?.name != null) {
                        Log.d("influencer__b",
                            "onViewCreated: ${pebble?.influencer_info?.get(value)?.id} ${pebble?.influencer_ids?.get(
                                0)}")
                        // The first entry of influencer_ids is taken as the creator. The creator
                        // fills the name and avatar, and every other entry goes to the tagged row.
                        if (pebble?.influencer_info?.get(value)?.id == pebble?.influencer_ids?.get(0)) {
                            textViewName?.text = pebble?.influencer_info?.get(value)?.name
                            Glide.with(requireContext())
                                .load(pebble?.influencer_info?.get(value)?.profile_image?.src)
                                .centerCrop()
                                .into(imageView!!)
                        } else {
                            listOfImages?.add(pebble?.influencer_info?.get(value)!!)
                        }
                        if (pebble?.influencer_info!!.size == 1) {     // only the creator is on the pebble, nobody else is tagged
                            textViewWith?.visibility = View.INVISIBLE
                        } else {
                            textViewWith?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // The tagged adapter is set up only after listOfImages has been filled.
            setupTaggedPeopleImageView(recyclerViewTagged!!)
            // The creator's name comes first, then every other influencer. Here name is forced
            // non-null, even for entries the loop above skipped.
            influencerList.add(textViewName?.text.toString())
            for (influencer in pebble?.influencer_info!!) {
                if (influencer.id != pebble?.influencer_ids?.get(0)) {
                    influencerList.add(influencer.name!!)
                }
            }
        }
        textViewName?.setOnClickListener {
        }

        // Like the log at the start, this throws if influencer_ids is null.
        Log.d("influencer_ids", pebble?.influencer_ids?.toString()!!)
        Log.d("influencer_info", pebble?.influencer_info?.map { it.id }.toString())

        imageView!!.setOnClickListener {
        }

        textViewFollow?.setOnClickListener {
        }

        editBtn?.setOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), EditCreatorProfile::class.java))
        }

        optionsBtn?.setOnClickListener {
        }

    }

}
