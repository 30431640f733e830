/*
 * Application subclass that, when the process starts, registers activity lifecycle callbacks that
 * tag Sentry with each newly created activity's component name, then initializes and starts the
 * AppsFlyer SDK, logging its conversion and deep-link callbacks. If a user ID is stored, it is
 * passed to AppsFlyer and Firebase Analytics before the SDK start call. The class also holds an
 * app-wide wishlist map, which stays null until setWishList replaces it.
 */
package com.drarorix.store

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.drarorix.store.util.sharedPreference
import io.sentry.Sentry
import java.util.HashMap

class HypdApp : Application() {
    var wishListMap: HashMap<String, Boolean>? = null

    /**
     * Sentry tag key; each created activity overwrites the tag value, so it names the most
     * recently created activity.
     */
    private val FILE_NAME = "FileName"
    private val devKey = "YOUR_APPSFLYER_DEV_KEY"

    override fun onCreate() {
        super.onCreate()
        triggerGlobalLockSentry()
        setUpAppsFlyer()
    }

    private fun setUpAppsFlyer(){
        AppsFlyerLib.getInstance().init(devKey, object : AppsFlyerConversionListener {

    /* Retrieve conversion data for each install */
    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        // Each attribute pair is only logged; null data logs nothing.
        conversionData?.map {
            Log.i("HypdApp", "conversion_attribute:  ${it.key} = ${it.value}")
        }
    }

    override fun onConversionDataFail(errorMessage: String?) {
        Log.e("HypdApp", "error onAttributionFailure :  $errorMessage")
    }

    /* Retrieve deep links */
    override fun onAppOpenAttribution(oneLinkData: MutableMap<String, String>?) {
        oneLinkData?.map {
            Log.d("HypdApp",  "onAppOpen_attribute: ${it.key} = ${it.value}")
        }
    }

    override fun onAttributionFailure(errorMessage: String?) {
        Log.e("HypdApp",  "error onAttributionFailure :  $errorMessage")
    }
}, this)

        // The stored ID is read up to three times; when it is null, neither SDK receives an ID
        // here.
        if(sharedPreference.getUserID(this) != null){
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(sharedPreference.getUserID(this),this)
            FirebaseAnalytics.getInstance(this).setUserId(sharedPreference.getUserID(this))
        }

        // Start SDK
        AppsFlyerLib.getInstance().start(this, devKey, object:
            AppsFlyerRequestListener {
            override fun onSuccess() {
                Log.d("HypdApp", "Launch sent successfully")
            }
            override fun onError(errorCode: Int, errorDesc: String) {
                Log.d("HypdApp", "Launch failed to be sent:\n" +
                        "Error code: $errorCode\n"
                        + "Error description: $errorDesc")
        }
        })
    }

    private fun triggerGlobalLockSentry() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // The short form writes the class with a leading dot when it sits inside the app's
                // package.
                Sentry.setTag(FILE_NAME, activity.componentName.flattenToShortString())
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes the caller makes to it show
     * here.
     */
    fun setWishList(map: HashMap<String, Boolean>) {
        wishListMap = map
        Log.d("HYPD", "setWishList: $map")
    }

}
