/*
 * Exposes the pebble category, upload and edit requests to the UI by delegating each one to a new
 * UploadPebbleRepository and passing back its LiveData.
 */
package com.drarorix.store.ui.activities.uploadPebble

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.editPebble.EditPebbleRequest
import com.drarorix.store.model.editPebble.EditPebbleResponse
import com.drarorix.store.model.uploadPebble.PebbleCategoryResponse
import com.drarorix.store.model.uploadPebble.UploadPebbleRequest
import com.drarorix.store.model.uploadPebble.UploadPebbleResponse

class UploadPebbleViewModel : ViewModel() {

    /**
     * Nothing is cached here, so every call starts a new request and returns a new LiveData to
     * observe.
     */
    fun getPebbleCategories(): LiveData<PebbleCategoryResponse> {
        return UploadPebbleRepository().getPebbleCategories()
    }

    fun uploadPebbleRequest(token: String, body: UploadPebbleRequest): LiveData<UploadPebbleResponse> {
        return UploadPebbleRepository().uploadPebbleRequest(token, body)
    }

    fun editPebbleRequest(token: String, body: EditPebbleRequest): MutableLiveData<EditPebbleResponse> {
        return UploadPebbleRepository().editPebbleRequest(token, body)
    }
}
