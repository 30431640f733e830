package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.drarorix.store.model.AddToCartRequestBody
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.model.cod.ExpressCODCheckoutBody
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.deliveryAddress.DeliveryAddressActivity
import com.drarorix.store.ui.activities.expressCheckout.ExpressCheckoutViewModel
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.userDetails.ProfileDetailsActivity
import com.drarorix.store.util.LoadingButton
import java.util.ArrayList
import java.util.Locale

class PebbleItemFragment: Fragment(), PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {

    private lateinit var checkoutBtn: Button
    private var pebble: Payload? = null

    /**
     * The string "null", not Kotlin null, marks an unset payment method; the checkout checks
     * compare against that literal. contact and email use the same convention.
     */
    private var paymentMethod: String = "null"

    private var addId: String? = null
    private lateinit var addressTv: TextView
    /**
     * These lateinit fields must be assigned before initPaymentDetailBottomSheet runs, because
     * reading an unassigned lateinit property throws instead of returning null.
     */
    private lateinit var addressName: String
    private lateinit var line1: String
    private var line2: String? = null
    private lateinit var plainAddress: String
    private lateinit var city: String
    private lateinit var district: String
    private lateinit var postalCode: String
    private var stateIso: String? = null
    private lateinit var stateName: String
    private var requestId: String = ""
    private var appliedCouponCode: String? = null
    /**
     * codEligible and codAvailable both default to false, so COD checkout is refused until both
     * are set to true.
     */
    private var codEligible: Boolean = false

    private var codAvailable = false
    private var userId: String? = null
    private var token: String? = null

    private var contact: String = "null"
    private var email: String = "null"
    private var phoneNo: String? = null
    private var userNameTv: TextView? = null
    private var detailEdited: Boolean = false

    private var address: GetAddressResponse.Payload? = null

    private val itemList = ArrayList<ExpressCheckoutRequest.Item>()
    private val items1 = ArrayList<ExpressCODCheckoutBody.Item>()

