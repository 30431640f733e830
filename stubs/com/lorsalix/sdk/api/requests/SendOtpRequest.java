package com.lorsalix.sdk.api.requests;

import com.lorsalix.sdk.api.models.CheckoutData;

/** Stand-in for the checkout SDK's SendOtpRequest: asks for a COD OTP to the phone. */
public class SendOtpRequest extends OrderRequest {
    final String phone;

    public SendOtpRequest(CheckoutData data, String phone) {
        super(data);
        this.phone = phone;
    }
}
