/*
 * Wraps the app's Retrofit endpoints for influencer and brand profiles, follows, pebbles,
 * catalogs, livestreams and creator collections, turning each asynchronous call into a LiveData
 * the caller observes. Every method creates a fresh MutableLiveData, builds a RetrofitClient for
 * one of the three base URL fields, enqueues the request and returns the LiveData at once, before
 * any value is set. The callback then writes one value: the parsed body on a 2xx response, or a
 * fallback response object built with false on an HTTP error or a transport failure. Some
 * fallbacks also carry text from ErrorUtils.parseError or a fixed message. No state is shared
 * between calls apart from the three URL fields, so methods may be called in any order, and
 * repeated calls produce independent LiveData objects.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.GetBrandBasicResponse
import com.drarorix.store.model.GetBrandInfoResponse
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetCreatorCollectionResponse
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.creatorProfile.GetCatalogByInfluencerIdResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerInfoResponse
import com.drarorix.store.model.influencerInfo.GetPebbleByInfluencerIdResponse
import com.drarorix.store.model.influencerInfo.UpdateInfluencerResponse
import com.drarorix.store.model.live.GetLivestreamByInfluencer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no state besides the three base URL strings, so an instance can be created wherever it is
 * needed; the constructor takes no arguments and does no work.
 */
class InfluencerBrandRepository() {
    /**
     * Base URL for the entity service, used by the basic-info, info, follow, unfollow and update
     * calls; Retrofit requires a base URL to end with a slash, as all three here do.
     */
    val entityUrl = "https://entity.storefront.example/api/"
    /**
     * Base URL for the CMS service, used by both id-based pebble calls, the livestream call, the
     * creator-profile pebble call and getCatalogByInfluencerIds.
     */
    val cmsUrl = "https://cms.storefront.example/api/"
    /**
     * Base URL for the catalog service, used by getCatalogByBrandId, getCreatorCollection and
     * getCollectionOnCreatorProfile.
     */
    val catalogUrl = "https://catalog2.storefront.example/api/"

    /**
     * Requests the basic influencer record for the given request body. The returned LiveData has
     * no value until the callback runs, so callers must observe it rather than read value right
     * away. The token is passed through as-is, null included.
     */
    fun getInfluencerBasic(token: String?, getInfluencerBasicRequest: GetInfluencerBasicRequest): MutableLiveData<GetInfluencerBasicResponse> {
        val data = MutableLiveData<GetInfluencerBasicResponse>()

        // A RetrofitClient is built on each call with entityUrl; enqueue runs the request
        // asynchronously and returns immediately, so the method returns before any result exists.
        RetrofitClient(entityUrl).instance.getInfluencerBasic(token, getInfluencerBasicRequest).enqueue(
                object : Callback<GetInfluencerBasicResponse> {
                    override fun onFailure(call: Call<GetInfluencerBasicResponse>, t: Throwable) {
                        // A transport failure, such as no connection, a timeout or a body that
                        // cannot be parsed, gets the same fallback as an HTTP error, so observers
                        // cannot tell the two apart from the value alone.
                        data.value = GetInfluencerBasicResponse(null, false)
                        Log.d("InfluencerRepo", "Get influencer basic failed : ${t.message}")
                    }

                    override fun onResponse(
                            call: Call<GetInfluencerBasicResponse>,
                            response: Response<GetInfluencerBasicResponse>
                    ) {
                        // isSuccessful covers codes 200 to 299. A successful response with an
                        // empty body makes body() null, and that null is what observers then
                        // receive.
                        if (response.isSuccessful) {
                            // Assigning value directly must happen on the main thread; this
                            // depends on Retrofit's Android default of delivering callbacks there,
                            // unless the client sets another executor.
                            data.value = response.body()
                        } else {
                            data.value = GetInfluencerBasicResponse(null, false)
                        }

                        // This log runs after the value is set, for both success and HTTP error
                        // responses; transport failures log only in onFailure.
                        Log.d("InfluencerRepo", "Get influencer basic : ${response.code()} ${response.message()}")
                    }
                }
        )

        return data
    }

