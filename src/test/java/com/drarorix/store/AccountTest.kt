/*
 * Drives the app's account flows end to end under Robolectric against BackendServer, checking each
 * step on screen, in BackendServer.store (users, otps, tokens, devices, images) and in the
 * "auth_token_production" preferences. Each test starts from the store reset in @Before, so the
 * seed users u1, u2 and u3 with their phone numbers begin the same way each time. Tests either
 * store a sign-in directly through profile or go through the real screens with AppDriver.launch
 * and follow. Screens from outside the app, such as pickers, Google or Facebook sign-in and SMS
 * consent, are answered with receiveResult or callOnActivityResult. Replies are awaited with
 * AppDriver.idleUntil.
 */
package com.drarorix.store

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.backend.BackendServer
import com.drarorix.backend.id
import com.drarorix.store.notificationservice.NotificationService
import com.drarorix.store.ui.activities.applyForCreator.ApplyForCreatorDetailsActivity
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Activity
import com.drarorix.store.ui.activities.forgotPassword.ForgotPasswordActivity
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.ui.activities.notification.NotificationActivity
import com.drarorix.store.ui.activities.resetPassword.ResetPasswordActivity
import com.drarorix.store.ui.activities.settings.SettingsActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.ui.activities.userDetails.EditUserDetailActivity
import com.drarorix.store.ui.activities.userDetails.ProfileDetailsActivity
import com.drarorix.store.ui.activities.verifyPhoneEmail.VerifyPhoneEmailActivity
import com.drarorix.store.util.sharedPreference
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** Sign-in, sign-up, password reset, guest and sign-out, profile, settings, notifications. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = BackendServer.store
    /**
     * Same preferences file the app and AppDriver.signIn write the sign-in to, so assertions read
     * exactly what the app stored.
     */
    private val prefs get() = app.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)

    @Before
    fun backend() {
        // The server starts once but its store is reset before each test, so edits a test makes to
        // seed users (a password, a null email) do not reach the next one.
        AppDriver.backend()
        // Clears any chat user an earlier test identified; the restore-id test relies on starting
        // without one.
        Freshchat.resetUser(app)
    }

    /** A stored sign-in with the profile VerifyPhoneEmailActivity keeps after GET me. */
    private fun profile(phone: String) {
        AppDriver.signIn(phone)
        val u = store.users.first { it["phone"] == phone }
        // The image URL is built from the base URL that start() returns, so for u3 it ends in
        // "media/img/avatar-u3.png" on the running server.
        prefs.edit().putString("gender", u["gender"] as String).putString("dob", u["dob"] as String)
            .putString("profile_image", "${BackendServer.start()}media/img/avatar-${u["id"]}.png").apply()
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun type(a: Activity, id: Int, text: String) = a.v<EditText>(id).setText(text)
    /**
     * Idling the main looper after the click lets work the click posts, such as starting an
     * activity or showing a dialog, run before the next step looks for it.
     */
    private fun click(a: Activity, id: Int) = a.v<View>(id).performClick().also { ShadowLooper.idleMainLooper() }
    /**
     * Waits rather than reading once, because most toasts appear only after a server reply; the
     * expected text is also the failure message.
     */
    private fun toast(text: String) = assertTrue(text, AppDriver.idleUntil { ShadowToast.getTextOfLatestToast() == text })
    private fun code(a: Activity, code: String) {
        // Types one character of code into each of the six boxes, so code needs at least six
        // characters or code[i] throws; "000000" puts "0" in every box.
        listOf(R.id.editTextOTP1, R.id.editTextOTP2, R.id.editTextOTP3, R.id.editTextOTP4, R.id.editTextOTP5, R.id.editTextOTP6)
            .forEachIndexed { i, id -> type(a, id, code[i].toString()) }
        click(a, R.id.buttonConfirm)
    }
    private fun <T : Activity> open(cls: Class<T>): T = AppDriver.open(Intent(app, cls))
    /** The app's next screen, passing over the host's (pickers, Google's and Facebook's sign-in) that tests answer as results. */
    private fun next(a: Activity): Intent {
        var n: Intent? = null
        // nextStartedActivity takes each started intent off the queue, so intents whose class is
        // outside the app's package are consumed and skipped and polling continues until an app
        // screen appears or the time runs out.
        AppDriver.idleUntil { n = shadowOf(a).nextStartedActivity?.takeIf { it.component?.className?.startsWith("com.drarorix.") == true }; n != null }
        return n ?: error("${a.javaClass.simpleName} started nothing")
    }
    private fun follow(a: Activity): Activity = AppDriver.open(next(a))
    /**
     * Returns the intent of the latest startActivityForResult; receiveResult matches a result to
     * its request by this intent.
     */
    private fun hostScreen(a: Activity): Intent = shadowOf(a).nextStartedActivityForResult.intent
    /**
     * Reads from the most recently shown dialog, so each lookup assumes the dialog under test is
     * the newest one.
     */
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun phonePickedFromTheHintAndCodeReadFromTheSmsSignInToHome() {
        val signIn = AppDriver.launch()
        // The sign-in screen asks for a phone-number hint through an IntentSender at start; the
        // answer is a Credential for "+919876543210", which the app shows as the ten digits
        // "9876543210".
        val picker = shadowOf(signIn).lastIntentSenderRequest
        shadowOf(signIn).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919876543210").build()))
        assertEquals("9876543210", signIn.v<EditText>(R.id.editTextEPSignIn).text.toString())
        click(signIn, R.id.buttonSignIn)
        val verify = follow(signIn)
        AppDriver.screenshot(verify, "account-verify")
        // Sent with SmsRetriever.SEND_PERMISSION, so a receiver registered to require that
        // permission gets it; the app answers by starting the consent intent for a result.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("sms-consent")), SmsRetriever.SEND_PERMISSION)
        ShadowLooper.idleMainLooper()
        val consent = hostScreen(verify)
        shadowOf(verify).receiveResult(consent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "${store.otps["9876543210"]} is your verification code"))
        assertEquals(HomeActivity::class.java, follow(verify).javaClass)
        assertEquals("Asha Rao", prefs.getString("full_name", null))
        assertEquals("u1", store.tokens[sharedPreference.getToken(app)])
    }

    @Test
    fun aWrongCodeShowsItsMessageAndAfterTheWaitResendSendsANewOne() {
        // Opened directly with its extras, so no code has been sent for this phone yet; store.otps
        // for it stays null until resend reaches the server.
        val verify = AppDriver.open<VerifyPhoneEmailActivity>(Intent(app, VerifyPhoneEmailActivity::class.java)
            .putExtra("parent", "SUSIA").putExtra("type", "otp").putExtra("verify", "9123456780"))
        code(verify, "000000")
        toast("OTP couldn't be verified")
        // Right after a failed attempt, resend is disabled until its wait ends.
        assertFalse(verify.v<TextView>(R.id.textViewResend).isEnabled)
        // Moving the looper clock on by 15 seconds is enough for the wait to end, as the click
        // that follows shows.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        click(verify, R.id.textViewResend)
        AppDriver.idleUntil { store.otps["9123456780"] != null }
        code(verify, store.otps["9123456780"]!!)
        assertEquals(HomeActivity::class.java, follow(verify).javaClass)
        assertEquals("u2", store.tokens[sharedPreference.getToken(app)])
    }

    @Test
    fun emailSignUpIsConfirmedByTheEmailedCodeThenHome() {
        val signIn = AppDriver.launch()
        type(signIn, R.id.editTextEPSignIn, "kiran@example.com")
        type(signIn, R.id.editTextPasswordSignUP, "kiran-pass1")
        type(signIn, R.id.editTextConfirmPassword, "kiran-pass1")
        ShadowLooper.idleMainLooper()
        AppDriver.screenshot(signIn, "account-email")
        click(signIn, R.id.buttonRegister)
        val verify = follow(signIn)
        // The message on the verify screen puts a line break before the address.
        assertTrue(AppDriver.texts(verify).contains("We have sent a Confirmation Code on \nkiran@example.com"))
        code(verify, store.otps["kiran@example.com"]!!)
        assertEquals(HomeActivity::class.java, follow(verify).javaClass)
        // Confirming the emailed code is what sets email_verified on the new user record.
        assertEquals(true, store.users.first { it["email"] == "kiran@example.com" }["email_verified"])
        assertEquals("email", prefs.getString("loginSource", null))
    }

    @Test
    fun forgotPasswordCodeSetsANewPasswordThatSignsIn() {
        // A known password on u3 makes "guess-123" fail and lets the new password be told apart
        // from the old one.
        store.users.id("u3")!!["password"] = "meera-old1"
        val signIn = AppDriver.launch()
        type(signIn, R.id.editTextEPSignIn, "meera@example.com")
        type(signIn, R.id.editTextPasswordSignUP, "guess-123")
        click(signIn, R.id.buttonSignIn)
        toast("Wrong email or password")
        click(signIn, R.id.textViewForgotPassword)
        val forgot = follow(signIn) as ForgotPasswordActivity
        // The forgot-password screen is prefilled with the email typed on sign-in.
        assertEquals("meera@example.com", forgot.v<EditText>(R.id.editTextFPEmail).text.toString())
        click(forgot, R.id.buttonSendLink)
        val verify = follow(forgot)
        code(verify, store.otps["meera@example.com"]!!)
        val reset = follow(verify) as ResetPasswordActivity
        // "short" has 5 characters and is refused with the minimum-length toast; "meera-new1" has
        // 10 and is saved.
        type(reset, R.id.editTextNewPassword, "short")
        type(reset, R.id.editTextConfirmNewPassword, "short")
        click(reset, R.id.buttonSavePassword)
        toast("Please enter password of min 8 length")
        type(reset, R.id.editTextNewPassword, "meera-new1")
        type(reset, R.id.editTextConfirmNewPassword, "meera-new1")
        click(reset, R.id.buttonSavePassword)
        // After a reset the app returns to a sign-in screen, where the new password must work.
        val again = follow(reset)
        type(again, R.id.editTextEPSignIn, "meera@example.com")
        type(again, R.id.editTextPasswordSignUP, "meera-new1")
        click(again, R.id.buttonSignIn)
        assertEquals(HomeActivity::class.java, follow(again).javaClass)
        assertEquals("u3", store.tokens[sharedPreference.getToken(app)])
    }

    @Test
    fun googleSignInResultGoesToTheSocialSignInThenHome() {
        val signIn = AppDriver.launch()
        click(signIn, R.id.textViewGoogle)
        val google = hostScreen(signIn)
        val account = GoogleSignInAccount.zaa("g-1", "id-token", "dev@example.com", "Dev Patel", "Dev", "Patel",
            Uri.parse("https://media.example/dev.png"), 0L, "g-1", emptySet())
        // The sign-in result intent carries the account under "googleSignInAccount"; the server
        // creates the user with created_via "google".
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertEquals(HomeActivity::class.java, follow(signIn).javaClass)
        assertEquals("google", store.users.first { it["email"] == "dev@example.com" }["created_via"])
        assertEquals("google", prefs.getString("loginSource", null))
    }

    /** The Graph API's answer to the "me" request. */
    @Implements(GraphRequest::class)
    class GraphMe {
        @RealObject lateinit var request: GraphRequest

        @Implementation
        fun executeAsync(): GraphRequestAsyncTask? {
            val me = JSONObject("""{"id":"fb-1","name":"Dev Patel","email":"dev@example.com","picture":{"data":{"url":"https://media.example/dev.png"}}}""")
            request.callback?.onCompleted(GraphResponse(request, null, me.toString(), me))
            return null
        }
    }

    @Test
    @Config(shadows = [GraphMe::class])
    fun facebookLoginResultGoesToTheSocialSignInThenHome() {
        // Initialised before launch so the login button and the access token below share the SDK's
        // application id.
        FacebookSdk.sdkInitialize(app)
        val signIn = AppDriver.launch()
        click(signIn, R.id.textViewFacebook)
        val facebook = hostScreen(signIn)
        // What Facebook's login screen hands back: LoginClient's result for the pending request, with the access token
        val req = Class.forName("com.facebook.login.LoginClient\$Request")
        val request = req.getDeclaredConstructor(LoginBehavior::class.java, Set::class.java, DefaultAudience::class.java, String::class.java,
            String::class.java, String::class.java).apply { isAccessible = true }
            .newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, setOf("email", "public_profile"), DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth-1")
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-1", listOf("email", "public_profile"), null, null, null, null, null, null)
        val result = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", req, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        // The result goes back to the sign-in screen under the extra key its login callback reads,
        // which then runs the Graph "me" request answered by GraphMe.
        shadowOf(signIn).receiveResult(facebook, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        assertEquals(HomeActivity::class.java, follow(signIn).javaClass)
        assertEquals("facebook", store.users.first { it["email"] == "dev@example.com" }["created_via"])
    }

    @Test
    fun skipOpensHomeAsAGuest() {
        val signIn = AppDriver.launch()
        click(signIn, R.id.textViewSkip)
        val home = follow(signIn)
        assertEquals(HomeActivity::class.java, home.javaClass)
        // A guest has no stored token.
        assertNull(sharedPreference.getToken(app))
    }

    @Test
    fun homeRegistersTheDeviceTokenAndSignOutDeletesItAndClearsTheSignIn() {
        profile("9876543210")
        // The push token Google Play services handed this device earlier, where Firebase keeps it
        FirebaseApp.clearInstancesForTest(); FirebaseInstanceId.clearInstancesForTest(); FirebaseApp.initializeApp(app)
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        // The version stored with the token is read from the installed package, so the entry
        // matches the running app.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|000000000000|*",
            JSONObject(mapOf("token" to "fcm-1", "appVersion" to version, "timestamp" to System.currentTimeMillis())).toString()).commit()
        val home = AppDriver.launch()
        assertTrue(AppDriver.idleUntil { store.devices.isNotEmpty() })
        // Exactly one device is registered, linking u1 to the token "fcm-1".
        assertEquals(listOf("u1", "fcm-1"), store.devices.values.single().let { listOf(it["user_id"], it["token"]) })
        FacebookSdk.sdkInitialize(app)
        // A current Facebook access token and loginSource "facebook" make sign-out take the
        // Facebook path, which must clear that token too.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-1", null, null, null, null, null, null, null))
        prefs.edit().putString("loginSource", "facebook").apply()
        val settings = AppDriver.open<SettingsActivity>(Intent(home, SettingsActivity::class.java))
        click(settings, R.id.log_out_btn)
        assertEquals(SignUpSignInActivity::class.java, follow(settings).javaClass)
        // Sign-out deletes the device registration on the server as well as the local token.
        assertTrue(AppDriver.idleUntil { store.devices.isEmpty() })
        assertNull(AccessToken.getCurrentAccessToken())
        assertNull(sharedPreference.getToken(app))
    }

    @Test
    fun deleteAccountWithAnOtherReasonRemovesItOnTheServer() {
        profile("9000000003")
        // Held as a reference, so the reason the server writes on the record can still be read
        // after the record leaves store.users.
        val meera = store.users.id("u3")!!
        val settings = open(SettingsActivity::class.java)
        click(settings, R.id.tv_delete_account)
        val reasons = dialogView(R.id.delete_option_recycler_view) as RecyclerView
        // Adapter position 5 is the reason that needs typed text; the row must be laid out, or the
        // view holder is null and !! fails.
        reasons.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        dialogView(R.id.btn_continue_delete).performClick()
        // Continuing with that reason and no text is refused with a toast.
        toast("Please provide a reason")
        (dialogView(R.id.et_delete_account_reason) as EditText).setText("Moving abroad")
        dialogView(R.id.btn_continue_delete).performClick()
        // Deletion happens only after this second confirmation in the dialog.
        dialogView(R.id.tv_confirm_delete).performClick()
        assertTrue(AppDriver.idleUntil { AppDriver.texts(settings).contains("Your account has been deleted") })
        AppDriver.screenshot(settings, "account-deleted")
        assertEquals("Moving abroad", meera["deleted_reason"])
        assertFalse(meera in store.users)
        click(settings, R.id.shopping_now_btn)
        // Only the intent is checked; the sign-in screen is not opened.
        assertEquals(SignUpSignInActivity::class.java.name, next(settings).component!!.className)
    }

    @Test
    fun profileDetailsCompletesAMissingEmailTheServerValidates() {
        // With no email on u3, the details screen offers to add one.
        store.users.id("u3")!!["email"] = null
        profile("9000000003")
        val details = open(ProfileDetailsActivity::class.java)
        // The name cannot be edited from this screen.
        assertEquals(View.INVISIBLE, details.v<View>(R.id.edit_name_btn).visibility)
        click(details, R.id.edit_email_btn)
        (dialogView(R.id.editTextUDName) as EditText).setText("asha@example.com")
        dialogView(R.id.submit_btn).performClick()
        // The server refuses this address and the dialog stays open for another try.
        toast("The email can't be verified")
        (dialogView(R.id.editTextUDName) as EditText).setText("meera.shah@example.com")
        dialogView(R.id.submit_btn).performClick()
        // The new email shows on screen only after the server accepts it.
        assertTrue(AppDriver.idleUntil { details.v<TextView>(R.id.email_et).text.toString() == "meera.shah@example.com" })
        assertEquals("meera.shah@example.com", store.users.id("u3")!!["email"])
        AppDriver.screenshot(details, "account-profile-details")
    }

    @Test
    fun editUserDetailSavesTheProfileWithAnUploadedPhoto() {
        profile("9000000003")
        val edit = open(EditUserDetailActivity::class.java)
        type(edit, R.id.editTextUDName, "Meera S Shah")
        // Choosing "Other" saves gender "O".
        click(edit, R.id.textViewOther)
        // Day "03", month "02" and year "1998" are saved as the dob "1998-02-03T00:00:00+00:00".
        type(edit, R.id.editTextDate, "03"); type(edit, R.id.editTextMonth, "02"); type(edit, R.id.editTextYear, "1998")
        type(edit, R.id.editTextEmailOfUser, "meera.s@example.com")
        type(edit, R.id.editTextPhoneNumber, "9000000099")
        click(edit, R.id.imageViewUserPic)
        dialogView(R.id.linearLayoutGallery).performClick()
        val picker = hostScreen(edit)
        // Writes a 40 by 40 solid-colour PNG to the cache and returns its file Uri as the gallery
        // result.
        val file = File(app.cacheDir, "photo.png").apply { outputStream().use { android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
            .apply { eraseColor(0xFF3366CC.toInt()) }.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        val photo = Uri.fromFile(file)
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, Intent().setData(photo))
        // The photo is uploaded as soon as it is picked, before submit, so the test waits for the
        // stored image first.
        assertTrue(AppDriver.idleUntil { store.images.isNotEmpty() })
        click(edit, R.id.buttonSubmit)
        assertTrue(AppDriver.idleUntil { edit.isFinishing })
        val u = store.users.id("u3")!!
        assertEquals(listOf("Meera S Shah", "O", "1998-02-03T00:00:00+00:00", "meera.s@example.com", "9000000099"),
            listOf(u["full_name"], u["gender"], u["dob"], u["email"], u["phone"]))
        // The profile image saved on the user is the served address of that single upload.
        assertEquals(store.src(store.images.keys.single()), u["profile_image"])
        // The app also writes the new phone and photo into its preferences.
        assertEquals("9000000099", prefs.getString("phone_no", null))
        assertEquals(u["profile_image"], prefs.getString("profile_image", null))
    }

    @Test
    fun settingsPagesOpenInTheWebView() {
        profile("9000000003")
        val settings = open(SettingsActivity::class.java)
        val pages = mapOf(R.id.privacy_policy_layout to "privacy-policy?app=true", R.id.terms_layout to "terms-and-conditions?app=true",
            R.id.refund_layout to "refund-cancellation?app=true", R.id.help_center_layout to "contact-us?android=true")
        // Each row opens a screen whose content root holds a WebView; the URL it loaded must be
        // the site base plus the row's page, and only the help centre uses "android=true".
        for ((row, page) in pages) {
            click(settings, row)
            val web = follow(settings).v<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            assertEquals("https://www.shop.example/$page", shadowOf(web).lastLoadedUrl)
        }
    }

    @Test
    fun becomeACreatorOpensTheApplicationOrShowsItsStatus() {
        // Stores a sign-in for the phone, opens a new settings screen and taps the creator row.
        fun tap(phone: String) = profile(phone).let { open(SettingsActivity::class.java) }.also { click(it, R.id.creator_layout) }
        // u3 has not applied, so the application screen opens.
        val meera = tap("9000000003")
        assertEquals(ApplyForCreatorDetailsActivity::class.java.name, next(meera).component!!.className)
        // u2's application is pending, so only a toast appears.
        tap("9123456780")
        toast("Your application is under review.")
        // u1 is already an influencer; besides the toast, the app saves influencer_id "in1".
        tap("9876543210")
        toast("You're already an influencer!")
        assertTrue(AppDriver.idleUntil { prefs.getString("influencer_id", null) == "in1" })
    }

    @Test
    fun supportChatRestoreIdIsKeptOnTheServerAndRestoredFromIt() {
        profile("9876543210")
        Freshchat.getInstance(app).identifyUser("u1", "rs-chat-1")   // the chat SDK made one for this user
        open(SettingsActivity::class.java)
        // Opening settings sends the chat restore id to the server for u1.
        assertTrue(AppDriver.idleUntil { store.restoreIds["u1"] == "rs-chat-1" })
        Freshchat.resetUser(app)
        open(SettingsActivity::class.java)
        // After the local chat user is cleared, opening settings again restores the id from the
        // server.
        assertTrue(AppDriver.idleUntil { Freshchat.getInstance(app).user.restoreId == "rs-chat-1" })
    }

    @Test
    fun notificationsListFromTheBellAndATapOpensTheSale() {
        profile("9876543210")
        val home = AppDriver.launch()
        home.findViewById<View>(R.id.header).findViewById<View>(R.id.imageButtonNotification).performClick()
        val list = follow(home) as NotificationActivity
        val rv = list.v<RecyclerView>(R.id.recyclerViewNotifications)
        assertTrue(AppDriver.idleUntil { AppDriver.texts(list).contains("Up to 20% off linen and sneakers.") })
        AppDriver.screenshot(list, "account-notifications")
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { "Up to 20% off" in it.v<TextView>(R.id.textViewNotification).text }.performClick()
        val sale = next(list)
        assertEquals(CategoryLevel3Activity::class.java.name, sale.component!!.className)
        // The tapped notification opens the sale's category screen with its sale id.
        assertEquals("sale1", sale.getStringExtra("sale_id"))
    }

    /**
     * Same lookup as the Activity helper, for views inside another view.
     */
    private fun <T : View> View.v(id: Int): T = findViewById(id)

    @Test
    fun aPushBecomesANotificationWhoseTapOpensTheBrand() {
        profile("9876543210")
        val push = RemoteMessage(Bundle().apply {
            // The gcm.n. keys form the notification part that RemoteMessage exposes; "page" and
            // "id" are data the app routes on.
            putString("gcm.n.e", "1"); putString("gcm.n.title", "New from Urban Loom"); putString("gcm.n.body", "The Linen Wrap Dress is back.")
            putString("page", "brand page"); putString("id", "b1")
        })
        // The service is created, then handed the message directly.
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(push)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New from Urban Loom", shown.extras.getString("android.title"))
        // The notification opens HomeActivity, which forwards to the brand profile for "b1".
        val home = AppDriver.open<HomeActivity>(shadowOf(shown.contentIntent).savedIntent)
        val brand = next(home)
        assertEquals(InfluencerBrandProfileActivity::class.java.name, brand.component!!.className)
        assertEquals("b1", brand.getStringExtra("id"))
        // a data-only push (no notification part) is shown too, its tap routed by its data
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("page", "influencer page"); putString("id", "in2")
        }))
        // Filtered by identity, so the earlier notification is left out and the one just posted
        // remains.
        val dataOnly = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.filter { it !== shown }
        assertEquals(1, dataOnly.size)
        val influencer = next(AppDriver.open<HomeActivity>(shadowOf(dataOnly.single().contentIntent).savedIntent))
        // An influencer page also carries type "influencer".
        assertEquals(listOf(InfluencerBrandProfileActivity::class.java.name, "in2", "influencer"),
            listOf(influencer.component!!.className, influencer.getStringExtra("id"), influencer.getStringExtra("type")))
    }
}
