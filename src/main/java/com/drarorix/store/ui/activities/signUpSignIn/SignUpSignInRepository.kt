/*
 * Wraps the app's account and profile HTTP endpoints so the UI can observe each result as
 * LiveData. Each method builds a RetrofitClient for one base address, enqueues one asynchronous
 * call, and returns a new MutableLiveData at once; the value stays unset until Retrofit calls
 * back. Each callback sorts the outcome into three cases: a 2xx body is passed through, an HTTP
 * error is turned into a response object carrying an error or failure flag, and a transport
 * failure does the same. The calls share no state besides the address fields and can be made in
 * any order.
 */
package com.drarorix.store.ui.activities.signUpSignIn

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.drarorix.store.api.RetrofitClient
import com.drarorix.store.model.ApiHitResponse
import com.drarorix.store.model.ApiResponse
import com.drarorix.store.model.ConfirmOtpRequest
import com.drarorix.store.model.CustomerDetails.CustomerDetails
import com.drarorix.store.model.ErrorUtils
import com.drarorix.store.model.ForgotPasswordResendVERequest
import com.drarorix.store.model.Phone
import com.drarorix.store.model.ResetPasswordRequest
import com.drarorix.store.model.SignInEmailRequest
import com.drarorix.store.model.SignInSocialRequest
import com.drarorix.store.model.SignUpEmailRequest
import com.drarorix.store.model.UploadImageResponse
import com.drarorix.store.model.UploadImageUrl
import com.drarorix.store.model.UserDetailRequest
import com.drarorix.store.model.UserDetailUploadedResponse
import com.drarorix.store.model.UserDetails.PostUserInfoResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.VerifyEmail
import com.drarorix.store.model.VerifyEmailResponse
import com.drarorix.store.model.freshdesk.RestoreIdRequest
import com.drarorix.store.model.freshdesk.RestoreIdResponse

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Stateless apart from its address fields, so one instance can serve any number of calls at once.
 * Each call gets its own LiveData, so an observer of one request never sees the result of another.
 * Because callbacks write through data.value (setValue), they must arrive on the main thread,
 * where LiveData allows that setter. Retrofit calls exactly one of onResponse or onFailure per
 * enqueue, so each returned LiveData gets at most one value. LiveData keeps that value, so an
 * observer attached after the reply still receives it.
 */
