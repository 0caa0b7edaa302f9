/*
 * Lists the entries of the model's balance history in a ListView. Each row shows an entry's date,
 * delta and comment. BalanceHistoryAdapter caches the three text views of each row in a ViewHolder
 * kept in the row's tag, so recycled rows do not look them up again.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.model.BalanceHistoryEntry;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.Model;

import java.util.List;

public class BalanceHistoryFragment extends AppCompatModalFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.balance_history_fragment, container, false);
        final Model model = Model.getInstance();
        final BalanceInfo balanceInfo = model.getBalanceInfo();
        final ListView balanceHistory = rootView.findViewById(R.id.lv_balance_history);
        // The list is read once, when the view is created.
        balanceHistory.setAdapter(new BalanceHistoryAdapter(getContext(), balanceInfo.getHistory()));
        return rootView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.balance_history_fragment_title);
    }

    static private class BalanceHistoryAdapter extends ArrayAdapter<BalanceHistoryEntry> {
        private final LayoutInflater layoutInflater;

        BalanceHistoryAdapter(Context context, List<BalanceHistoryEntry> entries) {
            // A resource id of 0 is enough because getView is overridden and never inflates the
            // default resource.
            super(context, 0, entries);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflating with a null parent means the row root's XML layout parameters are not
                // applied.
                convertView = layoutInflater.inflate(R.layout.balance_history_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.dateView = convertView.findViewById(R.id.tv_balance_history_date);
                viewHolder.deltaView = convertView.findViewById(R.id.tv_balance_history_delta);
                viewHolder.commentView = convertView.findViewById(R.id.tv_balance_history_comment);
                // Stores the holder so the else branch can reuse the cached views when the row is
                // recycled.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final BalanceHistoryEntry historyEntry = getItem(position);
            // Date, delta and comment are set as they come from the entry, with no formatting.
            viewHolder.dateView.setText(historyEntry.getDate());
            viewHolder.deltaView.setText(historyEntry.getDelta());
            viewHolder.commentView.setText(historyEntry.getComment());
            return convertView;
        }

        /**
         * Caches one row's three text views. Instances exist only as view tags.
         */
        private static class ViewHolder {
            private TextView dateView;
            private TextView deltaView;
            private TextView commentView;
        }
    }
}
