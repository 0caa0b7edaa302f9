/*
 * A form for registering a card with MasterPass. It collects a card name, the card number in the
 * MasterPass input field, an expiry month and year from spinners, and the terms checkbox. The
 * register button is enabled only while the terms are checked. A submit is validated locally in
 * field order, then handed to MasterPassHelper together with an optional flag that forces OTP
 * validation. Success and failure both close the fragment after the user is told the result.
 */
package com.fenrolix.android.driverapp.activities.fragments.payment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cardtek.masterpass.attributes.MasterPassEditText;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.BackPressedListener;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.MasterPassHelper;
import com.fenrolix.android.driverapp.util.NumberHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;

import io.reactivex.observers.DisposableCompletableObserver;

public class RegisterMasterPassCardFragment extends AppCompatModalFragment implements BackPressedListener {

    private static final String LOG_TAG = "RegisterMPCardFragment";
    private EditText cardNameView;
    private MasterPassEditText cardNumberView;
    private Spinner expiryMonthView, expiryYearView;
    private CheckBox termsCheckbox;
    private Button registerButton;
    /**
     * Read once from the fragment arguments. It stays false when no arguments are given or the key
     * is absent.
     */
    private boolean forceOtpValidation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            forceOtpValidation = args.getBoolean(Arg.FORCE_OTP_VALIDATION.name());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.register_card, container, false);
        cardNameView = rootView.findViewById(R.id.et_card_name);
        cardNumberView = rootView.findViewById(R.id.et_card_number);
        expiryMonthView = rootView.findViewById(R.id.sp_expiry_month);
        expiryYearView = rootView.findViewById(R.id.sp_expiry_year);

        // The year spinner is filled by DataPopulator. The month spinner is used as the layout
        // supplies it.
        DataPopulator.populateCardExpYearAdapter(expiryYearView, inflater.getContext());
        termsCheckbox = rootView.findViewById(R.id.cb_check_terms);
        rootView.findViewById(R.id.tv_check_terms_link).setOnClickListener(view -> {
            getFragmentHelper().getFragmentHolder().showModalFragment(MasterPassTermsAndConditionsFragment.class);
        });
        registerButton = rootView.findViewById(R.id.bt_register_card);
        registerButton.setOnClickListener(view -> registerCard());
        // Matches the button to the checkbox's initial state, because the listener below fires
        // only on later changes.
        registerButton.setEnabled(termsCheckbox.isChecked());

        termsCheckbox.setOnCheckedChangeListener((compoundButton, b) -> registerButton.setEnabled(b));
        return rootView;
    }

    /**
     * Validation stops at the first failure: name, then month, then year. A null from
     * parseAndValidateEnteredNumber means the entry was empty or invalid; the method is given a
     * separate message id for each case.
     */
    private void registerCard() {
        final String cardName = cardNameView.getText().toString();
        if (TextUtils.isEmpty(cardName)) {
            ToastHelper.showToast(getActivity(), R.string.master_pass_error_empty_card_name,
                    Toast.LENGTH_LONG, false);
            return;
        }

        final Integer expMonth = NumberHelper.parseAndValidateEnteredNumber(
                expiryMonthView.getSelectedItem().toString(),
                R.string.register_card_fragment_error_empty_expiry_month,
                R.string.register_card_fragment_error_invalid_expiry_month
        );
        if (expMonth == null) {
            return;
        }
        final Integer expYear = NumberHelper.parseAndValidateEnteredNumber(
                expiryYearView.getSelectedItem().toString(),
                R.string.register_card_fragment_error_empty_expiry_year,
                R.string.register_card_fragment_error_invalid_expiry_year
        );
        if (expYear == null) {
            return;
        }
        // Disabled while the request runs, to block a second submit. Both callbacks re-enable it.
        registerButton.setEnabled(false);
        getFragmentHelper().getCompositeDisposable().add(
                MasterPassHelper.getInstance().registerCard(
                        cardName, cardNumberView, expMonth, expYear, termsCheckbox, forceOtpValidation,
                        getFragmentHelper().getFragmentHolder()
                ).subscribeWith(
                        new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                registerButton.setEnabled(true);
                                getFragmentHelper().dismissProgressDialog();
                                ToastHelper.showToast(getActivity(), R.string.master_pass_card_successfully_added_message,
                                        Toast.LENGTH_LONG, true);
                                getFragmentHelper().finishFragment(RegisterMasterPassCardFragment.class.getName());
                            }

                            @Override
                            public void onError(Throwable error) {
                                registerButton.setEnabled(true);
                                getFragmentHelper().dismissProgressDialog();
                                ErrorProcessingHelper.getInstance().processError(error,
                                        ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
                                // A failed registration also closes the form, so the user lands
                                // back on the previous screen instead of retrying here.
                                getFragmentHelper().finishFragment(RegisterMasterPassCardFragment.class.getName());
                            }
                        }
                )
        );
    }

    @Override
    public String getTitle() {
        return getString(R.string.register_card_fragment_title);
    }

    @Override
    public void onBackPressed() {
        // Back closes this form through the fragment helper.
        getFragmentHelper().finishFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
