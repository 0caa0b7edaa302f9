/*
 * Collects the SMS confirmation code for a financial phone number and submits it. The phone number
 * comes from the fragment arguments in onCreate, and onCreateView sets the confirm button to call
 * onClick. onClick reads and trims the entered code, then either passes the number and code to
 * ActionHelper.confirmFinancialPhone or shows an error on the input layout. The hosting activity
 * must implement FragmentHolder, since it is cast to one when the code is submitted.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.FragmentHolder;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.WidgetHelper;

public class EnterSmsCodeFragment
        extends AppCompatModalFragment
        implements View.OnClickListener {
    private static final String LOG_TAG = "EnterSmsCodeFragment";
    private AppCompatEditText codeEditText;
    private AppCompatButton confirmCode;
    private TextInputLayout codeInputLayout;
    private String financialPhoneNumber;
    public EnterSmsCodeFragment() {
        // empty constructor required
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle whose key is the name of
        // Arg.FINANCIAL_PHONE_NUMBER, because getArguments() is dereferenced directly.
        this.financialPhoneNumber = getArguments().getString(Arg.FINANCIAL_PHONE_NUMBER.name());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_sms_code_fragment, container, false);
        this.codeEditText = (AppCompatEditText) view.findViewById(R.id.et_sms_code);
        this.codeInputLayout = (TextInputLayout) view.findViewById(R.id.input_layout_sms_code);
        this.confirmCode = (AppCompatButton) view.findViewById(R.id.bt_confirm_sms_code);
        this.confirmCode.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private String getConfirmationCode() {
        // Returns null for an empty field and the trimmed text otherwise, so "  12 " becomes "12".
        String code = codeEditText.getText().toString();
        return TextUtils.isEmpty(code) ? null : code.trim();
    }

    private boolean isValidConfirmationCode(String code) {
        // A code is accepted when it has at least four characters after trimming: "1234" passes,
        // while "123" or null fails. The code does not check that the characters are digits.
        return code != null && code.length() >= 4;
    }

    @Override
    public String getTitle() {
        return getString(R.string.enter_sms_code_fragment_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm_sms_code:
                String code = getConfirmationCode();
                // For a valid code, WidgetHelper finishes editing first, then the confirmation
                // request starts with the phone number stored in onCreate. The current activity is
                // cast to FragmentHolder for that call.
                if (isValidConfirmationCode(code)) {
                    WidgetHelper.finishEditing(codeEditText, getActivity());
                    ActionHelper.confirmFinancialPhone(financialPhoneNumber, code, (FragmentHolder) getActivity());
                } else {
                    // An invalid code keeps the user on this screen and shows an error message
                    // under the input field.
                    codeInputLayout.setErrorEnabled(true);
                    codeInputLayout.setError(getContext().getString(R.string.error_invalid_confirmation_code));
                }
                break;
        }
    }
}
