package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.gson.Gson
import com.drarorix.store.R
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityBody
import com.drarorix.store.ui.activities.expressCheckout.ExpressCheckoutViewModel
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.paymentStatus.PaymentFailedActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentSuccessfullActivity
import com.drarorix.store.util.sharedPreference
import `in`.juspay.hypersdk.data.JuspayResponseHandler
import `in`.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter
import `in`.juspay.services.HyperServices
import java.util.UUID
import org.json.JSONObject

class PebbleItemFragment : Fragment(), PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {

    private lateinit var hyperInstance: HyperServices

    private var address: GetAddressResponse.Payload? = null

    private var addressEdited: Boolean = true

    private lateinit var addressName: String
    private lateinit var plainAddress: String
    private var addId: String? = null
    private var phoneNo: String? = null
    private lateinit var city: String
    private lateinit var line1: String
    private var line2: String? = null
    private lateinit var district: String
    private lateinit var postalCode: String
    private var stateIso: String? = null
    private lateinit var stateName: String

    private var codAvailable: Boolean = false
    private var codEligible: Boolean = false
    private var requestId: String = ""
    private var paymentMethod: String = "null"

    private var token: String? = null

    private lateinit var addressTv: TextView
    private lateinit var checkoutBtn: Button
    private val items = ArrayList<ExpressCheckoutEligibilityBody.Item>()
    private var userId: String? = null

