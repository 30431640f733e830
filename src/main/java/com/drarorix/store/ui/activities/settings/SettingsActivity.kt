/*
 * Shows the settings screen: entries that open legal and help pages in WebViewActivity, a
 * creator-application entry, logout, and a two-step account-deletion flow built from bottom
 * sheets. onCreate wires the screen's click handlers and fills in a full-screen overlay. Only the
 * deletion success handlers make that overlay visible, and at the same point accountDeleted
 * switches the back button to open sign-in in a fresh task. onResume keeps the Freshchat restore
 * ID in step with the server, using the token and user ID that onCreate loaded. Logout and
 * deletion both sign out of the Facebook or Google provider recorded under loginSource and ask the
 * server to drop the device's notification token before stored data is removed.
 */
package com.drarorix.store.ui.activities.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.login.LoginManager
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.freshdesk.RestoreIdRequest
import com.drarorix.store.model.order.GetOrderListRequest
import com.drarorix.store.notificationservice.DeleteTokenJson
import com.drarorix.store.ui.activities.WebViewActivity
import com.drarorix.store.ui.activities.applyForCreator.ApplyForCreatorDetailsActivity
import com.drarorix.store.ui.activities.home.fragment.creatorProfile.CreatorsProfileViewModel
import com.drarorix.store.ui.activities.notification.NotificationRepository
import com.drarorix.store.ui.activities.orderLists.OrderListViewModel
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInViewModel
import com.drarorix.store.ui.activities.userDetails.UserDetailViewModel
import com.drarorix.store.util.sharedPreference

class SettingsActivity : AppCompatActivity() {
    /**
     * Overlay shown over the screen after a successful deletion. Its child views are filled in
     * onCreate, and its button gets an action only when a deletion succeeds.
     */
    private var emptyLayout: CoordinatorLayout? = null
    private var emptyLayoutImage: ImageView? = null
    private var emptyLayoutTitleTv: TextView? = null
    private var emptyLayoutMessageTv: TextView? = null
    private var toolbar: Toolbar? = null
    private var emptyLayoutButton: Button? = null
    /**
     * Auth token read from sharedPreference in onCreate. onResume forces it with !!, so it must be
     * present by then.
     */
    private var token: String? = null
    /**
     * Confirmation sheet, rebuilt each time Continue passes validation. It is kept as a field so
     * the deletion callback and the cancel button can dismiss it.
     */
    private var deleteDialog: BottomSheetDialog? = null
    /**
     * Reason-picking sheet, rebuilt on each tap of the delete entry. The deletion success callback
     * dismisses it.
     */
    private var deleteDialogReason: BottomSheetDialog? = null
    /**
     * Free-text reason input and its container, looked up from the current reason sheet and shown
     * or hidden by the adapter's selection callback.
     */
    var customReasonET: EditText? = null
    var customReasonLayout: ConstraintLayout? = null
    /**
     * Set only after the server confirms a deletion. onBackPressed reads it to route Back to
     * sign-in.
     */
    private var accountDeleted = false
    var deleteAccount: TextView? = null
    val viewModel = OrderListViewModel()

