/*
 * Shows a creator's account screen with profile details from shared preferences, a withdrawable
 * balance and a pending commission fetched through the transaction view model, and links to
 * orders, settings, addresses, stats and transactions. onCreate must bind views before anything
 * touches the lateinit widgets. loadData must set token before getRevenueInformation runs, because
 * that method returns early without it. Withdrawing uses two bottom sheets that reopen each other:
 * the withdraw sheet fetches the saved payout method and checks the amount, and the
 * payment-details sheet, when dismissed, always rebuilds the withdraw sheet so payout data is
 * fetched again. Two tooltip bubbles share the tooltipOpened flag, and most clicks close them.
 */
package com.drarorix.store.ui.activities.influencerDetails

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.SliderView
import com.drarorix.store.model.creatorDashboardInfo.GetPayoutInfoResponse
import com.drarorix.store.model.creatorDashboardInfo.WithdrawalRequestBody
import com.drarorix.store.ui.activities.allCreatorTransactionActivity.AllCreatorTransactionActivity
import com.drarorix.store.ui.activities.allCreatorTransactionActivity.AllCreatorTransactionViewModel
import com.drarorix.store.ui.activities.creatorStats.CreatorStatsActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.myAddress.MyAddressActivity
import com.drarorix.store.ui.activities.orderLists.OrdersActivity
import com.drarorix.store.ui.activities.settings.SettingsActivity
import com.drarorix.store.ui.activities.userDetails.EditUserDetailActivity
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView

import java.text.DecimalFormat
import java.util.HashMap
import java.util.regex.Pattern

class CreatorDetailsActivity : AppCompatActivity() {

    private var statsLayout: LinearLayout? = null
    private  var settingsLayout: LinearLayout? = null
    private var myOrders: LinearLayout? = null
    private var profileImg: RoundedImageView? = null
    private var nameTv: TextView? = null
    private var emailTv: TextView? = null
    private var creditBalanceTv: TextView? = null
    private var viewTransactionsTv: TextView? = null
    private var withDrawTv: TextView? = null
    private var editProfileTv: TextView? = null
    private var tvPendingAmount: TextView? = null
    /**
     * Bubble explaining the withdrawable balance; the info button toggles it together with
     * pendingTooltip, so both are always shown or hidden as a pair.
     */
    private lateinit var earningsTooltip: ConstraintLayout
    lateinit var pendingTooltip: ConstraintLayout
    private lateinit var layout: ConstraintLayout
    private lateinit var info: ImageView
    private lateinit var lock: ImageView
    var withdrawDialog: BottomSheetDialog? = null
    private var paymentDetailsDialog: BottomSheetDialog? = null
    /**
     * Tracks whether both tooltip bubbles are visible so the info button can toggle them; every
     * handler that hides the bubbles also resets this to false to keep it in step.
     */
    var tooltipOpened = false
    /**
     * Auth token copied from shared preferences by loadData; every network call in this screen is
     * skipped or guarded when it is null.
     */
    var token: String? = null
    /**
     * Placeholder animations started in onCreate and stopped and hidden only when the matching
     * commission response succeeds, so a failed call leaves the shimmer running.
     */
    private lateinit var withdrawalAmountShimmer: ShimmerFrameLayout
    private lateinit var pendingAmountShimmer: ShimmerFrameLayout
    /**
     * Last pending-commission figures, forwarded to the stats screen; they stay 0 until the
     * pending response arrives.
     */
    private var pendingRevenue: Int? = 0
    private var pendingCommission: Int = 0
    /**
     * Activity-wide flag the amount watcher checks before reacting; the payout response clears it
     * when the bank or UPI account is unvalidated, and the withdraw dialog's dismiss listener sets
     * it back.
     */
    var isPaymentMethodValidated = true

    /**
     * The initializer builds a plain instance, but onCreate replaces it with the provider-scoped
     * view model before any call is made on it.
     */
    private var influencerBrandViewModel: InfluencerBrandViewModel = InfluencerBrandViewModel()

    var transactionViewModel: AllCreatorTransactionViewModel = AllCreatorTransactionViewModel()

