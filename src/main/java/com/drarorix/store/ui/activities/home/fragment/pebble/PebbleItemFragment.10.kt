package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorsalix.sdk.LorsaLix
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.model.cod.ExpressCODCheckoutBody
import com.drarorix.store.model.cod.ExpressCheckoutEligibilityBody
import com.drarorix.store.model.coupons.SelectedCouponDetailBody
import com.drarorix.store.ui.activities.deliveryAddress.DeliveryAddressActivity
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.paymentMethods.PaymentMethodsActivity
import com.drarorix.store.ui.activities.userDetails.ProfileDetailsActivity
import com.drarorix.store.util.Constants
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.sharedPreference
import `in`.juspay.services.HyperServices
import java.text.DecimalFormat
import java.util.ArrayList

import org.json.JSONObject

/**
 * Hosts the tagged product and people lists and receives LorsaLix payment callbacks, so checkout
 * state for the open product lives in these fields.
 */
class PebbleItemFragment : Fragment(), PebbleTaggedProductAdapter.OnOptionSelectedListener, PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {
    private lateinit var checkoutBtn: Button
    private lateinit var hyperInstance: HyperServices
    private lateinit var addressResultListener: ActivityResultLauncher<Intent>
    private lateinit var paymentMethodResultLauncher: ActivityResultLauncher<Intent>
    private var changeCardTv: TextView? = null
    private var detailEdited = false
    private var address: GetAddressResponse.Payload? = null
    private var dialog: BottomSheetDialog? = null
    private var pdpDialog: BottomSheetDialog? = null
    private var paymentDialog: BottomSheetDialog? = null
    private lateinit var paymentMethodTv: TextView
    private lateinit var paymentMethodIv: ImageView
    private lateinit var addressTv: TextView
    private lateinit var paymentAddressTv: TextView
    private var appliedCouponTv: TextView? = null
    private var appliedCouponIcon: ImageView? = null
    private var userNameTv: TextView? = null
    private var userInfoTv: TextView? = null
    private lateinit var grandTotalTv: TextView
    /**
     * The text "null" marks that no payment method has been chosen yet, and the checks below
     * compare against it as a string.
     */
    private var paymentMethod: String = "null"
    private var codEligible: Boolean = false
    private var codAvailable: Boolean = false
    private var contact: String = "null"
    private var email: String = "null"
    private val items = ArrayList<ExpressCheckoutEligibilityBody.Item>()
    private val items1 = ArrayList<ExpressCODCheckoutBody.Item>()
    private val itemsList = ArrayList<SelectedCouponDetailBody.Items>()
    private var dialogOpened : Boolean = false

