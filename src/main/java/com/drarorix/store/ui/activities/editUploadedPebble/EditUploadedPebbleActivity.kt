/*
 * Lets the user edit a pebble that was already uploaded. onCreate reads the pebble from the
 * "pebble_info" extra and binds the upload layout. It then fills the caption, the is-active
 * switch, the tagged products and influencers, a muted video preview and the selected categories
 * from that pebble. Products and influencers are changed through two picker activities; each
 * picker's result replaces selectedCatalogs or selectedInfluencers and rebuilds the matching
 * adapter. Categories are picked in a bottom sheet whose level-2 listener edits the
 * selected-category adapter's list directly. onClickSubmit reads the three adapters' lists, puts
 * the current influencer id first, sends an EditPebbleRequest through the view model and finishes
 * on either reply; the preview player is released in onStop and rebuilt in onStart.
 */
package com.drarorix.store.ui.activities.editUploadedPebble

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse.Influencer
import com.drarorix.store.model.GetSearchResultResponse.ProfileImage
import com.drarorix.store.model.brandwisesearchmodels.AddBasePrice
import com.drarorix.store.model.brandwisesearchmodels.AddBrandInfo
import com.drarorix.store.model.brandwisesearchmodels.AddDiscountInfo
import com.drarorix.store.model.brandwisesearchmodels.AddFeaturedImage
import com.drarorix.store.model.brandwisesearchmodels.AddLogo
import com.drarorix.store.model.brandwisesearchmodels.AddPayload
import com.drarorix.store.model.brandwisesearchmodels.AddRetailPrice
import com.drarorix.store.model.editPebble.EditPebbleRequest
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.model.uploadPebble.PebbleCategories
import com.drarorix.store.model.uploadPebble.PebbleCategories.Level2Category
import com.drarorix.store.model.uploadPebble.PebbleCategoryResponse
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3ViewModel
import com.drarorix.store.ui.activities.product.BrandwiseSearchActivity
import com.drarorix.store.ui.activities.product.TaggedBrandProductsAdapter
import com.drarorix.store.ui.activities.scheduleLive.TaggedInfluencerAdapter
import com.drarorix.store.ui.activities.tagProductsInfluencers.TagProductsInfluencersActivity
import com.drarorix.store.ui.activities.uploadPebble.UploadPebbleViewModel
import com.drarorix.store.ui.activities.uploadPebble.adapters.PebbleLevel1CategoryAdapter
import com.drarorix.store.ui.activities.uploadPebble.adapters.PebbleLevel2CategoryAdapter
import com.drarorix.store.ui.activities.uploadPebble.adapters.SelectedCategoryAdapter
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.sharedPreference
import java.io.Serializable