    /**
     * Fetches the basic brand record. It takes the same GetInfluencerBasicRequest type as
     * getInfluencerBasic and follows the same success and fallback rules against entityUrl.
     */
    fun getBrandBasic(token: String?, getInfluencerBasicRequest: GetInfluencerBasicRequest): MutableLiveData<GetBrandBasicResponse> {
        val data = MutableLiveData<GetBrandBasicResponse>()

        RetrofitClient(entityUrl).instance.getBrandBasic(token, getInfluencerBasicRequest).enqueue(
                object : Callback<GetBrandBasicResponse> {
                    override fun onFailure(call: Call<GetBrandBasicResponse>, t: Throwable) {
                        data.value = GetBrandBasicResponse(null, false)
                        Log.d("InfluencerRepo", "Get brand basic failed : ${t.message}")
                    }

                    override fun onResponse(
                            call: Call<GetBrandBasicResponse>,
                            response: Response<GetBrandBasicResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            // Non-2xx responses are reduced to the plain fallback, and the error
                            // body is not read. The pebble calls further down, by contrast, pass
                            // ErrorUtils.parseError text along.
                            data.value = GetBrandBasicResponse(null, false)
                        }

                        Log.d("InfluencerRepo", "Get brand basic : ${response.code()} ${response.message()}")
                    }
                }
        )

