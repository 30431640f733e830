/*
 * Collects a user's application to become a creator: contact details filled in from shared
 * preferences, a profile photo from the gallery or the camera, a domain from a spinner, and up to
 * four social accounts with follower counts. Picking a photo compresses it to a base64 JPEG data
 * URI and uploads it at once through CreatorsProfileViewModel. The returned URL is held in
 * mProfilePicUrl, which submission requires. Submit runs a chain of checks, sends the application,
 * then on success posts email and phone through UserDetailViewModel, caches the results and opens
 * the success screen. The submit button is disabled while an upload or submission is in flight,
 * and each failure path enables it again.
 */
package com.drarorix.store.ui.activities.applyForCreator

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.PhoneNo
import com.drarorix.store.model.UserDetailUploadedResponse
import com.drarorix.store.model.creatorProfile.ApplyForCreatorRequest
import com.drarorix.store.ui.activities.creatorApplicationSuccessfull.CreatorApplicationSuccessfullActivity
import com.drarorix.store.ui.activities.creatorStats.adapters.FilterSpinnerAdapter
import com.drarorix.store.ui.activities.home.fragment.creatorProfile.CreatorsProfileViewModel
import com.drarorix.store.ui.activities.userDetails.UserDetailViewModel
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.sharedPreference
import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.HashMap

class ApplyForCreatorDetailsActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    private var detailsLayout: ScrollView? = null
    private var backBtn: ImageButton? = null
    private var cardViewUserImage: CardView? = null
    private var imageViewUserPic: ImageView? = null
    private var fullNameEt: EditText? = null
    private var phoneNumberEt: EditText? = null
    private var emailEt: EditText? = null
    private var userNameEt: EditText? = null
    private var facebookEt: EditText? = null
    private var facebookFollowersCount: EditText? = null
    private var twitterEt: EditText? = null
    private var twitterFollowersCount: EditText? = null
    private var instagramEt: EditText? = null
    private var instaFollowersCount: EditText? = null
    private var youtubeEt: EditText? = null
    private var youtubeFollowersCount: EditText? = null
    private var submitBtn: Button? = null
    /**
     * Last photo encoded by convertToBase64AndUpload, as a data URI string; each new pick
     * overwrites it.
     */
    var encodedImage: String? = null
    /**
     * Text of the spinner item last reported by onItemSelected; sent as the domain, and submission
     * stops while it is null.
     */
    private var optionSelected: String? = null
    private var domainSpinner: Spinner? = null
    /**
     * URL returned by the last successful photo upload. It stays null until an upload succeeds,
     * and submission refuses to continue while it is null. It fills both image fields of the
     * request and is cached after a successful update.
     */
    private var mProfilePicUrl: String? = null
    private var viewModel: CreatorsProfileViewModel? = null
    /**
     * Session token read once in onCreate; loadData fills in the form only when it is non-empty,
     * and both network calls pass it with a non-null assertion.
     */
    private var token: String? = null
    private var userId: String? = null
    private var customerId: String? = null
    /**
     * Camera result: with no output URI in the intent, the capture activity returns a small bitmap
     * in the "data" extra, which is shown and uploaded. Cancelled or empty results are ignored.
     */
    private val imageCaptureResultListener =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val resultCode = it.resultCode
            val data = it.data
            if (data != null && resultCode == Activity.RESULT_OK) {
                val bitmap = data.extras?.get("data") as Bitmap
                imageViewUserPic?.setImageBitmap(bitmap)
                convertToBase64AndUpload(bitmap)
            }
        }


    /**
     * Gallery result: the picked URI is shown directly in the image view, while a bitmap decoded
     * from the same URI through the content resolver is what gets compressed and uploaded.
     */
    private val galleryResultListener =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val resultCode = it.resultCode
            val data = it.data
            if (data != null && resultCode == Activity.RESULT_OK) {
                val contentURI = data.data
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentURI)
                imageViewUserPic?.setImageURI(contentURI)
                convertToBase64AndUpload(bitmap)
            }
        }

    /**
     * Order matters: views must be bound before loadData writes into them, and the token must be
     * read before loadData checks it. The spinner listener is attached before the adapter is set
     * so that the initial selection can reach onItemSelected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_creator_details)
        bindViews()
        token = sharedPreference.getToken(this)
        userId = sharedPreference.getUserID(this)
        customerId = sharedPreference.getData(this, "id")
        viewModel = ViewModelProvider(this).get(CreatorsProfileViewModel::class.java)
        loadData()
        domainSpinner?.setOnItemSelectedListener(this)

        // Domain choices come from the R.array.domain resource, and the first entry is selected by
        // default.
        val domain = resources.getStringArray(R.array.domain)
        val domainList = domain.toList() as ArrayList<String>
        val domainAdapter = FilterSpinnerAdapter(this, domainList)
        domainSpinner?.adapter = domainAdapter
        domainSpinner?.setSelection(0)

        // Shows progress and disables the button before validation; onClickSubmitUP hides the
        // progress again and enables the button again on every failed check.
        submitBtn?.setOnClickListener {
            LoadingButton.showProgress(submitBtn, "Submit")
            submitBtn?.isEnabled = false
            onClickSubmitUP(submitBtn!!)
        }

        // Once the username or email text reaches 3 characters the button is enabled and
        // recoloured. Nothing here disables it again when the text gets shorter.
        userNameEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 3) {
                    activateButton(submitBtn!!, true)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        emailEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length >= 3) {
                    activateButton(submitBtn!!, true)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Toggles enabled state together with colours: white on orange when active, gray on a disabled
     * gray when not.
     */
    private fun activateButton(button: Button, activate: Boolean) {
        if (activate) {
            button.isEnabled = true
            button.setTextColor(ContextCompat.getColor(this, R.color.white))
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
        } else {
            button.isEnabled = false
            button.setTextColor(ContextCompat.getColor(this, R.color.gray))
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable))
        }
    }

    /**
     * Runs only for a signed-in user. The full name is read straight from the
     * "auth_token_production" preferences file, while email and phone come through the
     * sharedPreference helper. Each field is set only when its stored value is non-null.
     */
    private fun loadData() {
        if(!token.isNullOrEmpty()){
            val loginHelper = this.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
            val fullNameString = loginHelper.getString("full_name", null)
            val emailString: String? = sharedPreference.getData(this, "email")
            val phoneNoString: String? = sharedPreference.getData(this, "phone_no")
            if (fullNameString != null) {
                fullNameEt?.setText(loginHelper.getString("full_name", "").toString())
            }
            if (emailString != null) {
                emailEt?.setText(sharedPreference.getData(this, "email"))
            }
            if (phoneNoString != null) {
                phoneNumberEt?.setText(sharedPreference.getData(this, "phone_no"))
            }

            // Prefilled contact details are locked
            if (phoneNumberEt?.text?.isNotEmpty() == true) {
                phoneNumberEt?.setTextColor(ContextCompat.getColor(this, R.color.gray))
                phoneNumberEt?.isEnabled=false
            }
            if (emailEt?.text?.isNotEmpty() == true) {
                emailEt?.setTextColor(ContextCompat.getColor(this, R.color.gray))
                emailEt?.isEnabled=false
            }
        }
    }

    /**
     * Most views are looked up inside the details ScrollView, so if that container is missing
     * every field stays null and the later safe calls do nothing. The bio label and input are
     * hidden because the request built below carries no bio.
     */
    private fun bindViews() {
        detailsLayout = findViewById(R.id.details_layout) as ScrollView?
        backBtn = findViewById(R.id.back_btn) as ImageButton?
        cardViewUserImage = detailsLayout?.findViewById(R.id.cardViewUserImage) as CardView?
        imageViewUserPic = detailsLayout?.findViewById(R.id.imageViewUserPic) as ImageView?
        fullNameEt = detailsLayout?.findViewById(R.id.editTextName) as EditText?
        phoneNumberEt = detailsLayout?.findViewById(R.id.editTextPhone) as EditText?
        emailEt = detailsLayout?.findViewById(R.id.editTextEmail) as EditText?
        userNameEt = detailsLayout?.findViewById(R.id.editTextUsername) as EditText?
        facebookEt = detailsLayout?.findViewById(R.id.facebook_et) as EditText?
        facebookFollowersCount = detailsLayout?.findViewById(R.id.et_fb_followers) as EditText?
        twitterEt = detailsLayout?.findViewById(R.id.twitter_et) as EditText?
        twitterFollowersCount = detailsLayout?.findViewById(R.id.et_twitter_followers) as EditText?
        instagramEt = detailsLayout?.findViewById(R.id.instagram_et) as EditText?
        instaFollowersCount = detailsLayout?.findViewById(R.id.et_insta_followers) as EditText?
        youtubeEt = detailsLayout?.findViewById(R.id.youtube_et) as EditText?
        youtubeFollowersCount = detailsLayout?.findViewById(R.id.et_youtube_followers) as EditText?
        submitBtn = detailsLayout?.findViewById(R.id.submit_btn) as Button?
        domainSpinner = detailsLayout?.findViewById(R.id.domain_spinner) as Spinner?
        detailsLayout?.findViewById<TextView>(R.id.bioTv)?.visibility = View.GONE
        detailsLayout?.findViewById<EditText>(R.id.editTextBio)?.visibility = View.GONE
    }

    /**
     * The View parameter gives this method the signature needed for an onClick attribute in the
     * layout.
     */
    fun onClickBack(view: View) {
        finish()
    }

    /**
     * Handles request code 3, which the camera option uses. The camera's index is looked up in the
     * permissions array instead of being assumed, and capture starts only if that entry was
     * granted. The storage result is not checked here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (requestCode == 3) {
                val cameraIndex = permissions.indexOf(Manifest.permission.CAMERA)
                if (cameraIndex >= 0 && grantResults[cameraIndex] == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    imageCaptureResultListener.launch(intent)
                }
            }
        }
    }

    /**
     * Bottom sheet offering a gallery pick or a camera capture. Each choice closes the sheet after
     * launching its intent.
     */
    fun onClickSelectImage(view: View) {
        // Inflated with no parent because the bottom sheet dialog supplies the container.
        val layout: View =
            layoutInflater.inflate(R.layout.bottomsheet_add_profile_photo, null)
        val bottomSheetDialog: BottomSheetDialog =
            BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        bottomSheetDialog.setContentView(layout)
        val linearLayoutGallery: LinearLayout =
            layout.findViewById<LinearLayout>(R.id.linearLayoutGallery)
        val linearLayoutCamera: LinearLayout =
            layout.findViewById<LinearLayout>(R.id.linearLayoutCamera)
        // Gallery option: opens the system picker on external images, and the result arrives in
        // galleryResultListener.
        linearLayoutGallery.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            galleryResultListener.launch(intent)
            bottomSheetDialog.dismiss()
        }
        linearLayoutCamera.setOnClickListener {
            // On API 23 and above, both camera and storage write permission must already be
            // granted to capture at once. Otherwise both are requested with code 3, and capture
            // begins from onRequestPermissionsResult. Below API 23 permissions are granted at
            // install, so capture starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                ) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    imageCaptureResultListener.launch(intent)
                } else {
                    requestPermissions(
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        3
                    )
                }
            } else {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                imageCaptureResultListener.launch(intent)
            }
            // The sheet closes on either path, including when a permission request is still
            // pending.
            bottomSheetDialog.dismiss()
        }
        // The dialog is shown only when the activity's window is actually on screen.
        if (window.decorView.isShown) {
            bottomSheetDialog.show()
        }
    }

    /**
     * Compresses at JPEG quality 80 and prefixes the base64 text with a JPEG data URI header.
     * Base64.DEFAULT inserts line breaks into longer output. Upload starts at once, so each photo
     * pick triggers one upload.
     */
    private fun convertToBase64AndUpload(bitmap: Bitmap) {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        encodedImage =
            "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT)
        uploadUrl(encodedImage!!)
    }

    /**
     * Uploads under a fixed file name. The submit button is disabled until the response arrives
     * and enabled again on either outcome. On failure an error toast is shown and mProfilePicUrl
     * keeps whatever value it had before. Each call attaches a new observer to the returned
     * LiveData.
     */
    private fun uploadUrl(encodedImage: String) {
        val fileName = "profile_pic.png"
        LoadingButton.showProgress(submitBtn, "Submit")
        submitBtn?.isEnabled = false
        viewModel?.uploadImage(fileName, encodedImage)?.observe(this) {
            LoadingButton.hideProgress(submitBtn, "Submit")
            submitBtn?.isEnabled = true
            if (it.success) {
                mProfilePicUrl = it.responsePayload?.url
            } else {
                Toast.makeText(this, it.error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message, enables the button and
     * returns, so only one error appears per tap. The application is sent only when every check
     * passes.
     */
    private fun onClickSubmitUP(view: View) {
        LoadingButton.hideProgress(submitBtn, "Submit")
        // Only the length is checked here: a 9-character entry fails and a 10-character one
        // passes.
        if (phoneNumberEt?.text.toString().length < 10) {
            phoneNumberEt?.error = "Please enter a valid phone number"
            submitBtn?.isEnabled = true
            LoadingButton.hideProgress(submitBtn, "Submit")
            return
        }

        // The whole email text must match the platform's email address pattern.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEt?.text.toString()).matches()) {
            emailEt?.error = "Please enter a valid email id"
            submitBtn?.isEnabled = true
            LoadingButton.hideProgress(submitBtn, "Submit")
            return
        }

        if (userNameEt?.text?.isEmpty() == true) {
            userNameEt?.error = "Please enter your username"
            submitBtn?.isEnabled = true
            LoadingButton.hideProgress(submitBtn, "Submit")
            return
        }

        // The photo must have finished uploading; picking an image without a successful upload
        // still fails here.
        if (mProfilePicUrl == null) {
            Toast.makeText(this, "Please select a profile image", Toast.LENGTH_SHORT).show()
            submitBtn?.isEnabled = true
            LoadingButton.hideProgress(submitBtn, "Submit")
            return
        }
        // At least one of the four handles must be filled in; follower counts are checked
        // separately below.
        if (instagramEt?.text.toString().isEmpty() && youtubeEt?.text.toString()
                .isEmpty() && facebookEt?.text.toString().isEmpty() && twitterEt?.text.toString()
                .isEmpty()
        ) {
            Toast.makeText(
                this,
                "Please enter at least one social media profile",
                Toast.LENGTH_SHORT
            ).show()
            submitBtn?.isEnabled = true
            LoadingButton.hideProgress(submitBtn, "Submit")
            return
        }
        if (optionSelected == null) {
            Toast.makeText(this, "Please enter at least one domain", Toast.LENGTH_SHORT).show()
            submitBtn?.isEnabled = true
            LoadingButton.hideProgress(submitBtn, "Submit")
            return
        }

        // At least one follower count must be non-empty, whichever account it belongs to.
        if (facebookFollowersCount?.text.toString()
                .isEmpty() && instaFollowersCount?.text.toString()
                .isEmpty() && youtubeFollowersCount?.text.toString()
                .isEmpty() && twitterFollowersCount?.text.toString().isEmpty()
        ) {
            Toast.makeText(
                this,
                "Please enter Followers Count for at least on Social Account",
                Toast.LENGTH_SHORT
            ).show()
            submitBtn?.isEnabled = true
            LoadingButton.hideProgress(submitBtn, "Submit")
            return
        }

        // Each filled handle needs a count that parses as an Int. For example, a Facebook handle
        // with count "1.2k" gives null from toIntOrNull and is rejected, while a count beside an
        // empty handle is ignored. This check is what lets the plain toInt calls in
        // applyForCreatorsProfile succeed.
        if ((facebookEt?.text.toString().isNotEmpty() && facebookFollowersCount?.text.toString().toIntOrNull() == null) ||
            (youtubeEt?.text.toString().isNotEmpty() && youtubeFollowersCount?.text.toString().toIntOrNull() == null) ||
            (instagramEt?.text.toString().isNotEmpty() && instaFollowersCount?.text.toString().toIntOrNull() == null) ||
            (twitterEt?.text.toString().isNotEmpty() && twitterFollowersCount?.text.toString().toIntOrNull() == null)
        ) {
            Toast.makeText(
                this,
                "Please enter Followers Count for each Social Account",
                Toast.LENGTH_SHORT
            ).show()
            submitBtn?.isEnabled = true
            LoadingButton.hideProgress(submitBtn, "Submit")
            return
        }

        applyForCreatorsProfile()
    }

    private fun applyForCreatorsProfile() {
        val fbSocialAccount: ApplyForCreatorRequest.account? =
            if (facebookEt?.text.toString().isNotEmpty()) {
                ApplyForCreatorRequest.account(
                    "https://facebook.com/" + facebookEt?.text,
                    facebookFollowersCount?.text.toString().toInt()
                )
            } else {
                null
            }

        val youtubeSocialAccount: ApplyForCreatorRequest.account? =
            if (youtubeEt?.text.toString().isNotEmpty()) {
                ApplyForCreatorRequest.account(
                    "https://youtube.com/" + youtubeEt?.text,
                    youtubeFollowersCount?.text.toString().toInt()
                )
            } else {
                null
            }

        val instagramSocialAccount: ApplyForCreatorRequest.account? =
            if (instagramEt?.text.toString().isNotEmpty()) {
                ApplyForCreatorRequest.account(
                    "https://instagram.com/" + instagramEt?.text,
                    instaFollowersCount?.text.toString().toInt()
                )
            } else {
                null
            }

        val twitterSocialAccount: ApplyForCreatorRequest.account? =
            if (twitterEt?.text.toString().isNotEmpty()) {
                ApplyForCreatorRequest.account(
                    "https://twitter.com/" + twitterEt?.text,
                    twitterFollowersCount?.text.toString().toInt()
                )
            } else {
                null
            }

        // Both image fields receive the same uploaded URL. The social accounts are passed by
        // position in the order Facebook, Instagram, Twitter, YouTube.
        val creatorApplyRequest = ApplyForCreatorRequest(
            fullNameEt?.text.toString(),
            ApplyForCreatorRequest.ProfileImage(mProfilePicUrl!!),
            ApplyForCreatorRequest.ProfileImage(mProfilePicUrl!!),
            ApplyForCreatorRequest.SocialAccount(
                fbSocialAccount,
                instagramSocialAccount,
                twitterSocialAccount,
                youtubeSocialAccount,
            ),
            userNameEt?.text.toString(),
            optionSelected.toString()
        )
        // On success the flow continues to updateUserDetails, which navigates away. On failure the
        // error is shown and the button is enabled again so the user can retry.
        viewModel?.applyForCreatorsProfile(token!!, creatorApplyRequest)
            ?.observe(this) {
                if (it.success) {
                    updateUserDetails()
                } else {
                    Toast.makeText(this, it.error.toString(), Toast.LENGTH_SHORT).show()
                    submitBtn?.isEnabled = true
                }
            }
    }

    /**
     * Sends the stored id and user id with the email and phone as entered, the phone wrapped in
     * PhoneNo with a fixed "+91" code. The cache is updated only on success, but the success
     * screen opens and this activity finishes in either case.
     */
    private fun updateUserDetails() {
        val viewModel = ViewModelProvider(this).get(UserDetailViewModel::class.java)
        val map = HashMap<String, Any>()
        map["id"] = sharedPreference.getData(this, "id")!!
        map["user_id"] = sharedPreference.getUserID(this)!!
        map["email"] = emailEt?.text.toString()
        map["phone_no"] = PhoneNo("+91", phoneNumberEt?.text.toString())
        viewModel.userDetailWithToken(token!!, map).observe(this) {
            if (it.success) {
                updateCache(it)
            }
            LoadingButton.hideProgress(submitBtn, "Submit")
            startActivity(
                Intent(
                    this,
                    CreatorApplicationSuccessfullActivity::class.java
                )
            )
            finish()
        }
    }

    /**
     * Caches the photo URL, uses the full name as the display name, and stores the token returned
     * by the update along with the email and phone as typed, without the code prefix.
     */
    private fun updateCache(response: UserDetailUploadedResponse) {
        sharedPreference.setData(this, "creator_profile_image", mProfilePicUrl)
        sharedPreference.setData(this, "creator_display_name", fullNameEt?.text.toString())
        sharedPreference.setData(this, "token", response.payload?.token)
        sharedPreference.setData(this, "email", emailEt?.text.toString())
        sharedPreference.setData(this, "phone_no", phoneNumberEt?.text.toString())
    }

    /**
     * Stores the chosen item as a String; the cast relies on the adapter holding Strings.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        optionSelected = parent?.getItemAtPosition(position) as String
    }

    /**
     * Left empty: optionSelected keeps its previous value.
     */
    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

}
