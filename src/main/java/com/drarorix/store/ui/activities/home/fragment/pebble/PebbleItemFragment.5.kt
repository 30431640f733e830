package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.PostLikeResponse
import com.drarorix.store.model.pebble.CatalogInfo
import com.drarorix.store.model.pebble.InfluencerInfo
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.productDetails.ProductDetailsViewModel
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.Header
import com.drarorix.store.util.OverlapDecoration
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView

class PebbleItemFragment: Fragment(),
    PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener,
    LorsaLixPaymentListner {

    private var dialog: BottomSheetDialog?=null
    var imageViewShare: ImageView?=null
    private var textViewName : TextView?=null
    private var textViewCaption : TextView?=null
    internal var textViewLike: TextView?=null
    var textViewEye: TextView?=null
    private var readMoreTv:TextView?=null
    private var textViewTime : TextView?=null
    private var textViewFollow: TextView?=null
    private var textViewWith: TextView? = null
    private var imageView : RoundedImageView?=null
    private var pebble: Payload?=null
    private var playerView: StyledPlayerView? = null
    private var simplePlayer: SimpleExoPlayer? = null
    private var indicator: RecyclerView?=null
    private var header: Header?=null
    private var recyclerViewTagged: RecyclerView? = null
    private lateinit var pebbleTaggedPeopleAdapter: PebbleTaggedPeopleAdapter
    private var taggedProductLayout: LinearLayout? = null
    private var taggedProductTv: TextView? = null
    private var pebbleTaggedProductAdapter: PebbleTaggedProductAdapter? = null
    private lateinit var checkoutBtn: Button
    private var detailEdited = false
    private var taggedProductOpened = false
    private var paymentDialog: BottomSheetDialog? = null
    var userNameTv: TextView? = null
    var userInfoTv: TextView? = null
    var editBtn: ImageView? = null
    var optionsBtn: ImageView? = null
    private var listener: PebbleListener? = null

    private var listOfImages: ArrayList<InfluencerInfo>? = null

    /**
     * Stays null until a post-view response arrives, which sets it to false.
     */
    private var canPostView: Boolean? = null

    private var wishList: HashMap<String, GetWishListV2Response.Payload>? = null

    /**
     * The string "null" is the sentinel for "no value": toString() on a null result yields it, and
     * the contact line built in onResume checks for it.
     */
    private var contact = "null"
    private var email = "null"



    private fun onPostViewResponse(response: PostLikeResponse) {
        canPostView = false
    }

    fun fadeOutPebbleContent() {
        try {
            // The try covers only the posting; the block runs 6000 ms later on the main thread,
            // outside it.
            Handler(Looper.getMainLooper())
                .postDelayed({
                    indicator?.let {
                        AnimationUtil.fadeOutPebbleContent(it)
                    }
                    header?.let {
                        AnimationUtil.fadeOutPebbleContent(it)
                    }
                    // The tagged-product pill widens and shows its label only when the pebble has
                    // catalog info.
                    if (pebble?.catalog_info != null) {
                        AnimationUtil.expandWidth(
                            taggedProductLayout!!,
                            500,
                            350
                        )
                        taggedProductTv!!.visibility = View.VISIBLE
                        AnimationUtil.fadeInPebbleContent(
                            taggedProductTv!!
                        )
                    }

                    // Every view here is asserted non-null, so all must be bound before the
                    // delayed block runs.
                    AnimationUtil.fadeOutPebbleContent(
                        textViewName!!,
                        textViewCaption!!,
                        textViewWith!!,
                        recyclerViewTagged!!,
                        textViewTime!!,
                        imageView!!,
                        imageViewShare!!,
                        textViewLike!!,
                        textViewEye!!,
                        readMoreTv!!,
                        textViewFollow!!,
                        editBtn!!,
                        optionsBtn!!
                    )
                }, 6000)
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Inverse of fadeOutPebbleContent; the same views must be bound.
     */
    fun fadeInPebbleContent() {
        AnimationUtil.fadeInPebbleContent(
            textViewName!!,
            textViewCaption!!,
            textViewWith!!,
            recyclerViewTagged!!,
            textViewTime!!,
            imageView!!,
            imageViewShare!!,
            textViewLike!!,
            textViewEye!!,
            readMoreTv!!,
            textViewFollow!!,
            editBtn!!,
            optionsBtn!!
        )
        indicator?.let {
            AnimationUtil.fadeInPebbleContent(it)
        }
        if (pebble?.catalog_info != null) {
            // Alpha goes back to 0 so the next fade-in of the label starts from transparent.
            taggedProductTv!!.visibility = View.GONE
            taggedProductTv!!.alpha = 0f
            AnimationUtil.collapseWidth(
                taggedProductLayout!!,
                300,
                150
            )
        }
        header?.let {
            AnimationUtil.fadeInPebbleContent(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // onStop releases and nulls the player, so it is rebuilt on each return to the foreground.
        if (simplePlayer == null) {
            setUpPlayer(playerView!!)
        }
        simplePlayer?.play()

        // Content shows at once on every resume, then fades out 6 s later.
        fadeInPebbleContent()
        fadeOutPebbleContent()
        checkIfInfluencerFollowed()

        if (pebble?.catalog_info == null) {
            taggedProductLayout?.visibility = View.GONE
        }

        // A non-null paymentDialog means checkout was opened earlier: refresh address and
        // eligibility, and keep the video paused.
        if (paymentDialog != null) {
            getAddress_2()
            // Fails fast if the checkout button was never bound
            checkoutBtn
            checkEligibility()
            simplePlayer?.pause()
            // After a details edit, email and phone are reread so the checkout header shows the
            // new values.
            if (detailEdited) {
                email = sharedPreference.getData(requireContext(), "email").toString()
                contact = sharedPreference.getData(requireContext(), "phone_no").toString()

                val preferences: SharedPreferences = requireContext()
                    .getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                if (preferences.getString("full_name", null) != null) userNameTv?.text =
                    preferences.getString("full_name", null)
                var testString = ""
                if (email != "null") testString = "$email\n"
                if (preferences.getString("phone_no", null) != null) testString += preferences.getString("phone_no", "")
                userInfoTv?.text = testString
            }

        }
    }

    override fun onStop() {
        super.onStop()
        // Released here and rebuilt in onResume.
        simplePlayer?.release()
        simplePlayer = null

    }

    private fun setupTaggedPeopleImageView(recyclerViewTagged: RecyclerView) {

        recyclerViewTagged.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        try {
            // A null list throws here; the catch leaves the lateinit adapter unassigned.
            pebbleTaggedPeopleAdapter = PebbleTaggedPeopleAdapter(requireContext(), listOfImages!!,this)

            recyclerViewTagged.adapter = pebbleTaggedPeopleAdapter

            // The second argument is capped at 3: five tagged people give 3, two give 2.
            if (listOfImages?.size!! > 3)
                recyclerViewTagged.addItemDecoration(
                    OverlapDecoration(-50, 3, false, true)
                )
            else
                recyclerViewTagged.addItemDecoration(
                    OverlapDecoration(-50, listOfImages?.size!!, false, true)
                )

        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun openTaggedProductBottomSheet(payload: Payload) {
        try {
            // Set before the sheet is built. Only cancelling the sheet clears it.
            taggedProductOpened = true
            val inflater = LayoutInflater.from(requireContext())
            val v2: View = inflater.inflate(R.layout.bottomsheet_tagged_products, null)
            dialog = context?.let { BottomSheetDialog(it, R.style.BottomSheetDialogTheme) }


            dialog?.let {
                dialog?.setContentView(v2)

            }

            val taggedProductRecyclerView =
                v2.findViewById<View>(R.id.tagged_products_rv) as RecyclerView
            taggedProductRecyclerView.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            pebbleTaggedProductAdapter =
                PebbleTaggedProductAdapter(requireContext(), payload.catalog_info as ArrayList<CatalogInfo>, this)

            pebbleTaggedProductAdapter?.setViewModel(ViewModelProvider(this)[ProductDetailsViewModel::class.java])
            pebbleTaggedProductAdapter?.setBrandViewModel(ViewModelProvider(this)[InfluencerBrandViewModel::class.java])
            pebbleTaggedProductAdapter?.setViewOwner(this)
            // The creator id is the first influencer id. It is null if the list is null; an empty
            // list throws into the catch.
            pebbleTaggedProductAdapter?.setCreatorId(pebble?.influencer_ids?.get(0))

            taggedProductRecyclerView.adapter = pebbleTaggedProductAdapter

            pebbleTaggedProductAdapter?.setWishListMap(wishList)


            // The video stays paused while the sheet is open; cancelling resumes it.
            simplePlayer?.pause()

            dialog!!.setOnCancelListener {
                simplePlayer?.play()
                taggedProductOpened = false

            }

            dialog!!.show()

        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
