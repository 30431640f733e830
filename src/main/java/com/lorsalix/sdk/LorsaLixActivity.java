/*
 * Runs one checkout and reports the outcome to Checkout's listener as onPaymentSuccess or
 * onPaymentError. onCreate registers the UPI result launcher, then reads the checkout_data extra
 * and either updates a non-gk order or verifies the order with the server. A verified COD order
 * either shows the OTP fragment or is confirmed at once. A UPI order either launches the chosen
 * UPI app directly or shows the list of installed apps, and with no apps it starts status polling.
 * The UPI app's reply returns through the launcher into upiPaymentDataOperation, which on success
 * polls checkOrderStatus every five seconds until PAID, an error or a timeout. Requests run on the
 * io scheduler, results are handled on the main thread, and request and poll subscriptions are
 * held in compositeDisposable.
 */
package com.lorsalix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lorsalix.sdk.api.AnalyticsApiService;
import com.lorsalix.sdk.api.ApiService;
import com.lorsalix.sdk.api.models.CheckoutData;
import com.lorsalix.sdk.api.models.VerifyOrderData;
import com.lorsalix.sdk.api.requests.OrderStatusRequest;
import com.lorsalix.sdk.api.requests.VerifyOrderRequest;
import com.lorsalix.sdk.api.requests.analytics.CodLoadRequest;
import com.lorsalix.sdk.api.requests.analytics.UpiAppClickRequest;
import com.lorsalix.sdk.api.requests.analytics.UpiLoadRequest;
import com.lorsalix.sdk.common.BaseActivity;
import com.lorsalix.sdk.common.UpiHelper;
import com.lorsalix.sdk.common.rxandroid.schedulers.AndroidSchedulers;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Acts as the app list's listener, so a tapped row starts payment with that app through
 * onUpiAppClick.
 */
public class LorsaLixActivity extends BaseActivity implements UpiAppListAdapter.UpiAppListAdapterListener {
    String TAG = LorsaLixActivity.class.getSimpleName();
    /**
     * Every UPI app launch goes through this launcher, and its callback turns the app's reply into
     * a one-element list for upiPaymentDataOperation.
     */
    private ActivityResultLauncher<Intent> upiPaymentActivityResultLauncher;
    private CompositeDisposable compositeDisposable;
    private ArrayList<PaymentOptions> paymentOptions;
    private CheckoutData checkoutData;
    private ApiService apiService;
    private AnalyticsApiService analyticsApiService;
    /**
     * Number of status re-polls scheduled since the last reset; checkOrderStatus gives up once it
     * exceeds 24 while isUpiQrVisible is false, and a UPI success resets it to 0.
     */
    int captureOrderApiCount = 0;
    private VerifyOrderData verifyOrderData;
    /**
     * True only for polling started because no UPI app is listed; it turns off the poll timeout,
     * so that polling keeps going.
     */
    boolean isUpiQrVisible = false;
    /**
     * True when checkout_data names a UPI app; then a failure or cancel ends the run through the
     * listener instead of showing a toast that lets the user pick again.
     */
    boolean isDirectUpiPayment = false;
    /**
     * True from the end of onCreate until onDestroy.
     */
    boolean activityRunning = false;

