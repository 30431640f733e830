/*
 * Forwards collection and image-upload requests from the UI to repositories and returns their
 * LiveData unchanged. It holds no fields; every call builds a fresh repository and yields a new
 * LiveData, so the caller must observe each returned instance to see that request's result.
 */
package com.drarorix.store.ui.activities.collections

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.CollectionPostResponse
import com.drarorix.store.model.EditCollectionRequest
import com.drarorix.store.model.EditCollectionResponse
import com.drarorix.store.model.PostCollectionBody
import com.drarorix.store.model.UploadImageResponse
import com.drarorix.store.model.UploadImageUrl
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInRepository

class CollectionsViewModel : ViewModel() {
    fun postCollection(token :String, body: PostCollectionBody):LiveData<CollectionPostResponse>{
        return CollectionsRepository().postCollections(token, body)
    }
    /**
     * Packs the file name and base64 image data into UploadImageUrl and sends it through
     * SignUpSignInRepository, not CollectionsRepository.
     */
    fun uploadImage(file_name:String, base64_src: String):LiveData<UploadImageResponse>{
        val url = UploadImageUrl(file_name,base64_src)
        return SignUpSignInRepository().uploadImageUrl(url)
    }
    fun editCollectionRequest(token: String, body: EditCollectionRequest):MutableLiveData<EditCollectionResponse>{
        return CollectionsRepository().editCollectionRequest(token,body)
    }
    fun moveToDraft(token: String, body: MoveToDraftBody):LiveData<MoveToDraftResponse>{
        return CollectionsRepository().moveToDraftRequest(token,body)
    }
    fun deleteCollectionRequest(token: String, body: DeleteCollectionRequest):MutableLiveData<DeleteCollectionResponse>{
        return CollectionsRepository().deleteCollectionRequest(token,body)
    }
}
