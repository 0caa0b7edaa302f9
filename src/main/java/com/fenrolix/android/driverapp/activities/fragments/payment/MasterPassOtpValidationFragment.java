/*
 * Collects an OTP code in a MasterPass edit text. The message shown depends on whether the
 * arguments mark this as MSISDN validation. Confirm, resend and back only notify the callback
 * action listener with CONFIRM, RETRY or BACK_PRESSED, and the listener reads the code through
 * getOtpCodeView. A countdown timer keeps the resend button disabled after the view appears and
 * after each resend. onDestroyView cancels the timer and drops it.
 */
package com.fenrolix.android.driverapp.activities.fragments.payment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cardtek.masterpass.attributes.MasterPassEditText;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.BackPressedListener;
import com.fenrolix.android.driverapp.activities.fragments.common.CallbackActionListener;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.WidgetHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MasterPassOtpValidationFragment extends AppCompatModalFragment implements BackPressedListener {

    private static final String LOG_TAG = "MPOtpValidationFragment";

    private MasterPassEditText otpCodeView;
    /**
     * False when there are no arguments or the key is absent, which selects the PIN message.
     */
    private boolean isMsisdnValidation;

    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            isMsisdnValidation = arguments.getBoolean(Arg.MSISDN_VALIDATION.name());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View contentView = inflater.inflate(R.layout.enter_otp_code, container, false);

        otpCodeView = contentView.findViewById(R.id.et_otp_code);

        TextView message = contentView.findViewById(R.id.tv_pin_enter_message);
        if (isMsisdnValidation) {
            message.setText(R.string.master_pass_otp_validation_fragment_msisdn_text);
        } else {
            message.setText(R.string.master_pass_enter_pin_fragment_text);
        }

        Button confirmButton = contentView.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener((view) -> {
            WidgetHelper.finishEditing(otpCodeView, getActivity());
            // The listener receives this fragment and can read the entered code through
            // getOtpCodeView.
            getCallbackActionListener().onAction(this, CallbackActionListener.StandardAction.CONFIRM);
        });

        Button resendButton = contentView.findViewById(R.id.btn_resend);
        resendButton.setOnClickListener((view) -> {
            getCallbackActionListener().onAction(this, CallbackActionListener.StandardAction.RETRY);

            // Cancelling and then starting again restarts the same timer object from three
            // minutes.
            resetTimer();
            startTimer(contentView);
        });

        startTimer(contentView);

        return contentView;
    }

    /**
     * Disables resend for 180000 ms (three minutes), ticking every second, and re-enables it when
     * the countdown ends. If the layout has no tv_timer the method returns early and resend stays
     * enabled. The timer is created once per view and reused, keeping the views captured on the first call.
     */
    private void startTimer(View contentView) {
        final TextView txtMessage = contentView.findViewById(R.id.tv_timer);
        if (txtMessage == null) {
            return;
        }
        final Button resendButton = contentView.findViewById(R.id.btn_resend);
        resendButton.setEnabled(false);
        if (timer == null) {
            timer = new CountDownTimer(180000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, 125000 ms left gives 2 minutes and 5 seconds, shown as "02:05".
                    // Within three minutes, the modulo on minutes changes nothing.
                    txtMessage.setText(String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
                }

                @Override
                public void onFinish() {
                    resendButton.setEnabled(true);
                }
            };
        }
        timer.start();
    }

    private void resetTimer() {
        timer.cancel();
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            // Cleared so that the next view gets a new timer bound to its own text and button.
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return getString(R.string.master_pass_otp_validation_fragment_title);
    }

    public MasterPassEditText getOtpCodeView() {
        return otpCodeView;
    }

    @Override
    public void onBackPressed() {
        WidgetHelper.finishEditing(otpCodeView, getActivity());
        getCallbackActionListener().onAction(this, CallbackActionListener.StandardAction.BACK_PRESSED);
    }

}
