/*
 * Sends analytics events to two back ends, AppsFlyer and Firebase Analytics, from one singleton
 * that holds shared string constants and one function per user action. Most functions build a
 * HashMap of parameters and pass it to AppsFlyerLib.logEvent with a listener that only writes to
 * Logcat. They then build a Bundle from the same inputs and pass it to FirebaseAnalytics.logEvent.
 * A few actions go to AppsFlyer only. The constants supply the event names, source values and
 * parameter keys, so both back ends receive the same strings. No state is kept between calls, and
 * every call fetches the library instances through getInstance. The sign-in and sign-up functions
 * also attach a user id, and openSalesActivity starts a screen instead of logging anything.
 */
package com.drarorix.store.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.drarorix.store.model.ExpressCheckoutRequest
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Activity
import java.util.Locale

/**
 * Kotlin creates the single instance of this object the first time it is accessed. Every member is
 * either a compile-time string constant or a function that takes a Context and sends one event, so
 * the object holds no mutable state.
 */
object AppsFlyerUtil {
    // Event names
    const val AppStartEvent = "app_start"
    /**
     * Each event name below is passed unchanged as the event name to AppsFlyer and usually to
     * Firebase too, so changing one string renames the event on both back ends at once.
     */
    const val InitiatedCheckoutEvent = "initiated_checkout"
    /**
     * Only the AppsFlyer call uses this name; logPurchaseSuccessEvent sends the Firebase side as
     * "purchase" instead.
     */
    const val PurchaseSuccessEvent = "successful_purchase"
    const val AddToCartEvent = "add_to_bag"

    const val InviteUserEvent = "invite_user"
    const val AddToWishListEvent = "add_to_wishlist"
    const val ViewLiveEvent = "view_live_event"
    const val PdpViewEvent = "pdp_view"
    const val SearchEvent = "search_query"
    const val SearchItemClickedEvent = "search_item_clicked"
    const val ViewCollectionEvent = "collection_view"
    const val ViewDiscoverCollectionEvent = "discover_collection_view"
    const val ViewDiscoverCategoryEvent = "discover_categories_view"
    const val ViewSaleEvent = "sale_view"
    const val PurchaseFailedEvent = "failed_purchase"
    const val RemoveFromCart = "remove_from_bag"
    const val SignInEventName = "sign_in"
    const val SignUpEventName = "sign_up"
    const val PebbleTaggedProductClickedEventName = "pebble_tagged_product"
    const val ViewCategoryLevel3Event = "L3_category_click"
    const val JoinedLiveEventName = "joined_live_clicked"
    const val ViewInfluencerLinkEvent = "influencer_profile"
    /**
     * logInitiateCheckoutExpressCheckout uses this name for AppsFlyer only; its Firebase event is
     * named "begin_checkout".
     */
    const val ExpressInitiateCheckoutEventName = "initiated_express_checkout"
    const val PebbleViewEvent = "pebble_view"
    const val PebbleSeriesViewEvent = "pebble_series_view"

    // Share events
    const val ShareEvent = "share"

    const val ViewBrandProfileEvent = "brand_profile_view"

    // Source values used for events
    const val SourcePdp = "pdp"
    /**
     * None of the functions here reads these values directly. The source arrives as a plain String
     * argument and is copied as is under SourceParameterName.
     */
    const val SourceLive = "live"
    const val SourceStore = "store"
    const val SourcePebble = "pebble"
    const val SourceWishList = "wishlist"
    const val SourceInfluencer = "influencer_profile"
    const val SourceDiscover = "discover"
    const val SourceCollection = "collection"
    const val SourceCategoryLevel3 = "category_level_3"
    const val SourceSale = "sale"
    const val SourceBrand = "brand_profile"

