/*
 * Shows the signed-in user's notifications. On create, it reads the user id from shared
 * preferences and asks NotificationViewModel for page 0. It observes the returned LiveData. A
 * successful response puts its payload in a new NotificationAdapter, and an error shows its
 * message as a toast. If no user id is stored, nothing is requested and the list stays empty.
 */
package com.drarorix.store.ui.activities.notification

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.util.sharedPreference

class NotificationActivity : AppCompatActivity() {

    private lateinit var viewModelNotification : NotificationViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        viewModelNotification = ViewModelProvider(this).get(NotificationViewModel::class.java)

        // Notification Recycle view
        val rcvNotification = findViewById<RecyclerView>(R.id.recyclerViewNotifications)
        rcvNotification.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val userId = sharedPreference.getUserID(this)
        if (userId != null){
            viewModelNotification.getNotifications(0, userId).observe(this) {
                // The repository can post a null body for a successful HTTP response with no
                // content, so such emissions are ignored.
                if (it == null) return@observe
                if(it.success){
                    // A fresh adapter is set on each emission, replacing any earlier list.
                    rcvNotification.adapter = NotificationAdapter(this, it.payload)
                }else{
                    Toast.makeText(this, it.error, Toast.LENGTH_SHORT).show()
                }
                println("NotificationActivityResponse $it")
            }
        }
    }
    fun onClickBack(view: View) {
        finish()
    }
}
