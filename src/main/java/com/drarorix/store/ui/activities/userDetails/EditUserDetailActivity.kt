/*
 * Lets a signed-in user edit their profile: name, gender, date of birth, email, phone and profile
 * picture. On create it binds the views, builds a reusable date-picker dialog, reads the token and
 * ids through sharedPreference and fills the fields from the "auth_token_production" preferences.
 * A gallery or camera picture is JPEG-compressed, Base64-encoded and uploaded through
 * UserDetailViewModel, and the returned URL is kept in mProfilePicUrl. Submit validates the
 * fields, checks a changed email with the view model, then sends a detail map. On success it moves
 * the push topic to the new gender, rewrites the preferences and finishes. The steps share state
 * through mutable fields, chiefly mGender, dob, mProfilePicUrl and originalGender.
 */
package com.drarorix.store.ui.activities.userDetails

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.github.razir.progressbutton.bindProgressButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.messaging.FirebaseMessaging
import com.drarorix.store.R
import com.drarorix.store.model.PhoneNo
import com.drarorix.store.model.ProfileImage
import com.drarorix.store.model.UserDetailUploadedResponse
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.sharedPreference

import io.sentry.Sentry

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.regex.Pattern

class EditUserDetailActivity : AppCompatActivity() {

    private var mEditTextName: EditText? = null
    private var mEditTextDate: EditText? = null
    private var mEditTextMonth: EditText? = null
    private var mEditTextYear: EditText? = null
    private var mButton: Button? = null
    /**
     * Holds the profile picture URL, either loaded from preferences or set by a successful upload.
     * Submit refuses to continue while it is null.
     */
    private var mProfilePicUrl: String? = null
    /**
     * Built only in onClickSubmitUP when day, month and year are all non-empty. Otherwise it stays
     * null and is left out of the request map.
     */
    private var dob: String? = null
    /**
     * Holds one of "M", "F" or "O", and is null until the user taps a chip or a stored gender is
     * loaded. Submit stops while it is null.
     */
    private var mGender: String? = null
    private var mTextViewOthers: TextView? = null
    private var mTextViewMale: TextView? = null
    private var mTextViewFemale: TextView? = null
    private var mTextViewUsername: TextView? = null
    private var mImageViewUserPic: ImageView? = null
    lateinit var userDetailViewModel: UserDetailViewModel
    private var mTextViewPhone: EditText? = null
    /**
     * The token, id, email_id, phone_no and user_id fields are filled once in onCreate from the
     * sharedPreference helper. updateUserDetails returns early if token, id or user_id is null.
     */
    private var token: String? = null
    private var id: String? = null
    private var email_id: String? = null
    private var phone_no: String? = null
    private var datePickerDialog: AlertDialog? = null
    private var user_id: String? = null
    private var mTextViewEmail: EditText? = null
    private var editEmail: EditText? = null
    private var userName: String? = null
    private var emailValid = true
    /**
     * Holds the gender loaded from preferences, which is compared with mGender after a successful
     * save. It stays null when no gender was stored, so no topic change happens in that case.
     */
    private var originalGender: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_detail)
        // Views must be bound before setupDatePicker and loadData run, because both write into
        // these fields.
        bindViews()
        setupDatePicker()
        userDetailViewModel = ViewModelProvider(this).get(UserDetailViewModel::class.java)
        token = sharedPreference.getToken(this)
        user_id = sharedPreference.getUserID(this)
        id = sharedPreference.getData(this, "id")
        email_id = sharedPreference.getData(this, "email")
        phone_no = sharedPreference.getData(this, "phone_no")
        // Email and phone come from the sharedPreference helper, while loadData reads the other
        // fields from the preferences file directly.
        mTextViewEmail?.setText(email_id)
        mTextViewPhone?.setText(phone_no)
        loadData(token)

    }

    /**
     * Fills the form from cached preferences only when the token is non-empty, then enables the
     * submit button. The auto-advance text watchers are attached whether or not a token exists.
     */
    private fun loadData(token: String?) {
        if(token != null && token.isNotEmpty()){
            // This is the same file and the same keys that updateCache writes, so saved values
            // reappear here next time.
            val prefs: SharedPreferences = getSharedPreferences("auth_token_production", MODE_PRIVATE)
            if(prefs.getString("full_name", null) != null){
                mEditTextName?.setText(prefs.getString("full_name", "").toString())
            }
            if (prefs.getString("profile_image", null) != null) {
                mProfilePicUrl = prefs.getString("profile_image", null)
                mImageViewUserPic?.let {
                    Glide.with(this)
                        .load(prefs.getString("profile_image", null))
                        .into(it)
                }
            }
            else {
                mImageViewUserPic?.let {
                    Glide.with(this).load(R.drawable.ic_user_profile_5).into(it)
                }
            }
            if(prefs.getString("dob", null) != null ){
                // parse reads only the leading "yyyy-MM-dd" part. A stored
                // "1990-05-07T00:00:00+00:00", the shape onClickSubmitUP builds, therefore yields
                // year "1990", month "05" and day "07" in the three fields.
                val date = SimpleDateFormat("yyyy-MM-dd").parse(prefs.getString("dob", null))
                val yearFormat: SimpleDateFormat = SimpleDateFormat("yyyy")
                val year = yearFormat.format(date)
                mEditTextYear?.setText(year)

                val monthFormat: SimpleDateFormat = SimpleDateFormat("MM")
                val month = monthFormat.format(date)
                mEditTextMonth?.setText(month)

                val dayFormat: SimpleDateFormat = SimpleDateFormat("dd")
                val day = dayFormat.format(date)
                mEditTextDate?.setText(day)
            }
            if(prefs.getString("gender", null) != null){
                val storedGender = prefs.getString("gender", null)
                // Any stored value other than "M" or "F" is treated as "O". Only the matching chip
                // is highlighted, and the other two keep their layout styling.
                if (storedGender.equals("M")) {
                    mGender = "M"
                    setVioletBackground(mTextViewMale!!)
                } else if (storedGender.equals("F")) {
                    mGender = "F"
                    setVioletBackground(mTextViewFemale!!)
                } else {
                    mGender = "O"
                    setVioletBackground(mTextViewOthers!!)
                }
                // Records the loaded gender so updateUserDetails can tell whether the push topic
                // must move.
                originalGender = mGender
            }
            buttonState(true)
        }


        // Moves focus to the month field once the day field holds two characters. For example,
        // typing "0" then "7" gives length 2 and the month field gets focus.
        mEditTextDate?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length == 2) {
                    mEditTextDate!!.clearFocus()
                    mEditTextMonth?.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        mEditTextMonth?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Moves focus on to the year field once the month field reaches two characters.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length == 2) {
                    mEditTextMonth!!.clearFocus()
                    mEditTextYear?.requestFocus()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        mEditTextYear?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The year is the last field, so at four characters focus is only cleared.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length == 4) {
                    mEditTextYear!!.clearFocus()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    private fun bindViews() {
        mImageViewUserPic = findViewById(R.id.imageViewUserPic)
        mEditTextName = findViewById(R.id.editTextUDName)
        mEditTextDate = findViewById(R.id.editTextDate)
        mEditTextMonth = findViewById(R.id.editTextMonth)
        mEditTextYear = findViewById(R.id.editTextYear)
        mTextViewMale = findViewById(R.id.textViewMale)
        mTextViewFemale = findViewById(R.id.textViewFemale)
        mTextViewOthers = findViewById(R.id.textViewOther)
        mButton = findViewById(R.id.buttonSubmit)
        mTextViewEmail = findViewById(R.id.editTextEmailOfUser)
        mTextViewPhone = findViewById(R.id.editTextPhoneNumber)
        mTextViewUsername = findViewById(R.id.textView8)
        // Registers the submit button with the progress-button library, which the LoadingButton
        // show and hide calls later draw on.
        bindProgressButton(mButton!!)
    }

    /**
     * Applies the unselected look to a gender chip: an outlined background with gray text.
     */
    private fun setGrayOutlineBackground(editText: TextView) {
        editText.background = ContextCompat.getDrawable(this, R.drawable.rectangle_curved_border_10)
        editText.setTextColor(ContextCompat.getColor(this, R.color.gray))
    }

    /**
     * Applies the selected look to a gender chip: a filled background with white text.
     */
    private fun setVioletBackground(editText: TextView) {
        editText.background = ContextCompat.getDrawable(this, R.drawable.rectangle_curved_filled_10)
        editText.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Each gender handler sets mGender and highlights its own chip while graying the other two.
     * Exactly one chip therefore looks selected after any tap.
     */
    fun onClickGenderOthers(view: View) {
        mGender = "O"
        setVioletBackground(mTextViewOthers!!)
        setGrayOutlineBackground(mTextViewFemale!!)
        setGrayOutlineBackground(mTextViewMale!!)
    }

    fun onClickGenderFemale(view: View) {
        mGender = "F"
        setVioletBackground(mTextViewFemale!!)
        setGrayOutlineBackground(mTextViewMale!!)
        setGrayOutlineBackground(mTextViewOthers!!)
    }

    fun onClickGenderMale(view: View) {
        mGender = "M"
        setVioletBackground(mTextViewMale!!)
        setGrayOutlineBackground(mTextViewFemale!!)
        setGrayOutlineBackground(mTextViewOthers!!)
    }

    /**
     * Runs the checks in order, and the first failure shows its error and returns without sending
     * anything. The name is required, a gender is required, the date of birth is optional but
     * checked when present, the email must match the pattern, and a picture URL must exist.
     */
    fun onClickSubmitUP(view: View) {
        if(mEditTextName?.text.toString().isEmpty()){
            mEditTextName?.error = "Please enter your name"
            return
        }
        if (mGender == null) {
            Toast.makeText(this, "Please select a gender", Toast.LENGTH_LONG).show()
            return
        }
        // The date of birth is processed only when all three parts are non-empty. If any part is
        // blank, dob keeps its previous value, which is null on a fresh screen.
        if (mEditTextDate?.text!!.length > 0)
            if (mEditTextMonth?.text!!.length > 0)
                if (mEditTextYear?.text!!.length > 0) {
                    // Rejects any birth year later than the current year minus 10. With the
                    // current year C, year C-9 is refused and year C-10 is accepted.
                    val userAge =
                        mEditTextYear?.text.toString().toInt() > (Calendar.getInstance()
                            .get(Calendar.YEAR) - 10)
                    if (userAge) {
                        mEditTextYear?.error = "Please enter a valid date of birth"
                        return
                    }
                    // The text is joined as typed, so "1990", "05" and "07" give
                    // "1990-05-07T00:00:00+00:00".
                    dob =
                        mEditTextYear?.text.toString() + "-" + mEditTextMonth?.text.toString() + "-" + mEditTextDate?.text.toString() + "T00:00:00+00:00"
                }
        // The email must match even when the field is empty, so an empty field blocks submission.
        if (!isEmailValid(mTextViewEmail?.text.toString())) {
            mTextViewEmail?.error = "Not a valid email!"
            return
        }
        if (mProfilePicUrl == null) {
            Toast.makeText(this, "Please select a profile pic", Toast.LENGTH_SHORT).show()
            return
        }
        // A server check runs only when the email differs from the one read at startup. The
        // observer calls updateUserDetails only when the response reports success, and otherwise
        // marks the field as taken.
        if (email_id != mTextViewEmail?.text?.toString()) {
            userDetailViewModel.validateEmail(mTextViewEmail?.text.toString())
                .observe(this, Observer { response ->
                    if (!response.success) {
                        mTextViewEmail?.error = "This email is already taken."
                    } else {
                        updateUserDetails()
                    }
                })
        } else {
            updateUserDetails()
        }
    }

    /**
     * The pattern needs a local part of letters, digits or _+&*- (dots allowed between segments),
     * then "@", then one or more labels each followed by a dot, and finally 2 to 7 letters. An
     * address with no dot after "@" fails.
     */
    private fun isEmailValid(email: String?): Boolean {
        val regex = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$"
        val pattern = Pattern.compile(regex)
        if (email == null)
            return false
        return pattern.matcher(email).matches()
    }

    /**
     * True enables the button with the orange color, and false disables it with the gray disabled
     * color.
     */
    private fun buttonState(state: Boolean) {
        if (state) {
            mButton?.isEnabled = true
            mButton?.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
        } else {
            mButton?.isEnabled = false
            mButton?.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable))
        }
    }

    fun onClickCalenderDatePicker(view: android.view.View) {
        datePickerDialog?.show()
    }

    /**
     * Builds the dialog once with the picker starting at today. The picker listener stores each
     * change into the captured userDay, userMonth and userYear, and the Done button copies them
     * into the three text fields.
     */
    private fun setupDatePicker() {
        var mDay = 0
        var mMonth = 0
        var mYear = 0

        val calendar = Calendar.getInstance()
        mDay = calendar.get(Calendar.DAY_OF_MONTH)
        mMonth = calendar.get(Calendar.MONTH)
        mYear = calendar.get(Calendar.YEAR)
        val datepickerView = LayoutInflater.from(this).inflate(R.layout.layout_datepicker, null)
        datePickerDialog = AlertDialog.Builder(this).create()
        datePickerDialog?.setView(datepickerView)

        val userDatePicker = datepickerView.findViewById<DatePicker>(R.id.datepicker)
        val datePickerButton = datepickerView.findViewById<Button>(R.id.buttonDoneDP)

        var userDay = mDay
        var userMonth = mMonth
        var userYear = mYear

        userDatePicker.init(userYear, userMonth, userDay) { datePicker, year, month, day ->
            userDay = day
            userMonth = month
            userYear = year
        }
        datePickerButton.setOnClickListener {
            // Pads single-digit days, so day 7 is written as "07". This matches the two-character
            // length that the day watcher reacts to.
            if (userDay.toString().length == 1) {
                mEditTextDate?.setText("0$userDay")
            } else {
                mEditTextDate?.setText("$userDay")
            }
            // DatePicker months are zero-based, so 1 is added. Picker month 4 becomes "05", and
            // picker month 11 becomes "12".
            if ((userMonth + 1).toString().length == 1) {
                mEditTextMonth?.setText("0${(userMonth + 1)}")
            } else {
                mEditTextMonth?.setText("${(userMonth + 1)}")
            }
            mEditTextYear?.setText("$userYear")
            // Hiding rather than dismissing keeps the same dialog for the next
            // onClickCalenderDatePicker call.
            datePickerDialog?.hide()

        }

    }

    /**
     * Offers gallery or camera in a bottom sheet. Gallery results come back with request code 1
     * and camera results with code 2, both handled in onActivityResult. Code 3 is the permission
     * request that onRequestPermissionsResult answers.
     */
    fun onClickSelectImage(view: View) {
        val bottomSheetAddPhotoView = layoutInflater.inflate(R.layout.bottomsheet_add_profile_photo, null)
        val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        bottomSheetDialog.setContentView(bottomSheetAddPhotoView)

        val linearLayoutGallery = bottomSheetAddPhotoView.findViewById<LinearLayout>(R.id.linearLayoutGallery)
        val linearLayoutCamera = bottomSheetAddPhotoView.findViewById<LinearLayout>(R.id.linearLayoutCamera)

        linearLayoutGallery.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(
                Intent.createChooser(intent, "Select Picture"), 1
            )
            bottomSheetDialog.dismiss()
        }

        linearLayoutCamera.setOnClickListener {
            // Runtime permission checks apply only from API 23. Older versions launch the camera
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    val permission = listOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).toTypedArray()
                    // The camera is not launched here. onRequestPermissionsResult starts it after
                    // the user grants the permission.
                    requestPermissions(permission, 3)
                } else {
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2)
                }
            } else {
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2)
            }
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    var encodedImage: String? = null

    /**
     * Compresses at JPEG quality 40 and prefixes a data-URI header before the Base64 text. The
     * resulting string is what uploadUrl sends.
     */
    private fun convertToBase64AndUpload(bitmap: Bitmap) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream)
        val imageBytes = byteArrayOutputStream.toByteArray()
        encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(imageBytes, Base64.DEFAULT)
        uploadUrl(encodedImage!!)
    }

    /**
     * Shows progress and disables submit while the upload runs. The observer restores the button
     * for either outcome and stores the returned URL only on success, so a failed upload keeps the
     * previous mProfilePicUrl.
     */
    private fun uploadUrl(encodedImage: String) {
        LoadingButton.showProgress(mButton, "Submit")
        mButton?.isEnabled = false
        userDetailViewModel.uploadImage("profile_pic.png", encodedImage)
            .observe(this, Observer { response ->
                LoadingButton.hideProgress(mButton, "Submit")
                mButton?.isEnabled = true
                if (response.success) {
                    mProfilePicUrl = response.responsePayload?.url
                } else {
                    Toast.makeText(this, response.error, Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Only RESULT_OK is handled. Code 1 decodes the full image from the returned URI, and code 2
     * takes the camera's bitmap from the "data" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 1 && data != null) {
                    val imageUri = data.data
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                    mImageViewUserPic?.setImageURI(imageUri)
                    convertToBase64AndUpload(bitmap)
                } else if (requestCode == 2 && data != null) {
                    val bitmap = data.extras?.get("data") as Bitmap
                    mImageViewUserPic?.setImageBitmap(bitmap)
                    convertToBase64AndUpload(bitmap)
                } else {
                    // Any other OK result, including one with null data, resets the picture to the
                    // default drawable.
                    mImageViewUserPic?.let {
                        Glide.with(this).load(R.drawable.ic_user_profile_5).into(it)
                    }
                }
            } catch (e: Exception) {
                // Decode or cast failures are reported to Sentry, and mProfilePicUrl is left
                // unchanged.
                Sentry.captureException(e)
            }

        }
    }

    /**
     * Sends the collected fields. Optional entries go into the map only when present: dob when
     * set, and phone and email when non-empty.
     */
    private fun updateUserDetails() {
        if (token == null || id == null || user_id == null) {
            return
        }
        LoadingButton.showProgress(mButton, "Submit")

        if (mProfilePicUrl.isNullOrEmpty()) {
            // Substitutes a generated image URL keyed by user_id when no picture URL is set.
            mProfilePicUrl = "https://www.tinygraphs.com/squares/$user_id?theme=seascape&numcolors=4&size=220.jpg"
        }
        try {
            val detailMap = HashMap<String, Any>()
            detailMap["id"] = id!!
            detailMap["user_id"] = user_id!!
            detailMap["full_name"] = mEditTextName?.text.toString()
            dob?.let {
                detailMap["dob"] = it
            }
            detailMap["gender"] = mGender!!
            if (mTextViewPhone?.text!!.isNotEmpty()) {
                // The phone is sent as a PhoneNo with a fixed "+91" prefix and the typed digits.
                detailMap["phone_no"] = PhoneNo("+91", mTextViewPhone?.text.toString())
            }
            if (mTextViewEmail?.text!!.isNotEmpty()) {
                detailMap["email"] = mTextViewEmail?.text.toString()
            }
            val photoObj = ProfileImage(null, mProfilePicUrl!!, null)
            detailMap["profile_image"] = photoObj

            // The observer reports the outcome, and on success it passes the response to
            // updateCache. Progress is hidden for both outcomes.
            userDetailViewModel.userDetailWithToken(token!!, detailMap)
                .observe(this, Observer {
                    if (it.success) {
                        Toast.makeText(this, "Profile updated", Toast.LENGTH_SHORT).show()
                        // Move the push topic subscription to the newly selected gender
                        mGender?.let { newGender ->
                            originalGender?.let { oldGender ->
                                if (oldGender != newGender) {
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(oldGender)
                                    FirebaseMessaging.getInstance().subscribeToTopic(newGender)
                                }
                            }
                        }
                        updateCache(it)
                    } else {
                        Toast.makeText(this, "Profile not updated", Toast.LENGTH_SHORT).show()
                    }
                    LoadingButton.hideProgress(mButton, "Submit")
                })
        } catch (e: Exception) {
            e.message?.let {
                Sentry.captureMessage(it)
            }
        }
    }

    /**
     * Writes back every key loadData reads, plus the token and user_id taken from the response
     * payload. A null dob is written as null.
     */
    private fun updateCache(it: UserDetailUploadedResponse) {
        if (it.success) {
            val prefs: SharedPreferences = getSharedPreferences("auth_token_production", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putString("full_name", mEditTextName!!.text.toString())
            editor.putString("gender", mGender)
            editor.putString("dob", dob)
            editor.putString("profile_image", mProfilePicUrl)
            editor.putString("token", it.payload?.token)
            editor.putString("email", mTextViewEmail!!.text.toString())
            editor.putString("phone_no", mTextViewPhone!!.text.toString())
            // The id comes from the server response, not from the user_id field read at startup.
            editor.putString("user_id", it.payload?.user?.id)
            editor.apply()
            finish()
            loadData(token)
        } else {
            Toast.makeText(this, it.error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        result: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, result)
        // Only the first result, the CAMERA entry of the requested array, decides whether the
        // camera opens.
        if (requestCode == 3) {
            // Making sure permission is granted
            if (result.isNotEmpty() && result[0] == PackageManager.PERMISSION_GRANTED) {
                // Accessing Camera
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2)
            } else {
                // Permission is denied
                Toast.makeText(this, "Permission Canceled, Now your application cannot access CAMERA.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Closes the screen without saving any unsent edits.
     */
    fun onClickBack(view: View) {
        finish()
    }
}
