package com.razorpay;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Stand-in for Razorpay's custom-UI BaseRazorpay (com.razorpay:customui, not served): checks that
 * a payment payload carries the fields every method needs, and those of its method.
 */
public class BaseRazorpay {
    public interface ValidationListener {
        void onValidationSuccess();

        void onValidationError(Map<String, String> error);
    }

    protected final Activity activity;
    protected final String keyId;

    public BaseRazorpay(Activity activity, String keyId) {
        this.activity = activity;
        this.keyId = keyId;
    }

    public void validateFields(JSONObject payload, ValidationListener listener) {
        String method = payload.optString("method");
        String[] needed = method.equals("card")
                ? new String[]{"amount", "contact", "email", "card[name]", "card[number]", "card[expiry_month]", "card[expiry_year]", "card[cvv]"}
                : method.equals("netbanking") ? new String[]{"amount", "contact", "email", "bank"}
                : method.equals("upi") ? new String[]{"amount", "contact", "email", "vpa"}
                : new String[]{"amount", "contact", "email", "method"};
        for (String field : needed) {
            if (payload.optString(field).isEmpty()) {
                Map<String, String> error = new HashMap<>();
                error.put("field", field);
                error.put("description", field + " is required");
                listener.onValidationError(error);
                return;
            }
        }
        listener.onValidationSuccess();
    }
}
