/*
 * Shows a payment-success screen whose main heading is replaced when the launching intent has the
 * boolean extra "cod" set to true. The continue-shopping button, the toolbar navigation icon and
 * the system back action each start HomeActivity with CLEAR_TASK and NEW_TASK, which clears the
 * task so this screen is gone afterwards. The track-order button instead opens OrdersActivity on
 * top of this screen and tells it where it was launched from.
 */
package com.drarorix.store.ui.activities.paymentStatus

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.drarorix.store.R
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.orderLists.OrdersActivity

class PaymentSuccessfullActivity: AppCompatActivity() {

    private var mainHeading: TextView? = null
    private var subHeading: TextView? = null
    private var mainBody: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_successfull)

        mainHeading = findViewById(R.id.main_heading_success)
        subHeading = findViewById(R.id.sub_heading_success)
        mainBody = findViewById(R.id.main_body_success)

        // Without the extra the value is false and the layout's own heading is shown.
        if (intent.getBooleanExtra("cod", false)) {
            mainHeading?.text = "Order Placed Successfully!"
        }

        // go to the home page
        findViewById<Button>(R.id.continue_shopping_button).setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.track_order_button).setOnClickListener {
            val intent = Intent(this, OrdersActivity::class.java)
            // This lets OrdersActivity know it was opened from here; no task flags are added, so
            // this screen stays beneath it in the back stack.
            intent.putExtra("fromPaymentScreen", true)
            startActivity(intent)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Back is fully overridden with no super call, so it behaves the same as the continue-shopping
     * button.
     */
    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
