/*
 * A RelativeLayout built from XML attributes that also receives Razorpay payment results as a
 * PaymentResultWithDataListener; both the success and the error callback only write the
 * PaymentData to the debug log.
 */
package com.drarorix.store.util

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout
import android.widget.Toast
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

class Payment(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet),
    PaymentResultWithDataListener {

    private fun startPayment(context: Context) {

        Toast.makeText(context, "Payment button clicked", Toast.LENGTH_SHORT).show()

    }

    override fun onPaymentSuccess(razorpayPaymentId: String?, data: PaymentData?) {

        // data may be null; Kotlin's toString on a null receiver gives "null" instead of throwing.
        Log.d("PAYMENTsUCCESS", data.toString())

    }

    override fun onPaymentError(code: Int, response: String?, data: PaymentData?) {

        Log.d("PAYMENTsUCCESS", data.toString())
    }
}
