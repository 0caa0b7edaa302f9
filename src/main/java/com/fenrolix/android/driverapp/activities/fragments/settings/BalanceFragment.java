/*
 * Shows the driver's balance figures from the model's BalanceInfo and links to the balance
 * history, top-up and withdrawal screens. Creating the view sends a balance-info request and shows
 * a progress dialog. filBalanceData later dismisses that dialog and writes the figures into the
 * text views. Top-up is gated on the financial phone: it opens AddToBalanceFragment only when the
 * phone is non-empty and validated; otherwise it opens FinancialPhoneFragment.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.activities.fragments.payment.FinancialPhoneFragment;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DialogHelper;
import com.fenrolix.android.driverapp.util.PaymentHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;

public class BalanceFragment extends AppCompatModalFragment {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "BalanceFragment";
    private TextView balance;
    private TextView minimalPermittedBalance;
    private TextView etaximoOrderComission;
    private TextView dsOrderComission;
    private View addToBalanceLayout;
    /**
     * Shown from view creation until filBalanceData or onDestroyView dismisses it.
     */
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.balance_fragment, container, false);
        balance = rootView.findViewById(R.id.tv_balance);
        minimalPermittedBalance = rootView.findViewById(R.id.tv_minimal_permitted_balance);
        dsOrderComission = rootView.findViewById(R.id.tv_ds_order_commission);
        etaximoOrderComission = rootView.findViewById(R.id.tv_etaximo_order_commission);
        addToBalanceLayout = rootView.findViewById(R.id.lt_add_to_balance);

        final Button balanceHistoryButton = rootView.findViewById(R.id.bt_balance_history);
        balanceHistoryButton.setOnClickListener(v ->
            getFragmentHelper().getFragmentHolder().showModalFragment(BalanceHistoryFragment.class)
        );
        final Button addToBalanceButton = rootView.findViewById(R.id.bt_add_to_balance);
        addToBalanceButton.setOnClickListener(v -> requestAddToBalance());
        final Button withdrawalRequestsButton = rootView.findViewById(R.id.bt_withdrawal_requests);
        if (PaymentHelper.isWayForPayEnabled()) {
            withdrawalRequestsButton.setVisibility(View.VISIBLE);
            withdrawalRequestsButton.setOnClickListener(v -> requestWithdrawals());
        } else {
            // Withdrawals are only available with WayForPay
            withdrawalRequestsButton.setVisibility(View.GONE);
        }
        // The request result is not read here. The figures are written later by filBalanceData
        // from Model.getInstance().getBalanceInfo().
        ActionHelper.requestBalanceInfo(getContext(), getFragmentManager());
        progressDialog = new ProgressDialog(getContext());
        // Cancelling the dialog, for example with back, warns that the balance was not updated,
        // and the views keep their layout defaults.
        progressDialog.setOnCancelListener((dialog) ->
            DialogHelper.showWarningDialog(getString(R.string.balance_info_warning_not_updated), getFragmentManager())
        );
        progressDialog.show();
        return rootView;
    }

    // ---------------------------------------------- CALLBACKS -----------------------------------------------

    private void requestWithdrawals() {
        getFragmentHelper().getFragmentHolder().showModalFragment(WithdrawalRequestsFragment.class);
    }

    private void requestAddToBalance() {
        final Model model = Model.getInstance();
        // An empty phone is checked before the validation flag. Either failure shows its own toast
        // and then opens the phone screen through the activity cast to FragmentHolder.
        if (TextUtils.isEmpty(model.getFinancialPhone())) {
            ToastHelper.showToast(getActivity(), R.string.warning_financial_phone_is_empty, Toast.LENGTH_LONG, true);
            ((FragmentHolder) getActivity()).showModalFragment(FinancialPhoneFragment.class);
        } else if (!model.isFinancialPhoneValidated()) {
            ToastHelper.showToast(getActivity(), R.string.warning_financial_phone_not_confirmed, Toast.LENGTH_LONG, true);
            ((FragmentHolder) getActivity()).showModalFragment(FinancialPhoneFragment.class);
        } else {
            getFragmentHelper().getFragmentHolder().showModalFragment(AddToBalanceFragment.class);
        }
    }

    // ---------------------------------------------- METHODS -----------------------------------------------

    private void filBalanceData() {
        // Dismissing an already dismissed dialog has no effect, so this is harmless when the
        // dialog was cancelled earlier.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        final Model model = Model.getInstance();
        final BalanceInfo balanceInfo = model.getBalanceInfo();
        balance.setText(balanceInfo.getBalance());
        minimalPermittedBalance.setText(balanceInfo.getMinimalPermittedBalance());
        dsOrderComission.setText(balanceInfo.getDsOrderCommission());
        etaximoOrderComission.setText(balanceInfo.getEtaximoOrderCommission());
        // The top-up section is shown only when payment-card support is enabled in the model.
        if (model.isPaymentCardsSupportEnabled()) {
            addToBalanceLayout.setVisibility(View.VISIBLE);
        } else {
            addToBalanceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.balance_fragment_title);
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down so the dialog does not outlive it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // filBalanceData runs when hidden becomes true, which also dismisses the progress dialog.
        if (hidden) {
            filBalanceData();
        }
    }
}
