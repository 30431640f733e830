package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.drarorix.store.model.cod.ExpressCODCheckoutBody
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityBody
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.paymentStatus.PaymentFailedActivity
import com.drarorix.store.ui.activities.paymentStatus.PaymentSuccessfullActivity
import com.drarorix.store.util.Header
import java.io.Serializable
import org.json.JSONObject

class PebbleItemFragment: Fragment(), PebbleTaggedProductAdapter.OnOptionSelectedListener, PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {
    private lateinit var checkoutBtn: Button
    private var listener: PebbleListener? = null
    private var index: Int? = null
    private var indicator: RecyclerView? = null
    private var header: Header? = null
    private var dialogOpened = false
    private val items = ArrayList<ExpressCheckoutEligibilityBody.Item>()
    private val items1 = ArrayList<ExpressCODCheckoutBody.Item>()
    private var grandIntentTotal: Int? = 0
    private var orderIdIntent: String? = null
    private var stateName: String ?= null
    private var line1: String ?= null
    private var line2: String ?= null
    private var addId: String ?= null
    private var postalCode: String ?= null
    private var phoneNo: String ?= null
    private var city: String ?= null
    private var district: String ?= null
    private var addressEdited = true
    private var addressName: String ?= null
    private var plainAddress: String ?= null
    private lateinit var addressTv: TextView
    private var codEligible = false
    private var stateIso: String ?= null
    private lateinit var pebble: Payload

    // Receives the address chosen on the address screen and updates the shipping details
    val addressResultListener: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            result.resultCode
            // A result with no data, for example when the address screen is closed with back,
            // leaves every shipping field as it was.
            val data = result.data
            if (data != null) {
                try {
                    // A missing flag counts as edited, so the full address is read.
                    addressEdited = data.getBooleanExtra("addressEdited", true)
                    if (addressEdited) {
                        codEligible = data.getBooleanExtra("codEligible", false)
                        addressTv.text = data.getStringExtra("address")
                        // toString() turns a missing extra into the text "null", so these fields
                        // are never null after this branch.
                        city = data.getStringExtra("city").toString()
                        district = data.getStringExtra("district").toString()
                        stateName = data.getStringExtra("state_name").toString()
                        stateIso = data.getStringExtra("state_iso").toString()
                        line1 = data.getStringExtra("line1").toString()
                        line2 = data.getStringExtra("line2").toString()
                        addId = data.getStringExtra("id").toString()
                        postalCode = data.getStringExtra("postal_code").toString()
                        phoneNo = data.getStringExtra("phone").toString()
                        // A missing name or address throws here and is caught below, leaving the
                        // fields above already updated.
                        addressName = data.getStringExtra("display_name")!!
                        plainAddress = data.getStringExtra("address")!!
                    } else {
                        // No chosen address: the screen is reset to a prompt and COD is allowed
                        // again.
                        codEligible = true
                        addressTv.text = "Select Shipping address"
                        addId = null
                        plainAddress = ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Clears both item lists and the dialog flag so the next checkout starts empty.
     */
    override fun onPaymentSuccess(jsonObject: JSONObject?) {
        val intent = Intent(requireContext(), PaymentSuccessfullActivity::class.java)
        // Both outcomes are reported to the status screens as COD orders.
        intent.putExtra("cod", true)
        intent.putExtra("grand_total", grandIntentTotal)
        intent.putExtra("order_id", orderIdIntent)
        intent.putExtra("method", "cod")
        startActivity(intent)
        items1.clear()
        items.clear()
        dialogOpened = false
    }

    override fun onPaymentError(errorMessage: String?) {
        val intent = Intent(requireContext(), PaymentFailedActivity::class.java)
        intent.putExtra("cod", true)
        intent.putExtra("grand_total", grandIntentTotal)
        intent.putExtra("order_id", orderIdIntent)
        intent.putExtra("method", "cod")
        startActivity(intent)
        items1.clear()
        items.clear()
        Log.d("COD", "Nope")
        // The checkout button is made clickable again so the order can be retried.
        checkoutBtn.isClickable = true
    }

    interface PebbleListener {
        fun onPebbleEnd(index: Int)
    }

    companion object {
        /**
         * Indicator, index, header and listener are set as plain fields, so they are lost if the
         * system recreates the fragment; only the bundle entries survive.
         */
        fun newInstance(pebble: Payload,
                        indicatorLayout: RecyclerView?, index: Int,
                        headerLayout: Header?,
                        pebbleListener: PebbleListener?,
                        openedInCreatorProfile: Boolean?
        ): PebbleItemFragment {
            val fragment = PebbleItemFragment()
            val args = Bundle().apply {
                fragment.indicator = indicatorLayout
                fragment.index = index
                fragment.header = headerLayout
                fragment.listener = pebbleListener
                // The cast throws ClassCastException if the payload is not Serializable.
                putSerializable("pebble", pebble as Serializable)
                // The key is left out when null, so readers get getBoolean's default.
                if (openedInCreatorProfile != null) putBoolean("creatorProfile", openedInCreatorProfile)
            }
            fragment.arguments = args
            return fragment
        }
    }

}
