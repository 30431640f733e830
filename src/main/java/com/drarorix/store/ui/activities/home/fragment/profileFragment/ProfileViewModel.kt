/*
 * A thin ViewModel: each call builds a new repository and returns its LiveData unchanged, either
 * the logged-in user's info for a token or the customer details for a token and customer id.
 */
package com.drarorix.store.ui.activities.home.fragment.profileFragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.CustomerDetails.CustomerDetails
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.ui.activities.home.fragment.liveFragment.LiveStreamRepository
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInRepository

class ProfileViewModel : ViewModel() {
    fun getUserLoggedInDetail(token: String): LiveData<UserInfoResponse> {
        return LiveStreamRepository().getUserLoggedInDetail(token)
    }
    fun getCustomerDetails(token: String,customerId: String): LiveData<CustomerDetails> {
        return SignUpSignInRepository().getCustomerDetails(token,customerId)
    }
}
