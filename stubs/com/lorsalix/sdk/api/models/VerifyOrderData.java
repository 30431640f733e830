package com.lorsalix.sdk.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Stand-in for the checkout SDK's VerifyOrderData: the server's view of a verified order: the
 * buyer's token and phone, whether the buyer is already verified, and the (URL-encoded) UPI link
 * with the UPI app packages the merchant accepts (none named: any).
 */
public class VerifyOrderData implements Parcelable {
    @SerializedName("auth_token") private String authToken;
    private String phone, ulink;
    @SerializedName("merchant_user_verified") private boolean merchantUserVerified;
    @SerializedName("otp_verified") private Boolean otpVerified;
    private List<String> uapp;

    public String getAuthToken() { return authToken; }
    public String getPhone() { return phone; }
    public boolean isMerchantUserVerified() { return merchantUserVerified; }
    public Boolean getOtpVerified() { return otpVerified; }
    public String getUlink() { return ulink; }
    public List<String> getUapp() { return uapp; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<VerifyOrderData> CREATOR = new Creator<VerifyOrderData>() {
        public VerifyOrderData createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), VerifyOrderData.class); }
        public VerifyOrderData[] newArray(int size) { return new VerifyOrderData[size]; }
    };
}
