/*
 * A stateless view model that turns screen input into repository calls. Each method builds a
 * request object where needed and creates a new repository for that one call. It returns the
 * repository's LiveData unchanged. Every call goes to SignUpSignInRepository except
 * getUserLoggedInDetail, which uses LiveStreamRepository.
 */
package com.drarorix.store.ui.activities.userDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.ForgotPasswordResendVERequest
import com.drarorix.store.model.Phone
import com.drarorix.store.model.PhoneNo
import com.drarorix.store.model.UploadImageResponse
import com.drarorix.store.model.UploadImageUrl
import com.drarorix.store.model.UserDetailUploadedResponse
import com.drarorix.store.model.UserDetails.PostUserInfoResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.ui.activities.home.fragment.liveFragment.LiveStreamRepository
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInRepository

import java.util.HashMap

class UserDetailViewModel : ViewModel() {
	fun uploadImage(file_name: String, base64_src: String): LiveData<UploadImageResponse> {
		val user = UploadImageUrl(file_name, base64_src)
		return SignUpSignInRepository().uploadImageUrl(user)
	}

	fun userDetailWithToken(token: String, userDetail: HashMap<String, Any>): LiveData<UserDetailUploadedResponse> {
		return SignUpSignInRepository().userDetailWithToken(token, userDetail)
	}

  fun getUserLoggedInDetail(token: String): LiveData<UserInfoResponse> {
    return LiveStreamRepository().getUserLoggedInDetail(token)
  }

	fun getUserDetailWithToken(token: String): LiveData<PostUserInfoResponse> {
		return SignUpSignInRepository().getUserLoggedInDetailWithToken(token)
	}

  fun validateEmail(email:String): LiveData<ApiResponse> {
    // The email is sent wrapped in ForgotPasswordResendVERequest.
    val user = ForgotPasswordResendVERequest(email)
    return SignUpSignInRepository().validateEmail(user)
  }
  fun validatePhone(phone_no: String?): LiveData<ApiResponse> {
    // The number is paired with a fixed "+91" code, the same pairing updateUserDetails uses for
    // the body it sends. A null number is passed through as is.
    val phoneNo=PhoneNo("+91",phone_no)
    val user = Phone(phoneNo)
    return SignUpSignInRepository().validatePhone(user)
  }
}
