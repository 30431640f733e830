/*
 * Lets a user edit a collection's title, cover image and tagged catalog products, then save it as
 * a draft or publish it. Launch extras supply the collection's id, title, image and a bundle of
 * catalog ids. Those ids are fetched in pages of up to 100 through CategoryLevel3ViewModel and
 * appended to selectedCatalogs, the list shown by the horizontal TaggedBrandProductsAdapter. A new
 * cover is compressed to a base64 JPEG data URI and uploaded through CollectionsViewModel, and the
 * returned URL in mProfilePicUrl becomes the image of later edit requests. The save buttons and
 * the back handlers all leave through finishTheActivity, which returns RESULT_OK with the current
 * title, image, catalog ids and draft or publish outcome.
 */
package com.drarorix.store.ui.activities.collections

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.EditCollectionRequest
import com.drarorix.store.model.brandwisesearchmodels.AddPayload
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3ViewModel
import com.drarorix.store.ui.activities.product.BrandwiseSearchActivity
import com.drarorix.store.ui.activities.product.TaggedBrandProductsAdapter
import com.drarorix.store.util.sharedPreference
import java.io.ByteArrayOutputStream

/**
 * Registers itself as the adapter's listener, so delete taps on a tagged product reach
 * onClickDelete.
 */
class EditCreatedCollection : AppCompatActivity(), TaggedBrandProductsAdapter.TaggedProductsListener {

