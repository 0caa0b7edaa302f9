/*
 * A screen for requesting a withdrawal to a payment card, with an amount field, a card spinner, an
 * optional commission line and a submit button. The spinner starts with only a hint row. Each time
 * the fragment resumes or is shown again while the current payment aggregator is WAY_FOR_PAY, the
 * list is cleared and refilled from PaymentHelper, and the card whose name matches
 * "SETTINGS_PREFS_CURRENT_PAYMENT_CARD_ID" in the default shared preferences is preselected.
 * Choosing a card writes its name back to that preference. Submitting checks the amount and the
 * card, asks for confirmation, and then sends a "requestWithdrawal" server request with a
 * 30-second timeout.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.PaymentAggregator;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.model.WithdrawalInfo;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.PaymentHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CreateWithdrawalRequestFragment
        extends AppCompatModalFragment {

    private static final String LOG_TAG = "CreateWdrReqFragment";

    /**
     * Holds wrappers rather than cards, so the spinner shows each wrapper's toString() title and
     * can include a card-less hint row.
     */
    private ArrayAdapter<PaymentCardWrapper> paymentCardAdapter;

    private EditText withdrawalAmountEdit;
    private Spinner paymentCardSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.create_withdrawal_request_fragment, container, false);

        this.paymentCardSpinner = rootView.findViewById(R.id.sp_payment_cards);

        this.paymentCardAdapter  = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                new ArrayList<PaymentCardWrapper>());
        // The hint row is the only item until reloadPaymentCards refills the list, which also
        // clears this row.
        fillInAdapterWithDefaultValues();

        this.paymentCardSpinner.setAdapter(paymentCardAdapter);
        this.paymentCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The hint row has no card and leaves the remembered selection as it is.
                PaymentCardWrapper paymentCardWrapper = paymentCardAdapter.getItem(i);
                if (paymentCardWrapper.paymentCard == null) {
                    return;
                }
                processPaymentCardSelected(paymentCardWrapper.paymentCard);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        this.withdrawalAmountEdit = rootView.findViewById(R.id.et_withdrawal_amount);

        TextView withdrawalCommissionTextView = rootView.findViewById(R.id.tv_withdrawal_commission);
        // The commission line is shown only when both the withdrawal info and its commission are
        // present; otherwise it is removed from the layout with GONE.
        WithdrawalInfo withdrawalInfo = Model.getInstance().getWithdrawalInfo();
        if (withdrawalInfo != null && withdrawalInfo.getWithdrawalCommission() != null) {
            withdrawalCommissionTextView.setText(getString(R.string.create_withdrawal_request_commission,
                    withdrawalInfo.getWithdrawalCommission()));
            withdrawalCommissionTextView.setVisibility(View.VISIBLE);
        } else {
            withdrawalCommissionTextView.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.bt_add_withdrawal_request)
                .setOnClickListener(btn -> confirmRequestWithdrawal());

        return rootView;
    }

    /**
     * Remembers the selection across screens by storing the card's getName() under the shared key,
     * or removing the value when null is passed; apply() writes asynchronously.
     */
    private void processPaymentCardSelected(PaymentCard selectedPaymentCard) {
        // record current selection
        Context applicationContext = getContext().getApplicationContext();
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SETTINGS_PREFS_CURRENT_PAYMENT_CARD_ID",
                selectedPaymentCard == null ?
                        null : selectedPaymentCard.getName());
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here and in onHiddenChanged covers both cases: a fragment that is only hidden
        // and shown again does not get onResume.
        reloadPaymentCards();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reloadPaymentCards();
        }
    }

    /**
     * Only WAY_FOR_PAY fills the list; for other aggregators, or when none is set, the adapter
     * keeps whatever it already held.
     */
    private void reloadPaymentCards() {
        PaymentAggregator currentPaymentAggregatorSafely =
                PaymentHelper.getCurrentPaymentAggregatorSafely();
        if (currentPaymentAggregatorSafely == null) {
            return;
        }
        switch (currentPaymentAggregatorSafely.getName()) {
            case WAY_FOR_PAY:
                fillPaymentCardsData();
                break;
            default:
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.create_withdrawal_request_fragment_title);
    }

    private void fillPaymentCardsData() {
        // Skips the reload while the fragment is not attached, since getContext() is used below.
        if (getActivity() == null) {
            return;
        }
        // Clearing removes the hint row too, so after a reload the spinner lists only cards.
        paymentCardAdapter.clear();
        List <PaymentCard> paymentCardEntityList = PaymentHelper.getPaymentCardsSafely(true);
        if (!paymentCardEntityList.isEmpty()) {
            String defaultPaymentCardValue = null;
            Context applicationContext = getContext().getApplicationContext();
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(applicationContext);
            defaultPaymentCardValue =
                    sharedPreferences.getString("SETTINGS_PREFS_CURRENT_PAYMENT_CARD_ID",
                            null);
            AtomicBoolean isDefaultValueFound = new AtomicBoolean(false);
            for (PaymentCard paymentCard : paymentCardEntityList) {
                paymentCardAdapter.add(new PaymentCardWrapper(paymentCard));
                String cardId = paymentCard.getName();
                if (defaultPaymentCardValue != null &&
                        defaultPaymentCardValue.equals(cardId)) {
                    // The just-added card is the last item, so its position is count - 1. For
                    // example, if the remembered card is the third in the list, the count is 3 and
                    // position 2 is selected.
                    paymentCardSpinner.setSelection(paymentCardAdapter.getCount() - 1);
                    isDefaultValueFound.set(true);
                }
            }
            paymentCardAdapter.notifyDataSetChanged();
        } else {
            // With no cards, the remembered selection is removed so that a stale card name is not
            // preselected later.
            processPaymentCardSelected(null);
        }
    }

    private void fillInAdapterWithDefaultValues() {
        paymentCardAdapter.add(new PaymentCardWrapper(
                getString(R.string.create_withdrawal_request_select_hint)));
    }

    /**
     * Pairs a spinner title with an optional card; the title-only constructor builds the hint row,
     * whose card is null.
     */
    private static class PaymentCardWrapper {
        private final PaymentCard paymentCard;
        private final String title;

        private PaymentCardWrapper(String title) {
            this.paymentCard = null;
            this.title = title;
        }

        private PaymentCardWrapper(PaymentCard paymentCard) {
            this.paymentCard = paymentCard;
            this.title = PaymentHelper.formatCardFullTitle(paymentCard);
        }

        @Override
        public String toString() {
            return this.title;
        }
    }

    /**
     * Checks run in this order: a non-empty amount first, then a real card selection, and only
     * then the confirmation dialog.
     */
    private void confirmRequestWithdrawal() {
        String withdrawalAmount = withdrawalAmountEdit.getText().toString();
        if (TextUtils.isEmpty(withdrawalAmount)) {
            ErrorProcessingHelper.getInstance()
                    .showUserError(getString(R.string.create_withdrawal_request_enter_amount_hint),
                            LOG_TAG);
            return;
        }
        PaymentCardWrapper paymentCard = (PaymentCardWrapper)paymentCardSpinner.getSelectedItem();
        // A null card means the hint row is selected or the spinner is empty.
        if (paymentCard == null || paymentCard.paymentCard == null) {
            ErrorProcessingHelper.getInstance()
                    .showUserError(getString(R.string.add_to_balance_select_card_hint),
                            LOG_TAG);
            return;
        }
        String messageTemplate = getString(R.string.create_withdrawal_request_confirmation);
        // The amount is inserted exactly as typed; it is not parsed or validated as a number here.
        String messageBody = DataPopulator.populateTemplate(
                messageTemplate, Collections.singletonList(withdrawalAmount));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.common_dialog_confirmation)
                .setMessage(messageBody)
                .setPositiveButton(R.string.common_dialog_ok, (dialog, which) -> {
                            requestWithdrawal(withdrawalAmount, paymentCard.paymentCard);
                        })
                .setNegativeButton(R.string.common_dialog_cancel, null)
                .show();
    }

    /**
     * The request sends the card's external id, not the name that is stored as the remembered
     * selection, together with the card's own aggregator and the model's financial phone token.
     */
    private void requestWithdrawal(String withdrawalAmount, PaymentCard paymentCard) {
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
        OutputRequest request = new OutputRequest("requestWithdrawal");
        request.getParams().setAmount(withdrawalAmount);
        request.getParams().setCardId(paymentCard.getExternalId());
        request.getParams().setPaymentAggregator(paymentCard.getPaymentAggregator());
        request.getParams().setFinancialPhoneAuthorizedToken(
                Model.getInstance().getFinancialPhoneAuthorizedToken());
        // The subscription is kept in the fragment helper's composite disposable. If the server
        // has not completed within 30 seconds on the computation scheduler, a timeout error
        // reaches onError; both callbacks run on the main thread and dismiss the progress dialog
        // shown above.
        getFragmentHelper().getCompositeDisposable().add(
                ActivityCommunicationHelper.createServerRequestCompletable(
                        request,
                        getContext(), getActivity().getSupportFragmentManager())
                        .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                getFragmentHelper().dismissProgressDialog();
                                getFragmentHelper().finishFragment();
                            }

                            @Override
                            public void onError(Throwable thr) {
                                getFragmentHelper().dismissProgressDialog();
                                ErrorProcessingHelper.getInstance()
                                        .showUserError(thr.getMessage(), LOG_TAG);
                            }
                        }));


    }

}
