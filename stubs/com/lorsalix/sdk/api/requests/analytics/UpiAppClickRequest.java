package com.lorsalix.sdk.api.requests.analytics;

import com.google.gson.annotations.SerializedName;

/** Stand-in for the checkout SDK's UpiAppClickRequest: a UPI app was chosen. */
public class UpiAppClickRequest extends AnalyticsRequest {
    @SerializedName("package_name") final String packageName;

    public UpiAppClickRequest(String event, String packageName, String orderType, String mid,
                              String lorsalixOid, String requestId, String appVersion, String source) {
        super(event, orderType, mid, lorsalixOid, requestId, appVersion, source);
        this.packageName = packageName;
    }
}
