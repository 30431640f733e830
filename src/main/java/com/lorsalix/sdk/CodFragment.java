/*
 * Screen that confirms an order with a four-character one-time code sent to a phone number. On
 * view creation it reads the phone number, checkout data and verify-order data from its arguments,
 * shows the amount and order id, sends the code and starts a 30-second resend countdown. Four
 * single-character fields are linked by PinTextWatcher and PinOnKeyListener, so focus moves
 * forward on typing and back on delete. Submitting sends the joined code; a 200 status reports the
 * verify-order data as JSON to the listener held by Checkout and finishes the activity. Requests
 * run on the io scheduler and their results are handled on the main thread.
 */
package com.lorsalix.sdk;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.lorsalix.sdk.api.models.CheckoutData;
import com.lorsalix.sdk.api.models.VerifyOrderData;
import com.lorsalix.sdk.api.requests.SendOtpRequest;
import com.lorsalix.sdk.api.requests.VerifyOtpRequest;
import com.lorsalix.sdk.common.BaseFragment;
import com.lorsalix.sdk.common.rxandroid.schedulers.AndroidSchedulers;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CodFragment extends BaseFragment {

  /**
   * Built in showOTPDialog before any PinTextWatcher is created, because the watcher constructor
   * reads its length.
   */
  EditText[] editTexts;
  private Timer mResendTimer;
  private Disposable resendTimerDisposable;
  /**
   * Countdown value shown in the resend timer; decremented once per tick and reset to 30 on each
   * resend.
   */
  private int resendTimerSecond = 30;
  public static final String TAG = "CodFragment";

  private String phoneNumber;
  private CheckoutData checkoutData;
  private VerifyOrderData verifyOrderData;

  TextView resendTimerText;
  LinearLayout resendTimerLayout;
  TextView errorText;
  LinearLayout progressBar;
  Button resendOtpBtn;
  Button submitOtpBtn;

  public CodFragment() {
    super(R.layout.gk_layout_cod);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.lorsalix_toolbar);

    // With no action bar yet, this fragment's toolbar becomes it; otherwise the toolbar is hidden
    // and the existing bar gets the up button.
    if (getActivityCompositionRoot().getActivity() != null) {
      if (getActivityCompositionRoot().getActivity().getSupportActionBar() == null) {
        getActivityCompositionRoot().getActivity().setSupportActionBar(toolbar);
      } else toolbar.setVisibility(View.GONE);
      getActivityCompositionRoot().getActivity().getSupportActionBar()
          .setDisplayHomeAsUpEnabled(true);
      getActivityCompositionRoot().getActivity().getSupportActionBar().setHomeButtonEnabled(true);
    }

    phoneNumber = requireArguments().getString("phone_number");
    checkoutData = requireArguments().getParcelable("checkout_data");
    verifyOrderData = requireArguments().getParcelable("verify_order_data");

    // A total that is null or not a number lands in the catch and leaves the amount view
    // unchanged. Example: total "1500" shows "₹ 1500.00".
    try {
      DecimalFormat f = new DecimalFormat("0.00");
      String formattedPrice = f.format(Double.parseDouble(checkoutData.getTotal()));
      ((TextView) view.findViewById(R.id.amount_cod)).setText("₹ " + formattedPrice);
    } catch (Exception e) {
      Log.e(TAG, "Json error:" + e.getMessage());
    }

    // These lookups must come before sendOTP and startTimer, which touch progressBar, errorText
    // and the timer views immediately.
    progressBar = view.findViewById(R.id.progress_bar_cod);
    errorText = view.findViewById(R.id.error_text_view);
    resendTimerText = view.findViewById(R.id.resend_timer);
    resendTimerLayout = view.findViewById(R.id.resend_timer_layout);
    resendOtpBtn = view.findViewById(R.id.resend_otp_btn);
    submitOtpBtn = view.findViewById(R.id.submit_otp);

    showOTPDialog(view);
    sendOTP();
    startTimer();
  }

  private void showOTPDialog(View view) {

    EditText edittextone = view.findViewById(R.id.editTextone);
    EditText edittexttwo = view.findViewById(R.id.editTexttwo);
    EditText edittextthree = view.findViewById(R.id.editTextthree);
    EditText edittextfour = view.findViewById(R.id.editTextfour);

    editTexts = new EditText[]{edittextone, edittexttwo, edittextthree, edittextfour};

    edittextone.addTextChangedListener(new PinTextWatcher(0));
    edittexttwo.addTextChangedListener(new PinTextWatcher(1));
    edittextthree.addTextChangedListener(new PinTextWatcher(2));
    edittextfour.addTextChangedListener(new PinTextWatcher(3));

    edittextone.setOnKeyListener(new PinOnKeyListener(0));
    edittexttwo.setOnKeyListener(new PinOnKeyListener(1));
    edittextthree.setOnKeyListener(new PinOnKeyListener(2));
    edittextfour.setOnKeyListener(new PinOnKeyListener(3));

    String otpText = "Enter the OTP you received on " + phoneNumber;
    ((TextView) view.findViewById(R.id.otp_label)).setText(otpText);

    String orderIdText = "Order Id " + checkoutData.getLorsalixOid();

    ((TextView) view.findViewById(R.id.order_id)).setText(orderIdText);

    view.findViewById(R.id.resend_otp_btn).setOnClickListener(v -> {
      onResendOtpClick();
    });

    view.findViewById(R.id.submit_otp).setOnClickListener(v -> {

      // Clears any earlier error so that only the result of this attempt is shown.
      setProgressBar(true);
      ((TextView) view.findViewById(R.id.error_text_view)).setText("");

      // Joins the fields in order; empty fields add nothing, so "1", "2", "", "4" sends "124".
      String fullOtp =
          edittextone.getText().toString() + edittexttwo.getText().toString() + edittextthree.getText()
              .toString() + edittextfour.getText().toString();

      getActivityCompositionRoot().getApiService(checkoutData.getIsProduction())
          .verifyOtpRequest(
              new VerifyOtpRequest(checkoutData, fullOtp, phoneNumber))
          .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((result, error) -> {
            setProgressBar(false);
            if (error != null) {
              Log.d(TAG, "Error: " + error.getMessage());
              ((TextView) view.findViewById(R.id.error_text_view)).setText(
                  "Something went wrong please retry.");
            } else {
              // Only status 200 counts as success; any other status shows the server's status
              // message and keeps the screen open.
              if (result.getStatusCode() == 200) {
                // verifyOrderData is turned into a JSON string by Gson and re-parsed, so the
                // listener receives a JSONObject.
                Checkout.getInstance().mLorsalixPaymentListner.onPaymentSuccess(
                    new JSONObject(new Gson().toJson(verifyOrderData)));
                getActivityCompositionRoot().getActivity().finish();
              } else {
                errorText.setText(result.getStatusMessage());
              }
            }
          });

    });
  }

  /**
   * Restarting after the reset begins a fresh 30-second countdown; startTimer disposes the
   * previous one.
   */
  public void onResendOtpClick() {
    resendOTP();
    resendTimerSecond = 30;
    startTimer();
  }


  /**
   * A failure only shows the retry message; the resend button appears after the countdown runs
   * out.
   */
  private void sendOTP() {
    setProgressBar(true);
    getActivityCompositionRoot().getApiService(checkoutData.getIsProduction())
        .sendOtpRequest(new SendOtpRequest(checkoutData, phoneNumber))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((result, error) -> {
          setProgressBar(false);
          if (error != null) {
            Log.d(TAG, "Error: " + error.getMessage());
            errorText.setText("Something went wrong please retry.");
          } else {
            Log.d(TAG, "OTP sent: " + result.toString());
          }
        });
  }


  /**
   * Same flow as sendOTP, but through the resend endpoint.
   */
  private void resendOTP() {
    setProgressBar(true);
    getActivityCompositionRoot().getApiService(checkoutData.getIsProduction())
        .resendOtpRequest(new SendOtpRequest(checkoutData, phoneNumber))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((result, error) -> {
          setProgressBar(false);
          if (error != null) {
            Log.d(TAG, "Error: " + error.getMessage());
            errorText.setText("Something went wrong please retry.");
          } else {
            Log.d(TAG, "OTP sent: " + result.toString());
          }
        });
  }

  /**
   * Ticks once a second, with the first tick after one second. Each tick shows the pre-decrement
   * value, so the display runs "00:30" down to "00:00" over 31 ticks. At zero the countdown is
   * hidden and the resend button shown; the counter is then -1, so takeWhile ends the stream.
   */
  private void startTimer() {
    // Disposing first keeps a single countdown; two subscriptions would each decrement the shared
    // counter.
    if (resendTimerDisposable != null) resendTimerDisposable.dispose();
    resendTimerDisposable = Observable.interval(1, TimeUnit.SECONDS).takeWhile(aLong -> resendTimerSecond > -1).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
          int secondsLeft = resendTimerSecond--;
          if (secondsLeft < 0){
            stopTimer();
          }else {
            // Pads single digits, so 9 shows as "00:09".
            if (secondsLeft < 10) {
              resendTimerText.setText("00:0" + secondsLeft);
            } else {
              resendTimerText.setText("00:" + secondsLeft);
            }
            if (secondsLeft == 0) {
              resendTimerLayout.setVisibility(View.GONE);
              resendOtpBtn.setVisibility(View.VISIBLE);
              stopTimer();
            }else{
              resendTimerLayout.setVisibility(View.VISIBLE);
              resendOtpBtn.setVisibility(View.GONE);
            }
          }
    });
  }

  private void stopTimer() {
    if (mResendTimer != null) {
      mResendTimer.cancel();
      mResendTimer = null;
    }
  }

  @Override
  public void onDestroyView() {
    // Stops ticks that would otherwise update views of a destroyed layout.
    if (resendTimerDisposable != null) resendTimerDisposable.dispose();
    super.onDestroyView();
  }


  /**
   * Keeps each field to one character and moves focus forward after typing. The watcher's index
   * fixes which field it rewrites and where focus goes.
   */
  public class PinTextWatcher implements TextWatcher {

    private int currentIndex;
    private boolean isFirst = false, isLast = false;
    private String newTypedString = "";

    PinTextWatcher(int currentIndex) {
      this.currentIndex = currentIndex;

      if (currentIndex == 0) this.isFirst = true;
      else if (currentIndex == editTexts.length - 1) this.isLast = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Captures only the newly inserted range, so typing "7" into a field already holding "3"
      // yields "7".
      newTypedString = s.subSequence(start, start + count).toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {

      String text = newTypedString;

      /* Detect paste event and set first char */
      if (text.length() > 1) text = String.valueOf(text.charAt(0));

      // The watcher is removed while setText runs so that the rewrite does not re-enter
      // afterTextChanged.
      editTexts[currentIndex].removeTextChangedListener(this);
      editTexts[currentIndex].setText(text);
      editTexts[currentIndex].setSelection(text.length());
      editTexts[currentIndex].addTextChangedListener(this);

      // A deletion leaves empty text, so focus stays on this field.
      if (text.length() == 1) moveToNext();

      // The button turns green only when all four fields hold one character; otherwise it reverts
      // to gray.
      if (editTexts[0].length() == 1 && editTexts[1].length() == 1
          && editTexts[2].length() == 1 && editTexts[3].length() == 1) {
        Drawable d = AppCompatResources.getDrawable(
            getActivityCompositionRoot().getActivity(), R.drawable.bg_rounded_green_gk);
        submitOtpBtn.setBackground(d);
      } else {
        Drawable d = AppCompatResources.getDrawable(
            getActivityCompositionRoot().getActivity(), R.drawable.bg_rounded_gray_gk);
        submitOtpBtn.setBackground(d);
      }

    }

    private void moveToNext() {
      // The last field keeps focus.
      if (!isLast) editTexts[currentIndex + 1].requestFocus();
    }

    private void moveToPrevious() {
      if (!isFirst) editTexts[currentIndex - 1].requestFocus();
    }

    private boolean isAllEditTextsFilled() {
      for (EditText editText : editTexts)
        if (editText.getText().toString().trim().length() == 0) return false;
      return true;
    }
  }

  /**
   * Makes backspace in an empty field step back to the previous field and clear it. The first
   * field is excluded.
   */
  public class PinOnKeyListener implements View.OnKeyListener {

    private int currentIndex;

    PinOnKeyListener(int currentIndex) {
      this.currentIndex = currentIndex;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

      if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
        if (editTexts[currentIndex].getText().toString().isEmpty() && currentIndex != 0) {
          editTexts[currentIndex - 1].requestFocus();
          editTexts[currentIndex - 1].setText("");
        }
      }
      // Returning false leaves the key event to the field's normal handling.
      return false;
    }
  }

  private void setProgressBar(Boolean show){
    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
  }

}