    // Highlights the dot at the given position and resets all other dots.
    fun setCurrentIndicator(position: Int, productViewPagerIndicator: LinearLayout?) {
        // The indicator must not be null and every child must be an ImageView. A position outside
        // 0 until childCount leaves every dot set to the default.
        val childCount = productViewPagerIndicator!!.childCount
        for (i in 0 until childCount) {
            val view = productViewPagerIndicator.getChildAt(i) as ImageView
            if (i == position) {
                view.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.selected_dot))
            } else {
                view.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.default_dot))
            }
        }
    }

    /**
     * Gray only when COD is chosen and is either unavailable or not eligible. Every other method,
     * including the default "null" text, shows orange.
     */
    private fun changeButtonColor() {
        if (paymentMethod == "cod") {
            if (codAvailable) {
                if (codEligible) {
                    checkoutBtn.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.orange)
                } else {
                    checkoutBtn.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.gray)
                }
            } else {
                checkoutBtn.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.gray)
            }
        } else {
            checkoutBtn.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.orange)
        }
    }

    private fun checkEligibility() {
        val viewModel = ViewModelProvider(this)[ExpressCheckoutViewModel::class.java]
        Log.d("Body", "${codAvailable}")
        // Runs only when a saved address is loaded and COD is available. Otherwise codEligible and
        // the button colour stay as they were.
        if (address != null && codAvailable) {
            // The body needs addId. userId, phoneNo and token are asserted non-null and throw if
            // any of them is null.
            if (addId != null) {
                val body = ExpressCheckoutEligibilityBody(
                    userId!!,
                    ExpressCheckoutEligibilityBody.Address(
                        addId!!,
                        addressName,
                        ExpressCheckoutEligibilityBody.PhoneNo(
                            "+91",
                            phoneNo!!
                        ),
                        line1,
                        district,
                        city,
                        ExpressCheckoutEligibilityBody.State(stateIso, stateName),
                        postalCode,
                        plainAddress
                    ),
                    items
                )
                Log.d("Body", "$body")
                // Any response makes the button clickable again. A status_code other than 200 or
                // 201, or a missing payload, counts as not eligible before success is read.
                viewModel.checkEligibility(token!!, body).observe(viewLifecycleOwner) { response ->
                    checkoutBtn.isClickable = true
                    if (!(response.payload?.status_code == 200 || response.payload?.status_code == 201)) {
                        codEligible = false
                        changeButtonColor()
                        Log.d("Response", "API not working")
                        return@observe
                    }
                    Log.d("Response", "$response")
                    if (response.success) {
                        // A missing risk_flag counts as eligible. Only the exact string "High
                        // Risk" blocks COD, and any other flag value allows it.
                        if (response.payload!!.data?.risk_flag != null) {
                            requestId = response.payload!!.data!!.request_id!!
                            if (response.payload!!.data!!.risk_flag == "High Risk") {
                                codEligible = false
                                changeButtonColor()
                            } else {
                                codEligible = true
                                changeButtonColor()
                            }
                        } else {
                            codEligible = true
                            changeButtonColor()
                        }
                        requestId = response.payload!!.data?.request_id!!

                    } else {
                        codEligible = false
                        changeButtonColor()
                    }
                }

            }
        }
    }

    private fun getAddress() {
        // addressEdited starts true, so the first call always reads the saved address.
        if (addressEdited) {
            // The address is kept as JSON under "savedAddress". If nothing is stored, every field
            // keeps its previous value.
            if (sharedPreference.getData(requireContext(), "savedAddress") != null) {
                val gson = Gson()
                address = gson.fromJson(
                    sharedPreference.getData(requireContext(), "savedAddress"),
                    GetAddressResponse.Payload::class.java
                )
                // Gson returns null for an empty string, so a stored but empty value reaches this
                // branch.
                if (address != null) {
                    Log.d("Address", "$address")
                    // toString() on a null field gives the text "null", so these lateinit fields
                    // are always set once an address parses, even when parts are missing.
                    addressName = address?.display_name.toString()
                    plainAddress = address?.plain_address.toString()
                    addressTv.text = address?.plain_address
                    phoneNo = address?.contact_number?.number
                    addId = address?.id
                    city = address?.city.toString()
                    line1 = address?.line1.toString()
                    line2 = address?.line2
                    district = address?.district.toString()
                    postalCode = address?.postal_code.toString()
                    stateIso = address?.state?.iso_code
                    stateName = address?.state?.name.toString()

                } else {
                    codEligible = true
                    Log.d("Address", "No address")
                }
            }
        }
    }

    private fun createInitiatePayload(): JSONObject {
        val initiatePayload =
            JSONObject()  // This contains clientId amongst other important parameters
        val payload = JSONObject()
        try {
            payload.put("action", "initiate")
            payload.put("merchantId", "YOUR_MERCHANT_ID")
            payload.put("clientId", "YOUR_CLIENT_ID")
            payload.put("customerId", userId)
            payload.put(
                "environment",
                "production"
            )

            // Each initiate call gets a fresh random UUID as its request id.
            initiatePayload.put("requestId", "" + UUID.randomUUID())
            initiatePayload.put("service", "in.juspay.hyperapi")
            initiatePayload.put("payload", payload)

            Log.d("initiatePayload", payload.toString())

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return initiatePayload
    }

    private fun initiatePaymentsSDK() {
        hyperInstance.initiate(
            createInitiatePayload(),
            object : HyperPaymentsCallbackAdapter() {
                override fun onEvent(`data`: JSONObject, handler: JuspayResponseHandler) {
                    try {
                        val event: String = `data`.getString("event")
                        if (event == "initiate_result") {
                            `data`.optJSONObject("payload")
                        } else if (event == "process_result") {
                            val innerPayload: JSONObject? = `data`.optJSONObject("payload")
                            if (innerPayload != null) {
                                // Only the status "CHARGED" opens the success screen. Any other
                                // status opens the failure screen, and a missing payload opens
                                // neither.
                                if (innerPayload.get("status") == "CHARGED") {
                                    val intent =
                                        Intent(
                                            context,
                                            PaymentSuccessfullActivity::class.java
                                        )
                                    startActivity(intent)
                                } else {
                                    val intent =
                                        Intent(
                                            context,
                                            PaymentFailedActivity::class.java
                                        )
                                    startActivity(intent)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("JuspayError", e.message!!)
                    }
                }
            }
        )
    }

}
