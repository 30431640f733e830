/*
 * Shows the profile of an influencer or a brand, chosen by the "type" intent extra, and lets the
 * user follow it, share a link to it and browse its content in a bottom sheet. onCreate reads the
 * intent, binds views and asks the view model for the profile by id or, failing that, by user
 * name. The matching render method fills the header, wires the follow button and then calls
 * setUpBottomSheet, which builds the tab fragments from the resolved id. The tab-strip highlight
 * follows the ViewPager2 page through a page-change callback and through the onClick* handlers,
 * which also expand the sheet. isFollowed holds the follow state; successful requests change it
 * and back navigation returns it to the caller, while the token is re-read in onResume so a login
 * made from the login sheet counts on return.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.GetBrandInfoResponse
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerInfoResponse
import com.drarorix.store.ui.activities.WebViewActivity
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.adapters.InfluencerBrandViewPagerAdapter
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.CollectionFragment
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.PostFragment
import com.drarorix.store.ui.activities.infuencerBrandProfile.fragments.ProductsFragment
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.sharedPreference
import java.net.URLEncoder

/**
 * Expects the "type" extra to be "influencer" or "brand", plus "id" or "user_name" to find the
 * profile; "is_followed_by_user" only pre-sets the follow label.
 */
class InfluencerBrandProfileActivity : AppCompatActivity() {

    private var headerNameTv: TextView? = null
    private var textViewDescription: TextView? = null
    private var textViewCountFollowing: TextView? = null
    private var textViewCountFollower: TextView? = null
    private var textViewSocialFacebook: ImageView? = null
    private var textViewSocialYoutube: ImageView? = null
    private var textViewSocialTwitter: ImageView? = null
    private var textViewSocialInstagram: ImageView? = null
    private var imageViewProfilePic: ImageView? = null
    private var textViewFollowOption: TextView? = null
    private var textViewLink: TextView? = null
    private var textViewNameToolbar: TextView? = null

    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity and survives
     * configuration changes; every network call on this screen goes through it.
     */
    private var viewModel: InfluencerBrandViewModel? = null

    /**
     * Comes from the "id" extra; when that is absent it is filled from the loaded payload.
     * setUpBottomSheet and the follow requests dereference it with !!, so it must be set before
     * either runs.
     */
    private var id: String? = null
    /**
     * Starts as the "user_name" extra, which is the fallback lookup key, then is replaced by the
     * payload's username, so share links use the value the server returned.
     */
    private var userName: String? = null
    /**
     * Set only by renderBrandInfo; it becomes the title query value of a brand share link, or an
     * empty string while still null.
     */
    private var brandName: String? = null
    /**
     * Selects the lookup path, the tab list and the tab index mapping; any value other than
     * "influencer" or "brand" loads nothing and builds no tabs.
     */
    private var type: String? = null
    private var isCreatorStore = false
    private var contentViewPager: ViewPager2? = null
    private var contentBottomSheet: ConstraintLayout? = null
    /**
     * Controls the content sheet found in bindViews; the onClick* handlers expand it and its slide
     * offset drives the toolbar fade.
     */
    private var contentSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    private var pebbleUnderLine: View? = null
    private var productUnderLine: View? = null
    private var collectionUnderLine: View? = null
    private var textViewCollections: TextView? = null
    private var textViewProducts: TextView? = null
    private var textViewPebbles: TextView? = null
    /**
     * Set from the payload's is_followed_by_user, then flipped only by successful follow or
     * unfollow responses; the "is_followed_by_user" intent extra does not touch it.
     */
    private var isFollowed: Boolean = false
    private var imageViewShare: ImageView? = null

    companion object {
        /**
         * Process-wide mutable value shared by every instance; setUpBottomSheet overwrites it each
         * time the tabs are built.
         */
        var Activitytype: String = ""
    }

