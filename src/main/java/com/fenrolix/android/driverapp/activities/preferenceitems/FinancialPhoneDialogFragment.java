/*
 * Runs a preference dialog in which the user enters a financial phone number, asks for an SMS
 * confirmation code and then confirms it. onCreateDialog builds an AlertDialog around a
 * LinearLayout that onCreateDialogView assembles in code, and onBindDialogView fills it from Model
 * and sets the inline button's role according to the confirmed flag. While the number is
 * unconfirmed, the inline button checks the number, locks the field, shows the code field and
 * requests a code. The positive dialog button then checks the code, saves the number to default
 * SharedPreferences and sends the confirmation through ActionHelper. The views are fields shared
 * by all these methods, created in onCreateDialogView and detached again in onDialogClosed.
 */
package com.fenrolix.android.driverapp.activities.preferenceitems;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.PhoneUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import net.xpece.android.support.preference.XpPreferenceDialogFragment;

@Deprecated
public class FinancialPhoneDialogFragment extends XpPreferenceDialogFragment {

    private static final String LOG_TAG = "FinPhoneDialogFragment";
    /**
     * Copied from the model in reloadData and read by actualizeView to choose between the "change
     * number" mode and the "confirm number" mode.
     */
    private boolean confirmed;

    /**
     * The view fields below are created in onCreateDialogView and then read by onBindDialogView
     * and the click handlers, so onCreateDialogView has to run before any of those.
     */
    private AppCompatEditText phoneCountyCodeEditText;
    private AppCompatEditText phoneEditText;
    private AppCompatButton button;
    private AppCompatEditText codeEditText;

    private LinearLayout layout;
    private LinearLayout phoneLayout;

    /**
     * The preference key is the only argument. getFinancialPhoneDialogPreference casts whatever
     * getPreference() returns, so the key must name a FinancialPhoneDialogPreference.
     */
    public static FinancialPhoneDialogFragment newInstance(String key) {
        FinancialPhoneDialogFragment fragment = new FinancialPhoneDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The base dialog is not used; the builder below makes a new one that carries the
        // preference's title, icon and button texts.
        super.onCreateDialog(savedInstanceState);

        final Context context = getActivity();
        final FinancialPhoneDialogPreference preference = getFinancialPhoneDialogPreference();

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(preference.getDialogTitle())
                .setIcon(preference.getDialogIcon())
                .setPositiveButton(preference.getPositiveButtonText(), this)
                .setNegativeButton(preference.getNegativeButtonText(), this);

        // onCreateDialogView here always returns the layout, so the view branch is the one taken
        // and the message fallback is not reached.
        final View contentView = onCreateDialogView(context);
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.setView(contentView);
        } else {
            builder.setMessage(preference.getDialogMessage());
        }

        onPrepareDialogBuilder(builder);

        final AlertDialog dialog = builder.create();

