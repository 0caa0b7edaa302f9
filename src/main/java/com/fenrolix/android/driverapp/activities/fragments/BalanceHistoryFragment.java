/*
 * Shows the balance change history held by the Model singleton as a scrolling list. onCreateView
 * inflates the layout, reads the current BalanceInfo once and hands its history list to an inner
 * ArrayAdapter. The adapter draws each entry's date, delta and comment into a row and reuses rows
 * that scroll out of view. The history is read only when the view is built, and nothing in this
 * fragment refreshes it later.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.BalanceHistoryEntry;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.Model;

import java.util.List;

public class BalanceHistoryFragment extends AppCompatModalFragment {
    private static final String LOG_TAG = "BalanceHistoryFragment";

    public BalanceHistoryFragment() {

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.balance_history_fragment, container, false);
        // The model must already hold balance info at this point, because its history is read
        // without a null check.
        BalanceInfo balanceInfo = Model.getInstance().getBalanceInfo();
        ListView listView = (ListView) root.findViewById(R.id.lv_balance_history);
        listView.setAdapter(new BalanceHistoryAdapter(getContext(), balanceInfo.getHistory()));
        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.balance_history_fragment_title);
    }

    private class BalanceHistoryAdapter extends ArrayAdapter<BalanceHistoryEntry> {
        private final LayoutInflater layoutInflater;

        BalanceHistoryAdapter(Context context, List<BalanceHistoryEntry> objects) {
            // Resource id 0 is passed because getView is overridden and inflates its own row
            // layout, so the superclass never needs a layout of its own.
            super(context, 0, objects);
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // Rows are recycled. A new row is inflated, its three TextViews are looked up once and
            // stored in a ViewHolder through setTag. A reused convertView gets its holder back
            // from getTag, so findViewById is not repeated for every row.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.balance_history_list_item, null);
                h = new ViewHolder();
                h.dateView = (TextView) convertView.findViewById(R.id. tv_balance_history_date);
                h.deltaView = (TextView) convertView.findViewById(R.id.tv_balance_history_delta);
                h.commentView = (TextView) convertView.findViewById(R.id.tv_balance_history_comment);
                convertView.setTag(h);
            } else
                h = (ViewHolder) convertView.getTag();
            // Every field is rewritten on each call, because a recycled row still shows the values
            // of the entry it last displayed.
            BalanceHistoryEntry item = getItem(position);
            h.dateView.setText(item.getDate());
            h.deltaView.setText(item.getDelta());
            h.commentView.setText(item.getComment());
            return convertView;
        }

        /**
         * Holds one row's text views so they are looked up only once for each inflated row.
         */
        private class ViewHolder {
            private TextView dateView;
            private TextView deltaView;
            private TextView commentView;
        }
    }

}
