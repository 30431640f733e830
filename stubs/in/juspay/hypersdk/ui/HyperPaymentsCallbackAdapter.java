package in.juspay.hypersdk.ui;

import in.juspay.hypersdk.data.JuspayResponseHandler;
import org.json.JSONObject;

/** Stand-in for Juspay HyperSDK's HyperPaymentsCallbackAdapter: receives the SDK's events. */
public abstract class HyperPaymentsCallbackAdapter {
    public abstract void onEvent(JSONObject data, JuspayResponseHandler handler);
}