    // Parameters used in above events
    const val SourceParameterName = "source"
    /**
     * This key has the same text as the SearchEvent name, but one is an event name and the other a
     * parameter key, so they live in separate namespaces.
     */
    const val QueryParameterName = "search_query"
    const val QuantityParameterName = "quantity"
    const val ResultParameterName = "result_clicked_name"
    const val TypeParameterName = "type"
    const val ProductNameParameterName = "product_name"
    const val OrderIdParameterName = "order_id"
    const val BrandNameParameterName = "brand_name"
    const val BrandIdParameterName = "brand_id"
    const val CatalogIdParameterName = "catalog_id"
    const val RevenueParameterName = "revenue"
    const val PriceParameterName = "price"
    const val LiveIdParameterName = "live_id"
    const val CategoryLevel1IdParameterName = "category_level_1_id"
    const val CategoryLevel2IdParameterName = "category_level_2_id"
    const val CategoryLevel3IdParameterName = "category_level_3_id"
    /**
     * This constant holds the same "catalog_id" text as CatalogIdParameterName, so in any map or
     * Bundle the two keys address the same single entry.
     */
    const val CatalogListParameterName = "catalog_id"
    const val InfluencersParameterName = "influencers"
    const val CouponCodeParameterName = "coupon_code"
    const val CouponValueParameterName = "coupon_value"
    const val CouponTypeParameterName = "coupon_type"
    const val PebbleIdParameterName = "pebble_id"
    const val PebbleCaptionParameterName = "pebble_caption"
    /**
     * This is the only key here with the "af_" prefix that AppsFlyer uses for its predefined
     * parameters. logSignInEvent also sends it unchanged as a Firebase parameter key.
     */
    const val LoginMethodParameterName = "af_login_method"
    const val CategoryLevel1NameParameterName = "category_level_1_name"
    const val CategoryLevel2NameParameterName = "category_level_2_name"
    const val CategoryLevel3NameParameterName = "category_level_3_name"
    const val InfluencerIdParameterName = "influencer_id"
    const val InfluencerUsernameParameterName = "username"
    /**
     * The value type under this key varies by event. logShareInfluencerEvent stores one String,
     * while logInitiateCheckoutExpressCheckout and logSharePebbleEvent store a List<String>.
     */
    const val InfluencerNameParameterName = "influencer_name"
    const val InfluencerShareLinkParameterName = "share_link"
    const val CollectionNameParameterName = "collection_name"
    const val CollectionTypeParameterName = "collection_type"
    const val CollectionIdParameterName = "collection_id"
    const val PebbleWatchDurationParameterName = "pebble_view_duration"
    const val PebbleCountParameterName = "pebble_view_count"
    const val SaleIdParameterName = "sale_id"
    const val SaleNameParameterName = "sale_name"
    const val PebbleSeriesIdParameterName = "pebble_series_id"
    const val PebbleSeriesViewPercent = "series_view_percent"
    const val LiveEventNameParameterName = "live_name"
    const val CatalogNameParameterName = "catalog_name"
    const val CatalogSkuParameterName = "sku"
    const val VariantIdParameterName = "variant_id"
    const val PebbleSeriesNameParameterName = "pebble_series_name"


    /**
     * Records an add-to-bag action. AppsFlyer receives source, catalog id and name, price,
     * quantity and variant_id. Firebase receives the same fields except variant_id, plus sku. The
     * two sends are independent, and a failure on one does not stop the other.
     */
    fun logAddToCartEvent(
        context: Context,
        source: String,
        catalog_id: String,
        catalog_name: String,
        price: Double,
        quantity: Int,
        variant_id: String,
        sku: String
    ) {
        // The AppsFlyer map keeps the native types: price stays a Double and quantity an Int. The
        // Firebase bundle below turns both into text.
        val eventValues = HashMap<String, Any>()
        eventValues[SourceParameterName] = source
        eventValues[CatalogIdParameterName] = catalog_id
        eventValues[CatalogNameParameterName] = catalog_name
        eventValues[PriceParameterName] = price
        eventValues[QuantityParameterName] = quantity
        eventValues[VariantIdParameterName] = variant_id
        // Writes the map's toString to Logcat before sending, so every entry appears in debug
        // output.
        Log.d("Appsflyer", "logAddToCartEvent: $eventValues")
        // The listener only logs the outcome. Success or failure never reaches the caller, and
        // this function returns without waiting for the request.
        AppsFlyerLib.getInstance().logEvent(context,
            AddToCartEvent,
            eventValues,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "add to cart event success $eventValues")
                }