    lateinit var restoreViewModel: SignUpSignInViewModel
    /**
     * Restore ID held by the local Freshchat user. It is read on each onResume and uploaded when
     * the server returns none.
     */
    var restoreId: String? = null
    var userId: String? = null
    /**
     * Set true in onResume when the server returns a restore ID or when there is none to upload,
     * and set false when an upload fails.
     */
    var messageFetched = false
    /**
     * Selected deletion reason, kept on the activity so a reopened reason sheet still knows about
     * an earlier Other choice. An empty value means nothing has been picked, which the Continue
     * handler treats as a failure.
     */
    var deleteReason = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val layout = findViewById<LinearLayout>(R.id.privacy_policy_layout)
        val termsLayout = findViewById<LinearLayout>(R.id.terms_layout)
        val helpCenterLayout =  findViewById<LinearLayout>(R.id.help_center_layout)
        val refundLayout = findViewById<LinearLayout>(R.id.refund_layout)
        val versionTv = findViewById<TextView>(R.id.version_tv)
        val creatorLayout = findViewById<LinearLayout>(R.id.creator_layout)
        emptyLayout = findViewById(R.id.empty_layout_btn)
        toolbar = emptyLayout?.findViewById(R.id.toolbar) as Toolbar?
        emptyLayoutImage = emptyLayout?.findViewById(R.id.imageview) as ImageView?
        emptyLayoutTitleTv = emptyLayout?.findViewById(R.id.title_tv) as TextView?
        emptyLayoutMessageTv = emptyLayout?.findViewById(R.id.textViewDescription) as TextView?
        emptyLayoutButton = emptyLayout?.findViewById(R.id.shopping_now_btn) as Button?
        toolbar?.visibility = View.INVISIBLE
        token = sharedPreference!!.getToken(this@SettingsActivity)
        // The overlay's texts and image are fixed here. The overlay is made visible only by the
        // deletion success handlers.
        emptyLayoutButton?.text = "Ok"
        emptyLayoutMessageTv?.text = "We hope to connect soon again"
        emptyLayoutImage?.setImageDrawable(
            ContextCompat.getDrawable(
                this@SettingsActivity, R.drawable.no_orders
            )
        )
        emptyLayoutTitleTv?.text = "Your account has been deleted"
        deleteAccount = findViewById(R.id.tv_delete_account)
        versionTv.setText("Version 11.5.8")
        // Activity-scoped view model used by onResume for the restore ID calls. It has to be
        // assigned here, before the first onResume runs.
        restoreViewModel = ViewModelProvider(this).get(SignUpSignInViewModel::class.java)


        val logOutBtn = findViewById<TextView>(R.id.log_out_btn)

        token = sharedPreference!!.getToken(this@SettingsActivity)
        // The screen expects a stored user ID: it is forced with !! for the order request below
        // and again in onResume.
        userId = sharedPreference!!.getUserID(this@SettingsActivity)

        // Each legal or help entry opens WebViewActivity with the page address passed in the url
        // extra.
        layout.setOnClickListener {
            val i = Intent(this, WebViewActivity::class.java)
            i.putExtra("url", "https://www.shop.example/privacy-policy?app=true")
            startActivity(i)
        }

        termsLayout.setOnClickListener {
            val i = Intent(this, WebViewActivity::class.java)
            i.putExtra("url", "https://www.shop.example/terms-and-conditions?app=true")
            startActivity(i)
        }


        val map = mutableMapOf<Any, Any>()

        val getOrderRequest = GetOrderListRequest(userId!!, 0)

        helpCenterLayout.setOnClickListener {
            val i = Intent(this, WebViewActivity::class.java)
            i.putExtra("url", "https://www.shop.example/contact-us?android=true")
            startActivity(i)
        }

        // Each tap builds a fresh reason sheet.
        deleteAccount?.setOnClickListener {
            displayDeleteAccountBottomSheet()
        }


        refundLayout.setOnClickListener {
            val i = Intent(this, WebViewActivity::class.java)
            i.putExtra("url", "https://www.shop.example/refund-cancellation?app=true")
            startActivity(i)
        }

        // Acts only when a token is stored; without one the tap does nothing.
        creatorLayout.setOnClickListener {
            if (sharedPreference!!.getToken(this@SettingsActivity) != null) {
                // ViewModelProvider hands back the same activity-scoped instance on every tap.
                val model : CreatorsProfileViewModel by lazy {
                    ViewModelProvider(this).get(CreatorsProfileViewModel::class.java)
                }
                val token = sharedPreference!!.getToken(this@SettingsActivity)!!
                // Routes on the status. A failed call, a null payload or rejected opens the
                // application form. Accepted shows a toast and refreshes the stored token through
                // updateToken. In_review only shows a toast, and any other payload does nothing.
                model.checkInfluencerRequestStatus(token)
                    .observe(this){ response ->
                        if (response.success != true || response.payload == null) {
                            val openActivity = Intent(this, ApplyForCreatorDetailsActivity::class.java)
                            startActivity(openActivity)
                        }
                        else if (response.payload == "accepted") {
                            Toast.makeText(this, "You're already an influencer!", Toast.LENGTH_SHORT).show()
                            updateToken()
                        }
                        else if (response.payload == "in_review") {
                            Toast.makeText(this, "Your application is under review.", Toast.LENGTH_SHORT).show()
                        }
                        else if (response.payload == "rejected") {
                            val openActivity = Intent(this, ApplyForCreatorDetailsActivity::class.java)
                            startActivity(openActivity)
                        }
                    }

            }
        }

