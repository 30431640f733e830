/*
 * Hosts the main screen: bottom navigation over a nav host, a header with a cart badge, routing of
 * incoming intents and links, in-app update checks, and setup of the logged-in user for the
 * support chat and push registration. onCreate binds views first. When a stored token exists it
 * then checks creator status and the cart count, and after that it starts the update check, loads
 * the user and routes the launching intent; onNewIntent routes later intents the same way. Data
 * requests go through view models whose LiveData is observed with this activity as owner, so their
 * results arrive in later main-thread callbacks, not inside onCreate. Shared preferences hold the
 * token, ids, gender and device id that these steps read and write.
 */
package com.drarorix.store.ui.activities.home

import android.content.Intent
import android.content.res.XmlResourceParser
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupWithNavController

import com.appsflyer.AppsFlyerConversionListener
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.freshchat.consumer.sdk.FreshchatNotificationConfig
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.drarorix.store.R
import com.drarorix.store.model.UserDetailUploadedResponse
import com.drarorix.store.model.UserDetails.PostUserInfoResponse
import com.drarorix.store.notificationservice.UserAndDeviceDetails
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.cart.CartViewModel
import com.drarorix.store.ui.activities.categoryLevel2.CategoryLevel2Activity
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Activity
import com.drarorix.store.ui.activities.home.fragment.creatorProfile.CreatorsProfileViewModel
import com.drarorix.store.ui.activities.home.fragment.shopping.ShoppingViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.livestream.LivestreamViewModel
import com.drarorix.store.ui.activities.notification.NotificationRepository
import com.drarorix.store.ui.activities.orderLists.OrdersActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInViewModel
import com.drarorix.store.ui.activities.userDetails.UserDetailViewModel
import com.drarorix.store.ui.activities.wishlist.MyWishlistActivity
import com.drarorix.store.util.Header
import com.drarorix.store.util.sharedPreference

import io.sentry.Sentry

import java.io.Serializable
import java.util.UUID
import kotlin.jvm.internal.Ref

import org.xmlpull.v1.XmlPullParser

/**
 * AppsFlyer conversion callbacks are declared here; only the navigation, update and intent logic
 * below drives the screen.
 */
class HomeActivity : AppCompatActivity(), AppsFlyerConversionListener {
    /**
     * Bound in bindViews and used by handleIntent to navigate, so bindViews must run before any
     * intent is routed.
     */
    var navController: NavController? = null
    private var navView: BottomNavigationView? = null
    private var header: Header? = null
    private var cartQuantityTv: TextView? = null
    /**
     * Filled from the loaded user payload in userdetailcheck; stays null until that callback
     * arrives.
     */
    private var userId: String? = null
    private var discoverBtn: ImageButton? = null
    /**
     * Request code for both update flows; onActivityResult only treats results carrying this code
     * as update results.
     */
    private  val REQUEST_UPDATE = 100
    /**
     * Assigned only inside setUpdateAction, just before flexibleUpdateManager is set.
     */
    private lateinit var updateListener: InstallStateUpdatedListener
    /**
     * Set only after updateListener exists. A safe call on a null receiver skips evaluating its
     * argument, so the unregister calls in onActivityResult and onDestroy never read the lateinit
     * listener before it is assigned.
     */
    private var flexibleUpdateManager: AppUpdateManager? = null
    /**
     * Chosen per check in handleUpdate and read again in onActivityResult to pick the success
     * message.
     */
    private var APP_UPDATE_TYPE_SUPPORTED = AppUpdateType.FLEXIBLE
    private var fragmentContainerView: FragmentContainerView? = null
    private var restoreIdViewModel: SignUpSignInViewModel? = null
    private var dialog: BottomSheetDialog? = null
    private var restoreId: String? = null
    /**
     * Gender code picked in the bottom sheet, "M", "F" or "O"; written by selectGenderOption and
     * read by the submit button.
     */
    private var gender: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView, or the
        // platform rejects the request; the transition setup therefore comes first.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementsUseOverlay = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Binding runs before the token checks and before handleIntent, because both the
        // creator-nav swap and intent routing use navController.
        bindViews()
        // Creator status and cart count need a token; without one the regular navigation stays and
        // the badge is left as laid out.
        if(sharedPreference.getToken(this) != null) {
            checkIfInfluencer()
            checkCartQuantity()
        }
        checkForAnUpdate()
        // The observer registered here fires only once the activity is at least started, so the
        // chat SDK initialised below is ready before the user callback configures it.
        userdetailcheck()
        setUpHeader()

