package com.lorsalix.sdk.api;

import com.google.gson.JsonObject;
import com.lorsalix.sdk.api.models.ApiResponse;
import com.lorsalix.sdk.api.models.OrderStatusData;
import com.lorsalix.sdk.api.models.VerifyOrderData;
import com.lorsalix.sdk.api.requests.OrderStatusRequest;
import com.lorsalix.sdk.api.requests.SendOtpRequest;
import com.lorsalix.sdk.api.requests.VerifyOrderRequest;
import com.lorsalix.sdk.api.requests.VerifyOtpRequest;
import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Stand-in for the checkout SDK's ApiService: its server's order and COD OTP calls (JSON, RxJava 2). */
public interface ApiService {
    @POST("v1/orders/verify")
    Single<ApiResponse<VerifyOrderData>> verifyOrderRequest(@Body VerifyOrderRequest request);

    @POST("v1/orders/status")
    Single<ApiResponse<OrderStatusData>> checkOrderStatus(@Body OrderStatusRequest request);

    @POST("v1/orders/non-gk")
    Single<JsonObject> updateNonGkOrder(@Query("request_id") String requestId, @Query("moid") String moid);

    @POST("v1/cod/otp/send")
    Single<ApiResponse<Object>> sendOtpRequest(@Body SendOtpRequest request);

    @POST("v1/cod/otp/resend")
    Single<ApiResponse<Object>> resendOtpRequest(@Body SendOtpRequest request);

    @POST("v1/cod/otp/verify")
    Single<ApiResponse<Object>> verifyOtpRequest(@Body VerifyOtpRequest request);
}
