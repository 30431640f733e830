/*
 * Runs the sign-in and registration screen over a looping background video. On creation a stored
 * token skips straight to HomeActivity; otherwise the last social provider is signed out, the
 * device's push token is deleted and the preferences file is wiped. The single entry field picks
 * the path: all digits means phone OTP, anything else means email and password, recorded in
 * mLoginType for onClickSubmit to read. Google and Facebook logins both end in socialSignIn, which
 * stores the token and hands off to userdetailcheck to save the profile and open HomeActivity. The
 * video player is created and released in different lifecycle callbacks depending on API level.
 */
package com.drarorix.store.ui.activities.signUpSignIn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.github.razir.progressbutton.bindProgressButton
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.drarorix.store.R
import com.drarorix.store.notificationservice.DeleteTokenJson
import com.drarorix.store.ui.activities.WebViewActivity
import com.drarorix.store.ui.activities.forgotPassword.ForgotPasswordActivity
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.notification.NotificationRepository
import com.drarorix.store.ui.activities.verifyPhoneEmail.VerifyPhoneEmailActivity
import com.drarorix.store.util.AsteriskPasswordTransformationMethod
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.WindowUtil
import com.drarorix.store.util.sharedPreference

class SignUpSignInActivity : AppCompatActivity() {

    /**
     * Labels put on mButtonSignIN by the text watcher; the LoadingButton calls get the same label,
     * so the text shown after progress hides matches the current mode.
     */
    private val signInButtonTextOTP = "Send OTP"
    private val signInButtonTextSubmit = "Submit"
    private val registerButtonText = "Register"

    val emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+".toRegex()
    private var privacyPolicy: TextView? = null
    private var termsOfUse: TextView? = null

    private var mButtonSignIN : Button? = null
    private var mButtonRegister : Button? = null
    private var mTextViewLoginMessage : TextView? = null
    private var mConstraintLayoutSignIN : ConstraintLayout? = null
    private var mLinearLayoutSignUP : LinearLayout? = null


    private var mEditTextEPSignIN : AppCompatEditText? = null
    private var mEditTextEPSignUP : AppCompatEditText? = null
    private var mEditTextPasswordSignUP : AppCompatEditText? = null
    private var mEditTextConfirmPasswordSignUP : AppCompatEditText? = null

    private var mFacebookLoginButton : LoginButton? = null
    private var callbackManager: CallbackManager?= null
    private var mFacebookSignInTextView : TextView? = null
    private var mGoogleSignInTextView : TextView? = null

    /**
     * Set to "facebook" or "google" just before socialSignIn is called for that provider.
     */
    private var mSignedInType : String? = null

    private lateinit var signUpSignInViewModel : SignUpSignInViewModel

    private var mTextViewSkip : TextView? = null

    /**
     * 0 means the field is empty, 1 means all digits (OTP), 2 means anything else (email and
     * password); written by the TextWatcher and read by onClickSubmit, which does nothing for 0.
     */
    private var mLoginType = 0
    /**
     * lateinit because registerForActivityResult must be called in onCreate, before the activity
     * is started, and before requestHint launches it.
     */
    private lateinit var obtainPhoneNumber : ActivityResultLauncher<IntentSenderRequest>

    /**
     * Playback state kept across player instances: releasePlayer writes it, and initializePlayer
     * seeks back to it, so the video resumes instead of restarting.
     */
    var simpleExoPlayer: SimpleExoPlayer? =null
    private var styledPlayerView : StyledPlayerView? = null
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition: Long = 0




    override fun onCreate(savedInstanceState : Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowUtil.setupWindowsTransparent(this@SignUpSignInActivity)
        }
        signUpSignInViewModel = ViewModelProvider(this).get(SignUpSignInViewModel::class.java)