        // Routes the launching intent; later intents come through onNewIntent.
        handleIntent(intent)
        val config = FreshchatConfig(
            "YOUR_FRESHCHAT_APP_ID",
            "YOUR_FRESHCHAT_APP_KEY"
        )
        // Chat SDK options are set on the config before init; changing them after init would not
        // apply to this instance.
        config.domain = "msdk.in.freshchat.com"
        config.isGallerySelectionEnabled = true
        config.isResponseExpectationEnabled = true
        Freshchat.getInstance(applicationContext).init(config)

        restoreIdViewModel = ViewModelProvider(this).get(SignUpSignInViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding the header on every resume also re-queries the cart, so the badge reflects
        // changes made in other screens.
        setUpHeader()
    }

    private fun setUpHeader() {
        // Reads the compiled header layout as an XML parser so its root attributes can be passed
        // to a Header constructor.
        val attrs: XmlPullParser = resources.getLayout(R.layout.ab_header)
        try {
            // next() then nextTag() move the parser from document start to the first start tag, so
            // asAttributeSet exposes that element's attributes; a parse error is only printed.
            attrs.next()
            attrs.nextTag()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val attributeSet = Xml.asAttributeSet(attrs)
        header = Header(this, attributeSet)
        (attrs as XmlResourceParser).close()
        // The badge is looked up inside the header already in the activity layout, not inside the
        // Header built above.
        val headerView: Header? = findViewById(R.id.header)

        cartQuantityTv = headerView?.findViewById(R.id.cart_quantity_tv)

        checkCartQuantity()
    }

    /**
     * Sums item quantities into the header badge. For items with quantities 2 and 3 it shows "5";
     * an empty cart or a total of 0 hides the badge. A failed response or null payload leaves the
     * badge as it was.
     */
    private fun checkCartQuantity() {
        try {
            val model = ViewModelProvider(this).get(CartViewModel::class.java)
            if (sharedPreference.getToken(this) != null) {
                // A missing user id makes the non-null assertion throw; the catch below then hides
                // the badge.
                val token = sharedPreference.getToken(this)!!
                val userID = sharedPreference.getUserID(this)!!

                model.getCart(token, userID).observe(
                    this
                ) { response ->
                    if (response.success) {
                        if (response.payload != null) {
                            if (response.payload.items != null && !response.payload.items.isEmpty()) {
                                var quantity = 0
                                for (i in response.payload.items) {
                                    quantity += i.quantity
                                }
                                if (quantity != 0) {
                                    cartQuantityTv?.text = quantity.toString()
                                    cartQuantityTv?.visibility = View.VISIBLE
                                } else {
                                    cartQuantityTv?.visibility = View.GONE
                                }
                            } else {
                                cartQuantityTv?.visibility = View.GONE
                            }
                        }
                    }
                }
            } else {
                cartQuantityTv?.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while setting up the request hides the badge rather than showing a stale
            // count.
            cartQuantityTv?.visibility = View.GONE
        }
    }

    /**
     * Loads the logged-in user and copies it into the chat SDK user and into shared preferences.
     * It also opens the gender sheet when the profile has no gender. Without a token nothing
     * happens.
     */
    private fun userdetailcheck() {
        try {
            val token = sharedPreference.getToken(this)
            if (token != null) {
                val model = ViewModelProvider(this).get(SignUpSignInViewModel::class.java)

                model.getUserLoggedInDetail(token).observe(
                    this
                ) { response ->
                    val user =
                        Freshchat.getInstance(applicationContext).user
                    println("gender: " + response.payload?.gender.toString().length)
                    if (response.payload != null) {
                        // A null full name becomes "", which splits to a single empty string, so
                        // firstName is set to "".
                        val fullName: String = response.payload.full_name ?: ""
                        // Splits on single spaces: "Asha Rao" gives first "Asha" and last "Rao". A
                        // one-word name has no index 1, so the exception is swallowed and lastName
                        // is left as it was.
                        val nameList = fullName.split(" ")
                        user.firstName = nameList[0]
                        try {
                            user.lastName = nameList[1]
                        } catch (e: Exception) {
                        }
                        Log.d("Full Payload", response.payload.toString())

                        userId = response.payload?.id

                        user.email = response.payload?.email
                        user.setPhone(
                            response.payload?.phone_no?.prefix,
                            response.payload?.phone_no?.number
                        )
                        // Identifies the chat user by the payload id; a null id makes the
                        // assertion throw inside this callback.
                        Freshchat.getInstance(applicationContext)
                            .identifyUser(response.payload?.id!!, null)
                        Freshchat.getInstance(applicationContext).setUser(user)
                        val notificationConfig =
                            FreshchatNotificationConfig()
                                .setNotificationSoundEnabled(true)
                                .setSmallIcon(R.drawable.ic_stat_notification_hypd)
                                .setLargeIcon(R.drawable.ic_stat_notification_hypd)
                        Freshchat.getInstance(applicationContext)
                            .setNotificationConfig(notificationConfig)

                        // Stores customer_id under "id" and the user id under "user_id"; the
                        // gender sheet later sends these two values back.
                        getSharedPreferences(
                            "auth_token_production",
                            MODE_PRIVATE
                        ).edit().putString(
                            "id",
                            response.payload?.customer_id
                        ).apply()

                        getSharedPreferences(
                            "auth_token_production",
                            MODE_PRIVATE
                        ).edit().putString(
                            "user_id",
                            response.payload?.id
                        ).apply()
                        Log.d(
                            "User",
                            "userdetailcheck"
                        )

                        // The sheet is shown only when gender is missing and both ids are present;
                        // it cannot be dismissed without submitting.
                        if (response.payload?.gender == null) {
                            val customerId = response.payload?.customer_id
                            if (customerId != null) {
                                val userId = response.payload?.id
                                if (userId != null) {
                                    displayUserDetailBottomSheet(
                                        token,
                                        userId,
                                        customerId
                                    )
                                }
                            }
                        }

                        // The email is written only when none is stored yet, so an existing stored
                        // value is kept; the phone number below is overwritten on every load.
                        if (response.payload?.email != null) {
                            if (sharedPreference.getData(
                                    this,
                                    "email"
                                ) == null
                            ) {
                                getSharedPreferences(
                                    "auth_token_production",
                                    MODE_PRIVATE
                                ).edit().putString(
                                    "email",
                                    response.payload?.email
                                ).apply()
                            }
                        }

                        if (response.payload?.phone_no != null) {
                            getSharedPreferences(
                                "auth_token_production",
                                MODE_PRIVATE
                            ).edit().putString(
                                "phone_no",
                                response.payload?.phone_no?.number
                            ).apply()
                        }
                        // Without a profile image, a generated avatar address built from the user
                        // id is stored instead.
                        if (response.payload?.profile_image == null) {
                            getSharedPreferences(
                                "auth_token_production",
                                MODE_PRIVATE
                            )
                                .edit()
                                .putString(
                                    "profile_image",
                                    "https://www.tinygraphs.com/squares/" + response.payload?.id + "?theme=seascape&numcolors=4&size=220.svg"
                                )
                                .apply()
                        }
                    } else {
                        // An unsuccessful response shows the server's error text and skips all
                        // storage above.
                        Toast.makeText(
                            this,
                            response.error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a non-cancelable sheet that asks for gender and an optional birth year, posts them,
     * and on success stores the new token and registers the device for push messages.
     */
    private fun displayUserDetailBottomSheet(
        token: String,
        userId: String,
        customerId: String
    ) {
        try {
            val dialogLayout = LayoutInflater.from(this)
                .inflate(R.layout.bottomsheet_user_details, null)
            val builder = BottomSheetDialog(
                this,
                R.style.BottomSheetDialogTheme
            )
            builder.setContentView(dialogLayout)
            // Not cancelable, so back presses and outside taps cannot close the sheet; only a
            // submit response dismisses it.
            builder.setCancelable(false)

            val maleLayout: LinearLayout = dialogLayout.findViewById(R.id.male_layout)
            val femaleLayout: LinearLayout = dialogLayout.findViewById(R.id.female_layout)
            val otherLayout: LinearLayout = dialogLayout.findViewById(R.id.other_layout)
            val maleTv: TextView = dialogLayout.findViewById(R.id.male_tv)
            val femaleTv: TextView = dialogLayout.findViewById(R.id.female_tv)
            val otherTv: TextView = dialogLayout.findViewById(R.id.other_tv)
            val maleIv: ImageView = dialogLayout.findViewById(R.id.male_iv)
            val femaleIv: ImageView = dialogLayout.findViewById(R.id.female_iv)
            val otherIv: ImageView = dialogLayout.findViewById(R.id.other_iv)
            val birthYear: EditText = dialogLayout.findViewById(R.id.editTextYear)
            // The last option tapped is the one submitted.
            var dob: String? = null
            // Cleared so a choice from an earlier sheet is not submitted by this one.
            gender = null
            // One listener serves the three options: selectGenderOption highlights the tapped one,
            // mutes the other two, tints submit to show it is enabled, and records "M", "F" or "O".
            val optionListener = GenderOptionClickListener(
                maleLayout, this, femaleLayout, otherLayout, maleTv, femaleTv, otherTv,
                maleIv, femaleIv, otherIv, dialogLayout.findViewById(R.id.buttonSubmit),
                Ref.ObjectRef<BottomSheetDialog>().apply { element = builder }
            )
            maleLayout.setOnClickListener(optionListener)
            femaleLayout.setOnClickListener(optionListener)
            otherLayout.setOnClickListener(optionListener)

            val buttonSubmit = dialogLayout.findViewById<View>(R.id.buttonSubmit) as Button
            buttonSubmit.setOnClickListener(View.OnClickListener {
                // Submitting needs a gender; the birth year may be left empty.
                if (gender == null) {
                    Toast.makeText(this, "Please select a gender", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                try {
                    val postBody = HashMap<String, Any>()

                    if (birthYear.text.isNotEmpty()) {
                        // Only a year is asked for, so it becomes the first instant of that year
                        // in UTC: "1995" gives "1995-01-01T00:00:00+00:00". The text is used as
                        // typed, with no range check.
                        dob = birthYear.text.toString() + "-01-01T00:00:00+00:00"
                        postBody["dob"] = dob!!
                    }
                    postBody["gender"] = gender!!
                    // Both values come from preferences written in userdetailcheck; a missing
                    // value's toString() sends the text "null".
                    postBody["id"] = sharedPreference.getData(this, "id").toString()
                    postBody["user_id"] = sharedPreference.getUserID(this).toString()
                    val model = ViewModelProvider(this).get(UserDetailViewModel::class.java)
                    model.userDetailWithToken(token, postBody).observe(
                        this
                    ) { response: UserDetailUploadedResponse ->
                        Log.d(
                            "Home",
                            "displayUserDetailBottomSheet: " + response.error + " " + postBody
                        )
                        // The sheet closes on any response, successful or not; only success stores
                        // data and registers the device.
                        builder.dismiss()
                        if (response.success) {
                            // The new token from the response replaces the stored one, and dob is
                            // stored only when it was sent.
                            sharedPreference.setData(this, "gender", gender)
                            sharedPreference.setData(this, "token", response.payload?.token)
                            if (postBody.containsKey("dob")) {
                                sharedPreference.setData(this, "dob", dob)
                            }

                            // Same registration as in bindViews, except that only the "all" topic
                            // is subscribed here.
                            FirebaseInstanceId.getInstance().instanceId
                                .addOnSuccessListener(this) { instanceIdResult: InstanceIdResult ->
                                    val newToken =
                                        instanceIdResult.token
                                    Log.e("newToken", newToken)
                                    println("Called new Token $newToken")
                                    FirebaseMessaging.getInstance().subscribeToTopic("all")
                                    var userAndDeviceDetails: UserAndDeviceDetails? = null
                                    // A fresh random device id is generated and stored on every
                                    // registration, replacing the previous one.
                                    val uniqueID = UUID.randomUUID().toString()
                                    Log.d(
                                        "Home",
                                        "Unique Id: $uniqueID"
                                    )
                                    sharedPreference.setData(this, "device_id", uniqueID)
                                    val storedGender = sharedPreference.getData(this, "gender")
                                    val storedUserId = sharedPreference.getUserID(this)
                                    // Details are posted only when both a user id and a gender are
                                    // stored; otherwise nothing is sent.
                                    if (storedUserId != null && storedGender != null) {
                                        val versionName =
                                            packageManager.getPackageInfo(
                                                this.packageName,
                                                0
                                            ).versionName
                                        userAndDeviceDetails = UserAndDeviceDetails(
                                            storedUserId,
                                            uniqueID,
                                            newToken,
                                            "android",
                                            0,
                                            storedGender,
                                            versionName
                                        )
                                    }
                                    userAndDeviceDetails?.let { details ->
                                        NotificationRepository().postDetails(
                                            details
                                        )
                                    }
                                }
                        }
                    }
                } catch (e: Exception) {
                    Sentry.captureException(e)
                }
            })
            builder.show()
        } catch (e: Exception) {
            Sentry.captureException(e)
        }
    }

    /**
     * Swaps the regular bottom bar for the creator bar and binds the creator bar to the same nav
     * host.
     */
    private fun setupCreatorBottomNav() {
        navView?.visibility = View.GONE
        val view = findViewById<BottomNavigationView>(R.id.nav_view_creator)
        view.visibility = View.VISIBLE
        val navController = findNavController(R.id.nav_host_fragment)
        view.setupWithNavController(navController)
        // Setting a reselect listener replaces the view's default handling of a repeat tap; this
        // one navigates only when the tapped id differs from the selected id.
        view.setOnNavigationItemReselectedListener { item ->
            if (item.itemId != view.selectedItemId) {
                NavigationUI.onNavDestinationSelected(item, navController)
            }
        }
    }

    /**
     * Sets up the regular bottom navigation and header references, then registers this device for
     * push messages.
     */
    private fun bindViews() {
        // Starts with the creator bar hidden; checkIfInfluencer may later swap it in.
        findViewById<BottomNavigationView>(R.id.nav_view_creator).visibility = View.GONE
        navView = findViewById(R.id.nav_view)
        navView?.visibility = View.VISIBLE
        // findNavController throws if the nav host is missing from the layout, so the assertion
        // below holds whenever this line succeeds.
        navController = findNavController(R.id.nav_host_fragment)
        navView?.setupWithNavController(navController!!)
        navView?.setOnNavigationItemReselectedListener { item ->
            val itemId = item.itemId
            if (itemId != navView?.selectedItemId) {
                NavigationUI.onNavDestinationSelected(item, navController!!)
            }
        }
        val headerView: Header? = findViewById(R.id.header)
        discoverBtn = headerView?.findViewById(R.id.imageButtonSearch)
        fragmentContainerView = findViewById(R.id.fragment_container)
        try {
            // Once the messaging token is available, subscribes to the "all" and "production"
            // topics and posts the user and device details. The try covers only registering the
            // listener.
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(this) { instanceIdResult: InstanceIdResult ->
                    val newToken =
                        instanceIdResult.token
                    Log.e("newToken", newToken)
                    println("Called new Token $newToken")
                    FirebaseMessaging.getInstance().subscribeToTopic("all")
                    FirebaseMessaging.getInstance().subscribeToTopic("production")
                    var userAndDeviceDetails: UserAndDeviceDetails? = null
                    val uniqueID = UUID.randomUUID().toString()
                    Log.d("Home", "Unique Id: $uniqueID")
                    sharedPreference.setData(this, "device_id", uniqueID)
                    val storedGender = sharedPreference.getData(this, "gender")
                    val storedUserId = sharedPreference.getUserID(this)
                    // Gender comes from preferences, so on a first run before the sheet is
                    // submitted nothing is posted here.
                    if (storedUserId != null && storedGender != null) {
                        val versionName =
                            packageManager.getPackageInfo(packageName, 0).versionName
                        userAndDeviceDetails = UserAndDeviceDetails(
                            storedUserId,
                            uniqueID,
                            newToken,
                            "android",
                            0,
                            storedGender,
                            versionName
                        )
                    }
                    userAndDeviceDetails?.let { details ->
                        NotificationRepository().postDetails(
                            details
                        )
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches to the creator bar only when the request status payload equals "accepted". Any
     * other value, a null payload or a failure leaves the regular bar. Callers must ensure a token
     * is stored.
     */
    private fun checkIfInfluencer() {
        val model = ViewModelProvider(this).get(CreatorsProfileViewModel::class.java)
        val token = sharedPreference.getToken(this)!!
        model.checkInfluencerRequestStatus(token)
            .observe(this) { response ->
                if (response.success == true) {
                    if (response.payload != null) {
                        // After the switch, the stored token is refreshed so it reflects the
                        // accepted creator status.
                        if (response.payload.equals("accepted")) {
                            setupCreatorBottomNav()
                            updateToken()
                        }
                    }
                }
            }
    }

    /**
     * Replaces the stored token with the one in the user detail response and stores the influencer
     * id when influencer info is present.
     */
    private fun updateToken() {
        val model = ViewModelProvider(this).get(UserDetailViewModel::class.java)
        val token = sharedPreference.getToken(this)!!

        model.getUserDetailWithToken(token)
            .observe(this) { response: PostUserInfoResponse ->
                if (response.success) {
                    if (null != response.payload) {
                        sharedPreference.setData(this, "token", response.payload.token)
                        if (null != response.payload.data.influencer_info) {
                            sharedPreference.setData(
                                this,
                                "influencer_id",
                                response.payload.data.influencer_info._id
                            )
                        }
                    }
                }
            }
    }

    /**
     * Asks the Play update service for update info and, on success, hands the finished task to
     * handleUpdate; failures to create the manager are only printed.
     */
    private fun checkForAnUpdate() {
        try {
            val appUpdateManager: AppUpdateManager =
                AppUpdateManagerFactory.create(baseContext)
            val appUpdateInfoTask =
                appUpdateManager.appUpdateInfo
            // The task is passed on instead of the result, so later steps read task.result, which
            // is safe only because this runs in the success listener.
            appUpdateInfoTask.addOnSuccessListener { result: AppUpdateInfo ->
                handleUpdate(appUpdateManager, appUpdateInfoTask)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Priority 3 asks for a flexible update, priority 5 for an immediate one
    private fun handleUpdate(
        appUpdateManager: AppUpdateManager,
        appUpdateInfoTask: Task<AppUpdateInfo>
    ) {
        // Any other priority leaves the field unchanged, so with its starting value of FLEXIBLE it routes
        // to the flexible path.
        if (appUpdateInfoTask.result.updatePriority() == 3) APP_UPDATE_TYPE_SUPPORTED = AppUpdateType.FLEXIBLE

        if (appUpdateInfoTask.result.updatePriority() == 5) APP_UPDATE_TYPE_SUPPORTED = AppUpdateType.IMMEDIATE

        // Exactly one branch runs per check, since the field is always one of these two types
        // after the priority checks.
        if (APP_UPDATE_TYPE_SUPPORTED == AppUpdateType.IMMEDIATE) {
            handleImmediateUpdate(appUpdateManager, appUpdateInfoTask)
        } else if (APP_UPDATE_TYPE_SUPPORTED == AppUpdateType.FLEXIBLE) {
            handleFlexibleUpdate(appUpdateManager, appUpdateInfoTask)
        }
    }

    /**
     * Starts a full-screen update when one is available or an update started earlier is still
     * running, and the immediate type is allowed. The outcome arrives in onActivityResult.
     */
    private fun handleImmediateUpdate(
        appUpdateManager: AppUpdateManager,
        appUpdateInfoTask: Task<AppUpdateInfo>
    ) {
        if (appUpdateInfoTask.result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || appUpdateInfoTask.result.updateAvailability() ==
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
        ) {
            if (appUpdateInfoTask.result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfoTask.result, AppUpdateType.IMMEDIATE, this, REQUEST_UPDATE)
            }
        }
    }


    /**
     * Same availability check as the immediate path; when the flexible type is allowed, control
     * passes to setUpdateAction.
     */
    private fun handleFlexibleUpdate(
        appUpdateManager: AppUpdateManager,
        appUpdateInfoTask: Task<AppUpdateInfo>
    ) {
        if (appUpdateInfoTask.result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || appUpdateInfoTask.result.updateAvailability() ==
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
        ) {
            if (appUpdateInfoTask.result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                setUpdateAction(appUpdateManager, appUpdateInfoTask)
            }
        }
    }


    /**
     * Registers an install-state listener, keeps the manager for later unregistering, and starts
     * the background download flow.
     */
    private fun setUpdateAction(
        appUpdateManager: AppUpdateManager,
        appUpdateInfoTask: Task<AppUpdateInfo>
    ) {
        // After the download, the restart prompt is offered; once installed, failed or canceled,
        // the listener removes itself.
        updateListener = InstallStateUpdatedListener { state: InstallState ->
            when(state.installStatus()) {
                InstallStatus.DOWNLOADED -> {
                    dialog?.dismiss()
                    launchRestartDialog(appUpdateManager)
                }
                InstallStatus.INSTALLED, InstallStatus.FAILED, InstallStatus.CANCELED -> appUpdateManager.unregisterListener(updateListener)
            }
        }

        // Kept so that onActivityResult and onDestroy can unregister the listener from the same
        // manager.
        flexibleUpdateManager = appUpdateManager
        // Registered before the flow starts, so no install state reported after the start is
        // missed.
        appUpdateManager.registerListener(updateListener)
        appUpdateManager.startUpdateFlowForResult(appUpdateInfoTask.result, AppUpdateType.FLEXIBLE, this, REQUEST_UPDATE)
    }

    /**
     * Shows the restart prompt after a flexible download; RESTART calls completeUpdate, which
     * installs the downloaded update and restarts the app.
     */
    private fun launchRestartDialog(appUpdateManager: AppUpdateManager) {
        val dialogBuilder = AlertDialog.Builder(this)
            .setTitle("APP SUCCESSFULLY UPDATED")
            .setMessage("Restart your app to see latest updated version of application")
            .setPositiveButton("RESTART") { dialog, whichButton ->
                appUpdateManager.completeUpdate()
            }
        val dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * Handles update flow results and then forwards every result to all fragments, so requests
     * started from fragments still reach them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_UPDATE == requestCode) {
            when (resultCode) {
                // RESULT_OK means the update finished for the immediate type but only that the
                // download began for the flexible type, hence the two messages.
                RESULT_OK -> if (APP_UPDATE_TYPE_SUPPORTED == AppUpdateType.IMMEDIATE) {
                    Toast.makeText(this, "UPDATED YOUR APP", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Update started", Toast.LENGTH_SHORT).show()
                }
                RESULT_CANCELED -> Toast.makeText(this, "Update canceled", Toast.LENGTH_SHORT).show()

                ActivityResult.RESULT_IN_APP_UPDATE_FAILED ->
                    Toast.makeText(this, "Update failed", Toast.LENGTH_SHORT).show()
            }
            // A canceled or failed flow stops listening, since no download follows.
            if (resultCode != RESULT_OK) flexibleUpdateManager?.unregisterListener(updateListener)
        }

        // Forwarding runs for every request code, including REQUEST_UPDATE.
        for (fragment in this.supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // Drops the install listener with the activity so the update manager does not keep calling
        // into a destroyed screen.
        flexibleUpdateManager?.unregisterListener(updateListener)
        super.onDestroy()
    }

    /**
     * An existing instance receiving a new intent routes it the same way as the launching one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Chooses a target from the "data" extra or the link's path. Live streams, the product page
     * and pebbles are checked first, then the remaining types in order. An unrecognised value does
     * nothing, and any exception ends handling with a printed trace.
     */
    private fun handleIntent(intent: Intent) {
        var id: String?
        try {
            val data = intent.getStringExtra("data")
            intent.action
            val dataLink: Uri? = intent.data
            Log.d("DeepLink", "handleIntent: $dataLink")
            // A link with no path segments makes get(0) throw, which the outer catch absorbs, so
            // such a link routes nowhere.
            val pathSegment = dataLink?.pathSegments?.get(0)
            when {
                // Checked first, so a link whose first segment is "live" wins over any data extra.
                pathSegment == "live" || data == "live" -> {
                    // For a link such as ".../live/abc" the id is "abc"; push-style intents supply
                    // it in the live_id extra.
                    id = if (dataLink != null) {
                        dataLink.lastPathSegment
                    } else {
                        intent.getStringExtra("live_id")
                    }
                    val model = ViewModelProvider(this).get(LivestreamViewModel::class.java)
                    // A null id makes the assertion throw, which the outer catch handles;
                    // navigation happens only on a successful lookup, carrying both the id and the
                    // payload.
                    model.getLiveStreamById(id!!).observe(this) { response ->
                        if (response?.success == true) {
                            val args = Bundle()
                            args.putString("live_id", id)
                            args.putSerializable(
                                "payload",
                                response.payload as Serializable?
                            )
                            navController?.navigate(R.id.navigation_live_shopping, args)
                        }
                    }
                }
                data == "product" -> {
                    try {
                        // The product id is read from the live_id extra and may be null.
                        val catalogId = intent.getStringExtra("live_id")
                        startProductActivity(catalogId)
                    } catch (e: Exception) {
                        Sentry.captureException(e)
                    }
                }
                // The pebble id is passed as an argument to the home destination, which reads it
                // from there.
                data == "pebble" -> {
                    id = intent.getStringExtra("id")
                    val args = Bundle()
                    args.putString("pebble_id", id)
                    navController?.navigate(R.id.navigation_home, args)
                }
                else -> {

                    if (data == "influencer") {
                        try {
                            id = intent.getStringExtra("influencer_id")
                            val intent = Intent(this, InfluencerBrandProfileActivity::class.java)
                            intent.putExtra("type", "influencer")
                            // A missing influencer id also sets an explicit null user_name; the id
                            // extra is added either way.
                            if(id == null) {
                                intent.putExtra("user_name", null as String?)
                            }
                            intent.putExtra("id", id)
                            startActivity(intent)
                        } catch (e: Exception) {

                        }
                    } else if (data == "brand") {
                        try {
                            id = intent.getStringExtra("brand_id")
                            val intent = Intent(this, InfluencerBrandProfileActivity::class.java)
                            intent.putExtra("type", "brand")
                            intent.putExtra("id", id)
                            intent.putExtra("user_name", null as String?)
                            startActivity(intent)
                        } catch (e: Exception) {

                        }
                    } else if ((data == "category level 2")) {
                        // The id from lvl2_id and the name are forwarded under the lvl1_id and
                        // lvl1_name keys.
                        id = intent.getStringExtra("lvl2_id")
                        val newIntent = Intent(this, CategoryLevel2Activity::class.java)
                        newIntent.putExtra("lvl1_id", id)
                        newIntent.putExtra("lvl1_name", intent.getStringExtra("name"))
                        startActivity(newIntent)
                    } else if ((data == "category level 3")) {
                        id = intent.getStringExtra("lvl3_id")
                        val newIntent = Intent(this, CategoryLevel3Activity::class.java)
                        newIntent.putExtra("id", id)
                        newIntent.putExtra("name", intent.getStringExtra("name"))
                        startActivity(newIntent)
                    } else if ((data == "sub collection")) {
                        // A sub collection is opened only after it is loaded, and only when an id
                        // was given.
                        id = intent.getStringExtra("id")
                        if (null != id)
                            getSubCollectionById(id)
                    } else if ((data == "sale")) {
                        id = intent.getStringExtra("sale_id")
                        val newIntent = Intent(this, CategoryLevel3Activity::class.java)
                        newIntent.putExtra("sale_id", id)
                        newIntent.putExtra("name", intent.getStringExtra("name"))
                        startActivity(newIntent)
                    } else if ((data == "wishlist")) {
                        // Wishlist, cart and orders need a stored token; without one the intent is
                        // ignored.
                        if (sharedPreference.getToken(this) != null) {
                            startActivity(Intent(this, MyWishlistActivity::class.java))
                        }
                    } else if ((data == "cart")) {
                        if (sharedPreference.getToken(this) != null) {
                            startActivity(Intent(this, CartActivity::class.java))
                        }
                    } else if ((data == "order") || dataLink?.pathSegments?.get(0) == "orders") {
                        if (sharedPreference.getToken(this) != null) {
                            startActivity(Intent(this, OrdersActivity::class.java))
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Loads a sub collection and opens the level-3 list with the first entry's catalog and
     * featured catalog ids bundled under "collection_info". A failed lookup, null payload or empty
     * list opens nothing.
     */
    private fun getSubCollectionById(id: String) {
        ViewModelProvider(this).get(ShoppingViewModel::class.java).getSubCollectionById(id)
            .observe(this, { response ->
                if (response.success) {
                    if (response.payload != null && !response.payload.sub_collections.isNullOrEmpty()) {
                        val intent = Intent(this, CategoryLevel3Activity::class.java)
                        val args = Bundle()
                        // Only sub_collections[0] is used; any further entries are ignored.
                        args.putStringArrayList(
                            "catalog_id",
                            response.payload.sub_collections[0].catalog_ids as ArrayList<String>?
                        )
                        args.putStringArrayList(
                            "fid",
                            response.payload.sub_collections[0].featured_catalog_ids as java.util.ArrayList<String>?
                        )
                        intent.putExtra("collection_info", args)
                        intent.putExtra("name", response.payload.title)
                        intent.putExtra("page_type", "product collection")
                        startActivity(intent)
                    }
                }
            })

    }

    /**
     * Opens product details for the given id; a null id is still passed as the extra.
     */
    private fun startProductActivity(catalogId: String?) {
        val intent = Intent(this, ProductDetailsActivity::class.java)
        intent.putExtra("id", catalogId)
        startActivity(intent)
    }

    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        TODO("Not yet implemented")
    }

    override fun onConversionDataFail(error: String?) {
        TODO("Not yet implemented")
    }

    override fun onAppOpenAttribution(data: MutableMap<String, String>?) {

    }

    override fun onAttributionFailure(error: String?) {
        
    }

    /**
     * The companion holds the gender-option handler so it can set the activity's private gender
     * field while taking the views as arguments.
     */
    companion object {
        /**
         * Click handling of the gender sheet: maleLayout, femaleLayout and otherLayout are the three
         * options, each with its label and icon.
         */
        fun selectGenderOption(
            maleLayout: LinearLayout, activity: HomeActivity, femaleLayout: LinearLayout, otherLayout: LinearLayout,
            maleTv: TextView, femaleTv: TextView, otherTv: TextView,
            maleIv: ImageView, femaleIv: ImageView, otherIv: ImageView,
            submitBtn: Button, genderSheet: Ref.ObjectRef<BottomSheetDialog>, view: View
        ) {
            // Index order of this list matches the codes below: 0 male, 1 female, 2 other.
            val options = listOf(Triple(maleLayout, maleTv, maleIv), Triple(femaleLayout, femaleTv, femaleIv), Triple(otherLayout, otherTv, otherIv))
            options.forEachIndexed { i, (option, label, icon) ->
                val selected = option == view
                option.background = ContextCompat.getDrawable(activity, R.drawable.round_border_light)
                // Every option is reset to the same border first, then only the selected one gets
                // the violet tint and white label and icon; the rest turn gray.
                option.backgroundTintList = if (selected) ContextCompat.getColorStateList(activity, R.color.violet) else null
                label.setTextColor(ContextCompat.getColor(activity, if (selected) R.color.white else R.color.gray))
                icon.imageTintList = ContextCompat.getColorStateList(activity, if (selected) R.color.white else R.color.gray)
                // Tapping femaleLayout gives index 1, so gender becomes "F"; a later tap replaces
                // the choice.
                if (selected) activity.gender = listOf("M", "F", "O")[i]
            }
            // The submit tint is applied on every call, so after the first tap the button stays
            // orange whichever option is chosen.
            submitBtn.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.orange)
        }
    }
}
