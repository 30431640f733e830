package com.lorsalix.sdk;

import org.json.JSONObject;

/** Stand-in for the checkout SDK's LorsaLixPaymentListner: how a checkout run reports back. */
public interface LorsaLixPaymentListner {
    void onPaymentSuccess(JSONObject response);

    void onPaymentError(String message);
}
