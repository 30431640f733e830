/*
 * Shows the user's profile screen. It first fills the name, email and image from values cached by
 * sharedPreference. When a token exists, it fetches customer details through ProfileViewModel,
 * updates the views and writes the returned fields back to the "auth_token_production"
 * preferences. The token is read once in onCreateView and kept in a field that every click handler
 * and loadData check: a null token means logged out, and most rows then show a login bottom sheet
 * instead of opening their activity. onResume reloads the details, clears the formOpened guard and
 * hides the host's header again. Tapping the creators card checks the influencer request status
 * and, when it has been accepted, refreshes the stored token.
 */
package com.drarorix.store.ui.activities.home.fragment.profileFragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.UserDetails.PostUserInfoResponse
import com.drarorix.store.ui.activities.WebViewActivity
import com.drarorix.store.ui.activities.applyForCreator.ApplyForCreatorDetailsActivity
import com.drarorix.store.ui.activities.home.fragment.creatorProfile.CreatorsProfileViewModel
import com.drarorix.store.ui.activities.myAddress.MyAddressActivity
import com.drarorix.store.ui.activities.orderLists.OrdersActivity
import com.drarorix.store.ui.activities.settings.SettingsActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.ui.activities.userDetails.EditUserDetailActivity
import com.drarorix.store.ui.activities.userDetails.UserDetailViewModel
import com.drarorix.store.ui.activities.viewFollowingActivity.ViewFollowingActivity
import com.drarorix.store.util.BottomNavigationColor
import com.drarorix.store.util.Header
import com.drarorix.store.util.sharedPreference

class ProfileFragment : Fragment() {

