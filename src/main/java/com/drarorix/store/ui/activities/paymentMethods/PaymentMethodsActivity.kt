/*
 * Shows the checkout payment options and hands the chosen method back to the launching activity.
 * Each choice ends in setResult with its own result code and a "method" extra, then finish(). The
 * cart total, the two COD flags and the brand name come from the launching intent. The net
 * banking, card, UPI and Simpl options each open a bottom sheet: the opening button expands that
 * sheet, hides the other three, then calls an inflate method that wires the sheet's inputs and a
 * slide callback that dims the screen and disables the openers. bindViews must run first, because
 * the lateinit sheet behaviors are used everywhere else.
 */
package com.drarorix.store.ui.activities.paymentMethods

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.drarorix.store.R
import com.drarorix.store.model.BankItem
import com.drarorix.store.ui.activities.cart.GetBankByJuspayResponse
import com.drarorix.store.ui.activities.paymentMethods.adapters.BankListAdapter
import com.drarorix.store.ui.activities.paymentMethods.adapters.TopBanksAdapter
import com.drarorix.store.util.sharedPreference

import org.json.JSONObject

/**
 * Implements both adapters' listener interfaces. onBankSelected and onBankSelect produce the same
 * net banking result, so a tap in either bank list ends the screen the same way.
 */
class PaymentMethodsActivity : AppCompatActivity(), BankListAdapter.OnItemSelectedListener , TopBanksAdapter.OnBankSelectedListener {


    /**
     * Created in onCreate after bindViews; the only call made on it here is getBanksByJuspay.
     */
    lateinit var viewModel: PaymentMethodsViewModel
    /**
     * Holds every entry of the response, whatever its type; filtering to net banking happens in
     * inflateNetBankingBottomSheet. It stays empty until the view model's response arrives.
     */
    private val bankList = ArrayList<GetBankByJuspayResponse.PaymentMethods?>() // list of all banks offered by juspay
    /**
     * The four sheet views and behaviors are lateinit and assigned in bindViews; reading any of
     * them before that call throws UninitializedPropertyAccessException.
     */
    lateinit var netBankingBottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    lateinit var netBankingBottomSheet: NestedScrollView
    lateinit var addCardBottomSheet: LinearLayout
    lateinit var addSimplBottomSheet: LinearLayout
    lateinit var addUpiBottomSheet: LinearLayout
    lateinit var addCardBottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    lateinit var addSimplBottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    lateinit var addUpiBottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    /**
     * These nullable views are also bound in bindViews and only used through safe calls, so a
     * missing id leaves the feature inert rather than crashing.
     */
    var addNetBankingTv : TextView? = null
    var addCardBtn : CardView? = null
    var upiBtn : LinearLayout? = null
    var codBtn : LinearLayout? = null
    var googlePayBtn : LinearLayout? = null
    var paytmBtn : LinearLayout? = null
    /**
     * Dimming overlay, made visible while a sheet is slid above its collapsed position or the
     * Simpl info dialog is open.
     */
    var visibilityView: View? = null
    /**
     * Display string of the cart total with commas removed; onCreate expects its first character
     * to be a currency symbol.
     */
    var totalCartAmount: String? = null
    var allBanks: JSONObject? = null
    var simplDescriptionTv: TextView? = null
    var buyNowPaylaterBtn : LinearLayout? = null
    var codText  : TextView? = null
    var codIcon  : ImageView? = null
    var codUnavailableHeading  : TextView? = null
    var codUnavailableBody  : TextView? = null

    /**
     * COD can be returned only when this and codEligible are both true; each false case shows its
     * own message.
     */
    var codAvailable : Boolean = false

    var codEligible : Boolean = false


