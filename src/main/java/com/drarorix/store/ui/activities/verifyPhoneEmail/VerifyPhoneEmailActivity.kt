/*
 * Verifies a six-digit code sent to a phone number or email address, or, when the parent is "FPA",
 * hands the code to the password reset screen. onCreate reads intent extras that pick the texts
 * and a 15-second resend countdown. It links six one-character fields that move focus forward on
 * input and back on delete, and starts SMS User Consent. A receiver registered in onResume passes
 * the consent intent to an activity-result launcher, and the returned SMS text fills the fields
 * and confirms automatically. Confirmation calls the ViewModel, saves the returned token and
 * contact in the "auth_token_production" preferences, then either finishes or, for "SUSIA", loads
 * user details and opens HomeActivity.
 */
package com.drarorix.store.ui.activities.verifyPhoneEmail

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.github.razir.progressbutton.bindProgressButton
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.drarorix.store.R
import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.VerifyEmailResponse
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.resetPassword.ResetPasswordActivity
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.WindowUtil
import com.drarorix.store.util.sharedPreference
import java.text.DecimalFormat
import java.util.regex.Pattern

/**
 * All view references and flags are set in onCreate and read later by listeners, timer callbacks
 * and LiveData observers, so they must not be used before onCreate runs.
 */
class VerifyPhoneEmailActivity : AppCompatActivity() {
    private var mEditTextOTP1: EditText? = null
    private var mEditTextOTP2: EditText? = null
    private var mEditTextOTP3: EditText? = null
    private var mEditTextOTP4: EditText? = null
    private var mEditTextOTP5: EditText? = null
    private var mEditTextOTP6: EditText? = null
    private var mTextViewHeader1: TextView? = null
    private var mTextViewHeader2: TextView? = null
    private var mTextViewVPEMessage: TextView? = null
    private var mTextViewTimer: TextView? = null
    private var mTextViewResend: TextView? = null
    private var mTextViewResendMessage: TextView? = null
    private var mButtonConfirm: Button? = null
    /**
     * Expected to be "otp" or "email"; it selects which ViewModel call confirm and resend make.
     * Any other value leaves the default texts in place and counter at 0.
     */
    private var type: String? = null
    /**
     * The phone number or email the code was sent to; every ViewModel call unwraps it with !!, so
     * a missing "verify" extra throws at confirm or resend.
     */
    private var verify: String? = null
    /**
     * Countdown length in milliseconds, read once when the timer is built; 15000 for both known
     * types.
     */
    private var counter = 0
    /**
     * Needed only on the email path, where a null value stops confirmation with a toast.
     */
    private var token: String? = null

    lateinit var verifyPhoneEmailViewModel: VerifyPhoneEmailViewModel

    private lateinit var smsBroadcastReceiver: SmsBroadcastReceiver
    private lateinit var fetchOTPActivityResultLauncher: ActivityResultLauncher<Intent>

