/*
 * Lets a creator edit their profile: display name, username, bio, one website link, up to four
 * social handles and a profile picture. onCreate binds the views, pre-fills them from stored
 * preferences and wires the submit button, whose listener checks the fields and then calls
 * updateDetails. Choosing a picture from the gallery or camera compresses it to a JPEG data URI
 * and uploads it through uploadUrl. A successful upload stores the returned URL and clicks submit
 * itself, so picking an image also sends the form. After the server accepts the update,
 * updateCache writes the same values back to preferences and closes the screen.
 */
package com.drarorix.store.ui.activities.editCreatorDetails

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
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
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.creatorProfile.ApplyForCreatorRequest
import com.drarorix.store.ui.activities.creatorStats.adapters.FilterSpinnerAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.userDetails.UserDetailViewModel
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.sharedPreference
import java.io.ByteArrayOutputStream

class EditCreatorDetailsActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    private var backBtn: ImageButton? = null
    private var detailsLayout: ScrollView? = null
    private var cardViewUserImage: CardView? = null
    private var imageViewUserPic: ImageView? = null
    private var fullNameEt: EditText? = null
    private var phoneNumberEt: EditText? = null
    private var emailEt: EditText? = null
    private var userNameEt: EditText? = null
    private var websiteEt: EditText? = null
    private var bioEt: EditText? = null
    private var facebookEt: EditText? = null
    private var twitterEt: EditText? = null
    private var instagramEt: EditText? = null
    private var youtubeEt: EditText? = null
    private var facebookFollowersCount: EditText? = null
    private var instaFollowersCount: EditText? = null
    private var twitterFollowersCount: EditText? = null
    private var youtubeFollowersCount: EditText? = null
    private var submitBtn: Button? = null
    private var domainSpinner: Spinner? = null
    private var image: ImageView? = null

    /**
     * Read from sharedPreference in onCreate and passed to updateInfluencerDetails; updateDetails
     * dereferences it with !!, so it must be non-null by the time a valid submit runs.
     */
    private var token: String? = null
    private var userId: String? = null
    private var customerId: String? = null
    /**
     * Replaced in onCreate by the instance from ViewModelProvider; updateDetails uses that
     * replacement.
     */
    private var viewModel: InfluencerBrandViewModel = InfluencerBrandViewModel()

    /**
     * Holds the most recent data URI built by convertToBase64AndUpload.
     */
    var encodedImage: String? = null
    /**
     * Set from the cached image URL in loadData or from a successful upload. The submit listener
     * treats null as "no picture yet", and updateDetails and updateCache rely on that check when
     * they unwrap it with !!.
     */
    private var mProfilePicUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_creator_details)
        // Must run before anything below, because every later step reaches the widgets through
        // these fields.
        bindViews()
        viewModel = ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)

        token = sharedPreference.getToken(this@EditCreatorDetailsActivity)
        // Runs after the token is read, because loadData fills the fields only when the token is
        // non-null.
        loadData()
        domainSpinner?.onItemSelectedListener = this
        // The follower-count fields, the domain spinner and the extra image start out GONE and
        // take no space in the layout.
        facebookFollowersCount?.visibility = View.GONE
        instaFollowersCount?.visibility = View.GONE
        twitterFollowersCount?.visibility = View.GONE
        youtubeFollowersCount?.visibility = View.GONE
        domainSpinner?.visibility = View.GONE
        image?.visibility = View.GONE
        // Setting Adapter to the Spinner
        val list = resources.getStringArray(R.array.domain).toList() as ArrayList<String>
        val customAdapter = FilterSpinnerAdapter(this, list)
        domainSpinner?.adapter = customAdapter
        // Starts on the first entry of the domain string array.
        domainSpinner?.setSelection(0)

        submitBtn?.setOnClickListener {
            // The button shows progress and is disabled before the checks run. Each failing branch
            // below re-enables it and hides the progress, so a rejected tap leaves it usable.
            LoadingButton.showProgress(submitBtn, "Submit")
            submitBtn?.isEnabled = false
            // The checks run in a fixed order, and only the first failure is reported: picture,
            // full name, username, at least one social handle, then no spaces in the username.
            if (mProfilePicUrl == null) {
                LoadingButton.hideProgress(submitBtn, "Submit")
                submitBtn?.isEnabled = true
                Toast.makeText(
                    this@EditCreatorDetailsActivity,
                    "Please select a profile image",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                if (fullNameEt?.text.toString().isEmpty()){
                    LoadingButton.hideProgress(submitBtn, "Submit")
                    submitBtn?.isEnabled = true
                    fullNameEt?.error = "Please enter your full name"
                }else if (userNameEt?.text.toString().isEmpty()) {
                    LoadingButton.hideProgress(submitBtn, "Submit")
                    submitBtn?.isEnabled = true
                    userNameEt?.error = "Please enter your user name"
                } else if (instagramEt?.text.toString().isEmpty() && youtubeEt?.text.toString()
                        .isEmpty() && twitterEt?.text.toString()
                        .isEmpty() && facebookEt?.text.toString().isEmpty()
                ) {
                    // Reached only when all four social handle fields are empty. Filling any one
                    // of them is enough to pass.
                    LoadingButton.hideProgress(submitBtn, "Submit")
                    submitBtn?.isEnabled = true
                    Toast.makeText(
                        this@EditCreatorDetailsActivity,
                        "Please enter at least one social media detail.",
                        Toast.LENGTH_SHORT
                    ).show()

                } else {
                    // Only the plain space character is tested. Other whitespace such as a tab
                    // passes this check.
                    if (userNameEt?.text?.contains(" ") == true) {
                        LoadingButton.hideProgress(submitBtn, "Submit")
                        submitBtn?.isEnabled = true
                        userNameEt?.error = "No spaces are allowed in username"
                    } else {
                        // The progress state is left on here; the observer in updateDetails clears
                        // it when the request returns.
                        updateDetails()
                    }
                }
            }
        }

        // The creatorProfile extra defaults to true when missing.
        val isCreatorProfile = intent.getBooleanExtra("creatorProfile", true)
        val influencerId = intent.getStringExtra("influencer_id")
        // When the stored influencer_id equals the one passed in the intent, the follower fields
        // go from GONE to INVISIBLE. They stay hidden but now take up their layout space.
        if (sharedPreference.getData(
                this,
                "influencer_id"
            ) != null && isCreatorProfile && influencerId == sharedPreference.getData(this, "influencer_id")
        ) {
            facebookFollowersCount?.visibility = View.INVISIBLE
            instaFollowersCount?.visibility = View.INVISIBLE
            twitterFollowersCount?.visibility = View.INVISIBLE
            youtubeFollowersCount?.visibility = View.INVISIBLE
        }


        imageViewUserPic?.setOnClickListener {
            onClickSelectImage()
        }

        backBtn?.setOnClickListener {
            finish()
        }
    }

    /**
     * Shows a bottom sheet with two choices. Gallery launches a content picker through
     * onPictureChooseListener. Camera launches a capture intent through onPictureClickListener, or
     * first asks for permissions when needed.
     */
    fun onClickSelectImage() {
        val v = layoutInflater.inflate(R.layout.bottomsheet_add_profile_photo, null)
        val bottomSheetDialog = BottomSheetDialog(this@EditCreatorDetailsActivity, R.style.BottomSheetDialogTheme)
        bottomSheetDialog.setContentView(v)
        val linearLayoutGallery = v.findViewById<LinearLayout>(R.id.linearLayoutGallery)
        val linearLayoutCamera = v.findViewById<LinearLayout>(R.id.linearLayoutCamera)
        linearLayoutGallery.setOnClickListener {

            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            onPictureChooseListener.launch(intent)
            bottomSheetDialog.dismiss()
        }

        linearLayoutCamera.setOnClickListener {


            // Runtime permissions exist only from API 23 (M). Older versions grant them at
            // install, so the else branch launches the camera straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both permissions have to be something other than PERMISSION_DENIED before the
                // camera launches. Otherwise both are requested together.
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                ) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    onPictureClickListener.launch(intent)
                } else {
                    val PERMISSIONS = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    // Request code 3 is the value onRequestPermissionsResult checks before it
                    // acts.
                    requestPermissions(PERMISSIONS, 3)
                }



            } else {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                onPictureClickListener.launch(intent)
            }
            // Runs whichever branch was taken, so the sheet is gone even while the permission
            // dialog is showing.
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 3) {
            // Only the first result is checked, which is CAMERA given the order of the request
            // array. A granted camera with a denied storage permission still launches capture.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                onPictureClickListener.launch(intent)
            } else {
                Toast.makeText(
                    this@EditCreatorDetailsActivity,
                    "Permission Canceled, Now your application cannot access CAMERA.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * registerForActivityResult has to be called before the activity is started; as a property
     * initializer it runs when the activity is constructed.
     */
    private val onPictureChooseListener: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK && it.data != null) {

            val imageUri: Uri? = it.data?.data
            // Decodes the chosen image into a full Bitmap for encoding, while the preview shows
            // the URI directly.
            val selectedImage = MediaStore.Images.Media.getBitmap(this.contentResolver, imageUri)
            imageViewUserPic?.setImageURI(imageUri)
            convertToBase64AndUpload(selectedImage)
        }
    }

    private val onPictureClickListener: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK && it.data != null) {

            val data = it.data?.extras
            // A capture intent with no output location returns a small thumbnail Bitmap in the
            // extras under "data". That thumbnail is what gets previewed and uploaded.
            val photo: Bitmap = data?.get("data") as Bitmap
            imageViewUserPic?.setImageBitmap(photo)
            convertToBase64AndUpload(photo)
        }
    }

    /**
     * Compresses the Bitmap to JPEG, wraps the bytes in a data URI, keeps the result in the field
     * and uploads it. Both image launchers end here.
     */
    private fun convertToBase64AndUpload(selectedImage: Bitmap) {
        val baos = ByteArrayOutputStream()
        // Quality 40 on the 0 to 100 scale trades image detail for a smaller payload.
        selectedImage.compress(Bitmap.CompressFormat.JPEG, 40, baos)
        val encodedImage =
            "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
        this.encodedImage = encodedImage
        this.uploadUrl(encodedImage)
    }

    /**
     * On success this saves the form through the submit listener, so its checks run first.
     */
    private fun uploadUrl(encodedImage: String) {

        // Keeps the button disabled while the upload runs, so it cannot be tapped mid-upload.
        LoadingButton.showProgress(submitBtn, "Submit")
        submitBtn?.isEnabled = false
        // Upload goes through UserDetailViewModel, scoped to this activity, instead of the
        // InfluencerBrandViewModel field.
        val viewModel = ViewModelProvider(this).get(UserDetailViewModel::class.java)

        val fileName = "profile_pic.png"
        viewModel.uploadImage(fileName, encodedImage).observe(this) {
            LoadingButton.hideProgress(submitBtn, "Submit")
            submitBtn?.isEnabled = true
            if (it.success) {
                mProfilePicUrl = it.responsePayload?.url
                // Clicks submit programmatically. The full set of checks then runs, and the
                // details are sent only if they all pass.
                submitBtn?.performClick()
            } else {
                Toast.makeText(this, it.error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds a map of the changed profile fields, sends it with the token and, on success, hands
     * off to updateCache. It is called only from the submit listener after every check passes.
     */
    private fun updateDetails() {
        val updateObject: HashMap<String, Any> = HashMap()

        // Bio is added only when non-empty, so an empty field leaves the key out of the request.
        if (bioEt?.text.toString().length > 0) {
            updateObject["bio"] = bioEt?.text.toString()
        }

        updateObject["name"] = fullNameEt?.text.toString()

        // Username is sent only when it differs from the cached one. For example, cached "ana" and
        // field "ana" leave the key out, while "ana2" sends it.
        if (userNameEt?.text.toString() != sharedPreference.getData(this, "username")) {
            updateObject["username"] = userNameEt?.text.toString()
        }
        // The uploaded picture is used both as profile and cover image
        updateObject["profile_image"] = ApplyForCreatorRequest.ProfileImage(
            mProfilePicUrl!!
        )
        // Both keys get a ProfileImage holding the same URL.
        updateObject["cover_img"] = ApplyForCreatorRequest.ProfileImage(
            mProfilePicUrl!!
        )
        //social account
        val social = HashMap<String, Any>()
        if (instagramEt?.text.toString().isNotEmpty()) {
            val instagram = HashMap<String, Any>()
            instagram["url"] = "https://instagram.com/" + instagramEt?.text
            social["instagram"] = instagram
        }

        if (youtubeEt?.text.toString().isNotEmpty()) {
            val youtube = HashMap<String, Any>()
            youtube["url"] = "https://youtube.com/" + youtubeEt?.text
            social["youtube"] = youtube
        }

        if (twitterEt?.text.toString().isNotEmpty()) {
            val twitter = HashMap<String, Any>()
            twitter["url"] = "https://twitter.com/" + twitterEt?.text
            social["twitter"] = twitter
        }

        if (facebookEt?.text.toString().isNotEmpty()) {
            val facebook = HashMap<String, Any>()
            facebook["url"] = "https://facebook.com/" + facebookEt?.text
            social["facebook"] = facebook
        }

        // Always sent. The submit checks ensure it holds at least one entry.
        updateObject["social_account"] = social



        // links
        if (websiteEt?.text?.isNotEmpty() == true) {
            // A non-empty website becomes a one-element list. An empty field sends an empty list
            // instead.
            updateObject["external_links"] = listOf(websiteEt?.text.toString())
        }

        if (websiteEt?.text?.isEmpty() == true) {
            updateObject["external_links"] = emptyList<String>()
        }

        // The LiveData returned here is observed once per submit; its result clears the progress
        // state started by the submit listener.
        viewModel.updateInfluencerDetails(
            token!!,
            updateObject
        )
            .observe(this) {
                LoadingButton.hideProgress(submitBtn, "Submit")
                submitBtn?.isEnabled = true
                // Success also requires a non-null payload; anything else shows the error text
                // from the response.
                if (it.success && it.payload != null) {
                    Toast.makeText(this@EditCreatorDetailsActivity, "Details updated", Toast.LENGTH_SHORT)
                        .show()
                    updateCache()
                } else {
                    Toast.makeText(this@EditCreatorDetailsActivity, it.error, Toast.LENGTH_SHORT).show()
                }
            }
    }


    /**
     * Writes the submitted values to the preference keys that loadData reads, so the next visit
     * shows them. It then finishes the activity.
     */
    private fun updateCache() {
        sharedPreference.setData(
            this, "creator_display_name",
            fullNameEt?.text.toString()
        )
        sharedPreference.setData(this, "username", userNameEt?.text.toString())
        sharedPreference.setData(this, "bio", bioEt?.text.toString())
        // Non-null here because only a submit that passed the picture check reaches this point.
        sharedPreference.setData(this, "creator_profile_image", mProfilePicUrl!!)
        // The link is stored when present and reset to "" when empty, so an old link does not come
        // back on the next visit.
        if (websiteEt?.text.toString().length > 0) {
            sharedPreference.setData(this, "external_link", websiteEt?.text.toString())
        }


        if (websiteEt?.text.toString().isEmpty()) {
            sharedPreference.setData(this, "external_link", "")
        }

        // Social handles are always overwritten, so clearing a field also clears the cached
        // handle.
        sharedPreference.setData(this, "instagram_username", instagramEt?.text.toString())

        sharedPreference.setData(this, "facebook_username", facebookEt?.text.toString())

        sharedPreference.setData(this, "twitter_username", twitterEt?.text.toString())

        sharedPreference.setData(this, "youtube_username", youtubeEt?.text.toString())
        // Finishing here means the screen closes only after a successful update. Failures leave
        // the user on the form.
        finish()
    }

    /**
     * Pre-fills the form from the "auth_token_production" preferences, but only when a token is
     * present. A key that is absent leaves its field as the layout defines it.
     */
    private fun loadData() {
        if (token != null) {
            val prefs = getSharedPreferences("auth_token_production", MODE_PRIVATE)
            if (prefs.getString("creator_display_name", null) != null) {
                fullNameEt?.setText(prefs.getString("creator_display_name", "").toString())
            }
            if (prefs.getString("username", null) != null) {
                userNameEt?.setText(prefs.getString("username", "").toString())
            }
            if (prefs.getString("bio", null) != null) {
                bioEt?.setText(prefs.getString("bio", "").toString())
            }
            if (prefs.getString("creator_profile_image", null) != null) {
                // A cached image URL counts as an existing picture. This lets submit pass the
                // picture check without a new upload, and Glide shows that image in the preview.
                mProfilePicUrl = prefs.getString("creator_profile_image", null)
                imageViewUserPic?.let {
                    Glide.with(this)
                        .load(prefs.getString("creator_profile_image", null))
                        .into(it)
                }
            }
            if (prefs.getString("external_link", null) != null) {
                websiteEt?.setText(prefs.getString("external_link", "").toString())
            }
            // A missing link key clears the website field explicitly, unlike the other keys, which
            // are simply skipped when missing.
            if (prefs.getString("external_link", null) == null) {
                websiteEt?.setText("")
            }
            if (prefs.getString("instagram_username", null) != null) {
                instagramEt?.setText(prefs.getString("instagram_username", "").toString())
            }
            if (prefs.getString("twitter_username", null) != null) {
                twitterEt?.setText(prefs.getString("twitter_username", "").toString())
            }
            if (prefs.getString("facebook_username", null) != null) {
                facebookEt?.setText(prefs.getString("facebook_username", "").toString())
            }
            if (prefs.getString("youtube_username", null) != null) {
                youtubeEt?.setText(prefs.getString("youtube_username", "").toString())
            }


        }
    }

    /**
     * Looks up the back button from the activity root and every other view inside details_layout.
     * It also hides the phone and email fields with their labels, and shows the website field with
     * its label.
     */
    private fun bindViews() {
        backBtn = findViewById(R.id.back_btn)
        detailsLayout = findViewById(R.id.details_layout)
        cardViewUserImage = detailsLayout?.findViewById(R.id.cardViewUserImage)
        imageViewUserPic = detailsLayout?.findViewById(R.id.imageViewUserPic)
        fullNameEt = detailsLayout?.findViewById(R.id.editTextName)
        phoneNumberEt = detailsLayout?.findViewById(R.id.editTextPhone)
        emailEt = detailsLayout?.findViewById(R.id.editTextEmail)
        userNameEt = detailsLayout?.findViewById(R.id.editTextUsername)
        websiteEt = detailsLayout?.findViewById(R.id.editTextWebsite)
        bioEt = detailsLayout?.findViewById(R.id.editTextBio)
        facebookEt = detailsLayout?.findViewById(R.id.facebook_et)
        youtubeFollowersCount = detailsLayout?.findViewById(R.id.et_youtube_followers)
        twitterEt = detailsLayout?.findViewById(R.id.twitter_et)
        instaFollowersCount = detailsLayout?.findViewById(R.id.et_insta_followers)
        instagramEt = detailsLayout?.findViewById(R.id.instagram_et)
        twitterFollowersCount = detailsLayout?.findViewById(R.id.et_twitter_followers)
        youtubeEt = detailsLayout?.findViewById(R.id.youtube_et)
        facebookFollowersCount = detailsLayout?.findViewById(R.id.et_fb_followers)
        submitBtn = detailsLayout?.findViewById(R.id.submit_btn)
        domainSpinner = detailsLayout?.findViewById(R.id.domain_spinner)
        image = detailsLayout?.findViewById(R.id.imageView11)
        phoneNumberEt?.visibility = View.GONE
        emailEt?.visibility = View.GONE
        detailsLayout?.findViewById<TextView>(R.id.emailTv)?.visibility = View.GONE
        detailsLayout?.findViewById<TextView>(R.id.phoneNumberTv)?.visibility = View.GONE
        websiteEt?.visibility = View.VISIBLE
        detailsLayout?.findViewById<TextView>(R.id.websiteTv)?.visibility = View.VISIBLE
    }
}