    /**
     * Null means the user is not logged in. Follow taps then open the login sheet instead of
     * sending a request.
     */
    private var token :String? = null
    private var source: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_influencer_brand_profile)

        id = intent.getStringExtra("id")
        userName = intent.getStringExtra("user_name")
        isCreatorStore = intent.getBooleanExtra("creatorStore", false)
        type = intent.getStringExtra("type")
        token = sharedPreference.getToken(this)
        source = intent.getStringExtra("source")

        Log.d(this::class.java.simpleName, "onCreate: Influencer Id $id $userName")
        // ViewModelProvider returns the same instance across recreation of this activity, so
        // observers added later attach to the same view model.
        viewModel = ViewModelProvider(this).get(InfluencerBrandViewModel::class.java)

        // Views must be bound before loading starts because the render methods and the share
        // listener write straight into these fields.
        bindViews()

        // For brands the Collections label and underline are hidden, which matches the two-page
        // list that setUpBottomSheet builds for that type.
        if (type == "influencer") {
            getInfluencerInfo()
        } else if (type == "brand") {
            getBrandInfo()
            collectionUnderLine?.visibility = View.GONE
            textViewCollections?.visibility = View.GONE
        }

        // Shares a link to this profile
        imageViewShare?.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            // Uses the header text at tap time, so before the profile loads the message carries
            // whatever text the layout holds.
            var shareBody =
                "Checkout ${headerNameTv?.text} on ShopApp.\n https://www.shopapp.example"
            if (type == "influencer") {
                shareBody = "$shareBody/$userName"
            } else if (type == "brand") {
                // The brand link path begins with the username stored under "creator_username",
                // which renderInfluencerInfo writes, so a brand link is nested under that
                // creator's name rather than anything loaded on this screen.
                val creatorUserName = sharedPreference.getJourneyData(this, "creator_username")
                // URLEncoder applies form encoding, so "acme co" becomes "acme+co"; a null user or
                // brand name is encoded as an empty string.
                val encodedUserName = URLEncoder.encode(userName?.trim() ?: "", "UTF-8")
                val encodedBrandName = URLEncoder.encode(brandName?.trim() ?: "", "UTF-8")
                shareBody = "$shareBody/${creatorUserName}/brand/${encodedUserName}?title=${encodedBrandName}"
            }
            // A brand link already carries ?title=, so origin is joined with "&". For example,
            // base/abc becomes base/abc?origin=android, while base/c/brand/acme+co?title=Acme+Co
            // becomes base/c/brand/acme+co?title=Acme+Co&origin=android.
            val shareTextAble = "${shareBody}${if (type == "brand") "&" else "?"}origin=android"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ShopApp")
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextAble)
            // The chooser lets the user pick the target app; the subject and text extras are read
            // by whichever app receives the ACTION_SEND.
            startActivity(Intent.createChooser(shareIntent, "Share via"))
        }
    }

    /**
     * Looks up by id when one was passed, otherwise by user name. When both are null no request is
     * made, so the header stays as laid out and no tabs are created.
     */
    private fun getInfluencerInfo() {
        sharedPreference.getData(this, "id")
        val id = id
        if (id != null) {
            // Each value emitted by the returned observable re-runs renderInfluencerInfo while
            // this activity is at least started.
            viewModel?.getInfluencerInfo(id, token)
                ?.observe(this@InfluencerBrandProfileActivity) { response: GetInfluencerInfoResponse ->
                    renderInfluencerInfo(response)
                }
        } else {
            userName?.let { username ->
                viewModel?.getInfluencerInfoByUserName(username, token)
                    ?.observe(this@InfluencerBrandProfileActivity) { response ->
                        renderInfluencerInfo(response)
                    }
            }
        }
    }

    /**
     * Does nothing unless success is true and the payload is non-null, so a failed load leaves the
     * header and tabs unbuilt. Otherwise it fills the header, stores the creator's username and id
     * as journey data, shows the first external link and any social icons, wires the follow button
     * and finally builds the tabs.
     */
    private fun renderInfluencerInfo(response: GetInfluencerInfoResponse) {
        val influencerInfo = response.payload
        if (response.success && influencerInfo != null) {
            headerNameTv?.text = influencerInfo.name
            textViewNameToolbar?.text = influencerInfo.name
            textViewDescription?.text = influencerInfo.bio
            userName = influencerInfo.username
            // The id from the intent wins when present; a profile opened by user name takes the
            // payload id, which setUpBottomSheet and the follow requests need as a non-null value.
            id = id ?: influencerInfo.id
            // The share listener reads "creator_username" back when building brand links; the
            // payload id is stored even when the intent supplied an id.
            sharedPreference.setJourneyData(this@InfluencerBrandProfileActivity,"creator_username",userName)
            sharedPreference.setJourneyData(this@InfluencerBrandProfileActivity,"creator_id",influencerInfo.id)
            // Hidden first, then shown again only when external_links has at least one entry; only
            // link[0] is displayed and opened.
            textViewLink?.visibility = View.GONE
            Glide.with(this).load(influencerInfo.profile_image.src).into(imageViewProfilePic!!)
            textViewCountFollower?.text = influencerInfo.followers_count.toString()
            val link: List<String>? = influencerInfo.external_links
            if (link != null && link.isNotEmpty()) {
                // Built once when the profile renders and reused on every tap, always with the
                // first link as its "url" extra.
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", link[0])
                textViewLink?.text = link[0]
                textViewLink?.visibility = View.VISIBLE
                textViewLink?.setOnClickListener { startActivity(intent) }
            }
            val social = influencerInfo.social_account
            if (social != null) {
                // One WebViewActivity intent is shared by all four icons. Each listener overwrites
                // "url" just before starting it, so the tapped icon's URL is the one sent even
                // after another icon was tapped.
                val intent = Intent(this, WebViewActivity::class.java)
                if (social.instagram != null) {
                    textViewSocialInstagram?.isClickable = true
                    // The shared tv_social heading appears whenever at least one account exists;
                    // it is not hidden again here when none do.
                    findViewById<TextView>(R.id.tv_social).visibility = View.VISIBLE
                    textViewSocialInstagram?.visibility = View.VISIBLE
                    textViewSocialInstagram?.setOnClickListener {
                        intent.putExtra("url", social.instagram!!.url)
                        startActivity(intent)
                    }
                }
                if (social.facebook != null) {
                    textViewSocialFacebook?.isClickable = true
                    textViewSocialFacebook?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_social).visibility = View.VISIBLE
                    textViewSocialFacebook?.setOnClickListener {
                        intent.putExtra("url", social.facebook!!.url)
                        startActivity(intent)
                    }
                }
                if (social.twitter != null) {
                    textViewSocialTwitter?.isClickable = true
                    textViewSocialTwitter?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_social).visibility = View.VISIBLE
                    textViewSocialTwitter?.setOnClickListener {
                        intent.putExtra("url", social.twitter!!.url)
                        startActivity(intent)
                    }
                }
                if (social.youtube != null) {
                    textViewSocialYoutube?.isClickable = true
                    textViewSocialYoutube?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_social).visibility = View.VISIBLE
                    textViewSocialYoutube?.setOnClickListener {
                        intent.putExtra("url", social.youtube!!.url)
                        startActivity(intent)
                    }
                }
            }
            // Icons without a linked account stay non-clickable and are hidden
            if (!textViewSocialFacebook!!.isClickable) {
                textViewSocialFacebook?.visibility = View.GONE
            }
            if (!textViewSocialYoutube!!.isClickable) {
                textViewSocialYoutube?.visibility = View.GONE
            }
            if (!textViewSocialInstagram!!.isClickable) {
                textViewSocialInstagram?.visibility = View.GONE
            }
            if (!textViewSocialTwitter!!.isClickable) {
                textViewSocialTwitter?.visibility = View.GONE
            }

            // A null flag and false both leave the label at "Follow"; only true shows "Following".
            if (influencerInfo.is_followed_by_user != null) {
                Log.d(
                    "InfluencerBrand",
                    "getInfluencerInfoWithToken: ${influencerInfo.is_followed_by_user}"
                )
                if (influencerInfo.is_followed_by_user == true) {
                    textViewFollowOption?.text = "Following"
                } else {
                    textViewFollowOption?.text = "Follow"
                }
            } else {
                textViewFollowOption?.text = "Follow"
            }
            // null counts as not followed; this is the value handed back if the user leaves
            // without tapping follow.
            isFollowed = influencerInfo.is_followed_by_user == true

            // Chooses follow or unfollow from the label text, not from isFollowed, so the two must
            // be changed together. The customer id is read from preferences at tap time, and when
            // it is null no request is sent. The token is also read at tap time, so a login picked
            // up in onResume applies to the next tap.
            textViewFollowOption?.setOnClickListener {
                val customerId = sharedPreference.getData(this, "id")
                if (token != null) {
                    if (textViewFollowOption?.text == "Follow") {
                        customerId?.let {
                            val requestBody = PostFollowRequest(customerId, id!!)
                            // Observed with this activity as lifecycle owner; the label and
                            // isFollowed change only when the response reports success, and a
                            // failure leaves both as they were.
                            viewModel?.followInfluencer(token!!, requestBody)!!.observe(this) {
                                if (it.success) {
                                    // isFollowed starts from the loaded profile and changes after a
                                    // successful follow or unfollow on this screen. It is the value
                                    // handed back to the caller when this screen finishes.
                                    isFollowed = true
                                    textViewFollowOption?.text = "Following"
                                } else {
                                    Toast.makeText(
                                        this,
                                        "Something went wrong. Try again",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    } else {
                        customerId?.let {
                            val requestBody = PostFollowRequest(customerId, id!!)
                            // Same request body as follow, sent to the unfollow call; success
                            // turns the label back to "Follow" and clears isFollowed.
                            viewModel?.unfollowInfluencer(token!!, requestBody)!!.observe(this) {
                                if (it.success) {
                                    isFollowed = false
                                    textViewFollowOption?.text = "Follow"
                                } else {
                                    Toast.makeText(
                                        this,
                                        "Something went wrong. Try again",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    }
                } else {
                    displayLoginBottomSheet()
                }
            }
            // Runs last because the fragments it creates need the id resolved above.
            setUpBottomSheet()
        }
    }

    /**
     * Same id-then-user-name order as getInfluencerInfo; with neither value present nothing loads.
     */
    private fun getBrandInfo() {
        sharedPreference.getData(this, "id")
        val id = id
        if (id != null) {
            viewModel?.getBrandInfoResponse(id, token)
                ?.observe(this@InfluencerBrandProfileActivity) { response: GetBrandInfoResponse ->
                    renderBrandInfo(response)
                }
        } else {
            userName?.let { username ->
                viewModel?.getBrandInfoByUserName(username, token)
                    ?.observe(this@InfluencerBrandProfileActivity) { response ->
                        renderBrandInfo(response)
                    }
            }
        }
    }

    /**
     * Follows the influencer pattern but shows the cover image, sets brandName for share links,
     * sets the bio only when it is non-null, writes no journey data and uses the brand follow
     * calls. Here is_followed_by_user is used directly as a Boolean condition.
     */
    private fun renderBrandInfo(response: GetBrandInfoResponse) {
        val influencerInfo = response.payload
        if (response.success && influencerInfo != null) {
            headerNameTv?.text = influencerInfo.name
            textViewNameToolbar?.text = influencerInfo.name
            userName = influencerInfo.username
            brandName = influencerInfo.name
            // As with influencers, an id passed in the intent is kept; a lookup by user name takes
            // the payload id so the tabs and follow requests have one.
            id = id ?: influencerInfo.id
            if (influencerInfo.bio != null) {
                textViewDescription?.text = influencerInfo.bio.toString()
            }
            Glide.with(this).load(influencerInfo.cover_img.src).into(imageViewProfilePic!!)
            textViewCountFollower?.text = influencerInfo.followers_count.toString()
            // Unlike the influencer path, the link view is not hidden here; it shows the website's
            // string form.
            textViewLink?.text = influencerInfo.website.toString()
            Log.d(
                "InfluencerBrand",
                "getInfluencerInfoWithToken: ${influencerInfo.is_followed_by_user}"
            )
            if (influencerInfo.is_followed_by_user) {
                textViewFollowOption?.text = "Following"
            } else {
                textViewFollowOption?.text = "Follow"
            }
            isFollowed = influencerInfo.is_followed_by_user
            // The label text decides between followBrand and unfollowBrand; a null customer id
            // sends nothing, and a null token opens the login sheet.
            textViewFollowOption?.setOnClickListener {
                val customerId = sharedPreference.getData(this, "id")
                if (token != null) {
                    if (textViewFollowOption?.text == "Follow") {
                        customerId?.let {
                            val requestBody = PostFollowRequest(customerId, id!!)
                            // Success sets isFollowed and the label together; any other response
                            // only shows a toast.
                            viewModel?.followBrand(token!!, requestBody)!!.observe(this) {
                                if (it.success) {
                                    isFollowed = true
                                    textViewFollowOption?.text = "Following"
                                } else {
                                    Toast.makeText(
                                        this,
                                        "Something went wrong. Try again",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    } else {
                        customerId?.let {
                            val requestBody = PostFollowRequest(customerId, id!!)
                            // The unfollow response reverses both isFollowed and the label only on
                            // success.
                            viewModel?.unfollowBrand(token!!, requestBody)!!.observe(this) {
                                if (it.success) {
                                    isFollowed = false
                                    textViewFollowOption?.text = "Follow"
                                } else {
                                    Toast.makeText(
                                        this,
                                        "Something went wrong. Try again",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    }
                } else {
                    displayLoginBottomSheet()
                }
            }
            // Built only after a successful brand response, using the resolved id.
            setUpBottomSheet()
        }
    }

    /**
     * The order of fragments defines the page indexes used by registerViewPagerCallback and the
     * onClick* handlers: an influencer gets 0 Collections, 1 Products, 2 Posts, and a brand gets 0
     * Products, 1 Posts. Requires id and type to be non-null, which the render methods ensure
     * before calling it.
     */
    private fun setUpBottomSheet() {
        Activitytype = "BrandProfileActivity"
        val tabFragments = mutableListOf<Fragment>()
        if (type != "brand") {
            tabFragments.add(CollectionFragment.newInstance(id!!, type!!))
            tabFragments.add(ProductsFragment.newInstance(id!!, type!!))
            tabFragments.add(PostFragment.newInstance(id!!, type!!))
        } else {
            tabFragments.add(ProductsFragment.newInstance(id!!, type!!))
            tabFragments.add(PostFragment.newInstance(id!!, type!!))
        }
        val viewPagerAdapter = InfluencerBrandViewPagerAdapter(this, tabFragments)
        // The adapter receives the fragment list; the fragments themselves load their content from
        // the id and type passed to newInstance.
        contentViewPager?.adapter = viewPagerAdapter
        contentViewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        registerViewPagerCallback()
        setupBottomSheetCallback()
    }

    private fun setupBottomSheetCallback() {
        // BottomSheetBehavior reports slideOffset from 0 when collapsed to 1 when expanded, and
        // negative values toward hidden. At 0.1 or below the toolbar name and tint overlay fade
        // out; above it they fade in. This runs on every slide event, so the fade helpers are
        // called repeatedly during a drag.
        contentSheetBehavior?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (slideOffset <= 0.1) {
                    val viewsToAnimate =
                        arrayOf<View>(textViewNameToolbar!!, findViewById(R.id.tint_overlay_view))
                    AnimationUtil.fadeOutPebbleContent(viewsToAnimate)
                } else {
                    val viewsToAnimate =
                        arrayOf<View>(textViewNameToolbar!!, findViewById(R.id.tint_overlay_view))
                    AnimationUtil.fadeInPebbleContent(viewsToAnimate)
                }
            }

            // Must be implemented because BottomSheetCallback declares it abstract; state changes
            // need no handling since onSlide already drives the fade.
            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }
        })
    }

    private fun registerViewPagerCallback() {
        // Keeps the tab highlight in step when the user swipes pages; the active tab is black and
        // the others light_gray.
        contentViewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    // Page 0 is Products for a brand and Collections for an influencer, which
                    // matches the order in setUpBottomSheet.
                    0 -> {
                        if (type == "brand") {
                            textViewProducts?.setTextColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.black
                                )
                            )
                            productUnderLine?.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.black
                                )
                            )
                        } else {
                            textViewCollections?.setTextColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.black
                                )
                            )
                            collectionUnderLine?.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.black
                                )
                            )

                            textViewProducts?.setTextColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.light_gray
                                )
                            )
                            productUnderLine?.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.light_gray
                                )
                            )

                        }
                        textViewPebbles?.setTextColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.light_gray
                            )
                        )
                        pebbleUnderLine?.setBackgroundColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.light_gray
                            )
                        )
                    }
                    // Page 1 is Posts for a brand and Products for an influencer.
                    1 -> {
                        if (type == "brand") {
                            textViewPebbles?.setTextColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.black
                                )
                            )
                            pebbleUnderLine?.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.black
                                )
                            )
                            textViewProducts?.setTextColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.light_gray
                                )
                            )

                            productUnderLine?.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.light_gray
                                )
                            )


                        } else {
                            textViewPebbles?.setTextColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.light_gray
                                )
                            )
                            pebbleUnderLine?.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.light_gray
                                )
                            )
                            textViewProducts?.setTextColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.black
                                )
                            )
                            productUnderLine?.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@InfluencerBrandProfileActivity,
                                    R.color.black
                                )
                            )
                        }


                        // Collections is greyed on page 1 for both types; for brands its label is
                        // hidden anyway.
                        textViewCollections?.setTextColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.light_gray
                            )
                        )
                        collectionUnderLine?.setBackgroundColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.light_gray
                            )
                        )

                    }
                    // Only an influencer has a third page, Posts, so this branch does not depend
                    // on type.
                    2 -> {
                        textViewCollections?.setTextColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.light_gray
                            )
                        )
                        collectionUnderLine?.setBackgroundColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.light_gray
                            )
                        )
                        textViewProducts?.setTextColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.light_gray
                            )
                        )
                        productUnderLine?.setBackgroundColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.light_gray
                            )
                        )
                        textViewPebbles?.setTextColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.black
                            )
                        )
                        pebbleUnderLine?.setBackgroundColor(
                            ContextCompat.getColor(
                                this@InfluencerBrandProfileActivity,
                                R.color.black
                            )
                        )
                    }
                }
            }
        })
    }

    /**
     * Reuses the bottomsheet_quit layout and relabels its title and two buttons. Cancel dismisses
     * the sheet, while the login button starts SignUpSignInActivity without dismissing it. The new
     * token is picked up in onResume when the user comes back.
     */
    private fun displayLoginBottomSheet() {
        val builder = BottomSheetDialog(this@InfluencerBrandProfileActivity, R.style.BottomSheetDialogTheme)
        val bottomSheetView: View = LayoutInflater.from(this)
            .inflate(R.layout.bottomsheet_quit, null)
        val textViewTitle = bottomSheetView.findViewById<TextView>(R.id.title_tv)
        val textViewCancel = bottomSheetView.findViewById<TextView>(R.id.no_tv)
        val textViewLogin = bottomSheetView.findViewById<TextView>(R.id.yes_tv)
        textViewTitle.text = "You need to be logged in to use this feature."
        textViewCancel.text = "Cancel"
        textViewLogin.text = "I want to login"
        textViewCancel.setOnClickListener { builder.dismiss() }
        textViewLogin.setOnClickListener {
            val intent = Intent(this@InfluencerBrandProfileActivity, SignUpSignInActivity::class.java)
            startActivity(intent)
        }
        builder.setContentView(bottomSheetView)
        builder.show()
    }

    /**
     * Also reads the optional "is_followed_by_user" extra so the follow label is right before the
     * network response arrives.
     */
    private fun bindViews() {
        headerNameTv = findViewById<TextView>(R.id.textViewName1)
        textViewDescription = findViewById<TextView>(R.id.textViewDescription)
        textViewCountFollowing = findViewById<TextView>(R.id.textViewCountFollowing)
        textViewCountFollower = findViewById<TextView>(R.id.textViewCountFollower)
        textViewSocialFacebook = findViewById<ImageView>(R.id.textViewSocialFacebook)
        textViewSocialTwitter = findViewById(R.id.textViewSocialTwitter)
        textViewSocialYoutube = findViewById(R.id.textViewSocialYoutube)
        textViewSocialInstagram = findViewById(R.id.textViewSocialInstagram)
        imageViewProfilePic = findViewById(R.id.imageViewProfilePic)
        textViewFollowOption = findViewById(R.id.textViewFollowOption)
        textViewLink = findViewById(R.id.textViewLink)
        textViewNameToolbar = findViewById(R.id.textViewNameToolbar)
        pebbleUnderLine = findViewById(R.id.pebbles_under_line)
        productUnderLine = findViewById(R.id.product_under_line)
        collectionUnderLine = findViewById(R.id.collections_under_line)
        imageViewShare = findViewById(R.id.imageViewShare)
        contentBottomSheet = findViewById(R.id.content_bottom_sheet)
        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's layout params
        // carry a BottomSheetBehavior, so the layout must place content_bottom_sheet in a
        // CoordinatorLayout with that behavior.
        contentSheetBehavior = BottomSheetBehavior.from(contentBottomSheet!!)
        contentViewPager = findViewById<ViewPager2>(R.id.contentViewPager)
        // The tab labels are looked up inside the sheet, so they must be children of
        // content_bottom_sheet.
        textViewCollections = contentBottomSheet?.findViewById(R.id.textViewCollections)
        textViewProducts = contentBottomSheet?.findViewById(R.id.textViewProducts)
        textViewPebbles = contentBottomSheet?.findViewById(R.id.tv_pebbles)
        // This changes only the label; isFollowed keeps its default until a render method sets it,
        // and the render methods overwrite the label anyway.
        if (intent.hasExtra("is_followed_by_user")) {
            if (intent.getBooleanExtra("is_followed_by_user", false)) {
                textViewFollowOption?.text = "Following"
            }
        }
    }

    /**
     * Same result as onBackPressed: RESULT_OK with the current isFollowed under "isFollowed", so a
     * caller that started this screen for a result gets the latest follow state.
     */
    fun onClickBack(view: View) {
        val intent = Intent()
        intent.putExtra("isFollowed", isFollowed)
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    /**
     * Sets the result and finishes without calling super, so leaving through system back always
     * delivers the "isFollowed" extra.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("isFollowed", isFollowed)
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    /**
     * Re-reads the token every time the screen resumes, for example after returning from
     * SignUpSignInActivity, because the follow listeners check this field at tap time.
     */
    override fun onResume() {
        super.onResume()
        token = sharedPreference.getToken(this)
    }

    /**
     * Opens the cart on top of this screen; this screen stays in the back stack.
     */
    fun onClickBag(view: View) {
        val intent = Intent(this, CartActivity::class.java)
        startActivity(intent)
    }

    /**
     * Expands the sheet and moves to page 0, which is Collections only for influencers. Inactive
     * tabs are set to gray here. If the page actually changes, onPageSelected then runs and
     * repaints them light_gray, so the final shade depends on whether the page moved.
     */
    fun onClickCollections(view: View) {
        textViewCollections?.setTextColor(ContextCompat.getColor(this@InfluencerBrandProfileActivity, R.color.black))
        collectionUnderLine?.setBackgroundColor(
            ContextCompat.getColor(
                this@InfluencerBrandProfileActivity,
                R.color.black
            )
        )
        textViewProducts?.setTextColor(
            ContextCompat.getColor(
                this@InfluencerBrandProfileActivity,
                R.color.gray
            )
        )
        productUnderLine?.setBackgroundColor(
            ContextCompat.getColor(
                this@InfluencerBrandProfileActivity,
                R.color.gray
            )
        )
        textViewPebbles?.setTextColor(ContextCompat.getColor(this@InfluencerBrandProfileActivity, R.color.gray))
        pebbleUnderLine?.setBackgroundColor(ContextCompat.getColor(this@InfluencerBrandProfileActivity, R.color.gray))
        contentSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        contentViewPager?.currentItem = 0
    }

    /**
     * Highlights Products and picks its index by type: page 0 for a brand and page 1 for an
     * influencer, following the fragment order in setUpBottomSheet.
     */
    fun onClickProducts(view: View) {
        textViewCollections?.setTextColor(ContextCompat.getColor(this@InfluencerBrandProfileActivity, R.color.gray))
        collectionUnderLine?.setBackgroundColor(ContextCompat.getColor(this@InfluencerBrandProfileActivity, R.color.gray))
        textViewProducts?.setTextColor(
            ContextCompat.getColor(
                this@InfluencerBrandProfileActivity,
                R.color.black
            )
        )
        productUnderLine?.setBackgroundColor(
            ContextCompat.getColor(
                this@InfluencerBrandProfileActivity,
                R.color.black
            )
        )
        textViewPebbles?.setTextColor(ContextCompat.getColor(this@InfluencerBrandProfileActivity, R.color.gray))
        pebbleUnderLine?.setBackgroundColor(ContextCompat.getColor(this@InfluencerBrandProfileActivity, R.color.gray))
        contentSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // A brand has no Collections page, so Products sits one index lower than for an
        // influencer.
        if (type == "brand") {
            contentViewPager?.currentItem = 0
        } else {
            contentViewPager?.currentItem = 1
        }
    }

    /**
     * The "pebbles" label selects the Posts fragment; it is the last page for either type.
     */
    fun onClickPebbles(view: View) {
        textViewCollections?.setTextColor(ContextCompat.getColor(this@InfluencerBrandProfileActivity, R.color.gray))
        collectionUnderLine?.setBackgroundColor(ContextCompat.getColor(this@InfluencerBrandProfileActivity, R.color.gray))
        textViewProducts?.setTextColor(
            ContextCompat.getColor(
                this@InfluencerBrandProfileActivity,
                R.color.gray
            )
        )
        productUnderLine?.setBackgroundColor(
            ContextCompat.getColor(
                this@InfluencerBrandProfileActivity,
                R.color.gray
            )
        )
        textViewPebbles?.setTextColor(
            ContextCompat.getColor(
                this@InfluencerBrandProfileActivity,
                R.color.black
            )
        )
        pebbleUnderLine?.setBackgroundColor(
            ContextCompat.getColor(
                this@InfluencerBrandProfileActivity,
                R.color.black
            )
        )
        contentSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        // Posts is page 1 of two for a brand and page 2 of three for an influencer.
        if (type == "brand") {
            contentViewPager?.currentItem = 1
        } else {
            contentViewPager?.currentItem = 2
        }
    }


}
