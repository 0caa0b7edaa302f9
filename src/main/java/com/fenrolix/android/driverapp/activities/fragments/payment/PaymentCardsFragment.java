/*
 * Lists the driver's saved payment cards and lets them add or delete one, through whichever of the
 * two payment aggregators PaymentHelper reports as enabled. The cards are refreshed each time the
 * fragment resumes or becomes visible again. For MasterPass, cards are synced from the provider
 * first. For WayForPay, cards are fetched from the server only after a registration was opened,
 * and otherwise come from locally held data. Long-pressing a row selects that card and reveals the
 * row's delete button. The adapter, the click listener and the delete flow share cardToDelete and
 * deleteCardButton, which are always set and cleared together.
 */
package com.fenrolix.android.driverapp.activities.fragments.payment;

import android.content.Context;
import android.os.Bundle;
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
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.model.PaymentCardInfo;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.fenrolix.android.driverapp.util.MasterPassHelper;
import com.fenrolix.android.driverapp.util.PaymentHelper;

import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentCardsFragment extends AppCompatModalFragment {

    private static final String LOG_TAG = "PaymentCardsFragment";
    /**
     * Created in onCreateView and shared with the click listener, so every refill and selection
     * works on the same list.
     */
    private PaymentCardAdapter paymentCardAdapter;
    private Button deleteCardButton;
    /**
     * The long-pressed card. It is non-null only while deleteCardButton is visible, and
     * deleteSelectedCard relies on that.
     */
    private PaymentCard cardToDelete;
    /**
     * Set only when the WayForPay registration screen is opened, and read and cleared by the next
     * reload. This way, returning from that screen fetches the cards from the server, while every
     * other refresh reuses the local list.
     */
    private volatile boolean forceReload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.payment_cards_fragment, container, false);
        final ListView paymentCardListView = rootView.findViewById(R.id.lv_payment_cards);

        // The adapter starts empty and is filled asynchronously by actualizePaymentCards from
        // onResume.
        paymentCardAdapter = new PaymentCardAdapter(getContext(), new ArrayList<>());
        paymentCardListView.setAdapter(paymentCardAdapter);
        final PaymentCardListClickListener paymentCardListClickListener
                = new PaymentCardListClickListener(paymentCardAdapter);
        paymentCardListView.setOnItemLongClickListener(paymentCardListClickListener);
        paymentCardListView.setOnItemClickListener(paymentCardListClickListener);

        final View registerCardButtonView = rootView.findViewById(R.id.bt_register_card);
        registerCardButtonView.setOnClickListener(v -> {
            registerCard();
        });
        return rootView;
    }

    /**
     * If neither aggregator is enabled, the button does nothing.
     */
    private void registerCard() {
        if (PaymentHelper.isMasterPassEnabled()) {
            getFragmentHelper().getFragmentHolder().showModalFragment(RegisterMasterPassCardFragment.class);
        } else if (PaymentHelper.isWayForPayEnabled()) {
            // Set before the registration screen opens, so the onHiddenChanged or onResume
            // triggered on return sees it and reloads from the server.
            forceReload = true;
            getFragmentHelper().getFragmentHolder().showModalFragment(RegisterWfpPaymentCardFragment.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        actualizePaymentCards();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            actualizePaymentCards();
        }
    }

    /**
     * The single entry point for refreshing the list, used on resume, on becoming visible, and
     * after a successful delete. MasterPass takes priority when both aggregators report enabled.
     */
    private void actualizePaymentCards() {
        if (PaymentHelper.isMasterPassEnabled()) {
            syncMasterPassPaymentCards();
        } else if (PaymentHelper.isWayForPayEnabled()) {
            reloadPaymentCards();
        }
    }

    private void reloadPaymentCards() {
        // The flag is cleared before the request starts, so a failed request is not retried on the
        // next refresh. That refresh just shows local data.
        if (forceReload) {
            forceReload = false;
            getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());

            getFragmentHelper().getCompositeDisposable().add(
                    ActionHelper.requestGetPaymentCardsRx((FragmentHolder) getActivity()).subscribeWith(
                            new DisposableSingleObserver<PaymentCardInfo>() {
                                @Override
                                public void onSuccess(PaymentCardInfo paymentCardInfo) {
                                    getFragmentHelper().dismissProgressDialog();
                                    fillPaymentCardsData();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getFragmentHelper().dismissProgressDialog();
                                    ErrorProcessingHelper.getInstance().processError(e,
                                            ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
                                }
                            }
                    )
            );
        } else {
            fillPaymentCardsData();
        }
    }

    private void syncMasterPassPaymentCards() {
        // Cleared up front so stale rows are not shown while the sync runs.
        paymentCardAdapter.clear();
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());

        getFragmentHelper().getCompositeDisposable().add(
                ActionHelper.syncMasterPassPaymentCards((FragmentHolder) getActivity()).subscribeWith(
                        new DisposableSingleObserver<MasterPassHelper.MasterPassStatus>() {
                            @Override
                            public void onSuccess(MasterPassHelper.MasterPassStatus masterPassStatus) {
                                getFragmentHelper().dismissProgressDialog();
                                fillPaymentCardsData();
                            }

                            @Override
                            public void onError(Throwable e) {
                                getFragmentHelper().dismissProgressDialog();
                                fillPaymentCardsData();
                                ErrorProcessingHelper.getInstance().processError(e,
                                        ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
                            }
                        }
                )
        );
    }

    /**
     * Rebuilds the adapter from PaymentHelper's card list. This list also supplies the names that
     * getView compares against cardToDelete.
     */
    private void fillPaymentCardsData() {
        // Async callbacks can arrive after the fragment is detached. In that case the adapter is
        // left untouched.
        if (getActivity() == null) {
            return;
        }
        List<PaymentCard> paymentCards = PaymentHelper.getPaymentCardsSafely(true);
        paymentCardAdapter.clear();
        // With an empty list, the adapter is only cleared and the loop and explicit notify are
        // skipped.
        if (!paymentCards.isEmpty()) {
            for (PaymentCard paymentCard : paymentCards) {
                paymentCardAdapter.add(paymentCard);
            }
            paymentCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires cardToDelete to be non-null. The caller onClick runs this before deselect clears
     * it, and each delete method receives the card as a parameter, so clearing the selection
     * afterwards does not affect the request in flight.
     */
    private void deleteSelectedCard() {
        switch (cardToDelete.getPaymentAggregator()) {
            case MASTER_PASS:
                deleteMasterPassCard(cardToDelete);
                break;
            case WAY_FOR_PAY:
                deleteWfpCard(cardToDelete);
                break;
            // A card from any other aggregator is only logged. No request is made and no message
            // is shown.
            default:
                ErrorProcessingHelper.getInstance().processErrorSilently(
                        "Unsupported payment aggregator in " + cardToDelete, null, LOG_TAG
                );
        }
    }

    private void deleteMasterPassCard(PaymentCard card) {
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());

        getFragmentHelper().getCompositeDisposable().add(
                MasterPassHelper.getInstance()
                        .deleteCard(card, getFragmentHelper().getFragmentHolder())
                        .subscribeWith(
                                new DisposableCompletableObserver() {
                                    @Override
                                    public void onComplete() {
                                        getFragmentHelper().dismissProgressDialog();
                                        // A successful delete refreshes the list the normal way.
                                        // For MasterPass this re-syncs. For WayForPay, forceReload
                                        // is normally false, so the rows come from the local card
                                        // list rather than a new fetch.
                                        actualizePaymentCards();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        getFragmentHelper().dismissProgressDialog();
                                        ErrorProcessingHelper.getInstance().processError(e,
                                                ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
                                    }
                                }
                        )
        );

    }

    /**
     * Sends the card as a one-element list to the bulk delete request.
     */
    private void deleteWfpCard(PaymentCard card) {
        getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());

        getFragmentHelper().getCompositeDisposable().add(
                ActionHelper.requestDeletePaymentCardsRx(Collections.singletonList(card),
                        getFragmentHelper().getFragmentHolder())
                        .subscribeWith(
                                new DisposableSingleObserver<PaymentCardInfo>() {
                                    @Override
                                    public void onSuccess(PaymentCardInfo paymentCardInfo) {
                                        getFragmentHelper().dismissProgressDialog();
                                        actualizePaymentCards();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        getFragmentHelper().dismissProgressDialog();
                                        ErrorProcessingHelper.getInstance().processError(e,
                                                ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, false);
                                    }
                                }
                        )
        );
    }

    @Override
    public String getTitle() {
        return getString(R.string.payment_cards_fragment_title);
    }


    /**
     * Renders each card's title and name. It also drops the selection when a recycled row no
     * longer shows the selected card.
     */
    private class PaymentCardAdapter extends ArrayAdapter<PaymentCard> {

        private final LayoutInflater layoutInflater;

        PaymentCardAdapter(Context context, List<PaymentCard> paymentCards) {
            super(context, 0, paymentCards);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets a ViewHolder cached in its tag, and a recycled row reuses it, so the
            // findViewById lookups for the text views run once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.payment_cards_list_item, null);
                holder.titleView = convertView.findViewById(R.id.tv_payment_card_title);
                holder.subtitleView = convertView.findViewById(R.id.tv_payment_card_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PaymentCard item = getItem(position);
            // The delete button is looked up on every call, because it must be compared with the
            // selected button, which is tied to one row view.
            final View deleteButton = convertView.findViewById(R.id.bt_delete_payment_card);
            // A reload makes new card objects; the name is what identifies a card.
            if (deleteButton == deleteCardButton && !TextUtils.equals(item.getName(), cardToDelete.getName())) {
                deleteButton.setVisibility(View.GONE);
                deleteCardButton = null;
                cardToDelete = null;
            }

            holder.titleView.setText(item.getTitle());
            holder.subtitleView.setText(item.getName());

            return convertView;
        }

        private class ViewHolder {
            private TextView titleView;
            private TextView subtitleView;
        }
    }

    /**
     * One instance handles item clicks, long clicks and the delete button's click. It mutates the
     * fragment's selection fields directly.
     */
    private class PaymentCardListClickListener implements
            AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
        private final PaymentCardAdapter paymentCardAdapter;

        PaymentCardListClickListener(PaymentCardAdapter paymentCardAdapter) {
            this.paymentCardAdapter = paymentCardAdapter;
        }

        /**
         * A plain tap anywhere in the list cancels any pending deletion.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            deselect();
        }

        /**
         * Any previous selection is cleared first, so at most one delete button is visible at a
         * time. Returning true consumes the long press, so no item click follows it.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            deselect();
            cardToDelete = paymentCardAdapter.getItem(i);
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

        /**
         * The delete button of the selected row is the only view this listener is attached to as
         * an OnClickListener. The id check guards that.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.bt_delete_payment_card) {
                deleteSelectedCard();
                deselect();
            }
        }
    }


}
