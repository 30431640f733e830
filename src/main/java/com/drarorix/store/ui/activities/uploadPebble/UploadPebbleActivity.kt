/*
 * Lets the user pick an MP4 video, write a caption, choose categories from a two-level bottom
 * sheet and tag products and influencers, then either sends an upload request through the view
 * model or stores it as a local draft. A picked video goes from the picker launcher through
 * isVideoHaveAudioTrack, which keeps its uri and display name only when it has an audio track, and
 * then setThumbnail plays it muted as a preview. validateInput runs again whenever the video, the
 * caption or the category selection changes, and it enables submit only when a video uri is set,
 * the trimmed caption is not blank and at least one category is selected. Tagged products and
 * influencers come back from other activities as serializable lists that replace the current
 * selection and rebuild their adapters. The category sheet builds its level-1 list from the map
 * that loadCategories fills asynchronously in onCreate.
 */
package com.drarorix.store.ui.activities.uploadPebble

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.model.brandwisesearchmodels.AddPayload
import com.drarorix.store.model.uploadPebble.PebbleCategories
import com.drarorix.store.model.uploadPebble.PebbleCategoryResponse
import com.drarorix.store.model.uploadPebble.UploadPebbleRequest
import com.drarorix.store.ui.activities.product.BrandwiseSearchActivity
import com.drarorix.store.ui.activities.product.TaggedBrandProductsAdapter
import com.drarorix.store.ui.activities.scheduleLive.TaggedInfluencerAdapter
import com.drarorix.store.ui.activities.tagProductsInfluencers.TagProductsInfluencersActivity
import com.drarorix.store.ui.activities.uploadPebble.adapters.PebbleLevel1CategoryAdapter
import com.drarorix.store.ui.activities.uploadPebble.adapters.PebbleLevel2CategoryAdapter
import com.drarorix.store.ui.activities.uploadPebble.adapters.SelectedCategoryAdapter
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.sharedPreference

import java.lang.reflect.Type

