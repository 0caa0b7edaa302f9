/*
 * Builds an alert dialog from a BalanceInfo passed in the arguments under "balanceInfo". The
 * dialog shows a formatted summary at the top and a list below it, with one row per history entry,
 * each formatted by DataPopulator and turned into plain text. Its single OK button only closes it.
 * Its window is sized to the full display width and height, measured when the dialog is created.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.BalanceHistoryEntry;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.util.DataPopulator;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BalanceInfoDialogFragment extends DialogFragment {
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Precondition: arguments are set and carry a parcelable under this key; a null result
		// here makes balanceInfo.getHistory() below throw.
		BalanceInfo balanceInfo = getArguments().getParcelable("balanceInfo");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.balance_info_dialog_title));
		View accountInfoView = getActivity().getLayoutInflater().inflate(R.layout.balance_info_dialog_fragment, null);
		builder.setView(accountInfoView);
		
		TextView balanceTextView = (TextView) accountInfoView.findViewById(R.id.balance_info_dialog_balance_text);
		SpannableStringBuilder content = new SpannableStringBuilder();
		DataPopulator.populateBalanceInfoMainData(content, balanceInfo, getActivity());
		balanceTextView.setText(content);
		
		ListView historyListView = (ListView) accountInfoView.findViewById(R.id.balance_info_dialog_history_list);
		List<String> entries = new ArrayList<>();
		// toString() drops any spans DataPopulator added, so history rows show plain text;
		// ArrayAdapter binds each string to balance_history_list_item_textview in each row.
		for (BalanceHistoryEntry entry : balanceInfo.getHistory()) {
			SpannableStringBuilder historyEntry = new SpannableStringBuilder();
			DataPopulator.populateBalanceHistoryEntry(historyEntry, entry, getActivity().getApplicationContext());
			entries.add(historyEntry.toString());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.balance_history_list_item_fragment,
				R.id.balance_history_list_item_textview, entries);
		historyListView.setAdapter(adapter);
		
		// The listener is empty because AlertDialog dismisses itself after any button click, so OK
		// simply closes the dialog.
		builder.setNegativeButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		AlertDialog dialog = builder.create();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		
		int w;
		int h;
		// Display.getSize only exists from API 13, so older devices use getWidth/getHeight; both
		// branches give the display size in pixels.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			w = wm.getDefaultDisplay().getWidth();
			h = wm.getDefaultDisplay().getHeight();
		} else {
			final Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			w = size.x;
			h = size.y;
		}
		
		// Copying the current window attributes first keeps the rest of the layout settings and
		// overrides only width and height.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = w;
		params.height = h;
		dialog.getWindow().setAttributes(params);
		return dialog;
	}
}