    /**
     * Order matters: bindViews fills the lateinit views that loadData and the listeners use, and
     * loadData reads the token that getRevenueInformation needs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creators_details)
        bindViews()
        loadData()

        influencerBrandViewModel =
            ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)

        transactionViewModel =
            ViewModelProvider(this).get(AllCreatorTransactionViewModel::class.java)

        viewTransactionsTv?.setOnClickListener {
            tooltipOpened = false
            earningsTooltip.visibility = View.GONE
            pendingTooltip.visibility = View.GONE
            // Passes the balance text exactly as displayed, including the rupee symbol and digit
            // grouping, or the layout's initial text if the balance has not loaded yet.
            startActivity(Intent(this, AllCreatorTransactionActivity::class.java).putExtra("commission_value", creditBalanceTv?.text.toString()))
        }

        pendingAmountShimmer.startShimmer()
        withdrawalAmountShimmer.startShimmer()

        withDrawTv?.setOnClickListener {
            tooltipOpened = false
            earningsTooltip.visibility = View.GONE
            pendingTooltip.visibility = View.GONE
            displayWithdrawMoneyBottomSheet()
        }

        statsLayout?.setOnClickListener {
            tooltipOpened = false
            earningsTooltip.visibility = View.GONE
            pendingTooltip.visibility = View.GONE
            // Sends the pending figures from the most recent pending response; if it has not
            // arrived, the values are still the initial 0.
            startActivity(Intent(this, CreatorStatsActivity::class.java)
                .putExtra("pendingCommission", pendingCommission)
                .putExtra("pendingRevenue", pendingRevenue)
            )
        }

        // Toggles both bubbles at once using tooltipOpened instead of reading either view's
        // visibility.
        info.setOnClickListener {
            if(tooltipOpened){
                tooltipOpened = false
                earningsTooltip.visibility = View.GONE
                pendingTooltip.visibility = View.GONE
            }
            else{
                tooltipOpened = true
                earningsTooltip.visibility = View.VISIBLE
                pendingTooltip.visibility = View.VISIBLE
            }
        }
        // Tapping the root layout outside the bubbles closes them.
        layout.setOnClickListener {
            tooltipOpened = false
            earningsTooltip.visibility = View.GONE
            pendingTooltip.visibility = View.GONE
        }

        getRevenueInformation()

    }

    /**
     * onResume also runs after onCreate, and again on return from other screens, so profile text
     * and balances refresh after editing the profile or submitting a withdrawal.
     */
    override fun onResume() {
        super.onResume()
        loadData()
        getRevenueInformation()
    }

