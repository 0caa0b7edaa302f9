/*
 * Lets the driver top up their balance from a saved payment card. The spinner holds a hint row
 * until fillPaymentCardsData replaces its contents with the cards from PaymentHelper. The name of
 * the chosen card is saved in the default SharedPreferences under a fixed key, so the same card is
 * preselected on the next reload. Cards are reloaded on resume and each time the fragment is shown
 * again; for the MASTER_PASS aggregator a card sync runs first, behind a progress dialog. The add
 * button checks the amount and the card, asks for confirmation, and then either pays directly
 * through MasterPassHelper or sends an "addToBalance" server request; on success either path
 * closes the fragment.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.activities.fragments.payment.PaymentCardsFragment;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.PaymentAggregator;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.MasterPassHelper;
import com.fenrolix.android.driverapp.util.NumberHelper;
import com.fenrolix.android.driverapp.util.PaymentHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AddToBalanceFragment extends AppCompatModalFragment implements View.OnClickListener {
    private static final String LOG_TAG = "AddToBalanceFragment";
    /**
     * Holds the amount exactly as typed. Only emptiness is checked; the string is never parsed and
     * goes unchanged into both the confirmation text and the payment call.
     */
    private EditText balanceDeltaEdit;
    private Spinner paymentCardSpinner;
    /**
     * Backs the spinner. Position 0 is the hint row until fillPaymentCardsData clears the adapter
     * and adds only real cards.
     */
    private ArrayAdapter<PaymentCardWrapper> paymentCardAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_to_balance_fragment, container, false);
        paymentCardSpinner = rootView.findViewById(R.id.sp_payment_cards);
        // A fresh ArrayList is needed because the code later calls clear() and add(), and
        // ArrayAdapter throws on those calls when the backing list is fixed-size.
        paymentCardAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        fillInAdapterWithDefaultValues();
        paymentCardSpinner.setAdapter(paymentCardAdapter);
        // Picking a card writes its name to preferences at once. So does a selection the code
        // makes itself in fillPaymentCardsData, which rewrites the same name.
        paymentCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The hint row has no card and leaves the stored card choice as it is.
                final PaymentCardWrapper paymentCardWrapper = paymentCardAdapter.getItem(position);
                if (paymentCardWrapper == null || paymentCardWrapper.paymentCard == null) {
                    return;
                }
                processPaymentCardSelected(paymentCardWrapper.paymentCard);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
        balanceDeltaEdit = rootView.findViewById(R.id.et_balance_delta_value);
        final TextView dsPaymentCommission = rootView.findViewById(R.id.tv_ds_payment_commission);
        // Builds the label, a space, the commission value and a percent sign, for example "<label>
        // 2.5%".
        dsPaymentCommission.setText(getString(R.string.balance_info_ds_payment_commission) + " " + Model.getInstance().getPaymentCardDsCommission() + "%");
        rootView.findViewById(R.id.bt_add_to_balance).setOnClickListener(this);
        rootView.findViewById(R.id.bt_manage_payment_cards).setOnClickListener(this);
        return rootView;
    }

    // ---------------------------------------------- METHODS -----------------------------------------------

    private void processPaymentCardSelected(PaymentCard paymentCard) {
        // The card name, not its external id, is what gets stored and later matched. Storing null
        // removes the key, which is how an empty card list clears the saved choice. apply() writes
        // asynchronously.
        final SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit();
        prefsEditor.putString("SETTINGS_PREFS_CURRENT_PAYMENT_CARD_ID", paymentCard == null ? null : paymentCard.getName());
        prefsEditor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadPaymentCards();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible, so cards added or removed while another
        // fragment was on top are picked up.
        if (!hidden) {
            reloadPaymentCards();
        }
    }

    private void reloadPaymentCards() {
        final PaymentAggregator paymentAggregator = PaymentHelper.getCurrentPaymentAggregatorSafely();
        // With no current aggregator nothing is reloaded and the spinner keeps its current rows.
        // Aggregator names other than the two cases below also do nothing.
        if (paymentAggregator == null) {
            return;
        }
        switch (paymentAggregator.getName()) {
            case MASTER_PASS:
                reloadMasterPassPaymentCards();
                break;
            case WAY_FOR_PAY:
                fillPaymentCardsData();
                break;
        }
    }

    private void reloadMasterPassPaymentCards() {
        // If MasterPassHelper is not initialized, the user sees a toast and the spinner is left as
        // it was.
        if (!MasterPassHelper.isInitialized()) {
            ToastHelper.showToast(getActivity(), R.string.master_pass_error_initialization_error, Toast.LENGTH_LONG, false);
            return;
        }
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());   // Show dialog while we are fetching data from MasterPass
        // Resets the spinner to the hint row alone while the sync runs, so a card from the old
        // list cannot be confirmed mid-sync.
        paymentCardAdapter.clear();
        fillInAdapterWithDefaultValues();
        paymentCardSpinner.setSelection(0);
        getFragmentHelper().getCompositeDisposable().add(
            MasterPassHelper.getInstance().syncCards((FragmentHolder) getActivity()).subscribeWith(new DisposableSingleObserver<MasterPassHelper.MasterPassStatus>() {
                @Override
                public void onSuccess(MasterPassHelper.MasterPassStatus status) {
                    getFragmentHelper().dismissProgressDialog();
                    fillPaymentCardsData();                                                     // Fill the UI here as the sync is already done
                }

                @Override
                public void onError(Throwable e) {
                    getFragmentHelper().dismissProgressDialog();
                    fillPaymentCardsData();                                                     // Fill the UI here as the sync is already done
                    // The error is reported only after the spinner has been refilled, so the user
                    // still gets whatever card list PaymentHelper holds.
                    ErrorProcessingHelper.getInstance().processError(
                        e, ErrorProcessingHelper.UserVisibility.BRIEF, "AddToBalanceFragment",
                        true
                    );
                }
            })
        );
    }

    @Override
    public String getTitle() {
        return getString(R.string.add_to_balance_fragment_title);
    }

    private void fillPaymentCardsData() {
        // The sync callbacks can arrive after the fragment is detached, and getContext() below
        // would then be null.
        if (getActivity() == null) {
            // Do nothing
            return;
        }
        paymentCardAdapter.clear();
        final List<PaymentCard> paymentCards = PaymentHelper.getPaymentCardsSafely(true);
        // With no cards the adapter stays empty, so getSelectedItem() in confirmAddToBalance
        // returns null and the select-card error is shown.
        if (paymentCards.isEmpty()) {
            processPaymentCardSelected(null);
        } else {
            // Select an item in the spinner with the current payment card
            //noinspection ConstantConditions
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
            final String currentPaymentCardId = prefs.getString("SETTINGS_PREFS_CURRENT_PAYMENT_CARD_ID", null);
            final AtomicBoolean setSelection = new AtomicBoolean(false);
            // The selection index is the adapter count right after the matching card is added.
            // With cards A, B, C and "B" stored, B is added second, so position 1 is selected.
            for (PaymentCard paymentCard : paymentCards) {
                paymentCardAdapter.add(new PaymentCardWrapper(paymentCard));
                if (currentPaymentCardId != null && currentPaymentCardId.equals(paymentCard.getName())) {
                    paymentCardSpinner.setSelection(paymentCardAdapter.getCount() - 1);
                    setSelection.set(true);
                }
            }
            paymentCardAdapter.notifyDataSetChanged();
        }
    }

    private void fillInAdapterWithDefaultValues() {
        // The hint row carries a null card. Both the selection listener and confirmAddToBalance
        // treat that as "no card chosen".
        paymentCardAdapter.add(new PaymentCardWrapper(getString(R.string.add_to_balance_select_hint)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_to_balance:
                confirmAddToBalance();
                break;
            case R.id.bt_manage_payment_cards:
                getFragmentHelper().getFragmentHolder().showModalFragment(PaymentCardsFragment.class);
                break;
        }
    }

    private void confirmAddToBalance() {
        // Any non-empty text passes this check, including "0".
        final String balanceDeltaValue = balanceDeltaEdit.getText().toString();
        if (TextUtils.isEmpty(balanceDeltaValue)) {
            ErrorProcessingHelper.getInstance().showUserError(
                getString(R.string.add_to_balance_enter_value_hint),
                LOG_TAG
            );
            return;
        }
        // Returns null when the adapter has no rows, for example after an empty card list.
        final PaymentCardWrapper paymentCardWrapper = (PaymentCardWrapper) paymentCardSpinner.getSelectedItem();
        if (paymentCardWrapper == null || paymentCardWrapper.paymentCard == null) {
            ErrorProcessingHelper.getInstance().showUserError(
                getString(R.string.add_to_balance_select_card_hint),
                LOG_TAG
            );
            return;
        }
        // Fills the confirmation template with the typed amount, for example "100".
        final String dialogMessage = DataPopulator.populateTemplate(
            getString(R.string.add_to_balance_confirmation),
            Collections.singletonList(balanceDeltaValue)
        );
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.common_dialog_confirmation)
            .setMessage(dialogMessage)
            .setPositiveButton(
                R.string.common_dialog_ok,
                (dialog, which) -> addToBalance(balanceDeltaValue, paymentCardWrapper.paymentCard)
            )
            .setNegativeButton(R.string.common_dialog_cancel, null)
            .show();
    }

    private void addToBalance(String amount, PaymentCard paymentCard) {
        final String regionPhoneCode = Model.getInstance().getPhoneCountryCode();
        // The string is compared as "90".equals(...), so a null country code safely takes the
        // server path.
        if ("90".equals(regionPhoneCode)) {
            processDirectPurchase(amount, paymentCard);
        } else {
            processServerPurchase(amount, paymentCard);
        }
    }

    // Used for all the regions except Turkey (phone country code 90), the payment
    // is done on the server side
    private void processServerPurchase(String amount, PaymentCard paymentCard) {
        // The progress dialog stays up until the completable completes, fails or times out.
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
        final OutputRequest addToBalanceRequest = new OutputRequest("addToBalance");
        addToBalanceRequest.getParams().setAmount(amount);
        // The server gets the card's external id, not the name used for preference matching.
        addToBalanceRequest.getParams().setCardId(paymentCard.getExternalId());
        addToBalanceRequest.getParams().setPaymentAggregator(paymentCard.getPaymentAggregator());
        addToBalanceRequest.getParams().setFinancialPhoneAuthorizedToken(Model.getInstance().getFinancialPhoneAuthorizedToken());
        getFragmentHelper().getCompositeDisposable().add(
            ActivityCommunicationHelper.createServerRequestCompletable(addToBalanceRequest, getContext(), getActivity().getSupportFragmentManager())
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        getFragmentHelper().dismissProgressDialog();
                        getFragmentHelper().finishFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getFragmentHelper().dismissProgressDialog();
                        ErrorProcessingHelper.getInstance().showUserError(e.getMessage(), LOG_TAG);
                    }
                })
        );
    }

    @SuppressWarnings("ConstantConditions")
    private void processDirectPurchase(String amount, PaymentCard paymentCard) {
        // A new order number is generated for each confirmed attempt, built from the
        // payment-global prefix in the model.
        final String orderNumber = NumberHelper.generatePaymentGlobalId(Model.getInstance().getPaymentCardInfo().getPaymentGlobalPrefix());
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());   // Show dialog while the MasterPass payment is processed
        getFragmentHelper().getCompositeDisposable().add(
            MasterPassHelper.getInstance().makeOrderPayment(orderNumber, amount, paymentCard, getFragmentHelper().getFragmentHolder())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        getFragmentHelper().dismissProgressDialog();
                        ToastHelper.showToast(getActivity(), R.string.master_pass_make_payment_success, Toast.LENGTH_SHORT, true);
                        getFragmentHelper().finishFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getFragmentHelper().dismissProgressDialog();
                        ErrorProcessingHelper.getInstance().showUserError(e.getMessage(), LOG_TAG);
                    }
                })
        );

    }

    // ---------------------------------------------- INNER CLASSES -----------------------------------------------
    private static class PaymentCardWrapper {
        private final PaymentCard paymentCard;
        private final String title;

        /**
         * Hint row: it has a title and no card.
         */
        private PaymentCardWrapper(String title) {
            paymentCard = null;
            this.title = title;
        }

        /**
         * Card row: the title comes from PaymentHelper.formatCardFullTitle.
         */
        private PaymentCardWrapper(PaymentCard paymentCard) {
            this.paymentCard = paymentCard;
            title = PaymentHelper.formatCardFullTitle(paymentCard);
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