        // Steps in order: reset the Freshchat user, clear saved searches, sign out of the recorded
        // provider, and ask the server to drop this device's notification token when both user_id
        // and device_id are stored. It then removes the auth token and opens sign-in with NEW_TASK
        // and CLEAR_TASK, so the back stack holding this screen is discarded.
        logOutBtn.setOnClickListener {

            Freshchat.resetUser(applicationContext)

            // Provider and device data are read directly from the auth_token_production file
            // rather than through the sharedPreference helper.
            val sharedPreferences = getSharedPreferences("auth_token_production", MODE_PRIVATE)
            sharedPreference!!.clearPreviousSearched(this@SettingsActivity)

            // Only the facebook and google sources need an explicit sign-out. Any other value
            // skips this step.
            if (sharedPreferences.getString("loginSource",null)=="facebook") {
                LoginManager.getInstance().logOut()
            }
            else if (sharedPreferences.getString("loginSource", null) == "google") {
                val gso = GoogleSignInOptions.DEFAULT_SIGN_IN
                val googleSignInOptions = GoogleSignInOptions.Builder(gso).build()
                var mGoogleSignInClient  = GoogleSignIn.getClient(applicationContext, googleSignInOptions)
                    //signing out from our application
                mGoogleSignInClient.signOut()
            }

            // Both keys are checked first because the call below forces the device ID and the user
            // ID non-null with !!.
            if (sharedPreferences.getString("user_id",null) != null && sharedPreferences.getString(
                    "device_id",null) != null)
            {
                val repository = NotificationRepository()
                //delete device token
                repository!!.deleteToken(DeleteTokenJson(sharedPreference!!.getUserID(this@SettingsActivity)!!, sharedPreferences.getString(
                    "device_id",null)!!))
            }

            sharedPreference!!.removeToken(this@SettingsActivity)

            val openLoginActivity = Intent(this@SettingsActivity, SignUpSignInActivity::class.java)
            openLoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(openLoginActivity)
        }

        val backBtn = findViewById<ImageButton>(R.id.back_btn)

