package com.lorsalix.sdk.api;

import com.lorsalix.sdk.api.models.ApiResponse;
import com.lorsalix.sdk.api.requests.analytics.CodLoadRequest;
import com.lorsalix.sdk.api.requests.analytics.UpiAppClickRequest;
import com.lorsalix.sdk.api.requests.analytics.UpiLoadRequest;
import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Stand-in for the checkout SDK's AnalyticsApiService: the checkout screens' events, posted to its server. */
public interface AnalyticsApiService {
    @POST("v1/analytics/upi-load")
    Single<ApiResponse<Object>> triggerOnLoadAnalytics(@Body UpiLoadRequest request);

    @POST("v1/analytics/upi-click")
    Single<ApiResponse<Object>> triggerOnClickAnalytics(@Body UpiAppClickRequest request);

    @POST("v1/analytics/cod-load")
    Single<ApiResponse<Object>> triggerOnShowOtpDialogAnalytics(@Body CodLoadRequest request);
}
