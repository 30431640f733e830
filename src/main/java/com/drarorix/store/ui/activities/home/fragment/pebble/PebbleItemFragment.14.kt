package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.model.ShareSimplDataRequest
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.ui.activities.expressCheckout.ExpressCheckoutViewModel
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.util.AddressUtil
import java.util.HashMap

/**
 * Pebble item screen. It shows tagged products and people and keeps the chosen payment method and
 * delivery address for checkout.
 */
class PebbleItemFragment : Fragment(),
    PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {

    private var simplePlayer: SimpleExoPlayer? = null
    private lateinit var paymentMethodTv: TextView
    private lateinit var paymentAddressTv: TextView
    private var changeCardTv: TextView? = null
    private lateinit var paymentMethodIv: ImageView
    private lateinit var upiId: String
    private lateinit var bank: String
    /**
     * The text "null" means no method is selected. The cod branch resets to it when COD can't be
     * used.
     */
    private var paymentMethod: String = "null"
    private var addId: String? = null
    private lateinit var address: GetAddressResponse.Payload
    private lateinit var addressName: String
    private lateinit var city: String
    private var codAvailable: Boolean = false
    private var codEligible: Boolean = false
    private lateinit var dialog: BottomSheetDialog
    private lateinit var district: String
    private lateinit var line1: String
    private var line2: String? = null
    private var phoneNo: String? = null
    private lateinit var plainAddress: String
    private lateinit var postalCode: String
    private lateinit var stateName: String
    private var token: String? = null

    private fun sendSimplData(orderId: String, orderAmount: String){
        try{
            val addressUtil = AddressUtil()
            addressUtil.init()
            val keyValueMap = addressUtil.getMap()
            // A state name missing from the map is sent with the code "Not Found" instead of
            // failing.
            val stateCode = keyValueMap[stateName] ?: "Not Found"
            // A null addId or phoneNo makes !! throw here, and the catch below swallows it, so no
            // request is sent. An unset lateinit address field fails the same way.
            val simplDataModel = ShareSimplDataRequest(orderId, orderAmount,
                ShareSimplDataRequest.Address(
                    city,
                    addressName,
                    district,
                    addId!!,
                    line1,
                    line2,
                    ExpressCheckoutRequest.PhoneNo(phoneNo!!, "+91"),
                    plainAddress,
                    postalCode,
                    ExpressCheckoutRequest.State(stateCode, stateName)
                    ), "mobile", "android")
            // Without a token the share is skipped silently.
            if(token!=null) {
                val viewModelExpressShareSimpl =
                    ViewModelProvider(this).get(ExpressCheckoutViewModel::class.java)
                viewModelExpressShareSimpl.shareSimplData(token!!, simplDataModel)
                    .observe(this) { response ->
                        if (response.success)
                            // The flag is written only when the server reports success, so a
                            // failed share leaves it unset.
                            requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                                .edit().putBoolean("simpl_first", true).apply()
                    }
            }
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    private fun setPaymentMethodUI(payDetails: String, optionParams: HashMap<String, String>?, btnChangePaymentMethod: TextView?){
        changeCardTv?.text = "Change"
        // An unmatched payDetails only changes changeCardTv's text and leaves the rest of the UI
        // as it was.
        when(payDetails){
            "upi" ->{
                paymentMethod = "upi"
                // A missing "upi_id" key yields the text "null", since toString() is called on a
                // nullable value.
                upiId = optionParams?.get("upi_id").toString()
                paymentAddressTv.text = upiId
                paymentMethodIv.setImageResource(R.drawable.upi_logo)
                paymentAddressTv.visibility = View.VISIBLE
                paymentMethodTv.text = optionParams?.get("method").toString().capitalize()
            }
            "netBanking" -> {
                bank = optionParams?.get("bank").toString()
                val bankSelected = optionParams?.get("bank_name").toString()
                val paymentMethodType = optionParams?.get("method").toString()
                paymentMethodTv.text = paymentMethodType.capitalize()
                paymentAddressTv.text = bankSelected
                // Stores the "method" option value, not "netBanking".
                paymentMethod = optionParams?.get("method").toString()
                paymentAddressTv.visibility = View.VISIBLE
                // Unknown bank codes fall back to the generic bank icon.
                paymentMethodIv.setImageResource(when (bank) {
                    "NB_KOTAK" -> R.drawable.kotak_bak_logo
                    "NB_ICICI" -> R.drawable.icici_bank_logo
                    "NB_AXIS" -> R.drawable.axis_bank_logo
                    else -> R.drawable.ic_bank
                })
            }
            "cod" -> {
                // COD needs both flags. Otherwise the selection is cleared and the passed button
                // reads "Select".
                if(codAvailable && codEligible) {
                    paymentAddressTv.text = "Cash on Delivery"
                    paymentAddressTv.visibility = View.VISIBLE
                    paymentMethodIv.setImageResource(R.drawable.ic_cod_icon)
                    paymentMethod = "cod"
                    paymentMethodTv.text = "Payment method"
                }else{
                    paymentMethod = "null"
                    btnChangePaymentMethod?.text = "Select"
                }
                changeButtonColor()
            }
            "gpay" -> {
                paymentAddressTv.text = "Google Pay"
                paymentAddressTv.visibility = View.VISIBLE
                paymentMethodIv.setImageResource(R.drawable.google_pay)
                paymentMethod = "gpay"
                paymentMethodTv.text = "UPI"
            }
            "phonepe" -> {
                paymentAddressTv.text = "PhonePe"
                paymentAddressTv.visibility = View.VISIBLE
                paymentMethodIv.setImageResource(R.drawable.phonepe)
                paymentMethod = "phonepe"
                paymentMethodTv.text = "UPI"
            }
            "paytm" -> {
                paymentAddressTv.text = "Paytm"
                paymentAddressTv.visibility = View.VISIBLE
                paymentMethodIv.setImageResource(R.drawable.paytm)
                paymentMethod = "paytm"
                paymentMethodTv.text = "UPI"
            }
            "simpl" -> {
                paymentAddressTv.text = "Simpl"
                paymentMethodIv.setImageResource(R.drawable.simpl_logo)
                paymentAddressTv.visibility = View.VISIBLE
                // Stored as "Simpl" with a capital S, unlike the lowercase values of the other
                // branches. Checks against paymentMethod must match this exact case.
                paymentMethod = "Simpl"
                paymentMethodTv.text = "Easy No Cost EMI by".capitalize()
            }
        }
    }

    private fun displayPebbleOptionsBottomSheet(){
        try{
            val view = LayoutInflater.from(context)
                .inflate(R.layout.bottomsheet_pebble_options, null, false)
            val pebbleOptionsDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
            pebbleOptionsDialog.setContentView(view)

            val btnReportPebble: Button = view.findViewById(R.id.edit_pebble_btn)
            val btnExit: Button = view.findViewById(R.id.exit_btn)

            btnReportPebble.text = "Report this pebble"
            btnExit.text = "Exit"

            btnExit.setOnClickListener { pebbleOptionsDialog.dismiss() }
            // This listener doesn't dismiss the options sheet, so the video stays paused until
            // that sheet closes.
            btnReportPebble.setOnClickListener {
                displayReportPebbleBottomSheet()
            }
            // Video pauses while the sheet is open and resumes on any dismissal, including back
            // press or outside tap.
            pebbleOptionsDialog.setOnShowListener {
                simplePlayer?.pause()
            }
            pebbleOptionsDialog.setOnDismissListener {
                simplePlayer?.play()
            }
            pebbleOptionsDialog.show()
        }catch (ex: Exception){
            ex.printStackTrace()
        }
    }
}