                // The error code and message from AppsFlyer go only to Logcat.
                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "add to cart event failed $code $message ")
                }
            })

        // Logging FireBase event
        val eventBundle = Bundle()
        // Every Firebase value in this function is stored with putString. For example, price 499.0
        // becomes "499.0" and quantity 2 becomes "2", so Firebase receives text rather than
        // numbers.
        eventBundle.putString(CatalogIdParameterName, catalog_id)
        eventBundle.putString(CatalogNameParameterName, catalog_name)
        eventBundle.putString(PriceParameterName, price.toString())
        eventBundle.putString(SourceParameterName, source)
        eventBundle.putString(QuantityParameterName, quantity.toString())
        // sku appears only in the Firebase bundle and variant_id only in the AppsFlyer map, so
        // each back end sees a different product identifier.
        eventBundle.putString(CatalogSkuParameterName, sku)
        // The Firebase event is sent right after the AppsFlyer call is issued, whatever that
        // call's outcome.
        FirebaseAnalytics.getInstance(context).logEvent(AddToCartEvent, eventBundle)
    }

    /**
     * Records removal from the bag. It has the same shape as logAddToCartEvent but no source or
     * quantity, and it uses the RemoveFromCart name on both back ends.
     */
    fun logRemoveFromCartEvent(
        context: Context,
        catalog_id: String,
        catalog_name: String,
        price: Double,
        variant_id: String,
        sku: String
    ) {
        // Values keep their types here, so price goes to AppsFlyer as a Double.
        val eventValues = HashMap<String, Any>()
        eventValues[CatalogIdParameterName] = catalog_id
        eventValues[CatalogNameParameterName] = catalog_name
        eventValues[PriceParameterName] = price
        eventValues[VariantIdParameterName] = variant_id
        Log.d("Appsflyer", "logAddToCartEvent: $eventValues")
        AppsFlyerLib.getInstance().logEvent(context,
            RemoveFromCart,
            eventValues,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "add to cart event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "add to cart event failed $code $message ")
                }
            })

        // Logging FireBase event
        val eventBundle = Bundle()
        eventBundle.putString(CatalogIdParameterName, catalog_id)
        eventBundle.putString(CatalogNameParameterName, catalog_name)
        // Firebase gets the price as text, such as "1299.5", while AppsFlyer gets the raw Double.
        eventBundle.putString(PriceParameterName, price.toString())
        // sku goes only to Firebase, and variant_id goes only to AppsFlyer.
        eventBundle.putString(CatalogSkuParameterName, sku)
        FirebaseAnalytics.getInstance(context).logEvent(RemoveFromCart, eventBundle)
    }

    /**
     * This is the only function here that wraps its work in a try block. Any Exception thrown
     * while building or sending is caught and dropped, so the caller never sees it. If the
     * AppsFlyer call throws, the Firebase event is skipped as well.
     */
    fun logSearchEvent(context: Context, query1: String, source: String) {
        try {
            val eventValues = HashMap<String, Any>()
            // The search text is stored under the "search_query" key on both back ends.
            eventValues[QueryParameterName] = query1
            eventValues[SourceParameterName] = source
            AppsFlyerLib.getInstance()
                .logEvent(context, SearchEvent, eventValues, object : AppsFlyerRequestListener {
                    override fun onSuccess() {
                        Log.d("AppsFlyer", "search event success $eventValues")
                    }

                    override fun onError(code: Int, message: String) {
                        Log.d("AppsFlyer", "search event failed $code $message")
                    }
                })

            // logging FireBase event
            val eventBundle = Bundle()
            // The Firebase bundle carries the same two strings as the AppsFlyer map, so both back
            // ends see identical search parameters.
            eventBundle.putString(SourceParameterName, source)
            eventBundle.putString(QueryParameterName, query1)
            FirebaseAnalytics.getInstance(context).logEvent(SearchEvent, eventBundle)
        } catch (e: Exception) {

        }
    }

    /**
     * Records a tap on a search result. The query, source, result name and result type go as the
     * same four strings to both back ends.
     */
    fun logSearchResultClickedEvent(
        context: Context,
        query: String,
        source: String,
        name: String,
        type: String
    ) {
        val eventValues = HashMap<String, Any>()
        eventValues[QueryParameterName] = query
        eventValues[SourceParameterName] = source
        // The clicked result's name goes under "result_clicked_name", and its kind goes under
        // "type".
        eventValues[ResultParameterName] = name
        eventValues[TypeParameterName] = type
        AppsFlyerLib.getInstance()
            .logEvent(context, SearchItemClickedEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "search item clicked event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "search item clicked event failed $code $message")
                }
            })

        // logging Firebase event
        val eventBundle = Bundle()
        eventBundle.putString(SourceParameterName, source)
        eventBundle.putString(QueryParameterName, query)
        eventBundle.putString(ResultParameterName, name)
        eventBundle.putString(TypeParameterName, type)
        FirebaseAnalytics.getInstance(context).logEvent(SearchItemClickedEvent, eventBundle)
    }

    /**
     * Records a product detail page view with catalog id, name, price and source on both back
     * ends. AppsFlyer gets price as a Double, and Firebase gets its text form.
     */
    fun logPdpViewEvent(context: Context, catalog_id: String, catalog_name: String, price: Double, source: String) {
        val eventValues = HashMap<String, Any>()
        eventValues[CatalogIdParameterName] = catalog_id
        eventValues[CatalogNameParameterName] = catalog_name
        eventValues[PriceParameterName] = price
        eventValues[SourceParameterName] = source
        AppsFlyerLib.getInstance()
            .logEvent(context, PdpViewEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "view pdp event success ")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "view pdp event failed $code $message ")
                }
            })

        // logging Firebase Event
        val eventBundle = Bundle()
        eventBundle.putString(CatalogIdParameterName, catalog_id)
        eventBundle.putString(CatalogNameParameterName, catalog_name)
        // For example, price 250.0 is stored as "250.0" in the Firebase bundle.
        eventBundle.putString(PriceParameterName, price.toString())
        eventBundle.putString(SourceParameterName, source)
        FirebaseAnalytics.getInstance(context).logEvent(PdpViewEvent, eventBundle)
    }

    /**
     * Records adding a product to the wishlist. Unlike the detail-page event, it carries no source
     * parameter on either back end.
     */
    fun logAddToWishListEvent(context: Context, catalog_id: String, catalog_name: String, price: Double) {
        val eventValues = HashMap<String, Any>()
        eventValues[CatalogIdParameterName] = catalog_id
        eventValues[CatalogNameParameterName] = catalog_name
        eventValues[PriceParameterName] = price
        AppsFlyerLib.getInstance()
            .logEvent(context, AddToWishListEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "add to wishlist event success ")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "add to wishlist event failed $code $message")
                }
            })

        // Logging Firebase Event
        val eventBundle = Bundle()
        eventBundle.putString(CatalogIdParameterName, catalog_id)
        eventBundle.putString(CatalogNameParameterName, catalog_name)
        // Price is converted to text for Firebase, the same way as in the cart and detail-page
        // events.
        eventBundle.putString(PriceParameterName, price.toString())
        FirebaseAnalytics.getInstance(context).logEvent(AddToWishListEvent, eventBundle)
    }

    /**
     * Sends to AppsFlyer only. No Firebase event is logged for a live view, unlike
     * logJoinedLivestream, which logs to both.
     */
    fun logUserViewedLiveEvent(context: Context, id: String) {
        val eventValues = HashMap<String, Any>()
        eventValues[LiveIdParameterName] = id
        AppsFlyerLib.getInstance()
            .logEvent(context, ViewLiveEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "View live event success ")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "View live event failed $code $message")
                }
            })
    }

    /**
     * Records the start of an express checkout. Items are folded into a catalog-to-variant map for
     * AppsFlyer and into a list of per-item Bundles for Firebase. AppsFlyer also gets revenue,
     * coupon code, order id, a fixed currency and influencer names. Firebase gets revenue, coupon
     * details only when all are present, a fixed source, the order id and the items. The Firebase
     * event name is "begin_checkout", not the constant used for AppsFlyer.
     */
    fun logInitiateCheckoutExpressCheckout(
        context: Context,
        dataSet: ArrayList<ExpressCheckoutRequest.Item>,
        revenue: Double,
        coupon_code: String?,
        order_id: String,
        coupon_value: Int?,
        coupon_type: String?,
        influencer_list: List<String>
    ) {
        // Logging for Appsflyer Events
        val catalog_ids: MutableMap<String, String> = java.util.HashMap()

        // Logging for FireBase Events
        val fb_catalog: MutableList<Bundle> =
            ArrayList()

        // filling the both type values here
        if (!dataSet.isEmpty()) {
            // Each item adds one entry to the AppsFlyer map and one Bundle to the Firebase list.
            // With an empty dataSet, the map stays empty and the array sent later has length zero.
            for (i in dataSet) {
                // The map is keyed by catalog_id, so repeated catalog ids overwrite each other.
                // Items (A, v1) and (A, v2) leave {A=v2}, while the Firebase list still holds two
                // Bundles.
                catalog_ids[i.catalog_id] = i.variant_id

                // Filling fb values
                val catalog_id_fb = Bundle()
                // Each item gets its own Bundle with catalog_id and variant_id. The list keeps
                // every item, duplicates included, in dataSet order.
                catalog_id_fb.putString(CatalogIdParameterName, i.catalog_id)
                catalog_id_fb.putString(VariantIdParameterName, i.variant_id)
                fb_catalog.add(catalog_id_fb)
            }
        }
        // The map allows null values because coupon_code may be null, and it is stored even when
        // null.
        val eventValues = HashMap<String, Any?>()
        // The whole catalog-to-variant map is stored as one nested value under the "catalog_id"
        // key.
        eventValues[CatalogIdParameterName] = catalog_ids
        eventValues[RevenueParameterName] = revenue
        // Only the coupon code reaches AppsFlyer; coupon_value and coupon_type are sent to
        // Firebase alone. A null code is stored as a null entry.
        eventValues[CouponCodeParameterName] = coupon_code
        eventValues[OrderIdParameterName] = order_id
        // Revenue is stored twice, under the app's own "revenue" key and AppsFlyer's "af_revenue".
        // The currency is always "INR".
        eventValues["af_revenue"] = revenue
        eventValues["af_currency"] = "INR"
        // The influencer list is stored as a List<String> under "influencer_name".
        eventValues[InfluencerNameParameterName] = influencer_list
        AppsFlyerLib.getInstance().logEvent(context,
            ExpressInitiateCheckoutEventName,
            eventValues,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "initiated checkout event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "initiated checkout failed $code $message")
                }
            })

        // Logging for FireBase
        val eventBundle = Bundle()
        // putDouble keeps revenue numeric for Firebase here, unlike the text prices in the cart
        // events.
        eventBundle.putDouble(RevenueParameterName, revenue)
        // The coupon fields are added only when code, type and value are all non-null. For
        // example, code "SAVE10", value 10 and type null adds none of the three keys.
        if (coupon_code != null && coupon_type != null && coupon_value != null) {
            eventBundle.putString(CouponCodeParameterName, coupon_code)
            // The Int coupon value is widened to a Double, so 10 is stored as 10.0.
            eventBundle.putDouble(CouponValueParameterName, coupon_value.toDouble())
            eventBundle.putString(CouponTypeParameterName, coupon_type)
        }
        // The source is the literal "express checkout", with a space, rather than one of the
        // Source constants.
        eventBundle.putString(SourceParameterName, "express checkout")
        eventBundle.putString(OrderIdParameterName, order_id)
        // The per-item Bundles are sent as a Parcelable array under "items", built from the list
        // in dataSet order.
        eventBundle.putParcelableArray("items", fb_catalog.toTypedArray())
        // The Firebase name "begin_checkout" differs from the AppsFlyer name, so the two back ends
        // record this checkout under different event names.
        FirebaseAnalytics.getInstance(context).logEvent("begin_checkout", eventBundle)
    }

    /**
     * Records a completed purchase. totalAmount arrives as a String and stays a String in every
     * field. The AppsFlyer map repeats it under "af_revenue" and "revenue" with currency "INR".
     */
    fun logPurchaseSuccessEvent(context: Context, orderId: String, totalAmount: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[OrderIdParameterName] = orderId
        eventValues["af_revenue"] = totalAmount
        eventValues["af_currency"] = "INR"
        eventValues[RevenueParameterName] = totalAmount
        AppsFlyerLib.getInstance().logEvent(context,
            PurchaseSuccessEvent,
            eventValues,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "purchase event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "purchase event failed $code $message")
                }
            })

        // logging Firebase event
        val eventBundle = Bundle()
        // The Firebase "purchase" event uses the keys "transaction_id", "value" and "currency"
        // instead of this object's constants. All three are stored as strings.
        eventBundle.putString("transaction_id", orderId)
        eventBundle.putString("value", totalAmount)
        eventBundle.putString("currency", "INR")
        FirebaseAnalytics.getInstance(context).logEvent("purchase", eventBundle)
    }

    /**
     * Records a failed purchase. The AppsFlyer map is built exactly as in logPurchaseSuccessEvent,
     * only the event name differs. Firebase gets just the order id and the amount text under the
     * app's own keys.
     */
    fun logPurchaseFailedEvent(context: Context, orderId: String, totalAmount: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[OrderIdParameterName] = orderId
        eventValues["af_revenue"] = totalAmount
        eventValues["af_currency"] = "INR"
        eventValues[RevenueParameterName] = totalAmount
        AppsFlyerLib.getInstance().logEvent(context,
            PurchaseFailedEvent,
            eventValues,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "logging purchase event failed $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "purchase event failed $code $message")
                }
            })

        // logging Firebase event
        val eventBundle = Bundle()
        // The Firebase keys here are "order_id" and "revenue", not the "transaction_id" and
        // "value" used for the success event.
        eventBundle.putString(OrderIdParameterName, orderId)
        eventBundle.putString(RevenueParameterName, totalAmount)
        FirebaseAnalytics.getInstance(context).logEvent(PurchaseFailedEvent, eventBundle)
    }

    /**
     * Sends an app-start event with no parameters. AppsFlyer receives null event values and
     * Firebase a null bundle.
     */
    fun logStartAppEvent(context: Context) {
        AppsFlyerLib.getInstance().logEvent(context, AppStartEvent, null, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                Log.d("AppsFlyer", "app start event success ")
            }

            override fun onError(code: Int, message: String) {
                Log.d("AppsFlyer", "app start event failed $code $message")
            }
        })

        // logging Firebase event
        FirebaseAnalytics.getInstance(context).logEvent(AppStartEvent, null)
    }

    /**
     * Records a sign-in, then attaches userId as the customer id on AppsFlyer and as the user id
     * on Firebase. AppsFlyer gets the login method with its first letter capitalised, while
     * Firebase gets the raw string.
     */
    fun logSignInEvent(context: Context, loginMethod: String, userId: String) {
        var loginMethodLabel = loginMethod
        // The guard is required because loginMethod[0] would throw on an empty string. An empty
        // method is passed on as an empty label.
        if (loginMethod.isNotEmpty()) {
            // Only a lowercase first character is title-cased, and the rest of the string is kept.
            // For example, "google" becomes "Google", while "Email" and "1tap" are left unchanged.
            loginMethodLabel = StringBuilder().append(loginMethod[0].let { if (it.isLowerCase()) it.titlecase(Locale.ENGLISH) else it.toString() })
                .append(loginMethod.substring(1))
                .toString()
        }
        val eventValues = HashMap<String, Any?>()
        // The label stored under "af_login_method" is the capitalised form.
        eventValues[LoginMethodParameterName] = loginMethodLabel
        AppsFlyerLib.getInstance()
            .logEvent(context, SignInEventName, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "login using $loginMethod event success ")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "login using $loginMethod event failed $code $message")
                }
            })
        // setCustomerIdAndLogSession runs after the sign-in event is issued. It sets userId as the
        // AppsFlyer customer id and logs a session.
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userId, context)
        // The Firebase user id is set before the Firebase event below is logged.
        FirebaseAnalytics.getInstance(context).setUserId(userId)
        val eventBundle = Bundle()
        // Firebase receives loginMethod as passed in, without capitalisation, so "google" here
        // pairs with "Google" on AppsFlyer.
        eventBundle.putString(LoginMethodParameterName, loginMethod)
        FirebaseAnalytics.getInstance(context).logEvent(SignInEventName, eventBundle)
    }

    /**
     * Records a sign-up with no parameters on either back end. userId may be null.
     */
    fun logSignUpEvent(context: Context, userId: String?) {
        AppsFlyerLib.getInstance().logEvent(context, SignUpEventName, null, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                Log.d("AppsFlyer", "sign up event success ")
            }

            override fun onError(code: Int, message: String) {
                Log.d("AppsFlyer", "sign up event failed $code $message")
            }
        })
        // The customer id is set only when userId is non-null, and only on AppsFlyer. This
        // function never calls the Firebase setUserId.
        if (userId != null) AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userId, context)

        // logging Firebase event
        FirebaseAnalytics.getInstance(context).logEvent(SignUpEventName, null)
    }

    /**
     * Records a tap on a product tagged in a pebble. The same pebble id and shortened caption go
     * to both back ends.
     */
    fun logTaggedProductClickedEvent(context: Context, pebbleId: String, pebble_caption: String) {
        // Captions longer than 20 Chars are cut to their first 20. A 35-character caption keeps
        // characters 0 to 19, and captions of 20 or fewer pass through unchanged.
        val caption: String = if (pebble_caption.length > 20) {
            pebble_caption.substring(0, 20)
        } else pebble_caption
        val eventValues = HashMap<String, Any?>()
        eventValues[PebbleIdParameterName] = pebbleId
        eventValues[PebbleCaptionParameterName] = caption
        AppsFlyerLib.getInstance()
            .logEvent(context, PebbleTaggedProductClickedEventName, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "tagged product pebble event success ")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "tagged product pebble event failed $code $message")
                }
            })

        //logging Firebase event
        val eventBundle = Bundle()
        eventBundle.putString(PebbleIdParameterName, pebbleId)
        eventBundle.putString(PebbleCaptionParameterName, caption)
        FirebaseAnalytics.getInstance(context).logEvent(PebbleTaggedProductClickedEventName, eventBundle)
    }

    /**
     * Records a third-level category view. All three level ids go to both back ends, but the three
     * level names go only to Firebase.
     */
    fun logCategoryLevel3ViewEvent(
        context: Context,
        categoryLevel1Id: String,
        categoryLevel2Id: String,
        categoryLevel3Id: String,
        level1Name: String,
        level2Name: String,
        level3Name: String
    ) {
        val eventValues = HashMap<String, Any?>()
        eventValues[CategoryLevel1IdParameterName] = categoryLevel1Id
        eventValues[CategoryLevel2IdParameterName] = categoryLevel2Id
        eventValues[CategoryLevel3IdParameterName] = categoryLevel3Id
        AppsFlyerLib.getInstance()
            .logEvent(context, ViewCategoryLevel3Event, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "view category level 3 event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "view category level 3 event failed $code $message")
                }
            })

        //logging FireBase Event
        val eventBundle = Bundle()
        eventBundle.putString(CategoryLevel1IdParameterName, categoryLevel1Id)
        eventBundle.putString(CategoryLevel2IdParameterName, categoryLevel2Id)
        eventBundle.putString(CategoryLevel3IdParameterName, categoryLevel3Id)
        // The names are added only to the Firebase bundle; the AppsFlyer map above holds ids
        // alone.
        eventBundle.putString(CategoryLevel1NameParameterName, level1Name)
        eventBundle.putString(CategoryLevel2NameParameterName, level2Name)
        eventBundle.putString(CategoryLevel3NameParameterName, level3Name)
        FirebaseAnalytics.getInstance(context).logEvent(ViewCategoryLevel3Event, eventBundle)
    }

    /**
     * Records joining a livestream, with the live id as the only parameter on both back ends.
     */
    fun logJoinedLivestream(context: Context, liveId: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[LiveIdParameterName] = liveId
        AppsFlyerLib.getInstance()
            .logEvent(context, JoinedLiveEventName, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "joined live success ")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "joined live event failed $code $message")
                }
            })

        //logging Firebase Event
        val fbParam = Bundle()
        fbParam.putString(LiveIdParameterName, liveId)
        FirebaseAnalytics.getInstance(context).logEvent(JoinedLiveEventName, fbParam)
    }

    /**
     * Records a collection page view with the name, id and type as strings on both back ends.
     */
    fun logViewCollectionPage(context: Context, type: String, collectionId: String, collectionName: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[CollectionNameParameterName] = collectionName
        eventValues[CollectionIdParameterName] = collectionId
        eventValues[CollectionTypeParameterName] = type
        AppsFlyerLib.getInstance()
            .logEvent(context, ViewCollectionEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "view collection success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "view collection event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(CollectionIdParameterName, collectionId)
        eventBundle.putString(CollectionTypeParameterName, type)
        eventBundle.putString(CollectionNameParameterName, collectionName)
        FirebaseAnalytics.getInstance(context).logEvent(ViewCollectionEvent, eventBundle)
    }

    /**
     * Same parameters as logViewCollectionPage, sent under the discover-collection event name
     * instead.
     */
    fun logViewDiscoverCollectionPage(context: Context, type: String, collectionId: String, collectionName: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[CollectionNameParameterName] = collectionName
        eventValues[CollectionIdParameterName] = collectionId
        eventValues[CollectionTypeParameterName] = type
        AppsFlyerLib.getInstance()
            .logEvent(context, ViewDiscoverCollectionEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "view collection success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "view collection event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(CollectionIdParameterName, collectionId)
        eventBundle.putString(CollectionTypeParameterName, type)
        eventBundle.putString(CollectionNameParameterName, collectionName)
        FirebaseAnalytics.getInstance(context).logEvent(ViewDiscoverCollectionEvent, eventBundle)
    }

    /**
     * Records a discover category view with only the first two level ids. No level-3 id or names
     * are sent.
     */
    fun logViewDiscoverCategoryEvent(context: Context, level1Id: String, level2Id: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[CategoryLevel1IdParameterName] = level1Id
        eventValues[CategoryLevel2IdParameterName] = level2Id
        AppsFlyerLib.getInstance()
            .logEvent(context, ViewDiscoverCategoryEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "view category event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "view category event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(CategoryLevel1IdParameterName, level1Id)
        eventBundle.putString(CategoryLevel2IdParameterName, level2Id)
        FirebaseAnalytics.getInstance(context).logEvent(ViewDiscoverCategoryEvent, eventBundle)
    }

    /**
     * Records a sale page view with the sale id and name on both back ends.
     */
    fun logViewSalePage(context: Context, saleId: String, saleName: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[SaleIdParameterName] = saleId
        eventValues[SaleNameParameterName] = saleName
        AppsFlyerLib.getInstance()
            .logEvent(context, ViewSaleEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "view sale event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "view sale event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(SaleIdParameterName, saleId)
        eventBundle.putString(SaleNameParameterName, saleName)
        FirebaseAnalytics.getInstance(context).logEvent(ViewSaleEvent, eventBundle)
    }

    /**
     * Logs nothing. It starts CategoryLevel3Activity and passes the sale id as an extra under
     * "sale_id", the same text used as the sale analytics key.
     */
    fun openSalesActivity(saleId: String, context: Context){
        val intent = Intent(context, CategoryLevel3Activity::class.java)
        intent.putExtra(SaleIdParameterName, saleId)
        context.startActivity(intent)
    }

    /**
     * Records an invite. The "user_id" entry is added only when userId is non-null, so with a null
     * id both back ends receive the event with no parameters.
     */
    fun logInviteUserEvent(context: Context, userId: String?) {
        val eventValues = HashMap<String, Any?>()
        if (userId != null) {
            eventValues["user_id"] = userId
        }
        AppsFlyerLib.getInstance()
            .logEvent(context, InviteUserEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "Invite user event success ")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "Invite user event failed $code $message")
                }
            })

        // logging firebase event
        val builder = ParametersBuilder()
        // ParametersBuilder collects the Firebase parameters. Its bundle stays empty when userId
        // is null.
        if (userId != null) {
            builder.param("user_id", userId)
        }
        FirebaseAnalytics.getInstance(context).logEvent(InviteUserEvent, builder.bundle)
    }

    /**
     * Records a share of a live event under the generic "share" name. Source, live id and live
     * name tell it apart from other shares.
     */
    fun logShareLiveEvent(context: Context, source: String, liveId: String, liveName: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[SourceParameterName] = source
        eventValues[LiveIdParameterName] = liveId
        eventValues[LiveEventNameParameterName] = liveName
        AppsFlyerLib.getInstance()
            .logEvent(context, ShareEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "Share event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "Share event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(SourceParameterName, source)
        eventBundle.putString(LiveIdParameterName, liveId)
        eventBundle.putString(LiveEventNameParameterName, liveName)
        FirebaseAnalytics.getInstance(context).logEvent(ShareEvent, eventBundle)
    }

    /**
     * Records a product share under the generic "share" name. The product id goes under
     * "catalog_id" through CatalogListParameterName.
     */
    fun logShareProductEvent(
        context: Context,
        source: String,
        productId: String,
        productName: String,
        price: Double
    ) {
        val eventValues = HashMap<String, Any?>()
        eventValues[SourceParameterName] = source
        eventValues[CatalogListParameterName] = productId
        eventValues[CatalogNameParameterName] = productName
        eventValues[PriceParameterName] = price
        AppsFlyerLib.getInstance()
            .logEvent(context, ShareEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "Share event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "Share event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(SourceParameterName, source)
        eventBundle.putString(CatalogListParameterName, productId)
        eventBundle.putString(CatalogNameParameterName, productName)
        // putDouble sends price to Firebase as a number here, unlike the text prices in the cart,
        // detail-page and wishlist events.
        eventBundle.putDouble(PriceParameterName, price)
        FirebaseAnalytics.getInstance(context).logEvent(ShareEvent, eventBundle)
    }

    /**
     * Records an influencer share under "share". The influencer id and a single name string go to
     * both back ends.
     */
    fun logShareInfluencerEvent(
        context: Context,
        source: String,
        influencerId: String,
        influencerName: String
    ) {
        val eventValues = HashMap<String, Any?>()
        eventValues[SourceParameterName] = source
        eventValues[InfluencerIdParameterName] = influencerId
        eventValues[InfluencerNameParameterName] = influencerName
        AppsFlyerLib.getInstance()
            .logEvent(context, ShareEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "Share event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "Share event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(SourceParameterName, source)
        eventBundle.putString(InfluencerIdParameterName, influencerId)
        eventBundle.putString(InfluencerNameParameterName, influencerName)
        FirebaseAnalytics.getInstance(context).logEvent(ShareEvent, eventBundle)
    }

    /**
     * Records a brand share under "share", with the brand id and name on both back ends.
     */
    fun logShareBrandEvent(context: Context, source: String, brandId: String, brandName: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[SourceParameterName] = source
        eventValues[BrandIdParameterName] = brandId
        eventValues[BrandNameParameterName] = brandName
        AppsFlyerLib.getInstance()
            .logEvent(context, ShareEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "Share event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "Share event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(SourceParameterName, source)
        eventBundle.putString(BrandIdParameterName, brandId)
        eventBundle.putString(BrandNameParameterName, brandName)
        FirebaseAnalytics.getInstance(context).logEvent(ShareEvent, eventBundle)
    }

    /**
     * Records a pebble share under "share". AppsFlyer gets the influencer name list, but Firebase
     * gets only the source, id and caption.
     */
    fun logSharePebbleEvent(context: Context, source: String,pebbleId: String, pebbleCaption: String, influencerNames: List<String>) {

        // keep at most the first 20 characters of the caption
        val caption : String = if (pebbleCaption.length >= 20) {
            // The test uses >= 20 where logTaggedProductClickedEvent uses > 20. At exactly 20
            // characters, substring(0, 20) returns the whole caption, so both give the same
            // result.
            pebbleCaption.substring(0,20)
        }else pebbleCaption

        val eventValues = HashMap<String, Any?>()
        eventValues[SourceParameterName] = source
        eventValues[PebbleIdParameterName] = pebbleId
        eventValues[PebbleCaptionParameterName] = caption
        eventValues[InfluencerNameParameterName] = influencerNames

        AppsFlyerLib.getInstance()
            .logEvent(context, ShareEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "Share pebble event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "Share event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(SourceParameterName, source)
        eventBundle.putString(PebbleIdParameterName, pebbleId)
        eventBundle.putString(PebbleCaptionParameterName, caption)
        FirebaseAnalytics.getInstance(context).logEvent(ShareEvent, eventBundle)
    }

    /**
     * Records a share that carries only its source string, under the generic "share" name on both
     * back ends.
     */
    fun logShareEvent(context: Context, source: String) {
        val eventValues = HashMap<String, Any?>()
        eventValues[SourceParameterName] = source
        AppsFlyerLib.getInstance()
            .logEvent(context, ShareEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "Share event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "Share event failed $code $message")
                }
            })

        // logging firebase event
        val eventBundle = Bundle()
        eventBundle.putString(SourceParameterName, source)
        FirebaseAnalytics.getInstance(context).logEvent(ShareEvent, eventBundle)
    }

    /**
     * Sends to AppsFlyer only. A null username or influencer id is stored as a null entry, while
     * the share link is always a non-null string.
     */
    fun logInfluencerProfileOpenViaLinkEvent(
        context: Context,
        username: String?,
        influencer_id: String?,
        influencer_link: String
    ) {
        val eventValues = HashMap<String, Any?>()
        eventValues[InfluencerIdParameterName] = influencer_id
        eventValues[InfluencerUsernameParameterName] = username
        eventValues[InfluencerShareLinkParameterName] = influencer_link
        AppsFlyerLib.getInstance()
            .logEvent(context, ViewInfluencerLinkEvent, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    Log.d("AppsFlyer", "influencer view via link event success $eventValues")
                }

                override fun onError(code: Int, message: String) {
                    Log.d("AppsFlyer", "influencer view via link event failed $code $message")
                }
            })
    }
}
