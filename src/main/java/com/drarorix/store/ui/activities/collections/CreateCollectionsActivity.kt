/*
 * Lets the user build a product collection by picking a cover image, tagging products on
 * BrandwiseSearchActivity and typing a title, then publishing it or saving it as a draft through
 * CollectionsViewModel. A picked image is decoded on a background thread, compressed to a JPEG
 * base64 data URI and uploaded, and the returned URL in mProfilePicUrl is what unlocks the publish
 * and draft buttons in validateInfo. Tagged products come back from the search screen as a
 * serializable list in selectedCatalogs, which feeds TaggedBrandProductsAdapter, and the adapter's
 * dataSet supplies the ids sent with either request. Publishing reports its outcome to the calling
 * screen through the result intent.
 */
package com.drarorix.store.ui.activities.collections

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.drarorix.store.R
import com.drarorix.store.model.PostCollectionBody
import com.drarorix.store.model.brandwisesearchmodels.AddPayload
import com.drarorix.store.ui.activities.product.BrandwiseSearchActivity
import com.drarorix.store.ui.activities.product.TaggedBrandProductsAdapter
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.LoadingButton
import com.drarorix.store.util.sharedPreference

import java.io.ByteArrayOutputStream
import java.io.Serializable

/**
 * Implements TaggedProductsListener so that delete taps on tagged product rows come back to
 * onClickDelete.
 */
class CreateCollectionsActivity : AppCompatActivity(), TaggedBrandProductsAdapter.TaggedProductsListener {

    private var tvCollections: TextView? = null
    private var addMoreProduct: FrameLayout? = null
    private var collectionCover: CardView? = null
    private var addCoverImage: ConstraintLayout? = null
    private var addProductsLayout: ConstraintLayout? = null
    private var addProductRecyclerView: RecyclerView? = null
    private var token: String? = null
    var collectionId : String? = null
    /**
     * Holds the last data URI built on the decoding thread before it is handed to uploadUrl on the
     * main thread.
     */
    var encodedImage : String? = null
    private var coverPreviewIv : ImageView? = null
    private var fileName : String? = null
    private var tvDraft : Button? = null
    private var titleCollection : EditText? = null
    private var collectionTitleLimitTv : TextView? = null
    private var publishCollection : Button? = null
    private var ivBack : ImageView? = null
    var loadingScreen : View? = null
    private var tvCollectionName : TextView? = null



    private var uri : Uri? = null

    private var taggedProductAdapter : TaggedBrandProductsAdapter? = null

    /**
     * Stays null until an upload succeeds; while it is null validateInfo keeps publish disabled
     * and the draft button hidden.
     */
    private var mProfilePicUrl: String? = null

    /**
     * Sent to the search screen and replaced with whatever list it returns; the adapter is built
     * from it, and onClickDelete removes items from it.
     */
    private var selectedCatalogs: java.util.ArrayList<AddPayload>? = java.util.ArrayList()

    /**
     * Rebuilt from the adapter rows on every publish or draft tap; its size is what the caller
     * receives as products_count.
     */
    private val selectedCatalogIds = ArrayList<String>()

    private var animation: AnimationUtil? = null

