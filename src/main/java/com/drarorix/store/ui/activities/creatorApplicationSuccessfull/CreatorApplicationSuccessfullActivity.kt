/*
 * Shows a confirmation screen after a creator application; its one button just calls finish() to
 * close this activity.
 */
package com.drarorix.store.ui.activities.creatorApplicationSuccessfull

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.drarorix.store.R

class CreatorApplicationSuccessfullActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creator_application_successfull)
        findViewById<Button>(R.id.shopping_now_btn).setOnClickListener { finish() }
    }
}
