package com.lorsalix.sdk.api.requests.analytics;

import com.google.gson.annotations.SerializedName;

/** Stand-in for the checkout SDK's analytics events: the fields every event carries. */
public class AnalyticsRequest {
    final String event, mid, source;
    @SerializedName("order_type") final String orderType;
    @SerializedName("lorsalix_oid") final String lorsalixOid;
    @SerializedName("request_id") final String requestId;
    @SerializedName("app_version") final String appVersion;

    AnalyticsRequest(String event, String orderType, String mid, String lorsalixOid, String requestId, String appVersion, String source) {
        this.event = event;
        this.orderType = orderType;
        this.mid = mid;
        this.lorsalixOid = lorsalixOid;
        this.requestId = requestId;
        this.appVersion = appVersion;
        this.source = source;
    }
}