    public LorsaLixActivity() {
        super(R.layout.gk_activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setupViewModel, because verifyOrder and updateNonGkOrder add their
        // subscriptions to it straight away.
        compositeDisposable = new CompositeDisposable();
        this.setupViewModel();
        // Registered inside onCreate because the Activity Result API requires registration before
        // the activity is started; verifyOrder answers asynchronously on the main thread, so the
        // launcher is assigned before any payUsingUpi call can use it.
        upiPaymentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.e("main ", "response " + result.getResultCode());
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            // The UPI app returns its result as an &-separated key=value string in
                            // the response extra; a null value is turned into a cancel in
                            // upiPaymentDataOperation.
                            String txnId = data.getStringExtra("response");
                            Log.e("UPI", "onActivityResult: " + txnId);
                            ArrayList<String> dataList = new ArrayList<>();
                            dataList.add(txnId);
                            upiPaymentDataOperation(dataList);
                        } else {
                            Log.e("UPI", "onActivityResult: " + "Return data is null");
                            ArrayList<String> dataList = new ArrayList<>();
                            // The placeholder has no '=', so upiPaymentDataOperation treats it as
                            // a cancel by the user.
                            dataList.add("nothing");
                            upiPaymentDataOperation(dataList);
                        }
                    } else {
                        // A non-OK result code, such as leaving the UPI app without paying, takes
                        // the same cancel path as missing data.
                        Log.e("UPI", "onActivityResult: " + "Return data is null");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                });
        activityRunning=true;
    }


    /**
     * Picks the flow from the intent. With no listener there is nobody to report to, so the
     * activity just closes. Missing checkout data is reported as an error. Order type non-gk, in
     * any case, goes to updateNonGkOrder; every other type, including null, goes to verifyOrder.
     */
    private void setupViewModel(){
        checkoutData = getIntent().getParcelableExtra("checkout_data");
        // The services are only built when checkout data exists, because the production flag is
        // read from it.
        if (checkoutData != null) {
            apiService = getActivityCompositionRoot().getApiService(checkoutData.getIsProduction());
            analyticsApiService = getActivityCompositionRoot().getAnalyticsApiService(checkoutData.getIsProduction());
        }
        if (Checkout.getInstance().mLorsalixPaymentListner == null ) {
            finish();
        } else if (checkoutData == null){
            Checkout.getInstance().mLorsalixPaymentListner.onPaymentError("invalid checkout data");
            finish();
        } else if (checkoutData.getOrderType() != null && checkoutData.getOrderType().equalsIgnoreCase("non-gk")) {
            updateNonGkOrder();
        } else {
            verifyOrder();
        }
    }


    /**
     * Polls the order's payment status with the token and phone from verifyOrderData, so
     * verifyOrder must have succeeded first. A PAID status reports success. A transport error or a
     * non-200 status code reports that message. Any other status schedules the same call again
     * after five seconds and passes showProgessBar along.
     */
    private void checkOrderStatus(boolean showProgessBar) {
        Log.d(TAG, "checkOrderStatus::::::::::");
        // Direct payments have no app list, so the main progress bar is used; otherwise the list
        // is swapped for the UPI progress bar only when asked, which the QR polling path does not
        // ask for.
        if (isDirectUpiPayment) {
            setProgressBar(true);
        } else {
            if (showProgessBar) {
                findViewById(R.id.progress_bar_upi).setVisibility(View.VISIBLE);
                findViewById(R.id.select_any_app).setVisibility(View.GONE);
                findViewById(R.id.upi_app_list).setVisibility(View.GONE);
            }
        }
        OrderStatusRequest orderStatusRequest = new OrderStatusRequest(checkoutData, verifyOrderData.getAuthToken(), verifyOrderData.getPhone());
        compositeDisposable.add(apiService.checkOrderStatus(orderStatusRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((success, error)-> {
                    // The timeout is checked before the response is read. A response whose count
                    // is 25 (the request after 25 waits, about 125 seconds) ends the run with
                    // Capture Order Timeout whatever it returned. QR polling skips this check.
                    if (!isUpiQrVisible && captureOrderApiCount>24){
                        Checkout.getInstance().mLorsalixPaymentListner.onPaymentError("Capture Order Timeout");
                        // After dispose, RxJava's CompositeDisposable also disposes anything added
                        // later, so no further poll can start.
                        compositeDisposable.dispose();
                        finish();
                    } else {
                        if (error != null) {
                            Log.d(TAG, "Error: " + error.getMessage());
                            String message = error.getMessage() != null ? error.getMessage() : "";
                            Checkout.getInstance().mLorsalixPaymentListner.onPaymentError(message);
                            finish();
                        } else if (success != null && success.getStatusCode() != 200) {
                            Log.d(TAG, "Error: " + success.getStatusMessage());
                            String message = success.getStatusMessage() != null ? success.getStatusMessage() : "";
                            Checkout.getInstance().mLorsalixPaymentListner.onPaymentError(message);
                            finish();
                        } else {
                            Log.d(TAG, "checkOrderStatus api call success: " + success.toString());
                            if (success.getData() != null && success.getData().getPaymentStatus() != null &&
                                    success.getData().getPaymentStatus().equalsIgnoreCase("PAID")) {
                                // The whole response is turned into JSON with Gson before it is
                                // handed to the listener.
                                Checkout.getInstance().mLorsalixPaymentListner.onPaymentSuccess(new JSONObject(new Gson().toJson(success)));
                                compositeDisposable.dispose();
                                finish();
                            } else {
                                // poll the order status again after a delay
                                Disposable pollTimer = Observable.timer(5, TimeUnit.SECONDS)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(s -> {
                                            // The retry is counted before it is made, so the count
                                            // a response sees equals the number of waits before
                                            // its request.
                                            captureOrderApiCount++;
                                            checkOrderStatus(showProgessBar);
                                        });
                                // clear() disposes the finished request subscription and anything
                                // else still held, so only this one pending poll stays in the set.
                                compositeDisposable.clear();
                                compositeDisposable.add(pollTimer);
                            }
                        }
                    }
                }));
    }


    //upi result handle
    private void upiPaymentDataOperation(ArrayList<String> data) {
        // Without a network the status check cannot run, so the reply is not parsed at all.
        if (isConnectionAvailable(LorsaLixActivity.this)) {

            String upiResponse = data.get(0);
            Log.e("UPIPAY", "upiPaymentDataOperation: " + upiResponse);
            String paymentCancel = "";

            // A missing response becomes discard, which has no '=' and so counts as a cancel.
            if (upiResponse == null) upiResponse = "discard";
            String status = "";
            String approvalRefNo = "";
            // Example: txnId=T1&Status=SUCCESS&ApprovalRefNo=42 gives status success and
            // approvalRefNo 42, while a piece without '=', such as nothing, marks a cancel. Keys
            // match in any case, and only the text between the first and second '=' is kept as the
            // value.
            String response[] = upiResponse.split("&");
            for (String payment : response) {
                String[] keyValue = payment.split("=");
                if (keyValue.length >= 2) {
                    if (keyValue[0].equalsIgnoreCase("Status")) {
                        status = keyValue[1].toLowerCase();
                    } else if (keyValue[0].equalsIgnoreCase("ApprovalRefNo") || keyValue[0].equalsIgnoreCase("txnRef")) {
                        approvalRefNo = keyValue[1];
                    }
                } else {
                    paymentCancel = "Payment cancelled by user.";
                }
            }

            // A success status wins even if some piece marked a cancel. Success only starts
            // polling, because the server's PAID status decides the result.
            if (status.equals("success")) {
                Log.e("UPI", "payment successfull: " + approvalRefNo);
                // Resets the timeout count and turns the timeout back on for this new polling run.
                captureOrderApiCount = 0;
                isUpiQrVisible=false;
                checkOrderStatus(true);
            } else if ("Payment cancelled by user.".equals(paymentCancel)) {
                Log.e("UPI", "payment cancelled: " + approvalRefNo);
                // In list mode the user stays on the app list and can tap another app; in direct
                // mode there is nothing to pick, so the run ends.
                if (!isDirectUpiPayment) {
                    Toast.makeText(LorsaLixActivity.this, "Payment cancelled. Please try again", Toast.LENGTH_SHORT).show();
                } else {
                    Checkout.getInstance().mLorsalixPaymentListner.onPaymentError("Payment cancelled.");
                    compositeDisposable.dispose();
                    finish();
                }

            } else {
                // Reached for a reply that has key=value pairs but no success status, such as
                // Status=FAILURE.
                Log.e("UPI", "payment failed: " + approvalRefNo);
                if (!isDirectUpiPayment) {
                    Toast.makeText(LorsaLixActivity.this, "Transaction failed. Please try again", Toast.LENGTH_SHORT).show();
                } else {
                    Checkout.getInstance().mLorsalixPaymentListner.onPaymentError("Transaction failed.");
                    compositeDisposable.dispose();
                    finish();
                }
            }
        } else {
            Log.e("UPI", "Internet connection  not available");
            //Internet connection is not available. Please check your internet connectivity and try again
            if (!isDirectUpiPayment) {
                Toast.makeText(LorsaLixActivity.this, "Internet connection failed. Please check connection and try again", Toast.LENGTH_SHORT).show();
            } else {
                Checkout.getInstance().mLorsalixPaymentListner.onPaymentError("Internet connection not available.");
                compositeDisposable.dispose();
                finish();
            }
        }
    }

    //check internet connectivity
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected()
                    && netInfo.isConnectedOrConnecting()
                    && netInfo.isAvailable();
        }
        return false;
    }

    /**
     * Sends the checkout data for verification and, on a 200 status code, stores verifyOrderData,
     * which later status polls and UPI launches read. The reply is then routed by order type and
     * by the UPI app requested in checkout data.
     */
    public void verifyOrder() {
        setProgressBar(true);
        VerifyOrderRequest verifyOrderRequest = new VerifyOrderRequest(checkoutData);
        compositeDisposable.add(apiService.verifyOrderRequest(verifyOrderRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((success, error)-> {
                    setProgressBar(false);
                    if (error != null) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        String message = error.getMessage() != null ? error.getMessage() : "";
                        Checkout.getInstance().mLorsalixPaymentListner.onPaymentError(message);
                        finish();
                    } else if (success != null && success.getStatusCode() != 200) {
                        Log.d(TAG, "Error: " + success.getStatusMessage());
                        String message = success.getStatusMessage() != null ? success.getStatusMessage() : "";
                        Checkout.getInstance().mLorsalixPaymentListner.onPaymentError(message);
                        finish();
                    } else {
                        try {
                            Log.d(TAG, "Verify success: " + success.toString());
                            verifyOrderData = success.getData();
                            if ("cod".equalsIgnoreCase(checkoutData.getOrderType())) {
                                Log.d(TAG, "otpverified: " + verifyOrderData.getOtpVerified());
                                // The OTP screen is shown only when the merchant has not verified
                                // the user and no OTP result exists yet; otherwise the order is
                                // confirmed at once and the verify data goes to the listener as
                                // success.
                                if (!verifyOrderData.isMerchantUserVerified() && (verifyOrderData.getOtpVerified() == null)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("verify_order_data", verifyOrderData);
                                    bundle.putParcelable("checkout_data", checkoutData);
                                    bundle.putString("phone_number", verifyOrderData.getPhone());
                                    addFragment(R.id.fragment_container_view, CodFragment.class, CodFragment.TAG, bundle);
                                    triggerOtpPaymentDialogLoadAnalytics("otp");
                                } else {
                                    triggerOtpPaymentDialogLoadAnalytics("instant");
                                    Checkout.getInstance().mLorsalixPaymentListner.onPaymentSuccess(new JSONObject(new Gson().toJson(verifyOrderData)));
                                    finish();
                                }
                            } else if (checkoutData.getUpiApp() != null && !checkoutData.getUpiApp().isEmpty()) {
                                // Set before the launch so a failed launch is handled as a
                                // direct payment.
                                isDirectUpiPayment = true;
                                // The app is launched before the analytics calls, and the
                                // page_load event reports zero listed apps for this mode.
                                payUsingUpi(checkoutData.getUpiApp(), verifyOrderData);
                                triggerUpiPaymentDialogLoadAnalytics("instant", 0);
                                triggerPaymentOptionClickAnalytics(UpiHelper.getUpiAppName(checkoutData.getUpiApp()));
                            } else {
                                isDirectUpiPayment = false;
                                // The option list comes from the installed apps and the uapp data.
                                // The same list goes to UpiFragment and is kept in this field, so
                                // onUpiAppClick can index it.
                                paymentOptions = UpiHelper.getPaymentOptions(getPackageManager(), verifyOrderData.getUapp());
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("verify_order_data", verifyOrderData);
                                bundle.putParcelable("checkout_data", checkoutData);
                                bundle.putParcelableArrayList("payment_options", paymentOptions);
                                addFragment(R.id.fragment_container_view, UpiFragment.class, UpiFragment.TAG, bundle);
                                triggerUpiPaymentDialogLoadAnalytics("upi", paymentOptions.size());
                                // With no app to list, status polling starts after 10 seconds with
                                // isUpiQrVisible set, so it has no timeout and runs without the
                                // UPI progress bar.
                                if (paymentOptions.size() == 0){
                                    Disposable pollTimer = Observable.timer(10, TimeUnit.SECONDS)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(s -> {
                                                isUpiQrVisible=true;
                                                checkOrderStatus(false);
                                            });
                                    // Drops the finished verify subscription, so the set holds
                                    // just this timer.
                                    compositeDisposable.clear();
                                    compositeDisposable.add(pollTimer);
                                }
                            }
                        } catch (Exception jsonException) {
                            // Any exception here is only logged: the listener is not called and
                            // the activity stays open with the progress bar hidden.
                            Log.e(TAG, "Json error: " + jsonException.getMessage());
                        }
                    }
                }));
    }

    /**
     * Marks a non-gk order by its request id and moid. Any reply without a transport error counts
     * as payment success: its toString() is parsed as a JSON object for the listener, and no
     * status code is checked.
     */
    public void updateNonGkOrder() {
        setProgressBar(true);
        compositeDisposable.add(apiService.updateNonGkOrder(checkoutData.getRequestId(), checkoutData.getMoid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((success, error)-> {
                    setProgressBar(false);
                    if (error != null) {
                        Log.d(TAG, "Error: " + error.getMessage());
                        String message = error.getMessage() != null ? error.getMessage() : "";
                        Checkout.getInstance().mLorsalixPaymentListner.onPaymentError(message);
                        finish();
                    } else {
                        String message = success != null ? success.toString() : "";
                        Checkout.getInstance().mLorsalixPaymentListner.onPaymentSuccess(new JSONObject(message));
                        finish();
                    }
                }));
    }

    @Override
    public void onUpiAppClick(int position) {
        // position indexes paymentOptions, so the list shown in the adapter must be the list built
        // in verifyOrder, in the same order.
        payUsingUpi(paymentOptions.get(position).getPkg(), verifyOrderData);
        // Analytics gets the option's payFrom enum name rather than its package.
        triggerPaymentOptionClickAnalytics(paymentOptions.get(position).getPayFrom().name());
    }

    /**
     * ulink is URL-decoded before parsing. The intent is limited to pkg, so only that app can
     * handle it. A missing app or a bad link is logged; in direct mode it is also reported to the
     * listener and the run ends.
     */
    void payUsingUpi(String pkg, VerifyOrderData verifyOrderData) {
        try {
            Uri uri = Uri.parse(URLDecoder.decode(verifyOrderData.getUlink(), "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setPackage(pkg);
            upiPaymentActivityResultLauncher.launch(intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // In list mode the user can still pick another app, so nothing is reported.
            if (isDirectUpiPayment) {
                Checkout.getInstance().mLorsalixPaymentListner.onPaymentError("Unable to open UPI app.");
                compositeDisposable.dispose();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackButton();
    }

    /**
     * Asks for confirmation: Yes reports a back-button cancel and ends the run, and No only closes
     * the dialog.
     */
    private void handleBackButton() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.gk_alert_dialog);
        Button yes = (Button) dialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dialog.dismiss();
                Checkout.getInstance().mLorsalixPaymentListner.onPaymentError("Payment cancelled by user by pressing back button.");
                compositeDisposable.dispose();
                finish();
            }
        });

        Button no = (Button) dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        // Widens the dialog to the full screen width, with its height fitted to the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackButton();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; the home button is handled in onOptionsItemSelected.
        return true;
    }

    @Override
    protected void onDestroy() {
        activityRunning = false;
        // Disposing stops pending polls and requests, so their callbacks do not run after the
        // activity is gone; the analytics subscriptions are not in this set.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    private void setProgressBar(Boolean show){
        findViewById(R.id.progress_bar_main).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends a page_load event with the payment mode, the count of listed UPI apps as text, the
     * order ids and the app version. The result is only logged, and exceptions thrown while
     * building or subscribing are caught, so analytics does not change the payment flow.
     */
    private void triggerUpiPaymentDialogLoadAnalytics(String paymentMode, int upiApps) {
        String source = checkoutData.getPlatform();
        String orderType = checkoutData.getOrderType();
        String merchantId = checkoutData.getMid();
        String requestLorsalixOrderId = checkoutData.getLorsalixOid();
        String requestId = checkoutData.getRequestId();
        try {
            analyticsApiService.triggerOnLoadAnalytics(new UpiLoadRequest("page_load",
                            paymentMode, String.valueOf(upiApps),
                            orderType, merchantId, requestLorsalixOrderId,
                            requestId, getAppVersion(), source))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((success, error)-> {
                        if (error != null) {
                            Log.d(TAG, "Error in analytics api call: " + error.getMessage());
                        } else if (success.getStatusCode() != 200) {
                            String message = success.getStatusMessage() == null ? "" : success.getStatusMessage();
                            Log.d(TAG, "Error in analytics api response: " + message);
                        } else {
                            Log.d(TAG, "Success in analytics api call: ");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as the page_load event, for a click event that names the chosen app or option.
     */
    private void triggerPaymentOptionClickAnalytics(String packageName) {
        String source = checkoutData.getPlatform();
        String orderType = checkoutData.getOrderType();
        String merchantId = checkoutData.getMid();
        String requestLorsalixOrderId = checkoutData.getLorsalixOid();
        String requestId = checkoutData.getRequestId();
        try {
            analyticsApiService.triggerOnClickAnalytics(new UpiAppClickRequest("click",
                    packageName, orderType, merchantId, requestLorsalixOrderId,
                   requestId, getAppVersion(), source))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((success, error)-> {
                        if (error != null) {
                            Log.d(TAG, "Error in analytics api call: " + error.getMessage());
                        } else if (success.getStatusCode() != 200) {
                            String message = success.getStatusMessage() == null ? "" : success.getStatusMessage();
                            Log.d(TAG, "Error in analytics api response: " + message);
                        } else {
                            Log.d(TAG, "Success in analytics click api call: ");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern for otp_dialog_load, with mode otp when the OTP screen is shown and instant
     * when the order is confirmed at once.
     */
    private void triggerOtpPaymentDialogLoadAnalytics(String paymentMode) {
        String source = checkoutData.getPlatform();
        String orderType = checkoutData.getOrderType();
        String merchantId = checkoutData.getMid();
        String requestLorsalixOrderId = checkoutData.getLorsalixOid();
        String requestId = checkoutData.getRequestId();
        try {
            analyticsApiService.triggerOnShowOtpDialogAnalytics(new CodLoadRequest("otp_dialog_load",
                    paymentMode, orderType,merchantId, requestLorsalixOrderId,
                    requestId, getAppVersion(), source))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((success, error)-> {
                        if (error != null) {
                            Log.d(TAG, "Error in analytics api call: " + error.getMessage());
                        } else if (success.getStatusCode() != 200) {
                            String message = success.getStatusMessage() == null ? "" : success.getStatusMessage();
                            Log.d(TAG, "Error in analytics api response: " + message);
                        } else {
                            Log.d(TAG, "Success in analytics click api call: ");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns this app's versionName, or an empty string if the lookup throws.
     */
    private String getAppVersion(){
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