    /**
     * Hands the payload to HyperServices, then closes all three sheets and puts the button back to
     * "Checkout" so the screen is ready for the next attempt.
     */
    private fun startPayments(sdk_payload: JSONObject) {
        Log.d("sdk_payload", sdk_payload.toString())
        this.hyperInstance.process(sdk_payload)
        pdpDialog?.dismiss()

        dialog?.dismiss()
        paymentDialog?.dismiss()
        dialogOpened = false
        LoadingButton.hideProgress(checkoutBtn, "Checkout")

    }
    /**
     * Builds and wires the payment sheet for one product variant. Any exception is only printed,
     * so a failure part way through leaves the fields set before it as they are.
     */
    private fun initPaymentDetailBottomSheet(payload: GetCatalogInfoByIdResponse.Payload, variantId: String) {
        try{
                codAvailable = payload.cod_available
                val view: View = LayoutInflater.from(requireContext()).inflate(R.layout.bottomsheet_payment, null)
                paymentDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
                paymentDialog?.setContentView(view)
                val paymentIntentLayout = view.findViewById<ConstraintLayout>(R.id.payment_method_layout)
                val addressLayout = view.findViewById<LinearLayout>(R.id.delivery_layout)
                val userInfoLayout = view.findViewById<LinearLayout>(R.id.user_info_layout)
                changeCardTv = view.findViewById<TextView>(R.id.change_card_tv)
                addressTv = view.findViewById<TextView>(R.id.delivery_address_tv)
                paymentMethodTv = view.findViewById<TextView>(R.id.payment_method_tv)
                paymentMethodIv = view.findViewById<ImageView>(R.id.payment_method_iv)
                paymentAddressTv = view.findViewById<TextView>(R.id.payment_address_tv)
                userNameTv = view.findViewById<TextView>(R.id.user_name_tv)
                userInfoTv = view.findViewById<TextView>(R.id.userinfo_tv)
                grandTotalTv = view.findViewById<TextView>(R.id.grand_total_tv)
                appliedCouponTv = view.findViewById<TextView>(R.id.appliedCouponCodeTv)
                appliedCouponIcon = view.findViewById<ImageView>(R.id.coupon_access)
                checkoutBtn = view.findViewById<Button>(R.id.pay_now_tv)
                val editAddressButton = view.findViewById<ImageButton>(R.id.edit_address_btn)
                val editUserDetailButton = view.findViewById<ImageButton>(R.id.edit_user_detail_btn)
                val applyCoupons = view.findViewById<LinearLayout>(R.id.apply_coupon_layout)
                applyCoupons?.visibility = View.VISIBLE
                dialogOpened = true
                var discount = 0
                // flat_off takes value as is. percent_off takes value percent of the retail price,
                // truncated, and caps it at max_value. For example, 20 on 1499 gives 299.8, which
                // becomes 299, and a max_value of 250 makes it 250. Any other type, or no
                // discount_info, gives 0.
                discount = if (payload.discount_info != null) {
                    if (payload.discount_info!!.type == "flat_off") {
                        payload.discount_info!!.value
                    } else if (payload.discount_info!!.type == "percent_off") {
                        val temp =
                            (payload.discount_info!!.value / 100.0 * payload.retail_price.value).toInt()
                        if(temp>payload.discount_info!!.max_value){
                            payload.discount_info!!.max_value
                        }else
                            temp
                    } else
                        0
                } else 0
                val mrp = payload.retail_price.value
                // The shown total and the cart price for coupons both use this discounted amount.
                val finalAmount = payload.retail_price.value - discount
                val brandId = payload.brand_info.id
                grandTotalTv.text = resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(finalAmount)
                val sharedPref =
                    requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                if (sharedPref.getString("full_name", null) != null) {
                    userNameTv?.text = sharedPref.getString("full_name", null)
                }
                // Email goes on its own line above the phone number. If only one of them is
                // stored, only that one is shown.
                var userInfo = ""
                if (sharedPref.getString("email", null) != null) {
                    userInfo = "${sharedPref.getString("email", "")}\n"
                }
                if (sharedPref.getString("phone_no", null) != null) {
                    userInfo += sharedPref.getString("phone_no", "")
                }
                email = sharedPreference.getData(requireContext(), "email").toString()
                contact = sharedPreference.getData(requireContext(), "phone_no").toString()
                userInfoTv?.text = userInfo
                changeCardTv?.setOnClickListener {
                    codAvailable = payload.cod_available
                    // With no address loaded yet, COD is marked eligible before the picker opens,
                    // so the picker still offers it.
                    if (address == null) {
                        codEligible = true
                    }
                    val intent = Intent(requireContext(), PaymentMethodsActivity::class.java)
                    intent.putExtra("codEligible", codEligible)
                    intent.putExtra("codAvailable", codAvailable)
                    intent.putExtra("brandName", payload.brand_info.name)
                    Log.d("COD_available_exp", codAvailable.toString())
                    Log.d("COD_available_lorsalix", codEligible.toString())
                    paymentMethodResultLauncher.launch(intent)
                }
                paymentIntentLayout?.setOnClickListener {
                    codAvailable = payload.cod_available
                    if (address == null) {
                        codEligible = true
                    }
                    val intent = Intent(requireContext(), PaymentMethodsActivity::class.java)
                    intent.putExtra("codEligible", codEligible)
                    intent.putExtra("codAvailable", codAvailable)
                    intent.putExtra("brandName", payload.brand_info.name)
                    Log.d("COD_available_exp", codAvailable.toString())
                    Log.d("COD_available_lorsalix", codEligible.toString())
                    paymentMethodResultLauncher.launch(intent)
                }

                editUserDetailButton.setOnClickListener {
                    val intent = Intent(requireContext(), ProfileDetailsActivity::class.java)
                    startActivity(intent)
                    // Once the profile screen has been opened, a COD checkout stops at a snackbar
                    // instead of placing the order.
                    detailEdited = true
                }
                editAddressButton.setOnClickListener {
                    codAvailable = payload.cod_available
                    if (address == null) {
                        codEligible = true
                    }
                    val intent = Intent(requireContext(), DeliveryAddressActivity::class.java)
                    intent.putExtra("codEligible", codEligible)
                    addressResultListener.launch(intent)
                }
                addressLayout?.setOnClickListener {
                    codAvailable = payload.cod_available
                    if (address == null) {
                        codEligible = true
                    }
                    val intent = Intent(requireContext(), DeliveryAddressActivity::class.java)
                    intent.putExtra("codEligible", codEligible)
                    addressResultListener.launch(intent)
                }
                // Adds the product at quantity 1 to the eligibility, COD and coupon request
                // bodies.
                items.add(ExpressCheckoutEligibilityBody.Item(payload.id, variantId, 1))
                items1.add(ExpressCODCheckoutBody.Item(payload.id, variantId, 1))
                itemsList.add(SelectedCouponDetailBody.Items(payload.id, variantId, 1))

                // The button starts not clickable. It is tinted orange only when a method other
                // than COD has already been picked.
                checkoutBtn.isClickable = false
                if (paymentMethod != "cod" && paymentMethod != "null") {
                    val orangeColor = ContextCompat.getColorStateList(requireContext(),R.color.orange)
                    checkoutBtn.backgroundTintList = orangeColor
                }

                getAddress_2()

                checkEligibility()

                paymentDialog?.setOnCancelListener {
                    if(dialogOpened){
                        dialogOpened = false
                    }
                }
                checkoutBtn.setOnClickListener {
                    // Progress shows for any picked method except lorsalix. In the unpicked "null"
                    // case the button does nothing.
                    if(paymentMethod != "lorsalix" && paymentMethod != "null")
                            LoadingButton.showProgress(checkoutBtn)
                    // Edited details with COD: shows the message, closes every sheet and restores
                    // the button without checking out.
                    if (paymentMethod == "cod" && detailEdited) {
                        LoadingButton.showProgress(checkoutBtn)
                        val snackBar =
                            Snackbar.make(view, detailEditedString, Snackbar.LENGTH_LONG)
                        snackBar.show()
                        pdpDialog?.dismiss()
                        LoadingButton.hideProgress(checkoutBtn,"Checkout")
                        dialog!!.dismiss()
                        paymentDialog!!.dismiss()
                        dialogOpened = false
                    } else if (paymentMethod == "cod") {
                        LoadingButton.showProgress(checkoutBtn)
                        // COD takes the address id only from preferences, with an empty default.
                        val address_id =
                            sharedPref.getString(Constants.currentAddressString, "").toString()
                        checkoutCOD(address_id)
                    } else if (paymentMethod == "online") {
                        LoadingButton.showProgress(checkoutBtn)
                        // Online prefers the loaded address. If there is none, it falls back to
                        // the stored id, where "NA" means nothing is stored.
                        var address_id: String
                        if (address != null) {
                            address_id = address!!.id
                        } else {
                            address_id =
                                sharedPref.getString(Constants.currentAddressString, "NA").toString()
                        }
                        // With no address, the flow stops with a snackbar and the label becomes
                        // "Proceed to Pay".
                        if (address_id == "NA") {
                            val snackBar = Snackbar.make(
                                view,
                                enterAddressToProceedString,
                                Snackbar.LENGTH_LONG
                            )
                            snackBar.show()
                            LoadingButton.hideProgress(checkoutBtn,"Proceed to Pay")
                        } else {
                            val cart_id = sharedPref.getString(Constants.currentCartString, "").toString()
                            checkoutExpress(cart_id, address_id)
                        }
                    } else if (paymentMethod == "lorsalix") {
                        // disable button
                            checkoutBtn.isClickable = false
                            checkoutBtn.backgroundTintList = ContextCompat.getColorStateList(
                                requireContext(),
                                R.color.orange
                            )
                        // LorsaLix needs a loaded address. It is offered COD and cards, and the
                        // result arrives through the LorsaLixPaymentListner callbacks.
                        if (address != null) {
                            val paymentMethods = arrayOf("cod", "cards")

                            LorsaLix.getInstance().launchPaymentSelection(
                                paymentMethods
                            )
                            LorsaLix.getInstance().setCheckoutName("Pebble")
                        } else {
                            val snackBar = Snackbar.make(
                                view,
                                enterAddressToProceedString,
                                Snackbar.LENGTH_LONG
                            )
                            snackBar.show()
                            LoadingButton.hideProgress(checkoutBtn,"Proceed to Pay")
                        }
                    }
                }
                // The coupon sheet gets the discounted amount and the brand, so eligibility is
                // judged on the price after the catalog discount.
                applyCoupons?.setOnClickListener {
                    openBottomSheetOfCoupon(
                        cartPrice = finalAmount,
                        brandId = brandId,
                        it
                    )
                }
                paymentDialog?.setOnCancelListener {
                    if(dialogOpened){
                        dialogOpened = false
                    }
                }
                // Forces the sheet fully open on show, so the checkout button is visible without
                // dragging.
                paymentDialog?.setOnShowListener {
                    val bottomSheet =
                        paymentDialog!!.findViewById<View>(com.drarorix.store.R.id.design_bottom_sheet) as FrameLayout?
                    BottomSheetBehavior.from(bottomSheet!!).state =
                            BottomSheetBehavior.STATE_EXPANDED
                }
        }catch (e:Exception){
           e.printStackTrace()
        }
    }

}
