package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter over a list of items, each shown in a row of one layout through a view holder.
 * Like ArrayAdapter it works on the list it is given (not a copy), and keeps it sorted by
 * compare(); the default compare keeps the given order. Single items are updated with replace().
 *
 * @param <T>  item type
 * @param <VH> view holder type, kept in the row view's tag
 */
public abstract class MutableAdapter<T, VH> extends ArrayAdapter<T> implements Comparator<T> {

    private final int layoutResId;
    private final LayoutInflater layoutInflater;
    private final List<T> items;

    public MutableAdapter(Context context, @LayoutRes int layoutResId, List<T> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
        sortItems();
    }

    /**
     * Creates the view holder for a freshly inflated row.
     */
    protected abstract VH getNewViewHolder(View inflatedLayout);

    /**
     * Shows the item in the row's view holder.
     */
    protected abstract void fillViewHolder(VH viewHolder, T item, int position);

    /**
     * Order of the items; 0 for all (the default) keeps the order they came in.
     */
    @Override
    public int compare(T first, T second) {
        return 0;
    }

    /**
     * Puts the item in place of the equal one already listed (or adds it when there is none), then
     * sorts and refreshes the list.
     */
    public void replace(T item) {
        synchronized (items) {
            int index = items.indexOf(item);
            if (index >= 0) {
                items.set(index, item);
            } else {
                items.add(item);
            }
        }
        sortItems();
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        VH viewHolder;
        if (rowView == null) {
            rowView = layoutInflater.inflate(layoutResId, parent, false);
            viewHolder = getNewViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (VH) rowView.getTag();
        }
        fillViewHolder(viewHolder, getItem(position), position);
        return rowView;
    }

    private void sortItems() {
        // A list already in order is left untouched (it may be one that cannot be changed); the
        // sort is stable, so equal items keep their order.
        synchronized (items) {
            for (int i = 1; i < items.size(); i++) {
                if (compare(items.get(i - 1), items.get(i)) > 0) {
                    Collections.sort(items, this);
                    return;
                }
            }
        }
    }
}
