package com.lorsalix.sdk.api.models;

import com.google.gson.annotations.SerializedName;

/** Stand-in for the checkout SDK's order status: PAID once the payment has been captured. */
public class OrderStatusData {
    @SerializedName("payment_status") private String paymentStatus;

    public String getPaymentStatus() { return paymentStatus; }
}