        styledPlayerView = findViewById(R.id.background_player)
        // The same preferences file is read again in userdetailcheck and cleared in socialSignIn;
        // a non-null "token" is taken as an existing session.
        val prefToken = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        // The return matters: without it the views, listeners and hint picker below would be set
        // up on an activity that is already finishing.
        if(prefToken.getString("token", null) != null){
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            return
        }else{
            // No session: sign out of whichever provider loginSource names, so that provider does
            // not keep the previous account signed in.
            if (prefToken.getString("loginSource", null) == "facebook") {
                LoginManager.getInstance().logOut()
            } else if (prefToken.getString("loginSource", null) == "google") {
                val gso = GoogleSignInOptions.DEFAULT_SIGN_IN
                val builder = GoogleSignInOptions.Builder(gso)
                val mGoogleSignInClient = GoogleSignIn.getClient(applicationContext, builder.build())
                mGoogleSignInClient.signOut()
            }
            // The server-side token delete runs only when both the user ID and device_id exist;
            // the !! below depend on this check.
            if(sharedPreference.getUserID(this)!=null && prefToken.getString("device_id", null)!=null) {
                NotificationRepository().deleteToken(
                    DeleteTokenJson(
                        sharedPreference.getUserID(this)!!,
                        prefToken.getString("device_id", null)!!
                    )
                )
            }
            // Cleared only after the reads above, because they need loginSource and device_id from
            // this same file.
            prefToken.edit().clear().apply()
        }


        // bindLoginViews must come first, since setMargins and loginEditTextListener use the views
        // it looks up.
        bindLoginViews()
        setMargins()
        loginEditTextListener()

        bindRegisterViews()

