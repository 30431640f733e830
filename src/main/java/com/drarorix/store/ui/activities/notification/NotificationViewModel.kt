/*
 * Passes each notification request to a new NotificationRepository and returns its LiveData for
 * NotificationActivity to observe.
 */
package com.drarorix.store.ui.activities.notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.NotificationResponse

class NotificationViewModel : ViewModel() {

    fun getNotifications(page:Int,id:String) : LiveData<NotificationResponse> {
        return NotificationRepository().getNotifications(page, id)
    }



}