    private var emailTv: TextView? = null
    private var nameTv: TextView? = null
    /**
     * Replaced in onCreateView with the instance scoped by ViewModelProvider before loadData first
     * uses it.
     */
    private var viewModel: ProfileViewModel = ProfileViewModel()
    /**
     * Null means logged out. It is assigned only in onCreateView, so onResume keeps using the
     * value read when the view was created.
     */
    private var token: String? = null
    private var creatorsLayout: ConstraintLayout? = null
    private var followingCountTv: TextView? = null
    /**
     * Blocks repeated taps on the creators card. It is set on the first tap and cleared only in
     * onResume, so further taps do nothing until this screen resumes.
     */
    private var formOpened: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_profile, container, false)
        // Hides the host activity's header views while this screen is shown; onResume does this
        // again.
        hideHeader()
        val myAddLayout = root.findViewById<LinearLayout>(R.id.my_add_layout)
        val detailsLayout = root.findViewById<LinearLayout>(R.id.profile_details_layout)
        val supportLayout = root.findViewById<LinearLayout>(R.id.saved_cards_layout)
        val myOrdersLayout = root.findViewById<LinearLayout>(R.id.my_orders_layout)
        creatorsLayout = root.findViewById<ConstraintLayout>(R.id.creators_layout)
        followingCountTv = root.findViewById<TextView>(R.id.following_tv)
        nameTv = root.findViewById(R.id.name_tv)
        emailTv = root.findViewById(R.id.email_tv)
        // Any exception from getToken leaves token null, and the rest of the fragment treats that
        // as logged out.
        token = try {
            sharedPreference.getToken(this.requireContext())
        } catch (e: Exception) {
            null
        }
        viewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        // Cached values show before the network response arrives; a failure here is ignored and
        // the layout's own text stays.
        try {
            emailTv?.text = sharedPreference.getData(this.requireContext(), "email")
            nameTv?.text = sharedPreference.getData(this.requireContext(), "full_name")
        }catch (e: Exception){

        }
        if (token!=null){
            loadData()
        }else{
            // Logged-out users see a default name and are prompted to log in straight away.
            nameTv!!.text = "Acme User"
            displayLoginBottomSheet()
        }

        myAddLayout.setOnClickListener {
            if (token!=null)
            startActivity(Intent(this.requireContext(), MyAddressActivity::class.java))
            else
                displayLoginBottomSheet()
        }
        supportLayout.setOnClickListener {
            if (token!=null){

                // Opens support pages in WebViewActivity, with the token as the authToken query
                // parameter and the activity's header hidden.
                val i1 = Intent(requireContext(), WebViewActivity::class.java)
                i1.putExtra(
                    "url",
                    "https://support.acme.example/?authToken=$token"
                )
                i1.putExtra("hide_header", true)
                startActivity(i1)
            }else
                displayLoginBottomSheet()
        }
        detailsLayout.setOnClickListener {
            if (token!=null)
                startActivity(Intent(this.requireContext(), EditUserDetailActivity::class.java))
            else
                displayLoginBottomSheet()
        }
        myOrdersLayout.setOnClickListener {
            if (token!=null){
                Log.d("orders", "clicked")
                startActivity(Intent(this.requireContext(), OrdersActivity::class.java))

            }else
                displayLoginBottomSheet()
        }

        // Settings opens without a token, unlike the other rows.
        root.findViewById<ImageButton>(R.id.settings_btn).setOnClickListener {
            startActivity(Intent(this.requireContext(), SettingsActivity::class.java))
        }

        // The first read only checks that a value exists. The stored value may be a remote URL
        // that loadData saved earlier.
        if (sharedPreference.getData(this.requireContext(), "profile_image") != null) {
            Glide.with(this.requireContext())
                .load(Uri.parse(sharedPreference.getData(this.requireContext(), "profile_image")!!))
                .into(root.findViewById(R.id.profile_img))
        }

        // The following count and its title both open ViewFollowingActivity. Without a token they
        // do nothing, rather than showing the login sheet.
        followingCountTv?.setOnClickListener {
            if (token!=null)
                startActivity(Intent(requireContext(), ViewFollowingActivity::class.java))
        }
        root.findViewById<TextView>(R.id.following_title_tv).setOnClickListener {
            if (token!=null)
                startActivity(Intent(requireContext(), ViewFollowingActivity::class.java))
        }
        creatorsLayout?.setOnClickListener {
            // Only the first tap since the last onResume starts a status check.
            if (!formOpened){
                formOpened = true
                try {
                    if (token!=null){
                        // A new observer is added on each accepted tap, tied to the view's
                        // lifecycle.
                        val creatorsProfileViewModel = ViewModelProvider(this)[CreatorsProfileViewModel::class.java]
                        creatorsProfileViewModel.checkInfluencerRequestStatus(token!!).observe(viewLifecycleOwner, Observer {
                            // A failed call or a null payload opens the application form, the same
                            // as a rejected request. Any other payload string does nothing.
                            if (it.success == true && it.payload!=null){
                                when (it.payload){
                                    "in_review" ->{
                                        Toast.makeText(requireContext(), "Your application is under review.", Toast.LENGTH_SHORT).show()
                                    }
                                    "accepted" ->{
                                        Toast.makeText(requireContext(), "You're already an influencer!", Toast.LENGTH_SHORT).show()
                                        // Refetches user details so the stored token and
                                        // influencer_id match the accepted status.
                                        updateToken()
                                    }
                                    "rejected" ->{
                                        startActivity(Intent(requireContext(), ApplyForCreatorDetailsActivity::class.java))
                                    }
                                }
                            }else{
                                startActivity(Intent(requireContext(), ApplyForCreatorDetailsActivity::class.java))
                            }
                        })
                    }
                }catch (e: Exception){

                }
            }
        }

        //set the nav bar color from the utils function
        try {
            // Styles the host activity's bottom navigation bar; any failure, such as a missing
            // view, is ignored.
            val navBar = requireActivity().findViewById<BottomNavigationView>(R.id.nav_view)
            BottomNavigationColor.setLightMode(navBar, requireActivity())
        }catch (e: java.lang.Exception){

        }

        return root
    }

    /**
     * Fetches user details with the current token and, on success, overwrites "token" and
     * "influencer_id" in preferences. influencer_id is written as null when influencer_info is
     * null. The token field in this fragment keeps its old value.
     */
    private fun updateToken() {
        try {
            val userDetailViewModel = ViewModelProvider(this).get(UserDetailViewModel::class.java)
            userDetailViewModel.getUserDetailWithToken(token!!)
                .observe(viewLifecycleOwner) { postUserInfoResponse: PostUserInfoResponse ->
                    if (postUserInfoResponse.success && postUserInfoResponse.payload != null) {
                        sharedPreference.setData(
                            requireContext(),
                            "token",
                            postUserInfoResponse.payload!!.token
                        )
                        sharedPreference.setData(
                            requireContext(),
                            "influencer_id",
                            postUserInfoResponse.payload!!.data.influencer_info?._id
                        )
                    }
                }
        }catch (e: Exception){

        }
    }

    /**
     * Both views are looked up on the host activity and null-checked, because that activity may
     * not contain them. An exception from requireActivity is swallowed.
     */
    private fun hideHeader(){
        try{
            val textViewHeader = requireActivity().findViewById<TextView>(R.id.textViewHeader)
            if (textViewHeader!=null){
                textViewHeader.visibility = View.GONE
            }
            val header = requireActivity().findViewById<Header>(R.id.header)
            header?.visibility = View.GONE
        }catch (e: Exception){

        }
    }

    /**
     * Needs a non-null token, asserted with !!, and a stored "id". Without "id" no request is made
     * and the cached views stay as they are.
     */
    private fun loadData(){
        try {
            val customerId = sharedPreference.getData(requireContext(),"id")
            if (customerId!=null){
                viewModel.getCustomerDetails(token!!, customerId).observe(viewLifecycleOwner, Observer {
                    if (it.success){

                        // A null name falls back to the same default shown to logged-out users.
                        if (it.payload?.full_name == null){
                            nameTv?.text = "Acme User"
                        }else
                            nameTv?.text = it.payload?.full_name
                        emailTv?.text = it.payload?.user_info?.email
                        Log.d("Profile", "loadData: ${it.payload?.brand_follow_count} + ${it.payload?.influencer_follow_count}= ${it.payload!!.brand_follow_count + it.payload!!.influencer_follow_count}")
                        try {
                            // Shows the total of brand and influencer follows, so 3 brands and 2
                            // influencers show 5. Any exception sets it to 0.
                            this.followingCountTv?.text = (it.payload!!.brand_follow_count + it.payload!!.influencer_follow_count).toString()
                        }catch (e: Exception){
                            this.followingCountTv?.text = "0"
                        }
                        try {
                            // All puts below go through one editor, and apply at the end writes
                            // them together, so a failure partway saves none of them.
                            val prefs: SharedPreferences? =
                                requireContext().getSharedPreferences(
                                    "auth_token_production",
                                    Context.MODE_PRIVATE
                                )
                            val editor: SharedPreferences.Editor? = prefs?.edit()
                            Log.d("profile", "onCreateView: ${it.payload}")
                            // An empty name is not stored, so the last saved name stays.
                            if (it.payload?.full_name != "" && editor!= null) {
                                editor.putString("full_name", it.payload?.full_name!!)
                            }
                            if (it.payload?.gender != null && editor!= null) {
                                editor.putString("gender", it.payload!!.gender)
                            }
                            // A dob equal to this fixed timestamp is not stored.
                            if (it.payload!!.dob != "0001-01-01T00:00:00Z" && editor!= null) {
                                editor.putString("dob", it.payload?.dob!!)
                            }
                            // Without an uploaded image, a generated avatar URL keyed by user_id
                            // is stored instead. onCreateView loads that URL on the next view
                            // creation.
                            if (it.payload?.profile_image != null) {
                                if (editor!= null) editor?.putString(
                                    "profile_image",
                                    it.payload!!.profile_image!!.src
                                )
                            }else {
                                if (editor!= null) editor?.putString(
                                    "profile_image",
                                    "https://www.tinygraphs.com/squares/${it.payload!!.user_id}?theme=seascape&numcolors=4&size=220.svg"
                                )
                            }
                            // user_id is stored only if it is absent, so later loads never
                            // overwrite it.
                            if (!prefs!!.contains("user_id")) {
                                if (it.payload?.id != null && editor!= null) {

                                    editor.putString("user_id", it.payload!!.id)

                                }
                            }

                            // apply saves in the background, so a read right after this may still
                            // see the old values.
                            editor?.apply()
                        }catch (e: Exception){

                        }

                        // Glide loads only while the fragment still has a view, because the
                        // response can arrive after the view is gone. Without an image, a bundled
                        // drawable is shown rather than the generated URL.
                        if (it.payload?.profile_image!=null){
                            this.view?.let { it1 ->
                                Glide.with(requireActivity()).load(
                                    it.payload!!.profile_image!!.src
                                ).centerCrop().into(
                                    it1.findViewById(R.id.profile_img))
                            }
                        }else{
                            this.view?.let {view ->
                                Glide.with(requireActivity()).load(
                                    R.drawable.ic_user_profile_5
                                ).centerCrop().into(
                                    view.findViewById(R.id.profile_img))
                            }
                        }
                    }
                })
            }
        }catch (e: Exception){

        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the details each time the screen comes back, so changes made in the launched
        // activities appear.
        if (token!=null)
        loadData()
        // Lets the creators card run a status check again after returning to this screen.
        formOpened = false
        // Hides the header again, because other screens may have shown it.
        hideHeader()
    }

    private fun invite(value: Boolean) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareBody = (" Download ACME for a great shopping experience with amazing deals and rewards. \nhttps://store.example/invite/abc12345 ")
        // Drops the leading and trailing space
        val message = shareBody.substring(1, 117)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ACME")
        shareIntent.putExtra(Intent.EXTRA_TEXT, message)

        if (value) {
            shareIntent.setPackage("com.whatsapp")

            if (shareIntent.resolveActivity(context?.packageManager!!) != null) {
                startActivity(shareIntent)
            } else {
                Toast.makeText(context, "Please install Whatsapp", Toast.LENGTH_SHORT).show()
            }
        } else {
            val shareIntent = Intent.createChooser(shareIntent, "Share via")
            startActivity(shareIntent)
            sharedPreference.getUserID(this.requireContext())
        }

    }


    /**
     * Reuses the quit bottom-sheet layout with login texts. It is not cancelable, so the user has
     * to pick one of the two buttons.
     */
    private fun displayLoginBottomSheet() {
        try {
            val view = LayoutInflater.from(this.requireContext())
                .inflate(
                    R.layout.bottomsheet_quit,
                    null
                )
            val logoutDialog =
                BottomSheetDialog(this.requireContext(), R.style.BottomSheetDialogTheme)
            logoutDialog.setContentView(view)
            logoutDialog.setCancelable(false)

            val titleTextView = view.findViewById<TextView>(R.id.title_tv)
            val noButton = view.findViewById<TextView>(R.id.no_tv)
            val yesButton = view.findViewById<TextView>(R.id.yes_tv)
            titleTextView.text = "You need to be logged in to use this feature."
            noButton.text = "Cancel"
            yesButton.text = "I want to login"
            noButton.setOnClickListener {

                logoutDialog.dismiss()
                try {
                    // Cancel leaves this screen by popping the navigation back stack; a failure is
                    // ignored.
                    findNavController().popBackStack()

                } catch (e: Exception) {

                }


            }
            yesButton.setOnClickListener {
                logoutDialog.dismiss()
                try {
                    startActivity(
                        Intent(
                            this.requireContext(),
                            SignUpSignInActivity::class.java
                        )
                    )
                    // Finishes the host activity after starting sign-in, so pressing back from
                    // sign-in does not return here.
                    requireActivity().finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            logoutDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
