package com.lorsalix.sdk.api.models;

import com.google.gson.annotations.SerializedName;

/** Stand-in for the checkout SDK's reply envelope: a status code and message, and the data. */
public class ApiResponse<T> {
    @SerializedName("status_code") private int statusCode;
    @SerializedName("status_message") private String statusMessage;
    private T data;

    public int getStatusCode() { return statusCode; }
    public String getStatusMessage() { return statusMessage; }
    public T getData() { return data; }
}
