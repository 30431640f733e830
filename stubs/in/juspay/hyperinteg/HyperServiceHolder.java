package in.juspay.hyperinteg;

/**
 * Stand-in for Juspay HyperSDK's HyperServiceHolder (payment gateway, not served). The app only
 * declares a field of this type and never calls it, so it has no members.
 */
public class HyperServiceHolder {
}