    /**
     * The launcher is registered in a property initializer, so registration happens when the
     * fragment is constructed, before it is started. The result callback is empty, so whatever
     * DeliveryAddressActivity returns is not handled here.
     */
    private val addressResultListener: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    // Validates the selected address, payment method and user details, then starts
    // either a COD or an express checkout request.
    private fun initPaymentDetailBottomSheet(
        payload: GetCatalogInfoByIdResponse.Payload,
        variantId: String,
        view: View,
        pos: Int,
        option: View,
    ) {
        // Handle the checkout button click
        LoadingButton.showProgress(checkoutBtn, "Checkout")
        // The button is made unclickable so repeated taps cannot start a second request while
        // validation or the network call is running.
        checkoutBtn.isClickable = false

        // Validate the user, payment method, and required parameters
        if (userId != null) {
            // The checks run in a fixed order: user, payment method, address id, receiver name,
            // phone, state, email, user name, then contact. The first one that fails decides which
            // message or screen the user sees.
            if (paymentMethod != "null") {
                // An address id can arrive as the literal string "null", so both forms count as
                // missing.
                if (addId != null && addId != "null") {
                    // A receiver name of "home" or "work", compared case-insensitively, is a label
                    // rather than a person's name. It is treated like a missing name, and the user
                    // is sent to edit the address.
                    if (addressName.lowercase(Locale.getDefault()) != "home" && addressName.lowercase(Locale.getDefault()) != "work" && addressName != "null") {
                        // district, line1 and city are non-null lateinit Strings, so of these
                        // checks only phoneNo can fail.
                        if (phoneNo != null && district != null && line1 != null && city != null) {
                            if (stateIso != null && stateName != null) {
                                if (email != "null" && email.isNotEmpty()) {
                                    // An empty user name shown on screen sends the user to
                                    // ProfileDetailsActivity to fill in their details, and no
                                    // order is placed.
                                    if (userNameTv?.text?.length == 0) {
                                        startActivity(Intent(requireContext(), ProfileDetailsActivity::class.java))
                                        detailEdited = true
                                        LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                        checkoutBtn.isClickable = true
                                    } else {
                                        if (contact != "null") {
                                            // itemList is a field and is appended to, not
                                            // replaced, on each call that reaches this point. Each
                                            // item has quantity 1. Its source is the pebble's
                                            // first influencer id, or null when the pebble or its
                                            // influencer_ids is null.
                                            itemList.add(
                                                ExpressCheckoutRequest.Item(
                                                    payload.id,
                                                    1,
                                                    variantId,
                                                    pebble?.influencer_ids?.get(0)?.let { AddToCartRequestBody.Source(it, "express_checkout") }
                                                )
                                            )

                                            if (addId != null && userId != null && payload.id != null) {
                                                // Any payment method other than "cod" goes through
                                                // the express checkout request.
                                                when (paymentMethod) {
                                                    "cod" -> {
                                                        LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                                        val viewModel =
                                                            ViewModelProvider(this).get(
                                                                ExpressCheckoutViewModel::class.java
                                                            )

                                                        // COD needs both flags to be true. The brand must
                                                        // support it (codAvailable), and the user must be
                                                        // eligible for it (codEligible).
                                                        if (codEligible && codAvailable) {
                                                            // The COD body always sets useWallet to true, uses
                                                            // the pebble id as the reference, and sends items1
                                                            // rather than itemList. The !! on pebble?.id throws
                                                            // if no pebble is set.
                                                            val header = ExpressCODCheckoutBody(
                                                                appliedCouponCode = appliedCouponCode,
                                                                useWallet = true,
                                                                requestId = requestId,
                                                                userId = userId!!,
                                                                orderTpe = "pebble",
                                                                reference = pebble?.id!!,
                                                                address = ExpressCODCheckoutBody.Address(
                                                                    id = addId!!,
                                                                    name = addressName,
                                                                    phoneNo = ExpressCODCheckoutBody.PhoneNo(
                                                                        countryCode = "+91",
                                                                        phoneNo = phoneNo!!
                                                                    ),
                                                                    line1 = line1,
                                                                    district = district,
                                                                    city =  city,
                                                                    state = ExpressCODCheckoutBody.State(
                                                                        stateIso = stateIso!!
                                                                    ),
                                                                    postalCode = postalCode,
                                                                    plainAddress = plainAddress
                                                                ),
                                                                items = items1
                                                            )
                                                            Log.d("Checkout", header.toString())

                                                            // The observer is tied to viewLifecycleOwner, so
                                                            // responses that arrive after the view is destroyed
                                                            // are not delivered. On success the fragment pops
                                                            // itself off the navigation back stack.
                                                            viewModel.codCheckout(token!!, header).observe(viewLifecycleOwner, Observer { codCheckoutResponse ->
                                                                if (codCheckoutResponse.success) {
                                                                    Toast.makeText(activity, "Success! Order in processing", Toast.LENGTH_SHORT).show()
                                                                    Navigation.findNavController(requireView()).popBackStack()
                                                                } else {
                                                                    Toast.makeText(activity, "Order Failed", Toast.LENGTH_SHORT).show()

                                                                }
                                                            })
                                                        } else {
                                                            LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                                            checkoutBtn.isClickable = true
                                                            // If both flags are false, the brand message wins
                                                            // because codAvailable is checked first.
                                                            if (!codAvailable) {
                                                                Toast.makeText(requireContext(), "Sorry! " +
                                                                        "Cash on delivery is not supported by ${payload.brand_info.name}." +
                                                                        " Please, use the other payment methods", Toast.LENGTH_SHORT).show()

                                                            } else if (!codEligible) {
                                                                Toast.makeText(requireContext(), "Cash on Delivery is not available due to high Return to Origin/" +
                                                                        "Cancellation of Orders. Please, use the other payment methods.", Toast.LENGTH_SHORT).show()
                                                            }
                                                        }
                                                    }
                                                    else -> {
                                                        val viewModel =
                                                            ViewModelProvider(this).get(
                                                                ExpressCheckoutViewModel::class.java
                                                            )
                                                        // Unlike the COD body, this request includes line2
                                                        // and stateName. It takes plainAddress from the text
                                                        // currently shown in addressTv rather than from the
                                                        // plainAddress field. Both request types send the
                                                        // phone number with the fixed country code "+91".
                                                        viewModel.expressCheckout(
                                                            token!!, ExpressCheckoutRequest(
                                                                address = ExpressCheckoutRequest.Address(
                                                                    city = city,
                                                                    name = addressName,
                                                                    district = district,
                                                                    id = addId!!,
                                                                    line1 = line1,
                                                                    line2 = line2,
                                                                    phoneNo = ExpressCheckoutRequest.PhoneNo(
                                                                        phoneNo = phoneNo!!,
                                                                        countryCode = "+91"
                                                                    ),
                                                                    plainAddress = addressTv.text.toString(),
                                                                    postalCode = postalCode,
                                                                    state = ExpressCheckoutRequest.State(
                                                                        stateIso = stateIso!!,
                                                                        stateName = stateName
                                                                    )
                                                                ),
                                                                items = itemList,
                                                                userId = userId!!,
                                                                appliedCouponCode = appliedCouponCode
                                                            )
                                                        ).observe(viewLifecycleOwner, Observer {
                                                            // Only a failed response is handled here: it
                                                            // restores the button and shows an error.
                                                            if (!it.success) {
                                                                checkoutBtn.isClickable = true
                                                                LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                                                Toast.makeText(
                                                                    requireContext(),
                                                                    "Error! Un-able to place order",
                                                                    Toast.LENGTH_SHORT
                                                                )
                                                                    .show()
                                                            }
                                                        })
                                                    }
                                                }
                                            }
                                        } else {
                                            // A missing contact also sends the user to
                                            // ProfileDetailsActivity and sets detailEdited.
                                            startActivity(
                                                Intent(
                                                    requireContext(),
                                                    ProfileDetailsActivity::class.java
                                                )
                                            )
                                            detailEdited = true
                                            LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                            checkoutBtn.isClickable = true
                                        }
                                    }
                                } else {
                                    // A missing email, or the literal "null", leads to the same
                                    // profile screen as a missing name or contact.
                                    startActivity(
                                        Intent(
                                            requireContext(), ProfileDetailsActivity::class.java
                                        )
                                    )
                                    detailEdited = true
                                    LoadingButton.hideProgress(checkoutBtn, "Checkout")
                                    checkoutBtn.isClickable = true
                                }
                            } else {
                                LoadingButton.hideProgress(checkoutBtn, "Checkout")
                            }
                        } else {
                            LoadingButton.hideProgress(checkoutBtn, "Checkout")
                        }
                    } else {
                        Toast.makeText(
                            requireContext(),
                            "Please add a receiver name in the shipping address",
                            Toast.LENGTH_SHORT
                        ).show()
                        LoadingButton.hideProgress(checkoutBtn, "Checkout")
                        // The current address id, when present, is passed as "address_id" so
                        // DeliveryAddressActivity opens on the address being used.
                        val intent = Intent(requireContext(), DeliveryAddressActivity::class.java)
                        addId?.let {
                            intent.putExtra("address_id", it)
                        }
                        checkoutBtn.isClickable = true
                        LoadingButton.hideProgress(checkoutBtn, "Checkout")
                        // Launch the activity for result when selecting an address
                        addressResultListener.launch(intent)
                    }
                } else {
                    Toast.makeText(requireContext(), "Please select a valid address", Toast.LENGTH_LONG)
                        .show()
                    LoadingButton.hideProgress(checkoutBtn, "Checkout")
                    checkoutBtn.isClickable = true
                    LoadingButton.hideProgress(checkoutBtn, "Checkout")
                }
            } else {
                Toast.makeText(requireContext(), "Please select a payment method", Toast.LENGTH_LONG)
                    .show()
                LoadingButton.hideProgress(checkoutBtn, "Checkout")
                checkoutBtn.isClickable = true
                LoadingButton.hideProgress(checkoutBtn, "Checkout")
            }
        } else {
            // Without a userId the button is restored and no message is shown.
            LoadingButton.hideProgress(checkoutBtn, "Checkout")
            checkoutBtn.isClickable = true
            LoadingButton.hideProgress(checkoutBtn, "Checkout")
        }
    }

}
