/*
 * Hands account deletion to a new SettingRepository on each call and exposes the result as
 * read-only LiveData.
 */
package com.drarorix.store.ui.activities.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.drarorix.store.model.PostFollowResponse

class SettingViewModel : ViewModel() {

    fun deleteAccount(token: String, reason: String): LiveData<PostFollowResponse> {
        return SettingRepository().deleteAccount(token, reason)
    }
}
