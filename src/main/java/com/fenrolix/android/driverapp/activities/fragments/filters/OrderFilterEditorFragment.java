/*
 * A modal editor for a single OrderFilter taken from the fragment arguments. It edits the filter
 * name, an optional radius cap, an optional minimum price, an optional minimum price per km and a
 * set of chosen sectors. onCreate reads the filter and the sector list from Model, onCreateView
 * builds the views and their listeners, and onResume fills the views from the filter each time the
 * fragment resumes. Save copies the form back into the same filter object and sends it through an
 * Rx request, then closes and reports CONFIRM on success. Cancel closes and reports CANCEL without
 * touching the filter.
 */
package com.fenrolix.android.driverapp.activities.fragments.filters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.CallbackActionListener;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.OrderFilter;
import com.fenrolix.android.driverapp.model.OrderFilterSector;
import com.fenrolix.android.driverapp.model.OrderFilters;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.Arg;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class OrderFilterEditorFragment extends AppCompatModalFragment {
  private static final String LOG_TAG = "OrderFilterEditFragment";

  /**
   * The seek bar counts from MIN_RADIUS, so progress 0..9500 maps to a radius of 500..10000;
   * progress 1500, for example, means 2000.
   */
  private static final int MAX_RADIUS = 10000;
  private static final int MIN_RADIUS = 500;

  /**
   * This object is filled directly by copyDataToSavingFilter and then sent to save. If no
   * arguments arrive it stays null, so indicateCurrentStatus shows nothing and getTitle returns an
   * empty string.
   */
  private OrderFilter filterToEdit;

  private EditText filterNameEdit;

  private TextView radiusToValueView;
  private SeekBar radiusToSeekBar;
  private SwitchCompat radiusToSwitch;

  /**
   * The sector choices read from Model in onCreate. This is never null; it is an empty list when
   * Model has no filters or no sectors. Spinner positions map onto it after the leading blank
   * entry.
   */
  private List<OrderFilterSector> availableSectors;

  private TextView priceFromTitleView;
  private EditText priceFromEdit;
  private SwitchCompat priceFromSwitch;

  private TextView pricePerKmFromTitleView;
  private EditText pricePerKmFromEdit;
  private SwitchCompat pricePerKmFromSwitch;

  private Spinner sectorsSpinner;

  private ChipGroup selectedSectorsChipGroup;
  /**
   * Holds the IDs of the sectors shown as chips, in the order they were added. It must stay in
   * step with selectedSectorsChipGroup: both are added to in addSectorChip and removed from in the
   * chip close handler. Its contents become the filter's sector list on save.
   */
  private final Set<Integer> selectedSectorIds = new LinkedHashSet<>();

  /**
   * This runs before onCreateView, so availableSectors is ready when initSectorsRelatedViews
   * builds the spinner adapter from it.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      filterToEdit = bundle.getParcelable(Arg.ORDER_FILTER.name());
    }
    OrderFilters filters = Model.getInstance().getOrderFilters();
    availableSectors = (filters != null && filters.getAvailableSectors() != null)
        ? filters.getAvailableSectors() : new ArrayList<>();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.order_filter_editor, container, false);

    filterNameEdit = rootView.findViewById(R.id.et_filter_name);

    // These calls only wire up views and listeners; the filter's values are applied later, in
    // onResume.
    initRadiusRelatedViews(rootView);
    initPriceRelatedViews(rootView);
    initSectorsRelatedViews(rootView);

    View saveButton = rootView.findViewById(R.id.bt_save);
    saveButton.setOnClickListener(v -> saveOrderFilter());

    View cancelButton = rootView.findViewById(R.id.bt_cancel);
    cancelButton.setOnClickListener((v) -> {
      finishFragment();
      getCallbackActionListener().onAction(this, CallbackActionListener.StandardAction.CANCEL);
    });

    return rootView;
  }

  private void initSectorsRelatedViews(final View parentView) {
    List<String> sectorNames = new ArrayList<>();
    // leading empty item serves as the "nothing selected" entry
    sectorNames.add("");
    // The shift is 1 because of the blank first entry, so spinner position 3 maps to
    // availableSectors index 2.
    int sectorPositionShift = sectorNames.size();
    for (OrderFilterSector sector : availableSectors) {
      sectorNames.add(sector.getName());
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<>(
        getContext(),
        android.R.layout.simple_spinner_item,
        sectorNames);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    sectorsSpinner = parentView.findViewById(R.id.sp_sectors);
    sectorsSpinner.setAdapter(adapter);
    sectorsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final int sectorIndex = position - sectorPositionShift;
        // The blank entry gives index -1 and is ignored. This also stops the second call that
        // setSelection(0) below may trigger.
        if (sectorIndex < 0) {
          return;
        }
        OrderFilterSector sector = availableSectors.get(sectorIndex);
        addSectorChip(sector);
        // The spinner works as an add-picker, so it returns to the blank entry after each pick.
        // Without this, picking the same sector again after its chip was removed would not fire
        // onItemSelected, because the selection would not change.
        sectorsSpinner.setSelection(0);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    selectedSectorsChipGroup = parentView.findViewById(R.id.cg_selected_sectors);
  }

  private void addSectorChip(OrderFilterSector sector) {
    final int sectorId = sector.getId();
    // A sector that is already selected is ignored, so picking it twice leaves one chip.
    if (selectedSectorIds.contains(sectorId)) {
      return;
    }
    selectedSectorIds.add(sectorId);
    Chip chip = new Chip(getContext());
    chip.setText(sector.getName());
    chip.setChipIconVisible(false);
    chip.setCloseIconVisible(true);
    selectedSectorsChipGroup.addView(chip);
    // The close icon removes both the chip view and its ID, using the sectorId captured for this
    // chip.
    chip.setOnCloseIconClickListener((v -> {
      selectedSectorsChipGroup.removeView(v);
      selectedSectorIds.remove(sectorId);
    }));
  }

  private void initPriceRelatedViews(final View parentView) {
    priceFromTitleView = parentView.findViewById(R.id.tv_price_from_title);
    priceFromEdit = parentView.findViewById(R.id.et_price_from);
    priceFromSwitch = parentView.findViewById(R.id.sw_price_from);
    // When a switch is turned off, its field is disabled and reset to "0". When it is turned on,
    // the field is enabled and the typed text is kept.
    priceFromSwitch.setOnCheckedChangeListener((compoundButton, value) -> {
      if (value) {
        enablePriceFrom();
      } else {
        disablePriceFrom();
      }
    });

    pricePerKmFromTitleView = parentView.findViewById(R.id.tv_price_per_km_from_title);
    pricePerKmFromEdit = parentView.findViewById(R.id.et_price_per_km_from);
    pricePerKmFromSwitch = parentView.findViewById(R.id.sw_price_per_km_from);
    pricePerKmFromSwitch.setOnCheckedChangeListener((compoundButton, value) -> {
      if (value) {
        enablePricePerKmFrom();
      } else {
        disablePricePerKmFrom();
      }
    });
  }

  private void initRadiusRelatedViews(View parentView) {
    radiusToSwitch = parentView.findViewById(R.id.sw_radius_to);
    radiusToSwitch.setOnCheckedChangeListener((compoundButton, value) -> {
      if (value) {
        enableRadiusTo();
      } else {
        disableRadiusTo();
      }
    });

    radiusToValueView = parentView.findViewById(R.id.tv_radius_to_value);
    radiusToSeekBar = parentView.findViewById(R.id.sb_radius_to);
    // The maximum is the span of the range (9500), not MAX_RADIUS, because progress is stored as
    // an offset from MIN_RADIUS.
    radiusToSeekBar.setMax(MAX_RADIUS - MIN_RADIUS);
    radiusToSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is refreshed on every progress change, including the programmatic setProgress
        // calls in indicateCurrentStatus and disableRadiusTo.
        showRadiusToValue();
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The form is refilled from filterToEdit on every resume, so edits not yet saved are replaced
    // by the filter's stored values.
    indicateCurrentStatus();
  }

  private void indicateCurrentStatus() {
    if (filterToEdit == null) {
      return;
    }

    filterNameEdit.setText(filterToEdit.getName());

    if (filterToEdit.getRadiusTo() != null) {
      radiusToSwitch.setChecked(true);
      // For a stored radius of 2000, progress is set to 1500 and the label shows 2000.
      radiusToSeekBar.setProgress(filterToEdit.getRadiusTo() - MIN_RADIUS);
    } else {
      radiusToSwitch.setChecked(false);
    }
    // isNotEmpty treats both null and "" as unset. The field's enabled state is set here
    // explicitly because setChecked only calls the switch listener when the checked state actually
    // changes.
    if (StringUtils.isNotEmpty(filterToEdit.getPriceFrom())) {
      priceFromSwitch.setChecked(true);
      priceFromEdit.setEnabled(true);
      priceFromEdit.setText(filterToEdit.getPriceFrom());
    } else {
      priceFromSwitch.setChecked(false);
      priceFromEdit.setEnabled(false);
      priceFromEdit.setText("0");
    }
    if (StringUtils.isNotEmpty(filterToEdit.getPricePerKmFrom())) {
      pricePerKmFromSwitch.setChecked(true);
      pricePerKmFromEdit.setEnabled(true);
      pricePerKmFromEdit.setText(filterToEdit.getPricePerKmFrom());
    } else {
      pricePerKmFromSwitch.setChecked(false);
      pricePerKmFromEdit.setEnabled(false);
      pricePerKmFromEdit.setText("0");
    }
    // Both the ID set and the chips are cleared before they are rebuilt, so resuming more than
    // once does not duplicate chips.
    selectedSectorIds.clear();
    selectedSectorsChipGroup.removeAllViews();
    if (filterToEdit.getSectorToIds() != null) {
      // A stored ID with no match in availableSectors gets no chip and is left out of
      // selectedSectorIds, so it is dropped from the filter on the next save.
      for (Integer sectorToId : filterToEdit.getSectorToIds()) {
        for (OrderFilterSector sector : availableSectors) {
          if (sector.getId() == sectorToId) {
            addSectorChip(sector);
            break;
          }
        }
      }
    }
  }

  private void showRadiusToValue() {
    // The displayed value is progress plus MIN_RADIUS, which gives the actual radius.
    radiusToValueView.setText(String.format("%d", radiusToSeekBar.getProgress() + MIN_RADIUS));
  }

  private void enableRadiusTo() {
    radiusToSeekBar.setEnabled(true);
    showRadiusToValue();
  }

  private void disableRadiusTo() {
    radiusToSeekBar.setEnabled(false);
    radiusToSeekBar.setProgress(0);
    // This text must be set after setProgress(0), because the progress listener would otherwise
    // replace the "--" placeholder with 500.
    radiusToValueView.setText("--");
  }

  private void enablePriceFrom() {
    priceFromEdit.setEnabled(true);
  }

  private void disablePriceFrom() {
    priceFromEdit.setEnabled(false);
    priceFromEdit.setText("0");
  }

  private void enablePricePerKmFrom() {
    pricePerKmFromEdit.setEnabled(true);
  }

  private void disablePricePerKmFrom() {
    pricePerKmFromEdit.setEnabled(false);
    pricePerKmFromEdit.setText("0");
  }

  private void saveOrderFilter() {
    // The form must be copied into filterToEdit before the request, because the request sends that
    // object.
    copyDataToSavingFilter();
    // The progress dialog is dismissed in both onSuccess and onError.
    getFragmentHelper().showProgressDialog(getActivity().getSupportFragmentManager());
    getFragmentHelper().getCompositeDisposable().add(
        ActionHelper.requestSaveOrderFilterRx(filterToEdit, getFragmentHelper().getFragmentHolder())
            .subscribeWith(new DisposableSingleObserver<OrderFilters>() {
              @Override
              public void onSuccess(OrderFilters data) {
                getFragmentHelper().dismissProgressDialog();
                finishFragment();
                getCallbackActionListener().onAction(OrderFilterEditorFragment.this, CallbackActionListener.StandardAction.CONFIRM);
              }

              @Override
              public void onError(Throwable e) {
                getFragmentHelper().dismissProgressDialog();
                // On error the fragment stays open with the form as it was, while filterToEdit
                // already holds the copied values.
                ErrorProcessingHelper.getInstance().processError(e, ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
              }
            })
    );
  }

  /**
   * When a switch is off, its field is stored as null, not as the "0" shown in the box. Prices are
   * stored as the typed text without parsing.
   */
  private void copyDataToSavingFilter() {
    filterToEdit.setName(filterNameEdit.getText().toString());
    if (radiusToSwitch.isChecked()) {
      filterToEdit.setRadiusTo(radiusToSeekBar.getProgress() + MIN_RADIUS);
    } else {
      filterToEdit.setRadiusTo(null);
    }
    if (priceFromSwitch.isChecked()) {
      filterToEdit.setPriceFrom(priceFromEdit.getText().toString());
    } else {
      filterToEdit.setPriceFrom(null);
    }
    if (pricePerKmFromSwitch.isChecked()) {
      filterToEdit.setPricePerKmFrom(pricePerKmFromEdit.getText().toString());
    } else {
      filterToEdit.setPricePerKmFrom(null);
    }
    // The set is copied into a new list, which keeps the order in which the sectors were added.
    filterToEdit.setSectorToIds(new ArrayList<>(selectedSectorIds));
    // Every save sets autoCapture to true, whatever it was before.
    filterToEdit.setAutoCapture(true);
  }

  @Override
  public String getTitle() {
    if (filterToEdit != null) {
      // A filter without an id gets the new-filter title; otherwise it gets the existing-filter
      // title.
      return getString(filterToEdit.getId() == null
          ? R.string.order_filter_editor_new_filter_title
          : R.string.order_filter_editor_existing_filter_title);
    }
    return "";
  }
}
