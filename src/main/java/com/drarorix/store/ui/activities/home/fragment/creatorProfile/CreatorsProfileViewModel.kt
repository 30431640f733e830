/*
 * Gives the creator-profile screen one LiveData per request by delegating to three repositories:
 * CreatorsProfileRepository, SignUpSignInRepository and SettingRepository. No method caches or
 * shares results. Each call creates a new repository instance and starts a new request, so calling
 * a method twice sends two requests. Each call also returns a separate LiveData that must be
 * observed again. The mutable LiveData is exposed only as read-only LiveData.
 */
package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.ForgotPasswordResendVERequest
import com.drarorix.store.model.Phone
import com.drarorix.store.model.PhoneNo
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.UploadImageResponse
import com.drarorix.store.model.UploadImageUrl
import com.drarorix.store.model.creatorProfile.ApplyForCreatorRequest
import com.drarorix.store.model.creatorProfile.GetFeaturedProducts
import com.drarorix.store.ui.activities.settings.SettingRepository
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInRepository

class CreatorsProfileViewModel : ViewModel() {

    fun applyForCreatorsProfile(token: String, request: ApplyForCreatorRequest) : LiveData<ApiResponse> {
        return CreatorsProfileRepository().applyForCreatorsProfile(token, request)
    }

    /**
     * Wraps the file name and base64 data in an UploadImageUrl before handing it to the sign-up
     * repository.
     */
    fun uploadImage(file_name: String, base64_src: String): LiveData<UploadImageResponse> {
        val request = UploadImageUrl(file_name, base64_src)
        return SignUpSignInRepository().uploadImageUrl(request)
    }

    fun checkInfluencerRequestStatus(token: String) : LiveData<ApiHitResponse> {
        return CreatorsProfileRepository().checkInfluencerRequestStatus(token)
    }

    fun validateEmail(email: String): LiveData<ApiResponse> {
        val request = ForgotPasswordResendVERequest(email)
        return SignUpSignInRepository().validateEmail(request)
    }

    /**
     * The number is always sent with the fixed "+91" country code, and a null phone_no is passed
     * through as is.
     */
    fun validatePhone(phone_no: String?): LiveData<ApiResponse> {
        val request = Phone(PhoneNo("+91", phone_no))
        return SignUpSignInRepository().validatePhone(request)
    }

    /**
     * The reason string goes to SettingRepository unchanged, and the result comes back as a
     * PostFollowResponse.
     */
    fun deleteAccount(token: String, reason: String): LiveData<PostFollowResponse> {
        return SettingRepository().deleteAccount(token, reason)
    }

    fun getFeaturedProducts(token: String): LiveData<GetFeaturedProducts> {
        return CreatorsProfileRepository().getFeaturedProducts(token)
    }

}
