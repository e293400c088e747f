/*
 * Shows a dialog for editing one person's remark, with the person's name as the message and an
 * editable field filled with the current remark. newInstance stores the list position, the name
 * and the remark as fragment arguments, and onCreateDialog reads them back. OK trims the text and
 * hands the position and remark to the host activity through EventListener. Cancelling sends
 * nothing.
 */
package nl.velrevio.velrevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

public class TrainingPersonRemarkDialogFragment extends DialogFragment {
    /**
     * Argument keys written by newInstance and read by onCreateDialog and the notify method.
     */
    private static final String KEY_ITEM_NAME = "name";
    private static final String KEY_ITEM_REMARK = "remark";
    private static final String KEY_ITEM_POSITION = "position";

    // The external event listener/callback needed by this dialog; the hosting activity implements it.
    public interface EventListener {
        //Invoked when the user confirms the remark with OK.
        void onTrainingPersonRemarkDialogDismissed(int position, String remark);
    }

    // Creates the dialog with all arguments it needs to pass the remark back.
    public static TrainingPersonRemarkDialogFragment newInstance(int position, String subject, String message) {
        TrainingPersonRemarkDialogFragment trainingPersonRemarkDialogFragment = new TrainingPersonRemarkDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_ITEM_POSITION, position);
        arguments.putString(KEY_ITEM_NAME, subject);
        arguments.putString(KEY_ITEM_REMARK, message);
        trainingPersonRemarkDialogFragment.setArguments(arguments);
        return (trainingPersonRemarkDialogFragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder messageInputDialog = new AlertDialog.Builder(getActivity());
        // Integer.MIN_VALUE marks a missing position; the name and remark default to empty
        // strings.
        final int position = getArguments().getInt(KEY_ITEM_POSITION, Integer.MIN_VALUE);
        String name = getArguments().getString(KEY_ITEM_NAME, "");
        String remark = getArguments().getString(KEY_ITEM_REMARK, "");
        final EditText input = new EditText(getActivity());
        // Fills the field in advance so the user edits the existing remark instead of typing it
        // again.
        input.append(remark);
        messageInputDialog.setView(input);
        messageInputDialog.setMessage(name);
        messageInputDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Leading and trailing spaces are removed before the remark is passed on, and an
                // empty remark is still delivered.
                String message = input.getText().toString().trim();
                notifyTrainingPersonRemarkDialogDismissed(message);
            }
        });
        messageInputDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling closes the dialog without calling the listener.
                dialogInterface.cancel();
            }
        });
        messageInputDialog.setCancelable(true);
        // Create the AlertDialog object and return it
        return messageInputDialog.create();
    }

    @Override
    public void onCancel(DialogInterface di) {
        super.onCancel(di);
    }

    // The event must be published to the external listener/callback.
    private void notifyTrainingPersonRemarkDialogDismissed(String message) {
        // The host activity must implement EventListener, or this cast throws ClassCastException
        // when OK is pressed.
        int position=getArguments().getInt(KEY_ITEM_POSITION);
        EventListener eventListener = (EventListener) getActivity();
        eventListener.onTrainingPersonRemarkDialogDismissed(position, message);
    }
}
