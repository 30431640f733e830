/*
 * Receives the SMS Retriever broadcast and passes its result to an optional listener set on
 * smsBroadcastReceiverListener. A success status sends the consent intent from the extras to
 * onSuccess, and a timeout status calls onFailure. Other status codes and other actions are
 * ignored. If no listener is assigned when the broadcast arrives, the result is dropped.
 */
package com.drarorix.store.ui.activities.verifyPhoneEmail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsBroadcastReceiver : BroadcastReceiver() {

    var smsBroadcastReceiverListener: SmsBroadcastReceiverListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Comparing the constant against intent?.action means a null intent or null action simply
        // fails the check, so nothing else runs.
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
            val extras = intent.extras
            val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

            when (smsRetrieverStatus.statusCode) {
                CommonStatusCodes.SUCCESS -> {

                    // The consent intent may be absent, so onSuccess receives a nullable Intent
                    // and the listener must handle null.
                    val messageIntent =
                        extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)

                    if (smsBroadcastReceiverListener != null) {
                        smsBroadcastReceiverListener?.onSuccess(messageIntent)
                    }
                }

                CommonStatusCodes.TIMEOUT -> {
                    if (smsBroadcastReceiverListener != null) {
                        smsBroadcastReceiverListener?.onFailure()
                    }
                }
            }
        }
    }

    /**
     * Interface for sending results
     */
    interface SmsBroadcastReceiverListener {
        fun onSuccess(messageIntent: Intent?)
        fun onFailure()
    }


}
