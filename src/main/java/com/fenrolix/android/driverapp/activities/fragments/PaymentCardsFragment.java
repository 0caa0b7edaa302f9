/*
 * Lists the driver's payment cards, lets a long-press on a row reveal that row's delete button,
 * and deletes the chosen card before reloading the list. reloadPaymentCards runs on every resume
 * and whenever the fragment is shown again. It clears the adapter, cancels any earlier sync and
 * streams cards from MasterPassHelper into the adapter on the main thread, with a progress dialog
 * until completion or error. Selection lives in cardToDelete and deleteCardButton. A long-press
 * sets both, and a tap or a successful deletion clears both. getView also clears them when the row
 * holding the visible button has been recycled for a different card.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.FragmentHolder;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.MasterPassHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with payment cards list
 */
public class PaymentCardsFragment extends AppCompatModalFragment {
    private static final String LOG_TAG = "PaymentCardsFragment";

    private PaymentCardAdapter paymentCardAdapter;
    /**
     * Set together with deleteCardButton by a long-press and cleared together everywhere else.
     */
    private PaymentCard cardToDelete;
    private Button deleteCardButton;
    /**
     * Holds only the card sync so it can be cancelled on reload and in onDestroyView; deletions
     * are tracked by the helper's composite disposable instead.
     */
    private Disposable syncCardsDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.payment_cards_fragment, container, false);
        ListView paymentCardsList = root.findViewById(R.id.lv_payment_cards);
        // Starts from an empty growable list that reloadPaymentCards fills, since ArrayAdapter's
        // add and clear write into the list it was given.
        paymentCardAdapter = new PaymentCardAdapter(getContext(), new ArrayList<>());
        paymentCardsList.setAdapter(paymentCardAdapter);
        // One listener handles row taps, long-presses and the delete button's click, so all
        // selection changes go through its deselect logic.
        final PaymentCardListClickListener paymentCardListClickListener = new PaymentCardListClickListener(paymentCardAdapter);
        paymentCardsList.setOnItemLongClickListener(paymentCardListClickListener);
        paymentCardsList.setOnItemClickListener(paymentCardListClickListener);

        final View registerCardButton = root.findViewById(R.id.bt_register_card);
        registerCardButton.setOnClickListener((v) -> getFragmentHelper().getFragmentHolder().showModalFragment(RegisterMasterPassCardFragment.class));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadPaymentCards();
    }

    @Override
    public void onDestroyView() {
        // Stops card emissions from reaching the adapter after its list view is gone.
        if (syncCardsDisposable != null) {
            syncCardsDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again after being hidden, for example through a fragment show/hide transaction, so
        // the list is refreshed the same way as on resume.
        if (!hidden) {
            reloadPaymentCards();
        }
    }

    private void reloadPaymentCards() {
        // The progress dialog is dismissed only in onError or onComplete, so the sync must finish
        // one way or the other for it to close.
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
        paymentCardAdapter.clear();
        // Disposing the earlier sync first keeps two streams from adding cards into the same
        // adapter.
        if (syncCardsDisposable != null) {
            syncCardsDisposable.dispose();
        }
        syncCardsDisposable = MasterPassHelper.<FragmentHolder>getInstance()
                .createSyncCardsObservable((FragmentHolder) getActivity())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<PaymentCard>() {
            @Override
            public void onNext(PaymentCard paymentCard) {
                paymentCardAdapter.add(paymentCard);
            }

            @Override
            public void onError(Throwable e) {
                getFragmentHelper().dismissProgressDialog();
                ErrorProcessingHelper.getInstance()
                        .processError(e, ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
            }

            @Override
            public void onComplete() {
                paymentCardAdapter.notifyDataSetChanged();
                getFragmentHelper().dismissProgressDialog();
            }
        });
    }

    private void deleteSelectedCard() {
        // Assumes a card is selected; the delete button gets its click listener only after a
        // long-press sets cardToDelete. Unsupported aggregators are only logged, and the selection
        // stays in place.
        switch (cardToDelete.getPaymentAggregator()) {
            case MASTER_PASS:
                deleteMasterPassCard(cardToDelete);
                break;
            default:
                ErrorProcessingHelper.getInstance().processErrorSilently("Unsupported payment aggregator in " + cardToDelete,
                        null, LOG_TAG);
                break;
        }
    }

    private void deleteMasterPassCard(PaymentCard paymentCard) {
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
        // Added to the helper's composite disposable rather than syncCardsDisposable, so the
        // reload that follows does not cancel the delete.
        getFragmentHelper().getCompositeDisposable().add(
                MasterPassHelper.<FragmentHolder>getInstance()
                        .createDeleteCardCompletable(paymentCard, (FragmentHolder) getActivity())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                getFragmentHelper().dismissProgressDialog();
                                // The selection is cleared before reloading, so getView never
                                // compares rows against the deleted card.
                                if (deleteCardButton != null) {
                                    deleteCardButton.setVisibility(View.GONE);
                                    deleteCardButton = null;
                                }
                                cardToDelete = null;
                                reloadPaymentCards();
                            }

                            @Override
                            public void onError(Throwable e) {
                                getFragmentHelper().dismissProgressDialog();
                                ErrorProcessingHelper.getInstance()
                                        .processError(e, ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
                            }
                        })
        );
    }

    @Override
    public String getTitle() {
        return getString(R.string.payment_cards_fragment_title);
    }

    private class PaymentCardAdapter extends ArrayAdapter<PaymentCard> {

        private final LayoutInflater layoutInflater;

        PaymentCardAdapter(Context context, @NonNull List<PaymentCard> objects) {
            super(context, 0, objects);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // The holder caches the two text lookups; the delete button is looked up on every
                // call because it is compared against the selected button.
                convertView = layoutInflater.inflate(R.layout.payment_cards_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.tv_payment_card_title);
                viewHolder.subtitleView = convertView.findViewById(R.id.tv_payment_card_subtitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PaymentCard paymentCard = getItem(position);
            viewHolder.titleView.setText(paymentCard.getTitle());
            viewHolder.subtitleView.setText(paymentCard.getName());
            Button rowDeleteButton = convertView.findViewById(R.id.bt_delete_payment_card);
            // A reload makes new card objects; the name is what identifies a card.
            if (rowDeleteButton == deleteCardButton && !TextUtils.equals(paymentCard.getName(), cardToDelete.getName())) {
                rowDeleteButton.setVisibility(View.GONE);
                deleteCardButton = null;
                cardToDelete = null;
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView titleView;
            private TextView subtitleView;
        }
    }

    private class PaymentCardListClickListener implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
        private final PaymentCardAdapter paymentCardAdapter;

        PaymentCardListClickListener(PaymentCardAdapter paymentCardAdapter) {
            this.paymentCardAdapter = paymentCardAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            deselect();
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides any button revealed on an earlier row so that only one row shows a delete
            // button at a time.
            deselect();
            cardToDelete = paymentCardAdapter.getItem(position);
            deleteCardButton = view.findViewById(R.id.bt_delete_payment_card);
            deleteCardButton.setVisibility(View.VISIBLE);
            deleteCardButton.setOnClickListener(this);

            return true;
        }

        private void deselect() {
            if (deleteCardButton != null) {
                deleteCardButton.setVisibility(View.GONE);
                deleteCardButton = null;
            }
            cardToDelete = null;
        }

        @Override
        public void onClick(View v) {
            // Only the delete button's id starts a deletion; clicks from any other view are
            // ignored.
            switch (v.getId()) {
                case R.id.bt_delete_payment_card:
                    deleteSelectedCard();
                    break;
            }
        }
    }
}
