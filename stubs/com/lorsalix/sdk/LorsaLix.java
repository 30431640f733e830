package com.lorsalix.sdk;

/**
 * Stand-in for the checkout SDK's LorsaLix entry point: keeps the payment methods and the checkout
 * name it is given. It opens nothing: these calls carry no context and no order (a checkout run
 * starts with Checkout.open).
 */
public class LorsaLix {
    private static final LorsaLix instance = new LorsaLix();

    private String[] paymentMethods = {};
    private String checkoutName;

    public static LorsaLix getInstance() {
        return instance;
    }

    public void launchPaymentSelection(String[] paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void setCheckoutName(String checkoutName) {
        this.checkoutName = checkoutName;
    }
}
