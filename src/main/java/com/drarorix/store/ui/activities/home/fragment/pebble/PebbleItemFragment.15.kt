package com.drarorix.store.ui.activities.home.fragment.pebble

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.drarorix.store.R
import com.drarorix.store.model.pebble.InfluencerInfo
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleReportItemAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.util.sharedPreference
import java.util.ArrayList

class PebbleItemFragment : Fragment(), PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener, LorsaLixPaymentListner {

    /**
     * These card fields are assigned only for result code 3. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cardHolderName: String
    private lateinit var cardNumber: String
    private lateinit var cvv: String
    private lateinit var expiryMonth: String
    private lateinit var expiryYear: String
    private lateinit var paymentAddressTv: TextView
    private lateinit var paymentMethodIv: ImageView
    private lateinit var paymentMethodTv: TextView
    var scrollUpImageView: ImageView? = null
    private var scrollUpTextView: TextView? = null
    private var token: String? = null
    /**
     * The default is the literal text "null", not a Kotlin null.
     */
    private var paymentMethod: String = "null"
    /**Report Reason*/
    private fun displayReportPebbleBottomSheet() {
        val dialogView: View =
            LayoutInflater.from(context).inflate(R.layout.bottomsheet_report_pebble, null)
        // dialog is null when context is null. Every later dialog call is null-safe.
        val dialog = context?.let { BottomSheetDialog(it, R.style.BottomSheetDialogTheme) }
        dialog?.setContentView(dialogView)
        val doneBtn: Button = dialogView.findViewById(R.id.done_btn)
        val otherEt = dialogView.findViewById<EditText>(R.id.other_et)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recycler_view)
        var reportReason: String? = null
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val reportAdapter = PebbleReportItemAdapter(
            requireContext(),
            ArrayList(),
            object : PebbleReportItemAdapter.ReportItemSelectedListener {
                override fun onReasonSelected(reason: String) {
                    reportReason = reason
                    // The reason is compared literally, so the label must match "Others" exactly
                    // for the text field to appear.
                    otherEt.visibility = if (reason == "Others") View.VISIBLE else View.GONE
                    // Clearing the text means returning to "Others" starts with an empty field.
                    if (reason != "Others") {
                        otherEt.setText("")
                    }
                }
            }
        )
        val reportReasonList = arrayListOf<String>(
            "It’s spam or misleading",
            "It’s inappropriate",
            "Poor Video Quality",
            "Hate Speech or Symbol",
            "Unable to understand the content",
            "Nudity or sexual activity",
            "Bullying or harassment",
            "Suicidal or self harmful"
        )

