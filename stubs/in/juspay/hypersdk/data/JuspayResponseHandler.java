package in.juspay.hypersdk.data;

/** Stand-in for Juspay HyperSDK's JuspayResponseHandler: handed to onEvent; the app calls nothing on it. */
public interface JuspayResponseHandler {
}
