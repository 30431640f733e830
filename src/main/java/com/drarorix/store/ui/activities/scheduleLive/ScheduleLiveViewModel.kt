/*
 * Gives the schedule-live screen LiveData for creating a livestream and for uploading an image,
 * handing each request to a new repository instance.
 */
package com.drarorix.store.ui.activities.scheduleLive

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.UploadImageResponse
import com.drarorix.store.model.UploadImageUrl
import com.drarorix.store.model.createLive.CreateLiveResponse
import com.drarorix.store.model.createLive.PostCreateLive
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInRepository

class ScheduleLiveViewModel : ViewModel() {

    // create livestream
    fun createLivestream(token: String, postCreateLive: PostCreateLive): LiveData<CreateLiveResponse> {
        return ScheduleLiveRepository().createLivestream(token, postCreateLive)
    }



    // upload image
    fun uploadImage(file_name: String, base64_src: String): LiveData<UploadImageResponse> {
        // Wraps the file name and base64 content into the request body; the upload goes through
        // the sign-up/sign-in repository.
        val uploadImageUrl = UploadImageUrl(file_name, base64_src)
        return SignUpSignInRepository().uploadImageUrl(uploadImageUrl)
    }
}