    /**
     * This default instance is replaced in onCreate by the one from ViewModelProvider, so the
     * observers below use the lifecycle-scoped ViewModel.
     */
    private var collectionsViewModel=CollectionsViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_collections)

        bindViews()

        // The cover card stays hidden and the add-cover placeholder shown until checkForUri
        // receives an image.
        collectionCover?.visibility = View.INVISIBLE
        addCoverImage?.visibility = View.VISIBLE
        token = sharedPreference.getToken(this)

        collectionId = intent.getStringExtra("collection_id")

        collectionsViewModel = ViewModelProvider(this).get(CollectionsViewModel::class.java)

        addProductsLayout?.setOnClickListener {
            val intent = Intent(this, BrandwiseSearchActivity::class.java)
            intent.putExtra("type", "product")
            // The current selection goes out under "Selected_Products", the same key
            // tagProductListener reads the result from.
            intent.putExtra("Selected_Products", selectedCatalogs as Serializable?)
            tagProductListener.launch(intent)
        }

        // Tapping the shown cover opens the picker again so the image can be replaced; each new
        // pick starts a new upload.
        collectionCover?.setOnClickListener {
            try {
                val iGalleryPickerIntent = Intent()
                iGalleryPickerIntent.type = "image/*"
                iGalleryPickerIntent.action = Intent.ACTION_GET_CONTENT
                checkForUri.launch(iGalleryPickerIntent)

            } catch (e: Exception) {
                // If launching fails, for example when no app handles the intent, the error is
                // only logged and the screen stays as it was.
                e.printStackTrace()
            }
        }

        addMoreProduct?.setOnClickListener {
            val intent = Intent(this, BrandwiseSearchActivity::class.java)
            intent.putExtra("type", "product")
            intent.putExtra("Selected_Products", selectedCatalogs as Serializable?)
            tagProductListener.launch(intent)

        }


        addCoverImage?.setOnClickListener {
            try {
                val iGalleryPickerIntent = Intent()
                iGalleryPickerIntent.type = "image/*"
                iGalleryPickerIntent.action = Intent.ACTION_GET_CONTENT
                checkForUri.launch(iGalleryPickerIntent)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        titleCollection?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s!=null){
                    // Shows the typed length against 30, so "Summer" gives "6/30"; the number is
                    // only displayed here.
                    collectionTitleLimitTv?.text="${s.length}/30"
                }
                // Rechecking on every change means clearing the title disables publish straight
                // away.
                validateInfo()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        tvDraft?.setOnClickListener {


            LoadingButton.showProgress(tvDraft,"Publish")
            // The draft button is made visible only by validateInfo after mProfilePicUrl is set,
            // so this !! depends on that order.
            val profilePic = MoveToDraftBody.Image(mProfilePicUrl!!)

            tvDraft?.isEnabled=false
            val productIds: MutableList<Any> = ArrayList()
            // Cleared first so that repeated taps do not send the same ids twice.
            selectedCatalogIds.clear()

            // Walks the adapter's current rows, so products removed through onClickDelete are no
            // longer sent.
            if (taggedProductAdapter?.dataSet != null && taggedProductAdapter?.dataSet!!.isNotEmpty()) {
                for (i in taggedProductAdapter?.dataSet!!) {
                    productIds.add(i.brand_info.id)
                    selectedCatalogIds.add(i.id)
                }
            }


            val collectionName= intent.getStringExtra("title")
            tvCollectionName?.text= collectionName

            // The !! throws if no influencer_id was stored in shared preferences.
            val influencerId = sharedPreference.getData(this, "influencer_id")!!

            // The body carries the tagged product ids, the uploaded cover URL, the influencer id,
            // a true flag and the typed title.
            val body= MoveToDraftBody(selectedCatalogIds,profilePic,influencerId,true,titleCollection?.text.toString())

            // The screen closes whether or not the save worked; a failure is only reported by a
            // toast.
            collectionsViewModel.moveToDraft(token!!,body).observe(this, Observer { response ->
                if(response.success){
                    Toast.makeText(this,"Collection Saved as Draft",Toast.LENGTH_SHORT).show()
                    finish()
                    tvDraft?.isEnabled=true
                }else{
                    Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show()
                    finish()
                    tvDraft?.isEnabled=true
                }
            })
        }


        ivBack?.setOnClickListener{
            finish()
        }

        publishCollection?.setOnClickListener {
            LoadingButton.showProgress(publishCollection, "Publish")
            publishCollection?.isEnabled = false
            val productIds: MutableList<Any> = java.util.ArrayList()
            selectedCatalogIds.clear()

            if (taggedProductAdapter?.dataSet != null && taggedProductAdapter?.dataSet!!.isNotEmpty()) {
                for (i in taggedProductAdapter?.dataSet!!) {
                    productIds.add(i.brand_info.id)
                    selectedCatalogIds.add(i.id)
                }
            }

            val profileImage = PostCollectionBody.ProfileImage(mProfilePicUrl!!)

            val title= titleCollection?.text.toString()

            val influencerId = sharedPreference.getData(this, "influencer_id")!!

            val body = PostCollectionBody(title,influencerId, profileImage,selectedCatalogIds)


            // Both outcomes return RESULT_OK, so the caller has to read collection_created rather
            // than the result code to tell success from failure.
            collectionsViewModel.postCollection(token!!, body).observe(this, Observer { response ->
                    if (response.success) {
                        val returnIntent = Intent()
                        returnIntent.putExtra("collection_created", true)
                        returnIntent.putExtra("collection_name",titleCollection?.text.toString())
                        returnIntent.putExtra("products_count",selectedCatalogIds.size)
                        setResult(RESULT_OK, returnIntent)
                        finish()
                        loadingScreen?.visibility = View.VISIBLE
                        ivBack?.visibility=View.INVISIBLE
                        tvCollectionName?.visibility=View.INVISIBLE
                        tvCollections?.visibility = View.INVISIBLE
                    }else{
                        publishCollection?.isEnabled=true
                        val returnIntent = Intent()
                        returnIntent.putExtra("collection_created", false)
                        setResult(RESULT_OK, returnIntent)
                        finish()

                    }

               })
            }

        validateInfo()
    }

    /**
     * Enables publish and shows the draft button only when a cover URL exists, at least one
     * product is tagged and the title is not empty; with a URL, two products and an empty title
     * the button stays grey and disabled.
     */
    private fun validateInfo() {
        if(mProfilePicUrl == null){
            publishCollection?.isEnabled = false
            tvDraft?.visibility= View.GONE
            publishCollection?.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.gray
                )
            )
            publishCollection?.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.gray_disable
                )
            )
        }else{
            val taggedProducts = taggedProductAdapter?.dataSet
            // Before the search screen first returns there is no adapter, which counts as no
            // tagged products.
            val isProductTagged = taggedProducts?.isNotEmpty() ?: false
            val isTitleEmpty = titleCollection?.text.toString().isEmpty()
            if(!isProductTagged || (isTitleEmpty)){
                publishCollection?.isEnabled = false
                tvDraft?.visibility= View.GONE
                publishCollection?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.gray
                    )
                )
                publishCollection?.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.gray_disable
                    )
                )
            }else{
                publishCollection?.isEnabled = true
                tvDraft?.visibility= View.VISIBLE
                publishCollection?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                publishCollection?.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.orange
                    )
                )
            }
        }
    }

    /**
     * Has to run after setContentView, since every lookup searches the inflated layout.
     */
    private fun bindViews() {
        coverPreviewIv = findViewById(R.id.player)
        addProductsLayout = findViewById(R.id.addProductsLayout)
        addMoreProduct = findViewById(R.id.addMoreProduct)
        publishCollection = findViewById(R.id.btn_publish_collection)
        tvCollections = findViewById(R.id.tv_collections)
        loadingScreen = findViewById(R.id.view_loading_screen)
        tvDraft = findViewById(R.id.tv_draft)
        titleCollection = findViewById(R.id.tv_collections_title)
        collectionTitleLimitTv = findViewById(R.id.text_limit)
        ivBack = findViewById(R.id.iv_back)
        collectionCover = findViewById(R.id.thumbnail_iv)
        addCoverImage = findViewById(R.id.add_cover_pic)
        addProductRecyclerView = findViewById(R.id.productRecyclerView)
        addProductRecyclerView?.layoutManager =   LinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL, false
        )

    }


    /**
     * Builds a fresh adapter over the current selectedCatalogs each time the search screen
     * returns, and revalidates because the product count may have changed.
     */
    private fun attachCatalogRecyclerAdapter() {
        taggedProductAdapter = TaggedBrandProductsAdapter(
            this,
            selectedCatalogs!!,
            this
        )
        validateInfo()
        addProductRecyclerView?.adapter = taggedProductAdapter

    }


    override fun onClickProduct() {

    }

    /**
     * The row is removed from the shared list before the adapter is notified, so the adapter
     * refresh sees the shorter list.
     */
    override fun onClickDelete(item: AddPayload, position: Int, itemView: View) {
        selectedCatalogs?.remove(item)
        taggedProductAdapter?.notifyItemRemoved(position)
        taggedProductAdapter?.notifyDataSetChanged()

        // Only an emptied list can change the validation result, so the check and the empty-state
        // layout are needed only then.
        if (selectedCatalogs?.isEmpty() == true) {
            validateInfo()
            addProductsLayout?.visibility = View.VISIBLE
            addProductRecyclerView?.visibility = View.GONE

        }
    }


    private val checkForUri: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK &&
                result.data != null
            ) {
                addCoverImage?.visibility=View.GONE
                collectionCover?.visibility=View.VISIBLE
                uri = result.data?.data
                // Keeps the URI path as fileName; the upload below uses a fixed name instead.
                fileName = uri?.path


                // Copied into a local so the background thread decodes this pick even if uri is
                // replaced by a later one.
                val pickedUri = uri
                // Decoding the full bitmap can be slow, so it runs off the main thread and only
                // the upload step returns to it.
                Thread {
                    var bitmap: Bitmap = MediaStore.Images.Media.getBitmap(contentResolver, pickedUri)

                    convertToBase64AndUpload(bitmap)
                }.start()

                // Glide loads the preview straight from the URI, in parallel with the encode and
                // upload.
                val requestBuilder: RequestBuilder<Drawable?> =
                    Glide.with(this).load(uri)
                requestBuilder.into(coverPreviewIv!!)

            }
        }

    /**
     * Compresses at JPEG quality 80 and adds a data:image/jpeg;base64 prefix; Base64.DEFAULT wraps
     * the encoded text with line breaks.
     */
    private fun convertToBase64AndUpload(bitmap: Bitmap) {

        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        encodedImage = "data:image/jpeg;base64,${Base64.encodeToString(byteArray, Base64.DEFAULT)}"

        val encoded = encodedImage!!
        // Switches back to the main thread because uploadUrl changes views and observes LiveData,
        // which must happen there.
        runOnUiThread { uploadUrl(encoded) }
    }

    /**
     * Publish is locked while the upload runs, so a collection cannot be posted without its cover
     * URL.
     */
    private fun uploadUrl(encodedImage: String) {
        LoadingButton.showProgress(publishCollection, "Publish")
        publishCollection?.isEnabled=false
       collectionsViewModel.uploadImage(
            "profile_pic.png",
            encodedImage
        ).observe(this, Observer { response ->
            LoadingButton.hideProgress(publishCollection, "Publish")
            // Revalidating right after hiding the progress restores the button state, including
            // after a failed upload.
            validateInfo()

            if(response.success){
                // A successful response's URL replaces any earlier cover URL, and the second check
                // can now enable publish.
                mProfilePicUrl=response.responsePayload?.url
                validateInfo()
            }else{
                // On failure mProfilePicUrl keeps its previous value, so an earlier successful
                // cover still counts.
                Toast.makeText(this,response.error,Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Handles the search screen's result, replacing the whole selection with the returned list.
     */
    private var tagProductListener =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK&&
                result.data!=null){
                selectedCatalogs = result.data!!.getSerializableExtra("Selected_Products") as java.util.ArrayList<AddPayload>
                if(selectedCatalogs!=null&&selectedCatalogs!!.isNotEmpty()) {
                    addProductRecyclerView?.visibility = View.VISIBLE
                    addProductsLayout?.visibility = View.INVISIBLE
                    addMoreProduct?.visibility = View.VISIBLE
                    attachCatalogRecyclerAdapter()
                } else {
                    attachCatalogRecyclerAdapter()
                    addProductsLayout?.visibility = View.VISIBLE
                    addProductRecyclerView?.visibility = View.GONE
                }
            }
        }

}
