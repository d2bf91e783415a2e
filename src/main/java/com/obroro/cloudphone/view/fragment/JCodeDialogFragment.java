/*
 * The host activity must implement CodeDialogListener, because the dialog reports OK or Cancel
 * only through it. The dialog's title is the tag the caller passes when showing it, so one class
 * serves several prompts. The same instance is reused by JUrlDialogFragment.
 */
package com.obroro.cloudphone.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for one line of text, titled with the tag it is shown with, and hands it to the activity
 * that shows it.
 */
public class JCodeDialogFragment extends DialogFragment {

    public interface CodeDialogListener {
        void onDialogOkClick(String str);

        void onDialogCancelClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException when the host activity does not implement
        // CodeDialogListener. The listener is looked up once, when the dialog is built.
        final CodeDialogListener listener = (CodeDialogListener) getActivity();

        final EditText etText = new EditText(getActivity());
        // A fixed id lets callers find the field through the dialog.
        etText.setId(android.R.id.edit);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getTag())
                .setView(etText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed as typed, and may be empty; any check is left to the
                        // listener.
                        listener.onDialogOkClick(etText.getText().toString());
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogCancelClick();
                    }
                })
                .create();
    }
}