    /**
     * Fetches the commission summary twice with different status filters: "success" feeds the
     * withdrawable balance and "pending" feeds the pending amount and the stats extras. Each
     * result is handled independently, so either figure can appear first, and a failed response
     * leaves its shimmer visible.
     */
    fun getRevenueInformation(){
        if (token == null) return

        transactionViewModel.getCommission(token!!, null, null, "success").observe(this){
            if(it.success && it.payload != null){
                // The balance is shown with the rupee symbol and a grouping pattern, with no
                // decimal places.
                creditBalanceTv?.text = resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(it.payload.balance)

                withdrawalAmountShimmer.stopShimmer()
                withdrawalAmountShimmer.visibility = View.GONE
            }
        }
        transactionViewModel.getCommission(token!!, null, null, "pending").observe(this){
            if(it.success && it.payload != null){
                tvPendingAmount?.text = resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(it.payload.commission)
                // Cached so the stats click handler can forward them; the lock icon appears only
                // once pending data has loaded.
                pendingCommission = it.payload.commission
                pendingRevenue = it.payload.revenue
                pendingAmountShimmer.stopShimmer()
                pendingAmountShimmer.visibility = View.GONE
                lock.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills the header from shared preferences: a fixed fallback name when full_name is absent,
     * email only when stored, and the stored profile image or the default drawable. It also
     * refreshes token, so a token saved elsewhere is picked up on resume.
     */
    private fun loadData() {
        if (sharedPreference.getData(this, "full_name") != null) {
            nameTv?.text = sharedPreference.getData(this, "full_name").toString()
        } else {
            nameTv?.text = "Shoply User"
        }

        if (sharedPreference.getData(this, "email") != null) {
            emailTv?.text = sharedPreference.getData(this, "email").toString()
        }

        token = sharedPreference.getToken(this)

        if (sharedPreference.getData(this, "profile_image") != null) {
            // Loading a stored image URL is wrapped so a failure is only logged; the default-image
            // branch has no such guard.
            try {
                Glide.with(this).load(sharedPreference.getData(this, "profile_image")!!)
                    .into(profileImg!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Glide.with(this).load(R.drawable.default_user_pp)
                .into(profileImg!!)
        }
    }

    /**
     * Must run before loadData and before any listener is set, since profileImg is dereferenced
     * with !! and the lateinit fields throw if read unassigned.
     */
    private fun bindViews() {
        settingsLayout = findViewById(R.id.setting_ll)
        statsLayout = findViewById(R.id.stats_ll)
        myOrders = findViewById(R.id.order_history_ll)
        profileImg = findViewById(R.id.profile_img)
        nameTv = findViewById(R.id.name_tv)
        emailTv = findViewById(R.id.email_tv)
        creditBalanceTv = findViewById(R.id.revenue_amount_tv)
        viewTransactionsTv = findViewById(R.id.all_transactions_tv)
        withDrawTv = findViewById(R.id.withdraw_tv)
        tvPendingAmount = findViewById(R.id.tv_pending_amount)
        earningsTooltip = findViewById(R.id.bubble1)
        pendingTooltip = findViewById(R.id.bubble2)
        layout = findViewById(R.id.my_account_layout)
        info = findViewById(R.id.info_btn)
        lock = findViewById(R.id.imageView6)
        pendingAmountShimmer = findViewById(R.id.pending_amount_shimmer)
        withdrawalAmountShimmer = findViewById(R.id.withdrawal_amount_shimmer)
    }

    fun onClickMyOrders(view: View) {
        tooltipOpened = false
        earningsTooltip.visibility = View.GONE
        pendingTooltip.visibility = View.GONE
        startActivity(Intent(this, OrdersActivity::class.java))
    }

    fun onClickSettings(view: View) {
        tooltipOpened = false
        earningsTooltip.visibility = View.GONE
        pendingTooltip.visibility = View.GONE
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    fun onClickMyAddress(view: View) {
        tooltipOpened = false
        earningsTooltip.visibility = View.GONE
        pendingTooltip.visibility = View.GONE
        val addressIntent = Intent(this, MyAddressActivity::class.java)
        startActivity(addressIntent)
    }

    fun onClickBack(view: View) {
        finish()
    }

    fun onClickEditProfileInfluencer(view: View) {
        tooltipOpened = false
        earningsTooltip.visibility = View.GONE
        pendingTooltip.visibility = View.GONE
        val intent=Intent(this, EditUserDetailActivity::class.java)
        startActivity(intent)
    }

    /**
     * Enabling only unlocks the slider, while disabling also paints it with the disabled grey.
     * Callers pass false for every failed amount or payout check.
     */
    fun validateInfo(button : SliderView, enable: Boolean){
        if(enable){
            button.setLocked(false)
        } else{
            button.setLocked(true)
            button.setBackgroundColor( ContextCompat.getColor(this,R.color.gray_disable))
        }
    }

    /**
     * Opens the system share chooser with a fixed subject and invite text.
     */
    fun onClickInvite(view: View) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(
                Intent.EXTRA_SUBJECT,
                 "Shoply"
            )
            putExtra(
                Intent.EXTRA_TEXT,
                "Download Shoply for a great shopping experience with amazing deals and rewards. \nhttps://invite.shoply.example/app "
            )
        }
        val shareIntent = Intent.createChooser(sendIntent, "Share via")
        startActivity(shareIntent)
        sharedPreference.getUserID(this)
    }

    /**
     * Builds a fresh withdraw sheet on every call, replacing withdrawDialog, so state such as
     * balance and payOutInformation lives only in this call's closures. The slider starts locked
     * and is unlocked only by the amount watcher when every check passes. It is also rebuilt
     * whenever the payment-details sheet is dismissed.
     */
    private fun displayWithdrawMoneyBottomSheet() {
        val withdrawBottomsheet = LayoutInflater.from(this).inflate(R.layout.bottomsheet_withdraw_money, null)
        withdrawDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        withdrawDialog?.setContentView(withdrawBottomsheet)

        //variables
        val amountEt: EditText = withdrawBottomsheet.findViewById(R.id.amount_et)
        val noteTv: TextView = withdrawBottomsheet.findViewById(R.id.note_tv)
        val accountNumberTv: TextView = withdrawBottomsheet.findViewById(R.id.prev_account_number_tv)
        val beneficiaryTv: TextView = withdrawBottomsheet.findViewById(R.id.prev_beneficiary_tv)
        val logoIv: ImageView = withdrawBottomsheet.findViewById(R.id.bank_logo_iv)
        val requestBtn: SliderView = withdrawBottomsheet.findViewById(R.id.request_btn_2)
        val tvWithdrawSuccess: TextView = withdrawBottomsheet.findViewById(R.id.tv_withdraw_request)
        val warning: TextView = withdrawBottomsheet.findViewById(R.id.warningTv)
        val warningMinAmount: TextView = withdrawBottomsheet.findViewById(R.id.tv_min_amnt_warning)
        val requestForMoney: ConstraintLayout = withdrawBottomsheet.findViewById(R.id.request_for_payment_layout)

        var paymentMethodValidated = true
        requestBtn.setEnabled(false)
        var payOutInformation: GetPayoutInfoResponse.PayOutInformation? = null
        // Stays 0 until the payout response arrives, so any positive amount typed before then
        // fails the balance check. Typing 1500, for example, gives 1500 > 0 and shows the balance
        // warning.
        var balance = 0
        if(token != null){
            transactionViewModel.getPayoutInformation(token!!).observe(this){
                // The response sets the balance text, caches the balance and payout method, and
                // decides which account summary and validation warning to show.
                if(it.success && it.payload != null && it.payload != null){
                    noteTv.text = "Available balance: " + resources.getString(R.string.rupee_symbol) + it.payload.balance
                    balance = it.payload.balance
                    payOutInformation = it.payload.payout_information

                    // Shows how far the balance is from the 1000 minimum; a balance of 750 gives a
                    // shortfall of 1000 - 750 = 250.
                    if(it.payload.balance < 1000){
                        warningMinAmount.visibility = View.VISIBLE
                        val amount = "<font color='#FB6C23'><b>"+ resources.getString(R.string.rupee_symbol) + (1000 - it.payload.balance) +  "</b></font>"
                        warningMinAmount.text = Html.fromHtml("Oh no! You're still $amount away from cashing your commissions!\uD83D\uDCB8")
                    }

                    // A saved payout method reveals the row that opens the payment-details sheet.
                    // Bank details take precedence over a UPI id when both are present.
                    if(it.payload.payout_information != null){
                        requestForMoney.visibility = View.VISIBLE
                        if(it.payload.payout_information.bank_information != null){
                            val accountNumber = it.payload.payout_information.bank_information.account_number.trim()
                            // Masks all but the last four digits. Account "1234567890" shows "****
                            // **** **** 7890", and a number shorter than four characters shows the
                            // mask with nothing after it.
                            val length =  if( accountNumber.length>=4) accountNumber.substring(accountNumber.length -4) else ""
                            accountNumberTv.text = "**** **** **** $length"
                            beneficiaryTv.text = it.payload.payout_information.bank_information.account_holder_name
                            logoIv.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_bank))

                            // A null validation flag means validation is pending and false means
                            // it failed. Both lock the amount field and slider and clear
                            // isPaymentMethodValidated so the watcher stops re-enabling the
                            // slider; true leaves the sheet usable.
                            if(it.payload.payout_information.is_razorpayx_bank_fund_account_validated == null){
                                isPaymentMethodValidated = false
                                amountEt.isEnabled = false
                                amountEt.inputType = InputType.TYPE_NULL
                                warning.text = "Bank Account validation is still pending."
                                warning.visibility = View.VISIBLE
                                paymentMethodValidated = false
                                validateInfo(requestBtn, false)
                            }
                            else if(it.payload.payout_information.is_razorpayx_bank_fund_account_validated == false){
                                isPaymentMethodValidated = false
                                amountEt.isEnabled = false
                                amountEt.inputType = InputType.TYPE_NULL
                                warning.text = "Bank Account is not validated. Try another account."
                                warning.visibility = View.VISIBLE
                                paymentMethodValidated = false
                                validateInfo(requestBtn, false)
                            }
                        }
                        else if(it.payload.payout_information.upi_id != null){
                            val upiId = it.payload.payout_information.upi_id.toString()
                            // Ids longer than 18 characters are cut to their first 14 plus an
                            // ellipsis, so a 20-character id shows 14 characters and "...". Ids of
                            // 18 or fewer are shown whole.
                            if(upiId.length > 18)
                                accountNumberTv.text = upiId.substring(0,14) + "..."
                            else
                                accountNumberTv.text = upiId
                            beneficiaryTv.visibility = View.GONE
                            logoIv.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_bhim_upi))

                            // Same pending-or-failed handling as the bank branch, applied to the
                            // UPI validation flag.
                            if(it.payload.payout_information.is_razorpayx_upi_fund_account_validated == null){
                                amountEt.isEnabled = false
                                amountEt.inputType = InputType.TYPE_NULL
                                isPaymentMethodValidated = false
                                warning.text = "UPI Id validation is still pending."
                                warning.visibility = View.VISIBLE
                                paymentMethodValidated = false
                                validateInfo(requestBtn, false)
                            }
                            else if(it.payload.payout_information.is_razorpayx_upi_fund_account_validated == false){
                                amountEt.isEnabled = false
                                amountEt.inputType = InputType.TYPE_NULL
                                isPaymentMethodValidated = false
                                warning.text = "UPI Id is not validated. Try another UPI Id."
                                warning.visibility = View.VISIBLE
                                paymentMethodValidated = false
                                validateInfo(requestBtn, false)
                            }
                        }
                    } else{
                        // With no payout method stored, the row prompts for one and
                        // payOutInformation stays null, which sends a completed slide to the
                        // payment-details sheet.
                        beneficiaryTv.visibility = View.GONE
                        accountNumberTv.text = "Select Payment Method."
                    }
                }
            }
        }

        // Opens the payment-details sheet and closes this one. Dismissing the payment sheet later
        // rebuilds this withdraw sheet with fresh payout data.
        requestForMoney.setOnClickListener {
            tooltipOpened = false
            earningsTooltip.visibility = View.GONE
            pendingTooltip.visibility = View.GONE
            displayPaymentDetailsBottomSheet()
            withdrawDialog?.dismiss()
        }

        amountEt.addTextChangedListener(object : TextWatcher {
            // Locks the slider before every edit, so it stays locked unless onTextChanged
            // explicitly re-enables it for the new text.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                requestBtn.setLocked(true)
            }

            // Checks in order: empty text, more than 8 digits, amount above the cached balance,
            // amount below 1000; only text that passes all four unlocks the slider. With a balance
            // of 5000, "1200" unlocks it, "6000" shows the balance warning and "500" shows the
            // minimum warning. Nothing runs while the payout method is unvalidated.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(isPaymentMethodValidated){
                    if(s?.length == 0){
                        warning.visibility = View.GONE
                        validateInfo(requestBtn, false)
                    }
                    else if(amountEt.text.toString().length > 8){
                        validateInfo(requestBtn, false)
                        warning.text = "You don't have enough balance"
                        warning.visibility = View.VISIBLE
                    }
                    else if(amountEt.text.toString().toLong() > balance){
                        warning.text = "You don't have enough balance"
                        validateInfo(requestBtn, false)
                        warning.visibility = View.VISIBLE
                    }
                    else if(amountEt.text.toString().toInt() < 1000){
                        warning.text = "Minimum withdraw limit is ₹1000"
                        validateInfo(requestBtn, false)
                        warning.visibility = View.VISIBLE
                    }
                    else{
                        validateInfo(requestBtn, true)
                        warning.visibility = View.GONE
                    }

                }
            }
            override fun afterTextChanged(s: Editable) {

            }
        })

        // Sets the slider's initial state; the locked state here pairs with the watcher above,
        // which is the only path that unlocks it.
        requestBtn.setCompleted(false, true)
        requestBtn.bumpVibration = 100
        requestBtn.setLocked(true)
        requestBtn.setRotateIcon(false)
        requestBtn.setOnSlideCompleteListener(object : SliderView.OnSlideCompleteListener {
            override fun onSlideComplete(view: SliderView) {
                // A completed slide with no payout method goes to the payment-details sheet
                // instead of submitting. Otherwise it sends the typed amount with the cached
                // payout information.
                if(payOutInformation == null){
                    tooltipOpened = false
                    earningsTooltip.visibility = View.GONE
                    pendingTooltip.visibility = View.GONE
                    displayPaymentDetailsBottomSheet()
                    withdrawDialog?.dismiss()
                }
                else{
                    tooltipOpened = false
                    earningsTooltip.visibility = View.GONE
                    pendingTooltip.visibility = View.GONE
                    if(token != null && payOutInformation != null){
                        // The amount was already checked by the watcher to be at least 1000 and
                        // within the balance, which is what unlocked the slider.
                        transactionViewModel.createWithdrawalRequest(token!!, WithdrawalRequestBody(amountEt.text.toString().toInt(), payOutInformation!!)).observe(this@CreatorDetailsActivity){
                            if (it.success){
                                Toast.makeText(this@CreatorDetailsActivity, "Withdrawal request submitted.", Toast.LENGTH_SHORT).show()
                                tvWithdrawSuccess.visibility = View.VISIBLE
                                // On success the sheet stays open with a confirmation line, and
                                // the balances are fetched again.
                                getRevenueInformation()
                            }else{
                                // On failure the sheet closes and the server's error text is shown
                                // as a toast.
                                withdrawDialog?.dismiss()
                                Toast.makeText(this@CreatorDetailsActivity, it.error, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        })

        // The dismiss listener resets the activity-wide flag, so the next withdraw sheet starts as
        // validated. The payout response can then clear it again.
        withdrawDialog?.setOnDismissListener{
            isPaymentMethodValidated = true
        }

        withdrawDialog?.show()
    }

    /**
     * Collects a bank account or a UPI id plus PAN and saves it to the creator profile through
     * updateInfluencerDetails. Any dismissal of this sheet, including a back press or a swipe,
     * reopens the withdraw sheet, and that sheet fetches the payout method again, so a successful
     * save shows up there immediately.
     */
    fun displayPaymentDetailsBottomSheet() {
        val paymentBottomsheet =
            LayoutInflater.from(this).inflate(R.layout.bottomsheet_withdraw_payment_details, null)

        paymentDetailsDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        paymentDetailsDialog?.setContentView(paymentBottomsheet)

        //variables
        val bankInfoRadio = paymentBottomsheet.findViewById<RadioButton>(R.id.bank_info_radio)
        val upiInfoRadio = paymentBottomsheet.findViewById<RadioButton>(R.id.upi_info_radio)
        val bankInfoLayout = paymentBottomsheet.findViewById<ConstraintLayout>(R.id.bank_info_layout)
        val upiLayout = paymentBottomsheet.findViewById<ConstraintLayout>(R.id.upi_layout)
        val verifyUpi = paymentBottomsheet.findViewById<TextView>(R.id.verify_upi)
        val upiHolderNameTv = paymentBottomsheet.findViewById<TextView>(R.id.upi_id_holder)
        val upiHolderName = paymentBottomsheet.findViewById<EditText>(R.id.name_et)
        val upiInvalid = paymentBottomsheet.findViewById<TextView>(R.id.upi_id_invalid)

        val accountNumberEt = paymentBottomsheet.findViewById<EditText>(R.id.account_number_et)
        val reEnterAccountNumberEt = paymentBottomsheet.findViewById<EditText>(R.id.reenter_account_number_et)
        val ifscEt = paymentBottomsheet.findViewById<EditText>(R.id.ifsc_et)
        val beneficiaryEt = paymentBottomsheet.findViewById<EditText>(R.id.beneficiary_et)
        val upiEt = paymentBottomsheet.findViewById<EditText>(R.id.upi_et)
        val panEt = paymentBottomsheet.findViewById<EditText>(R.id.pan_et)
        val panEt2 = paymentBottomsheet.findViewById<EditText>(R.id.pan_et2)

        val addAccountBtn = paymentBottomsheet.findViewById<Button>(R.id.add_account_btn)
        val addUpiBtn = paymentBottomsheet.findViewById<Button>(R.id.add_upi_btn)

        // Uppercasing input lets lowercase typing still match the uppercase-only PAN and IFSC
        // patterns checked on save.
        panEt.filters = arrayOf(InputFilter.AllCaps())
        panEt2.filters = arrayOf(InputFilter.AllCaps())
        ifscEt.filters = arrayOf(InputFilter.AllCaps())

        // Holds whether the UPI id currently in the field has been through a successful
        // verification call. Any edit clears it.
        var upiVerified = false

        upiEt.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Ids of four or more characters are checked against the local-part@handle
                // pattern, so "name@bank" passes and "name" does not. The verify link is shown
                // either way but is clickable only when the pattern matches. Shorter text resets
                // the verified state and hides the verify link, holder name and invalid message.
                if(s.length > 3){
                    upiVerified = false
                    if (!Pattern.compile("^[\\w.-]+@[\\w.-]+$").matcher(upiEt.text.toString()).matches()){
                        upiEt.error = "Please enter a valid UPI."
                        verifyUpi.isClickable = false
                    } else {
                        verifyUpi.isClickable = true
                    }
                    verifyUpi.visibility = View.VISIBLE
                }
                else{
                    upiVerified = false
                    addUpiBtn.isEnabled = true
                    upiHolderNameTv.visibility = View.GONE
                    upiHolderName.visibility = View.GONE
                    upiInvalid.visibility = View.GONE
                    verifyUpi.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        verifyUpi.setOnClickListener {
            transactionViewModel.verifyUPIId(token!!, UPIVerificationBody(upiEt.text.toString())).observe(this){
                // upiVerified becomes true whenever the call itself succeeds, even when the
                // payload reports the id invalid. In that case the add button is disabled instead,
                // which blocks saving.
                if(it.success){
                    upiVerified = true
                    Log.d("upiData", it.toString())
                    if(it.payload != null && it.payload.success){
                        addUpiBtn.isEnabled = true
                        upiHolderName.setText(it.payload.customer_name)
                        upiHolderNameTv.visibility = View.VISIBLE
                        upiHolderName.visibility = View.VISIBLE
                        upiInvalid.visibility = View.GONE
                    }
                    else{
                        addUpiBtn.isEnabled = false
                        upiHolderNameTv.visibility = View.GONE
                        upiHolderName.visibility = View.GONE
                        upiInvalid.text = "Invalid UPI Id!"
                        upiInvalid.visibility = View.VISIBLE
                    }
                }
                else{
                    Log.d("upiData", "it.toString()")
                    addUpiBtn.isEnabled = false
                    upiHolderNameTv.visibility = View.GONE
                    upiHolderName.visibility = View.GONE
                    upiInvalid.text = "Invalid UPI Id!"
                    upiInvalid.visibility = View.VISIBLE
                }
            }
        }

        // The two radios are kept mutually exclusive by hand: each handler checks itself, unchecks
        // the other, swaps the text colours and shows only its own form.
        bankInfoRadio.setOnClickListener {
            tooltipOpened = false
            earningsTooltip.visibility = View.GONE
            pendingTooltip.visibility = View.GONE
            upiInfoRadio.isChecked = false
            bankInfoRadio.isChecked = true
            upiInfoRadio.setTextColor( ContextCompat.getColor(this, R.color.gray))
            bankInfoRadio.setTextColor( ContextCompat.getColor(this, R.color.black))
            bankInfoLayout.visibility = View.VISIBLE
            upiLayout.visibility = View.GONE
        }

        upiInfoRadio.setOnClickListener {
            tooltipOpened = false
            earningsTooltip.visibility = View.GONE
            pendingTooltip.visibility = View.GONE
            bankInfoRadio.isChecked = false
            upiInfoRadio.isChecked = true
            bankInfoRadio.setTextColor( ContextCompat.getColor(this, R.color.gray))
            upiInfoRadio.setTextColor( ContextCompat.getColor(this, R.color.black))
            upiLayout.visibility = View.VISIBLE
            bankInfoLayout.visibility = View.GONE
        }

        // Prefills both PAN fields with the last PAN saved by either form.
        if (sharedPreference.getData(this, "pan") != null) {
            panEt.setText(sharedPreference.getData(this,"pan"))
            panEt2.setText(sharedPreference.getData(this,"pan"))
        }

        // Validates the bank form in order and stops at the first failure. A matching re-entered
        // account number is required, the IFSC code must be four letters, a zero and six letters
        // or digits (for example "ABCD0123456"), and the PAN must be five letters, four digits and
        // a letter (for example "ABCDE1234F").
        addAccountBtn.setOnClickListener {
            tooltipOpened = false
            earningsTooltip.visibility = View.GONE
            pendingTooltip.visibility = View.GONE
            if(token == null){
                return@setOnClickListener
            }
            if(accountNumberEt.text.toString().isEmpty()){
                accountNumberEt.error = "Please enter a valid account number"
                return@setOnClickListener
            }
            if(reEnterAccountNumberEt.text.toString().isEmpty() || accountNumberEt.text.toString() != reEnterAccountNumberEt.text.toString()){
                reEnterAccountNumberEt.error = "Account number does not match with above field"
                return@setOnClickListener
            }
            if(ifscEt.text.toString().isEmpty()){
                ifscEt.error = "Please enter a valid IFSC Code"
                return@setOnClickListener
            }
            if(!Pattern.compile("^[A-Z]{4}0[A-Z0-9]{6}$").matcher(ifscEt.text.toString()).matches()){
                ifscEt.error = "Please enter a valid IFSC Code"
                return@setOnClickListener
            }
            if(beneficiaryEt.text.toString().isEmpty()){
                beneficiaryEt.error = "Please enter a beneficiary name"
                return@setOnClickListener
            }
            if(panEt.text.toString().isEmpty()){
                panEt.error = "Please enter a PAN Number"
                return@setOnClickListener
            }
            // matches() requires the whole string to fit even though the pattern has no anchors.
            if(!Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}").matcher(panEt.text.toString()).matches()){
                panEt.error = "Please enter a valid PAN Number"
                return@setOnClickListener
            }

            // The request nests as id plus payout_information, which holds pan_card and a
            // bank_information map with the account number, IFSC code and holder name.
            val bankInformationMap: HashMap<String, Any>
            = hashMapOf("account_number" to accountNumberEt.text.toString(),
                "ifsc_code" to ifscEt.text.toString(),
                "account_holder_name" to beneficiaryEt.text.toString())

            val payoutInformationMap: HashMap<String, Any>
            = hashMapOf("pan_card" to panEt.text.toString(),
                "bank_information" to bankInformationMap)

            // Requires influencer_id in shared preferences; the !! throws if it is absent.
            val body: HashMap<String, Any> = hashMapOf(
                "id" to sharedPreference.getData(this, "influencer_id")!!,
                "payout_information" to payoutInformationMap
            )

            // On success the PAN is stored for prefilling and the sheet closes, which triggers the
            // dismiss listener that reopens the withdraw sheet. On failure the error is only
            // logged and the sheet stays open.
            influencerBrandViewModel.updateInfluencerDetails(token!!, body).observe(this){
                if (it.success && it.payload != null){
                    sharedPreference.setData(this, "pan", panEt.text.toString())
                    paymentDetailsDialog?.dismiss()
                }
                else {
                    Log.d("Influencer", "displayPaymentDetailsBottomSheet: " + it.error)
                }
            }
        }

        // Requires a non-empty UPI id, a verification since the last edit, and a PAN in the same
        // format as the bank form.
        addUpiBtn.setOnClickListener {
            tooltipOpened = false
            earningsTooltip.visibility = View.GONE
            pendingTooltip.visibility = View.GONE
            if(upiEt.text.toString().isEmpty()){
                upiEt.error = "Please enter your UPI ID"
                return@setOnClickListener
            }
            // Saving a UPI ID requires a completed verification call since the text last changed.
            if(!upiVerified){
                upiInvalid.text = "UPI Id not verified"
                upiInvalid.visibility = View.VISIBLE
                return@setOnClickListener
            }
            if(panEt2.text.toString().isEmpty()){
                panEt2.error = "Please enter a PAN Number"
                return@setOnClickListener
            }
            if(!Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}").matcher(panEt2.text.toString()).matches()){
                panEt2.error = "Please enter a valid PAN Number"
                return@setOnClickListener
            }

            // Unlike the bank form, upi_id and pan_card sit directly in payout_information with no
            // nested map.
            val upiInformationMap: HashMap<String, Any>
            = hashMapOf("upi_id" to upiEt.text.toString(),
            "pan_card" to panEt2.text.toString())

            val body: HashMap<String, Any> = hashMapOf(
                "id" to sharedPreference.getData(this, "influencer_id")!!,
                "payout_information" to upiInformationMap
            )

            influencerBrandViewModel.updateInfluencerDetails(token!!, body).observe(this){
                if (it.success && it.payload != null){
                    sharedPreference.setData(this, "pan", panEt2.text.toString())
                    paymentDetailsDialog?.dismiss()
                }
                else {
                    Log.d("Influencer", "displayPaymentDetailsBottomSheet: " + it.error)
                }
            }
        }

        // Opens the sheet fully expanded so the whole form is visible without dragging.
        paymentDetailsDialog?.setOnShowListener {
            paymentDetailsDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Any dismissal, including the one after a successful save, rebuilds the withdraw sheet;
        // this is how control returns there.
        paymentDetailsDialog?.setOnDismissListener {
            displayWithdrawMoneyBottomSheet()
        }

        paymentDetailsDialog?.show()
    }

}
