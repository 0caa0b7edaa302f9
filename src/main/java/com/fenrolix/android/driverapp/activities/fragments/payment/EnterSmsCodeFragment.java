/*
 * Collects the SMS verification code for a financial phone number passed in the fragment
 * arguments. It checks the code locally, then sends the number and code to the server as a
 * "confirmFinancialPhone" request. onCreate reads the number, onCreateView wires the confirm
 * button, and onClick validates the entry before calling confirmFinancialPhone. That method runs
 * the request with RxJava while a progress dialog is shown. When the request completes, the shared
 * Model's validation flag decides the outcome: either the change is processed and finishFragment
 * is called with FinancialPhoneFragment's class name, or the dialog is dismissed and an error is
 * shown.
 */
package com.fenrolix.android.driverapp.activities.fragments.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.WidgetHelper;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class EnterSmsCodeFragment extends AppCompatModalFragment implements View.OnClickListener {

    private static final String LOG_TAG = "EnterSmsCodeFragment";

    private AppCompatEditText codeEditText;
    private TextInputLayout codeInputLayout;
    private AppCompatButton confirmCode;

    /**
     * Number being confirmed. It stays null when the fragment has no arguments or the argument key
     * is absent.
     */
    private String financialPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The key is the enum constant's name, so the caller must store the number under
            // Arg.FINANCIAL_PHONE_NUMBER.name().
            financialPhoneNumber = getArguments().getString(Arg.FINANCIAL_PHONE_NUMBER.name());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.enter_sms_code_fragment, container, false);

        codeEditText = contentView.findViewById(R.id.et_sms_code);
        codeInputLayout = contentView.findViewById(R.id.input_layout_sms_code);
        confirmCode = contentView.findViewById(R.id.bt_confirm_sms_code);
        // The fragment itself is the click listener, and onClick tells buttons apart by view id.
        confirmCode.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Empty text gives null, and anything else is trimmed, so input made only of spaces gives ""
     * rather than null.
     */
    private String getConfirmationCode() {
        String res = codeEditText.getText().toString();

        return TextUtils.isEmpty(res) ? null : res.trim();
    }

    /**
     * Only a lower bound on length applies: null or fewer than four characters fails, while
     * "12345678" passes, and letters are not rejected here.
     */
    private boolean isValidConfirmationCode(String confirmationCode) {
        return confirmationCode != null && confirmationCode.length() >= 4;
    }

    @Override
    public String getTitle() {
        return getString(R.string.enter_sms_code_fragment_title);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.bt_confirm_sms_code) {
            String smsCode = getConfirmationCode();

            if (!isValidConfirmationCode(smsCode)) {
                codeInputLayout.setErrorEnabled(true);
                // The error is shown on the input layout, so the user can correct the code in
                // place.
                codeInputLayout.setError(getContext().getString(R.string.error_invalid_confirmation_code));

            } else {
                WidgetHelper.finishEditing(codeEditText, getActivity());
                confirmFinancialPhone(smsCode);
            }
        }
    }

    private void confirmFinancialPhone(String smsCode) {

        if (financialPhoneNumber == null) {
            ErrorProcessingHelper.getInstance().showUserError(
                    "Financial phone number is null",
                    LOG_TAG);
        }

        // This context is taken before the asynchronous call and is captured for use by
        // ActionHelper.processFinancialPhoneChange in onComplete.
        final Context context = getFragmentHelper().getFragmentHolder().getContext();

        OutputRequest request = new OutputRequest("confirmFinancialPhone");
        request.getParams().setFinancialPhone(financialPhoneNumber);
        request.getParams().setFinancialPhoneVerificationCode(smsCode);

        // The progress dialog is shown before subscribing. Both failure paths call
        // dismissProgressDialog, but the validated branch does not call it here.
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());

        // If the server does not finish within 30 seconds, the timeout sends a TimeoutException to
        // onError. observeOn puts both callbacks on the main thread, where they touch UI and
        // fragments. Adding the subscription to the helper's composite disposable lets that helper
        // dispose of it.
        getFragmentHelper().getCompositeDisposable().add(
                ActivityCommunicationHelper.createServerRequestCompletable(
                        request, getContext(), getActivity().getSupportFragmentManager())
                        .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {

                                // Completing without error is not enough: only the Model's
                                // validation flag, as it stands after the request, counts as
                                // success.
                                if (Model.getInstance().isFinancialPhoneValidated()) {
                                    ActionHelper.processFinancialPhoneChange(financialPhoneNumber, context);
                                    getFragmentHelper().finishFragment(FinancialPhoneFragment.class.getName());
                                } else {
                                    getFragmentHelper().dismissProgressDialog();
                                    ErrorProcessingHelper.getInstance().showUserError(
                                            "Financial phone number is not validated",
                                            LOG_TAG);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                getFragmentHelper().dismissProgressDialog();
                                // The throwable's message is shown to the user as it is.
                                ErrorProcessingHelper.getInstance().showUserError(
                                        e.getMessage(),
                                        LOG_TAG);
                            }
                        }));
    }
}
