package com.fenrolix.android.driverapp.activities.fragments.orders;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrolix.android.driverapp.model.ArrivalData;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.DialogHelper;

import java.util.Comparator;

/**
 * The on-air orders tab, with rows sorted by arrival distance. A click opens the detail dialog
 * with 1.
 */
public class OrdersOnAirFragment extends BaseOrdersFragment {
    public static final String LOG_TAG = "OrdersOnAirFragment";
    
    private Bundle savedState = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A missing entry, a null distance or an unparsable distance all give Double.MAX_VALUE. The
     * order id is boxed to Long for the map lookup.
     */
    private Double getArrivalDistance(long orderId) {
        ArrivalData arrivalData = (ArrivalData) Model.getInstance().getArrivalDataByOrderIds().get(orderId);
        if (arrivalData != null && arrivalData.getDistance() != null) {
            try {
                return Double.parseDouble(arrivalData.getDistance());
            } catch (RuntimeException e) {
                // unparsable distance is treated as unknown
            }
        }
        return Double.MAX_VALUE;
    }

    @Override
    public void performOAItemClick(Order oaItem) {
        DialogHelper.showOrderDetailDialog(oaItem, 1, getParentFragmentManager());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // This reuses the bundle captured in onDestroyView when there is one. Both paths store the
        // same content.
        outState.putBundle(Arg.ORDER_ON_AIR_SAVED_BUNDLE.name(), savedState != null ? savedState : saveState());
    }

    private Bundle saveState(){
        Bundle bundle = new Bundle();
        bundle.putCharSequence(Arg.ORDER_ON_AIR_SAVED_BUNDLE_DATA.name(), "SAVED INSTANCE USED");
        return bundle;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        savedState = saveState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Comparator<Order> getOrderComparator() {
        // This compares o1 to o2, so rows go by ascending distance. Distances 3.0 and 1.5 put the
        // 1.5 order first. An unknown distance (MAX_VALUE) comes after every known one. Distances
        // are looked up on each compare, so the current model data is used.
        return (o1, o2) -> getArrivalDistance(o1.getId()).compareTo(getArrivalDistance(o2.getId()));
    }

}