        return data
    }

    /**
     * Loads an influencer's full info by id. The service call takes token first and id second, the
     * reverse of this method's parameter order.
     */
    fun getInfluencerInfo(id: String, token: String?): MutableLiveData<GetInfluencerInfoResponse> {
        val data = MutableLiveData<GetInfluencerInfoResponse>()

        RetrofitClient(entityUrl).instance.getInfluencerInfo(token, id).enqueue(
                object : Callback<GetInfluencerInfoResponse> {
                    override fun onFailure(call: Call<GetInfluencerInfoResponse>, t: Throwable) {
                        Log.d("Influencer", "Get influencer response with token failed : ${t.message}")
                        data.value = GetInfluencerInfoResponse(null, false)
                    }

                    override fun onResponse(
                            call: Call<GetInfluencerInfoResponse>,
                            response: Response<GetInfluencerInfoResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetInfluencerInfoResponse(null, false)
                        }

                        // Logging response.body() prints the parsed object, which is null for
                        // non-2xx codes.
                        Log.d("Influencer", "Get influencer response with token : ${response.code()} ${response.body()}")
                    }
                }
        )

        return data
    }

    /**
     * Works like getInfluencerInfo but looks the influencer up by user name instead of id. The
     * result type and fallback are identical, so observers can share handling code.
     */
    fun getInfluencerInfoByUserName(userName: String, token: String?): MutableLiveData<GetInfluencerInfoResponse> {
        val data = MutableLiveData<GetInfluencerInfoResponse>()

        RetrofitClient(entityUrl).instance.getInfluencerInfoByUserName(token, userName).enqueue(
                object : Callback<GetInfluencerInfoResponse> {
                    override fun onFailure(call: Call<GetInfluencerInfoResponse>, t: Throwable) {
                        Log.d("Influencer", "Get influencer response by username with token failed : ${t.message}")
                        data.value = GetInfluencerInfoResponse(null, false)
                    }

                    override fun onResponse(
                            call: Call<GetInfluencerInfoResponse>,
                            response: Response<GetInfluencerInfoResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetInfluencerInfoResponse(null, false)
                        }
                        Log.d("Influencer", "Get influencer response by username with token : ${response.code()} ${response.body()}")
                    }
                }
        )

        return data
    }

    /**
     * Loads brand info by id from entityUrl, mapping both HTTP errors and transport failures to
     * GetBrandInfoResponse(null, false).
     */
    fun getBrandInfo(id: String, token: String?): MutableLiveData<GetBrandInfoResponse> {
        val data = MutableLiveData<GetBrandInfoResponse>()

        RetrofitClient(entityUrl).instance.getBrandInfo(token, id).enqueue(
                object : Callback<GetBrandInfoResponse> {
                    override fun onFailure(call: Call<GetBrandInfoResponse>, t: Throwable) {
                        Log.d("Influencer", "Get brand response with token failed : ${t.message}")
                        data.value = GetBrandInfoResponse(null, false)
                    }

                    override fun onResponse(
                            call: Call<GetBrandInfoResponse>,
                            response: Response<GetBrandInfoResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetBrandInfoResponse(null, false)
                        }
                        Log.d("Influencer", "Get brand response with token : ${response.code()} ${response.body()}")
                    }
                }
        )

        return data
    }

    /**
     * Looks a brand up by user name; it pairs with getBrandInfo the way
     * getInfluencerInfoByUserName pairs with getInfluencerInfo.
     */
    fun getBrandInfoByUserName(userName: String, token: String?): MutableLiveData<GetBrandInfoResponse> {
        val data = MutableLiveData<GetBrandInfoResponse>()

        RetrofitClient(entityUrl).instance.getBrandInfoByUserName(token, userName).enqueue(
                object : Callback<GetBrandInfoResponse> {
                    override fun onFailure(call: Call<GetBrandInfoResponse>, t: Throwable) {
                        Log.d("Influencer", "Get brand response by username with token failed : ${t.message}")
                        data.value = GetBrandInfoResponse(null, false)
                    }

                    override fun onResponse(
                            call: Call<GetBrandInfoResponse>,
                            response: Response<GetBrandInfoResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetBrandInfoResponse(null, false)
                        }

                        Log.d("Influencer", "Get brand response by username with token : ${response.code()} ${response.body()}")
                    }
                }
        )

        return data
    }

    /**
     * Sends a follow request for an influencer; the token here is non-null, unlike the read calls.
     * The LiveData receives the server's PostFollowResponse on 2xx, and PostFollowResponse(null,
     * false) otherwise.
     */
    fun followInfluencer(token: String, followRequest: PostFollowRequest): MutableLiveData<PostFollowResponse> {
        val data = MutableLiveData<PostFollowResponse>()

        RetrofitClient(entityUrl).instance.followInfluencer(token, followRequest).enqueue(
                object : Callback<PostFollowResponse> {
                    override fun onResponse(call: Call<PostFollowResponse>, response: Response<PostFollowResponse>) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = PostFollowResponse(null, false)
                        }
                        // ErrorUtils.parseError is called on every response here, successful ones
                        // included, only for the log line; its result never reaches the LiveData.
                        Log.d("Influencer", "Follow influencer response : ${response.code()} ${response.body()} ${ErrorUtils.parseError(response)}")
                    }

                    override fun onFailure(call: Call<PostFollowResponse>, t: Throwable) {
                        Log.d("Influencer", "Get influencer response failed : ${t.message}")
                        data.value = PostFollowResponse(null, false)
                    }
                }
        )

        return data
    }

    /**
     * Unfollow counterpart of followInfluencer, sharing its request and response types, so callers
     * tell the two results apart only by which method they called.
     */
    fun unfollowInfluencer(token: String, followRequest: PostFollowRequest): MutableLiveData<PostFollowResponse> {
        val data = MutableLiveData<PostFollowResponse>()

        RetrofitClient(entityUrl).instance.unfollowInfluencer(token, followRequest).enqueue(
                object : Callback<PostFollowResponse> {
                    override fun onResponse(call: Call<PostFollowResponse>, response: Response<PostFollowResponse>) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = PostFollowResponse(null, false)
                        }
                        Log.d("Influencer", "Unfollow influencer response : ${response.code()} ${ErrorUtils.parseError(response)}")
                    }

                    override fun onFailure(call: Call<PostFollowResponse>, t: Throwable) {
                        Log.d("Influencer", "Get influencer response failed : ${t.message}")
                        data.value = PostFollowResponse(null, false)
                    }
                }
        )

        return data
    }

    /**
     * Follows a brand with the same PostFollowRequest type used for influencers; whether a brand
     * or an influencer is followed is chosen only by which service method is called.
     */
    fun followBrand(token: String, followRequest: PostFollowRequest): MutableLiveData<PostFollowResponse> {
        val data = MutableLiveData<PostFollowResponse>()

        RetrofitClient(entityUrl).instance.followBrand(token, followRequest).enqueue(
                object : Callback<PostFollowResponse> {
                    override fun onResponse(call: Call<PostFollowResponse>, response: Response<PostFollowResponse>) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = PostFollowResponse(null, false)
                        }
                        Log.d("Influencer", "Follow brand response : ${response.code()} ${ErrorUtils.parseError(response)}")
                    }

                    override fun onFailure(call: Call<PostFollowResponse>, t: Throwable) {
                        Log.d("Influencer", "Follow brand response failed : ${t.message}")
                        data.value = PostFollowResponse(null, false)
                    }
                }
        )

        return data
    }

    /**
     * Unfollows a brand; unlike followBrand, its log prints the body rather than parsed error
     * text.
     */
    fun unfollowBrand(token: String, followRequest: PostFollowRequest): MutableLiveData<PostFollowResponse> {
        val data = MutableLiveData<PostFollowResponse>()

        RetrofitClient(entityUrl).instance.unfollowBrand(token, followRequest).enqueue(
                object : Callback<PostFollowResponse> {
                    override fun onResponse(call: Call<PostFollowResponse>, response: Response<PostFollowResponse>) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = PostFollowResponse(null, false)
                        }
                        Log.d("Influencer", "unfollow brand response : ${response.code()} ${response.body()}")
                    }

                    override fun onFailure(call: Call<PostFollowResponse>, t: Throwable) {
                        Log.d("Influencer", "unfollow brand response failed : ${t.message}")
                        data.value = PostFollowResponse(null, false)
                    }
                }
        )

        return data
    }

    /**
     * Loads one page of pebbles for an influencer from cmsUrl. The page is forwarded unchanged, so
     * any bounds or starting index are up to the service.
     */
    fun getPebbleByInfluencerIdResponse(token: String?, id: String, page: Int): MutableLiveData<GetPebbleByInfluencerIdResponse> {
        val data = MutableLiveData<GetPebbleByInfluencerIdResponse>()

        RetrofitClient(cmsUrl).instance.getPebbleByInfluencerIdResponse(token, id, page).enqueue(
                object : Callback<GetPebbleByInfluencerIdResponse> {
                    override fun onFailure(call: Call<GetPebbleByInfluencerIdResponse>, t: Throwable) {
                        Log.d("Influencer", "get pebble by influencer id failed : ${t.message}")
                        // This fallback carries a third, message argument: a fixed text for
                        // transport failures and parsed error text for HTTP errors, giving
                        // observers a message in both cases.
                        data.value = GetPebbleByInfluencerIdResponse(null, false, "Something went wrong. Please try again later.")
                    }

                    override fun onResponse(
                            call: Call<GetPebbleByInfluencerIdResponse>,
                            response: Response<GetPebbleByInfluencerIdResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            // The text ErrorUtils.parseError derives from this response is
                            // computed once and stored in the fallback.
                            data.value = GetPebbleByInfluencerIdResponse(null, false, ErrorUtils.parseError(response))
                        }


                        // call.request().url logs the request URL actually sent, which helps when
                        // checking that id and page went out as expected.
                        Log.d("Influencer", "get pebble by influencer id response : ${response.code()} ${call.request().url}")
                    }
                }
        )

        return data
    }

    /**
     * Brand variant of the pebble query. It reuses GetPebbleByInfluencerIdResponse as its result
     * type, so both lists can feed the same observer code.
     */
    fun getPebbleByBrandIdResponse(token: String?, id: String, page: Int): MutableLiveData<GetPebbleByInfluencerIdResponse> {
        val data = MutableLiveData<GetPebbleByInfluencerIdResponse>()

        RetrofitClient(cmsUrl).instance.getPebbleByBrandIdResponse(token, id, page).enqueue(
                object : Callback<GetPebbleByInfluencerIdResponse> {
                    override fun onFailure(call: Call<GetPebbleByInfluencerIdResponse>, t: Throwable) {
                        Log.d("Influencer", "get pebble by brand id failed : ${t.message}")
                        data.value = GetPebbleByInfluencerIdResponse(null, false,"Something went wrong. Please try again later.")

                    }

                    override fun onResponse(
                            call: Call<GetPebbleByInfluencerIdResponse>,
                            response: Response<GetPebbleByInfluencerIdResponse>
                    ) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetPebbleByInfluencerIdResponse(null, false, ErrorUtils.parseError(response))
                        }

                        Log.d("Influencer", "get pebble by brand id response : ${response.code()} ${call.request().url}")

                    }
                }
        )

        return data
    }

    /**
     * Pages through a brand's catalog via catalogUrl. The fallback has no message argument, so an
     * HTTP error and a network failure both give GetCatalogByIdsResponse(null, false).
     */
    fun getCatalogByBrandId(token: String?, id: String, page: Int): MutableLiveData<GetCatalogByIdsResponse> {
        val data = MutableLiveData<GetCatalogByIdsResponse>()

        RetrofitClient(catalogUrl).instance.getCatalogByBrandId(token, id, page).enqueue(
                object : Callback<GetCatalogByIdsResponse> {
                    override fun onResponse(call: Call<GetCatalogByIdsResponse>, response: Response<GetCatalogByIdsResponse>) {
                        if (response.isSuccessful) {
                            data.value = response.body()
                        } else {
                            data.value = GetCatalogByIdsResponse(null, false)
                        }
                        Log.d("Influencer", "get catalog by brand id response : ${response.code()} ${call.request().url}")
                    }

                    override fun onFailure(call: Call<GetCatalogByIdsResponse>, t: Throwable) {
                        Log.d("Influencer", "get catalog by brand id failed : ${t.message}")
                        data.value = GetCatalogByIdsResponse(null, false)
                    }
                }
        )

        return data
    }

    /**
     * Pages the livestreams with only token and page sent; the token is non-null here and no id
     * parameter is passed.
     */
    fun getLivestreamByInfluencer(token: String, page: Int): MutableLiveData<GetLivestreamByInfluencer> {
        val data = MutableLiveData<GetLivestreamByInfluencer>()

        RetrofitClient(cmsUrl).instance.getLivestreamByInfluencer(token, page).enqueue(object :
            Callback<GetLivestreamByInfluencer> {
            override fun onResponse(call: Call<GetLivestreamByInfluencer>, response: Response<GetLivestreamByInfluencer>) {
                if (response.isSuccessful) {
                    data.value = response.body()
                } else {
                    // GetLivestreamByInfluencer takes its arguments in a different order from most
                    // fallbacks here: false first, then null, then the message.
                    data.value = GetLivestreamByInfluencer(false, null, ErrorUtils.parseError(response))
                }
                Log.d("Influencer", "get catalog by brand id response : ${response.code()} ${call.request().url}")
            }

            override fun onFailure(call: Call<GetLivestreamByInfluencer>, t: Throwable) {
                Log.d("Influencer", "get catalog by brand id failed : ${t.message}")
                data.value = GetLivestreamByInfluencer(false, null, "Something went wrong, please try again later!")
            }
        })

        return data
    }

    /**
     * Fetches an influencer's catalog page from cmsUrl, whereas getCatalogByBrandId uses
     * catalogUrl; only one id is passed despite the plural name.
     */
    fun getCatalogByInfluencerIds(token: String?, id: String, page: Int): MutableLiveData<GetCatalogByInfluencerIdResponse> {
        val data = MutableLiveData<GetCatalogByInfluencerIdResponse>()

        RetrofitClient(cmsUrl).instance.getCatalogByInfluencerId(token, id, page).enqueue(
                object : Callback<GetCatalogByInfluencerIdResponse> {
                    override fun onFailure(call: Call<GetCatalogByInfluencerIdResponse>, t: Throwable) {
                        // Inside the object expression, javaClass is the anonymous callback's
                        // class, so the log tag is that class's name rather than the repository's.
                        Log.d(javaClass.name, "get catalog by id failed : ${t.message}")
                        data.value = GetCatalogByInfluencerIdResponse(null, false)
                    }

                    override fun onResponse(call: Call<GetCatalogByInfluencerIdResponse>,
                                            response: Response<GetCatalogByInfluencerIdResponse>) {
                        // The if expression picks the value in a single assignment; the behaviour
                        // matches the if/else blocks of the earlier methods.
                        data.value = if (response.isSuccessful) {
                            response.body()
                        } else {
                            GetCatalogByInfluencerIdResponse(null, false)
                        }
                        // The ?. operator keeps this log from throwing when body() is null, as it
                        // is for non-2xx codes.
                        Log.d(javaClass.name, "get catalog by id: ${response.code()} ${response.body()?.payload}")
                    }

                }
        )

        return data
    }

    /**
     * Sends the given map of keys to values as the update body. The map is handed straight to the
     * service call, so its keys must match what the endpoint accepts.
     */
    fun updateInfluencerDetails(token: String, body: HashMap<String, Any>): MutableLiveData<UpdateInfluencerResponse> {
        val data = MutableLiveData<UpdateInfluencerResponse>()
        RetrofitClient(entityUrl).instance.updateInfluencerDetails(token,body).enqueue(object :
            Callback<UpdateInfluencerResponse> {
            override fun onResponse(
                call: Call<UpdateInfluencerResponse>,
                response: Response<UpdateInfluencerResponse>
            ) {
                data.value = if (response.isSuccessful) {
                    response.body()
                } else {
                    // Argument order matches the livestream fallback: false first, then null, then
                    // the message from ErrorUtils.parseError.
                    UpdateInfluencerResponse(false, null, ErrorUtils.parseError(response))
                }
                Log.d(javaClass.name, "update influencer details by id: ${response.code()}")
            }
            override fun onFailure(call: Call<UpdateInfluencerResponse>, t: Throwable) {
                data.value =  UpdateInfluencerResponse(false, null, "Something went wrong. Please try again.")
                Log.d(javaClass.name, "update influencer details failed : ${t.message}")
            }
        })
        return data
    }

    /**
     * Loads pebbles for the creator profile with only token and page, no id. It shares the pebble
     * result type and both fallback messages with the id-based pebble calls.
     */
    fun getPebblesCreatorProfile(token: String, page: Int) : MutableLiveData<GetPebbleByInfluencerIdResponse> {
        val data = MutableLiveData<GetPebbleByInfluencerIdResponse>()
        RetrofitClient(cmsUrl).instance.getPebblesCreatorProfile(token, page).enqueue(object :
            Callback<GetPebbleByInfluencerIdResponse> {
            override fun onResponse(call: Call<GetPebbleByInfluencerIdResponse>, response: Response<GetPebbleByInfluencerIdResponse>) {
                data.value = if (response.isSuccessful) {
                    response.body()
                } else {
                    GetPebbleByInfluencerIdResponse(null, false, ErrorUtils.parseError(response))
                }
                // $response prints the Response object's string form next to the code; this log
                // line runs only when the callback gets a response, not on failure.
                Log.d(javaClass.name, "get pebble creator profile: ${response.code()} $response")
            }

            override fun onFailure(call: Call<GetPebbleByInfluencerIdResponse>, t: Throwable) {
                Log.d(javaClass.name, "get pebble creator profile failed : ${t.message}")
                data.value =  GetPebbleByInfluencerIdResponse(null, false,"Something went wrong. Please try again later")
            }

        })

        return  data

    }

    /**
     * Loads collections for a creator id from catalogUrl without any token. The fallback uses an
     * empty list instead of null, so observers can iterate it without a null check in the error
     * case.
     */
    fun getCreatorCollection(
        id: String,
        page: Int
    ): MutableLiveData<GetCreatorCollectionResponse> {
        val data = MutableLiveData<GetCreatorCollectionResponse>()
        RetrofitClient(catalogUrl).instance.getCreatorCollections(id, page).enqueue(
            object : Callback<GetCreatorCollectionResponse> {
                override fun onResponse(call: Call<GetCreatorCollectionResponse>, response: Response<GetCreatorCollectionResponse>) {
                    if (response.isSuccessful) {
                        Log.d("chkk", "${response.code()}")
                        data.value = response.body()
                    } else {
                        Log.d("chkk", "Fail")
                        // A fresh arrayListOf() is built for each fallback, so observers that
                        // mutate the list do not affect one another.
                        data.value = GetCreatorCollectionResponse(false, arrayListOf())
                    }
                }

                // Neither failure path in this method logs the throwable, and HTTP errors log only
                // a fixed string.
                override fun onFailure(call: Call<GetCreatorCollectionResponse>, t: Throwable) {
                    data.value = GetCreatorCollectionResponse(false, arrayListOf())
                }
            }
        )

        return data
    }


    /**
     * Token-authenticated variant of getCreatorCollection that also sends a page size. For
     * example, page 2 with size 10 is forwarded as exactly those two values; the repository does
     * no offset arithmetic.
     */
    fun getCollectionOnCreatorProfile(
        token: String,
        id: String,
        page: Int,
        size: Int
    ): MutableLiveData<GetCreatorCollectionResponse> {
        val data = MutableLiveData<GetCreatorCollectionResponse>()
        RetrofitClient(catalogUrl).instance.getCollectionOnCreatorProfile(token, id, page, size).enqueue(
            object : Callback<GetCreatorCollectionResponse> {
                override fun onResponse(call: Call<GetCreatorCollectionResponse>, response: Response<GetCreatorCollectionResponse>) {
                    if (response.isSuccessful) {
                        Log.d("chkk", "${response.code()}")
                        data.value = response.body()
                    } else {
                        Log.d("chkk", "Fail")
                        // Same empty-list fallback as getCreatorCollection, so both collection
                        // calls can share one observer that checks only the false flag and the
                        // list.
                        data.value = GetCreatorCollectionResponse(false, arrayListOf())
                    }
                }

                override fun onFailure(call: Call<GetCreatorCollectionResponse>, t: Throwable) {
                    data.value = GetCreatorCollectionResponse(false, arrayListOf())
                }
            }
        )

        return data
    }
}
