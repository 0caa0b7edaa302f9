/*
 * Lets the driver pick car classes from a group of chips and submit the choice. When the view is
 * created it shows a progress dialog and runs a Completable that loads the selected classes. On
 * completion it reads the supported classes from the Model singleton and builds one checkable chip
 * per class, checking those marked selected. The change button collects the class ids stored as
 * tags on the checked chips and submits them; success closes this fragment through the helper. A
 * failure in either request dismisses the dialog and shows the error message to the user.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.view.ViewCompat;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.model.CarClass;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.SupportedCarClasses;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;

import java.util.ArrayList;
import java.util.List;

public class SelectCarClassFragment extends AppCompatModalFragment {
    private static final String LOG_TAG = "SelectCarClassFragment";
    /**
     * Assigned in initCarClasses during onCreateView, before any chip is added or read.
     */
    private ChipGroup carClassesGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.select_car_class_fragment, container, false);
        initCarClasses(root);
        Button changeCarClassesButton = root.findViewById(R.id.bt_change_car_classes);
        changeCarClassesButton.setOnClickListener(this::processChangeButtonPressed);
        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.select_car_class_fragment_title);
    }

    private void initCarClasses(View root) {
        carClassesGroup = root.findViewById(R.id.chip_group_car_classes);
        FragmentHolder fragmentHolder = getFragmentHelper().getFragmentHolder();
        getFragmentHelper().showProgressDialog(fragmentHolder.getSupportFragmentManager());
        // The Completable carries no data; on completion the class list is read from
        // Model.getInstance(), not from the stream. The subscription goes into the helper's
        // composite disposable.
        getFragmentHelper().getCompositeDisposable().add(
                ActionHelper.getSelectedCarClasses(fragmentHolder.getContext(), fragmentHolder.getSupportFragmentManager())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver(){
                            @Override
                            public void onComplete() {
                                getFragmentHelper().dismissProgressDialog();
                                SupportedCarClasses carClasses = Model.getInstance().getSupportedCarClasses();
                                populateSupportedCarClasses(carClasses);
                            }

                            @Override
                            public void onError(Throwable error) {
                                getFragmentHelper().dismissProgressDialog();
                                ErrorProcessingHelper.getInstance().showUserError(error.getMessage(), LOG_TAG);
                            }
                        })
        );
    }

    private void populateSupportedCarClasses(SupportedCarClasses carClasses) {
        // Clearing first means a second population replaces the chips instead of appending
        // duplicates.
        carClassesGroup.removeAllViews();
        for (CarClass carClass : carClasses.getCarClasses()) {
            addChipView(carClass, carClassesGroup);
        }
    }

    private void addChipView(CarClass carClass, ChipGroup root) {
        Chip chip = new Chip(root.getContext());
        // ChipGroup checks and reports chips by view id, so each chip needs a unique generated id;
        // the car class id travels separately as a tag.
        int id = ViewCompat.generateViewId();
        chip.setId(id);
        chip.setText(carClass.getName());
        // Read back in processChangeButtonPressed and cast to Integer, so the stored id must be an
        // Integer.
        chip.setTag(R.id.chip_car_class_id, carClass.getId());
        // Without checkable the group would not track the chip's checked state or list it in
        // getCheckedChipIds.
        chip.setCheckable(true);
        root.addView(chip);
        // A null selected flag counts as unselected; the chip is added before check because the
        // group looks it up by id among its children.
        boolean selected = carClass.getSelected() != null ? carClass.getSelected() : false;
        if (selected) {
            root.check(chip.getId());
        }
    }

    private void processChangeButtonPressed(View view) {
        FragmentHolder fragmentHolder = getFragmentHelper().getFragmentHolder();
        Context context = fragmentHolder.getContext();
        List<Integer> chosenCarClassIds = new ArrayList<>();
        // getCheckedChipIds returns view ids, which are mapped back to class ids through the tag;
        // with nothing checked an empty list is submitted.
        for (Integer id : carClassesGroup.getCheckedChipIds()) {
            Chip chip = carClassesGroup.findViewById(id);
            chosenCarClassIds.add((Integer) chip.getTag(R.id.chip_car_class_id));
        }
        // On success the helper finishes the fragment registered under this class's name; on error
        // the screen stays open with the chips as they were.
        getFragmentHelper().getCompositeDisposable().add(
                ActionHelper.submitSelectedCarClasses(chosenCarClassIds, context, fragmentHolder.getSupportFragmentManager())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                getFragmentHelper().dismissProgressDialog();
                                getFragmentHelper().finishFragment(SelectCarClassFragment.class.getName());
                            }

                            @Override
                            public void onError(Throwable error) {
                                getFragmentHelper().dismissProgressDialog();
                                ErrorProcessingHelper.getInstance().showUserError(error.getMessage(), LOG_TAG);
                            }
                        })
        );
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
