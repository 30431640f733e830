package com.lorsalix.sdk.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** Stand-in for the checkout SDK's CheckoutData: the order a merchant hands to Checkout.open. */
public class CheckoutData implements Parcelable {
    @SerializedName("request_id") private String requestId;
    @SerializedName("lorsalix_oid") private String lorsalixOid;
    private String total, moid, mid, phone, platform;
    @SerializedName("order_type") private String orderType;
    @SerializedName("upi_app") private String upiApp;
    @SerializedName("is_production") private Boolean isProduction;

    public String getRequestId() { return requestId; }
    public String getLorsalixOid() { return lorsalixOid; }
    public String getTotal() { return total; }
    public String getMoid() { return moid; }
    public String getMid() { return mid; }
    public String getPhone() { return phone; }
    public String getOrderType() { return orderType; }
    public String getUpiApp() { return upiApp; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public Boolean getIsProduction() { return isProduction; }
    public void setIsProduction(Boolean isProduction) { this.isProduction = isProduction; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<CheckoutData> CREATOR = new Creator<CheckoutData>() {
        public CheckoutData createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), CheckoutData.class); }
        public CheckoutData[] newArray(int size) { return new CheckoutData[size]; }
    };
}
