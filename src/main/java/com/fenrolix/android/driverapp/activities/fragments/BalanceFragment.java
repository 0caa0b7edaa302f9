/*
 * Shows the driver's balance, the minimal permitted balance and two order commissions from the
 * Model singleton, with buttons to open balance history or the top-up screen. Creating the view
 * sends a balance-info request and shows a cancelable progress dialog. filBalanceData later
 * dismisses that dialog and copies the Model values into the text views. The top-up button first
 * checks the financial phone: if it is missing or unconfirmed, a toast is shown and
 * FinancialPhoneFragment opens; otherwise AddToBalanceFragment opens.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.FragmentHolder;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.PaymentCardInfo;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DialogHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;

public class BalanceFragment extends AppCompatModalFragment implements View.OnClickListener {
	private static final String LOG_TAG = "BalanceFragment";
	
	private TextView balance;
	private TextView minimalPermittedBalance;
	private TextView dsOrderComission;
	private TextView etaximoOrderComission;
	private View addToBalanceLayout;
	
	private ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.balance_fragment, container, false);
		balance = (TextView) root.findViewById(R.id.tv_balance);
		minimalPermittedBalance = (TextView) root.findViewById(R.id.tv_minimal_permitted_balance);
		dsOrderComission = (TextView) root.findViewById(R.id.tv_ds_order_commission);
		etaximoOrderComission = (TextView) root.findViewById(R.id.tv_etaximo_order_commission);
		addToBalanceLayout = root.findViewById(R.id.lt_add_to_balance);
		
		Button balanceHistoryButton = (Button) root.findViewById(R.id.bt_balance_history);
		balanceHistoryButton.setOnClickListener(this);
		
		Button addToBalanceButton = (Button) root.findViewById(R.id.bt_add_to_balance);
		addToBalanceButton.setOnClickListener(this);
		
		// Sent every time the view is created; filBalanceData reads its values from Model, not
		// from this call.
		ActionHelper.requestBalanceInfo(getContext(), getFragmentManager());
		
		progressDialog = new ProgressDialog(getContext());
		// The cancel listener only shows a warning that the balance was not updated; it does
		// nothing to the request sent above.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DialogHelper.showWarningDialog(getString(R.string.balance_info_warning_not_updated), getFragmentManager());
			}
		});
		progressDialog.show();
		return root;
	}
	
	/**
	 * Dismisses the progress dialog first so any fill ends the wait, then sets the Model's strings
	 * on the text views as they are.
	 */
	private void filBalanceData() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		Model model = Model.getInstance();
		BalanceInfo balanceInfo = model.getBalanceInfo();
		PaymentCardInfo paymentCardInfo = model.getPaymentCardInfo();
		
		balance.setText(balanceInfo.getBalance());
		minimalPermittedBalance.setText(balanceInfo.getMinimalPermittedBalance());
		dsOrderComission.setText(balanceInfo.getDsOrderCommission());
		etaximoOrderComission.setText(balanceInfo.getEtaximoOrderCommission());
		
		// The top-up section is shown only when at least one payment aggregator is known; a null
		// or empty list hides it.
		if (paymentCardInfo.getPaymentAggregators() == null || paymentCardInfo.getPaymentAggregators().isEmpty()) {
			addToBalanceLayout.setVisibility(View.GONE);
		} else {
			addToBalanceLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.balance_fragment_title);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_balance_history:
				((FragmentHolder) getActivity()).showModalFragment(BalanceHistoryFragment.class);
				break;
			
			case R.id.bt_add_to_balance:
				// The financial phone must pass both checks before top-up: an empty phone is
				// caught first, then an unvalidated one; each failure shows a long toast and opens
				// FinancialPhoneFragment instead.
				Model model = Model.getInstance();
				if (TextUtils.isEmpty(model.getFinancialPhone())) {
					ToastHelper.showToast(getActivity(), R.string.warning_financial_phone_is_empty, Toast.LENGTH_LONG, true);
					((FragmentHolder) getActivity()).showModalFragment(FinancialPhoneFragment.class);
				} else if (!model.isFinancialPhoneValidated()) {
					ToastHelper.showToast(getActivity(), R.string.warning_financial_phone_not_confirmed, Toast.LENGTH_LONG, true);
					((FragmentHolder) getActivity()).showModalFragment(FinancialPhoneFragment.class);
				} else {
					((FragmentHolder) getActivity()).showModalFragment(AddToBalanceFragment.class);
				}
				break;
		}
	}
	
	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog from outliving the fragment's view.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// filBalanceData runs only when this fragment becomes hidden; showing it again does not
		// refill the fields.
		if (hidden) {
			filBalanceData();
		}
	}
}
