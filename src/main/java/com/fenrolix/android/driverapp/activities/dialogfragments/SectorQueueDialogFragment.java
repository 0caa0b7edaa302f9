/*
 * Shows a sector's queue, passed as the "sectorQueue" argument, as a numbered list with the
 * current driver's row highlighted. It also offers the same join or leave button as the sector
 * details dialog. DataPopulator builds the summary text. A MutableAdapter subclass builds the rows
 * over the queue's driver strings, comparing each one with the current driver's callsign.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.SectorQueue;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.MutableAdapter;

public class SectorQueueDialogFragment extends DialogFragment {

	private static final String LOG_TAG = "SectorQueueDialogFragment";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final SectorQueue sectorQueue = getArguments().getParcelable("sectorQueue");
		Model model = Model.getInstance();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sector_queue_dialog_title);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View root = inflater.inflate(R.layout.sector_queue_dialog_fragment, null);
		builder.setView(root);

		TextView queueInfoText = root.findViewById(R.id.sector_queue_dialog_queue_info);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		DataPopulator.populateSectorQueueData(spannableStringBuilder, sectorQueue, getActivity());
		queueInfoText.setText(spannableStringBuilder);
		
		final Driver driver = model.getDriver();
		
		MutableAdapter<String, ViewHolder> adapter = new MutableAdapter<String, ViewHolder>(getActivity(), R.layout.sector_queue_list_item, sectorQueue.getDrivers()) {
			@Override
			protected void fillViewHolder(ViewHolder viewHolder, String orderItem, int position) {
				viewHolder.callsign.setText(orderItem);
				viewHolder.callsign_bold.setText(orderItem);
				// Positions are shown starting from 1.
				viewHolder.num.setText(String.valueOf(position + 1));
				viewHolder.num_bold.setText(String.valueOf(position + 1));
				
				// Each row has a normal and a large variant of the callsign and of the position,
				// and only one of each pair is visible. Example: with the queue A12, B7 and a
				// driver whose callsign is B7, row 0 shows 1 and A12 in the normal views, and row
				// 1 shows 2 and B7 in the large ones.
				viewHolder.callsign.setVisibility(driver.getCallsign().equals(orderItem)? View.GONE: View.VISIBLE);
				viewHolder.callsign_bold.setVisibility(driver.getCallsign().equals(orderItem)? View.VISIBLE: View.GONE);
				viewHolder.num.setVisibility(driver.getCallsign().equals(orderItem)? View.GONE: View.VISIBLE);
				viewHolder.num_bold.setVisibility(driver.getCallsign().equals(orderItem)? View.VISIBLE: View.GONE);
			}
			
			@Override
			protected ViewHolder getNewViewHolder(View view) {
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.callsign = view.findViewById(R.id.sector_queue_callsign);
				viewHolder.callsign_bold = view.findViewById(R.id.sector_queue_callsign_large);
				viewHolder.num = view.findViewById(R.id.sector_queue_num);
				viewHolder.num_bold = view.findViewById(R.id.sector_queue_num_large);
				
				return viewHolder;
			}
			
			// Every row reports itself as disabled, so tapping a queue entry does nothing.
			@Override
			public boolean isEnabled(int position) {
				return false;
			}

		};
		ListView sectorQueueListView = root.findViewById(R.id.sector_queue_list);

		// The header reuses the row layout without filling it, so it shows whatever text the
		// layout's views hold by default.
		View headerView = inflater.inflate(R.layout.sector_queue_list_item, null);
		
		// The header is added before setAdapter, which older ListView versions require.
		sectorQueueListView.addHeaderView(headerView);
		sectorQueueListView.setAdapter(adapter);
		
		// Only free or held drivers get a button. It is leave if the driver's sector id equals
		// this queue's id, and join otherwise.
		if (driver.isFree() || driver.isHold()) {
			if (driver.getSector() != null && driver.getSector().getId().equals(sectorQueue.getId())) {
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
						ActionHelper.assignToSector(sectorQueue.getId(), getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
					}
				});
			}
		}
		
		builder.setNegativeButton(R.string.common_dialog_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});	
		return builder.create();
	}

	/**
	 * Row views found once in getNewViewHolder and filled in by fillViewHolder.
	 */
	private static class ViewHolder {
		public TextView callsign;
		public TextView num;
		public TextView num_bold;
		public TextView callsign_bold;
	}
	
}
