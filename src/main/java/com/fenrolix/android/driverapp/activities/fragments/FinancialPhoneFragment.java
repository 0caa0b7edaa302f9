/*
 * Lets the driver enter and confirm a financial phone number, or start changing one that is
 * already confirmed. reloadData copies the country code, the national part of the stored number
 * and the validated flag from the Model singleton into the views and the confirmed field.
 * actualizeView then uses that flag to choose between two modes: a locked field with a change
 * button, or an editable field with a confirm button. Confirming joins the country-code field and
 * the entered digits, validates the result and hands it to ActionHelper. Changing first asks for
 * confirmation in a dialog and then reloads from the model. reloadData must run before
 * actualizeView, because actualizeView reads only the confirmed field.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.FragmentHolder;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.PhoneUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class FinancialPhoneFragment
        extends AppCompatModalFragment
        implements View.OnClickListener {
    private static final String LOG_TAG = "FinancialPhoneFragment";
    private AppCompatEditText phoneCountyCodeEditText;
    private AppCompatEditText phoneEditText;
    private TextInputLayout phoneInputLayout;
    private AppCompatButton changePhone;
    private AppCompatButton confirmPhone;
    /**
     * Copy of the model's validated flag, taken in reloadData. actualizeView sets the buttons and
     * the field from this value alone.
     */
    private boolean confirmed;

    public FinancialPhoneFragment() {
        // empty constructor required
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.financial_phone_fragment, container, false);
        this.phoneCountyCodeEditText = (AppCompatEditText) view.findViewById(R.id.et_phone_county_code);
        this.phoneEditText = (AppCompatEditText) view.findViewById(R.id.et_phone);
        this.phoneInputLayout = (TextInputLayout) view.findViewById(R.id.input_layout_phone);
        this.changePhone = (AppCompatButton) view.findViewById(R.id.bt_change_phone);
        this.changePhone.setOnClickListener(this);
        this.confirmPhone = (AppCompatButton) view.findViewById(R.id.bt_confirm_phone);
        this.confirmPhone.setOnClickListener(this);

        reloadData();
        actualizeView();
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

    private void reloadData() {
        Model model = Model.getInstance();
        // The country-code field gets "+" followed by the model's code, so a code of 7 becomes
        // "+7".
        this.phoneCountyCodeEditText.setText(buildFullPhoneCountryCode(model));
        // The phone field is filled only when the model has a number, so otherwise it keeps
        // whatever text it already had.
        if(model.getFinancialPhone() != null) {
            String phoneString = PhoneUtil.getInstance().extractNationalPhoneNumber(model.getFinancialPhone());
            this.phoneEditText.setText(phoneString);
        }
        this.confirmed = model.isFinancialPhoneValidated();
    }

    private void actualizeView() {
        // When confirmed, the number cannot be edited and only the change button is visible. When
        // unconfirmed, editing is allowed, any earlier error is cleared and only the confirm
        // button is visible.
        if(confirmed) {
            this.phoneEditText.setEnabled(false);
            this.confirmPhone.setVisibility(View.GONE);
            this.changePhone.setVisibility(View.VISIBLE);
        } else {
            this.phoneEditText.setEnabled(true);
            this.phoneInputLayout.setErrorEnabled(false);
            this.phoneInputLayout.setError(null);
            this.confirmPhone.setVisibility(View.VISIBLE);
            this.changePhone.setVisibility(View.GONE);
        }
    }

    private String buildFullPhoneNumber() {
        // Joins the two fields as plain text: "+7" and "9161234567" give "+79161234567", with
        // nothing inserted between them.
        return getFullPhoneCountryCode() + getEnteredPhone();
    }

    private boolean isValidPhoneNumber(String fullPhone) {
        // The number must pass two checks. First, the national number parsed from the full string
        // must read exactly like the entered text; then PhoneUtil must judge the full number
        // valid. getNationalNumber() is a long, so its text has no leading zeros or spaces, and an
        // entry such as "0916..." or "916 123 45 67" fails the first check. A null parse result
        // also fails.
        Phonenumber.PhoneNumber phoneNumber = PhoneUtil.getInstance().parsePhoneNumber(fullPhone);
        // Check for length.
        String parsedPhoneNumber = phoneNumber != null ? phoneNumber.getNationalNumber() + "" : null;
        if(TextUtils.isEmpty(parsedPhoneNumber) || !parsedPhoneNumber.equals(getEnteredPhone()))
            return false;
        return PhoneUtil.getInstance().isPhoneNumberValid(fullPhone);
    }

    private String buildFullPhoneCountryCode(Model model) {
        return "+" + model.getPhoneCountryCode();
    }

    private String getFullPhoneCountryCode() {
        String code = phoneCountyCodeEditText.getText().toString();
        // Returns null for an empty field.
        return TextUtils.isEmpty(code) ? null : code;
    }

    private String getEnteredPhone() {
        String val =  phoneEditText.getText().toString();
        // Returns null for an empty field and the trimmed text otherwise.
        return TextUtils.isEmpty(val) ? null : val.trim();
    }

    @Override
    public String getTitle() {
        return getString(R.string.financial_phone_fragment_title);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.bt_change_phone:
                // Changing a confirmed number goes through an OK/Cancel dialog. Only OK calls
                // ActionHelper.changeFinancialPhoneNumber, then reloads the model data and
                // refreshes the view so the mode matches the model's validated flag again. Cancel
                // just closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.common_dialog_confirmation)
                        .setMessage(R.string.financial_phone_dialog_fragment_change_phone_confirmation_text)
                        .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActionHelper.changeFinancialPhoneNumber(getActivity().getApplicationContext());
                                dialog.dismiss();
                                reloadData();
                                actualizeView();
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_cancel, null)
                        .show();
                break;
            case R.id.bt_confirm_phone:
                String fullPhoneNumber = buildFullPhoneNumber();
                // On success, any earlier error is cleared before the full number goes to
                // ActionHelper, with the activity cast to FragmentHolder. Otherwise the field
                // shows the invalid-number error.
                if(isValidPhoneNumber(fullPhoneNumber)) {
                    this.phoneInputLayout.setErrorEnabled(false);
                    this.phoneInputLayout.setError(null);
                    ActionHelper.confirmFinancialPhoneNumber(fullPhoneNumber, (FragmentHolder) getActivity());
                } else {
                    this.phoneInputLayout.setErrorEnabled(true);
                    this.phoneInputLayout.setError(getContext().getString(R.string.error_invalid_phone_number));
                }
                break;
        }
    }
}