class UploadPebbleActivity : AppCompatActivity(),
    TaggedBrandProductsAdapter.TaggedProductsListener,
    SelectedCategoryAdapter.SelectedCategoryListener,
    TaggedInfluencerAdapter.TaggedInfluencerListener{
    /**
     * Caption input. validateInput needs its trimmed text to be non-blank, while onClickSubmit
     * only rejects text that is fully empty.
     */
    private var descriptionEt: EditText? = null
    private var hashtagTv: TextView ? = null
    /**
     * Display name of the accepted video, taken from getFileName. Draft saving and submit both
     * read it with !!, so with no accepted video they end in their catch blocks and show the
     * generic error toast.
     */
    private var fileName: String? = null
    internal var level1Adapter :PebbleLevel1CategoryAdapter ? = null
    private var selectedCategoryAdapter: SelectedCategoryAdapter? = null
    /**
     * Products returned by the product search screen. It is sent back to that screen on the next
     * launch so the current selection can be shown, and it is handed to TaggedBrandProductsAdapter
     * each time that adapter is attached.
     */
    private var selectedCatalogs: ArrayList<AddPayload>? = ArrayList()
    private var addProductsLayout: ConstraintLayout? = null
    private var addInfluencerLayout: ConstraintLayout? = null
    var playerView: StyledPlayerView? = null
    var submitBtn: Button? = null
    /**
     * The accepted video. While it is null, validateInput keeps submit disabled and onResume skips
     * rebuilding the preview.
     */
    var uri: Uri? = null
    /**
     * Rebuilt from scratch by both draft saving and submit, so ids from an earlier attempt do not
     * carry over.
     */
    var selectedCatalogIds: ArrayList<String>  = ArrayList()
    /**
     * Categories keyed by id. inflateCategoryLayout treats entries with a null ancestors_id as
     * level-1 categories and builds their children from the other entries.
     */
    var pebbleCategories: HashMap<String, PebbleCategoryResponse.Payload> ? = HashMap()
    private val UPLOADING_NOTIFICATION_ID = 10
    private val NOTIFICATION_CHANNEL_ID = "com.drarorix.store"
    /**
     * Replaced in onCreate by the instance from ViewModelProvider, which is the one kept across
     * configuration changes.
     */
    private var viewModel: UploadPebbleViewModel = UploadPebbleViewModel()
    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity starts. A cancelled picker, or a result with no data, is ignored.
     */
    private val onActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if(result.resultCode == RESULT_OK && result.data != null){
                isVideoHaveAudioTrack(result?.data!!.data)
            }
        }

    /**
     * Reads METADATA_KEY_HAS_AUDIO and accepts the video only when the value is "yes".
     * setThumbnail runs in both cases, so a rejected pick previews the video accepted earlier, if
     * there is one. If nothing was accepted yet, uri!! throws inside setThumbnail and that
     * exception is only printed.
     */
    private fun isVideoHaveAudioTrack(data: Uri?) {
        data?.let {
            try{
                val retriever = MediaMetadataRetriever()
                val hasAudio = try {
                    // If setDataSource throws, the finally block still releases the retriever, and
                    // the outer catch then skips the preview.
                    retriever.setDataSource(this, data)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
                } finally {
                    retriever.release()
                }
                if(hasAudio == "yes"){
                    uri = data
                    fileName = getFileName(uri!!)
                    Log.d(this.javaClass.simpleName, "onCreate: ${uri}")
                }else{
                    Toast.makeText(
                        this,
                        "This video does not have an audio track.",
                        Toast.LENGTH_LONG
                    ).show()
                }
                try {
                    setThumbnail()
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    private var addPebbleVideo: ConstraintLayout ?= null
    private var pebbleVideoThumbnail : CardView ?= null
    private var categoryDialog: BottomSheetDialog? = null
    private var taggedProductAdapter: TaggedBrandProductsAdapter? = null
    private var taggedInfluencerAdapter: TaggedInfluencerAdapter? = null
    private var saveAsDraftTv: TextView? = null

    /**
     * Re-checks the submit state, swaps the placeholder for the preview card and attaches a new
     * muted ExoPlayer. Any previous player is released first, so repeated picks and onResume calls
     * leave only one player attached.
     */
    private fun setThumbnail() {
        validateInput()
        addPebbleVideo?.visibility = View.GONE
        pebbleVideoThumbnail?.visibility = View.VISIBLE
        playerView?.player?.release()
        val player = SimpleExoPlayer.Builder(this).build()
        playerView?.player = player
        player.setMediaItem(MediaItem.fromUri(uri!!))
        player.prepare()
        player.volume = 0f // Set volume to 0 to mute the video
        // Zoom mode fills the view and crops the video instead of showing letterbox bars.
        playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before bindViews, because findViewById looks views up in it.
        setContentView(com.drarorix.store.R.layout.activity_upload_pebble)
        bindViews()
        // INVISIBLE hides the preview card but still keeps its space in the layout.
        pebbleVideoThumbnail?.visibility = View.INVISIBLE
        addPebbleVideo?.visibility = View.VISIBLE
        viewModel =  ViewModelProvider(this).get(UploadPebbleViewModel::class.java)
        // The result arrives asynchronously. If the category sheet opens before it arrives, the
        // sheet shows no categories.
        loadCategories()
        // The caption is restored here and the video at the end of onCreate; tags are not.
        if(intent.hasExtra("saved_pebble")){
            loadSavedData()
        }
        // Saves a draft with the product brand and catalog ids, only the current user's influencer
        // id and no categories, stores it together with the uri and closes the screen. A missing
        // file name, uri or stored influencer id makes the save fail, and the catch shows a toast.
        saveAsDraftTv?.setOnClickListener{
            try{
                var productBrandIds = ArrayList<String>()
                selectedCatalogIds = ArrayList()
                if(taggedProductAdapter?.dataSet!=null && taggedProductAdapter?.dataSet!!.size>0){
                    for(product in taggedProductAdapter?.dataSet!!){
                        productBrandIds.add(product.brand_info.id)
                        selectedCatalogIds.add(product.id)
                    }
                }
                var influencerIds = listOf(sharedPreference.getData(this, "influencer_id")!!)
                val uploadPebbleRequest = UploadPebbleRequest(
                    file_name = fileName!!,
                    caption = descriptionEt?.text.toString(),
                    influencer_ids = influencerIds,
                    brand_ids = productBrandIds,
                    catalog_ids = selectedCatalogIds,
                    category_id = null
                )
                sharedPreference.savePebbleDraft(this, uploadPebbleRequest, uri!!)
                Toast.makeText(this, "Draft saved.", Toast.LENGTH_SHORT).show()
                finish()
            }catch (e : Exception){
                Toast.makeText(this, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show()
                e.printStackTrace()
            }

        }

        // The placeholder and the preview card both open the same picker, so tapping the preview
        // picks a replacement video.
        addPebbleVideo?.setOnClickListener{
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "video/mp4"
            // The intent type already limits the picker to video/mp4. The extra repeats that type
            // as a single string.
            intent.putExtra(
                Intent.EXTRA_MIME_TYPES, "video/mp4"
            )
            onActivityResultLauncher.launch(intent)

        }

        pebbleVideoThumbnail?.setOnClickListener{
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "video/mp4"
            intent.putExtra(
                Intent.EXTRA_MIME_TYPES, "video/mp4"
            )
            onActivityResultLauncher.launch(intent)

        }

        // Created before the validateInput calls at the end of onCreate, because validateInput
        // reads this adapter's data set with !! once a uri is set.
        selectedCategoryAdapter = SelectedCategoryAdapter(this, ArrayList(), this)
        selectedCategoriesRecyclerView?.adapter = selectedCategoryAdapter

        // Re-checks the submit state on every keystroke, so submit turns on as soon as the caption
        // stops being blank.
        descriptionEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                validateInput()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // Adds "#" to a blank caption, or " #" otherwise, so a new tag never runs into earlier
        // text. For example, "hello" becomes "hello #". setText moves the cursor, so it is put
        // back at the end.
        hashtagTv?.setOnClickListener{
            var text =  descriptionEt?.text.toString()
            if(text.trim().isEmpty())
                descriptionEt?.setText(descriptionEt?.text.toString() + "#")
            else
                descriptionEt?.setText(descriptionEt?.text.toString() + " #")
            descriptionEt?.setSelection(descriptionEt?.text.toString().length)
        }

        // Sets the initial disabled state before any video is loaded.
        validateInput()
        // A video picked on the profile, or the draft's, is checked and shown as if picked here.
        (intent.getStringExtra("uri") ?: intent.getStringExtra("saved_pebble_uri"))?.let { isVideoHaveAudioTrack(Uri.parse(it)) }
    }

    /**
     * Keeps the current map unless the response reports success and has a payload.
     */
    private fun loadCategories() {
        viewModel.getPebbleCategories().observe(this){
            if(it.success){
                if(it.payload != null){
                    pebbleCategories = it.payload!!
                }
            }
        }
    }

    /**
     * Sets the submit button's enabled state and its gray or orange colours. No video disables it.
     * With a video, a blank caption or an empty category set also disables it.
     */
    private fun validateInput() {
        if(uri == null){
            submitBtn?.isEnabled = false
            submitBtn?.setTextColor(ContextCompat.getColor(this, com.drarorix.store.R.color.gray))
            submitBtn?.setBackgroundColor(ContextCompat.getColor(this, com.drarorix.store.R.color.gray_disable))
        }else{
            if(descriptionEt?.text.toString().trim().isEmpty() or selectedCategoryAdapter?.dataSet?.isEmpty()!!){
                submitBtn?.isEnabled = false
                submitBtn?.setTextColor(ContextCompat.getColor(this, com.drarorix.store.R.color.gray))
                submitBtn?.setBackgroundColor(ContextCompat.getColor(this, com.drarorix.store.R.color.gray_disable))
            }else{
                submitBtn?.isEnabled = true
                submitBtn?.setTextColor(ContextCompat.getColor(this, com.drarorix.store.R.color.white))
                submitBtn?.setBackgroundColor(ContextCompat.getColor(this, com.drarorix.store.R.color.orange))
            }
        }
    }

    /**
     * Parses the JSON stored under "saved_pebble_data" into a request. Any parse or read failure
     * shows a toast, and the caption stays empty.
     */
    private fun loadSavedData() {
        try{
            val type: Type? = object : TypeToken<UploadPebbleRequest?>() {}.type
            val savedPebble: UploadPebbleRequest? = Gson().fromJson<UploadPebbleRequest?>(sharedPreference.getData(this, "saved_pebble_data"), type)
            descriptionEt?.setText(savedPebble?.caption)
        }catch (e: Exception){
            Toast.makeText(this, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }

    }

    /**
     * All three tag and category lists scroll horizontally.
     */
    private fun bindViews() {
        playerView = findViewById(com.drarorix.store.R.id.player)
        addProductsLayout = findViewById(com.drarorix.store.R.id.addProductsLayout)
        addInfluencerLayout= findViewById(com.drarorix.store.R.id.addInfluencerLayout)
        descriptionEt = findViewById(com.drarorix.store.R.id.description_et)
        saveAsDraftTv = findViewById(com.drarorix.store.R.id.draft_tv)
        submitBtn = findViewById(com.drarorix.store.R.id.submit_btn)
        hashtagTv = findViewById(com.drarorix.store.R.id.hashtag_tv)
        addPebbleVideo = findViewById(com.drarorix.store.R.id.add_pebble)
        pebbleVideoThumbnail  = findViewById(com.drarorix.store.R.id.thumbnail_iv)
        addProductRecyclerView = findViewById(com.drarorix.store.R.id.productRecyclerView)
        addProductRecyclerView?.layoutManager =  LinearLayoutManager(this, RecyclerView.HORIZONTAL,false)
        selectedCategoriesRecyclerView = findViewById(com.drarorix.store.R.id.selected_categories_rv)
        selectedCategoriesRecyclerView?.layoutManager =  LinearLayoutManager(this, RecyclerView.HORIZONTAL,false)
        addInfluencerRecyclerView = findViewById(com.drarorix.store.R.id.influencerRecyclerView)
        addInfluencerRecyclerView?.layoutManager =  LinearLayoutManager(this, RecyclerView.HORIZONTAL,false)
    }

    /**
     * Rebuilt each time the product screen returns, so the adapter always reflects the latest
     * returned list.
     */
    private fun attachCatalogRecyclerAdapter() {
        taggedProductAdapter = TaggedBrandProductsAdapter(this, selectedCatalogs!!, this)
        addProductRecyclerView?.adapter =taggedProductAdapter
    }

    private fun attachInfluencerRecyclerAdapter() {
        taggedInfluencerAdapter = TaggedInfluencerAdapter(this, selectedInfluencers!!, this)
        addInfluencerRecyclerView?.adapter =taggedInfluencerAdapter
    }


    /**
     * Builds a new bottom sheet each time it is opened. Selected categories live in
     * selectedCategoryAdapter, so they stay across reopenings, and the Done button starts disabled
     * when none are selected.
     */
    private fun inflateCategoryLayout() {
        var categoryBottomSheet = LayoutInflater.from(this).inflate(R.layout.bottomsheet_upload_pebble_select_category, null )

        categoryDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        categoryDialog?.setContentView(categoryBottomSheet)

        val doneBtn = categoryBottomSheet.findViewById<Button>(R.id.done_btn)

        if(selectedCategoryAdapter?.dataSet.isNullOrEmpty()){
            doneBtn.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable))
            doneBtn.setTextColor(ContextCompat.getColor(this, R.color.gray))
            doneBtn.isEnabled = false

        }
        // The unfiltered level-1 list. Search filters from it and restores it.
        var originalList = ArrayList<PebbleCategories>();

        // Set when a level-1 row is opened. Level-2 search filters this list and restores it.
        var originalListLevel2: List<PebbleCategories.Level2Category> = ArrayList()
        val titleTv = categoryBottomSheet.findViewById<TextView>(R.id.titleTv)
        var backBtn = categoryBottomSheet.findViewById<ImageButton>(R.id.back_btn)

        var categoryRecyclerView1 = categoryBottomSheet.findViewById<RecyclerView>(R.id.recycler_view)
        categoryRecyclerView1.layoutManager = LinearLayoutManager(this)
        var categoryRecyclerView2 = categoryBottomSheet.findViewById<RecyclerView>(R.id.recycler_view_2)

        categoryRecyclerView2.layoutManager  = LinearLayoutManager(this)

        // Checking a row adds the category only if it is not already selected, and unchecking
        // removes it only if present, so the selected set never holds duplicates. The Done button
        // is then enabled only while at least one category is selected.
        val level2Adapter =  PebbleLevel2CategoryAdapter(this,
            ArrayList<PebbleCategories.Level2Category>(),
            listener = object : PebbleLevel2CategoryAdapter.OnLevel2SelectedListener {
                override fun onCategoryLevel2Selected(
                    category: PebbleCategories.Level2Category,
                    positon: Int,
                    selectedCategoryId: ArrayList<String>,
                    checked: Boolean
                ) {
                    if(checked){
                        if(!selectedCategoryAdapter?.dataSet!!.contains(category)){
                            selectedCategoryAdapter?.dataSet!!.add(category)
                            selectedCategoryAdapter?.notifyDataSetChanged()
                        }

                    }else{
                        if(selectedCategoryAdapter?.dataSet!!.contains(category)){
                            selectedCategoryAdapter?.dataSet!!.remove(category)
                            selectedCategoryAdapter?.notifyDataSetChanged()
                        }
                    }
                    if(selectedCategoryAdapter?.dataSet.isNullOrEmpty()){
                        doneBtn.setBackgroundColor(ContextCompat.getColor(this@UploadPebbleActivity, R.color.gray_disable))
                        doneBtn.setTextColor(ContextCompat.getColor(this@UploadPebbleActivity, R.color.gray))
                        doneBtn.isEnabled = false
                    }else{
                        doneBtn.setBackgroundColor(ContextCompat.getColor(this@UploadPebbleActivity, R.color.orange))
                        doneBtn.setTextColor(ContextCompat.getColor(this@UploadPebbleActivity, R.color.white))
                        doneBtn.isEnabled = true

                    }
                }
            })

        // Fades the level-1 list out and waits 300 ms so the fade can run. It then shows the back
        // button, sets the parent name as the title, loads the children into the level-2 adapter
        // and fades that list in.
        val level1listener = object : PebbleLevel1CategoryAdapter.OnLevel1SelectedListener{
            override fun onCategoryLevel1Selected(
                category: PebbleCategories,
                positon: Int
            ) {
                AnimationUtil.fadeOutPebbleContent(categoryRecyclerView1, titleTv)
                categoryRecyclerView2.visibility = View.VISIBLE
                Handler(Looper.getMainLooper()).postDelayed({
                    backBtn.visibility = View.VISIBLE
                    titleTv.text = category.name
                    categoryRecyclerView1.visibility = View.GONE
                    level2Adapter.dataSet.clear()
                    if (category.level2 != null) {
                        level2Adapter.dataSet.addAll(category.level2!!)

                    }
                    level2Adapter.notifyDataSetChanged()
                    AnimationUtil.fadeInPebbleContent(categoryRecyclerView2,titleTv)
                    // Saved so that level-2 search and clearing the query work on this parent's
                    // children.
                    originalListLevel2 = category.level2 as ArrayList<PebbleCategories.Level2Category>
                },
                    300)

            }

        }
        level1Adapter = PebbleLevel1CategoryAdapter(this, ArrayList<PebbleCategories>(), level1listener)
        categoryRecyclerView1.adapter = level1Adapter
        categoryRecyclerView2.adapter = level2Adapter


        // For each entry with no ancestors, the loop scans every entry whose ancestors_id contains
        // its id and collects those as children. Parents with no children are left out. For
        // example, {a: no ancestors, b: ancestors [a], c: no ancestors} gives one level-1 row "a"
        // with child "b", and "c" is dropped.
        try{
            if(pebbleCategories!=null){
                val categories = ArrayList<PebbleCategories>()

                for(property in pebbleCategories?.entries!!){
                    if(pebbleCategories!![property.key]?.ancestors_id == null){
                        val data = PebbleCategories(
                            id = pebbleCategories?.get(property.key)?.id.toString(),
                            name = pebbleCategories?.get(property.key)?.name.toString(),
                            level2 = null
                        )
                        val level2Categories = ArrayList<PebbleCategories.Level2Category>()

                        for(subproperty in pebbleCategories?.entries!!){
                            if(subproperty.key != data.id){
                                if(pebbleCategories!![subproperty.key]?.ancestors_id!=null && pebbleCategories!![subproperty.key]?.ancestors_id?.contains(data.id) == true){
                                    // Each child stores its own key and name plus its parent's id
                                    // and name.
                                    val childData = PebbleCategories.Level2Category(subproperty.key, pebbleCategories!![subproperty.key]?.name.toString(), data.id, data.name )
                                    level2Categories.add(childData)
                                }
                            }
                        }
                        data.level2 = level2Categories
                        if(data.level2!!.isNotEmpty()){
                            categories.add(data)
                        }
                    }
                }

                originalList.addAll(categories)
                level1Adapter?.dataSet?.addAll(categories);
                level1Adapter?.notifyDataSetChanged()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

        val editText =  categoryBottomSheet.findViewById<EditText>(R.id.searchEditText)

        // The search box serves both levels. The level-1 list's alpha decides which level is
        // filtered: a non-zero alpha means level 1 is showing.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(categoryRecyclerView1.alpha>0f){
                    // Each query of 3 or more characters filters the full level-1 list.
                    // The full list comes back only when the query is shorter than 3 characters.
                    if(s!!.length>= 3){
                        val filteredList = ArrayList<PebbleCategories>()
                        for(category in originalList){
                            if(category.name.contains(
                                    s.toString(),
                                    true
                                )
                            ){
                                filteredList.add(category)
                            }

                        }
                        Log.d(javaClass.simpleName, "afterTextChanged: ${filteredList}")
                        level1Adapter?.dataSet?.clear()
                        level1Adapter?.dataSet?.addAll(filteredList)
                        level1Adapter?.notifyDataSetChanged()
                    }else{
                        level1Adapter?.dataSet?.clear()
                        level1Adapter?.dataSet?.addAll(originalList)
                        level1Adapter?.notifyDataSetChanged()
                    }
                }else{
                    // The same 3-character rule applies to the children of the opened parent.
                    if(s!!.length>= 3){
                        val filteredList = ArrayList<PebbleCategories.Level2Category>()
                        for(category in originalListLevel2){
                            if(category.name.contains(
                                    s.toString(),
                                    true
                                )
                            ){
                                filteredList.add(category)
                            }
                        }

                        Log.d(javaClass.simpleName, "afterTextChanged: ${filteredList}")
                        level2Adapter.dataSet.clear()
                        level2Adapter.dataSet.addAll(filteredList)
                        level2Adapter.notifyDataSetChanged()
                    }else{
                        level2Adapter.dataSet.clear()
                        level2Adapter.dataSet.addAll(originalListLevel2)
                        level2Adapter.notifyDataSetChanged()
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Goes back to the level-1 list with the same 300 ms fade-out delay and restores the
        // default title.
        backBtn.setOnClickListener{
            AnimationUtil.fadeOutPebbleContent(categoryRecyclerView2,titleTv)
            backBtn.visibility = View.GONE
            Handler(Looper.getMainLooper()).postDelayed({
                titleTv.text = "Choose a category"
                categoryRecyclerView2.visibility =View.GONE
                categoryRecyclerView1.visibility = View.VISIBLE
                AnimationUtil.fadeInPebbleContent(categoryRecyclerView1,titleTv)
            }, 300);
        }

        // The sheet can change the selected categories, so submit is re-checked when it closes.
        categoryDialog?.setOnDismissListener{
            validateInput()
        }

        // Opens fully expanded so the whole list is reachable without dragging the sheet up.
        categoryDialog?.setOnShowListener{
            categoryDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }


        doneBtn.setOnClickListener{
            categoryDialog?.dismiss()
        }
        categoryDialog?.show()
    }

    fun onClickBack(view: View) {
        finish()

    }

    /**
     * Sends the current selection so the search screen can start from it.
     */
    fun onClickAddProduct(view: View) {
        val intent = Intent(this, BrandwiseSearchActivity::class.java)
        intent.putExtra("type","product")
        intent.putExtra("Selected_Products", selectedCatalogs)
        tagProductListener.launch(intent)
    }

    private val tagProductListener =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                Log.d(javaClass.simpleName, "on activity result: ${result.data!!.getSerializableExtra("Selected_Products")}")
                // The returned list replaces the selection wholesale, and the adapter is rebuilt
                // on it.
                selectedCatalogs = result.data!!.getSerializableExtra("Selected_Products") as ArrayList<AddPayload>
                attachCatalogRecyclerAdapter()
                // Shows the tagged list when it has items, and the "add products" prompt when it
                // is empty.
                if (selectedCatalogs!=null && selectedCatalogs!!.isNotEmpty()) {
                    addProductRecyclerView?.visibility = View.VISIBLE
                    addProductsLayout?.visibility = View.GONE
                } else {
                    addProductsLayout?.visibility = View.VISIBLE
                    addProductRecyclerView?.visibility = View.GONE
                }
            }
        }

    /**
     * Checks the caption and categories, gathers category, brand, catalog and influencer ids, and
     * sends the request through the view model. The current user's id is inserted at index 0, so
     * tagged [x, y] becomes [me, x, y]. Any exception while building the request shows a generic
     * toast.
     */
    fun onClickSubmit(view: View){
        var categoryIds: ArrayList<String>  = ArrayList()
        if(descriptionEt?.text.toString().isEmpty()){
            descriptionEt?.error = "Please add a description for your pebble."
            return
        }
        // This check is skipped when the adapter or its data set is null. In that case the loop
        // below throws outside the try.
        if(selectedCategoryAdapter?.dataSet!=null && selectedCategoryAdapter?.dataSet!!.isEmpty()){
            Toast.makeText(
                this,
                "Please select a valid category for your pebble",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        for(category in selectedCategoryAdapter?.dataSet!!){
            categoryIds.add(category.id)
        }
        try{
            var productBrandIds = ArrayList<String>()
            selectedCatalogIds = ArrayList()
            if(taggedProductAdapter?.dataSet!=null && taggedProductAdapter?.dataSet!!.size>0){
                for(product in taggedProductAdapter?.dataSet!!){
                    productBrandIds.add(product.brand_info.id)
                    selectedCatalogIds.add(product.id)
                }
            }
            var influencerIds =  ArrayList<String>()

            if(taggedInfluencerAdapter?.dataSet!=null && taggedInfluencerAdapter?.dataSet!!.isNotEmpty()){
                for(influencer in taggedInfluencerAdapter?.dataSet!!){
                    influencerIds.add(influencer.id)
                }
            }
            influencerIds.add(0, sharedPreference.getData(this, "influencer_id")!!)

            var token = sharedPreference.getToken(this)

            val uploadPebbleRequest = UploadPebbleRequest(
                file_name = fileName!!,
                caption = descriptionEt?.text.toString(),
                influencer_ids = influencerIds,
                brand_ids = productBrandIds.toList(),
                catalog_ids = selectedCatalogIds.toList(),
                category_id = categoryIds


            )
            Log.d("UploadPebble", "onClickSubmit: ${sharedPreference.getData(this, "influencer_id")}")
            Log.d("UploadPebble", "onClickSubmit: ${influencerIds}")
            // On success, the upload token and the video uri are returned to the caller with
            // RESULT_OK. On failure, the server's error text is shown.
            viewModel.uploadPebbleRequest(token!!, uploadPebbleRequest).observe(this){
                if(it.success && it.payload!=null){
                    // Clears the stored draft video so it is not offered again after a successful
                    // upload.
                    sharedPreference.setData(this, "saved_pebble_uri", null)
                    var intent = Intent()
                    intent.putExtra("payload", it.payload!!.token)
                    intent.putExtra("uri", uri)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }else{
                    Toast.makeText(
                        this,
                        it.error,
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.d(this.javaClass.simpleName, "onClickSubmit: ${it.error}")
                }

            }

        }catch (e: Exception){
            Toast.makeText(
                this,
                "Something went wrong. Please try again later",
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
        }
    }

    /**
     * Shows a non-cancellable dialog sized to 90% of the screen in each direction, so a 1080-pixel
     * width gives 972 pixels. It also fades in the dimming view behind the dialog. Continue closes
     * both the dialog and the activity.
     */
    private fun displayPebbleUploadingDialog() {
       try {
           val uploadingDialog = Dialog(this, com.drarorix.store.R.style.Theme_Hypdstoreappv2);
           uploadingDialog.setContentView(com.drarorix.store.R.layout.dialog_pebble_uploading)
           uploadingDialog.setCancelable(false);
           findViewById<View>(R.id.visibility_view).visibility = View.VISIBLE
           AnimationUtil.fadeInPebbleContent(findViewById<View>(R.id.visibility_view))
           val displayMetrics = resources.displayMetrics
           val width = (displayMetrics.widthPixels * 0.9).toInt()
           val height = (displayMetrics.heightPixels * 0.9).toInt()
           uploadingDialog.window!!.setLayout(width, height);
           uploadingDialog.window!!.setBackgroundDrawable(
               ContextCompat.getDrawable(
                   this,
                   android.R.color.transparent
               )
           );

           val continueBtn = uploadingDialog.findViewById<Button>(R.id.continue_btn)
           continueBtn.setOnClickListener {
               uploadingDialog.dismiss()

               finish();
           }
           uploadingDialog.show()

       }catch (e: Exception){
           e.printStackTrace()
       }
    }

    fun onClickChooseCategory(view: View) {
        inflateCategoryLayout()
    }

    /**
     * For content uris, reads DISPLAY_NAME from the resolver. If that query throws, the method
     * returns null without trying the path. Otherwise it falls back to the last path segment, so
     * "/movies/clip.mp4" gives "clip.mp4".
     */
    fun getFileName(uri: Uri): String? {
        var result: String? = null
        try {
        if (uri.scheme.equals("content")) {
            val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
            cursor.use { cursor ->
                if (cursor!=null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
        }
        }catch (e: Exception){
            return null
        }
        try {
        if (result == null) {
            result = uri.path
            val lastSlash = result!!.lastIndexOf('/')
            if (lastSlash != -1) {
                result = result!!.substring(lastSlash + 1)
            }
        }
        }catch (e: Exception){

        }
        return result
    }

    /**
     * Removes by position, then re-checks submit, because removing the last category disables it.
     */
    override fun onCategoryRemoved(
        category: PebbleCategories.Level2Category,
        positon: Int,
        itemView: View
    ) {
        selectedCategoryAdapter?.dataSet?.removeAt(positon)
        validateInput()
        selectedCategoryAdapter?.notifyDataSetChanged()
    }

    private var addInfluencerRecyclerView: RecyclerView? = null
    private var addProductRecyclerView: RecyclerView? = null
    private var selectedCategoriesRecyclerView: RecyclerView? = null
    /**
     * Stays null until the influencer screen first returns a list.
     */
    private var selectedInfluencers: ArrayList<GetSearchResultResponse.Influencer>? = null

    fun onClickAddInfluencer(view: View) {
        val intent = Intent(this, TagProductsInfluencersActivity::class.java)
        intent.putExtra("type","influencer")
        // An empty or missing selection is not sent, so the influencer screen starts with nothing
        // selected.
        if (selectedInfluencers!=null && selectedInfluencers!!.isNotEmpty()) {
            intent.putExtra("influencers", selectedInfluencers)
        }
        tagInfluencerListener.launch(intent)
    }

    private val tagInfluencerListener =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // The returned list replaces the current selection and the adapter is rebuilt on
                // it, in the same way as for products.
                selectedInfluencers =
                    result.data!!.getSerializableExtra("influencers") as ArrayList<GetSearchResultResponse.Influencer>
                attachInfluencerRecyclerAdapter()
                if (selectedInfluencers!=null && selectedInfluencers!!.isNotEmpty()) {
                    addInfluencerRecyclerView?.visibility = View.VISIBLE
                    addInfluencerLayout?.visibility = View.GONE
                } else {
                    addInfluencerLayout?.visibility = View.VISIBLE
                    addInfluencerRecyclerView?.visibility = View.GONE
                }
            }
        }

    override fun onClickProduct() {
    }

    /**
     * Deleting the last influencer brings back the "add influencer" prompt.
     */
    override fun onClickDelete(
        item: GetSearchResultResponse.Influencer,
        position: Int,
        itemView: View
    ) {
        selectedInfluencers?.remove(item)
        taggedInfluencerAdapter?.notifyDataSetChanged()

        if (selectedInfluencers?.isEmpty() == true) {
            addInfluencerLayout?.visibility = View.VISIBLE
            addInfluencerRecyclerView?.visibility = View.GONE
        }
    }

    /**
     * The player is released whenever the activity is no longer visible. onResume builds a new one
     * through setThumbnail.
     */
    override fun onStop() {
        super.onStop()
        playerView?.player?.stop()
        playerView?.player?.release()
    }


    /**
     * Rebuilds the preview released in onStop and hides the soft keyboard if a view still has
     * focus.
     */
    override fun onResume() {
        super.onResume()
        if(uri != null) setThumbnail()
        var view  = this.currentFocus
        if(view !=null) (this.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Removes the product from the shared selection. Deleting the last one brings back the "add
     * products" prompt.
     */
    override fun onClickDelete(item: AddPayload, position: Int, itemView: View) {
        selectedCatalogs?.remove(item)
        taggedProductAdapter?.notifyDataSetChanged()

        if (selectedCatalogs?.isEmpty() == true) {
            addProductsLayout?.visibility = View.VISIBLE
            addProductRecyclerView?.visibility = View.GONE
        }
    }

}
