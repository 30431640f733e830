package com.lorsalix.sdk.api.requests;

import com.google.gson.annotations.SerializedName;
import com.lorsalix.sdk.api.models.CheckoutData;

/** Stand-in for the checkout SDK's VerifyOrderRequest: the whole order, to be checked by the server. */
public class VerifyOrderRequest extends OrderRequest {
    final String total, phone, source;
    @SerializedName("upi_app") final String upiApp;

    public VerifyOrderRequest(CheckoutData data) {
        super(data);
        total = data.getTotal();
        phone = data.getPhone();
        source = data.getPlatform();
        upiApp = data.getUpiApp();
    }
}
