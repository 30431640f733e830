package com.lorsalix.sdk.api.requests;

import com.google.gson.annotations.SerializedName;
import com.lorsalix.sdk.api.models.CheckoutData;

/** Stand-in for the checkout SDK's requests: the fields that name the order, sent with each one. */
public class OrderRequest {
    @SerializedName("request_id") final String requestId;
    @SerializedName("lorsalix_oid") final String lorsalixOid;
    final String mid, moid;
    @SerializedName("order_type") final String orderType;

    OrderRequest(CheckoutData data) {
        requestId = data.getRequestId();
        lorsalixOid = data.getLorsalixOid();
        mid = data.getMid();
        moid = data.getMoid();
        orderType = data.getOrderType();
    }
}
