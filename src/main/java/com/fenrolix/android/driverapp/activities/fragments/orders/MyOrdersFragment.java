/*
 * Order list whose tap opens the order detail dialog with mode 3 and which writes its tag into the
 * layout's testTV text. The host fragment uses the same LOG_TAG as the fragment-manager tag.
 */
package com.fenrolix.android.driverapp.activities.fragments.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.DialogHelper;

public class MyOrdersFragment extends BaseOrdersFragment {
    public static final String LOG_TAG = "MyOrdersFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The overridden onCreateView is declared @Nullable, so the view is checked before testTV
        // is looked up.
        if (v != null) {
            TextView textView = v.findViewById(R.id.testTV);
            textView.setText(LOG_TAG);
        }
        return v;
    }

    @Override
    public void performOAItemClick(Order oaItem) {
        // The sibling lists pass 1 and 2 to the same dialog helper, so the value tells the dialog
        // which list the order came from.
        DialogHelper.showOrderDetailDialog(oaItem, 3, getParentFragmentManager());
    }
}
