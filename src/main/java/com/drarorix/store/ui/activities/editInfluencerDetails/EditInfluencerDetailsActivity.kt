/*
 * Sets the activity_edit_influencer_details layout as this screen's content when the activity is
 * created; onCreate sets up nothing else.
 */
package com.drarorix.store.ui.activities.editInfluencerDetails

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.drarorix.store.R

class EditInfluencerDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_influencer_details)
    }

    fun onClickSelectImage(view: View) {}
    fun onClickCalenderDatePicker(view: View) {}
}
