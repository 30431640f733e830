/*
 * Lets a user request a password-reset link for an email address, which may be prefilled from the
 * "email" extra of the starting intent. onClickSendLink trims the input and checks it against the
 * regex. A valid address puts the button into a progress state and asks the view model for a
 * LiveData result, which is observed while this activity is alive. On success it opens
 * VerifyPhoneEmailActivity with the same trimmed address. On failure it shows the returned error
 * and restores the button.
 */
package com.drarorix.store.ui.activities.forgotPassword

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
import com.drarorix.store.ui.activities.verifyPhoneEmail.VerifyPhoneEmailActivity
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.WindowUtil

class ForgotPasswordActivity : AppCompatActivity() {
    lateinit var forgotPasswordViewModel : ForgotPasswordViewModel
    private var mEditTextEmail: EditText? = null
    private var mButtonSendLink: Button? = null
    private val emailPattern = Regex("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        WindowUtil.setupWindowsTransparent(this)
        forgotPasswordViewModel  = ViewModelProvider(this)[ForgotPasswordViewModel::class.java]

        val email = intent.getStringExtra("email")
        mEditTextEmail = findViewById(R.id.editTextFPEmail)
        mButtonSendLink = findViewById(R.id.buttonSendLink)
        // Registers the button with the progress-button library before LoadingButton can show
        // progress on it.
        bindProgressButton(mButtonSendLink!!)

        if (email != null) {
            mEditTextEmail?.setText(email)
        }
    }

    fun onClickSendLink(view: View) {

        if (emailPattern.matches(mEditTextEmail?.text.toString().trim())) {
            LoadingButton.showProgress(mButtonSendLink, "Send Link")
            // Each valid click starts a new request and adds a new observer to the LiveData it
            // returns.
            forgotPasswordViewModel.forgotPassword(mEditTextEmail?.text.toString().trim())
                .observe(this) {
                    println(it)
                    // Comparing with true means a null success value is handled as a failure.
                    if (it.success == true) {
                        startActivity(
                            Intent(this, VerifyPhoneEmailActivity::class.java)
                                .putExtra("parent", "FPA")
                                .putExtra("type", "email")
                                .putExtra("verify", mEditTextEmail?.text.toString().trim())
                        )
                        // The button label changes only after the next screen is started; this
                        // activity stays on the back stack.
                        LoadingButton.hideProgress(mButtonSendLink, "Link Sent")
                    } else {
                        Toast.makeText(this, it.error, Toast.LENGTH_SHORT).show()
                        LoadingButton.hideProgress(mButtonSendLink, "Send Link")
                    }
                }
        } else {
            Toast.makeText(this, "Please enter correct email id", Toast.LENGTH_SHORT)
                .show()
        }
    }

    fun onClickBack(view: View) {
        finish()
    }

}