    private var checkForUri =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val resultCode = it.resultCode
            val data: Intent? = it.data
            if (resultCode == Activity.RESULT_OK && data != null) {
                val editIntent = Intent(this, EditCreatedCollection::class.java)
                editIntent.putExtra("uri", data.data)
                editWithCoverLauncher.launch(editIntent)
            }
        }

    private var editWithCoverLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val resultCode = it.resultCode
        val data: Intent? = it.data
        if (resultCode == Activity.RESULT_OK && data != null) {
            intent.putExtra("uri", "${data.data}")
        }
    }

    private var tvCollectionName: EditText? = null
    private var collectionTitleLimitTv: TextView? = null
    private var tvCollectionImage: ImageView? = null
    var editImage: ImageView? = null
    private var tvCollections: TextView? = null
    /**
     * Holds the last data URI built by convertToBase64AndUpload; the upload itself receives the
     * string as a parameter.
     */
    var encodedImage: String? = null
    /**
     * URL of the cover sent in edit requests. It is set to the stored image in edit mode and
     * replaced by each successful upload. Both save buttons use it with !!, so a request needs one
     * of these to have happened first.
     */
    private var mProfilePicUrl: String? = null
    private var publishCollection: Button? = null
    private var ivBack: ImageView? = null
    private var addMoreProduct: FrameLayout? = null

    private var addProductsLayout: ConstraintLayout? = null
    private var addProductRecyclerView: RecyclerView? = null

    private var tvDraft: Button? = null
    private var pebble: Payload? = null

    private var taggedProductAdapter: TaggedBrandProductsAdapter? = null
    private var uri: Uri? = null
    var isEdit : Boolean? = null
    /**
     * Gallery pick result: the chosen image is decoded to a bitmap through the content resolver,
     * shown in the cover view and passed to convertToBase64AndUpload. A cancelled pick or a result
     * without data changes nothing.
     */
    private val galleryResultListener =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
            val resultcode = res.resultCode
            val data: Intent? = res.data
            if (data != null && resultcode == Activity.RESULT_OK) {
                val imageUri: Uri? = data.data

                val coverBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, data.data)
                tvCollectionImage?.setImageURI(imageUri)
                convertToBase64AndUpload(coverBitmap)
            }
        }
    private var token: String? = null
    private var collectionsViewModel = CollectionsViewModel()
    /**
     * Products tagged in the collection. This same list object is handed to the adapter, filled by
     * paged loading, refilled by the picker and shrunk by onClickDelete.
     */
    private var selectedCatalogs: ArrayList<AddPayload>? = arrayListOf()
    /**
     * Ids sent in edit requests. They are rebuilt from the adapter's dataSet on each save click
     * and preferred over catalogIds in the result.
     */
    private var selectedCatalogIds = arrayListOf<String>()
    /**
     * Ids the collection held at launch, read from the "collection" bundle. They are the source
     * for paged loading and the fallback in the result.
     */
    private var catalogIds: java.util.ArrayList<String>? = null
    /**
     * Paging window over catalogIds: startIndex is the first id of the next page and endIndex its
     * exclusive end.
     */
    var startIndex: Int = 0
    var endIndex: Int = 0
    var collectionTitle: String? = null
    var collectionId: String? = null
            /**
             * Gate for a save click; each click resets it to true and each failed check clears it.
             */
            var isEligibleForEdit : Boolean = true
    /**
     * Set once the final page has been requested, which makes loadTaggedProducts return at once.
     */
    var lastPageReached: Boolean = false
    var from_collection: Boolean? = null
    var lvl1_id: String? = null
    var lvl1_name: String? = null
    var collectionImage: String? = null
    var status: String? = null
    var influencerId: String? = null
    var productId: String? = null
    /**
     * Outcome of the last publish or draft request, returned to the caller by finishTheActivity.
     */
    var collectionPublished = false
    var collectionDrafted = false
    /**
     * Result of BrandwiseSearchActivity, which is launched with the current selection and returns
     * the whole chosen list under "Selected_Products".
     */
    private var tagProductListener = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()){ res->
        val resultCode = res.resultCode
        val data : Intent? = res.data
        if (data != null && resultCode == Activity.RESULT_OK){
            // selectedCatalogs is refilled from the picker's result; an empty result brings back the
            // add-products layout.
            val pickedCatalogs = ArrayList(data.getSerializableExtra("Selected_Products") as ArrayList<AddPayload>)
            selectedCatalogs!!.clear()
            selectedCatalogs!!.addAll(pickedCatalogs)
            // On a non-empty pick the adapter is repopulated, the list replaces the add-products
            // layout and the add-more button appears.
            if (!selectedCatalogs.isNullOrEmpty()){
                taggedProductAdapter?.dataSet?.clear()
                taggedProductAdapter?.dataSet?.addAll(pickedCatalogs)
                taggedProductAdapter?.notifyDataSetChanged()
                addProductRecyclerView?.visibility = View.VISIBLE
                addProductsLayout?.visibility = View.INVISIBLE
                addMoreProduct?.visibility = View.VISIBLE

            } else {
                taggedProductAdapter?.notifyDataSetChanged()
                addProductsLayout?.visibility = View.VISIBLE
                addProductRecyclerView?.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_collections)
        // bindViews must run before attachCatalogRecyclerAdapter, because the adapter is attached
        // to the RecyclerView that bindViews finds.
        bindViews()
        attachCatalogRecyclerAdapter()
        token = sharedPreference.getToken(this)
        pebble = this.intent.getSerializableExtra("pebble_info") as Payload?
        uri = intent.getParcelableExtra<Uri>("uri")
        // Replaces the instance from the field initializer with the activity-scoped ViewModel,
        // which is retained across configuration changes and used by uploadUrl and both save
        // buttons.
        collectionsViewModel = ViewModelProvider(this).get(CollectionsViewModel::class.java)
        editImage?.setOnClickListener {
            try {
                val getPhotoIntent =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                galleryResultListener.launch(getPhotoIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Shows the launch URI as the cover; in edit mode the stored collection image below
        // replaces it.
        Glide.with(this).load(uri).into(tvCollectionImage!!)
        lvl1_id = intent.getStringExtra("lvl1_id")
        lvl1_name = intent.getStringExtra("lvl1_name")
        status = intent.getStringExtra("status")
        influencerId = intent.getStringExtra("influencer_id")
        collectionImage = intent.getStringExtra("collection_image")
        collectionTitle = intent.getStringExtra("title")
        collectionId = intent.getStringExtra("collection_id")
        productId = intent.getStringExtra("productid")
        // from_collection defaults to true when the extra is absent.
        from_collection = intent.getBooleanExtra("from_collection", true)
        val mBundle = intent.getBundleExtra("collection")
        // Must be read before loadTaggedProducts, which returns at once while catalogIds is null.
        catalogIds = mBundle?.getStringArrayList("catalog_id")
        isEdit = intent.getBooleanExtra("isEdit", false)
        // Requests the first page; each later page is requested from the previous page's
        // successful response.
        loadTaggedProducts()
        val js = catalogIds?.size
        // Edit mode fills the title and its counter, so "Summer" gives "6/30". It also keeps the
        // stored image as mProfilePicUrl, so a save works without a new upload. Otherwise a launch
        // URI is uploaded straight away.
        if (intent.getBooleanExtra("isEdit", false)) {
            tvCollectionName?.setText(collectionTitle)
            collectionTitleLimitTv?.setText("${collectionTitle?.length ?: 0}" + "/" + 30)
            tvCollections?.text = "Edit Collection"
            editImage?.visibility= View.VISIBLE
            Glide.with(this).load(collectionImage).into(tvCollectionImage!!)
            mProfilePicUrl = collectionImage
        } else if (uri != null) {
            convertToBase64AndUpload(MediaStore.Images.Media.getBitmap(this.contentResolver, uri))
        }
            tvCollectionName?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    if (text != null) {
                        // The counter updates on every change, so clearing the field shows "0/30".
                        collectionTitleLimitTv?.setText("${text.length.toString()}" + "/" + 30)
                    }
                }

                override fun afterTextChanged(text: Editable?) {
                }
            })
        if(selectedCatalogs?.size == 1){
            publishCollection?.isClickable = false
            publishCollection?.setOnClickListener {
                Toast.makeText(this, "Please add at least 1 Product.", Toast.LENGTH_SHORT).show()
            }
            isEligibleForEdit = false
        }
        // Draft save disables the button against repeated taps and rebuilds the ids from the
        // adapter's dataSet. An empty selection shows a toast and re-enables the button. Otherwise
        // an edit request with status "draft" is sent, and both success and failure finish the
        // screen, with collectionDrafted recording which.
        tvDraft?.setOnClickListener {
            isEligibleForEdit = true
            tvDraft?.isEnabled = false
            var brandIds = arrayListOf<String?>()
            selectedCatalogIds.clear()
            if(!taggedProductAdapter?.dataSet.isNullOrEmpty()) {
                for (i in taggedProductAdapter?.dataSet!!) {
                    brandIds.add(i.brand_info.id)
                    selectedCatalogIds.add(i.id)
                }
            }
            if(selectedCatalogs?.isEmpty() == true) {
                Toast.makeText(this, "Please add at least 1 Product.", Toast.LENGTH_SHORT).show()
                isEligibleForEdit = false
                tvDraft?.isEnabled = true
            }
            if (isEligibleForEdit) {
                // Requires mProfilePicUrl, collectionId, the stored influencer_id and the token to
                // be non-null. The title is read from the field at click time.
                val reqImage = EditCollectionRequest.Image(mProfilePicUrl!!)
                collectionTitle =tvCollectionName?.text.toString()
                val editCollectionRequest = EditCollectionRequest(
                    catalog_ids = selectedCatalogIds,
                    id = collectionId!!,
                    image = reqImage,
                    influencer_id = sharedPreference.getData(this, "influencer_id")!!,
                    name = collectionTitle!!,
                    status = "draft"
                )
                collectionsViewModel.editCollectionRequest(
                    token!!,
                    editCollectionRequest
                ).observe(this) { it ->
                    if (it.success) {
                        collectionDrafted = true
                        finishTheActivity()
                        tvDraft?.isEnabled = true
                    } else {
                        collectionDrafted = false
                        finishTheActivity()
                        tvDraft?.isEnabled = true
                    }
                }
            }
        }
        ivBack?.setOnClickListener {
            finishTheActivity()
        }
        // Both the add layout and the add-more button open the picker with the current selection,
        // so it returns the full new list rather than only additions.
        addProductsLayout?.setOnClickListener {
            val intent = Intent(this, BrandwiseSearchActivity::class.java)
            intent.putExtra("type","product")
            intent.putExtra("Selected_Products",selectedCatalogs)
            tagProductListener.launch(intent)
        }
        addMoreProduct?.setOnClickListener {
            val intent = Intent(this, BrandwiseSearchActivity::class.java)
            intent.putExtra("type","product")
            intent.putExtra("Selected_Products",selectedCatalogs)
            tagProductListener.launch(intent)
        }

        // Publish follows the draft flow with one more check: an empty title also blocks the
        // request. Both checks can fail on one click, which shows two toasts.
        publishCollection?.setOnClickListener {
            publishCollection?.isEnabled = false
            isEligibleForEdit = true
            var brandIds = arrayListOf<String?>()
            selectedCatalogIds.clear()
            if(!taggedProductAdapter?.dataSet.isNullOrEmpty()) {
                for (i in taggedProductAdapter?.dataSet!!) {
                    brandIds.add(i.brand_info.id)
                    selectedCatalogIds.add(i.id)
                }
            }
            if(selectedCatalogs?.isEmpty() == true) {
                Toast.makeText(this, "Please add at least 1 Product.", Toast.LENGTH_SHORT).show()
                isEligibleForEdit = false
                publishCollection?.isEnabled = true
            }
            if(tvCollectionName?.text.toString().length == 0) {
                Toast.makeText(this, "Please add a description for your Collection.", Toast.LENGTH_SHORT).show()
                isEligibleForEdit = false
                publishCollection?.isEnabled = true
            }
            if (isEligibleForEdit) {
                val reqImage = EditCollectionRequest.Image(mProfilePicUrl!!)
                collectionTitle =tvCollectionName?.text.toString()
                val editCollectionRequest = EditCollectionRequest(
                    catalog_ids = selectedCatalogIds,
                    id = collectionId!!,
                    image = reqImage,
                    influencer_id = sharedPreference.getData(this, "influencer_id")!!,
                    name = collectionTitle!!,
                    status = "publish"
                )
                // The button is re-enabled in both branches, and collectionPublished takes the
                // request's success flag before the screen finishes.
                collectionsViewModel.editCollectionRequest(
                    token!!,
                    editCollectionRequest
                ).observe(this) { it ->
                    if (it.success) {
                        collectionPublished = true
                        finishTheActivity()
                        publishCollection?.isEnabled = true
                    } else {
                        collectionPublished = false
                        publishCollection?.isEnabled = true
                        finishTheActivity()
                    }
                }
            }
        }
    }
    /**
     * Builds the caller's result. Catalog ids come from selectedCatalogIds when a save filled it,
     * otherwise from the launch catalogIds. The image is mProfilePicUrl when set, otherwise the
     * launch collection_image. Other launch values are echoed back, while from_collection, isEdit
     * and edit_dialog_opened are always true and the code is always RESULT_OK.
     */
    private fun finishTheActivity(){
        var intent:Intent = Intent()
        var bundle:Bundle = Bundle()
        if(!selectedCatalogIds.isEmpty())
            intent.putExtra("catalog_id",selectedCatalogIds)
        else
            intent.putExtra("catalog_id",catalogIds)
        // The "collection" extra carries a new, empty Bundle.
        intent.putExtra("collection",bundle)
        intent.putExtra("lvl1_id",lvl1_id)
        intent.putExtra("lvl1_name",lvl1_name)
        intent.putExtra("title",collectionTitle)
        intent.putExtra("collection_id",collectionId)
        if(mProfilePicUrl!= null)
            intent.putExtra("collection_image",mProfilePicUrl)
        else
            intent.putExtra("collection_image",collectionImage)
        intent.putExtra("influencer_id",influencerId)
        intent.putExtra("from_collection",true)
        intent.putExtra("status",status)
        intent.putExtra("isEdit",true)
        intent.putExtra("id",productId)
        intent.putExtra("edit_dialog_opened",true)
        intent.putExtra("collectionDrafted",collectionDrafted)
        intent.putExtra("collectionPublished",collectionPublished)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Clearing selectedCatalogIds first makes the result fall back to the catalog ids the screen
     * was launched with.
     */
    override fun onBackPressed() {
        selectedCatalogIds.clear()
        finishTheActivity()
        super.onBackPressed()
    }

    private fun bindViews() {
        tvCollectionName = findViewById(R.id.tv_collections_title)
        collectionTitleLimitTv = findViewById(R.id.text_limit)
        tvCollectionImage = findViewById(R.id.player)
        tvCollections = findViewById(R.id.tv_collections)
        publishCollection = findViewById(R.id.btn_publish_collection)
        editImage = findViewById(R.id.edit_image)
        addMoreProduct = findViewById(R.id.addMoreProduct)
        addProductsLayout = findViewById(R.id.addProductsLayout)
        tvDraft = findViewById(R.id.tv_draft)
        ivBack = findViewById(R.id.iv_back)
        addProductRecyclerView = findViewById(R.id.productRecyclerView)
        // Tagged products scroll horizontally.
        addProductRecyclerView?.layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
    }
    private fun loadTaggedProducts() {
        // Stops when there are no launch ids or when the last page has already been requested.
        if(!(catalogIds!=null&& !lastPageReached)) return
        var catalogurl = "v2/app/catalog/basic?"
        // Trace with 250 ids. The first call sees 100<250, sends ids 0..99 and sets endIndex to
        // 100. The next sees 200<250 and sends 100..199. Then 300<250 fails, so 200..249 are sent
        // and lastPageReached is set. With exactly 100 ids the else branch sends them all at once,
        // and an empty list sends the bare path with no ids.
        if (endIndex + 100 < catalogIds!!.size) {
            endIndex += 100
            for (i in startIndex until endIndex)
                // Each id is appended as "id=<value>&", which leaves a trailing ampersand on the
                // path.
                catalogurl += "id=${catalogIds!![i]}" + "&"
        } else {
            for (i in startIndex until catalogIds!!.size) {
                catalogurl += "id=${catalogIds!![i]}" + "&"
            }
            lastPageReached = true
        }
        // After the last page startIndex is not moved past the ids, but lastPageReached stops any
        // further call.
        startIndex = endIndex
        getTaggedProducts(catalogurl)
    }
    /**
     * Each successful page with a payload is appended to selectedCatalogs, the list view is shown,
     * and loadTaggedProducts requests the next page. A failure or a null payload ends the paging.
     */
    private fun getTaggedProducts(catalogurl: String) {
        val viewModel = ViewModelProvider(this).get(CategoryLevel3ViewModel::class.java)
        viewModel.getCatalogsAsAddProducts(catalogurl)
            .observe(this){
                if(it.success){
                    if(it.payload != null) {
                        selectedCatalogs!! += it.payload
                        taggedProductAdapter?.notifyDataSetChanged()
                        addProductsLayout?.visibility = View.INVISIBLE
                        addProductRecyclerView?.visibility = View.VISIBLE
                        addMoreProduct?.visibility = View.VISIBLE
                        Log.d("CollectionProducts12",selectedCatalogs!!.size.toString())
                        loadTaggedProducts()
                    }
                }
            }
    }
    /**
     * Compresses at JPEG quality 80 and prefixes the base64 text with a data URI header;
     * Base64.DEFAULT inserts line breaks into the encoded text.
     */
    private fun convertToBase64AndUpload(bitmap: Bitmap){
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
        val bytesOfImage = outputStream.toByteArray()
        val convertedStr = "data:image/jpeg;base64," + Base64.encodeToString(bytesOfImage, Base64.DEFAULT)
        encodedImage = convertedStr
        uploadUrl(convertedStr)
    }
    private fun uploadUrl(encodedImage: String) {
        // Publish and draft stay disabled until the upload answers, so a request cannot be built
        // with the previous mProfilePicUrl. They are re-enabled on success and on failure.
        publishCollection?.setEnabled(false)
        tvDraft?.setEnabled(false)
        // The buttons are re-enabled before the result is checked. On success the response URL
        // replaces mProfilePicUrl and is shown in a toast. On failure mProfilePicUrl keeps its
        // previous value and the error is shown.
        collectionsViewModel.uploadImage("profile_pic.png", encodedImage).observe(this) {
                publishCollection?.setEnabled(true)
                tvDraft?.setEnabled(true)
                if (it.success) {
                    mProfilePicUrl = it.responsePayload?.url

                    Toast.makeText(this,mProfilePicUrl,Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this,it.error,Toast.LENGTH_SHORT).show()

                }
            }
    }
    /**
     * Passes the selectedCatalogs list object itself, which later code mutates before calling
     * notifyDataSetChanged.
     */
    private fun attachCatalogRecyclerAdapter() {
        taggedProductAdapter =
            TaggedBrandProductsAdapter(this, selectedCatalogs!!,this)
        addProductRecyclerView?.adapter = taggedProductAdapter
    }
    /**
     * Removes the item from selectedCatalogs by equality. When none remain, the add-products
     * layout returns in place of the list.
     */
    override fun onClickDelete(item: AddPayload, position: Int,itemView: View) {
            selectedCatalogs?.remove(item)
            taggedProductAdapter?.notifyDataSetChanged()
            if (selectedCatalogs?.isEmpty() == true) {
                addProductsLayout?.visibility = View.VISIBLE
                addProductRecyclerView?.visibility = View.GONE
            }
            Log.d("CollectionProducts",selectedCatalogs?.size.toString())
    }

    /**
     * A tap on a tagged product does nothing on this screen.
     */
    override fun onClickProduct() {
    }
}