        // A plain finish that, unlike onBackPressed, ignores accountDeleted.
        backBtn.setOnClickListener {
            finish()
        }
    }

    /**
     * Syncs the Freshchat restore ID with the server on every resume. If the server succeeds with
     * restore_id R, Freshchat identifies userId with R. If the server fails and Freshchat holds a
     * local ID L, L is uploaded and used to identify the user once the upload succeeds. If the
     * server fails and there is no local ID, nothing is uploaded and messageFetched becomes true.
     */
    override fun onResume() {
        super.onResume()
        var id = ""
        //getting restoreId from Freshchat
        restoreId = Freshchat.getInstance(applicationContext).user.restoreId
        //getting restoreId from server;

        restoreViewModel.getRestoreId(token!!).observe(this@SettingsActivity) {
            if (it.success) {
                // On success the payload must carry a restore_id, because it is forced non-null
                // here.
                id = it.payload?.restore_id!!
                messageFetched = true
                Freshchat.getInstance(applicationContext).identifyUser(userId!!, id)
            }
            else {
                //setting restoreId to server
                if (!restoreId.isNullOrEmpty()) {
                    // The upload happens only when Freshchat already has a restore ID; an empty
                    // local ID counts as none.
                    val restoreRequest = RestoreIdRequest(restoreId!!)

                    restoreViewModel.setRestoreId(
                        token!!,
                        restoreRequest
                    )
                        .observe(this@SettingsActivity) { setRestoreIdResponse ->
                            if (setRestoreIdResponse.success) {
                                Freshchat.getInstance(applicationContext).identifyUser(userId!!, restoreId)
                            }
                            else {
                                // A failed upload leaves the Freshchat user unidentified for this
                                // resume.
                                messageFetched = false
                            }
                        }
                }
                else {
                    messageFetched = true
                }
            }
        }
    }

    /**
     * Reloads user details with the current token. When the call succeeds with a payload, it
     * overwrites the stored token and influencer_id with the returned values; a failure leaves
     * both unchanged. The creator status handler calls it when the status is accepted.
     */
    private fun updateToken(){

        val model : UserDetailViewModel by lazy {
            ViewModelProvider(this).get(UserDetailViewModel::class.java)
        }
        // Forced non-null because the caller runs only after its own token check.
        val token = sharedPreference!!.getToken(this)!!
        model.getUserDetailWithToken(token)
            .observe(this){ response ->
                if (response.success) {
                    if (response.payload != null) {
                        // setting new token to SharedPreference
                        sharedPreference!!.setData(this, "token", response.payload.token)
                        // Reads influencer_info._id from the returned data, so the payload must
                        // include influencer info.
                        sharedPreference!!.setData(this, "influencer_id", response.payload.data.influencer_info._id)
                    }
                }
            }
    }


    /**
     * Builds a two-choice sheet from the quit layout, relabelled as a login prompt. Cancel only
     * dismisses it. The login choice opens sign-in and finishes this activity, so Back from
     * sign-in does not come here.
     */
    private fun displayLoginBottomSheet() {
        val view: View = LayoutInflater.from(this@SettingsActivity).inflate(
            R.layout.bottomsheet_quit,
            null
        )
        val dialog = BottomSheetDialog(this@SettingsActivity, R.style.BottomSheetDialogTheme)
        dialog.setContentView(view)

        val titleTv = view.findViewById<TextView>(R.id.title_tv)
        val noTv = view.findViewById<TextView>(R.id.no_tv)
        val yesTv = view.findViewById<TextView>(R.id.yes_tv)

        titleTv.text = "You need to be logged in to use this feature."
        noTv.text = "Cancel"
        yesTv.text = "I want to login"

        noTv.setOnClickListener {
            dialog.dismiss()
        }

        yesTv.setOnClickListener {
            dialog.dismiss()
            val openActivity = Intent(this@SettingsActivity, SignUpSignInActivity::class.java)
            startActivity(openActivity)
            finish()
        }

        dialog.show()
    }

    /**
     * After a deletion, Back opens sign-in in a cleared task instead of showing the settings
     * screen behind the overlay. Otherwise Back behaves normally.
     */
    override fun onBackPressed() {
        if (accountDeleted) {
            val i = Intent(this, SignUpSignInActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            finish()
        } else {
            super.onBackPressed()
        }
    }



    /**
     * Builds the reason sheet. Picking a row in AccountDeleteItemAdapter updates deleteReason and
     * shows or hides the free-text input. Continue validates the choice, then opens a confirmation
     * sheet whose confirm button sends the reason to deleteAccount. Continue stays disabled while
     * a step is pending and is turned back on after a validation failure, a cancel or a failed
     * deletion.
     */
    private fun displayDeleteAccountBottomSheet() {
        val deleteAccount_view: View =
            LayoutInflater.from(this@SettingsActivity).inflate(
                R.layout.bottomsheet_delete_account_options, null
            )
        deleteDialogReason = BottomSheetDialog(this@SettingsActivity, R.style.BottomSheetDialogTheme)
        deleteDialogReason!!.setContentView(deleteAccount_view)


        val btnContinueDeleting =
            deleteAccount_view.findViewById<Button>(R.id.btn_continue_delete)
        customReasonET = deleteAccount_view.findViewById(R.id.et_delete_account_reason)
        customReasonLayout = deleteAccount_view.findViewById(R.id.give_reason_layout)
        // The custom reason input stays hidden until "Other(please specify)" is picked, here or in
        // an earlier opening.
        val otherChosen = deleteReason == "Other(please specify)"
        customReasonET?.visibility = if (otherChosen) View.VISIBLE else View.GONE
        customReasonLayout?.visibility = if (otherChosen) View.VISIBLE else View.GONE
        val deleteOptionRecyclerView =
            deleteAccount_view.findViewById<RecyclerView>(R.id.delete_option_recycler_view)
        deleteOptionRecyclerView.layoutManager = LinearLayoutManager(this)
        // Title of the last tapped row; null until the first selection.
        var itemTitleString : String? = null
        val deleteItemAdapter = AccountDeleteItemAdapter(
            this@SettingsActivity,
            ArrayList(),
            object : AccountDeleteItemAdapter.DeleteItemSelectedListener{
                override fun onItemSelected(
                    titleTv: String,
                    holder: AccountDeleteItemAdapter.MyViewHolder
                ) {
                    // deleteReason stores the option text itself. For Other, the typed text is
                    // read separately when Continue is pressed.
                    itemTitleString = titleTv
                    if (itemTitleString == "Other(please specify)") {
                        customReasonET?.visibility = View.VISIBLE
                        customReasonLayout?.visibility = View.VISIBLE
                        deleteReason = "Other(please specify)"
                    }
                    else {
                        customReasonET?.visibility = View.GONE
                        customReasonLayout?.visibility = View.GONE
                        deleteReason = itemTitleString!!
                    }
                }
            }
        )
        // These option texts are also the reasons sent to the server. The last entry must match
        // the Other string compared elsewhere, or the free-text path never triggers.
        val deleteOptionList = ArrayList<String>()
        deleteOptionList.add("I couldn't find the product(s) I wanted.")
        deleteOptionList.add("I couldn't find the creator store(s) I wanted.")
        deleteOptionList.add("I couldn't find the brand(s) I wanted.")
        deleteOptionList.add("An issue with my shopping experience")
        deleteOptionList.add("Payment issues")
        deleteOptionList.add("Other(please specify)")
        // Options are appended to the adapter's own list, and notifyDataSetChanged redraws the
        // rows once the adapter is attached.
        deleteItemAdapter.dataSet.addAll(deleteOptionList)
        deleteOptionRecyclerView.adapter = deleteItemAdapter
        deleteItemAdapter.notifyDataSetChanged()

        btnContinueDeleting.setOnClickListener {
            // Disabled at once so repeated taps cannot stack confirmation sheets; each early exit
            // below turns it back on.
            btnContinueDeleting.isEnabled = false
            // Captured at this tap, so text edited after the confirmation sheet opens is not what
            // gets sent.
            val customReason = customReasonET?.text.toString()

            // Check if "other" option is selected and reason is provided
            if (deleteReason == "Other(please specify)" && customReason.isEmpty()) {
                Toast.makeText(this@SettingsActivity, "Please provide a reason", Toast.LENGTH_SHORT).show()
                btnContinueDeleting.isEnabled = true
                return@setOnClickListener
            }

            // Preparing to show the confirmation dialog
            if ((deleteReason == "Other(please specify)" && customReason.isNotEmpty()) || deleteReason.isNotEmpty()) {
                val deleteAccount_view_confirmation = LayoutInflater.from(applicationContext)
                    .inflate(R.layout.bottomsheet_delete_account_confirmation, null)

                // Each pass creates a new confirmation sheet that replaces the previous one held
                // in the field.
                deleteDialog = BottomSheetDialog(this@SettingsActivity, R.style.BottomSheetDialogTheme)
                deleteDialog!!.setContentView(deleteAccount_view_confirmation)

                val buttonConformDelete = deleteAccount_view_confirmation.findViewById<TextView>(R.id.tv_confirm_delete)
                val buttonCancelDelete = deleteAccount_view_confirmation.findViewById<TextView>(R.id.tv_cancel_account_delete)

                // Cancel delete action
                buttonCancelDelete.setOnClickListener {
                    deleteDialog?.dismiss()
                    btnContinueDeleting.isEnabled = true
                }

                // Confirm delete action
                buttonConformDelete.setOnClickListener {
                    // For Other, the typed text is sent instead of the option title. Of the two
                    // branches, only this one re-enables Continue after a successful deletion.
                    if (deleteReason == "Other(please specify)") {
                        // Use customReason if "Other(please specify)" is selected
                        val model: CreatorsProfileViewModel by lazy {
                            ViewModelProvider(this).get(CreatorsProfileViewModel::class.java)
                        }
                        val token = sharedPreference!!.getToken(this@SettingsActivity)!!
                        // On success: both sheets close, the overlay covers the screen,
                        // accountDeleted redirects Back, and the user is signed out locally.
                        model.deleteAccount(token, customReason).observe(this@SettingsActivity) { response ->
                            if (response.success) {
                                deleteDialogReason?.dismiss()
                                deleteDialog?.dismiss()
                                emptyLayout?.visibility = View.VISIBLE
                                accountDeleted = true
                                btnContinueDeleting.isEnabled = true

                                // Logging out the user and deleting preferences
                                val sharedPreferences = getSharedPreferences("auth_token_production", MODE_PRIVATE)
                                val sharedEditor = sharedPreferences.edit()

                                if (sharedPreferences.getString("loginSource", null) == "facebook") {
                                    LoginManager.getInstance().logOut()
                                } else if (sharedPreferences.getString("loginSource", null) == "google") {
                                    val gso = GoogleSignInOptions.DEFAULT_SIGN_IN
                                    val googleSignInOptions = GoogleSignInOptions.Builder(gso).build()
                                    val mGoogleSignInClient = GoogleSignIn.getClient(applicationContext, googleSignInOptions)
                                    mGoogleSignInClient.signOut()
                                }

                                if (sharedPreferences.getString("user_id", null) != null && sharedPreferences.getString("device_id", null) != null) {
                                    val repository = NotificationRepository()
                                    repository.deleteToken(DeleteTokenJson(sharedPreference!!.getUserID(this@SettingsActivity)!!, sharedPreferences.getString("device_id", null)!!))
                                }
                                // apply() writes to disk asynchronously, but the in-memory
                                // preferences are already empty when it returns.
                                sharedEditor.clear().apply()
                                // The OK button only gets its action after a successful deletion.
                                // It opens sign-in in a new, cleared task.
                                emptyLayoutButton?.setOnClickListener {
                                    val openLoginActivity = Intent(this@SettingsActivity, SignUpSignInActivity::class.java)
                                    openLoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    startActivity(openLoginActivity)
                                }
                            } else {
                                btnContinueDeleting.isEnabled = true
                                Toast.makeText(this@SettingsActivity, "Can't delete your account, Try again later!", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    else {
                        // Use deleteReason if another reason is selected
                        val model: CreatorsProfileViewModel by lazy {
                            ViewModelProvider(this).get(CreatorsProfileViewModel::class.java)
                        }
                        val token = sharedPreference!!.getToken(this@SettingsActivity)!!
                        model.deleteAccount(token, deleteReason)
                            .observe(this@SettingsActivity) { response ->
                                if (response.success) {
                                    deleteDialogReason?.dismiss()
                                    deleteDialog?.dismiss()
                                    emptyLayout?.visibility = View.VISIBLE
                                    accountDeleted = true

                                    // Logging out the user and deleting preferences
                                    val sharedPreferences = getSharedPreferences("auth_token_production", MODE_PRIVATE)
                                    val sharedEditor = sharedPreferences.edit()

                                    if (sharedPreferences.getString("loginSource", null) == "facebook") {
                                        LoginManager.getInstance().logOut()
                                    } else if (sharedPreferences.getString("loginSource", null) == "google") {
                                        val gso = GoogleSignInOptions.DEFAULT_SIGN_IN
                                        val googleSignInOptions = GoogleSignInOptions.Builder(gso).build()
                                        val mGoogleSignInClient = GoogleSignIn.getClient(applicationContext, googleSignInOptions)
                                        mGoogleSignInClient.signOut()
                                    }

                                    if (sharedPreferences.getString("user_id", null) != null && sharedPreferences.getString("device_id", null) != null) {
                                        val repository = NotificationRepository()
                                        repository.deleteToken(DeleteTokenJson(sharedPreference!!.getUserID(this@SettingsActivity)!!, sharedPreferences.getString("device_id", null)!!))
                                    }
                                    sharedEditor.clear().apply()
                                    emptyLayoutButton?.setOnClickListener {
                                        val openLoginActivity = Intent(this@SettingsActivity, SignUpSignInActivity::class.java)
                                        openLoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        startActivity(openLoginActivity)
                                    }
                                } else {
                                    btnContinueDeleting.isEnabled = true
                                    Toast.makeText(this@SettingsActivity, "Can't delete your account, Try again later!", Toast.LENGTH_SHORT).show()
                                }
                            }
                    }
                    // Closes the confirmation sheet as soon as the request starts; the deletion
                    // result arrives later through the observer above.
                    deleteDialog?.dismiss()
                }

                // Cancelling the confirmation sheet by Back, swipe or an outside tap also
                // re-enables Continue.
                deleteDialog?.setOnCancelListener {
                    btnContinueDeleting.isEnabled = true
                }
                deleteDialog?.show()
            } else {
                btnContinueDeleting.isEnabled = true
                Toast.makeText(this@SettingsActivity, "Can't delete your account, Try again later!", Toast.LENGTH_SHORT).show()
            }
        }

        // The reason sheet is shown last, after its adapter and listeners are in place.
        deleteDialogReason?.show()
    }
}
