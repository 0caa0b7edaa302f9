package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.util.ActionHelper;

/**
 * Composes a message to the operators or to another driver (by callsign) and sends it. The
 * checked radio button id is what ActionHelper.sendMessage switches on.
 */
public class CreateNewMessageDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.create_new_message_dialog_title);
        @SuppressLint("InflateParams") View root =
                getActivity().getLayoutInflater().inflate(R.layout.create_new_message_dialog_fragment, null);
        builder.setView(root);

        final RadioGroup recipientType = root.findViewById(R.id.create_new_message_dialog_recipient_type);
        final EditText recipientView = root.findViewById(R.id.create_new_message_dialog_recipient);
        final EditText textView = root.findViewById(R.id.create_new_message_dialog_text);

        // The callsign field is used only for a driver recipient.
        recipientView.setEnabled(recipientType.getCheckedRadioButtonId() == R.id.create_new_message_dialog_recipient_type_driver);
        recipientType.setOnCheckedChangeListener((group, checkedId) ->
                recipientView.setEnabled(checkedId == R.id.create_new_message_dialog_recipient_type_driver));

        // The listener is replaced in onShow, so that a refused message keeps the dialog open.
        builder.setPositiveButton(R.string.create_new_message_dialog_send, null);
        builder.setNegativeButton(R.string.common_dialog_cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String text = textView.getText().toString().trim();
            String recipient = recipientView.getText().toString().trim();
            int checkedType = recipientType.getCheckedRadioButtonId();
            // An empty text is refused, and so is a driver recipient without a callsign.
            if (TextUtils.isEmpty(text)) {
                textView.setError(getString(R.string.create_new_message_dialog_empty_text));
                return;
            }
            if (checkedType == R.id.create_new_message_dialog_recipient_type_driver && TextUtils.isEmpty(recipient)) {
                recipientView.setError(getString(R.string.create_new_message_dialog_empty_recipient));
                return;
            }
            dismiss();
            ActionHelper.sendMessage(text, checkedType, recipient,
                    getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
        }));
        return dialog;
    }

}
