package com.lorsalix.sdk.api.requests;

import com.lorsalix.sdk.api.models.CheckoutData;

/** Stand-in for the checkout SDK's VerifyOtpRequest: the COD OTP the buyer typed. */
public class VerifyOtpRequest extends OrderRequest {
    final String otp, phone;

    public VerifyOtpRequest(CheckoutData data, String otp, String phone) {
        super(data);
        this.otp = otp;
        this.phone = phone;
    }
}