    private var countDownTimer: CountDownTimer? = null
    /**
     * "SUSIA" and "UDA" verify here, "FPA" forwards the code, and any other value makes confirm do
     * nothing.
     */
    private var parentType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_phone_email)
        WindowUtil.setupWindowsTransparent(this)

        verifyPhoneEmailViewModel = ViewModelProvider(this)[VerifyPhoneEmailViewModel::class.java]

        // Order matters: setTexts writes into views that bindViews looks up, and countDownTimer
        // reads counter, which setTexts sets, so the duration would be 0 if the calls were
        // swapped.
        bindViews()
        setTexts()
        countDownTimer()
        setListeners()
        startSMSUserClient()
        // The Activity Result API needs registration while the activity is being created, before
        // it starts, which is why this happens in onCreate.
        fetchOTPActivityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val smsIntent = result.data
                // A non-OK result, for example when the user declines consent, leaves the fields
                // untouched.
                if (result.resultCode == RESULT_OK && smsIntent != null) {
                    val incomingSMS = smsIntent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                    getOtpFromMessage(incomingSMS)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // A new receiver is created on every resume, replacing any still registered, and
        // unregistered in onStop.
        if (::smsBroadcastReceiver.isInitialized) {
            try {
                unregisterReceiver(smsBroadcastReceiver)
            } catch (e: Exception) {
            }
        }
        registerBroadcastReceiver()
    }

    private fun bindViews() {
        mEditTextOTP1 = findViewById(R.id.editTextOTP1)
        mEditTextOTP2 = findViewById(R.id.editTextOTP2)
        mEditTextOTP3 = findViewById(R.id.editTextOTP3)
        mEditTextOTP4 = findViewById(R.id.editTextOTP4)
        mEditTextOTP5 = findViewById(R.id.editTextOTP5)
        mEditTextOTP6 = findViewById(R.id.editTextOTP6)
        mTextViewTimer = findViewById(R.id.textViewTimer)
        mTextViewResend = findViewById(R.id.textViewResend)
        mTextViewHeader1 = findViewById(R.id.textViewHeader1)
        mTextViewHeader2 = findViewById(R.id.textViewHeader2)
        mTextViewVPEMessage = findViewById(R.id.textViewVPEMessage)
        mTextViewResendMessage = findViewById(R.id.textViewResendMessage)

        mButtonConfirm = findViewById(R.id.buttonConfirm)
        // Registers the confirm button with the progress-button library before LoadingButton draws
        // progress on it.
        bindProgressButton(mButtonConfirm!!)

        // Runs once with all fields empty, so the button starts disabled and gray.
        enableSubmitButton()
    }

    private fun setTexts() {
        val intent = intent
        parentType = intent.getStringExtra("parent")
        type = intent.getStringExtra("type")
        verify = intent.getStringExtra("verify")
        token = intent.getStringExtra("token")

        when (type) {
            "otp" -> {
                mTextViewHeader1?.text = "Verify Phone number"
                mTextViewHeader2?.text = "Verification OTP"
                mTextViewVPEMessage?.text = "We have sent an OTP on your number \n$verify"
                mTextViewResendMessage?.text = "Didn’t receive OTP?"
                // 15000 ms makes the first tick show "00:15" and the resend link unlock after
                // about fifteen seconds.
                counter = 1000 * 15
                type = "otp"
            }
            "email" -> {
                mTextViewHeader1?.text = "Verify your Email"
                mTextViewHeader2?.text = "Verification Code"
                mTextViewVPEMessage?.text = "We have sent a Confirmation Code on \n$verify"
                mTextViewResendMessage?.text = "Didn’t receive Confirmation Code?"
                counter = 1000 * 15
                type = "email"
            }
        }
    }

    private fun setListeners() {
        // backgroundTintList can only be set from API 21, hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEditTextOTP1?.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEditTextOTP2?.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEditTextOTP3?.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEditTextOTP4?.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEditTextOTP5?.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEditTextOTP6?.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
        }
        // Each field passes focus to the next one; the sixth has no successor, and its position 5
        // makes its watcher hide the keyboard instead.
        editTextChangeListener(mEditTextOTP1, mEditTextOTP2, 0)
        editTextChangeListener(mEditTextOTP2, mEditTextOTP3, 1)
        editTextChangeListener(mEditTextOTP3, mEditTextOTP4, 2)
        editTextChangeListener(mEditTextOTP4, mEditTextOTP5, 3)
        editTextChangeListener(mEditTextOTP5, mEditTextOTP6, 4)
        editTextChangeListener(mEditTextOTP6, null, 5)

        // Only fields two to six get a delete handler, because the first field has no earlier
        // field to go back to.
        editTextKeyListener(mEditTextOTP2, mEditTextOTP1, 1)
        editTextKeyListener(mEditTextOTP3, mEditTextOTP2, 2)
        editTextKeyListener(mEditTextOTP4, mEditTextOTP3, 3)
        editTextKeyListener(mEditTextOTP5, mEditTextOTP4, 4)
        editTextKeyListener(mEditTextOTP6, mEditTextOTP5, 5)
    }

    /**
     * Attaches a watcher that re-checks the confirm button on every change and moves focus forward
     * once the current field holds one character.
     */
    private fun editTextChangeListener(
        currentEditText: EditText?,
        nextEditText: EditText?,
        position: Int?
    ) {
        currentEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                enableSubmitButton()
                // Every field's watcher runs this check, but only the sixth field's watcher
                // (position 5) acts on it, so clearing the last digit moves focus back to the
                // fifth field.
                if (mEditTextOTP6?.text?.length == 0) {
                    if (position != null && position == 5) {
                        mEditTextOTP6?.clearFocus()
                        mEditTextOTP5?.requestFocus()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // A field filled at positions 0 to 4 hands focus to the next field. At position 5,
                // or with a null position, the keyboard closes and the field loses focus.
                if (currentEditText.text?.length == 1) {
                    if (position != null && position in 0..4) {
                        currentEditText.clearFocus()
                        nextEditText?.requestFocus()
                    } else {
                        val imm =
                            currentEditText.context?.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentEditText.windowToken, 0)
                        currentEditText.clearFocus()
                    }
                }
            }
        })
    }

    private fun editTextKeyListener(
        editText: EditText?,
        previousEditText: EditText?,
        position: Int?
    ) {
        // On DEL key-down in fields two to six, focus moves to the previous field and that field
        // is marked activated.
        editText?.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                if (position != null && position in 1..5) {
                    editText.clearFocus()
                    previousEditText?.requestFocus()
                    previousEditText?.isActivated = true
                }
            }
            // Returning false leaves the event unconsumed, so the field still deletes its own
            // character.
            false
        }
    }

    /**
     * Builds and starts the timer, keeping it in countDownTimer so that resend can restart it with
     * the same duration.
     */
    private fun countDownTimer() {
        countDownTimer = object : CountDownTimer(counter.toLong(), 1000) {
            override fun onTick(millisRemaining: Long) {
                val twoDigits = DecimalFormat("00")
                // Example: 75000 ms gives min 75000/60000 = 1 and sec 75 % 60 = 15, shown as
                // "01:15"; with 15000 ms the display is "00:15".
                val min = millisRemaining / 60000 % 60
                val sec = millisRemaining / 1000 % 60
                mTextViewTimer?.text = twoDigits.format(min) + ":" + twoDigits.format(sec)
                mTextViewResend?.setTextColor(
                    ContextCompat.getColor(
                        this@VerifyPhoneEmailActivity,
                        R.color.faded_gray
                    )
                )
                // The resend link stays gray and disabled on every tick, so it cannot be clicked
                // until onFinish.
                mTextViewResend?.isEnabled = false
            }

            override fun onFinish() {
                // Hiding the timer here is undone by onClickVPEResend, which shows it again before
                // restarting.
                mTextViewTimer?.visibility = View.GONE
                mTextViewResend?.setTextColor(
                    ContextCompat.getColor(
                        this@VerifyPhoneEmailActivity,
                        R.color.vivid_blue
                    )
                )
                mTextViewResend?.isEnabled = true
            }
        }.start()
    }

    /**
     * Enables the button only when all six fields hold exactly one character each. A null field
     * compares as false, which keeps the button disabled.
     */
    private fun enableSubmitButton() {
        mButtonConfirm?.isEnabled =
            mEditTextOTP1?.text?.length == 1 && mEditTextOTP2?.text?.length == 1
                    && mEditTextOTP3?.text?.length == 1 && mEditTextOTP4?.text?.length == 1
                    && mEditTextOTP5?.text?.length == 1 && mEditTextOTP6?.text?.length == 1
        if (mButtonConfirm?.isEnabled == true) {
            mButtonConfirm?.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
        } else {
            mButtonConfirm?.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable))
        }
    }

    /**
     * Reached from the layout click with a view, or from getOtpFromMessage with null after an SMS
     * fills the fields.
     */
    fun onClickVPEConfirm(view: View?) {
        val enteredOTP =
            mEditTextOTP1?.text.toString() + mEditTextOTP2?.text.toString() + mEditTextOTP3?.text.toString() + mEditTextOTP4?.text.toString() + mEditTextOTP5?.text.toString() + mEditTextOTP6?.text.toString()
        println(enteredOTP)
        println(type)
        // The verifying parents confirm through the ViewModel here; "FPA" skips verification and
        // forwards the code.
        if (parentType == "SUSIA" || parentType == "UDA") {
            when (type) {
                "otp" -> {
                    LoadingButton.showProgress(mButtonConfirm, "Confirm")
                    // Each click adds a new observer to the LiveData returned for this call, and
                    // the activity's lifecycle removes it.
                    verifyPhoneEmailViewModel.confirmOtp(verify!!, enteredOTP)
                        .observe(this@VerifyPhoneEmailActivity) { response ->
                            println(response.toString())
                            if (response.success == true) {
                                val sharedPreferences = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                                // The phone number is saved before the token so later screens can
                                // read both from the same preference file.
                                sharedPreferences.edit().putString("phone_no",verify).apply()
                                sharedPreference.setToken(this@VerifyPhoneEmailActivity, response.payload,"phone")
                                // "SUSIA" goes on to load user details and open the home screen;
                                // "UDA" just returns to the caller.
                                if(parentType=="SUSIA"){
                                    userdetailcheck()
                                }else {
                                    finish()
                                }
                            } else {
                                Toast.makeText(
                                    this@VerifyPhoneEmailActivity,
                                    "OTP couldn't be verified",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // Progress is cleared only on failure, so the user can retry;
                                // success leaves it running until the screen finishes or
                                // userdetailcheck hides it.
                                LoadingButton.hideProgress(mButtonConfirm, "Confirm")
                            }
                        }
                }
                "email" -> {
                    Log.d("verify", "token present: ${token != null}")
                    LoadingButton.showProgress(mButtonConfirm, "Confirm")
                    if (token == null) {
                        Toast.makeText(
                            this,
                            "error while confirming otp, please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                        LoadingButton.hideProgress(mButtonConfirm, "Confirm")
                        // Returns early so the email call below never runs without a token.
                        return
                    }
                    verifyPhoneEmailViewModel.verifyEmailWithToken(token!!, verify!!, enteredOTP)
                        .observe(this@VerifyPhoneEmailActivity
                        ) { response: VerifyEmailResponse? ->
                            Log.d("verify", "onClickVPEConfirm: $response")
                            if (response!!.success) {
                                println(response.toString())
                                val payload = response.payload
                                Log.d("verify", "onClickVPEConfirm: token received: ${payload?.token != null}")
                                val sharedPreferences = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                                sharedPreferences.edit().putString("email",verify).apply()

                                // Email verification returns its token inside the payload, whereas
                                // the phone path passes the whole payload.
                                sharedPreference.setToken(this@VerifyPhoneEmailActivity, response.payload?.token,"email")

                                if(parentType=="SUSIA"){
                                    userdetailcheck()
                                }else {
                                    finish()
                                }
                            } else {
                                Toast.makeText(
                                    this@VerifyPhoneEmailActivity,
                                    "Email couldn't be verified",
                                    Toast.LENGTH_SHORT
                                ).show()
                                LoadingButton.hideProgress(mButtonConfirm, "Confirm")
                            }
                        }
                }
            }
        } else if (parentType == "FPA") {
            // No verification happens here; ResetPasswordActivity receives the typed code as
            // "receivedOTP" and the address as "email".
            startActivity(
                Intent(
                    this@VerifyPhoneEmailActivity,
                    ResetPasswordActivity::class.java
                ).putExtra("receivedOTP", enteredOTP).putExtra("email", verify)
            )
        }
    }
    /**
     * Reads the "token" key from the same preference file. If the key is missing, the method
     * returns without a request, so no navigation happens.
     */
    private fun userdetailcheck() {
        var sharedToken: String? = null
        val sharedPref = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        sharedToken = sharedPref.getString("token", null)
        Log.d("user det", "userdetailcheck: token present: " + (sharedToken != null))
        if (sharedToken != null) {
            verifyPhoneEmailViewModel.getUserLoggedInDetail(sharedToken)
                .observe(this) { response: UserInfoResponse ->
                    println("gender: " + response.payload?.gender.toString().length)
                    Log.d("user det", "userdetailcheck: "+response.payload)
                    if (response.payload!=null) {
                        // gender.toString() turns null into "null", which has length 4 and fails
                        // the check; for example "F" (length 1) passes. Email and phone must also
                        // be non-null to take the full-profile branch.
                        if (response.payload?.gender.toString().length < 4 &&
                            response.payload?.email != null &&
                            response.payload?.phone_no != null
                        ) {
                            // All profile fields go into one editor, and apply after the try block
                            // writes them together.
                            val shared =
                                getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit()
                            try {
                                shared.putString("full_name",response.payload?.full_name)
                                shared.putString("email", response.payload?.email)
                                shared.putString("phone_no", response.payload?.phone_no?.number)
                                shared.putString("gender", response.payload?.gender)
                                shared.putString("dob", response.payload?.dob)
                                shared.putString("profile_image", response.payload?.profile_image?.src)
                                shared.putString("user_id", response.payload?.id)
                                shared.putString("id",response.payload?.customer_id)
                            } catch (e: Exception) {
                            }
                            Log.d("LOGIN", "userdetailcheck: email ${response.payload?.email}")
                            shared.apply()
                            startActivity(Intent(this, HomeActivity::class.java))
                            finish()
                        } else {
                            // Otherwise only the ids and an image URL built from the payload id
                            // are stored before the home screen opens.
                            val sharedPreferences = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit()
                            sharedPreferences.putString("id",response.payload?.customer_id).apply()
                            sharedPreferences.putString("user_id",response.payload?.id).apply()

                            sharedPreferences.putString("profile_image","https://www.tinygraphs.com/squares/"+response.payload?.id+"?theme=seascape&numcolors=4&size=220.svg").apply()
                            startActivity(Intent(this, HomeActivity::class.java))
                            finish()
                        }
                    } else {
                        // A null payload shows the response error and stays on this screen.
                        Toast.makeText(this, response.error, Toast.LENGTH_SHORT).show()
                    }
                    // Runs after every response, including the branches that already started
                    // HomeActivity.
                    LoadingButton.hideProgress(mButtonConfirm, "Confirm")
                }
        }
    }

    /**
     * Restarts SMS consent, clears the fields, shows the timer and restarts the countdown from
     * counter, then asks the ViewModel to send a new code for the current type.
     */
    fun onClickVPEResend(view: View) {
        startSMSUserClient()
        // Clearing the fields fires their watchers, so the confirm button turns disabled again.
        resetOTPTextFields()
        mTextViewTimer?.visibility = View.VISIBLE
        countDownTimer?.start()
        if (type == "otp") {
            verifyPhoneEmailViewModel.generateOtp(verify!!).observe(this@VerifyPhoneEmailActivity)
            { response: ApiHitResponse ->
                if (response.success == true) {
                    println(response.payload)
                } else {
                    Toast.makeText(
                        this@VerifyPhoneEmailActivity,
                        response.error,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        } else if (type == "email") {
            // The email resend response is only printed; failures show no toast, unlike the phone
            // branch.
            verifyPhoneEmailViewModel.resendVerifyEmail(verify!!)
                .observe(this@VerifyPhoneEmailActivity
                ) { response: ApiHitResponse -> println(response.toString()) }
        }
    }

    /**
     * Focus is moved from the sixth field back to the first so typing starts from the left again.
     */
    private fun resetOTPTextFields() {
        mEditTextOTP1?.setText("")
        mEditTextOTP2?.setText("")
        mEditTextOTP3?.setText("")
        mEditTextOTP4?.setText("")
        mEditTextOTP5?.setText("")
        mEditTextOTP6?.setText("")
        mEditTextOTP6?.clearFocus()
        mEditTextOTP1?.requestFocus()
    }

    private fun startSMSUserClient() {
        val client: SmsRetrieverClient = SmsRetriever.getClient(this@VerifyPhoneEmailActivity)
        // A null sender lets consent be requested for the next matching SMS from any sender.
        client.startSmsUserConsent(null)
    }

    /**
     * Finds the first run of six digits and puts one digit in each field. For example, "Code
     * 482913 expires" fills 4, 8, 2, 9, 1, 3 and then confirms. A message without six consecutive
     * digits changes nothing, and a null message throws on the !! unwrap.
     */
    private fun getOtpFromMessage(message: String?) {
        val pattern = Pattern.compile("(|^)\\d{6}")
        val matcher = pattern.matcher(message!!)
        if (matcher.find()) {
            val otp = matcher.group(0)
            mEditTextOTP1?.setText(otp?.get(0).toString())
            mEditTextOTP2?.setText(otp?.get(1).toString())
            mEditTextOTP3?.setText(otp?.get(2).toString())
            mEditTextOTP4?.setText(otp?.get(3).toString())
            mEditTextOTP5?.setText(otp?.get(4).toString())
            mEditTextOTP6?.setText(otp?.get(5).toString())
            onClickVPEConfirm(null)
        }
    }

    /**
     * Creates a new receiver whose success callback launches the consent intent through the
     * launcher registered in onCreate. Only broadcasters holding SmsRetriever.SEND_PERMISSION can
     * reach it.
     */
    private fun registerBroadcastReceiver() {
        smsBroadcastReceiver = SmsBroadcastReceiver()
        smsBroadcastReceiver.smsBroadcastReceiverListener = object :
            SmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onSuccess(messageIntent: Intent?) {
                messageIntent?.let { fetchOTPActivityResultLauncher.launch(it) }
            }

            override fun onFailure() {

            }
        }
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }

    fun onClickBack(view: View) {
        finish()
    }

    /**
     * Pairs with the registration in onResume; the catch covers a receiver that is not registered.
     */
    override fun onStop() {
        super.onStop()
        try {
            unregisterReceiver(smsBroadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
