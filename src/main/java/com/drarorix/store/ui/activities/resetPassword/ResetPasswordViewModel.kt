/*
 * Wraps the four reset fields in a ResetPasswordRequest and returns the repository's LiveData. A
 * new SignUpSignInRepository is created on every call, so the view model keeps no state between
 * requests.
 */
package com.drarorix.store.ui.activities.resetPassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ResetPasswordRequest
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInRepository

class ResetPasswordViewModel : ViewModel() {

     fun resetPassword(
         email: String,
         password: String,
         confirm_password: String,
         otp: String
     ): LiveData<ApiHitResponse> {
        val resetPasswordRequest: ResetPasswordRequest =
            ResetPasswordRequest(email, password, confirm_password, otp)
        return SignUpSignInRepository().resetPassword(resetPasswordRequest)
    }
}