        // The adapter is built with an empty list and filled here. notifyDataSetChanged redraws
        // the rows after the adapter is attached.
        reportAdapter.dataSet.addAll(reportReasonList)
        recyclerView.adapter = reportAdapter
        reportAdapter.notifyDataSetChanged()
        doneBtn.setOnClickListener {
            // Logged-out users get the login sheet before any reason check.
            if (token == null)
                displayLoginBottomSheet()
            else {
                if (reportReason == null)
                    Toast.makeText(
                        requireContext(),
                        "Select a reason to report this pebble",
                        Toast.LENGTH_SHORT
                    ).show()
                else {
                    // "Others" needs non-empty free text. Any other reason is accepted on
                    // selection alone.
                    if (reportReason == "Others" && otherEt.text.toString().isEmpty())
                        Toast.makeText(
                            requireContext(),
                            "Please enter a reason to report this pebble",
                            Toast.LENGTH_SHORT
                        ).show()
                    else {
                        val reason: String? = when {
                            reportReason == "Others" -> otherEt.text.toString()
                            else -> null
                        }
                        dialog?.dismiss()

                        Toast.makeText(
                            requireContext(),
                            "Thank you for bringing this to our attention. We will review your report soon.",
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                }
            }
        }

        // The sheet opens fully expanded instead of at peek height, so the whole list and the text
        // field are reachable without dragging.
        dialog?.setOnShowListener { dialogInterface ->
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        dialog?.show()
    }

    private fun displayLoginBottomSheet() {
        val dialogView: View =
            LayoutInflater.from(context).inflate(R.layout.bottomsheet_quit, null)
        val dialog = context?.let { BottomSheetDialog(it, R.style.BottomSheetDialogTheme) }
        dialog?.setContentView(dialogView)

        val text = dialogView.findViewById<TextView>(R.id.title_tv)
        val no = dialogView.findViewById<TextView>(R.id.no_tv)
        val yes = dialogView.findViewById<TextView>(R.id.yes_tv)

        // This reuses the quit sheet layout and replaces its title and button texts.
        text.text = "You need to be logged in to use this feature."
        no.text = "Cancel"
        yes.text = "I want to login"

        no.setOnClickListener {
            dialog?.dismiss()
        }
        yes.setOnClickListener {
            context?.apply {
                startActivity(Intent(this, SignUpSignInActivity::class.java))
            }
        }
        dialog?.show()
    }
    private fun showSwipeUpAnimation() {
        try {
            // The hint runs only while both flags are false, so the swipe-up hint is shown once
            // and never after the pebble has been expanded. The flag is written before animating,
            // so an interrupted animation is not replayed.
            if (!requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                    .getBoolean("pebble_expanded", false) && !requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                    .getBoolean("swipe_up_discovered", false)) {
                requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit()
                    .putBoolean("swipe_up_discovered", true).apply()
                scrollUpImageView?.animate()
                    ?.alpha(1f)
                    ?.translationY(-30f)
                    ?.setDuration(800)
                    ?.setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // translationY is an absolute offset, so this moves from -30 to +30, a
                            // 60px travel over 800ms, before the icon is hidden.
                            scrollUpImageView?.animate()
                                ?.translationY(30f)
                                ?.setDuration(800)
                                ?.setListener(object: Animator.AnimatorListener{
                                    override fun onAnimationStart(animation: Animator) {
                                    }

                                    override fun onAnimationRepeat(animation: Animator) {
                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        scrollUpImageView?.alpha = 0f
                                    }

                                    override fun onAnimationCancel(animation: Animator) {
                                    }
                                })
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                scrollUpTextView?.animate()
                    ?.alpha(1f)
                    ?.setDuration(800)
                    ?.setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // The text fades in over 800ms, stays for 2400ms, then fades out over
                            // 300ms, about 3.5s in all.
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                scrollUpTextView?.animate()?.alpha(0f)
                                    ?.setDuration(300)
                            }, 2400)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every tagged-person tap opens the same sheet, whichever item was tapped.
     */
    override fun onItemClicked(item: InfluencerInfo) {
        openTaggedPeopleBottomSheet()
    }

    // Result codes returned by the payment method picker, one per payment method
    private fun handlePaymentMethodResult(result: ActivityResult) {
        val resultCode = result.resultCode
        val data = result.data
        // Result codes other than 2 to 9 leave the stored method and the UI unchanged.
        when(resultCode) {
            2 -> {
                val paymentMethodData = hashMapOf(
                    "bank" to data?.getStringExtra("bank").toString(),
                    "bank_name" to data?.getStringExtra("bank_name").toString(),
                    "method" to data?.getStringExtra("method").toString(),
                )

                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "netBanking")
                setPaymentMethodUI("netBanking", paymentMethodData, null)
            }
            3 -> {
                // Card details stay in these fields only. Unlike the other branches, nothing is
                // written to sharedPreference.
                cardHolderName = data?.getStringExtra("card_holder").toString()
                cardNumber = data?.getStringExtra("card_number").toString()
                cvv = data?.getStringExtra("cvv").toString()
                expiryMonth = data?.getStringExtra("expiry_month").toString()
                expiryYear = data?.getStringExtra("expiry_year").toString()
                paymentAddressTv.visibility = View.VISIBLE

                paymentMethod = data?.getStringExtra("method").toString()
                // A leading 4 picks the Visa icon and a leading 5 picks Mastercard. Any other
                // prefix leaves the previous icon in place.
                if (cardNumber.startsWith("4")) {
                    paymentMethodIv.setImageResource(R.drawable.ic_visa)
                } else if (cardNumber.startsWith("5")) {
                    paymentMethodIv.setImageResource(R.drawable.ic_mastercard)
                }
                // capitalize() uppercases only the first character, so "card" becomes "Card".
                paymentMethodTv.text = data?.getStringExtra("method").toString().capitalize()
                // This needs cardNumber to be at least 16 characters. substring(12, 16) keeps
                // characters 13 to 16, so a 16-digit number ending in 1234 shows "XXXX XXXX XXXX
                // 1234".
                paymentAddressTv.text = "XXXX XXXX XXXX ${cardNumber.substring(12, 16)}"
            }
            4 -> {
                // Simpl writes no paymentMethodData, so any JSON saved by an earlier method stays
                // in storage.
                sharedPreference.setData(requireContext(), "paymentMethod", "simpl")
                setPaymentMethodUI("simpl", null, null)
            }
            5 -> {
                val paymentMethodData = hashMapOf(
                    "upi_id" to data?.getStringExtra("upi_id").toString(),
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )

                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "upi")
                setPaymentMethodUI("upi", paymentMethodData, null)
            }
            // Codes 6 to 9 store the same single-entry JSON and differ only in the method key
            // saved.
            6 -> {
                val paymentMethodData = hashMapOf(
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )
                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "gpay")
                setPaymentMethodUI("gpay", paymentMethodData, null)
            }
            7 -> {
                val paymentMethodData = hashMapOf(
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )
                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "paytm")
                setPaymentMethodUI("paytm", paymentMethodData, null)
            }
            8 -> {
                val paymentMethodData = hashMapOf(
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )
                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "phonepe")
                setPaymentMethodUI("phonepe", paymentMethodData, null)
            }
            9 -> {
                val paymentMethodData = hashMapOf(
                    "method" to data?.getStringExtra("method").toString().capitalize(),
                )
                val paymentMethodDataJson = Gson().toJson(paymentMethodData)
                sharedPreference.setData(requireContext(), "paymentMethodData", paymentMethodDataJson)
                sharedPreference.setData(requireContext(), "paymentMethod", "cod")
                setPaymentMethodUI("cod", paymentMethodData, null)
            }
        }
    }
}
