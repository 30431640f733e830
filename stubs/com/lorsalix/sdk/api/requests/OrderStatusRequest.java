package com.lorsalix.sdk.api.requests;

import com.google.gson.annotations.SerializedName;
import com.lorsalix.sdk.api.models.CheckoutData;

/** Stand-in for the checkout SDK's OrderStatusRequest: asks whether the order is paid. */
public class OrderStatusRequest extends OrderRequest {
    @SerializedName("auth_token") final String authToken;
    final String phone;

    public OrderStatusRequest(CheckoutData data, String authToken, String phone) {
        super(data);
        this.authToken = authToken;
        this.phone = phone;
    }
}
