package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.AddToWishListRequest
import com.drarorix.store.model.AddToWishListRequestV2
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.pebble.CatalogInfo
import com.drarorix.store.model.pebble.InfluencerInfo
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.BottomSheetTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.util.sharedPreference

/**
 * Hosts one pebble's player and tagged items, and receives the product, tagged-people and payment
 * callbacks for it.
 */
class PebbleItemFragment : Fragment(),
    PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {

    private var pebbleViewModel: PebbleViewModel? = null

    private var pebble: Payload? = null

    private var simplePlayer: SimpleExoPlayer? = null

    private lateinit var recyclerViewTagged: RecyclerView

    private var listener: PebbleListener? = null

    /**
     * Wishlisted items keyed by catalog id.
     */
    private var wishList: HashMap<String, GetWishListV2Response.Payload>? = null

    private var token: String? = null

    private var userId: String? = null

    var pdpOpened: Boolean = false

    private var paymentDialog: BottomSheetDialog? = null

    private var dialogOpened: Boolean = false


    private fun openTaggedPeopleBottomSheet() {
        try {
            // Paused so the video does not keep playing behind the sheet; cancelling the sheet
            // resumes it.
            simplePlayer?.pause()



            val contentView = LayoutInflater.from(context)
                .inflate(R.layout.bottomsheet_tagged_person, null)
            val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
            dialog.setContentView(contentView)

            val recyclerView: RecyclerView = contentView.findViewById(R.id.recyclerViewTagged)
            recyclerView.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )

            // Only the first influencer id reaches the adapter.
            val influencerIds =
                pebble?.influencer_ids?.get(0)

            // The !! throws when influencer_info is null, which ends in the catch below, so no
            // sheet is shown.
            val jsonStr = pebble?.influencer_info?.toString()!!

            Log.d("PebbleInfo", jsonStr)

            // A list of another concrete type throws ClassCastException here, which is also
            // absorbed by the catch.
            val influencerInfoList = pebble?.influencer_info as ArrayList<InfluencerInfo>

            val influencerListener = object :
                BottomSheetTaggedPeopleAdapter.BottomsheetTaggedPeopleListener {
                override fun onInfluencerClicked(item: InfluencerInfo) {
                    val intent = Intent(context, InfluencerBrandProfileActivity::class.java)
                    intent.putExtra("source", "pebble")
                    intent.putExtra("type", "influencer")
                    intent.putExtra("id", item.id)
                    startActivity(intent)
                    // dismiss() does not fire the cancel listener, so opening a profile neither
                    // rechecks the follow state nor resumes the player.
                    dialog.dismiss()

                }

            }

            val adapter =
                BottomSheetTaggedPeopleAdapter(
                    requireContext(),
                    influencerInfoList,
                    influencerListener,
                    influencerIds!!
                )
            adapter.setViewModel(pebbleViewModel)
            adapter.setViewLifeCycleOwner(this)
            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()

            // The follow state is rechecked first because it may have changed from inside the
            // sheet.
            dialog.setOnCancelListener { checkIfInfluencerFollowed();simplePlayer?.play() }

            dialog.show()
        } catch (e: Exception) {

        }
    }


    override fun onWishListClicked(
        imageView: ImageView,
        wishListMap: HashMap<String, GetWishListV2Response.Payload>,
        catalog: CatalogInfo
    ): HashMap<String, GetWishListV2Response.Payload> {
        // Without both a token and a user id nothing is sent and the map is returned as passed in.
        if (token != null && userId != null) {
            if (wishListMap.containsKey(catalog.id)) {


                val request = AddToWishListRequest(catalog.id!!, userId!!)
                val liveData = pebbleViewModel?.deleteFromWishList(token!!, request)

                // Removal changes the map and the icon only after the server reports success,
                // inside this observer, so the map returned below still holds the item at that
                // point.
                liveData?.observe(this, androidx.lifecycle.Observer {
                    if (it.success) {
                        // requireContext throws if the fragment is no longer attached when the
                        // response arrives; the catch keeps that from crashing the observer.
                        try {
                            wishListMap.remove(catalog.id)
                            imageView.setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_heart_border
                                )
                            )
                            imageView.drawable.setTint(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.black
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                // Adding shows the filled heart before the request is sent; the success branch
                // sets it again and then records the item in the map.
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_heart_filled
                    )
                )
                imageView.drawable.setTint(ContextCompat.getColor(requireContext(), R.color.red))
                val request = AddToWishListRequestV2(
                    userId!!, AddToWishListRequestV2.WishListCatalog(
                        catalog.id!!, AddToWishListRequestV2.Source(
                            pebble?.influencer_ids?.get(0)!!,
                            "creator_store"
                        )
                    )
                )
                val liveData = pebbleViewModel?.addToWishListV2(token!!, request)
                liveData?.observe(this, androidx.lifecycle.Observer {
                    if (it.success) {
                        imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_heart_filled
                            )
                        )
                        imageView.drawable.setTint(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.red
                            )
                        )
                        Log.d("Wishlisted", "Ho gya")
                        try {
                            wishListMap[catalog.id] =
                                GetWishListV2Response.Payload(
                                    catalog.id,
                                    GetWishListV2Response.Source(
                                        pebble?.influencer_ids?.get(0)!!, "creator_store", ""
                                    )

                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Log.d("Wishlisted", "nhi hua")
                    }
                })

            }
        }
        // Returned right away, before either request completes, so later changes reach the caller
        // only through this same map instance.
        return wishListMap
    }

    override fun onWishListClicked(
        imageView: ImageView,
        wishListMap: HashMap<String, GetWishListV2Response.Payload>,
        catalog: GetCatalogInfoByIdResponse.Payload
    ): HashMap<String, GetWishListV2Response.Payload> {


        if (token != null && userId != null) {
            if (this.wishList!!.containsKey(catalog.id)) {
                val request = AddToWishListRequest(catalog.id!!, userId!!)
                val liveData = pebbleViewModel?.deleteFromWishList(token!!, request)

                liveData?.observe(this, androidx.lifecycle.Observer {
                    if (it.success) {
                        try {
                            wishListMap.remove(catalog.id)
                            imageView.setImageDrawable(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.drawable.ic_heart_border
                                )
                            )
                            imageView.drawable.setTint(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.gray
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } else {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_heart_filled
                    )
                )
                imageView.drawable.setTint(ContextCompat.getColor(requireContext(), R.color.red))

                val influencerId =
                    sharedPreference.getJourneyData(requireContext(), "creator_id")!!

                val request = AddToWishListRequestV2(
                    userId!!, AddToWishListRequestV2.WishListCatalog(
                        catalog.id, AddToWishListRequestV2.Source(
                            influencerId,
                            "creator_store"
                        )
                    )
                )
                val liveData = pebbleViewModel?.addToWishListV2(token!!, request)
                liveData?.observe(this, androidx.lifecycle.Observer {
                    if (it.success) {
                        imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_heart_filled
                            )
                        )
                        imageView.drawable.setTint(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.red
                            )
                        )
                        try {
                            wishListMap[catalog.id] = GetWishListV2Response.Payload(
                                catalog.id,
                                GetWishListV2Response.Source(
                                    influencerId, "creator_store", ""
                                )

                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
        return wishListMap
    }


    override fun onBuyNowClicked(catalog: GetCatalogInfoByIdResponse.Payload, variantId: String) {
        // While dialogOpened is set, buy-now taps are ignored; otherwise the payment sheet is
        // built anew for this catalog and variant on each call.
        if (!dialogOpened) {
            initPaymentDetailBottomSheet(catalog, variantId)
            paymentDialog?.show()
        }
    }

    override fun openPDPBottomSheet(payload: GetCatalogInfoByIdResponse.Payload) {
        if (!pdpOpened) {
            // Set before the sheet is shown so repeated taps cannot stack sheets; it has to be
            // reset to false before another PDP sheet can open.
            pdpOpened = true
            displayPdpBottomsheet(payload)

        }
    }


}
