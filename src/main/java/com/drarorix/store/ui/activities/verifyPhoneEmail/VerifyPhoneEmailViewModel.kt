/*
 * Wraps the phone and email verification API calls for the verification screen. Each method builds
 * a request model from its arguments and returns the LiveData produced by a new
 * SignUpSignInRepository. No state is kept between calls, so callers observe the returned LiveData
 * for the result. Phone-based methods wrap the bare number in a PhoneNo with a fixed "+91" country
 * code.
 */
package com.drarorix.store.ui.activities.verifyPhoneEmail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ConfirmOtpRequest
import com.drarorix.store.model.ForgotPasswordResendVERequest
import com.drarorix.store.model.PhoneNo
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.VerifyEmail
import com.drarorix.store.model.VerifyEmailResponse
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInRepository

class VerifyPhoneEmailViewModel : ViewModel() {

    fun confirmOtp(number: String, otp: String): LiveData<ApiHitResponse> {
        // The number is expected without a country code. For example, "9876543210" is sent as
        // PhoneNo("+91", "9876543210").
        var phoneNo: PhoneNo = PhoneNo("+91", number)
        var confirmOtpRequest: ConfirmOtpRequest = ConfirmOtpRequest(phoneNo, otp)

        return SignUpSignInRepository().confirmOtp(confirmOtpRequest)
    }

    fun generateOtp(phone_no: String): LiveData<ApiHitResponse> {
        val phoneNo: PhoneNo = PhoneNo("+91", phone_no)
        // OTP generation reuses the confirm request shape with a null otp, so only the phone
        // number is sent.
        val generateOtpRequest = ConfirmOtpRequest(phoneNo, null)

        return SignUpSignInRepository().otpGenerate(generateOtpRequest)
    }

    /**
     * The token is passed straight through to fetch the signed-in user's details.
     */
    fun getUserLoggedInDetail(token : String): LiveData<UserInfoResponse> {
        return SignUpSignInRepository().getUserLoggedInDetail(token)
    }

    fun verifyEmail(email: String, verification_code: String): LiveData<ApiHitResponse> {
        var verifyEmailRequest = VerifyEmail(email, verification_code)
        return SignUpSignInRepository().verifyEmail(verifyEmailRequest)
    }

    /**
     * Unlike verifyEmail, this sends the auth token with the request and returns a
     * VerifyEmailResponse instead of ApiHitResponse.
     */
    fun verifyEmailWithToken(token: String, email: String, verification_code: String): LiveData<VerifyEmailResponse>{
        var verifyEmailRequest = VerifyEmail(email, verification_code)
        return SignUpSignInRepository().verifyEmailWithToken(token, verifyEmailRequest)
    }

    /**
     * Only the email is needed to request a fresh verification code.
     */
    fun resendVerifyEmail(email: String): LiveData<ApiHitResponse>{
        return SignUpSignInRepository().resendVerifyEmail(ForgotPasswordResendVERequest(email))
    }


}