        // The positive button's listener is swapped in onShow because getButton returns the button
        // only once the dialog is shown. Replacing its click listener also drops AlertDialog's
        // automatic dismiss, so an invalid code leaves the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                ((AlertDialog) dialog).setCancelable(false);
                Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The code field becomes visible only after a valid number has triggered a
                        // code request. Until then the positive button just dismisses and saves
                        // nothing.
                        if (codeEditText.getVisibility() == View.VISIBLE) {
                            String code = getConfirmationCode();
                            // The length filter caps the code at 4 characters, so only a
                            // 4-character code passes: "123" shows the error and "1234" goes on.
                            if (!isValidConfirmationCode(code)) {
                                codeEditText.setError(getContext().getString(R.string.error_invalid_confirmation_code));
                            } else {
                                // The number is saved locally before the server confirmation is
                                // sent. The dialog is passed to ActionHelper instead of being
                                // dismissed here.
                                String fullPhone = buildFullPhoneNumber();
                                storePhoneNumber(fullPhone);
                                ActionHelper.confirmFinancialPhone(buildFullPhoneNumber(), code, getContext(), dialog);
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        super.onCreateDialogView(context);

        //Params init
        int padding = getContext().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.padding_default);

        //Layout init
        layout = new LinearLayout(context);

        //ViewGroups init
        phoneLayout = new LinearLayout(context);

        //Views init
        phoneCountyCodeEditText = new AppCompatEditText(context);
        phoneEditText = new AppCompatEditText(context);
        button = new AppCompatButton(context);
        codeEditText = new AppCompatEditText(context);

        //Setup layout

        layout.setOrientation(LinearLayout.VERTICAL);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        // The country code is shown but cannot be edited. reloadData writes it from the model and
        // getFullPhoneCountryCode reads it back.
        phoneCountyCodeEditText.setEnabled(false);
        phoneLayout.addView(phoneCountyCodeEditText);

        // MATCH_PARENT lets the number field take the rest of the horizontal row next to the
        // country-code field.
        phoneEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEditText.setEnabled(true);
        phoneLayout.addView(phoneEditText);
        layout.addView(phoneLayout);

        button.setEnabled(true);
        layout.addView(button);

        // The code field starts hidden and disabled; the positive button checks this visibility to
        // tell which step the user is on.
        codeEditText.setEnabled(false);
        codeEditText.setVisibility(View.GONE);
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // This limit matches the minimum in isValidConfirmationCode.
        final int CONFIRMATION_CODE_LENGTH = 4;
        InputFilter[] codeLengthFilter = new InputFilter[]{
                new InputFilter.LengthFilter(CONFIRMATION_CODE_LENGTH)
        };
        codeEditText.setFilters(codeLengthFilter);
        layout.addView(codeEditText);

        return layout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // reloadData must come first because it sets the confirmed flag that actualizeView reads.
        reloadData();
        actualizeView();
    }

    private FinancialPhoneDialogPreference getFinancialPhoneDialogPreference() {
        return (FinancialPhoneDialogPreference) getPreference();
    }

    /**
     * Every view is detached from its parent, inner ones first and then the outer layout, so the
     * next onCreateDialogView can attach fresh views. Each one must still have a parent, because
     * getParent() is cast and used directly. positiveresult is ignored.
     */
    @Override
    public void onDialogClosed(boolean positiveresult) {
        ((ViewGroup) phoneCountyCodeEditText.getParent()).removeView(phoneCountyCodeEditText);
        ((ViewGroup) phoneEditText.getParent()).removeView(phoneEditText);
        ((ViewGroup) phoneLayout.getParent()).removeView(phoneLayout);
        ((ViewGroup) button.getParent()).removeView(button);
        ((ViewGroup) codeEditText.getParent()).removeView(codeEditText);
        ((ViewGroup) layout.getParent()).removeView(layout);
    }

    private void reloadData() {
        Model model = Model.getInstance();
        // A model country code of 44, for example, is shown as "+44".
        phoneCountyCodeEditText.setText(buildFullPhoneCountryCode(model));
        // Only the national part of the stored full number goes into the editable field.
        phoneEditText.setText(PhoneUtil.getInstance().extractNationalPhoneNumber(model.getFinancialPhone()));
        confirmed = model.isFinancialPhoneValidated();
    }

