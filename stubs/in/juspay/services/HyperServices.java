package in.juspay.services;

import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Juspay HyperSDK's HyperServices (payment gateway, not served). initiate() answers
 * "initiate_result"; process() answers "process_result" with an unpaid status, on the main thread.
 * Only test code sets {@link #paid} to have process() report "CHARGED".
 */
public class HyperServices {
    public static boolean paid = false;

    private HyperPaymentsCallbackAdapter callback;

    public HyperServices(FragmentActivity activity) {
    }

    public void initiate(JSONObject payload, HyperPaymentsCallbackAdapter callback) {
        this.callback = callback;
        answer("initiate_result", payload, "success");
    }

    public void process(JSONObject payload) {
        answer("process_result", payload, paid ? "CHARGED" : "AUTHORIZATION_FAILED");
    }

    private void answer(String event, JSONObject request, String status) {
        HyperPaymentsCallbackAdapter cb = callback;
        if (cb == null) return;
        JSONObject data = new JSONObject();
        try {
            JSONObject inner = request.optJSONObject("payload");
            data.put("event", event).put("requestId", request.optString("requestId"))
                    .put("payload", new JSONObject().put("status", status)
                            .put("orderId", inner == null ? null : inner.optString("orderId", null)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> cb.onEvent(data, new JuspayResponseHandler() { }));
    }
}
