/*
 * Builds request objects for email sign-up, email sign-in, social sign-in and phone OTP
 * generation. It forwards these to a new SignUpSignInRepository on each call, and passes just the
 * token for the user detail and restore-id calls. Every method returns the repository's LiveData
 * unchanged, so observers must watch it for the server result.
 */
package com.drarorix.store.ui.activities.signUpSignIn

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ConfirmOtpRequest
import com.drarorix.store.model.PhoneNo
import com.drarorix.store.model.ProfileImage
import com.drarorix.store.model.SignInEmailRequest
import com.drarorix.store.model.SignInSocialRequest
import com.drarorix.store.model.SignUpEmailRequest
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.freshdesk.RestoreIdRequest
import com.drarorix.store.model.freshdesk.RestoreIdResponse

class SignUpSignInViewModel : ViewModel() {

    fun emailSignUp(
        email: String,
        password: String,
        confirm_password: String
    ): LiveData<ApiHitResponse> {
        // The account type is always "customer"; password and confirm_password are passed through
        // here without being compared.
        val response = SignUpEmailRequest("customer", email, password, confirm_password)
        return SignUpSignInRepository().userSignUpEmail(response)
    }

    fun emailSignIn(
        email: String,
        password: String
    ): LiveData<ApiHitResponse> {
        val response = SignInEmailRequest(email, password)
        return SignUpSignInRepository().userSignInEmail(response)
    }

    fun socialSignIn(
        type: String,
        full_name: String,
        email: String,
        profile_pic: String
    ): LiveData<ApiHitResponse> {
        // Only the middle field of ProfileImage gets the picture URL; the first and last are null.
        val profileImage = ProfileImage(null, profile_pic, null)
        val response = SignInSocialRequest(type, full_name, email, profileImage)
        return SignUpSignInRepository().userSignInSocial(response)
    }

    fun generateOtp(
        phone_no: String,
    ): LiveData<ApiHitResponse> {
        // The country code is fixed at "+91", so phone_no is expected without it.
        val number = PhoneNo("+91", phone_no)
        // The second field is left null because this call only asks for an OTP to be sent.
        val response = ConfirmOtpRequest(number, null)
        return SignUpSignInRepository().otpGenerate(response)
    }

    fun getUserLoggedInDetail(token: String): LiveData<UserInfoResponse> {
        return SignUpSignInRepository().getUserLoggedInDetail(token)
    }

    fun getRestoreId(token: String): LiveData<RestoreIdResponse> {
        return SignUpSignInRepository().getRestoreId(token)
    }

    fun setRestoreId(token: String, restoreId: RestoreIdRequest): LiveData<RestoreIdResponse> {
        return SignUpSignInRepository().setRestoreId(token, restoreId)
    }
}
