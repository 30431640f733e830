package com.drarorix.store.ui.activities.forgotPassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ForgotPasswordResendVERequest
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInRepository

/**
 * Turns an email into a ForgotPasswordResendVERequest and passes it to a new
 * SignUpSignInRepository on each call. It returns that repository's LiveData unchanged and keeps
 * no state of its own.
 */
class ForgotPasswordViewModel : ViewModel() {
    fun forgotPassword(email: String): LiveData<ApiHitResponse> {
        val forgotPasswordResendVERequest = ForgotPasswordResendVERequest(email)
        val signUpSignInRepository = SignUpSignInRepository()
        return signUpSignInRepository.forgotPassword(forgotPasswordResendVERequest)
    }
}
