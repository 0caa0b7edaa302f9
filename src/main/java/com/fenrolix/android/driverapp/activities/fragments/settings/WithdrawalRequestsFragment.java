/*
 * Lists the driver's withdrawal history and opens the screen for creating a new request. The list
 * is filled from withdrawal info cached in the Model singleton. On resume, if nothing is cached,
 * the info is fetched through ActionHelper behind a progress dialog, and the returned history is
 * shown directly. Showing the fragment again after it was hidden rebuilds the list from the cache.
 * Each row shows status, date and amount with currency through an ArrayAdapter that reuses row
 * views with a view holder.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.WithdrawalHistoryEntry;
import com.fenrolix.android.driverapp.model.WithdrawalInfo;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.Collections;
import java.util.List;

public class WithdrawalRequestsFragment extends AppCompatModalFragment {

    private static final String LOG_TAG = "WithdrawalReqFragment";

    private ListView historyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.withdrawal_requests_fragment, container, false);
        historyList = root.findViewById(R.id.lv_withdrawal_history);
        // With no cached info this sets an empty list; onResume, which runs afterwards, then
        // decides whether to fetch.
        loadWithdrawalInfo();
        // add request button opens the withdrawal request creation screen
        FloatingActionButton addWithdrawalRequestButton = root.findViewById(R.id.bt_add_withdrawal_request);
        addWithdrawalRequestButton.setOnClickListener(v ->
                getFragmentHelper().getFragmentHolder().showModalFragment(CreateWithdrawalRequestFragment.class));
        return root;
    }

    private void loadWithdrawalInfo() {
        WithdrawalInfo withdrawalInfo = Model.getInstance().getWithdrawalInfo();
        // Null info becomes an empty list, so the adapter is never given null.
        List<WithdrawalHistoryEntry> historyEntries = withdrawalInfo != null ? withdrawalInfo.getHistory() : Collections.emptyList();
        loadWithdrawalInfo(historyEntries);
    }

    private void loadWithdrawalInfo(List<WithdrawalHistoryEntry> historyEntries) {
        // A new adapter replaces the previous one on each call, so the whole list is rebuilt
        // rather than updated in place.
        WithdrawalHistoryAdapter historyAdapter = new WithdrawalHistoryAdapter(getContext(), historyEntries);
        historyList.setAdapter(historyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fetch happens only when nothing is cached; otherwise the cache is shown again without
        // a request, so it is read both here and in onCreateView.
        if (Model.getInstance().getWithdrawalInfo() == null) {
            reloadWithdrawalInfo();
        } else {
            loadWithdrawalInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the Model cache without fetching, for example after the create request screen
        // closes.
        if (!hidden) {
            loadWithdrawalInfo();
        }
    }

    private void reloadWithdrawalInfo() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        getFragmentHelper().showProgressDialog(fragmentManager);
        // The subscription goes into the helper's composite disposable; on success the list is
        // built from the returned info, not from the Model.
        getFragmentHelper().getCompositeDisposable().add(
                ActionHelper.requestWithdrawalInfoRx(getFragmentHelper().getFragmentHolder())
                    .subscribeWith(new DisposableSingleObserver<WithdrawalInfo>() {
                        @Override
                        public void onSuccess(WithdrawalInfo withdrawalInfo) {
                            getFragmentHelper().dismissProgressDialog();
                            loadWithdrawalInfo(withdrawalInfo.getHistory());
                        }

                        @Override
                        public void onError(Throwable e) {
                            getFragmentHelper().dismissProgressDialog();
                            // Errors are reported briefly, and the list keeps whatever adapter was
                            // set before, often the empty one from onCreateView.
                            ErrorProcessingHelper.getInstance().processError(e,
                                    ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
                        }
                    })
        );
    }

    @Override
    public String getTitle() {
        return getString(R.string.withdrawal_requests_fragment_title);
    }

    private static class WithdrawalHistoryAdapter extends ArrayAdapter<WithdrawalHistoryEntry> {

        private final LayoutInflater layoutInflater;

        WithdrawalHistoryAdapter(Context context, List<WithdrawalHistoryEntry> historyEntries) {
            // Resource 0 is passed because getView inflates its own row layout and never uses the
            // adapter's default.
            super(context, 0, historyEntries);
            // one inflater is kept for all rows of the list
            layoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates the layout and caches its three views in a holder on the view's
            // tag; a recycled row reuses that holder and skips the findViewById lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.withdrawal_history_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.statusView = convertView.findViewById(R.id.tv_withdrawal_status);
                viewHolder.dateView = convertView.findViewById(R.id.tv_withdrawal_date);
                viewHolder.amountView = convertView.findViewById(R.id.tv_withdrawal_amount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            WithdrawalHistoryEntry historyEntry = getItem(position);
            viewHolder.statusView.setText(historyEntry.getStatus());
            viewHolder.dateView.setText(historyEntry.getDate());
            // Amount and currency are joined with one space through their string forms, so an
            // amount of 150 in USD shows as "150 USD".
            viewHolder.amountView.setText(String.format("%s %s", historyEntry.getAmount(), historyEntry.getCurrency()));
            return convertView;
        }

        /**
         * Per-row cache of the three text views, attached to the row view as its tag.
         */
        private static class ViewHolder {
            private TextView statusView,
                    dateView,
                    amountView;
        }
    }
}
