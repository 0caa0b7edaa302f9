package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;

/**
 * Shows one message: its group as the title, then date, sender and text. Delete is offered only
 * when the caller asks for it (from the messages list) and the message has a server id.
 */
public class MessageDetailsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "message" argument.
        final Message message = getArguments().getParcelable("message");
        boolean showDeleteButton = getArguments().getBoolean("showDeleteButton");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitleResId(message.getType()));
        builder.setMessage(DataPopulator.populateMessageInfo(message, true)
                + System.getProperty("line.separator") + message.getText());

        if (showDeleteButton && message.getId() != null) {
            builder.setNeutralButton(R.string.message_details_dialog_delete, (dialog, which) ->
                    ActionHelper.requestDeleteMessage(message, getActivity().getApplicationContext(),
                            getActivity().getSupportFragmentManager()));
        }
        builder.setPositiveButton(R.string.common_dialog_close, null);
        return builder.create();
    }

    /**
     * The same group names as the messages tab; other types get the tab's own title.
     */
    private static int getTitleResId(int messageType) {
        switch (messageType) {
            case Message.TYPE_COMMON:
                return R.string.messages_group_common;
            case Message.TYPE_PERSONAL:
                return R.string.messages_group_personal;
            case Message.TYPE_NOTICE:
                return R.string.messages_group_notices;
            case Message.TYPE_REQUEST:
                return R.string.messages_group_requests;
            default:
                return R.string.tab_messages;
        }
    }

}
