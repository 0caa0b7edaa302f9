/*
 * Shows the details of a sector passed as the "sector" argument, with buttons to join or leave it
 * and to open its queue. DataPopulator builds the text. Each action goes through ActionHelper with
 * the application context and the activity's fragment manager.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;

public class SectorDetailsDialogFragment extends DialogFragment {

	private static final String LOG_TAG = "SectorDetailsDialogFragment";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Requires an arguments bundle holding a parcelable under "sector". A missing sector fails
		// as soon as its id is read.
		final Sector sector = getArguments().getParcelable("sector");
		Model model = Model.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sector_details_dialog_title);

		View root = getActivity().getLayoutInflater().inflate(R.layout.sector_details_dialog_fragment, null);
		builder.setView(root);

		TextView sectorInfoText = root.findViewById(R.id.sector_details_dialog_sector_info);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		DataPopulator.populateSectorData(spannableStringBuilder, sector, getActivity());
		sectorInfoText.setText(spannableStringBuilder);

		Driver driver = model.getDriver();
		// Only a driver who is free or on hold gets a join or leave button. In any other state the
		// dialog offers just the queue and close buttons.
		if (driver.isFree() || driver.isHold()) {
			// Comparing sector ids chooses leave when the driver already stands in this sector.
			// Otherwise, including when the driver has no sector, it chooses join.
			if (driver.getSector() != null && driver.getSector().getId().equals(sector.getId())) {
				builder.setPositiveButton(R.string.sector_details_dialog_leave_sector, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionHelper.leaveSector(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
					}
				});
			} else {
				builder.setPositiveButton(R.string.sector_details_dialog_to_sector, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionHelper.assignToSector(sector.getId(), getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
					}
				});
			}
		}
		builder.setNeutralButton(R.string.sector_details_dialog_show_queue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActionHelper.showSectorQueue(sector.getId(), getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
			}
		});
		// Close needs no action, because the dialog dismisses itself on any button.
		builder.setNegativeButton(R.string.common_dialog_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return builder.create();
	}

}
