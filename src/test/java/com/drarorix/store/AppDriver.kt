package com.drarorix.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.drarorix.backend.BackendServer
import com.drarorix.store.ui.fragment.SplashFragment
import com.drarorix.store.util.sharedPreference
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Drives the app under Robolectric as a user would: the backend stand-in started and the app pointed
 * at it, activities followed as the app starts them, the looper run while replies and playback arrive.
 */
object AppDriver {
    init {
        // Retrofit posts its callbacks to the main looper only on Android; under Robolectric it must
        // be told it is on one (the property is read once, when Retrofit first loads).
        System.setProperty("java.vm.name", "Dalvik")
    }

    /** Starts the backend stand-in (once) with a fresh store; store.backend then points the app at it. */
    fun backend(): String = BackendServer.start().also { BackendServer.reset() }

    /** Stores a sign-in for the seed user with this phone number as VerifyPhoneEmailActivity does: token, phone, name, email, ids. */
    fun signIn(phone: String = "9876543210") {
        val store = BackendServer.store
        val user = store.users.first { it["phone"] == phone }
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("auth_token_production", Context.MODE_PRIVATE).edit().putString("phone_no", phone).putString("full_name", user["full_name"] as String?)
            .putString("email", user["email"] as String?).putString("user_id", user["id"] as String).putString("id", user["customer_id"] as String?).apply()
        sharedPreference.setToken(app, store.issue(user), "phone")
    }

    /** Runs the main looper (and the clock) until [done] or the time is up. */
    fun idleUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            if (System.currentTimeMillis() > deadline) return false
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10) // the fake clock advances no faster than the player threads run
            ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").toList().forEach(::passOnLayout)
        }
        ShadowLooper.idleMainLooper()
        return true
    }

    /**
     * A page that leaves a ViewPager2 during a layout pass (SwipeRefreshLayout hides its spinner on
     * detach) has ViewRootImpl clear the layout flags above a list whose data had just come, and
     * Android leaves that list's request pending until it asks again; passed on here, as it asks.
     */
    private fun passOnLayout(v: View) {
        if (v.isLayoutRequested && v.isAttachedToWindow && (v.parent as? View)?.isLayoutRequested == false) v.requestLayout()
        if (v is ViewGroup) for (i in 0 until v.childCount) passOnLayout(v.getChildAt(i))
    }

    /** Starts the activity of [intent], resumed and visible. */
    fun <T : Activity> open(intent: Intent): T {
        // Android runs the manifest's FirebaseInitProvider at start; Robolectric runs no providers.
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().visible().get().also { ShadowLooper.idleMainLooper() }
    }

    /** Waits for [from] to start another activity and opens it. */
    fun follow(from: Activity, seconds: Int = 20): Activity {
        var next: Intent? = null
        idleUntil(seconds) { next = shadowOf(from).nextStartedActivity; next != null }
        return open(next ?: error("${from.javaClass.simpleName} started nothing"))
    }

    /** The launcher activity with [extras], played to the end of its splash video, then where it routes. */
    fun launch(extras: Map<String, String> = emptyMap()): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashFragment::class.java)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return follow(open<SplashFragment>(intent), 60)
    }

    /**
     * Returns from [child], which has finished, to [parent] as Android does: the parent, stopped
     * while the child showed, restarts, gets the child's result if it was started for one, resumes.
     */
    fun back(child: Activity, parent: Activity) {
        // A controller over the running parent (ActivityController.of would attach it a second time).
        val c = ReflectionHelpers.callConstructor(ActivityController::class.java, ClassParameter(Activity::class.java, parent), ClassParameter(Intent::class.java, parent.intent))
            .also { ReflectionHelpers.setField(it, "attached", true) }.pause().stop()
        val s = shadowOf(child)
        if (s.resultCode != Activity.RESULT_CANCELED || s.resultIntent != null) shadowOf(parent).receiveResult(child.intent, s.resultCode, s.resultIntent)
        c.restart().resume()
        ShadowLooper.idleMainLooper()
    }

    /** The texts on screen, in view order. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Saves a PNG of the screen under target/screenshots/. */
    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return File("target/screenshots/$name.png").apply {
            parentFile.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
