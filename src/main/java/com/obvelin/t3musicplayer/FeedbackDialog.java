/*
 * Builds a feedback form inside an alert dialog and sends its three field values through
 * FeedbackTask when Send is tapped. onCreateDialog inflates the form and keeps the spinner and
 * both text fields in fields. onStart runs after the dialog is shown and replaces the Send
 * button's click handling, so a blank text keeps the dialog open with an error instead of closing
 * it. While the task runs the button is disabled, and the task's result becomes a toast before the
 * dialog is dismissed.
 */
package com.obvelin.t3musicplayer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * The feedback dialog: a type, the text and a contact, sent through FeedbackTask. An empty text
 * is refused; the server's answer is shown when it comes.
 */
public class FeedbackDialog extends DialogFragment {
    /**
     * Spinner entries, in this order; the selected one is passed as the first task argument,
     * before the text and the contact.
     */
    static final String[] TYPES = {"Search", "Download", "Others"};
    private Spinner type;
    private EditText text;
    private EditText contact;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.feedback, null);
        type = (Spinner) view.findViewById(R.id.feedback_type);
        type.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, TYPES));
        text = (EditText) view.findViewById(R.id.feedback_text);
        contact = (EditText) view.findViewById(R.id.feedback_contact);
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringCipher.getInstance().decryptedstr(getString(R.string.str_priestly)))
                .setView(view)
                .setPositiveButton("Send", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getButton returns the button only once the dialog has been created and shown, which
        // super.onStart() does, so this must come after it. The builder's null listener would let
        // any tap close the dialog; this listener replaces that behaviour.
        final Button send = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.getText().toString().trim().isEmpty()) {
                    text.setError("Write your feedback first");
                    return;
                }
                new FeedbackTask(getActivity(), new TaskListener() {
                    @Override
                    public void preExecute() {
                        // Disabling Send stops a second tap from starting another task while the
                        // first one is still running.
                        send.setEnabled(false);
                    }

                    @Override
                    public void postExecute(Object result) {
                        // A null result shows the fixed failure text; any other result is shown
                        // through String.valueOf.
                        Toast.makeText(getActivity(), result == null ? "Feedback could not be sent" : String.valueOf(result),
                                Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                }).execute(String.valueOf(type.getSelectedItem()), text.getText().toString(), contact.getText().toString());
            }
        });
    }
}
