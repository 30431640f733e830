package com.drarorix.store.ui.activities.home.fragment.pebble

import android.animation.ObjectAnimator
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.drarorix.store.R
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.editUploadedPebble.EditUploadedPebbleActivity
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.util.PebbleUtil
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import java.io.Serializable

class PebbleItemFragment : Fragment(), PebbleTaggedProductAdapter.OnOptionSelectedListener, PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener,
    LorsaLixPaymentListner {
    private var editBtn: ImageView? = null
    private var imageView: RoundedImageView? = null
    private var imageViewDoubleTap: ImageView? = null
    private var imageViewShare: ImageView? = null
    private var optionsBtn: ImageView? = null
    private var pebble: Payload? = null
    private var pebbleViewModel: PebbleViewModel? = null
    private var playerView: StyledPlayerView? = null
    private var readMoreTv: TextView? = null
    private var recyclerViewTagged: RecyclerView? = null
    var scrollUpImageView: ImageView? = null
    private var scrollUpTextView: TextView? = null
    private var taggedProductBtn: ImageView? = null
    private var taggedProductLayout: LinearLayout? = null
    private var taggedProductOpened: Boolean = false
    private var taggedProductTv: TextView? = null
    private var textViewCaption: TextView? = null
    private var textViewEye: TextView? = null
    private var textViewFollow: TextView? = null
    var textViewLike: TextView? = null
    private var textViewName: TextView? = null
    private var textViewTime: TextView? = null
    private var textViewWith: TextView? = null
    private var thumbnailImageView: ImageView? = null
    private var token: String? = null

    private var liked: Boolean? = false

    /**
     * lineCount is only meaningful once the caption has been laid out. Two lines or fewer hides
     * the toggle as INVISIBLE, which keeps its space, and longer captions are clamped to two
     * lines.
     */
    private fun onViewCreatedLambda1(fragment: PebbleItemFragment) {
        if (fragment.textViewCaption!!.lineCount <= 2) {
            fragment.readMoreTv?.visibility = View.INVISIBLE
        } else {
            fragment.readMoreTv?.visibility = View.VISIBLE
            fragment.textViewCaption?.maxLines = 2

        }
    }

    private fun onViewCreatedLambda2(fragment: PebbleItemFragment, view: View) {
        // The toggle's own label holds the expanded or collapsed state, so the label strings set
        // here must match this comparison exactly. Expanding animates maxLines up to 100 over 500
        // ms; collapsing returns it to 2 over 300 ms.
        if(fragment.readMoreTv?.text =="Read more") {
            val animation = ObjectAnimator.ofInt(fragment.textViewCaption, "maxLines", 100)
            animation.duration = 500
            animation.start()
            fragment.readMoreTv?.text = "Less"

        } else {
            val animation = ObjectAnimator.ofInt(fragment.textViewCaption, "maxLines", 2)
            animation.duration = 300
            animation.start()
            fragment.readMoreTv?.text = "Read more"
        }
    }

    private fun onViewCreatedLambda3(fragment: PebbleItemFragment, view: View) {
        try {
            // Without a token the login sheet opens and nothing changes. If reading the token
            // throws, the tap is ignored silently.
            if (sharedPreference.getToken(fragment.requireContext()) == null) {
                fragment.displayLoginBottomSheet()
                return
            }
        } catch(e: Exception) {
            return
        }
        // liked must be non-null here. The icon and count change before the request is sent, and
        // onLikePebble is called in both branches, so the same call serves as like and unlike.
        if (fragment.liked!!) {
            fragment.liked = false
            fragment.textViewLike?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_heart_pebble, 0, 0)
            try {
                // A missing like_count is caught and skipped, leaving the old text, but the like
                // request is still sent below.
                fragment.pebble?.like_count = fragment.pebble?.like_count?.minus(1)
                fragment.textViewLike?.text = PebbleUtil().formatViews(fragment.pebble?.like_count!!)
            } catch (e: Exception) {
            }
            fragment.onLikePebble(fragment.pebble)
        } else {
            fragment.liked = true
            fragment.textViewLike?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_heart_filled_pebble, 0, 0)
            try {
                fragment.pebble?.like_count = fragment.pebble?.like_count?.plus(1)
                fragment.textViewLike?.text = PebbleUtil().formatViews(fragment.pebble?.like_count!!)
            } catch (e: Exception) {
            }
            fragment.onLikePebble(fragment.pebble)
        }
    }

    private fun onViewCreatedLambda4(fragment: PebbleItemFragment, view: View) {
        // The flag stops a second tap opening another sheet. It is cleared straight away only when
        // there is no catalog_info to show; after a sheet opens it stays true here.
        if (fragment.taggedProductOpened != true) {
            fragment.taggedProductOpened = true

            if (fragment.pebble?.catalog_info != null) {
                fragment.openTaggedProductBottomSheet(fragment.pebble!!)
            } else {
                fragment.taggedProductOpened = false
            }
        }
    }

    private fun onViewCreatedLambda5(fragment: PebbleItemFragment, view: View) {
        fragment.onShareClicked(fragment.pebble)
    }

    private fun onViewCreatedLambda6(fragment: PebbleItemFragment, view: View) {
        val intent = Intent(fragment.requireContext(), InfluencerBrandProfileActivity::class.java)
        intent.putExtra("source", "pebble")
        intent.putExtra("type", "influencer")
        // Only the first influencer id is used. If influencer_ids is null the extra is put as
        // null, but an empty list throws.
        intent.putExtra("id", fragment.pebble?.influencer_ids?.get(0))
        fragment.startActivity(intent)
    }

    private fun onViewCreatedLambda8(fragment: PebbleItemFragment, view: View) {
        val intent = Intent(fragment.requireContext(), InfluencerBrandProfileActivity::class.java)
        intent.putExtra("source", "pebble")
        intent.putExtra("type", "influencer")
        intent.putExtra("id", fragment.pebble?.influencer_ids?.get(0))
        fragment.startActivity(intent)
    }

    private fun onViewCreatedLambda11(fragment: PebbleItemFragment, view: View) {
        // The button is disabled first so repeat taps cannot send duplicate requests. It is
        // re-enabled only on a successful response, so a missing token, a missing stored id or a
        // failed call leaves it disabled.
        fragment.textViewFollow?.isEnabled = false
        if (fragment.token == null) {
            fragment.displayLoginBottomSheet()
            return
        }
        val id: String? = sharedPreference.getData(fragment.requireContext(), "id")
        val text = fragment.textViewFollow?.text
        // The button label decides whether this is a follow or an unfollow, so it must stay in
        // step with checkIfInfluencerFollowed.
        if (text == "Follow") {
            if (id != null) {
                val influencerId: PostFollowRequest = PostFollowRequest(id, fragment.pebble?.influencer_ids?.get(0)!!)
                fragment.pebbleViewModel!!.followInfluencer(fragment.token!!, influencerId)
                    .observe(fragment.viewLifecycleOwner) { response: PostFollowResponse ->
                        if (response.success == true) {
                            // The request targets the first influencer id, but the followed flag
                            // is written to the last influencer_info entry. The two match only
                            // when there is a single influencer.
                            fragment.pebble?.influencer_info?.get(fragment.pebble?.influencer_info?.size!! - 1)?.set_followed_by_user(
                                true
                            )
                            fragment.textViewFollow?.text = "Following"
                            fragment.textViewFollow?.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.white))
                            fragment.textViewFollow?.background = ContextCompat.getDrawable(
                                fragment.requireContext(),
                                R.drawable.rectangle_curved_border_6
                            )
                            // An orange tint marks the followed style; clearing the tint to null
                            // below marks the unfollowed one.
                            fragment.textViewFollow?.backgroundTintList =
                                ContextCompat.getColorStateList(fragment.requireContext(), R.color.orange)
                            fragment.textViewFollow?.isEnabled = true
                        }
                    }
            }
        } else if (text == "Following") {
            val influencerId: PostFollowRequest = PostFollowRequest(id!!, fragment.pebble?.influencer_ids?.get(0)!!)
            fragment.pebbleViewModel?.unfollowInfluencer(fragment.token!!, influencerId)
                ?.observe(fragment.viewLifecycleOwner) { response: PostFollowResponse ->
                    if (response.success == true) {
                        fragment.pebble?.influencer_info?.get(fragment.pebble?.influencer_info?.size!! - 1)?.set_followed_by_user(
                            false
                        )
                        fragment.textViewFollow?.text = "Follow"
                        fragment.textViewFollow?.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.white))
                        fragment.textViewFollow?.background = ContextCompat.getDrawable(
                            fragment.requireContext(),
                            R.drawable.rectangle_curved_border_6
                        )
                        fragment.textViewFollow?.backgroundTintList = null
                        fragment.textViewFollow?.isEnabled = true
                    }
                }
        }
    }

    private fun onViewCreatedLambda12(fragment: PebbleItemFragment, view: View) {
        val intent = Intent(fragment.requireContext(), EditUploadedPebbleActivity::class.java)
        // The whole pebble goes to the edit screen as one Serializable extra under "pebble_info".
        intent.putExtra("pebble_info", fragment.pebble as Serializable?)
        fragment.startActivity(intent)
    }

    private fun onViewCreatedLambda13(fragment: PebbleItemFragment, view: View) {
        fragment.displayPebbleOptionsBottomSheet()
    }

    private fun bindViews(view: View) {
        playerView = view.findViewById(R.id.exoplayer)
        textViewEye = view.findViewById(R.id.textViewEye)
        // The view count and the edit button are always hidden when views are bound.
        textViewEye?.visibility = View.GONE
        textViewLike = view.findViewById(R.id.textViewHeart)
        textViewName = view.findViewById(R.id.textViewName)
        textViewTime = view.findViewById(R.id.textViewTime)
        textViewWith = view.findViewById(R.id.tv_with)
        textViewCaption = view.findViewById(R.id.textViewCaption)
        recyclerViewTagged = view.findViewById(R.id.recyclerViewTagged)
        imageView = view.findViewById<RoundedImageView>(R.id.imageView)
        taggedProductBtn = view.findViewById(R.id.imageViewProduct)
        imageViewShare = view.findViewById(R.id.imageViewShare)
        readMoreTv = view.findViewById(R.id.readMore)
        imageViewDoubleTap = view.findViewById(R.id.imageViewDoubleTap)
        scrollUpImageView = view.findViewById(R.id.swipe_up_image)
        scrollUpTextView = view.findViewById(R.id.swipe_up_tv)
        textViewFollow = view.findViewById(R.id.textViewFollow)
        thumbnailImageView = view.findViewById(R.id.video_thumbnail)
        taggedProductLayout = view.findViewById(R.id.taggedProductLayout)
        taggedProductTv = view.findViewById(R.id.taggedProductTv)

        editBtn = view.findViewById(R.id.imageViewEdit)
        editBtn?.visibility = View.GONE
        optionsBtn = view.findViewById(R.id.imageViewOptions)
    }

    private fun getCreatorDetails() {
        // The lookup passes a null token, so it works for signed-out users. Creator username and
        // id are stored as journey data only when the response reports success.
        val influencerDetails = pebbleViewModel?.getInfluencerInfo(pebble?.influencer_ids?.get(0)!!, null)
        influencerDetails?.observe(viewLifecycleOwner) { response ->
            if (response.success == true) {
                sharedPreference.setJourneyData(requireContext(), "creator_username", response.payload?.username)
                sharedPreference.setJourneyData(requireContext(), "creator_id", response.payload?.id)
            }
        }
    }

    private fun checkIfInfluencerFollowed() {
        // The follow button stays disabled until the follow status arrives. With no token it is
        // never re-enabled here.
        textViewFollow?.isEnabled = false
        try {
            if (token != null) {
                val influencer = pebbleViewModel?.getInfluencerInfo(pebble?.influencer_ids!!.get(0), token!!)
                influencer?.observe(viewLifecycleOwner,
                    Observer { response ->
                        if (response.payload?.is_followed_by_user!!) {
                            textViewFollow?.text = "Following"
                            textViewFollow?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                            textViewFollow?.background = ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.rectangle_curved_border_6
                            )
                            textViewFollow!!.backgroundTintList =
                                ContextCompat.getColorStateList(requireContext(), R.color.orange)
                            textViewFollow?.isEnabled = true
                        } else {
                            textViewFollow?.text = "Follow"
                            textViewFollow?.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                            textViewFollow?.background = ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.rectangle_curved_border_6
                            )
                            textViewFollow!!.backgroundTintList = null
                            textViewFollow?.isEnabled = true
                        }
                    })
            }
        } catch (e: Exception) {
            // An exception thrown while starting the lookup is only logged, and the button stays
            // disabled.
            e.printStackTrace()
        }
    }
}
