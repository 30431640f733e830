/*
 * Gives screens address and user requests as LiveData, passing each call straight to a repository.
 * Every method except getUserLoggedInDetail creates a new AddressRepository on each call; user
 * details come from LiveStreamRepository instead. The ViewModel keeps no state, so each call
 * returns whatever LiveData the repository hands back, and the screen must observe that object
 * itself.
 */
package com.drarorix.store.ui.activities.deliveryAddress

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.GetPinCodeRelatedDetailsResponse
import com.drarorix.store.model.PostFollowResponse
import com.drarorix.store.model.UserInfoResponse
import com.drarorix.store.model.address.AddAddressRequest
import com.drarorix.store.model.address.AddAddressResponse
import com.drarorix.store.model.address.EditAddressRequest
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.model.address.SetAddressRequest
import com.drarorix.store.model.address.SetAddressResponse
import com.drarorix.store.ui.activities.home.fragment.liveFragment.LiveStreamRepository

class AddressViewModel : ViewModel() {

    /**
     * The repository takes the user id first and the token second, the reverse of this method's
     * parameter order.
     */
    fun getAddresses(token: String, userId: String): LiveData<GetAddressResponse> {
        return AddressRepository().getAddress(userId, token)
    }

    fun getUserLoggedInDetail(token: String): LiveData<UserInfoResponse> {
        return LiveStreamRepository().getUserLoggedInDetail(token)
    }

    fun addAddress(token: String, addAddressRequest: AddAddressRequest): LiveData<AddAddressResponse> {
        return AddressRepository().addAddress(token, addAddressRequest)
    }

    fun editAddress(token: String, editAddressRequest: EditAddressRequest): LiveData<PostFollowResponse> {
        return AddressRepository().editAddress(token, editAddressRequest)
    }

    fun deleteAddress(token: String, userId: String, addressId: String): LiveData<PostFollowResponse> {
        return AddressRepository().deleteAddress(token, userId, addressId)
    }

    fun setAddress(token: String, setAddressRequest: SetAddressRequest): LiveData<SetAddressResponse> {
        return AddressRepository().setAddress(token, setAddressRequest)
    }

    /**
     * Needs only the pin code, with no token, and yields a list of results.
     */
    fun getPinCodeRelatedDetails(pinCode: String): LiveData<List<GetPinCodeRelatedDetailsResponse>> {
        return AddressRepository().getPinCodeRelatedDetails(pinCode)
    }
}
