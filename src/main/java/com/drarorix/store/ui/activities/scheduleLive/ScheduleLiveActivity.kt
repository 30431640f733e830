/*
 * Runs the screen for scheduling a live event: the user enters a name, confirms a date and then a
 * time in two chained dialogs, fills start and end image slots from the gallery or camera, and
 * tags products in a separate activity. Each picked image is compressed, Base64-encoded and
 * uploaded at once through the view model, and only the returned URL is kept for the submit. Image
 * results do not say which slot they belong to, so the slot name is written to the
 * "addImageCaller" preference before launching and read back in onActivityResult and in the
 * upload. Submit checks its inputs in a fixed order, converts the local date-time to UTC and posts
 * the event.
 */
package com.drarorix.store.ui.activities.scheduleLive

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.model.createLive.PostCreateLive
import com.drarorix.store.ui.activities.tagProductsInfluencers.TagProductsInfluencersActivity
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView

import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Implements the tagged-products listener so that delete taps in the product list come back to
 * onClickDelete.
 */
class ScheduleLiveActivity : AppCompatActivity(),TaggedProductsAdapter.TaggedProductsListener {

    private var startImageView: RoundedImageView? = null
    private var startImageTextView: TextView? = null
    private var endImageTextView: TextView? = null
    private var endImageView: RoundedImageView? = null
    private var addStartImageBtn: ImageButton? = null
    private var addEndImageBtn: ImageButton? = null
    private var editStartImageBtn: ImageButton? = null
    private var editEndImageBtn: ImageButton? = null
    private var liveDateEditText: TextView? = null
    private var liveTimeEditText: TextView? = null
    private var liveNameEditText: TextView? = null
    private var submitBtn : Button? = null
    /**
     * Created in onCreate and used by uploadUrl; onClickSubmit asks ViewModelProvider again, which
     * hands back the same instance for this activity.
     */
    private var viewModel: ScheduleLiveViewModel? = null
    private var datePickerDialog :AlertDialog? = null
    private var timePickerDialog :AlertDialog? = null
    /**
     * Set by the date dialog as yyyy-MM-dd, the form needed to build the ISO-style
     * selectedDateTime.
     */
    private var selectedDate : String? = null
    private var selectedTime : String? =null
    /**
     * Built by the time dialog as yyyy-MM-ddTHH:mm:00Z in local time; submit refuses to run while
     * it is null.
     */
    private var selectedDateTime :String? = null
    private var selectedCatalogIds: ArrayList<String>? = null
    /**
     * Keeps the tag-products result apart from the image results, which use code 1 for the gallery
     * and 2 for the camera.
     */
    private val TAG_PRODUCT_REQUEST_CODE = 10
    private val TAG = javaClass.simpleName
    /**
     * Both URLs stay null until their upload reports success, and submit is blocked until both are
     * set.
     */
    private var startImageUrl :String? = null
    private var endImageUrl :String? = null
    private var addProductsLayout: ConstraintLayout? = null
    private var addProductRecyclerView: RecyclerView? = null
    private var taggedProductAdapter: TaggedProductsAdapter? = null
    /**
     * This same list object is handed to the adapter, so removals in onClickDelete appear once the
     * adapter is notified.
     */
    private var selectedCatalogs: ArrayList<GetSearchResultResponse.Catalog>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_live)
        bindViews()
        viewModel = ViewModelProvider(this).get(ScheduleLiveViewModel::class.java)
    }

    private fun bindViews() {
        startImageTextView = findViewById(R.id.addStartImageTextView)
        endImageTextView = findViewById(R.id.addEndImageTextView)
        startImageView = findViewById(R.id.startImageView)
        endImageView = findViewById(R.id.endImageView)
        addStartImageBtn = findViewById(R.id.addStartImageBtn)
        addEndImageBtn = findViewById(R.id.addEndImageBtn)
        editStartImageBtn = findViewById(R.id.editStartImageBtn)
        editEndImageBtn = findViewById(R.id.editEndImageBtn)
        liveDateEditText = findViewById(R.id.liveDateEditText)
        liveTimeEditText = findViewById(R.id.liveTimeEditText)
        liveNameEditText= findViewById(R.id.liveNameEditText)
        submitBtn = findViewById(R.id.submit_btn)
        addProductsLayout = findViewById(R.id.addProductsLayout)
        addProductRecyclerView = findViewById(R.id.productRecyclerView)

        // Tagged products scroll sideways in a single row.
        addProductRecyclerView?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers, including a cancelled tag-products screen, change nothing, so the
        // current images and selection stay.
        if (resultCode != Activity.RESULT_OK) {
            return
        } else {
            Log.d(
                this.javaClass.simpleName,
                "onActivityResult: " + sharedPreference.getData(
                    this,
                    "addImageCaller"
                )
            )
            if (requestCode == 1 && data != null) {
                val contentURI = data.data
                // The gallery returns a content URI; the view shows the URI, while the full
                // decoded bitmap is what gets uploaded.
                val selectedImage = MediaStore.Images.Media.getBitmap(
                    contentResolver,
                    contentURI
                )

                // Both slots use the same request code, so the stored preference alone decides
                // which image view is filled.
                if (sharedPreference.getData(
                        this,
                        "addImageCaller"
                    ) == "startImage"
                ) {
                    startImageView?.setImageURI(contentURI)
                    addStartImageBtn?.visibility = View.GONE
                    startImageTextView?.visibility = View.GONE
                    editStartImageBtn?.visibility = View.VISIBLE
                } else if (sharedPreference.getData(this, "addImageCaller") == "endImage"){
                    endImageView?.setImageURI(contentURI)
                    addEndImageBtn?.visibility = View.GONE
                    endImageTextView?.visibility = View.GONE
                    editEndImageBtn?.visibility = View.VISIBLE
                }
                // The upload runs even when neither slot name matched; uploadUrl fills the end URL
                // for any value other than "startImage".
                convertToBase64AndUpload(selectedImage)
            } else if (requestCode == 2 && data != null) {
                val extras = data.extras
                // The camera intent is launched without an output file, so it returns only a small
                // thumbnail bitmap in the "data" extra, and that bitmap is both shown and
                // uploaded.
                val thumbnail: Bitmap = extras?.get("data") as Bitmap
                if (sharedPreference.getData(
                        this,
                        "addImageCaller"
                    ) == "startImage"
                ) {
                    startImageView?.setImageBitmap(thumbnail)
                    addStartImageBtn?.visibility = View.GONE
                    startImageTextView?.visibility = View.GONE
                    editStartImageBtn?.visibility = View.VISIBLE
                } else if (sharedPreference.getData(
                        this,
                        "addImageCaller"
                    ) == "endImage"
                ){
                    endImageView?.setImageBitmap(thumbnail)
                    addEndImageBtn?.visibility = View.GONE
                    endImageTextView?.visibility = View.GONE
                    editEndImageBtn?.visibility = View.VISIBLE
                }
                convertToBase64AndUpload(thumbnail)
            } else if (requestCode == TAG_PRODUCT_REQUEST_CODE && data != null) {
                Log.d(TAG, "onActivityResult: ${data.getSerializableExtra("catalogs")}")
                // The list is replaced even when empty. An empty result then restores the
                // add-products layout and hides the list.
                selectedCatalogs = data.getSerializableExtra("catalogs") as ArrayList<GetSearchResultResponse.Catalog>

                if (selectedCatalogs.isNullOrEmpty()) {
                    addProductsLayout?.visibility = View.VISIBLE
                    addProductRecyclerView?.visibility = View.GONE
                    return
                }
                else {
                    addProductRecyclerView?.visibility = View.VISIBLE
                    addProductsLayout?.visibility = View.GONE
                    // A fresh adapter is built around the newly returned list each time.
                    attachCatalogRecyclerAdapter()
                }
            } else {
                Toast.makeText(this, "Unrecognized Action", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun attachCatalogRecyclerAdapter() {
        //add products
        taggedProductAdapter =
            TaggedProductsAdapter(
                this@ScheduleLiveActivity,
                selectedCatalogs as ArrayList<GetSearchResultResponse.Catalog>,
                this
            )
        addProductRecyclerView?.adapter = taggedProductAdapter
    }

    //Onclick Back

    fun onClickBack(view: View) {finish()}

    //on click Calender date
    fun onClickCalenderDatePicker(view: View) {
        //selects date start
        val year: Int
        val month: Int
        val day: Int
        // The picker opens on today's date.
        val calendar: Calendar = Calendar.getInstance()
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        day = calendar.get(Calendar.DAY_OF_MONTH)

        val view = LayoutInflater.from(this).inflate(R.layout.layout_datepicker, null)

        // A new dialog is built on each tap, replacing the reference to any earlier one.
        datePickerDialog = this.let {
            val builder = AlertDialog.Builder(it)
            builder.create()
        }
        datePickerDialog?.setView(view)
        val datepicker = view.findViewById<DatePicker>(R.id.datepicker)
        val done = view.findViewById<Button>(R.id.buttonDoneDP)
        // These start as today and are overwritten by the change listener, so pressing done
        // without touching the picker confirms today.
        var selectedday = day
        var selectedmonth = month
        var selectedyear = year

        datepicker.init(year, month, day, DatePicker.OnDateChangedListener() {
        view, year, month, dayOfMonth ->
            selectedday = dayOfMonth
            selectedmonth = month
            selectedyear = year
        }
        )
        done.setOnClickListener {
            val changedDay: String
            // DatePicker months are zero-based, so month 0 becomes 1 and is then padded to "01".
            val selectedMonthNumber = selectedmonth + 1
            // Single-digit days are zero-padded, e.g. 5 becomes "05", so the stored string matches
            // the yyyy-MM-dd pattern that convertDate parses.
            if(selectedday.toString().length == 1) changedDay = "0$selectedday"
            else changedDay = selectedday.toString()
            val changedMonth : String

            if(selectedMonthNumber.toString().length == 1) changedMonth = "0$selectedMonthNumber"
            else changedMonth = selectedMonthNumber.toString()
            val changedYear = selectedyear.toString()
            // The field shows dd/MM/yyyy, while selectedDate keeps yyyy-MM-dd for building the
            // timestamp.
            liveDateEditText?.text = "$changedDay/$changedMonth/$changedYear"
            selectedDate = "$changedYear-$changedMonth-$changedDay"
            // Dismissed here; the time picker always follows a confirmed date.
            datePickerDialog?.dismiss()
            showTimePickerDialog()
        }
        datePickerDialog?.show()

    }
    private fun showTimePickerDialog() {
        val hour: Int
        val minute: Int
        val calendar: Calendar = Calendar.getInstance()
        hour = calendar.get(Calendar.HOUR)
        minute = calendar.get(Calendar.MINUTE)
        val view = LayoutInflater.from(this).inflate(R.layout.layout_time_picker, null)

        timePickerDialog = this.let {
            val builder = AlertDialog.Builder(it)
            builder.create()
        }
        timePickerDialog?.setView(view)
        // Not cancelable, so the dialog closes only through its done button.
        timePickerDialog?.setCancelable(false)
        val timePicker = view.findViewById<TimePicker>(R.id.datepicker)
        val done = view.findViewById<Button>(R.id.buttonDoneDP)
        var selectedHour = ""
        var selectedMinute = ""

        done.setOnClickListener {
            // The hour and minute getters of TimePicker exist only from API 23; below that, done
            // closes the dialog without recording a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                val changedHour : String

                // The picker's hour runs 0–23; e.g. 9 becomes "09" and 14 stays "14".
                if(timePicker!!.hour < 10) changedHour = "0"+timePicker!!.hour
                else changedHour = timePicker!!.hour.toString()
                val changedMinute : String

                if(timePicker!!.minute < 10) changedMinute = "0" + timePicker!!.minute
                else changedMinute = timePicker!!.minute.toString()


                selectedHour = changedHour
                selectedMinute = changedMinute


                liveTimeEditText?.text= "$selectedHour:$selectedMinute"
                // Taken back from the text view, so selectedTime is the padded HH:mm string just
                // shown.
                selectedTime = liveTimeEditText?.text.toString()


                // The trailing Z is only literal text here; the time is still local and is turned
                // into real UTC by convertDate.
                selectedDateTime = "$selectedDate"+ "T" + selectedTime +":00"+"Z"


             }
            timePickerDialog?.dismiss()
        }
        timePickerDialog?.show()
    }

    /*onClick Submit*/
    fun onClickSubmit(view: View) {
        try {
            // The checks run in a fixed order, and the first one that fails shows its message and
            // stops the submit.
            val nameLength = liveNameEditText?.text.toString().length
            if (nameLength == 0 ) {
                liveNameEditText?.error = "Please enter a name for the live event."
                return
            }
            if(selectedDateTime ==null){
                Toast.makeText(this, "Please enter a valid date for the live event.", Toast.LENGTH_SHORT).show()
                return
            }
            if (startImageUrl == null ) {
                Toast.makeText(this, "Please select a start image", Toast.LENGTH_SHORT).show()
                return
            }
            if (endImageUrl == null ) {
                Toast.makeText(this, "Please select a end image", Toast.LENGTH_SHORT).show()
                return
            }

            if (selectedCatalogs.isNullOrEmpty()) {
                Toast.makeText(this, "Add at least one product in the live", Toast.LENGTH_SHORT).show()
                return
            }



            val influencerId = sharedPreference.getData(this,"influencer_id").toString()

            // The id list is rebuilt on each submit, in the order of selectedCatalogs, so removed
            // products are not sent.
            selectedCatalogIds = arrayListOf()
            selectedCatalogs?.forEach {
                selectedCatalogIds!!.add(it.id)
            }

            // The event is built from the name, both uploaded image URLs, the UTC start time, a
            // single-element influencer list and the product ids.
            val post  = PostCreateLive(
                liveNameEditText?.text.toString(),PostCreateLive.FeaturedImage(startImageUrl!!),PostCreateLive.FeaturedImage(endImageUrl!!),convertDate(),listOf(influencerId),selectedCatalogIds!!)


            // The submit button shows progress until the create call's result arrives.
            LoadingButton.showProgress(submitBtn!!, "Submit")
            val viewModel = ViewModelProvider(this).get(ScheduleLiveViewModel::class.java)
            val token = sharedPreference.getToken(this)!!
            // Each submit observes a new result; success closes the screen, and failure shows the
            // returned error and leaves the form as it is.
            viewModel.createLivestream(token,post).observe(this, Observer{
                LoadingButton.hideProgress(submitBtn!!,"Submit")
                if(it.success) {
                    Toast.makeText(this, "Live event added", Toast.LENGTH_SHORT).show()
                    finish()
                }else{
                    Toast.makeText(this, it.error.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        }
        catch(e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Converts the local time to UTC. It parses selectedDateTime in the default time zone,
     * ignoring the literal Z, and formats it again in UTC with the same pattern. On a device at
     * UTC+05:30, a time of 10:00:00 becomes 04:30:00, and a time just after midnight moves back a
     * day.
     */
    private fun convertDate(): String {
            val input = selectedDateTime
            val sourceFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            sourceFormat.timeZone = TimeZone.getDefault()
            // SimpleDateFormat.parse throws a ParseException on bad input; that exception ends up
            // in the catch block of onClickSubmit.
            val convertedDate: Date = sourceFormat.parse(input)!!

            val strDateTo = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").let {
                it.timeZone = TimeZone.getTimeZone("UTC")
                it.format(convertedDate) }

            return strDateTo

    }

    //Onclick Add products

    fun onClickAddProduct(view: View) {
        val intent = Intent(this, TagProductsInfluencersActivity::class.java).apply {
          // The current selection is passed along so the product screen can open with it; an empty
          // list is not sent at all.
          putExtra("type","product")
            selectedCatalogs?.let {
                if (it.isNotEmpty()) {
                    putExtra("catalogs", it as Serializable)
                }
            }
        }
        // The chosen products come back in onActivityResult under request code 10.
        startActivityForResult(intent,TAG_PRODUCT_REQUEST_CODE )
    }

    /*Onclick Add start Image*/

    fun onClickAddStartImage(view: View) {
        // Offers gallery or camera for the start image.
        val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(
            this@ScheduleLiveActivity,
            R.style.BottomSheetDialogTheme
        )
        val bottomSheetView: View = layoutInflater.inflate(
            R.layout.bottomsheet_add_profile_photo,
            null
        )
        bottomSheetDialog.setContentView(bottomSheetView)


        val linearLayoutGallery = bottomSheetView.findViewById(R.id.linearLayoutGallery) as LinearLayout
        val linearLayoutCamera = bottomSheetView.findViewById(R.id.linearLayoutCamera) as LinearLayout
        linearLayoutGallery.setOnClickListener {

            // The slot name is stored before launching because the activity result itself does not
            // say which slot it is for.
            sharedPreference.setData(this@ScheduleLiveActivity,"addImageCaller","startImage")
            val galleryIntent =
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
            startActivityForResult(galleryIntent, 1)
            bottomSheetDialog.dismiss()

        }
        linearLayoutCamera.setOnClickListener {
            sharedPreference.setData(this@ScheduleLiveActivity,"addImageCaller","startImage")
            // From API 23 the camera and storage permissions are checked at run time; if either is
            // missing, they are requested with code 3 and the camera does not open on this tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
                } else {
                    val PERMISSIONS = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    requestPermissions(PERMISSIONS, 3);
                }
            } else {
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
            }
            // The sheet closes in every branch, including after a permission request.
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    private fun convertToBase64AndUpload(bitmap: Bitmap) {
        val baos = ByteArrayOutputStream()
        // Quality 40 JPEG shrinks the Base64 payload that is sent in the upload request.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos)
        val jpegBytes = baos.toByteArray()
        // Base64.DEFAULT wraps its output into lines, and those line breaks stay inside the data
        // URI string.
        val encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT)
        // Prefixed as a data URI so the MIME type travels with the encoded bytes.
        val base64EncodedImageString = "data:image/jpeg;base64,$encodedImage"
        uploadUrl(base64EncodedImageString,sharedPreference.getData(
            this,
            "addImageCaller"
        )!!)
    }

    /**
     * The slot name is passed to the view model with the image and also decides which URL field
     * the result fills.
     */
    private fun uploadUrl(encodedImage: String, data: String) {
        LoadingButton.showProgress(submitBtn!!,"Submit")
        // Submit is disabled while the upload runs, so the event cannot be posted before the URL
        // arrives.
        submitBtn?.isEnabled = false


        viewModel!!.uploadImage(data,encodedImage).observe(this,
            {
                LoadingButton.hideProgress(submitBtn!!,"Submit")
                submitBtn?.isEnabled=true
                if(it.success) {
                    // If an upload fails, the URL for that slot is not changed; an earlier URL
                    // stays, and a first attempt leaves it null.
                    var urls = it.responsePayload?.url
                    if(data == "startImage") {
                        startImageUrl = urls!!
                    } else {
                        endImageUrl = urls!!
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The slot preference is cleared only when the screen is really finishing, so after
        // recreation, such as a rotation, a pending image result still finds its slot.
        if (isFinishing) sharedPreference.setData(this, "addImageCaller",null)
    }

    /**
     * Mirrors onClickAddStartImage, but tags the pick as "endImage", so the result and the upload
     * go to the end slot.
     */
    fun onClickAddEndImage(view: View) {
        val bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(
            this@ScheduleLiveActivity,
            R.style.BottomSheetDialogTheme
        )
        val bottomSheetView: View = layoutInflater.inflate(
            R.layout.bottomsheet_add_profile_photo,
            null
        )
        bottomSheetDialog.setContentView(bottomSheetView)


        val linearLayoutGallery = bottomSheetView.findViewById(R.id.linearLayoutGallery) as LinearLayout
        val linearLayoutCamera = bottomSheetView.findViewById(R.id.linearLayoutCamera) as LinearLayout
        linearLayoutGallery.setOnClickListener {

            sharedPreference.setData(this@ScheduleLiveActivity,"addImageCaller","endImage")
            val galleryIntent =
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
            startActivityForResult(galleryIntent, 1)
            bottomSheetDialog.dismiss()

        }
        linearLayoutCamera.setOnClickListener {
            sharedPreference.setData(this@ScheduleLiveActivity,"addImageCaller","endImage")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
                } else {
                    val PERMISSIONS = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    requestPermissions(PERMISSIONS, 3);
                }
            } else {
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
            }
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    override fun onClickDelete(
        item: GetSearchResultResponse.Catalog,
        position: Int,
        itemView: View
    ) {
        // Removes the first element equal to the item from the list the adapter shares, then
        // redraws the whole list.
        selectedCatalogs?.remove(item)
        taggedProductAdapter?.notifyDataSetChanged()
        // When the last product is removed, the add-products prompt comes back in place of the
        // list, and submit will refuse until products are tagged again.
        if(selectedCatalogs.isNullOrEmpty()) {
            addProductsLayout?.visibility = View.VISIBLE
            addProductRecyclerView?.visibility = View.GONE
        }
    }
}
