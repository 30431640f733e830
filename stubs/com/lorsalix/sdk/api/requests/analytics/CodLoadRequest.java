package com.lorsalix.sdk.api.requests.analytics;

import com.google.gson.annotations.SerializedName;

/** Stand-in for the checkout SDK's CodLoadRequest: the COD step was shown ("otp") or skipped ("instant"). */
public class CodLoadRequest extends AnalyticsRequest {
    @SerializedName("payment_mode") final String paymentMode;

    public CodLoadRequest(String event, String paymentMode, String orderType, String mid,
                          String lorsalixOid, String requestId, String appVersion, String source) {
        super(event, orderType, mid, lorsalixOid, requestId, appVersion, source);
        this.paymentMode = paymentMode;
    }
}