class SignUpSignInRepository {
    private val baseUrlCatalog = "https://catalog2.shop.example/api/"
    /**
     * Base address for most of the methods below: sign-up, sign-in, password, verification, OTP,
     * profile and validation calls.
     */
    private val baseURLCustomer = "https://entity.shop.example/api/"
    /**
     * Only uploadImageUrl uses this address, so the image upload goes to a different service from
     * the account calls.
     */
    private val baseUrlCMS = "https://cms.shop.example/api/"
    /**
     * Public fallback text placed in the error field whenever onFailure fires. That happens for
     * network errors, but Retrofit also reports other exceptions there, such as a body that cannot
     * be converted. The UI therefore shows the same connection message for both kinds of failure.
     */
    val internetConnectionMessage = "Check your internet connection"
    /**
     * Holds the same address as baseURLCustomer but is a separate, reassignable field. Only
     * getRestoreId, setRestoreId and getCustomerDetails read it, so changing it moves those three
     * calls and nothing else.
     */
    private var entityUrl = "https://entity.shop.example/api/"
    /**
     * Fetches the stored restore id for the user identified by token. Unlike the sign-in methods,
     * it reports errors without any message. Both an HTTP error and a transport failure produce
     * the same RestoreIdResponse(false, null), so an observer cannot tell a server rejection from
     * a dropped connection.
     */
    fun getRestoreId(token: String): MutableLiveData<RestoreIdResponse> {
        val data = MutableLiveData<RestoreIdResponse>();
        // A new RetrofitClient is built for every call rather than reused. Whatever getInstance
        // returns is therefore created per request.
        RetrofitClient(entityUrl).getInstance().getRestoreId(token).enqueue(object : Callback<RestoreIdResponse> {
            override fun onResponse(
                call: Call<RestoreIdResponse>,
                response: Response<RestoreIdResponse>
            ) {
                // isSuccessful is true for status codes 200 to 299. A 204 reply counts as a
                // success but has no body, so response.body() is null and observers receive a null
                // value rather than the fallback object.
                if (response.isSuccessful) {
                    data.value = response.body()
                } else {
                    data.value = RestoreIdResponse(false, null)
                }
            }

            override fun onFailure(call: Call<RestoreIdResponse>, t: Throwable) {
                data.value = RestoreIdResponse(false, null)
            }
        })
        return data
    }
    /**
     * Sends restoreId for the user identified by token and reports the outcome using the same
     * three-way mapping as getRestoreId. The "Potato" debug logs mark which branch ran: "Done" for
     * 2xx, "Failed" for an HTTP error, "Failed here" for a transport failure.
     */
    fun setRestoreId(token: String,restoreId: RestoreIdRequest):MutableLiveData<RestoreIdResponse>{
        val data = MutableLiveData<RestoreIdResponse>();
        RetrofitClient(entityUrl).getInstance().setRestoreId(token,restoreId).enqueue(object : Callback<RestoreIdResponse> {
            override fun onResponse(
                call: Call<RestoreIdResponse>,
                response: Response<RestoreIdResponse>
            ) {
                if (response.isSuccessful) {
                    android.util.Log.d("Potato", "Done")
                    data.value = response.body()
                } else {
                    android.util.Log.d("Potato", "Failed")
                    data.value = RestoreIdResponse(false, null)
                }
            }

            override fun onFailure(call: Call<RestoreIdResponse>, t: Throwable) {
                android.util.Log.d("Potato", "Failed here")
                data.value = RestoreIdResponse(false, null)
            }
        })
        return data
    }
    /**
     * Registers a user by email. Observers get the server's ApiHitResponse on 2xx. On an HTTP
     * error they get an ApiHitResponse whose only set field is error, holding whatever
     * ErrorUtils.parseError extracts from the reply. On a transport failure that field holds
     * internetConnectionMessage instead.
     */
    fun userSignUpEmail(signUpEmail: SignUpEmailRequest):MutableLiveData<ApiHitResponse>{

        val data = MutableLiveData<ApiHitResponse>();
        RetrofitClient(baseURLCustomer).getInstance().userSignUpEmail(signUpEmail).enqueue(object : Callback<ApiHitResponse> {
            override fun onResponse(call: Call<ApiHitResponse>, response: Response<ApiHitResponse>) {

                if ((response != null && response.isSuccessful)) {
                    data.value = response.body()
                } else {
                    // On any non-2xx status the error branch runs. For example, a 409 reply is
                    // handed to ErrorUtils.parseError, and its result becomes the error text; the
                    // other ApiHitResponse fields keep their constructor defaults.
                    val errorMessage = ErrorUtils.parseError(response!!)
                    data.value = ApiHitResponse(error = errorMessage)
                    System.out.println("\nerror: " + errorMessage);
                }
            }

            // The parameters are nullable here, which an override of the Java callback interface
            // allows. That is why t is read with ?. before being logged, and call is read the same
            // way when the failed request's URL is printed.
            override fun onFailure(call: Call<ApiHitResponse>?, t: Throwable?) {
                Log.v("DEBUG : ", t?.message.toString())
                System.out.println(call?.request()?.url);
                data.value = ApiHitResponse(error = internetConnectionMessage)
            }
        })
        return data
    }
    /**
     * Signs a user in with email credentials. Results map the same way as in userSignUpEmail: a
     * 2xx body is passed through, HTTP errors become an error-only ApiHitResponse, and transport
     * failures carry internetConnectionMessage.
     */
    fun userSignInEmail(signInEmail: SignInEmailRequest): MutableLiveData<ApiHitResponse>{
        val data = MutableLiveData<ApiHitResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .userSignInEmail(signInEmail).enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        System.out.println("\nerror: " + errorMessage)
                        data.value = ApiHitResponse(error = errorMessage)
                        System.out.println("\nerror: " + data.value?.error)
                    }
                    // Runs after both branches, so every HTTP reply is logged with its code. On
                    // the error branch body() is null, so the log shows "null" for the body.
                    Log.d("Repo", "User signin email : ${response.code()} ${response.body()}")
                }
                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiHitResponse(error = internetConnectionMessage)
                }
            })
        return data
    }
    /**
     * Signs a user in through the social request payload. Outcomes map exactly as in the email
     * sign-in: 2xx body, parsed error message, or the connection message.
     */
    fun userSignInSocial(signInSocial: SignInSocialRequest): MutableLiveData<ApiHitResponse> {
        val data = MutableLiveData<ApiHitResponse>()

        RetrofitClient(baseURLCustomer).getInstance()
            .userSignInSocial(signInSocial).enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiHitResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }

                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiHitResponse(error = internetConnectionMessage)

                }
            })
        return data
    }
    /**
     * Submits a password reset request. A 2xx body is passed through unchanged, an HTTP error
     * becomes an ApiHitResponse carrying the parsed message, and a transport failure carries
     * internetConnectionMessage.
     */
    fun resetPassword(request: ResetPasswordRequest): MutableLiveData<ApiHitResponse> {
        val data = MutableLiveData<ApiHitResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .userResetPassword(request).enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiHitResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }
                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiHitResponse(error = internetConnectionMessage)

                }
            })
        return data
    }
    /**
     * Starts the forgotten-password flow. This method and the ones after it expose the result as
     * read-only LiveData, so callers cannot post their own values into it; the earlier methods
     * return MutableLiveData.
     */
    fun forgotPassword(forgotPasswordResendVE: ForgotPasswordResendVERequest): LiveData<ApiHitResponse> {
        val data = MutableLiveData<ApiHitResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .userForgotPassword(forgotPasswordResendVE).enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiHitResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }

                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiHitResponse(error = internetConnectionMessage)

                }
            })
        return data
    }
    /**
     * Asks the server to verify an email address without a token. It uses the same ApiHitResponse
     * error mapping as the methods above.
     */
    fun verifyEmail(email: VerifyEmail): LiveData<ApiHitResponse> {
        val data = MutableLiveData<ApiHitResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .userVerifyEmail(email).enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {

                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiHitResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }

                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiHitResponse(error = internetConnectionMessage)

                }
            })
        return data
    }
    /**
     * Verifies an email for the user identified by token and reports through VerifyEmailResponse
     * instead of ApiHitResponse. The error field is filled in the same way: the parsed server
     * message for an HTTP error, the connection message for a failure.
     */
    fun verifyEmailWithToken(token: String, email: VerifyEmail): LiveData<VerifyEmailResponse> {
        val data = MutableLiveData<VerifyEmailResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .userVerifyEmailWithToken(token, email).enqueue(object : Callback<VerifyEmailResponse> {
                override fun onResponse(
                    call: Call<VerifyEmailResponse>,
                    response: Response<VerifyEmailResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = VerifyEmailResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }

                override fun onFailure(call: Call<VerifyEmailResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = VerifyEmailResponse(error = internetConnectionMessage)

                }
            })

        return data
    }
    /**
     * Requests a new verification email. It takes the same request type as forgotPassword and
     * reaches a different endpoint through resendVerifyEmail on the service.
     */
    fun resendVerifyEmail(request: ForgotPasswordResendVERequest): LiveData<ApiHitResponse> {
        val data = MutableLiveData<ApiHitResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .resendVerifyEmail(request).enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {

                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiHitResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }

                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiHitResponse(error = internetConnectionMessage)

                }
            })
        return data
    }
    /**
     * Submits an OTP for confirmation and maps the result as the other ApiHitResponse calls do.
     */
    fun confirmOtp(request: ConfirmOtpRequest): LiveData<ApiHitResponse> {
        val data = MutableLiveData<ApiHitResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .otpConfirm(request).enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {

                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiHitResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                    // Runs for both success and error replies, logging the status code and the
                    // HTTP reason phrase of every response that arrived.
                    Log.d("LoginRepo", "confirm otp : ${response.code()} ${response.message()}")
                }

                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiHitResponse(error = internetConnectionMessage)

                }
            })
        return data
    }
    /**
     * Asks the server to generate an OTP. It reuses ConfirmOtpRequest as its payload and applies
     * the same error mapping as confirmOtp.
     */
    fun otpGenerate(generateOtp: ConfirmOtpRequest):LiveData<ApiHitResponse>{
        val data = MutableLiveData<ApiHitResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .otpGenerate(generateOtp).enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {

                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiHitResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }

                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiHitResponse(error = internetConnectionMessage)

                }
            })
        return data
    }
    /**
     * Sends user details built as a typed UserDetailRequest, without a token. Errors map to an
     * error-only ApiHitResponse.
     */
    fun userDetail(request: UserDetailRequest): LiveData<ApiHitResponse> {
        val data = MutableLiveData<ApiHitResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .userDetail(request).enqueue(object : Callback<ApiHitResponse> {
                override fun onResponse(
                    call: Call<ApiHitResponse>,
                    response: Response<ApiHitResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiHitResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }

                override fun onFailure(call: Call<ApiHitResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiHitResponse(error = internetConnectionMessage)

                }
            })

        return data
    }
    /**
     * Sends user details for the user identified by token as a free-form map. The map's keys and
     * values are serialized as given, so the caller decides which fields are sent. Results arrive
     * as UserDetailUploadedResponse, with the error field set on HTTP errors and on failures. The
     * request map is logged on entry and again after every reply.
     */
    fun userDetailWithToken(token: String, request: HashMap<String, Any>): LiveData<UserDetailUploadedResponse> {
        Log.d("Repo", "User detail with token : $request")
        val data = MutableLiveData<UserDetailUploadedResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .userDetailWithToken(token, request).enqueue(object : Callback<UserDetailUploadedResponse> {
                override fun onResponse(
                    call: Call<UserDetailUploadedResponse>,
                    response: Response<UserDetailUploadedResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = UserDetailUploadedResponse(error = errorMessage)
                        Log.d("Repo", "User detail with token : ${response.code()} ${response.message()} ${errorMessage}")
                    }
                    Log.d("Repo", "User detail with token : ${response.code()} ${response.message()} $request")
                }

                override fun onFailure(call: Call<UserDetailUploadedResponse>, t: Throwable?) {
                    Log.v("Repo : ", "User detail with token " + t?.message.toString())
                    data.value = UserDetailUploadedResponse(error = internetConnectionMessage)

                }
            })

        return data
    }
    /**
     * Loads the signed-in user's profile with token. A 2xx body is passed through; an HTTP error
     * or a failure yields UserInfoResponse(error = ...) with the parsed message or the connection
     * message. Every reply's body is logged, so on errors the log shows null.
     */
    fun getUserLoggedInDetail(token: String): LiveData<UserInfoResponse> {
        val data = MutableLiveData<UserInfoResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .getProfileDetail(token).enqueue(object : Callback<UserInfoResponse> {
                override fun onResponse(
                    call: Call<UserInfoResponse>,
                    response: Response<UserInfoResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = UserInfoResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                    Log.d("Repo", "Get user logged in detail : ${response.body()}")
                }

                override fun onFailure(call: Call<UserInfoResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = UserInfoResponse(error = internetConnectionMessage)

                }
            })
        return data
    }
    /**
     * Sends an image URL payload to the service at baseUrlCMS, the only call that uses that
     * address. The result is an UploadImageResponse, and its error field is set on HTTP errors and
     * on failures.
     */
    fun uploadImageUrl(url: UploadImageUrl): LiveData<UploadImageResponse> {
        val data = MutableLiveData<UploadImageResponse>()
        RetrofitClient(baseUrlCMS).getInstance()
            .uploadImageUri(url).enqueue(object : Callback<UploadImageResponse> {
                override fun onResponse(
                    call: Call<UploadImageResponse>,
                    response: Response<UploadImageResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = UploadImageResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                    Log.d("Repo", "Upload image : ${response.code()}${response.message()}")
                }

                override fun onFailure(call: Call<UploadImageResponse>, t: Throwable?) {
                    Log.d("Repo", "Upload image : ${t?.message.toString()}")
                    data.value = UploadImageResponse(error = internetConnectionMessage)

                }
            })

        return data
    }
    /**
     * Checks an email address on the server, reusing the forgot-password request type as the
     * payload. It reports through ApiResponse and sets the error field the same way the
     * ApiHitResponse calls do.
     */
    fun validateEmail(request: ForgotPasswordResendVERequest): LiveData<ApiResponse> {
        val data = MutableLiveData<ApiResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .validateEmail(request).enqueue(object : Callback<ApiResponse> {
                override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }

                override fun onFailure(call: Call<ApiResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiResponse(error = internetConnectionMessage)

                }
            })
        return data
    }
    /**
     * Checks a phone number on the server and maps the result into ApiResponse, with the same
     * error handling as validateEmail.
     */
    fun validatePhone(phoneNumber: Phone): LiveData<ApiResponse> {
        val data = MutableLiveData<ApiResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .validatePhoneNo(phoneNumber).enqueue(object : Callback<ApiResponse> {
                override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        val errorMessage = ErrorUtils.parseError(response!!)
                        data.value = ApiResponse(error = errorMessage)
                        System.out.println("\nerror: " + errorMessage);
                    }
                }

                override fun onFailure(call: Call<ApiResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = ApiResponse(error = internetConnectionMessage)

                }
            })
        return data
    }

    /**
     * Loads customer details for customerId using token, from the address in entityUrl. As with
     * the restore-id calls, errors carry no message: both an HTTP error and a transport failure
     * produce CustomerDetails(null, false). Declaring onFailure before onResponse has no effect,
     * since Retrofit chooses the callback by outcome.
     */
    fun getCustomerDetails(token:String, customerId:String): MutableLiveData<CustomerDetails> {
        val data = MutableLiveData<CustomerDetails>();
        RetrofitClient(entityUrl).getInstance().getCustomerDetails(token,customerId).enqueue(object : Callback<CustomerDetails>{

            override fun onFailure(call: Call<CustomerDetails>, t: Throwable) {
                data.value = CustomerDetails(null, false)
            }

            override fun onResponse(call: Call<CustomerDetails>, response: Response<CustomerDetails>) {
                if (response.isSuccessful) {
                    data.value = response.body()
                } else {
                    data.value = CustomerDetails(null, false)
                }
            }

        })
        return data
    }
    /**
     * Loads the profile with token into PostUserInfoResponse. On an HTTP error,
     * ErrorUtils.parseError is still called but its result is dropped, so observers get only
     * success = false with no message. A transport failure produces the same object, and only the
     * debug log shows the status code.
     */
    fun getUserLoggedInDetailWithToken(token: String): LiveData<PostUserInfoResponse> {
        val data = MutableLiveData<PostUserInfoResponse>()
        RetrofitClient(baseURLCustomer).getInstance()
            .getProfileDetailWithToken(token).enqueue(object : Callback<PostUserInfoResponse> {
                override fun onResponse(
                    call: Call<PostUserInfoResponse>,
                    response: Response<PostUserInfoResponse>
                ) {
                    if ((response != null && response.isSuccessful)) {
                        data.value = response.body()
                    } else {
                        ErrorUtils.parseError(response!!)
                        data.value = PostUserInfoResponse(success = false)
                        Log.d("Repo", "Get user logged in details :  ${response.code()} ${response.message()}")
                    }
                }

                override fun onFailure(call: Call<PostUserInfoResponse>, t: Throwable?) {
                    Log.v("DEBUG : ", t?.message.toString())
                    data.value = PostUserInfoResponse(success = false)

                }
            })
        return data
    }
}
