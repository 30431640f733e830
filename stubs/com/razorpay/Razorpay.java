package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import org.json.JSONObject;

/**
 * Stand-in for Razorpay's custom-UI Razorpay (com.razorpay:customui, not served). A billing
 * service: submit() answers unpaid through the listener (onPaymentError), on the main thread.
 * Only test code sets {@link #paid} to have it answer onPaymentSuccess.
 */
public class Razorpay extends BaseRazorpay {
    public static boolean paid = false;

    public Razorpay(Activity activity, String keyId) {
        super(activity, keyId);
    }

    /** The real SDK shows the bank pages in this view; nothing is shown here. */
    public void setWebView(WebView webView) {
    }

    public void submit(JSONObject payload, PaymentResultWithDataListener listener) {
        PaymentData data = new PaymentData();
        data.setOrderId(payload.optString("order_id", null));
        data.setUserContact(payload.optString("contact", null));
        data.setUserEmail(payload.optString("email", null));
        data.setData(payload);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                data.setPaymentId("pay_" + Long.toHexString(System.nanoTime()));
                listener.onPaymentSuccess(data.getPaymentId(), data);
            } else {
                listener.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment not completed", data);
            }
        });
    }
}
