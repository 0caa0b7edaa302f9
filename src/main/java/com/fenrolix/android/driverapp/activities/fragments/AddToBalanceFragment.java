/*
 * Lets the user top up the balance: pick a synced payment card in a spinner, enter an amount,
 * confirm, and send an addToBalance request to the server. The chosen card's name is kept in
 * default SharedPreferences, written on each spinner selection and matched again whenever cards
 * are reloaded on resume or unhide. Row 0 of the spinner is always a placeholder with no card,
 * meaning nothing is selected. Each network call goes into the helper's composite disposable, is
 * observed on the main thread and is wrapped in a progress dialog.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.FragmentHolder;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.MasterPassHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also serves as the click listener for the add and manage-cards buttons wired in onCreateView.
 */
public class AddToBalanceFragment extends AppCompatModalFragment implements View.OnClickListener {
	private static final String LOG_TAG = "AddToBalanceFragment";
	
	/**
	 * Holds the placeholder at index 0, then cards in the order the sync observable emits them.
	 */
	private ArrayAdapter<PaymentCardWrapper> paymentCardAdapter;
	private Spinner paymentCardSpinner;
	private EditText balanceDeltaEdit;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.add_to_balance_fragment, container, false);
		paymentCardSpinner = (Spinner) root.findViewById(R.id.sp_payment_cards);
		
		// Backed by a mutable ArrayList so the later clear() and add() calls work; an adapter over
		// a plain array would reject them.
		paymentCardAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<PaymentCardWrapper>());
		fillInAdapterWithDefaultValues();
		
		paymentCardSpinner.setAdapter(paymentCardAdapter);
		paymentCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Picking the placeholder passes a null card, which clears the saved card.
				processPaymentCardSelected(paymentCardAdapter.getItem(position).paymentCard);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		balanceDeltaEdit = (EditText) root.findViewById(R.id.et_balance_delta_value);
		TextView dsPaymentCommission = (TextView) root.findViewById(R.id.tv_ds_payment_commission);
		dsPaymentCommission.setText(getString(R.string.balance_info_ds_payment_commission) + " " + Model.getInstance().getPaymentCardDsCommission() + "%");
		
		root.findViewById(R.id.bt_add_to_balance).setOnClickListener(this);
		root.findViewById(R.id.bt_manage_payment_cards).setOnClickListener(this);
		
		return root;
	}
	
	private void processPaymentCardSelected(PaymentCard paymentCard) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		// A null card writes null, which SharedPreferences.Editor treats like remove(), so later
		// reads fall back to the default null; apply() writes asynchronously.
		editor.putString("SETTINGS_PREFS_CURRENT_PAYMENT_CARD_ID", paymentCard == null ? null : paymentCard.getName());
		editor.apply();
	}
	
	/**
	 * Re-syncs cards on every resume, so returning from the card-management screen rebuilds the
	 * list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		reloadPaymentCards();
	}
	
	/**
	 * Show/hide transactions don't trigger onResume, so becoming visible again also reloads.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			reloadPaymentCards();
		}
	}
	
	/**
	 * Resets the spinner to the placeholder alone, then appends each card streamed by
	 * MasterPassHelper and reselects the one matching the saved name; the progress dialog shown
	 * here is dismissed on both completion and error.
	 */
	private void reloadPaymentCards() {
		getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
		
		paymentCardAdapter.clear();
		fillInAdapterWithDefaultValues();
		paymentCardSpinner.setSelection(0);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		// Read once before syncing, so selection writes made during the reload don't change which
		// name is matched.
		final String currentCardName = prefs.getString("SETTINGS_PREFS_CURRENT_PAYMENT_CARD_ID", null);
		// A mutable flag the anonymous observer can set; all callbacks run on the main thread.
		final AtomicBoolean cardFound = new AtomicBoolean(false);
		
		getFragmentHelper().getCompositeDisposable().add(MasterPassHelper.getInstance().createSyncCardsObservable((FragmentHolder) getActivity())
				.observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PaymentCard>() {
					@Override
					public void onNext(PaymentCard paymentCard) {
						paymentCardAdapter.add(new PaymentCardWrapper(paymentCard));
						// Example: saved name "X" arrives as the third card, so the adapter holds
						// the placeholder plus 3 cards and count - 1 = 3 selects it.
						if (currentCardName != null && currentCardName.equals(paymentCard.getName())) {
							paymentCardSpinner.setSelection(paymentCardAdapter.getCount() - 1);
							cardFound.set(true);
						}
					}
					
					@Override
					public void onError(Throwable e) {
						// On failure the adapter keeps the placeholder plus any cards emitted
						// before the error, and the saved card is left as it was.
						getFragmentHelper().dismissProgressDialog();
						ErrorProcessingHelper.getInstance().processError(e, ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
					}
					
					@Override
					public void onComplete() {
						paymentCardAdapter.notifyDataSetChanged();
						// No emitted card matched the saved name, so the stored choice is cleared
						// instead of pointing at a card that is no longer listed.
						if (!cardFound.get()) {
							processPaymentCardSelected(null);
						}
						getFragmentHelper().dismissProgressDialog();
					}
				}));
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.add_to_balance_fragment_title);
	}
	
	/**
	 * The placeholder wraps no card; confirmAddToBalance relies on paymentCard == null to reject
	 * it.
	 */
	private void fillInAdapterWithDefaultValues() {
		paymentCardAdapter.add(new PaymentCardWrapper("Select payment card"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_manage_payment_cards:
				getFragmentHelper().getFragmentHolder().showModalFragment(PaymentCardsFragment.class);
				break;
			
			case R.id.bt_add_to_balance:
				confirmAddToBalance();
				break;
		}
	}
	
	/**
	 * Checks the input before asking: an empty amount or the placeholder row shows an error.
	 * Otherwise a confirmation dialog shows the amount substituted into the template, and only its
	 * OK button calls addToBalance. The amount text is not parsed here.
	 */
	private void confirmAddToBalance() {
		String balanceDelta = balanceDeltaEdit.getText().toString();
		if (TextUtils.isEmpty(balanceDelta)) {
			ErrorProcessingHelper.getInstance().showUserError("Please enter value", LOG_TAG);
		} else {
			// getSelectedItem returns null when the spinner has no selection, so both null cases
			// count as no card chosen.
			PaymentCardWrapper cardWrapper = (PaymentCardWrapper) paymentCardSpinner.getSelectedItem();
			if (cardWrapper == null || cardWrapper.paymentCard == null) {
				ErrorProcessingHelper.getInstance().showUserError("Please select the payment card", LOG_TAG);
			} else {
				String message = DataPopulator.populateTemplate(getString(R.string.add_to_balance_confirmation), Collections.singletonList(balanceDelta));
				new AlertDialog.Builder(getActivity()).setTitle(R.string.common_dialog_confirmation).setMessage(message).setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addToBalance();
					}
				}).setNegativeButton(R.string.common_dialog_cancel, null).show();
			}
		}
	}
	
	/**
	 * Reads the amount and card again when OK is tapped, so the request carries whatever the field
	 * and spinner hold at that moment.
	 */
	private void addToBalance() {
		String balanceDelta = balanceDeltaEdit.getText().toString();
		PaymentCardWrapper cardWrapper = (PaymentCardWrapper) paymentCardSpinner.getSelectedItem();
		getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
		OutputRequest request = new OutputRequest("addToBalance");
		request.getParams().setAmount(balanceDelta);
		request.getParams().setCardId(cardWrapper.paymentCard.getExternalId());
		request.getParams().setPaymentAggregator(cardWrapper.paymentCard.getPaymentAggregator());
		request.getParams().setFinancialPhoneAuthorizedToken(Model.getInstance().getFinancialPhoneAuthorizedToken());
		// Fails with a timeout if the server call hasn't completed within 30 seconds; success
		// dismisses progress and closes this fragment, failure shows the exception message and
		// keeps the screen open.
		getFragmentHelper().getCompositeDisposable().add(ActivityCommunicationHelper.createServerRequestCompletable(request, getContext(), getActivity().getSupportFragmentManager())
				.timeout(30, TimeUnit.SECONDS, Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableCompletableObserver() {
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
				}));
	}
	
	/**
	 * Spinner row model: ArrayAdapter displays toString(), so the title is what the user sees, and
	 * paymentCard is null only for the placeholder.
	 */
	private static class PaymentCardWrapper {
		private final PaymentCard paymentCard;
		private final String title;
		
		private PaymentCardWrapper(PaymentCard paymentCard) {
			this.paymentCard = paymentCard;
			this.title = paymentCard.getTitle();
		}
		
		private PaymentCardWrapper(String title) {
			this.paymentCard = null;
			this.title = title;
		}
		
		@Override
		public String toString() {
			return title;
		}
	}
}