    /**
     * Bound in bindViews; returns result code 8.
     */
    var phonePeBtn : LinearLayout?= null
    override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_payment_methods)

            // Must come before the sheet behaviors are read below, since they are lateinit and set
            // only there.
            bindViews()

            viewModel = ViewModelProvider(this)[PaymentMethodsViewModel::class.java]

            // Commas are stripped here so the later integer parse works, e.g. "₹1,299" becomes
            // "₹1299".
            totalCartAmount = intent.getStringExtra("total_amount")
            totalCartAmount = totalCartAmount?.replace(",","")

            // Both flags default to false, so an intent without these extras leaves COD disabled.
            codEligible = intent.getBooleanExtra("codEligible", false)
            codAvailable = intent.getBooleanExtra("codAvailable", false)
            val brand_name = intent.getStringExtra("brandName")

            Log.d("COD_available", codAvailable.toString());
            Log.d("COD_available_lorsalix1", codAvailable.toString());

            //check if COD is available for the product item or not

            if(!codAvailable){
                // Unavailable at brand level: gray label, visible heading and body, and a body
                // naming the brand.
                codText?.setTextColor(ContextCompat.getColor(this, R.color.gray))

                codUnavailableHeading?.visibility = View.VISIBLE
                codUnavailableBody?.visibility = View.VISIBLE

                var codBrandMsg = "Sorry! Cash on delivery is not supported by ${brand_name}. Please, use the other payment methods."
                codUnavailableBody?.text = codBrandMsg

                codIcon?.setImageResource(R.drawable.ic_cod_unavailable)


            }else{


                // Only reached when COD is available, so the brand message takes precedence over
                // this one when both flags are false.
                if(!codEligible){
                    codText?.setTextColor(ContextCompat.getColor(this, R.color.gray))

                    codUnavailableHeading?.visibility = View.VISIBLE
                    codUnavailableBody?.visibility = View.VISIBLE

                    var codLorsaLixMsg = "Cash on Delivery is not available due to high Return to Origin/Cancellation of Orders. Please, use the other payment methods."
                    codUnavailableBody?.text = codLorsaLixMsg

                    codIcon?.setImageResource(R.drawable.ic_cod_unavailable)
                }

        }






        // Example: "₹1000" loses its first character to give "1000", and 1000 / 3.0 = 333.33,
        // which rounds up to 334, so the text reads "Pay in 3 interest free EMI of ₹334".
        if (totalCartAmount != null) {
                // drop the leading currency symbol before parsing the amount
                simplDescriptionTv?.text = "Pay in 3 interest free EMI of " + resources.getString(R.string.rupee_symbol) + (Math.ceil(totalCartAmount!!.drop(1).toInt() / 3.0).toInt())
        }


        // closing the sheet
        netBankingBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // All four sheets start hidden; only the button handlers below expand one.
        addCardBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        addUpiBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        addSimplBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        // Horizontal strip of top banks, separate from the full list in the net banking sheet.
        val netBankingRV = findViewById<RecyclerView>(R.id.net_banking_rv)
        netBankingRV.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // Starts empty and is filled when the bank response arrives.
        val adapter = TopBanksAdapter(this, ArrayList(), this)
        netBankingRV.adapter = adapter

        //getting all the available banks from Juspay
        viewModel.getBanksByJuspay().observe(this) { response ->
            adapter.dataSet.add(BankItem("NB_AXIS", "AXIS"))
            // The strip always shows these three fixed entries. The response itself goes into
            // bankList for the full net banking sheet.
            adapter.dataSet.add(BankItem("NB_ICICI", "ICICI"))
            adapter.dataSet.add(BankItem("NB_KOTAK", "Kotak"))

            bankList.addAll(response.payment_methods)
            adapter.notifyDataSetChanged()
        }

        // Each opener expands its own sheet and hides the other three, so at most one sheet is
        // open. The inflate call then looks up the sheet's views and binds its listeners.
        addNetBankingTv?.setOnClickListener {
            netBankingBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            addCardBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            addUpiBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            addSimplBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            inflateNetBankingBottomSheet()
        }
        addCardBtn?.setOnClickListener {
            addCardBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            addUpiBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            netBankingBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            addSimplBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            inflateAddCardBottomSheet()
        }
        upiBtn?.setOnClickListener {
            addUpiBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            addCardBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            netBankingBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            addSimplBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            inflateUpiBottomSheet()
        }
        // Bound here rather than in bindViews, so it is null until this point in onCreate.
        buyNowPaylaterBtn = findViewById(R.id.simpl_layout)
        buyNowPaylaterBtn?.setOnClickListener {

            println("PMA : " + sharedPreference.getData(this, "email") + "\n" + sharedPreference.getData(this, "phone_no"))

            // If the "simpl_first" flag in this preferences file is true, Simpl is returned at
            // once with code 4. Otherwise the Simpl sheet is shown first.
            val pref = getSharedPreferences("auth_token_production", MODE_PRIVATE)
            val isSimplCompleted = pref.getBoolean("simpl_first", false)

            if (isSimplCompleted) {
                val i = Intent()
                i.putExtra("method", "Simpl")
                setResult(4, i)
                finish()
            } else {
                addSimplBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                addUpiBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                addCardBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                netBankingBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                inflateSimplBottomSheet()
            }
        }

        // The wallet buttons open no sheet; they return at once with codes 6, 7 and 8.
        googlePayBtn?.setOnClickListener {
            val i = Intent()
            i.putExtra("method", "gpay")
            setResult(6,i)
            finish()
        }

        paytmBtn?.setOnClickListener {
            val i = Intent()
            i.putExtra("method", "paytm")
            setResult(7,i)
            finish()
        }

        phonePeBtn?.setOnClickListener {
            val i = Intent()
            i.putExtra("method", "phonepe")
            setResult(8,i)
            finish()
        }

        // Taps are ignored unless both COD flags are true; otherwise the screen returns code 9.
        codBtn?.setOnClickListener {
            if(codAvailable && codEligible){
                val i = Intent()
                i.putExtra("method", "cod")
                setResult(9,i)
                finish()
            }

        }

        // The "view all" label opens the Simpl information dialog.
        findViewById<TextView>(R.id.textViewOptionViewAll).setOnClickListener {
            showSimplInfoDialog()
        }
    }


    /**
     * Finds every view and creates the four sheet behaviors. BottomSheetBehavior.from throws
     * unless each sheet's layout params carry a bottom sheet behavior inside a CoordinatorLayout.
     * The close button finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    private fun bindViews() {
        val closeBtn = findViewById<ImageButton>(R.id.close_btn)
        closeBtn.setOnClickListener { finish() }
        visibilityView = findViewById(R.id.visibility_view)
        simplDescriptionTv = findViewById(R.id.simpl_description_tv)
        netBankingBottomSheet = findViewById(R.id.net_banking_bs)
        netBankingBottomSheetBehavior = BottomSheetBehavior.from(netBankingBottomSheet)
        addCardBottomSheet = findViewById(R.id.add_card_bs)
        addCardBottomSheetBehavior = BottomSheetBehavior.from(addCardBottomSheet)
        addUpiBottomSheet = findViewById(R.id.add_upi_bs)
        addUpiBottomSheetBehavior = BottomSheetBehavior.from(addUpiBottomSheet)
        addSimplBottomSheet = findViewById(R.id.simpl_bs)
        addSimplBottomSheetBehavior = BottomSheetBehavior.from(addSimplBottomSheet)
        addNetBankingTv = findViewById(R.id.view_all_banks_tv)
        addCardBtn = findViewById(R.id.add_card_btn)
        upiBtn = findViewById(R.id.upi_btn)
        googlePayBtn = findViewById(R.id.gpay_btn)
        paytmBtn = findViewById(R.id.paytm_btn)
        codBtn = findViewById(R.id.cod_btn)
        // Adding phonePe button
        phonePeBtn = findViewById(R.id.phone_pe_btn)
        codText = findViewById(R.id.cod_text)
        codIcon = findViewById(R.id.cod_icon)
        codUnavailableHeading = findViewById(R.id.cod_unavailable_heading)
        codUnavailableBody = findViewById(R.id.cod_unavailable_body)
    }

    /**
     * Full-screen-themed dialog sized to 80% of each screen dimension, e.g. 1080×2400 gives
     * 864×1920. It shows a Glide-loaded image from a fixed URL and keeps the overlay visible while
     * open.
     */
    private fun showSimplInfoDialog() {
        val dialog = Dialog(this, R.style.Theme_Hypdstoreappv2)
        dialog.setContentView(R.layout.dialog_simpl_info_image)
        dialog.setCancelable(true)

        val displayMetrics = resources.displayMetrics
        val dialogWidth = (displayMetrics.widthPixels * 0.80).toInt()
        val dialogHeight = (displayMetrics.heightPixels * 0.80).toInt()

        // The window is non-null once the dialog is constructed, so the assertion holds here.
        dialog.window!!.setLayout(dialogWidth, dialogHeight)

        val bannerImg = dialog.findViewById<ImageView>(R.id.image)
        val link = "https://cdn.getsimpl.com/images/pay_in_3/interstitial_1.jpg"
        Glide.with(this@PaymentMethodsActivity)
            .load(Uri.parse(link))
            .fitCenter()
            .into(bannerImg)

        val backImg = dialog.findViewById<ImageView>(R.id.back)
        backImg.setOnClickListener {
            // dismiss() does not fire the cancel listener, so this path hides the overlay itself.
            visibilityView?.visibility = View.INVISIBLE
            dialog.dismiss()
        }
        dialog.show()
        visibilityView?.visibility = View.VISIBLE

        // Because the dialog is cancelable, the back key or a touch outside cancels it; this
        // listener hides the overlay in that case.
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface?) {
                dialog?.dismiss()
                visibilityView?.visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Prefills the email field from shared preferences when a value is stored. The confirm button
     * returns Simpl with code 4 without reading the email field.
     */
    private fun inflateSimplBottomSheet(){

        val email = sharedPreference.getData(this, "email")

        val addDetailsTv = addSimplBottomSheet.findViewById<TextView>(R.id.tv2)
        val emailEt: EditText = addSimplBottomSheet.findViewById(R.id.editTextEmail)
        val confirmButton: Button = addSimplBottomSheet.findViewById(R.id.buttonConfirm)

        addDetailsTv.setOnClickListener {
            // Looked up on the activity, not on the sheet, so the layout can sit anywhere in the
            // screen.
            val personalInfoLayout = findViewById<LinearLayout>(R.id.personal_information)
            personalInfoLayout.visibility = View.VISIBLE
        }

        confirmButton.setOnClickListener {
            val i = Intent()
            i.putExtra("method", "Simpl")
            setResult(4, i)
            finish()
        }

        if (email != null){
            emailEt.setText(email)
        }

        // A callback is added on each call, so repeated opens register more than one. All of them
        // apply the same toggle.
        addSimplBottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // BottomSheetBehavior reports offsets from -1 (hidden) through 0 (collapsed) to 1
                // (expanded). Any position above collapsed dims the screen and disables the four
                // openers; otherwise they are restored.
                if (slideOffset > 0) {
                    visibilityView?.visibility = View.VISIBLE
                    upiBtn?.isEnabled = false
                    addCardBtn?.isEnabled = false
                    addNetBankingTv?.isEnabled = false
                    buyNowPaylaterBtn?.isEnabled = false
                } else {
                    visibilityView?.visibility = View.GONE
                    upiBtn?.isEnabled = true
                    addCardBtn?.isEnabled = true
                    addNetBankingTv?.isEnabled = true
                    buyNowPaylaterBtn?.isEnabled = true
                }
            }
        })
    }

    /**
     * Card entry uses four four-digit group fields whose watchers move focus forward when a group
     * fills and back when it empties. Submit validates the fields and returns the card details
     * with code 3.
     */
    private fun inflateAddCardBottomSheet(){
        val cardNumberEt = addCardBottomSheet.findViewById<TextInputEditText>(R.id.card_number_et)
        val cardHolderNameEt = addCardBottomSheet.findViewById<TextInputEditText>(R.id.card_holder_name_tv)
        val expiryMonthEt = addCardBottomSheet.findViewById<TextInputEditText>(R.id.expiry_month_et)
        val expiryYearEt = addCardBottomSheet.findViewById<TextInputEditText>(R.id.expiry_year_et)
        val cvvEt = addCardBottomSheet.findViewById<TextInputEditText>(R.id.cvv_et)
        val cardGroup1Et = addCardBottomSheet.findViewById<EditText>(R.id.Card1)
        val cardGroup2Et = addCardBottomSheet.findViewById<EditText>(R.id.Card2)
        val cardGroup3Et = addCardBottomSheet.findViewById<EditText>(R.id.Card3)
        val cardGroup4Et = addCardBottomSheet.findViewById<EditText>(R.id.Card4)
        val btn = addCardBottomSheet.findViewById<Button>(R.id.submit_btn)


        // Entry always starts at the first group.
        cardGroup1Et.requestFocus()

        // move focus to the next card number group once four digits are entered
        cardGroup1Et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A count of 4 means four characters arrived in one change, e.g. a paste. This
                // move is skipped once group 4 has text, so editing a filled number does not jump
                // focus.
                if (cardGroup4Et?.text?.isEmpty() == true && count == 4) {
                    cardGroup1Et?.clearFocus()
                    cardGroup2Et?.requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                // Advances on any change that leaves exactly four characters, whether typed or
                // pasted.
                if (editable?.length == 4) {
                    cardGroup1Et.clearFocus()
                    cardGroup2Et?.requestFocus()
                }
            }
        })

        cardGroup2Et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (cardGroup4Et?.text?.isEmpty() == true) {
                    if (count == 4) {
                        cardGroup2Et?.clearFocus()
                        cardGroup3Et?.requestFocus()
                    } else if (s?.isEmpty() == true) {
                        cardGroup2Et?.clearFocus()
                        cardGroup1Et?.requestFocus()
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable?.length == 4) {
                    cardGroup2Et.clearFocus()
                    cardGroup3Et?.requestFocus()
                }
            }

        })
        cardGroup3Et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (cardGroup4Et?.text?.isEmpty() == true) {
                    if (count == 4) {
                        cardGroup3Et?.clearFocus()
                        cardGroup4Et?.requestFocus()
                    } else if (s?.isEmpty() == true) {
                        cardGroup3Et?.clearFocus()
                        cardGroup2Et?.requestFocus()
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable?.length == 4) {
                    cardGroup3Et.clearFocus()
                    cardGroup4Et?.requestFocus()
                }
            }

        })

        cardGroup4Et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (cardGroup4Et?.text?.isEmpty() == true) {
                    if (count == 4) {
                        cardGroup4Et?.clearFocus()
                        cardHolderNameEt?.requestFocus()
                    } else if (s?.isEmpty() == true) {
                        cardGroup4Et?.clearFocus()
                        cardGroup3Et?.requestFocus()
                    }
                }
            }

            // A full fourth group moves on to the card holder name.
            override fun afterTextChanged(editable: Editable?) {
                if (editable?.length == 4) {
                    cardGroup4Et.clearFocus()
                    cardHolderNameEt?.requestFocus()
                }
            }
        })
        expiryMonthEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // move on to the expiry year field
                if (s?.length == 2) {
                    expiryMonthEt.clearFocus()
                    expiryYearEt.requestFocus()
                }
            }

        })

        btn.setOnClickListener{
            // Every group needs at least four characters. Then the checks below run in order, and
            // the first failure shows a toast and stops the submit.
            if(cardGroup1Et.text.toString().length >= 4 && cardGroup2Et.text.toString().length >= 4 && cardGroup3Et.text.toString().length >= 4 && cardGroup4Et.text.toString().length >= 4)
            {
                //Validate inputs
                if (cardHolderNameEt.text.toString().isEmpty()) {
                    Toast.makeText(this, "Please enter card holder name ", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                if (expiryMonthEt.text.toString().isEmpty()) {
                    Toast.makeText(this, "Please enter expiry month", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                if (expiryYearEt.text.toString().isEmpty()) {
                    Toast.makeText(this, "Please enter expiry year", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                if (cvvEt.text.toString().isEmpty()) {
                    Toast.makeText(this, "Please enter cvv", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                // Accepts 1 to 12 only, so "00" and "13" are rejected.
                if (expiryMonthEt.text.toString().toInt() > 12 || expiryMonthEt.text.toString().toInt() < 1) {
                    Toast.makeText(this, "Please enter a valid expiry month", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                // Groups are joined without separators, e.g. "1234", "5678", "9012" and "3456"
                // give "1234567890123456".
                val cardNumber = "${cardGroup1Et.text}${cardGroup2Et.text}${cardGroup3Et.text}${cardGroup4Et.text}"

                // return card details to the calling activity
                val i = Intent()
                i.putExtra("method", "card")
                i.putExtra("card_number", cardNumber)
                i.putExtra("card_holder", cardHolderNameEt.text.toString())
                i.putExtra("cvv", cvvEt.text.toString())
                i.putExtra("expiry_month", expiryMonthEt.text.toString())
                i.putExtra("expiry_year", expiryYearEt.text.toString())
                // Code 3 tells the caller to read the card extras set above.
                setResult(3, i)
                finish()
            }
            else{
                //Inform the user the card number isn't filled properly
                Toast.makeText(this, "Please enter a valid card number ", Toast.LENGTH_LONG).show()
            }

        }

        // Same overlay and opener toggle as the Simpl sheet, added again on each open.
        addCardBottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset > 0) {
                    visibilityView?.visibility = View.VISIBLE
                    upiBtn?.isEnabled = false
                    addCardBtn?.isEnabled = false
                    addNetBankingTv?.isEnabled = false
                    buyNowPaylaterBtn?.isEnabled = false
                } else {
                    visibilityView?.visibility = View.GONE
                    upiBtn?.isEnabled = true
                    addCardBtn?.isEnabled = true
                    addNetBankingTv?.isEnabled = true
                    buyNowPaylaterBtn?.isEnabled = true
                }
            }
        })
    }

    /**
     * The UPI id is checked only for being non-empty before it is returned with code 5.
     */
    private fun inflateUpiBottomSheet(){
        val upiEt = addUpiBottomSheet.findViewById<TextInputEditText>(R.id.upi_et)
        val btn = addUpiBottomSheet.findViewById<Button>(R.id.submit_btn)

        btn.setOnClickListener {
            //validating inputs
            if (upiEt.text.toString().isEmpty()) {
                Toast.makeText(this, "Please enter your UPI id", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            val i = Intent()
            i.putExtra("method", "upi")
            i.putExtra("upi_id", upiEt.text.toString())
            setResult(5, i)
            finish()
        }

        // Same overlay and opener toggle as the other sheets.
        addUpiBottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset > 0) {
                    visibilityView?.visibility = View.VISIBLE
                    upiBtn?.isEnabled = false
                    addCardBtn?.isEnabled = false
                    addNetBankingTv?.isEnabled = false
                    buyNowPaylaterBtn?.isEnabled = false
                } else {
                    visibilityView?.visibility = View.GONE
                    upiBtn?.isEnabled = true
                    addCardBtn?.isEnabled = true
                    addNetBankingTv?.isEnabled = true
                    buyNowPaylaterBtn?.isEnabled = true
                }
            }
        })
    }

    /**
     * Builds a fresh vertical adapter on each open from bankList entries whose type is "NB".
     * payment_method becomes the id and description becomes the name, and a null in either field
     * throws at the !! assertion.
     */
    private fun inflateNetBankingBottomSheet(){
        val recyclerView = netBankingBottomSheet.findViewById<RecyclerView>(R.id.popular_banks_rv)
        val adapter = BankListAdapter(this, ArrayList(), this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // If the response has not arrived yet, the sheet opens empty. The observer only notifies
        // the top banks adapter, so this list is not refilled until the sheet is opened again.
        if (bankList.isNotEmpty()) {
            bankList.forEach {
                if (it?.payment_method_type == "NB")
                    adapter.dataSet.add(BankItem(it?.payment_method!!, it?.description!!))
            }
            adapter.notifyDataSetChanged()
        }

        // Expands again even though the click handler already did, so the sheet opens no matter
        // how this method is reached.
        netBankingBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        // Same overlay and opener toggle as the other sheets.
        netBankingBottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset > 0) {
                    visibilityView?.visibility = View.VISIBLE
                    upiBtn?.isEnabled = false
                    addCardBtn?.isEnabled = false
                    addNetBankingTv?.isEnabled = false
                    buyNowPaylaterBtn?.isEnabled = false
                } else {
                    visibilityView?.visibility = View.GONE
                    upiBtn?.isEnabled = true
                    addCardBtn?.isEnabled = true
                    addNetBankingTv?.isEnabled = true
                    buyNowPaylaterBtn?.isEnabled = true
                }
            }
        })
    }

    /**
     * Hides the sheet, then returns code 2 with the bank id and name.
     */
    override fun onBankSelected(bankItem: BankItem) {
        netBankingBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        val i = Intent()
        i.putExtra("method", "netbanking") //Returning Values to parent activity
        i.putExtra("bank", bankItem.id) //Returning Values to parent activity
        i.putExtra("bank_name", bankItem.name) //Returning Values to parent activity
        setResult(2, i)
        finish()
    }

    /**
     * Collapses the first expanded sheet, checked in the order net banking, card, UPI, Simpl, so
     * each press collapses one sheet. When none is expanded, the screen finishes without a result,
     * which the caller sees as RESULT_CANCELED.
     */
    override fun onBackPressed() {
        when {
            netBankingBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                netBankingBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            addCardBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                addCardBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            addUpiBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                addUpiBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            addSimplBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                addSimplBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * Same result as onBankSelected: code 2 with the bank id and name, so both lists return net
     * banking the same way.
     */
    override fun onBankSelect(item: BankItem) {
        netBankingBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        val i = Intent()
        i.putExtra("method", "netbanking") //Returning Values to parent activity
        i.putExtra("bank", item.id) //Returning Values to parent activity
        i.putExtra("bank_name", item.name) //Returning Values to parent activity
        setResult(2, i)
        finish()
    }
}
