/*
 * Shared single entry point that starts a checkout. It converts an order JSON object into
 * CheckoutData with Gson and checks the required fields. It then either reports the first failure
 * to the caller's listener or launches LorsaLixActivity with the data as an extra. The context and
 * listener from the latest open call stay on the shared instance, where CodFragment reads the
 * listener to report success.
 */
package com.lorsalix.sdk;

import android.content.Context;
import android.content.Intent;

import com.lorsalix.sdk.api.models.CheckoutData;
import com.google.gson.Gson;

import org.json.JSONObject;

public class Checkout {

  /**
   * Created eagerly; the private constructor leaves this as the only instance.
   */
  private static Checkout instance = new Checkout();
  LorsaLixPaymentListner mLorsalixPaymentListner;
  Context mContext;
  /**
   * Written into every launched CheckoutData; setPlatform changes it for later open calls.
   */
  private String platform = "native_android";


  private Checkout() {

  }

  public static Checkout getInstance() {
    return instance;
  }

  public void open(Context context, LorsaLixPaymentListner listner, JSONObject order, Boolean isProduction) {
    mContext = context;
    mLorsalixPaymentListner = listner;
    CheckoutData data = new Gson().fromJson(order.toString(),CheckoutData.class);
    Intent checkoutIntent;
    // Orders whose type equals non-gk, ignoring case, need only a merchant order id and request
    // id. Every other order goes through the full check, including null data and a null order
    // type.
    if(data != null && data.getOrderType() != null && data.getOrderType().equalsIgnoreCase("non-gk")){
      String error = verifyNonGkOrderRequest(data);
      if(error != null){
        mLorsalixPaymentListner.onPaymentError(error);
      }else{
        // Platform and production flag are set only after validation passes, just before launching
        // LorsaLixActivity.
        data.setPlatform(platform);
        data.setIsProduction(isProduction);
        checkoutIntent = new Intent(context,LorsaLixActivity.class);
        checkoutIntent.putExtra("checkout_data",data);
        mContext.startActivity(checkoutIntent);
      }
    }else{
      // Null data reaches this branch and is rejected by verifyCheckoutRequest before any setter
      // is called on it.
      String error = verifyCheckoutRequest(data);
      if(error != null){
        mLorsalixPaymentListner.onPaymentError(error);
      }else{
        data.setPlatform(platform);
        data.setIsProduction(isProduction);
        checkoutIntent = new Intent(context,LorsaLixActivity.class);
        checkoutIntent.putExtra("checkout_data",data);
        mContext.startActivity(checkoutIntent);
      }
    }

  }

  /**
   * Checks six fields in a fixed order and returns the message for the first that is null or
   * empty, or null when all are present. Example: a missing mid and moid yields only "invalid
   * merchant id".
   */
  private String verifyCheckoutRequest(CheckoutData data){

    if(data == null)
      return "invalid checkout request data";

    if(isEmptyOrNull(data.getLorsalixOid()))
      return "invalid lorsalix order id";

    if(isEmptyOrNull(data.getMid()))
      return "invalid merchant id";

    if(isEmptyOrNull(data.getMoid()))
      return "invalid merchant order id";

    if(isEmptyOrNull(data.getOrderType()))
      return "invalid order type";

    if(isEmptyOrNull(data.getTotal()))
      return "invalid total amount";

    if(isEmptyOrNull(data.getRequestId()))
      return "invalid request id";


    return null;
  }

  /**
   * The caller has already confirmed that data and its order type are non-null.
   */
  private String verifyNonGkOrderRequest(CheckoutData data){

    if(isEmptyOrNull(data.getMoid()))
      return "invalid merchant order id";

    if(isEmptyOrNull(data.getRequestId()))
      return "invalid request id";

    return null;
  }


  private boolean isEmptyOrNull(String key) {
    return (key == null || key.isEmpty());
  }

  public void setPlatform(String s) {
    this.platform = s;
  }
}
