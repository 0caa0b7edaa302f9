/*
 * Shows the order filters held by Model in a RecyclerView through OrderFiltersAdapter. From there
 * the user can add a filter, edit or delete one through a row menu, and turn one on or off with
 * the row switch. Add and edit open OrderFilterEditorFragment as a modal, and its CONFIRM callback
 * reloads the list. Delete, activate and deactivate each show a progress dialog, run an
 * ActionHelper Rx request and reload the adapter from Model when it ends. onResume also reloads
 * the list.
 */
package com.fenrolix.android.driverapp.activities.fragments.filters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.CallbackActionListener;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.adapters.OrderFiltersAdapter;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.OrderFilter;
import com.fenrolix.android.driverapp.model.OrderFilters;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.observers.DisposableSingleObserver;

public class OrderFiltersFragment extends AppCompatModalFragment {
  private static final String LOG_TAG = "OrderFiltersFragment";
  /**
   * This is created in onCreateView. indicateCurrentStatus and the add button use it, so they only
   * work after the view has been created.
   */
  private OrderFiltersAdapter orderFiltersAdapter;

  @Override
  public String getTitle() {
    return getString(R.string.order_filters_fragment_title);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.order_filters, container, false);
    RecyclerView filtersRecyclerView = rootView.findViewById(R.id.rv_order_filters);
    final FloatingActionButton addActionButton = rootView.findViewById(R.id.fb_add);
    // The add button opens the editor with a fresh, empty OrderFilter; the editor fills it in and
    // saves it.
    addActionButton.setOnClickListener(addView -> showFilterEditingFragment(orderFiltersAdapter.getItemCount() + 1,
         new OrderFilter()));

    filtersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    orderFiltersAdapter = new OrderFiltersAdapter(prepareOrderFilters());
    orderFiltersAdapter.setOnMenuTriggerClickListener(this::showFilterPopupMenu);
    orderFiltersAdapter.setOnItemActiveSwitchListener(this::changeFilterActive);
    filtersRecyclerView.setAdapter(orderFiltersAdapter);
    return rootView;
  }

  private OrderFilters prepareOrderFilters() {
    // An empty OrderFilters is used when Model has none, so the adapter always receives a non-null
    // value.
    return Model.getInstance().getOrderFilters() != null
        ? Model.getInstance().getOrderFilters()
        : new OrderFilters();
  }

  /**
   * Toggling a filter sends an activate or deactivate request. The list is reloaded when that
   * request ends, so a failed request restores the switch to the state held by Model.
   */
  private void changeFilterActive(int position, OrderFilter filter, boolean newActive) {
    if (newActive) {
      activateOrderFilter(filter);
    } else {
      deactivateOrderFilter(filter);
    }
  }

  /**
   * The listener returns true for the edit and delete items, which marks the click as handled. Any
   * other item returns false.
   */
  private void showFilterPopupMenu(View view, int position, OrderFilter filter) {
    final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
    popupMenu.inflate(R.menu.order_filter);
    popupMenu.setOnMenuItemClickListener((item) -> {
      final int id = item.getItemId();
      switch (id) {
        case R.id.menu_edit:
          showFilterEditingFragment(position, filter);
          return true;
        case R.id.menu_delete:
          showFilterDeletionDialog(position, filter);
          return true;
        default:
          return false;
      }
    });

    popupMenu.show();
  }

  private void showFilterEditingFragment(int position, OrderFilter filter) {
    // Only CONFIRM is registered, so a cancelled edit leaves the list as it was until the next
    // resume.
    CallbackActionListener filterEditionConfirmActionListener = new CallbackActionListener();
    filterEditionConfirmActionListener.addAction(CallbackActionListener.StandardAction.CONFIRM, (fragment) ->
        indicateCurrentStatus());

    Bundle args = new Bundle();
    // The editor reads this filter back from these arguments and writes the form values into it
    // before saving.
    args.putParcelable(Arg.ORDER_FILTER.name(), filter);
    ((FragmentHolder) getActivity()).showModalFragment(OrderFilterEditorFragment.class, args, filterEditionConfirmActionListener);
  }

  private void showFilterDeletionDialog(int position, OrderFilter filter) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.order_filters_delete_confirmation_dialog_title);
    builder.setMessage(R.string.order_filters_delete_confirmation_dialog_text);
    // Only the positive button deletes. The negative button has no listener and just closes the
    // dialog.
    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deleteOrderFilter(filter));
    builder.setNegativeButton(android.R.string.no, null);
    builder.create().show();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloading on resume picks up changes made while another screen was showing, such as a save
    // in the editor.
    indicateCurrentStatus();
  }

  private void indicateCurrentStatus() {
    // The list is always rebuilt from Model; the OrderFilters values passed to the onSuccess
    // callbacks are not used.
    orderFiltersAdapter.reloadFilters(prepareOrderFilters());
  }

  private void deleteOrderFilter(OrderFilter toDelete) {
    getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
    getFragmentHelper().getCompositeDisposable().add(
        ActionHelper.requestDeleteOrderFilterRx(toDelete, getFragmentHelper().getFragmentHolder())
            .subscribeWith(new DisposableSingleObserver<OrderFilters>() {
              @Override
              public void onSuccess(OrderFilters data) {
                getFragmentHelper().dismissProgressDialog();
                // After a delete, the row goes away only through this reload from Model.
                indicateCurrentStatus();
              }

              @Override
              public void onError(Throwable e) {
                getFragmentHelper().dismissProgressDialog();
                ErrorProcessingHelper.getInstance().processError(e, ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
              }
            })
    );
  }

  private void activateOrderFilter(OrderFilter toActivate) {
    getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
    getFragmentHelper().getCompositeDisposable().add(
        ActionHelper.requestActivateOrderFilterRx(toActivate, getFragmentHelper().getFragmentHolder())
            .subscribeWith(new DisposableSingleObserver<OrderFilters>() {
              @Override
              public void onSuccess(OrderFilters data) {
                getFragmentHelper().dismissProgressDialog();
                indicateCurrentStatus();
              }

              @Override
              public void onError(Throwable e) {
                // On error the list is reloaded from Model. The error is reported briefly to the user and
                // logged under LOG_TAG.
                getFragmentHelper().dismissProgressDialog();
                indicateCurrentStatus();
                ErrorProcessingHelper.getInstance().processError(e, ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
              }
            })
    );
  }

  /**
   * This works the same way as activateOrderFilter but sends a deactivate request, and it reloads
   * on error too so the switch returns to Model's state.
   */
  private void deactivateOrderFilter(OrderFilter toDeactivate) {
    getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
    getFragmentHelper().getCompositeDisposable().add(
        ActionHelper.requestDeactivateOrderFilterRx(toDeactivate, getFragmentHelper().getFragmentHolder())
            .subscribeWith(new DisposableSingleObserver<OrderFilters>() {
              @Override
              public void onSuccess(OrderFilters data) {
                getFragmentHelper().dismissProgressDialog();
                indicateCurrentStatus();
              }

              @Override
              public void onError(Throwable e) {
                getFragmentHelper().dismissProgressDialog();
                // The list is reloaded before the error is reported, so the switch is reset even
                // if error handling takes the user elsewhere.
                indicateCurrentStatus();
                ErrorProcessingHelper.getInstance().processError(e, ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
              }
            })
    );
  }
}
