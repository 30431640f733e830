/*
 * Shows a payment-failed screen whose main heading is replaced when the launching intent has the
 * boolean extra "cod" set to true. The home button, the toolbar navigation icon and the system
 * back action all start HomeActivity with the CLEAR_TASK and NEW_TASK flags, so the current task
 * is cleared and this screen cannot be returned to. The other button only finishes this activity,
 * which goes back to the screen beneath it.
 */
package com.drarorix.store.ui.activities.paymentStatus

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.drarorix.store.R
import com.drarorix.store.ui.activities.home.HomeActivity

class PaymentFailedActivity: AppCompatActivity() {

    private var mainHeading: TextView? = null
    private var subHeading: TextView? = null
    private var mainBody: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_failed)

        mainHeading = findViewById(R.id.main_heading_fail)
        subHeading = findViewById(R.id.sub_heading_fail)
        mainBody = findViewById(R.id.main_body_fail)

        // The extra defaults to false, so a launcher that omits it keeps the heading from the
        // layout.
        if (intent.getBooleanExtra("cod", false)) {
            mainHeading?.text = "Oops! Order Wasn't Placed."
        }

        // go to the home page
        findViewById<TextView>(R.id.back_to_home_button).setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            // CLEAR_TASK only has an effect together with NEW_TASK; combined, they empty the task
            // before Home starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.go_to_payment_screen_button).setOnClickListener {
            // No new intent is started, so the user goes back to whichever activity launched this
            // one.
            finish()
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * super is not called, so back does not just pop this screen; it resets the task to Home
     * instead.
     */
    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
