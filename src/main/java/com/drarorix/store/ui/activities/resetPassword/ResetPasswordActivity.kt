/*
 * Takes a new password twice, checks it on the device, and then asks ResetPasswordViewModel to
 * reset it using the OTP and email passed in by the previous screen. onCreate stores those two
 * extras and binds the views. The save handler runs the local checks, puts the button into a
 * progress state and observes the returned LiveData. A successful result opens the sign-in screen;
 * any other result restores the button and shows the server's error text.
 */
package com.drarorix.store.ui.activities.resetPassword

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.github.razir.progressbutton.bindProgressButton
import com.drarorix.store.R
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.util.AsteriskPasswordTransformationMethod
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.WindowUtil

class ResetPasswordActivity : AppCompatActivity() {

    private var mEditTextNewPassword: EditText? = null
    private var mEditTextConfirmNewPassword: EditText? = null
    private var mButtonRP: Button? = null
    lateinit var resetPasswordViewModel: ResetPasswordViewModel
    /**
     * Both are read from intent extras in onCreate and sent unchanged with the reset request.
     */
    private var mReceivedOTP: String? = null
    private var mReceivedEmail: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        WindowUtil.setupWindowsTransparent(this)
        resetPasswordViewModel = ViewModelProvider(this)[ResetPasswordViewModel::class.java]
        mReceivedOTP = intent.getStringExtra("receivedOTP")
        mReceivedEmail = intent.getStringExtra("email")
        bindViews()
    }

    private fun bindViews() {
        mEditTextNewPassword = findViewById(R.id.editTextNewPassword)
        mEditTextConfirmNewPassword = findViewById(R.id.editTextConfirmNewPassword)
        // Each field gets its own transformation instance, so both entries are masked with
        // asterisks.
        mEditTextNewPassword?.transformationMethod = AsteriskPasswordTransformationMethod()
        mEditTextConfirmNewPassword?.transformationMethod = AsteriskPasswordTransformationMethod()
        mButtonRP = findViewById(R.id.buttonSavePassword)
        // Registers the button with the progress-button library so that LoadingButton can draw
        // progress on it later.
        bindProgressButton(mButtonRP!!)
    }

    /**
     * Length is checked before equality, so "abc" typed in both fields fails on length alone; the
     * network call is made only when both checks pass.
     */
    fun onClickSavePassword(view: View) {
        if (mEditTextNewPassword?.text.toString().length < 8) {
            Toast.makeText(
                this,
                "Please enter password of min 8 length",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (mEditTextNewPassword?.text.toString() != mEditTextConfirmNewPassword?.text.toString()) {
            Toast.makeText(
                this,
                "Both the passwords seems to be different",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The button keeps showing progress until the observer below hides it with either the
        // "Saved" or the "Save Password" label.
        LoadingButton.showProgress(mButtonRP, "Save Password")
        resetPasswordViewModel.resetPassword(
            mReceivedEmail!!,
            mEditTextNewPassword?.text.toString(),
            mEditTextConfirmNewPassword?.text.toString(),
            mReceivedOTP!!
        ).observe(this) { it ->
            println(it.toString())
            // success is nullable, so a null value goes to the error branch just as false does and
            // shows it.error in a toast.
            if (it.success == true) {
                LoadingButton.hideProgress(mButtonRP, "Saved")
                // This activity is not finished here, so it stays on the back stack under the
                // sign-in screen.
                startActivity(Intent(this, SignUpSignInActivity::class.java))
            } else {
                LoadingButton.hideProgress(mButtonRP, "Save Password")
                Toast.makeText(this,it.error,Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onClickBack(view: View) {
        finish()
    }
}
