package com.lorsalix.sdk.api.requests.analytics;

import com.google.gson.annotations.SerializedName;

/** Stand-in for the checkout SDK's UpiLoadRequest: the UPI screen was shown, with how many apps. */
public class UpiLoadRequest extends AnalyticsRequest {
    @SerializedName("payment_mode") final String paymentMode;
    @SerializedName("upi_app_count") final String upiAppCount;

    public UpiLoadRequest(String event, String paymentMode, String upiAppCount, String orderType, String mid,
                          String lorsalixOid, String requestId, String appVersion, String source) {
        super(event, orderType, mid, lorsalixOid, requestId, appVersion, source);
        this.paymentMode = paymentMode;
        this.upiAppCount = upiAppCount;
    }
}
