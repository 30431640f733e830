/*
 * Gives the UI LiveData for influencer and brand profiles, follow actions, content pages and
 * profile updates. Every method builds a new repository object and returns the LiveData that
 * repository call gives back. The ViewModel holds no state and caches nothing, so calling a method
 * again repeats the repository call. Calls can be made in any order.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.GetBrandBasicResponse
import com.drarorix.store.model.GetBrandInfoResponse
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetCreatorCollectionResponse
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.creatorProfile.GetCatalogByInfluencerIdResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicRequest
import com.drarorix.store.model.influencerInfo.GetInfluencerBasicResponse
import com.drarorix.store.model.influencerInfo.GetInfluencerInfoResponse
import com.drarorix.store.model.influencerInfo.GetPebbleByInfluencerIdResponse
import com.drarorix.store.model.influencerInfo.UpdateInfluencerResponse
import com.drarorix.store.model.live.GetLivestreamByInfluencer
import com.drarorix.store.ui.activities.home.fragment.liveFragment.LiveStreamRepository

class InfluencerBrandViewModel : ViewModel() {

    /**
     * Looks up an influencer by id; the nullable token goes to the repository unchanged, so a null
     * token reaches it as null.
     */
    fun getInfluencerInfo(id: String, token: String?): LiveData<GetInfluencerInfoResponse> =
        InfluencerBrandRepository().getInfluencerInfo(id, token)

    /**
     * Returns the same response type as getInfluencerInfo, but looks the influencer up by user
     * name instead of id.
     */
    fun getInfluencerInfoByUserName(userName: String, token: String?): LiveData<GetInfluencerInfoResponse> =
        InfluencerBrandRepository().getInfluencerInfoByUserName(userName, token)

    /**
     * Brand counterpart of getInfluencerInfo; it forwards to the repository's getBrandInfo.
     */
    fun getBrandInfoResponse(id: String, token: String?): LiveData<GetBrandInfoResponse> =
        InfluencerBrandRepository().getBrandInfo(id, token)

    fun getBrandInfoByUserName(userName: String, token: String?): LiveData<GetBrandInfoResponse> =
        InfluencerBrandRepository().getBrandInfoByUserName(userName, token)

    /**
     * Follow and unfollow both need a non-null token and take the same PostFollowRequest,
     * returning PostFollowResponse.
     */
    fun followInfluencer(
        token: String,
        followRequest: PostFollowRequest
    ): LiveData<PostFollowResponse> = InfluencerBrandRepository().followInfluencer(token, followRequest)

    fun unfollowInfluencer(
        token: String,
        followRequest: PostFollowRequest
    ): LiveData<PostFollowResponse> = InfluencerBrandRepository().unfollowInfluencer(token, followRequest)

    /**
     * Calls LiveStreamRepository rather than InfluencerBrandRepository, so the logged-in user's
     * details come from that class.
     */
    fun getUserLoggedInDetail(token: String): LiveData<UserInfoResponse> =
        LiveStreamRepository().getUserLoggedInDetail(token)

    /**
     * Mirrors followInfluencer and uses the same request and response types.
     */
    fun followBrand(token: String, followRequest: PostFollowRequest): LiveData<PostFollowResponse> {
        return InfluencerBrandRepository().followBrand(token, followRequest)
    }

    fun unfollowBrand(
        token: String,
        followRequest: PostFollowRequest
    ): LiveData<PostFollowResponse> {
        return InfluencerBrandRepository().unfollowBrand(token, followRequest)
    }

    /**
     * The page is passed on as given; nothing here checks or advances it, so the caller keeps
     * track of paging.
     */
    fun getPebbleInfoByInfluencerId(
        token: String?,
        id: String,
        page: Int
    ): LiveData<GetPebbleByInfluencerIdResponse> =
        InfluencerBrandRepository().getPebbleByInfluencerIdResponse(token, id, page)

    /**
     * Brand pebbles reuse GetPebbleByInfluencerIdResponse, so callers handle brand and influencer
     * pebbles as one type.
     */
    fun getPebbleInfoByBrandId(
        token: String?,
        id: String,
        page: Int
    ): LiveData<GetPebbleByInfluencerIdResponse> =
        InfluencerBrandRepository().getPebbleByBrandIdResponse(token, id, page)

    fun getCatalogByBrandId(
        token: String?,
        id: String,
        page: Int
    ): LiveData<GetCatalogByIdsResponse> =
        InfluencerBrandRepository().getCatalogByBrandId(token, id, page)

    /**
     * The influencer and brand basic lookups both take a GetInfluencerBasicRequest; only their
     * response types differ.
     */
    fun getInfluencerBasic(
        token: String?,
        getInfluencerBasicRequest: GetInfluencerBasicRequest
    ): LiveData<GetInfluencerBasicResponse> =
        InfluencerBrandRepository().getInfluencerBasic(token, getInfluencerBasicRequest)

    fun getBrandBasic(
        token: String?,
        getInfluencerBasicRequest: GetInfluencerBasicRequest
    ): LiveData<GetBrandBasicResponse> =
        InfluencerBrandRepository().getBrandBasic(token, getInfluencerBasicRequest)

    /**
     * Only the token and page are forwarded; no influencer id is passed.
     */
    fun getLivestreamByInfluencer(
        token: String,
        page: Int
    ): LiveData<GetLivestreamByInfluencer> =
        InfluencerBrandRepository().getLivestreamByInfluencer(token, page)

    /**
     * The token may be null here, while the creator-profile calls below need a non-null one.
     */
    fun getCatalogByInfluencerIds(
        token: String?,
        id: String,
        page: Int,
        ): LiveData<GetCatalogByInfluencerIdResponse> =
        InfluencerBrandRepository().getCatalogByInfluencerIds(token, id, page)

    /**
     * Like getLivestreamByInfluencer, this takes no id, only the token and page.
     */
    fun getPebbleCreatorsProfile(
        token: String,
        page: Int
    ): LiveData<GetPebbleByInfluencerIdResponse> =
        InfluencerBrandRepository().getPebblesCreatorProfile(token, page)

    /**
     * The map body goes to the repository as it is, so its keys and value types are chosen
     * entirely by the caller.
     */
    fun updateInfluencerDetails(
        token: String,
        body: HashMap<String, Any>
    ): LiveData<UpdateInfluencerResponse> =
        InfluencerBrandRepository().updateInfluencerDetails(token, body)

    fun getCreatorCollection(
        id: String,
        page: Int,
        size: Int
    ): LiveData<GetCreatorCollectionResponse> =
        InfluencerBrandRepository().getCreatorCollection(id, page)

    /**
     * getCreatorCollection takes no token, while this variant needs one along with id, page and
     * size.
     */
    fun getCollectionOnCreatorProfile(
        token: String,
        id: String,
        page: Int,
        size: Int,
    ): LiveData<GetCreatorCollectionResponse> =
        InfluencerBrandRepository().getCollectionOnCreatorProfile(token, id, page, size)
}
