package com.lorsalix.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/** Stand-in for the checkout SDK's PaymentOptions: one installed UPI app offered to pay with. */
public class PaymentOptions implements Parcelable {
    /** The UPI apps the SDK knows by package; any other is OTHER. */
    public enum PayFrom {
        GPAY("com.google.android.apps.nbu.paisa.user", "Google Pay"), PHONEPE("com.phonepe.app", "PhonePe"),
        PAYTM("net.one97.paytm", "Paytm"), BHIM("in.org.npci.upiapp", "BHIM"), OTHER("", "UPI");

        public final String pkg, appName;

        PayFrom(String pkg, String appName) {
            this.pkg = pkg;
            this.appName = appName;
        }

        public static PayFrom of(String pkg) {
            for (PayFrom p : values()) if (p.pkg.equals(pkg)) return p;
            return OTHER;
        }
    }

    private final String name, pkg;
    private final int img;
    private final PayFrom payFrom;

    public PaymentOptions(String name, int img, String pkg, PayFrom payFrom) {
        this.name = name;
        this.img = img;
        this.pkg = pkg;
        this.payFrom = payFrom;
    }

    public String getName() { return name; }
    public int getImg() { return img; }
    public String getPkg() { return pkg; }
    public PayFrom getPayFrom() { return payFrom; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<PaymentOptions> CREATOR = new Creator<PaymentOptions>() {
        public PaymentOptions createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), PaymentOptions.class); }
        public PaymentOptions[] newArray(int size) { return new PaymentOptions[size]; }
    };
}
