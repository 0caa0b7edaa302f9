/*
 * Runs a card registration flow inside a modal fragment. onCreate reads from the arguments whether
 * OTP validation must be forced. onCreateView then subscribes to the registration completable
 * built by a helper singleton, handing it the host activity and initView as the callback that
 * prefills the form. Results are observed on the main thread, and both success (shown with a long
 * toast) and error (reported briefly) close the fragment by its class name.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.FragmentHolder;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.MasterPassHelper;
import com.fenrolix.android.driverapp.util.PhoneUtil;
import com.fenrolix.android.driverapp.util.ToastHelper;
import com.google.i18n.phonenumbers.Phonenumber;
import com.phaymobile.mastercard.android.MaskedMfsEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;

public class RegisterMasterPassCardFragment extends AppCompatModalFragment implements BackPressedListener {
    private static final String LOG_TAG = "RegisterMPCardFragment";

    /**
     * False unless the arguments carry it as true, because Bundle.getBoolean returns false for a
     * missing key; it must be set before onCreateView builds the flow.
     */
    private boolean forceOtpValidation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            forceOtpValidation = args.getBoolean(Arg.FORCE_OTP_VALIDATION.name());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.masterpass_container, container, false);

        // The subscription goes into the fragment helper's composite disposable. The host activity
        // must be a FragmentHolder, or the cast throws ClassCastException.
        getFragmentHelper().getCompositeDisposable().add(
                MasterPassHelper.getInstance().createRegisterCardCompletable(forceOtpValidation, (FragmentHolder) getActivity(), this::initView)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        ToastHelper.showToast(getActivity(), R.string.master_pass_card_successfully_added_message, Toast.LENGTH_LONG, true);
                        getFragmentHelper().finishFragment(RegisterMasterPassCardFragment.class.getName());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorProcessingHelper.getInstance().processError(e,
                                ErrorProcessingHelper.UserVisibility.BRIEF,
                                LOG_TAG, true);
                        // After the error is reported, the fragment closes just as it does on
                        // success.
                        getFragmentHelper().finishFragment(RegisterMasterPassCardFragment.class.getName());
                    }
                }));

        return root;
    }

    /**
     * Passed to the registration flow as a callback. It reads getView(), so it must run after
     * onCreateView has returned; it prefills the phone field with the national part of the model's
     * financial phone number.
     */
    final void initView() {
        MaskedMfsEditText phoneNumberEditText = (MaskedMfsEditText) getView().findViewById(R.id.mobileNo);
        if (phoneNumberEditText != null) {
            final String phoneNumber = Model.getInstance().getFinancialPhone();
            Phonenumber.PhoneNumber parsedPhone = PhoneUtil.getInstance().parsePhoneNumber(phoneNumber);
            // getNationalNumber returns a long, so concatenation yields its decimal digits without
            // country code or leading zeros; e.g. national number 5321234567 gives a ten-character
            // string and, below, a mask of ten '#'.
            String usedPhoneNumber = "" + parsedPhone.getNationalNumber();
            // One '#' mask slot per digit of the national number
            final String phoneMask = new String(new char[usedPhoneNumber.length()]).replace("\0", "#");
            phoneNumberEditText.setMask(phoneMask);

            phoneNumberEditText.setText(usedPhoneNumber);
        }
        TextView termsLink = (TextView) getView().findViewById(R.id.checkTermsLink);
        if(termsLink != null) {
            termsLink.setOnClickListener(view -> { });
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.register_card_fragment_title);
    }

    @Override
    public void onBackPressed() {
        getFragmentHelper().finishFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