    private void actualizeView() {
        // The button is re-enabled on every call because the confirm handler disables it after
        // requesting a code.
        button.setEnabled(true); // enable button

        if (confirmed) {
            // sets button for changing financial phone
            phoneEditText.setEnabled(false);
            // Clearing and hiding the code field sends the positive button back to plain
            // dismissal.
            codeEditText.setText(null);
            codeEditText.setVisibility(View.GONE);

            button.setText(R.string.settings_personal_info_change_financial_phone);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.common_dialog_confirmation)
                            .setMessage(R.string.financial_phone_dialog_fragment_change_phone_confirmation_text)
                            .setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the change request the model is read again and the
                                    // view rebuilt, so the dialog switches to confirm mode if the
                                    // model then reports the number as not validated.
                                    ActionHelper.changeFinancialPhoneNumber(getActivity().getApplicationContext());
                                    dialog.dismiss();
                                    reloadData();
                                    actualizeView();
                                }
                            })
                            .setNegativeButton(R.string.common_dialog_cancel, null)
                            .show();
                }
            });
        } else {
            // sets button for confirmation financial phone
            phoneEditText.setEnabled(true);
            phoneEditText.setError(null); // hide error
            button.setText(R.string.settings_personal_info_confirm_financial_phone);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, "+1" followed by an entered " 5550100 " (trimmed) gives
                    // "+15550100".
                    String fullPhone = buildFullPhoneNumber();
                    if (isValidPhoneNumber(fullPhone)) {
                        phoneEditText.setError(null); // hide error
                        // The button stays disabled until the next actualizeView so that one entry
                        // does not request a code twice.
                        button.setEnabled(false);   // now we have to interact with codeEditText
                        phoneEditText.setEnabled(false);

                        codeEditText.setEnabled(true); // enable confirmation code input
                        codeEditText.setVisibility(View.VISIBLE);
                        codeEditText.setHint(R.string.settings_personal_info_sms_code_hint);
                        // The request is sent after the views have switched to code entry.
                        ActionHelper.requestFinancialPhoneConfirmCode(fullPhone, getContext());
                    } else {
                        phoneEditText.setError(getContext().getString(R.string.error_invalid_phone_number));
                    }
                }
            });
        }
    }

    private boolean isValidConfirmationCode(String code) {
        final int CODE_LENGTH = 4;
        // An empty field reaches this check as null and fails.
        return code != null && code.length() >= CODE_LENGTH;
    }

    private String buildFullPhoneNumber() {
        // If a field is empty its getter returns null, and string concatenation writes "null" into
        // the result. isValidPhoneNumber then rejects it, because the entered part no longer
        // matches.
        return getFullPhoneCountryCode() + getEnteredPhone();
    }

    private boolean isValidPhoneNumber(String fullPhoneNumber) {
        // Three checks must all pass. The number must parse, its national number (a long written
        // out as digits) must equal the trimmed entry exactly, and PhoneUtil must call it valid.
        // So an entry with dashes such as "555-0100", or one with a leading zero, fails the
        // comparison even when it parses.
        Phonenumber.PhoneNumber phoneNumber = PhoneUtil.getInstance().parsePhoneNumber(fullPhoneNumber);
        String nationalNumber = null;
        if (phoneNumber != null) {
            nationalNumber = "" + phoneNumber.getNationalNumber();
        }
        return !TextUtils.isEmpty(nationalNumber) && nationalNumber.equals(getEnteredPhone()) && PhoneUtil.getInstance().isPhoneNumberValid(fullPhoneNumber);
    }

    private String buildFullPhoneCountryCode(Model model) {
        // The model's code is prefixed with "+", giving the text that getFullPhoneCountryCode
        // later reads back from the field.
        return "+" + model.getPhoneCountryCode();
    }

    private String getFullPhoneCountryCode() {
        // An empty field gives null rather than "".
        String phone = phoneCountyCodeEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phone = null;
        }
        return phone;
    }

    private String getEnteredPhone() {
        // A field with only whitespace is not empty, so it is trimmed to "" and does not become
        // null.
        String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phone = null;
        } else {
            phone = phone.trim();
        }
        return phone;
    }

    private String getConfirmationCode() {
        // Same rule as getEnteredPhone: empty gives null, anything else is trimmed.
        String code = codeEditText.getText().toString();
        if (TextUtils.isEmpty(code)) {
            code = null;
        } else {
            code = code.trim();
        }
        return code;
    }

    private void storePhoneNumber(String financialPhone) {
        // apply() writes to the in-memory preferences at once and to disk in the background.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SETTINGS_PREFS_FINANCIAL_PHONE", financialPhone);
        editor.apply();
    }
}