class EditUploadedPebbleActivity : AppCompatActivity(),
    TaggedBrandProductsAdapter.TaggedProductsListener,
    SelectedCategoryAdapter.SelectedCategoryListener,
    TaggedInfluencerAdapter.TaggedInfluencerListener {

    private var playerView: StyledPlayerView? = null
    private var addProductsLayout: ConstraintLayout? = null
    private var addInfluencerLayout: ConstraintLayout? = null
    private var selectedCategoriesRecyclerView: RecyclerView? = null
    private var descriptionEt: EditText? = null
    private var saveAsDraftTv: TextView? = null
    private var submitBtn: Button? = null
    private var hashtagTv: TextView? = null
    private var isActiveLayout: LinearLayout? = null
    private var isActiveSwitch: SwitchCompat? = null
    /**
     * Tagged products shown in the product row. The list is replaced as a whole by the catalog
     * lookup in loadTaggedProducts and by the product picker's result, and the product adapter is
     * then rebuilt from it.
     */
    private var selectedCatalogs: ArrayList<AddPayload> = ArrayList()
    /**
     * Product ids sent with the edit request. The list is rebuilt from the product adapter's data
     * on every submit, so nothing in it survives from an earlier attempt.
     */
    private var selectedCatalogIds: ArrayList<String> = ArrayList()
    /**
     * Stays null until loadTaggedInfluencers finds at least one tagged influencer or the
     * influencer picker returns a list. onClickAddInfluencer only forwards it when it holds
     * something.
     */
    private var selectedInfluencers: ArrayList<Influencer>? = null
    private var addProductRecyclerView: RecyclerView? = null
    private var addInfluencerRecyclerView: RecyclerView? = null
    private var taggedProductAdapter: TaggedBrandProductsAdapter? = null
    private var taggedInfluencerAdapter: TaggedInfluencerAdapter? = null
    /**
     * Replaced in onCreate by the instance from ViewModelProvider, so requests made after onCreate
     * use the activity-scoped view model.
     */
    private var viewModel: UploadPebbleViewModel = UploadPebbleViewModel()
    /**
     * Read from the intent in onCreate and stays null if the extra is missing. Most reads go
     * through safe calls; the video URL and the id sent on submit use non-null assertions.
     */
    private var pebble: Payload? = null

    private var categoryDialog: BottomSheetDialog? = null
    private var selectedCategoryAdapter: SelectedCategoryAdapter? = null
    /**
     * Category map keyed by category id. It stays empty until the category request in
     * loadCategories succeeds, so a category sheet opened before then lists no level-1 categories.
     */
    private var pebbleCategories: HashMap<String, PebbleCategoryResponse.Payload> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_pebble)

        // The cast to a nullable Payload yields null when the "pebble_info" extra is absent
        // instead of throwing.
        pebble = intent.getSerializableExtra("pebble_info") as Payload?

        Log.d(javaClass.simpleName, "onCreate: ${pebble?.category_path}")

        bindViews()

        // The is-active row is shown on this screen only. bindViews also relabels the header and
        // the submit button of the reused upload layout.
        isActiveLayout?.visibility = View.VISIBLE
        pebble?.is_active?.let {
            // The switch keeps its layout default when the pebble has no is_active value.
            isActiveSwitch?.isChecked = it
        }
        // Must run before loadCategories, so that the category request is made on the
        // activity-scoped view model rather than on the field's initial instance.
        viewModel = ViewModelProvider(this)[UploadPebbleViewModel::class.java]

        descriptionEt?.setText(pebble?.caption)

        loadTaggedProducts()
        loadTaggedInfluencers()
        loadVideoPreview()
        loadCategories()

        // Appends " #" to the current caption and moves the cursor to the end. For example, "New
        // drop" becomes "New drop #" with the cursor after the "#".
        hashtagTv?.setOnClickListener {
            descriptionEt?.apply {
                setText("$text #")
                setSelection(text.toString().length)
            }
        }

        // Keeps the thumb tint in step with the switch: orange when it is on, gray when it is off.
        isActiveSwitch?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                isActiveSwitch?.thumbTintList = ContextCompat.getColorStateList(this, R.color.orange)
            } else {
                isActiveSwitch?.thumbTintList = ContextCompat.getColorStateList(this, R.color.gray)
            }
        }

        // The change listener is only attached after the switch was set from the pebble, so it
        // never fired for that initial state. This block applies the matching tint once by hand.
        isActiveSwitch?.apply {
            if (isChecked) {
                isActiveSwitch?.thumbTintList = ContextCompat.getColorStateList(this@EditUploadedPebbleActivity, R.color.orange)
            } else {
                isActiveSwitch?.thumbTintList = ContextCompat.getColorStateList(this@EditUploadedPebbleActivity, R.color.gray)
            }
        }
    }

    private fun loadCategories() {
        try {
            // The adapter is always built and the category map always fetched. Selected
            // categories are only filled in when the pebble has a category path.
            run {
                selectedCategoryAdapter = SelectedCategoryAdapter(this, ArrayList(), this)
                selectedCategoriesRecyclerView?.adapter = selectedCategoryAdapter


                val selectedCategoryIds: ArrayList<Level2Category> = ArrayList()

                // The observer fills the selected categories only when the response succeeds with
                // a payload. That payload also becomes pebbleCategories, which feeds the category
                // sheet.
                viewModel.getPebbleCategories().observe(this@EditUploadedPebbleActivity) {
                    if (it.success && it.payload != null) {
                        pebbleCategories = it.payload
                        // Each path is read as a leading separator, then a level-1 id and a
                        // level-2 id. For example, "/a/b" loses its first character to become
                        // "a/b", and splitting that gives level1Id "a" and level2Id "b". Both ids
                        // must be keys in the payload, because their names are read with non-null
                        // assertions.
                        if (pebble?.category_path?.isNotEmpty() == true) for (item in pebble?.category_path!!) {
                            val path = item.substring(1)
                            val pathArray = path.split("/")
                            val level1Id = pathArray[0]
                            val level2Id = pathArray[1]

                            Log.d(javaClass.simpleName, "loadCategories: $level1Id - $level2Id")

                            val level2Category =
                                Level2Category(
                                    level2Id,
                                    it.payload[level2Id]?.name!!,
                                    level1Id,
                                    it.payload[level1Id]?.name!!
                                )
                            // The duplicate check uses the category class's equals, so a path
                            // repeated in category_path adds one chip.
                            if (!selectedCategoryIds.contains(level2Category))
                                selectedCategoryIds.add(level2Category)
                        }
                        // The adapter was created with an empty list, so the restored categories
                        // are added to its dataSet and the adapter is then told to redraw.
                        selectedCategoryAdapter?.dataSet?.addAll(selectedCategoryIds)
                        selectedCategoryAdapter?.notifyDataSetChanged()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadVideoPreview() {
        try {
            // The player is attached to playerView before the media is set. onStop reaches it
            // through playerView.player to release it, and onStart uses a null player there to
            // decide whether to build a new one.
            val player = SimpleExoPlayer.Builder(this).build().also {
                playerView?.player = it
            }

            // The pebble's HLS playback URL is required. A null pebble or URL throws here and is
            // caught below, leaving an attached player with no media.
            val mediaItem = MediaItem.fromUri(pebble?.media_info?.hls_playback_url!!)
            player.run {
                setMediaItem(mediaItem)
                prepare()
                // Volume 0 keeps the preview silent.
                volume = 0f
            }

            // The zoom resize mode and the scale-to-fit-with-cropping mode together fill the view
            // and crop the video rather than letterbox it.
            playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadTaggedProducts() {
        // One id parameter is added per tagged catalog. For example, catalog ids x and y give
        // "v2/app/catalog/basic?id=x&id=y&". With no catalogs the query is just
        // "v2/app/catalog/basic?".
        var ids = "v2/app/catalog/basic?"
        pebble?.catalog_info?.let {
            for (product in it) {
                ids += "id=${product.id}&"
            }
        }
        // The catalog lookup uses CategoryLevel3ViewModel, fetched through ViewModelProvider for
        // this activity.
        ViewModelProvider(this)[CategoryLevel3ViewModel::class.java].getCatalogByIds(ids).observe(
            this@EditUploadedPebbleActivity
        ) {
            // The list is reset on every emission, so a repeated emission does not append the same
            // products twice.
            selectedCatalogs = arrayListOf()
            if (it.success && it.payload != null) {
                for (product in it.payload) {
                    // The two branches build the same AddPayload; they differ only in the discount
                    // argument. That argument is null when the product has no discount_info, and a
                    // copy of it otherwise.
                    if (product.discount_info == null) {
                        selectedCatalogs.add(
                            AddPayload(
                                product.id,
                                product.name,
                                product.brand_id,
                                AddBrandInfo(
                                    product.brand_info.id,
                                    product.brand_info.name,
                                    AddLogo(
                                        product.brand_info.logo.src,
                                        product.brand_info.logo.height,
                                        product.brand_info.logo.width,
                                    )
                                ),
                                product.discount_id,
                                null,
                                AddFeaturedImage(
                                    product.featured_image.src,
                                    product.featured_image.height,
                                    product.featured_image.width
                                ),
                                AddBasePrice(
                                    product.base_price.iso,
                                    product.base_price.value
                                ),
                                AddRetailPrice(
                                    product.retail_price.iso,
                                    product.retail_price.value
                                ),
                                product.inventory_status
                            )
                        )
                    } else {
                        selectedCatalogs.add(
                            AddPayload(
                                product.id,
                                product.name,
                                product.brand_id,
                                AddBrandInfo(
                                    product.brand_info.id,
                                    product.brand_info.name,
                                    AddLogo(
                                        product.brand_info.logo.src,
                                        product.brand_info.logo.height,
                                        product.brand_info.logo.width,
                                    )
                                ),
                                product.discount_id,
                                AddDiscountInfo(
                                    product.discount_info.id,
                                    product.discount_info.max_value,
                                    product.discount_info.type,
                                    product.discount_info.value
                                ),
                                AddFeaturedImage(
                                    product.featured_image.src,
                                    product.featured_image.height,
                                    product.featured_image.width
                                ),
                                AddBasePrice(
                                    product.base_price.iso,
                                    product.base_price.value
                                ),
                                AddRetailPrice(
                                    product.retail_price.iso,
                                    product.retail_price.value
                                ),
                                product.inventory_status
                            )
                        )
                    }
                }

                // After a successful lookup the add-products prompt becomes INVISIBLE, which keeps
                // its space, and the product row is shown. This happens even when the returned
                // list is empty.
                addProductsLayout?.visibility = View.INVISIBLE
                addProductRecyclerView?.visibility = View.VISIBLE

                attachCatalogRecyclerAdapter()
            }
        }
    }

    private fun loadTaggedInfluencers() {
        try {
            // The adapter is built with an empty list before any influencer is read, so the
            // recycler view always has an adapter, even when the pebble has no influencers.
            taggedInfluencerAdapter = TaggedInfluencerAdapter(this, ArrayList(), this)
            addInfluencerRecyclerView?.adapter = taggedInfluencerAdapter
            if (pebble?.influencer_info?.isNotEmpty() == true) {
                for (influencer in pebble?.influencer_info!!) {
                    // The current user's own influencer id, read from shared preferences, is left
                    // out of the shown list; onClickSubmit puts it back at the front of the ids it
                    // sends. The stored id and each tagged influencer's id, name, profile-image
                    // height and source are all asserted non-null.
                    if (influencer.id != sharedPreference.getData(this@EditUploadedPebbleActivity, "influencer_id")!!) {
                        taggedInfluencerAdapter?.dataSet?.add(
                            Influencer(
                                influencer.id!!,
                                influencer.name!!,
                                ProfileImage(
                                    influencer.profile_image?.height!!,
                                    influencer.profile_image.src!!,
                                    influencer.profile_image.width
                                )
                            )
                        )
                    }
                }
                taggedInfluencerAdapter?.notifyDataSetChanged()
            }
            // If at least one other influencer was loaded, selectedInfluencers is pointed at the
            // adapter's list and the row replaces the add prompt. Otherwise only the prompt is
            // shown.
            if (taggedInfluencerAdapter?.dataSet?.isNullOrEmpty() == false) {
                selectedInfluencers = taggedInfluencerAdapter?.dataSet
                addInfluencerRecyclerView?.visibility = View.VISIBLE
                addInfluencerLayout?.visibility = View.GONE
            } else {
                addInfluencerLayout?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registered while the activity is being constructed. The Activity Result API requires
     * registration before the activity reaches STARTED, and a property initializer runs early
     * enough.
     */
    private val tagProductListener = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val data = result.data!!
            // The picker's result replaces the whole selection, and the adapter is rebuilt from
            // it even when it is empty.
            selectedCatalogs = data.getSerializableExtra("Selected_Products") as ArrayList<AddPayload>
            // The product row and the add-products prompt are swapped, so that exactly one of them
            // is visible after the picker returns.
            if (selectedCatalogs.isNotEmpty()) {
                addProductRecyclerView?.visibility = View.VISIBLE
                addProductsLayout?.visibility = View.GONE
            } else {
                addProductsLayout?.visibility = View.VISIBLE
                addProductRecyclerView?.visibility = View.GONE
            }
            attachCatalogRecyclerAdapter()
        }
    }

    /**
     * Handles the influencer picker's result under the same "influencers" key that
     * onClickAddInfluencer uses to send the current selection.
     */
    private val tagInfluencerListener = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val data = result.data!!
            // The returned list replaces the previous selection. The adapter is rebuilt from it
            // even when the list is empty.
            selectedInfluencers = data.getSerializableExtra("influencers") as ArrayList<Influencer>
            if (!selectedInfluencers.isNullOrEmpty()) {
                addInfluencerRecyclerView?.visibility = View.VISIBLE
                addInfluencerLayout?.visibility = View.GONE
            } else {
                addInfluencerLayout?.visibility = View.VISIBLE
                addInfluencerRecyclerView?.visibility = View.GONE
            }
            attachInfluencerRecyclerAdapter()
        }
    }

    /**
     * Must run before anything in onCreate touches the views. Each horizontal layout manager is
     * set here, before the adapters are attached later.
     */
    private fun bindViews() {
        playerView = findViewById(R.id.player)
        addProductsLayout = findViewById(R.id.addProductsLayout)
        addInfluencerLayout = findViewById(R.id.addInfluencerLayout)
        descriptionEt = findViewById(R.id.description_et)
        saveAsDraftTv = findViewById(R.id.draft_tv)
        submitBtn = findViewById(R.id.submit_btn)
        hashtagTv = findViewById(R.id.hashtag_tv)
        isActiveLayout = findViewById(R.id.is_active_layout)
        isActiveSwitch = findViewById(R.id.is_active_radio)

        findViewById<TextView>(R.id.nameHeaderTv).text = "Edit Pebble"
        submitBtn?.text = "Submit"

        addProductRecyclerView = findViewById(R.id.productRecyclerView)
        addProductRecyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        selectedCategoriesRecyclerView = findViewById(R.id.selected_categories_rv)
        selectedCategoriesRecyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        addInfluencerRecyclerView = findViewById(R.id.influencerRecyclerView)
        addInfluencerRecyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    fun onClickChooseCategory(view: View) {
        inflateCategoryLayout()
    }

    /**
     * The current selection is sent under "Selected_Products", the same key the result is read
     * from in tagProductListener.
     */
    fun onClickAddProduct(view: View) {
        val intent = Intent(this@EditUploadedPebbleActivity, BrandwiseSearchActivity::class.java)
        intent.putExtra("type", "product")
        intent.putExtra("Selected_Products", selectedCatalogs as Serializable)
        tagProductListener.launch(intent)
    }

    fun onClickSubmit(view: View) {
        try {
            val selectedCategories: ArrayList<String> = ArrayList()

            // Validation order is caption first, then categories. The first failure marks the
            // field or shows a toast and returns before any request is built.
            if (descriptionEt?.text.toString().isEmpty()) {
                descriptionEt?.error = "Please add a description for your pebble."
                return
            }

            // A null adapter does not trigger this check. The adapter is always built in
            // loadCategories.
            if (selectedCategoryAdapter?.dataSet?.isEmpty() == true) {
                Toast.makeText(this, "Please select a valid category for your pebble", Toast.LENGTH_SHORT).show()
                return
            }

            // Only the level-2 category ids are sent. Their level-1 parents are not sent
            // separately.
            for (position in selectedCategoryAdapter?.dataSet!!) {
                selectedCategories.add(position.id)
            }

            val catalogBrands: ArrayList<String> = ArrayList()

            selectedCatalogIds = ArrayList()

            // Brand ids and catalog ids are added in pairs, so index i of catalogBrands belongs to
            // index i of selectedCatalogIds. A brand shared by two products therefore appears
            // twice.
            if (taggedProductAdapter?.dataSet?.isNotEmpty() == true) {
                for (product in taggedProductAdapter?.dataSet!!) {
                    catalogBrands.add(product.brand_info.id)
                    selectedCatalogIds.add(product.id)
                }
            }

            val selectedInfluencerIds: ArrayList<String> = ArrayList()
            if (taggedInfluencerAdapter?.dataSet?.isNotEmpty() == true) {
                for (influencer in taggedInfluencerAdapter?.dataSet!!) {
                    selectedInfluencerIds.add(influencer.id)
                }
            }
            // The user's own id always goes first. For example, tagged influencers p and q are
            // sent as [own id, p, q]. Index 0 is also used when no other influencer is tagged.
            selectedInfluencerIds.add(0, sharedPreference.getData(this, "influencer_id")!!)


            // The token, the pebble id and the switch state are asserted non-null. A missing value
            // throws into the catch below and shows the generic error toast.
            viewModel.editPebbleRequest(
                sharedPreference.getToken(this)!!,
                EditPebbleRequest(
                    pebble?.id!!,
                    descriptionEt?.text.toString(),
                    selectedInfluencerIds,
                    catalogBrands.toList(),
                    selectedCatalogIds.toList(),
                    selectedCategories.toList(),
                    isActiveSwitch?.isChecked!!
                )
            ).observe(this) {
                // The screen closes on failure as well as on success. On failure the error text
                // from the response is shown first.
                if (it.success && it.payload != null) {
                    Log.d(javaClass.simpleName, "onClickSubmit: $selectedCatalogs")
                    Toast.makeText(
                        this,
                        "Update successful! It might take a while for the changes to reflect.",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                } else {
                    Toast.makeText(
                        this,
                        "${it.error}",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "Something went wrong. Please try again.",
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
        }
    }

    fun onClickBack(view: View) {
        finish()
    }

    /**
     * Recreated each time the category sheet is opened. The level-1 selection callback and the
     * search watcher read it through this field.
     */
    var level1Adapter: PebbleLevel1CategoryAdapter? = null
    private fun inflateCategoryLayout() {
        val view =
            LayoutInflater.from(this).inflate(R.layout.bottomsheet_upload_pebble_select_category, null)
        // Each call builds a new dialog and new adapters. Only the selected-category adapter
        // outlives the sheet.
        categoryDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)

        categoryDialog?.setContentView(view)

        val doneBtn = view.findViewById<Button>(R.id.done_btn)

        // The done button starts disabled when no category is selected yet. The level-2 listener
        // enables or disables it again after each toggle.
        if (selectedCategoryAdapter?.dataSet.isNullOrEmpty()) {
            doneBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable))
            doneBtn.setTextColor(ContextCompat.getColor(this, R.color.gray))
            doneBtn.isEnabled = false
        }

        /********************************** Categories Adapter setup **********************************/

        var originalList: ArrayList<PebbleCategories> = ArrayList()
        // Holds the level-2 list of the level-1 category last opened. The level-1 callback
        // reassigns it, and level-2 searches filter this list.
        var originalListLevel2: ArrayList<PebbleCategories.Level2Category> = ArrayList()

        var parentTitleTv = view.findViewById<TextView>(R.id.titleTv)
        var goBackBtn = view.findViewById<ImageButton>(R.id.back_btn)

        var categoryLvl1RecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        categoryLvl1RecyclerView.layoutManager = LinearLayoutManager(this)

        var categoryLvl2RecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_2)
        categoryLvl2RecyclerView.layoutManager = LinearLayoutManager(this)

        val level2Adapter = PebbleLevel2CategoryAdapter(this, ArrayList(
        ), object :
            PebbleLevel2CategoryAdapter.OnLevel2SelectedListener {
            override fun onCategoryLevel2Selected(
                selectedCategory: Level2Category,
                positon: Int,
                selectedCategoryIds: ArrayList<String>,
                isChecking: Boolean
            ) {
                // Checking adds the category to the screen's selected-category list and unchecking
                // removes it, so the change shows on the main screen at once. The contains checks
                // keep a category from being added twice or removed when absent.
                if (isChecking) {
                    if (selectedCategoryAdapter?.dataSet?.contains(selectedCategory)!!.not()) {
                        selectedCategoryAdapter?.dataSet?.add(selectedCategory)
                        selectedCategoryAdapter?.notifyDataSetChanged()
                    }
                } else {
                    if (selectedCategoryAdapter?.dataSet?.contains(selectedCategory)!!) {
                        selectedCategoryAdapter?.dataSet?.remove(selectedCategory)
                        selectedCategoryAdapter?.notifyDataSetChanged()
                    }
                }
                if (selectedCategoryAdapter?.dataSet?.isNotEmpty() == true) {
                    doneBtn.setBackgroundColor(ContextCompat.getColor(this@EditUploadedPebbleActivity, R.color.orange))
                    doneBtn.setTextColor(ContextCompat.getColor(this@EditUploadedPebbleActivity, R.color.white))
                    doneBtn.isEnabled = true
                } else {
                    doneBtn.setBackgroundColor(ContextCompat.getColor(this@EditUploadedPebbleActivity, R.color.gray_disable))
                    doneBtn.setTextColor(ContextCompat.getColor(this@EditUploadedPebbleActivity, R.color.gray))
                    doneBtn.isEnabled = false
                }
            }
        })

        level1Adapter = PebbleLevel1CategoryAdapter(
            this, ArrayList(), object :
                PebbleLevel1CategoryAdapter.OnLevel1SelectedListener {
                override fun onCategoryLevel1Selected(
                    selectedCategory: PebbleCategories,
                    positon: Int
                ) {

                    AnimationUtil.fadeOutPebbleContent(categoryLvl1RecyclerView, parentTitleTv)
                    categoryLvl2RecyclerView.visibility = View.VISIBLE

                    // The level-2 list is made visible at once, while the title, the back button
                    // and the level-2 data are swapped only after 300 ms. The level-1 list is
                    // hidden at that point, and the level-2 list is then faded in.
                    Handler(Looper.getMainLooper()).postDelayed({
                        goBackBtn.visibility = View.VISIBLE
                        parentTitleTv.text = selectedCategory.name
                        categoryLvl1RecyclerView.visibility = View.GONE
                        level2Adapter.dataSet.clear()
                        selectedCategory.level2?.let { level2Adapter.dataSet.addAll(it) }
                        level2Adapter.notifyDataSetChanged()
                        AnimationUtil.fadeInPebbleContent(categoryLvl2RecyclerView, parentTitleTv)
                        originalListLevel2 =
                            selectedCategory.level2 as ArrayList<Level2Category>
                    }, 300)
                }
            })
        categoryLvl1RecyclerView.adapter = level1Adapter
        categoryLvl2RecyclerView.adapter = level2Adapter
        /******************************* Categories Adapter setup *******************************/

        pebbleCategories.let {
            try {
                // Map entries with no ancestors_id are level-1 categories. A level-2 child is any
                // other entry whose ancestors_id contains the level-1 id. For example, {A: none,
                // B: [A], C: [A]} yields A with children B and C. Order follows the HashMap's
                // iteration order.
                var level1Arr: ArrayList<PebbleCategories> = ArrayList()
                for (key in it) {
                    if (it[key.key]?.ancestors_id == null) {
                        var levelCategory = PebbleCategories(
                            it[key.key]?.id.toString(), it[key.key]?.name.toString(),
                            null
                        )
                        var level2Categories: ArrayList<Level2Category> = ArrayList()
                        for (key2 in it) {
                            if (key2.key != levelCategory.id) {
                                if (it[key2.key]?.ancestors_id != null) {
                                    if (it[key2.key]?.ancestors_id?.contains(levelCategory.id) == true) {
                                        level2Categories.add(
                                            Level2Category(
                                                key2.key,
                                                it[key2.key]?.name.toString(),
                                                levelCategory.id,
                                                levelCategory.name
                                            )
                                        )
                                    }

                                }
                            }
                        }
                        levelCategory.apply {
                            level2 = level2Categories
                        }
                        // A level-1 category with no children is left out of the sheet.
                        if (levelCategory.level2?.isNotEmpty() == true) {
                            level1Arr.add(levelCategory)
                        }
                    }
                }
                // originalList keeps the full level-1 list, so the search can restore it after a
                // shorter query.
                originalList.addAll(level1Arr)
                level1Adapter?.dataSet!!.addAll(level1Arr)
                level1Adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        var searchEt = view.findViewById<EditText>(R.id.searchEditText)

        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The level-1 list's alpha decides which level is searched. While it is above 0
                // the query filters level-1 categories; otherwise it filters the level-2 list that
                // is open.
                if (categoryLvl1RecyclerView.alpha > 0){
                    // Filtering starts at three characters. It filters originalList, so each
                    // query is matched against every level-1 category.
                    // Going below three characters restores the full list.
                    if (s!!.length >= 3) {
                        val filteredList: ArrayList<PebbleCategories> = ArrayList()
                        for (item in originalList) {
                            if (item.name.contains(s.toString(), true)) {
                                filteredList.add(item)
                            }
                        }

                        Log.d(
                            javaClass.simpleName,
                            "afterTextChanged: $filteredList"
                        )
                        level1Adapter?.dataSet!!.clear()
                        level1Adapter?.dataSet!!.addAll(filteredList)
                        level1Adapter?.notifyDataSetChanged()

                    } else {
                        level1Adapter?.dataSet!!.clear()
                        level1Adapter?.dataSet!!.addAll(originalList)
                        level1Adapter?.notifyDataSetChanged()
                    }
                }else{
                    // A level-2 query of three or more characters matches names without regard to
                    // case. For example, "shi" would match "Shirts", and a shorter query restores
                    // the whole list of the open level-1 category.
                    if (s!!.length >= 3) {
                        val filteredList: ArrayList<Level2Category> = ArrayList()
                        for (item in originalListLevel2) {
                            if (item.name.contains(s.toString(), true)) {
                                filteredList.add(item)
                            }
                        }

                        Log.d(
                            javaClass.simpleName,
                            "afterTextChanged: $filteredList"
                        )
                        level2Adapter.dataSet.clear()
                        level2Adapter.dataSet.addAll(filteredList)
                        level2Adapter.notifyDataSetChanged()
                    } else {
                        level2Adapter.dataSet.clear()
                        level2Adapter.dataSet.addAll(originalListLevel2)
                        level2Adapter.notifyDataSetChanged()
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // The back button hides at once; the title reset and the swap back to the level-1 list
        // follow after 300 ms. The search text is left as it is.
        goBackBtn.setOnClickListener {
            AnimationUtil.fadeOutPebbleContent(categoryLvl2RecyclerView, parentTitleTv)
            goBackBtn.visibility = View.GONE
            Handler(Looper.getMainLooper()).postDelayed({
                parentTitleTv.text = "Choose a category"
                categoryLvl2RecyclerView.visibility = View.GONE
                categoryLvl1RecyclerView.visibility = View.VISIBLE
                AnimationUtil.fadeInPebbleContent(categoryLvl1RecyclerView, parentTitleTv)
            }, 300)
        }


        // Expands the sheet fully when it appears, so it does not open at the peek height.
        categoryDialog?.setOnShowListener {
            categoryDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Done only dismisses the sheet. Selections were already applied to the selected-category
        // adapter as each box was toggled.
        doneBtn.setOnClickListener {
            categoryDialog?.dismiss()
        }
        categoryDialog?.show()
    }

    /**
     * A new adapter is built over selectedCatalogs every time the selection changes, and
     * onClickSubmit later reads the product ids from this adapter.
     */
    private fun attachCatalogRecyclerAdapter() {
        taggedProductAdapter = TaggedBrandProductsAdapter(
            this,
            selectedCatalogs,
            this
        )
        addProductRecyclerView?.adapter = taggedProductAdapter
    }

    /**
     * Called only from the influencer picker's result, right after that result assigned
     * selectedInfluencers, so the assertion holds there.
     */
    private fun attachInfluencerRecyclerAdapter() {
        taggedInfluencerAdapter = TaggedInfluencerAdapter(
            this,
            selectedInfluencers!!,
            this
        )
        addInfluencerRecyclerView?.adapter = taggedInfluencerAdapter
    }

    override fun onCategoryRemoved(
        selectedCategory: Level2Category,
        positon: Int,
        itemView: View
    ) {
        // Removes by position, so the position passed in must match the index in the adapter's
        // dataSet.
        selectedCategoryAdapter?.dataSet?.removeAt(positon)
        selectedCategoryAdapter?.notifyDataSetChanged()
    }

    override fun onClickDelete(item: AddPayload, position: Int, itemView: View) {
        // Removes the item from both selectedCatalogs and the adapter's list. When nothing is
        // left, the add-products prompt takes the place of the row.
        selectedCatalogs.remove(item)
        taggedProductAdapter?.dataSet?.remove(item)
        taggedProductAdapter?.notifyDataSetChanged()
        if (selectedCatalogs.isEmpty()) {
            addProductsLayout?.visibility = View.VISIBLE
            addProductRecyclerView?.visibility = View.GONE
        }
    }

    override fun onClickDelete(
        item: Influencer,
        position: Int,
        itemView: View
    ) {
        // Removes the item from both selectedInfluencers and the adapter's list. When the list is
        // empty the add-influencer prompt comes back.
        selectedInfluencers?.remove(item)
        taggedInfluencerAdapter?.dataSet?.remove(item)
        taggedInfluencerAdapter?.notifyDataSetChanged()
        if (selectedInfluencers?.isEmpty() == true) {
            addInfluencerLayout?.visibility = View.VISIBLE
            addInfluencerRecyclerView?.visibility = View.GONE
        }
    }

    override fun onClickProduct() {

    }

    fun onClickAddInfluencer(view: View) {
        val intent = Intent(
            this@EditUploadedPebbleActivity,
            TagProductsInfluencersActivity::class.java
        )
        intent.putExtra("type", "influencer")
        // The current selection is forwarded only when there is one, so the picker gets no
        // "influencers" extra for an empty or null list.
        if (!selectedInfluencers.isNullOrEmpty()) {
            intent.putExtra("influencers", selectedInfluencers as Serializable)
        }
        tagInfluencerListener.launch(intent)
    }

    override fun onStop() {
        super.onStop()
        // The player is stopped and released, then detached from the view. The null player is what
        // onStart checks before building a new one.
        playerView?.player?.stop()
        playerView?.player?.release()
        playerView?.player = null
    }

    override fun onStart() {
        // On the first start the player built in onCreate is still attached, so no second player
        // is created.
        super.onStart()
        // The preview player is rebuilt when the activity returns after onStop released it.
        if (playerView?.player == null) {
            loadVideoPreview()
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the soft keyboard for whichever view holds focus when the screen resumes, for
        // example after returning from a picker.
        currentFocus?.let { view ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
