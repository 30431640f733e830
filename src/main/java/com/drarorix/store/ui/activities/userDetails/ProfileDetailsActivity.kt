/*
 * Shows the signed-in user's name, email and phone from local storage, and lets any empty one be
 * filled in through a bottom sheet. onCreate fills the text views through loadInfo before deciding
 * which edit buttons to show. inflateEditDetailDialog sets up the sheet for one detail kind. On
 * submit, email and phone are first checked through UserDetailViewModel's LiveData.
 * updateUserDetails then sends the value to the server, and on success saves it locally, reloads
 * the views, closes the sheet and stores the returned token.
 */
package com.drarorix.store.ui.activities.userDetails

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.PhoneNo
import com.drarorix.store.util.sharedPreference

import java.util.HashMap

class ProfileDetailsActivity : AppCompatActivity() {
    var nameTv: TextView? = null
    var emailTv: TextView? = null
    var phoneTv: TextView? = null
    var sharedPref: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_details)
        val EditNameBtn: ImageButton = findViewById(R.id.edit_name_btn)
        val editEmailBtn: ImageButton = findViewById(R.id.edit_email_btn)
        val EditPhoneBtn: ImageButton = findViewById(R.id.edit_phone_btn)
        val closeBtn: ImageButton = findViewById(R.id.close_btn)
        emailTv = findViewById(R.id.email_et)
        phoneTv = findViewById(R.id.phone_et)
        nameTv = findViewById(R.id.name_et)

        // Without a token, loadInfo is skipped, the views stay blank and every edit button is
        // shown.
        val token = sharedPreference.getToken(this)

        if (token != null) {
            loadInfo(token)
        }
        // These checks run after loadInfo has filled the views, so an edit button shows only for a
        // detail that is still empty. Once a detail has a value it cannot be edited from this
        // screen, and the checks are not rerun after an update.
        if (phoneTv?.text != "") {
            EditPhoneBtn.visibility = View.INVISIBLE
        } else {
            EditPhoneBtn.visibility = View.VISIBLE
        }
        if (emailTv?.text != "") {
            editEmailBtn.visibility = View.INVISIBLE
        } else {
            editEmailBtn.visibility = View.VISIBLE
        }
        if (nameTv?.text != "") {
            EditNameBtn.visibility = View.INVISIBLE
        } else {
            EditNameBtn.visibility = View.VISIBLE
        }
        closeBtn.setOnClickListener {
            finish()
        }
        editEmailBtn.setOnClickListener {
            inflateEditDetailDialog("email")
        }
        EditNameBtn.setOnClickListener {
            inflateEditDetailDialog("name")
        }
        EditPhoneBtn.setOnClickListener {
            inflateEditDetailDialog("phone")
        }

        val submitBtn: Button = findViewById(R.id.submit_btn)
        submitBtn.setOnClickListener {
            finish()
        }
    }

    /**
     * Reads the name straight from the "auth_token_production" preferences and sets it only when
     * the "full_name" key exists. Email and phone come through sharedPreference.getData. Any
     * exception is swallowed, leaving the views as they were. The token is only checked for null,
     * not used.
     */
    private fun loadInfo(token: String?) {
        if (token != null) {
            try {
                val sharedPref = getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                var json = sharedPref?.getString("full_name", null)
                if (json != null) {
                    nameTv?.setText(sharedPref.getString("full_name", "").toString())
                }
                emailTv?.text = sharedPreference.getData(this, "email")
                phoneTv?.text = sharedPreference.getData(this,"phone_no")
            } catch (e:Exception){

            }

        }
    }

    /**
     * The detail string ("name", "email" or "phone") picks both the sheet setup and the submit
     * path. Any other value leaves the layout defaults, and submitting it does nothing past the
     * empty check.
     */
    private fun inflateEditDetailDialog(detail: String) {
        val view = LayoutInflater.from(this@ProfileDetailsActivity)
            .inflate(R.layout.bottomsheet_edit_details, null)
        val editDetailsDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        editDetailsDialog.setContentView(view)
        editDetailsDialog.show()

        val editTextUDName: TextView = view.findViewById(R.id.editTextUDName)
        val submitBtn: Button = view.findViewById(R.id.submit_btn)
        val titleTv: TextView = view.findViewById(R.id.title_tv)
        val descriptionTv: TextView = view.findViewById(R.id.textViewDescription)
        val prefixTv: TextView = view.findViewById(R.id.prefix_tv)
        when (detail) {
            "name" -> {
                titleTv.text = "Enter name"
                editTextUDName.hint = "Enter your name"
                descriptionTv.text = ""
                editTextUDName.inputType = InputType.TYPE_CLASS_TEXT
                prefixTv.visibility = View.GONE
            }
            "email" -> {
                titleTv.text = "Enter email id"
                editTextUDName.hint = "Enter your email id"
                descriptionTv.text = ""
                editTextUDName.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                prefixTv.visibility = View.GONE
            }
            "phone" -> {
                titleTv.text = "Enter phone number"
                editTextUDName.hint = "Enter your phone number"
                descriptionTv.text = ""
                editTextUDName.inputType = InputType.TYPE_CLASS_PHONE
                // Caps input at 10 characters. The submit path needs exactly 10.
                editTextUDName.filters = arrayOf(InputFilter.LengthFilter(10))
                prefixTv.visibility = View.VISIBLE
            }
        }

        submitBtn.setOnClickListener {
            // An empty field shows an error such as "Please enter email" and sends nothing.
            if (editTextUDName.text.isEmpty()) {
                editTextUDName?.error = "Please enter $detail"
                return@setOnClickListener
            }
            // ViewModelProvider scoped to this activity returns the same UserDetailViewModel
            // instance on every tap.
            val viewModel = ViewModelProvider(this).get(UserDetailViewModel::class.java)
            when (detail) {
                "name" -> {
                    updateUserDetails(editTextUDName.text.toString(), "full_name", editDetailsDialog)
                }
                "email" -> {
                    // The update happens only after the server reports the email as valid. If it
                    // does not, the sheet stays open with a toast.
                    viewModel.validateEmail(editTextUDName.text.toString())
                        .observe(this) {
                            if (it.success) {
                                updateUserDetails(
                                    editTextUDName.text.toString(),
                                    "email",
                                    editDetailsDialog
                                )
                            } else {
                                Toast.makeText(this,"The email can't be verified",Toast.LENGTH_SHORT).show()
                            }
                        }
                }
                "phone" -> {
                    // Shorter input, such as "98765", gets an inline error and no network request.
                    if (editTextUDName.text.length == 10) {
                        viewModel.validatePhone(editTextUDName.text.toString())
                            .observe(this) {
                                if (it.success) {
                                    updateUserDetails(
                                        editTextUDName.text.toString(),
                                        "phone_no",
                                        editDetailsDialog
                                    )
                                } else {
                                    Toast.makeText(this,"The phone number can't be verified",Toast.LENGTH_SHORT).show()
                                }
                            }
                    } else {
                        editTextUDName?.error = "Please enter a valid phone number"
                    }
                }
            }
        }
        editDetailsDialog.show()
    }

    /**
     * Builds the request body with the edited field under its key plus "id" and "user_id". For
     * example, name "Sam" gives {"full_name": "Sam", "id": …, "user_id": …}. For "phone_no", the
     * plain string is replaced by a PhoneNo carrying the "+91" code.
     */
    private fun updateUserDetails(
        value: String,
        key: String,
        editDetailsDialog: BottomSheetDialog
    ) {
        // Any exception, including from building the body, is swallowed. The sheet then stays open
        // with no message.
        try {
            val token = sharedPreference.getToken(this)
            val viewModel = ViewModelProvider(this).get(UserDetailViewModel::class.java)
            val detailsBody = HashMap<String, Any>()
            detailsBody[key] = value
            if (key == "phone_no") {
                val phoneNo = PhoneNo("+91", value)
                detailsBody[key] = phoneNo
            }
            detailsBody["id"] = sharedPreference.getData(this,"id").toString()
            detailsBody["user_id"] = sharedPreference.getUserID(this).toString()
            // With no stored token nothing is sent and the sheet stays open.
            if (token != null) {
                viewModel.userDetailWithToken(token, detailsBody)
                    .observe(this) {
                        // On an unsuccessful response nothing happens, so the user can retry from
                        // the open sheet.
                        if (it.success) {
                            // Saving the updated detail locally
                            val sharedPref =
                                getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
                            val json = sharedPref?.edit()
                            // The raw value is saved under the same key that was sent. "full_name"
                            // is the key loadInfo reads from this file. A phone number is saved as
                            // the bare digits, not the PhoneNo object.
                            json?.putString(key, value)
                            json?.apply()
                            // Reloading the displayed details
                            val tokenAfterUpdation = sharedPreference.getToken(this)
                            if (tokenAfterUpdation != null) {
                                // Reloading updates the text views, but the edit button visibility
                                // set in onCreate is not recomputed.
                                loadInfo(tokenAfterUpdation)
                            }
                            editDetailsDialog.dismiss()
                            // Updating the token
                            sharedPreference.setToken(this, it.payload?.token, "phone")
                            Toast.makeText(this, "Details saved", Toast.LENGTH_SHORT).show()
                        }
                    }
            }
        } catch (e: Exception) {

        }
    }

}
