/*
 * Shows the driver's financial phone as a fixed country code plus an editable national number. The
 * user can either submit a new number for confirmation or reset a confirmed one. reloadData fills
 * the fields and the confirmed flag from the shared Model. actualizeView then sets which of the
 * two buttons is visible and whether the number can be edited. Both run, in that order, when the
 * view is created and after a change is accepted. The confirm path builds the full number, checks
 * it with PhoneUtil, and passes it to ActionHelper with the activity cast to FragmentHolder.
 */
package com.fenrolix.android.driverapp.activities.fragments.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.PhoneUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.Phonenumber;

public class FinancialPhoneFragment extends AppCompatModalFragment implements View.OnClickListener {

    private static final String LOG_TAG = "FinancialPhoneFragment";

    /**
     * The country code field is filled from the Model as "+" followed by the code, and its text is
     * placed unchanged in front of the entered number.
     */
    private AppCompatEditText phoneCountyCodeEditText;
    private AppCompatEditText phoneEditText;
    private TextInputLayout phoneInputLayout;
    private AppCompatButton changePhone;
    private AppCompatButton confirmPhone;

    /**
     * Copy of the Model's validation flag, taken in reloadData. actualizeView reads only this
     * copy, so reloadData must run first.
     */
    private boolean confirmed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.financial_phone_fragment, container, false);

        phoneCountyCodeEditText = contentView.findViewById(R.id.et_phone_county_code);
        phoneEditText = contentView.findViewById(R.id.et_phone);
        phoneInputLayout = contentView.findViewById(R.id.input_layout_phone);

        changePhone = contentView.findViewById(R.id.bt_change_phone);
        changePhone.setOnClickListener(this);

        confirmPhone = contentView.findViewById(R.id.bt_confirm_phone);
        confirmPhone.setOnClickListener(this);

        reloadData();
        actualizeView();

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

    private void reloadData() {
        Model model = Model.getInstance();

        // The country code is always set. The national part is set only when the Model has a
        // financial phone; otherwise the field keeps its current text.
        phoneCountyCodeEditText.setText(buildFullPhoneCountryCode(model));

        if (model.getFinancialPhone() != null) {
            String financialPhone = model.getFinancialPhone();
            // Only the national part is shown, since the country code has its own field.
            phoneEditText.setText(PhoneUtil.getInstance().extractNationalPhoneNumber(financialPhone));
        }

        confirmed = model.isFinancialPhoneValidated();
    }

    private void actualizeView() {

        // When confirmed, the number is locked and only the change button is shown. Otherwise the
        // number is editable, any leftover error is cleared, and only the confirm button is shown.
        if (confirmed) {
            phoneEditText.setEnabled(false);
            confirmPhone.setVisibility(View.GONE);
            changePhone.setVisibility(View.VISIBLE);
        } else {
            phoneEditText.setEnabled(true);
            phoneInputLayout.setErrorEnabled(false);
            phoneInputLayout.setError(null);
            confirmPhone.setVisibility(View.VISIBLE);
            changePhone.setVisibility(View.GONE);
        }
    }

    /**
     * Plain concatenation of the two fields: "+380" and "501234567" give "+380501234567". When the
     * national field is empty, getEnteredPhone returns null, so the equality check in
     * isValidPhoneNumber fails.
     */
    private String buildFullPhoneNumber() {
        return getFullPhoneCountryCode() + getEnteredPhone();
    }

    /**
     * Three checks must all pass. The number must parse. Its parsed national number must equal the
     * trimmed typed text exactly, so a leading zero or spaces in the typed text make it fail.
     * PhoneUtil must judge the full number valid.
     */
    private boolean isValidPhoneNumber(String fullPhoneNumberToVerify) {
        String enteredNationalPhoneNumber = getEnteredPhone();

        Phonenumber.PhoneNumber fullPhoneNumber = PhoneUtil.getInstance()
                .parsePhoneNumber(fullPhoneNumberToVerify);

        String matchedNationalPhoneNumber = null;

        if (fullPhoneNumber != null) {
            // The national number is a long, so turning it into text keeps only digits and drops
            // leading zeros.
            matchedNationalPhoneNumber = fullPhoneNumber.getNationalNumber() + "";
        }

        return !TextUtils.isEmpty(matchedNationalPhoneNumber)
                && matchedNationalPhoneNumber.equals(enteredNationalPhoneNumber)
                && PhoneUtil.getInstance().isPhoneNumberValid(fullPhoneNumberToVerify);
    }

    private String buildFullPhoneCountryCode(Model model) {
        return "+" + model.getPhoneCountryCode();
    }

    private String getFullPhoneCountryCode() {
        String res = phoneCountyCodeEditText.getText().toString();

        // Unlike getEnteredPhone, this text is not trimmed.
        return TextUtils.isEmpty(res) ? null : res;
    }

    private String getEnteredPhone() {
        String res = phoneEditText.getText().toString();

        return TextUtils.isEmpty(res) ? null : res.trim();
    }

    @Override
    public String getTitle() {
        return getString(R.string.financial_phone_fragment_title);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_change_phone:

                // A change must be confirmed in a dialog. On OK, the number is changed through
                // ActionHelper using the application context, and the form is rebuilt from
                // whatever that call leaves in the Model.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.common_dialog_confirmation)
                        .setMessage(R.string.financial_phone_dialog_fragment_change_phone_confirmation_text)
                        .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                ActionHelper.changeFinancialPhoneNumber(getActivity().getApplicationContext());

                                dialog.dismiss();

                                reloadData();
                                actualizeView();
                            }
                        }).setNegativeButton(R.string.common_dialog_cancel, null).show();

                break;
            case R.id.bt_confirm_phone:
                String fullPhoneNumber = buildFullPhoneNumber();

                if (!isValidPhoneNumber(fullPhoneNumber)) {
                    phoneInputLayout.setErrorEnabled(true);
                    phoneInputLayout.setError(getContext().getString(R.string.error_invalid_phone_number));
                } else {
                    phoneInputLayout.setErrorEnabled(false);
                    phoneInputLayout.setError(null);

                    // The activity must implement FragmentHolder, or this cast throws a
                    // ClassCastException.
                    ActionHelper.confirmFinancialPhoneNumber(fullPhoneNumber, (FragmentHolder) getActivity());
                }

                break;
        }

    }
}