        // Fills the sign-in field with the picked phone number, dropping its first three characters
        obtainPhoneNumber =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (result?.resultCode == Activity.RESULT_OK) {
                    if (result.data != null) {
                        val data = result.data
                        val credential =
                            data?.getParcelableExtra<Credential?>(Credential.EXTRA_KEY)
                        // setText fires the TextWatcher, so login mode, length filter and button
                        // state update just as if the number had been typed.
                        mEditTextEPSignIN?.setText(credential?.id?.substring(3))
                    }
                }
            }
        // Runs on every creation that reaches this point, so the picker appears each time this
        // screen is built without a stored token.
        requestHint()
    }

    // Shows the phone number hint picker
    private fun requestHint() {
            // Asks only for phone-number hints, which the result callback above reads from
            // Credential.EXTRA_KEY.
            val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()
            val options = CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build()



            val credentialsClient =
                Credentials.getClient(applicationContext, options)
            // The PendingIntent's intentSender is wrapped in an IntentSenderRequest so it can go
            // through the obtainPhoneNumber launcher.
            val intent = credentialsClient.getHintPickerIntent(hintRequest)

            try {
                val request = IntentSenderRequest.Builder(
                    intent.intentSender
                ).build()
                obtainPhoneNumber.launch(request)

            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }


    }

    /**
     * Lifts the sign-in panel by the navigation bar height, so a transparent window does not draw
     * the bar over it; with a height of zero the layout params stay untouched.
     */
    private fun setMargins() {
        WindowUtil.setupTopMargin(
            findViewById(R.id.constrainLayoutSUSI),
            mTextViewSkip
        )
        val navigationBarHeight =
            WindowUtil.getNavigationBarHeight(applicationContext)
        if (navigationBarHeight > 0) {
            // The cast assumes the panel's parent hands out MarginLayoutParams; a different parent
            // would throw here.
            val mParams =
                mConstraintLayoutSignIN?.layoutParams as ViewGroup.MarginLayoutParams
            mParams.setMargins(0, 0, 0, navigationBarHeight)
            mConstraintLayoutSignIN?.layoutParams = mParams
        }
    }

    /**
     * Looks up the sign-in views and sets every click handler on them (Google, Facebook, forgot
     * password, the two web pages), and leaves the sign-in button disabled until the watcher
     * enables it.
     */
    private fun bindLoginViews() {

        mEditTextEPSignIN = findViewById(R.id.editTextEPSignIn)
        mTextViewLoginMessage = findViewById(R.id.textViewLoginMessage)
        mConstraintLayoutSignIN = findViewById(R.id.signInLayout)

        termsOfUse = findViewById(R.id.tnc_tv)
        privacyPolicy = findViewById(R.id.privacy_policy_tv)
        mButtonSignIN = findViewById(R.id.buttonSignIn)
        mTextViewSkip = findViewById(R.id.textViewSkip)
        mLinearLayoutSignUP = findViewById(R.id.signUpLayout)
        mGoogleSignInTextView = findViewById(R.id.textViewGoogle)
        mFacebookSignInTextView = findViewById(R.id.textViewFacebook)
        mGoogleSignInTextView?.setOnClickListener {
            LoadingButton.showProgressText(this, mGoogleSignInTextView, 1)
            // Asks for an ID token and email; the result comes back in onActivityResult under
            // request code 1, which must match the check there.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
            startActivityForResult(GoogleSignIn.getClient(this, gso).signInIntent, 1)
        }
        mFacebookSignInTextView?.setOnClickListener {
            LoadingButton.showProgressText(this, mFacebookSignInTextView, 0)
            // A new CallbackManager is made on each tap and kept in the field; onActivityResult
            // forwards every result to it, and registerCallback ties it to the shared
            // LoginManager.
            callbackManager = CallbackManager.Factory.create()
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    // The name, email and picture come from the Graph API's "me"
                    GraphRequest.newMeRequest(result.accessToken) { me, _ ->
                        mSignedInType = "facebook"
                        // The fields parameter set below limits the response to name, email and
                        // picture; the opt calls read them without throwing when a key is absent.
                        socialSignIn("facebook", me?.optString("name"), me?.optString("email"),
                            me?.optJSONObject("picture")?.optJSONObject("data")?.optString("url"))
                    }.apply { parameters = Bundle().apply { putString("fields", "name,email,picture") } }.executeAsync()
                }
                // Cancel and error only hide the progress; on success it stays visible until
                // socialSignIn gets the server's answer.
                override fun onCancel() = LoadingButton.hideProgressText(mFacebookSignInTextView, 0)
                override fun onError(error: FacebookException) = LoadingButton.hideProgressText(mFacebookSignInTextView, 0)
            })
            // Starts the Facebook login; its result reaches the callback above through
            // onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
        }
        findViewById<TextView>(R.id.textViewForgotPassword).setOnClickListener {
            // Whatever is in the sign-in field is passed as "email", even when it is a phone
            // number.
            startActivity(Intent(this, ForgotPasswordActivity::class.java).putExtra("email", mEditTextEPSignIN?.text.toString().trim()))
        }
        mButtonSignIN?.let { buttonState(it, false) }
        // The !! means the layout must contain buttonSignIn; bindProgressButton needs it before
        // any LoadingButton progress call.
        this@SignUpSignInActivity.bindProgressButton(mButtonSignIN!!)

        // Both links open the same WebViewActivity and differ only in the "url" extra.
        termsOfUse?.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://www.shop.example/terms-and-conditions?app=true")
            this.startActivity(intent)
        }

        privacyPolicy?.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://www.shop.example/privacy-policy?app=true")
            this.startActivity(intent)
        }
    }


    private fun bindRegisterViews() {
        mEditTextEPSignUP = findViewById(R.id.editTextEPSignUP)
        mEditTextPasswordSignUP = findViewById(R.id.editTextPasswordSignUP)
        mEditTextConfirmPasswordSignUP = findViewById(R.id.editTextConfirmPassword)

        mEditTextPasswordSignUP?.transformationMethod = AsteriskPasswordTransformationMethod()
        mEditTextConfirmPasswordSignUP?.transformationMethod = AsteriskPasswordTransformationMethod()
        mButtonRegister = findViewById(R.id.buttonRegister)
        // A new account: the email typed above with the password twice, then its emailed code
        mButtonRegister?.setOnClickListener {
            val email = mEditTextEPSignIN?.text.toString().trim()
            // Both password fields go to emailSignUp; no comparison is made here.
            signUpSignInViewModel.emailSignUp(email, mEditTextPasswordSignUP?.text.toString(), mEditTextConfirmPasswordSignUP?.text.toString())
                .observe(this) {
                    if (it.success == true) {
                        // The payload goes along as the "token" extra, and "parent" SUSIA tells
                        // VerifyPhoneEmailActivity which screen started it.
                        startActivity(Intent(this, VerifyPhoneEmailActivity::class.java).putExtra("parent", "SUSIA")
                            .putExtra("type", "email").putExtra("verify", email).putExtra("token", it.payload))
                    } else {
                        Toast.makeText(this, it.error, Toast.LENGTH_LONG).show()
                    }
                }
        }
    }



    private fun loginEditTextListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEditTextEPSignIN?.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
        }

        // removeSpace can call setText, which fires this watcher again; the second pass finds no
        // spaces and stops.
        mEditTextEPSignIN?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                removeSpace(mEditTextEPSignIN!!)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // For example "98765" takes the digit branch (mode 1) and "98a" takes the email
                // branch (mode 2); an empty field is handled by the length check.
                val isAllDigits =
                    TextUtils.isDigitsOnly(s.toString())
                // Digits mean a phone number, anything else is treated as an email
                if (s?.length!! > 0) {
                    if (isAllDigits) {
                        mLoginType = 1
                        mLinearLayoutSignUP?.visibility = View.GONE
                        // The length filter is replaced on every change: digits cap the field at
                        // 10 characters, and a non-digit switches the cap to 50.
                        mEditTextEPSignIN?.filters = arrayOf<InputFilter>(
                            InputFilter.LengthFilter(10)
                        )
                        mButtonSignIN?.text = signInButtonTextOTP
                            // At exactly 10 digits the keyboard is hidden and the button enabled;
                            // below 10 the button stays disabled and the OTP message is hidden.
                            if (s!!.length == 10) {
                                val imm =
                                    mEditTextEPSignIN?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(
                                    mEditTextEPSignIN?.windowToken,
                                    0
                                )
                                mButtonSignIN?.let { buttonState(it, true) }

                            } else {
                                mTextViewLoginMessage?.visibility= View.GONE
                                mButtonSignIN?.let { buttonState(it, false) }

                            }
                    } else {
                        mLoginType = 2
                        // The sign-up panel is shown in email mode because email sign-in also
                        // reads the password from it.
                        mLinearLayoutSignUP?.visibility = View.VISIBLE
                        mEditTextEPSignIN?.filters = arrayOf<InputFilter>(
                            InputFilter.LengthFilter(50)
                        )
                        mButtonSignIN?.text = signInButtonTextSubmit
                        // The button is enabled only while the trimmed text matches emailPattern,
                        // checked again on each keystroke.
                        if((mEditTextEPSignIN?.text.toString()).trim().matches(emailPattern)){
                            mButtonSignIN?.let { buttonState(it, true) }
                        }else{
                            mButtonSignIN?.let { buttonState(it, false) }
                        }
                    }
                }else{
                    // Emptying the field sets mode 0 but leaves the button state, filter and label
                    // as they were.
                    mLoginType = 0
                }
            }
        })
    }

    /**
     * Rewrites the text only when a space was found and moves the cursor to the end; without the
     * comparison, setText would loop through the TextWatcher forever.
     */
    private fun removeSpace(editText: AppCompatEditText) {
        val spaceRemoved = editText.text.toString().replace(" ".toRegex(), "")
        if (editText.text.toString() != spaceRemoved) {
            editText.setText(spaceRemoved)
            editText.setSelection(editText.text!!.length)
        }
    }

    /**
     * The parameter shadows the field of the same name, so any button can be passed; enabled shows
     * orange and disabled shows gray.
     */
    private fun buttonState(mButtonSignIN : Button, buttonState : Boolean){
        if(buttonState){
            mButtonSignIN.isEnabled = true
            mButtonSignIN.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
        }else{
            mButtonSignIN.isEnabled = false
            mButtonSignIN.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable))
        }
    }

    fun onClickSubmit(view: View) {
         // Mode 0 matches neither branch, so a tap with an empty field does nothing.
         when(mLoginType) {
            1 -> {
                LoadingButton.showProgress(mButtonSignIN, signInButtonTextOTP)
                signUpSignInViewModel.generateOtp(
                    mEditTextEPSignIN?.text.toString()
                ).observe(this@SignUpSignInActivity) {
                    if (it.success == true) {
                        // The login message is shown before the verification screen opens; unlike
                        // registration, no "token" extra is passed, only the typed number.
                        mTextViewLoginMessage?.visibility = View.VISIBLE
                        startActivity(
                            Intent(
                                this@SignUpSignInActivity,
                                VerifyPhoneEmailActivity::class.java
                            ).putExtra("parent", "SUSIA")
                                .putExtra("type", "otp")
                                .putExtra("verify", mEditTextEPSignIN?.text.toString())
                        )
                    } else {
                        Toast.makeText(this@SignUpSignInActivity, it.error, Toast.LENGTH_LONG).show()
                    }
                    // Progress is hidden inside the observer, so it ends after either outcome.
                    LoadingButton.hideProgress(mButtonSignIN, signInButtonTextOTP)
                }
            }
            2 -> {
                LoadingButton.showProgress(mButtonSignIN, signInButtonTextSubmit)
                signUpSignInViewModel.emailSignIn(
                    mEditTextEPSignIN?.text.toString().trim(), mEditTextPasswordSignUP?.text.toString()
                ).observe(this@SignUpSignInActivity) {
                    if (it.success == true) {
                        // userdetailcheck reads the token back from auth_token_production, so it
                        // does nothing unless setToken stored it in that file under "token".
                        sharedPreference.setToken(this@SignUpSignInActivity, it.payload, "email")
                        userdetailcheck("email")
                    } else {
                        Toast.makeText(this@SignUpSignInActivity, it.error, Toast.LENGTH_LONG).show()
                    }
                    LoadingButton.hideProgress(mButtonSignIN, signInButtonTextSubmit)
                }
            }
        }

    }

    /**
     * Loads the profile for the stored token and always ends at HomeActivity when a payload
     * arrives. When gender.toString() is shorter than 4 characters and both email and phone exist,
     * the whole profile is saved; otherwise only the two IDs are. A null gender becomes "null",
     * which is 4 characters long, so it takes the IDs-only branch.
     */
    private fun userdetailcheck(type: String) {

        val prefToken = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
        val token = prefToken.getString("token", null)
        Log.d("user det", "userdetailcheck: " + (token != null))
        if(token!=null){

            signUpSignInViewModel.getUserLoggedInDetail(
                token
            ).observe(this@SignUpSignInActivity) {
                println("gender: " + it.payload?.gender.toString().length)
                Log.d("user det", "userdetailcheck: " + it.payload)
                if (it.payload!=null) {
                    if (it.payload!!.gender.toString().length < 4 && it.payload!!.email !=null &&  it.payload!!.phone_no!=null) {
                        val sp = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                        val edit = sp?.edit()
                        // Any exception while filling the editor is swallowed, and whatever was
                        // put before it is still applied below.
                        try {

                        edit?.putString("full_name", it.payload!!.full_name)
                        edit?.putString("email", it.payload!!.email)
                        edit?.putString("phone_no", it.payload!!.phone_no?.number)
                        edit?.putString("gender", it.payload!!.gender)
                        edit?.putString("dob", it.payload!!.dob)
                        edit?.putString("profile_image", it.payload!!.profile_image?.src)
                        edit?.putString("user_id", it.payload!!.id)
                        edit?.putString("id", it.payload!!.customer_id)
                        }catch (e:Exception){

                        }
                        Log.d(
                            "LOGIN",
                            "userdetailcheck: email " + it.payload!!.email
                        )
                        // apply queues the write before HomeActivity starts and this screen
                        // finishes.
                        edit?.apply()
                        startActivity(Intent(this@SignUpSignInActivity, HomeActivity::class.java))
                        finish()
                    } else {
                        getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit()
                            .putString("id", it.payload!!.customer_id).apply()
                        getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit()
                            .putString("user_id", it.payload!!.id).apply()

                        startActivity(Intent(this@SignUpSignInActivity, HomeActivity::class.java))
                        finish()
                    }
                } else {
                    // A null payload only shows the error; the token stays stored and this screen
                    // stays open.
                    Toast.makeText(this@SignUpSignInActivity, it.error, Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    /**
     * The common end of Google and Facebook login; the !! require all four values to be non-null.
     */
    private fun socialSignIn(
        type : String?,
        full_name : String?,
        email : String?,
        src : String?
    ) {
        signUpSignInViewModel.socialSignIn(
            type!!,
            full_name!!,
            email!!,
            src!!
        ).observe(this@SignUpSignInActivity) {

            if (it.success == true) {
                // On success the token is stored under the provider name and userdetailcheck takes
                // over navigation.
                sharedPreference.setToken(this@SignUpSignInActivity, it.payload, type)
                userdetailcheck(type)
            } else {
                // On failure both providers are signed out whichever was used, the push-token
                // delete is tried with any exception ignored, and the whole preferences file is
                // cleared.
                val gso = GoogleSignInOptions.DEFAULT_SIGN_IN
                val builder = GoogleSignInOptions.Builder(gso)
                val mGoogleSignInClient = GoogleSignIn.getClient(applicationContext, builder.build())
                LoginManager.getInstance().logOut()
                mGoogleSignInClient.signOut()
                try {
                    NotificationRepository().deleteToken(
                        DeleteTokenJson(
                            sharedPreference.getUserID(this)!!,
                            sharedPreference.getData(this, "device_id")!!
                        )
                    )
                }catch (_: java.lang.Exception){}
                getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit().clear().apply()
                Toast.makeText(this@SignUpSignInActivity, it.error, Toast.LENGTH_LONG).show()
            }
            // Runs for both outcomes; the 0 for Facebook and 1 for Google match the numbers passed
            // to showProgressText when each view was tapped.
            if(type == "facebook"){
                LoadingButton.hideProgressText(mFacebookSignInTextView, 0)
            }else{
                LoadingButton.hideProgressText(mGoogleSignInTextView, 1)
            }
        }
    }



    fun onClickSkip(view: View) {
        // Opens home without calling finish or storing a token, so this activity stays in the back
        // stack.
        startActivity(Intent(this@SignUpSignInActivity,  HomeActivity::class.java))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result goes to the Facebook callbackManager first; it stays null until the
        // Facebook view has been tapped, and then the call is skipped.
        callbackManager?.onActivityResult(requestCode,  resultCode,  data)

        if (requestCode == 1) {
            val task: Task<GoogleSignInAccount>? = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in fails or is cancelled; the catch
                // below hides the progress.
                val account = task?.getResult(ApiException::class.java)
                 if (account != null) {

                       // Without an ID token the server call is skipped and only the progress is
                       // hidden.
                       if ( account.idToken != null ){
                           val full_name  = account.displayName
                           val email  = account.email
                           // photoUrl may be null; toString() on a null Uri? gives the text
                           // "null", which is what socialSignIn then receives.
                           val src = account.photoUrl
                           mSignedInType = "google"
                           socialSignIn("google", full_name, email, src.toString())
                       }else{
                           LoadingButton.hideProgressText(mGoogleSignInTextView, 1)}
                     }
                    else{
                       LoadingButton.hideProgressText(mGoogleSignInTextView, 1)}
            } catch (e: ApiException) {
                LoadingButton.hideProgressText(mGoogleSignInTextView, 1)
                Log.d(
                    "Google",
                    "signInResult:failed code=" + e.statusCode+ GoogleSignInStatusCodes.getStatusCodeString(e.statusCode)
                )

            }
        }
    }


    /**
     * Builds a new player on each call, attaches it to the view, loads the login video as MP4, and
     * restores the saved window, position and play flag before prepare; REPEAT_MODE_ONE loops the
     * clip.
     */
    private fun initializePlayer() {
        simpleExoPlayer = SimpleExoPlayer.Builder(this)
            .build()
        styledPlayerView!!.player = simpleExoPlayer

        val mediaItem = MediaItem.Builder()
            .setUri("https://media.shop.example/video-assets/Login-Video.mp4")
            .setMimeType(MimeTypes.APPLICATION_MP4)
            .build()
        simpleExoPlayer!!.setMediaItem(mediaItem)

        simpleExoPlayer!!.playWhenReady = playWhenReady
        simpleExoPlayer!!.seekTo(currentWindow, playbackPosition)
        simpleExoPlayer!!.prepare()
        simpleExoPlayer!!.repeatMode = Player.REPEAT_MODE_ONE

    }


    override fun onStart() {
        super.onStart()
        // On API 24 and above the player lives from onStart to onStop, because a paused activity
        // can still be visible in multi-window; below 24 it lives from onResume to onPause.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initializePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        // The null check also rebuilds the player on API 24+ when onStart did not leave one;
        // play() starts it right away.
        if (Util.SDK_INT < Build.VERSION_CODES.N || simpleExoPlayer == null) {
            initializePlayer()
            simpleExoPlayer?.play()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }


    /**
     * Saves play flag, position and window index before release so the next initializePlayer
     * resumes there; the qualified this is needed because inside run the bare playWhenReady means
     * the player's own property.
     */
    private fun releasePlayer() {
        simpleExoPlayer?.run {
            this@SignUpSignInActivity.playWhenReady = this.playWhenReady
            playbackPosition = this.currentPosition
            currentWindow = this.currentWindowIndex
            release()
        }
        simpleExoPlayer = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity, so back leaves them all instead of returning to an earlier screen.
        finishAffinity()
    }

}
