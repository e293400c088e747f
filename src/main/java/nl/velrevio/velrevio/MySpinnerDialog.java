package nl.velrevio.velrevio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Progress dialog with the saving message. It is not cancelable, so back presses cannot dismiss
 * it.
 */
public class MySpinnerDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog progressDialog =new ProgressDialog(getActivity());
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());

        progressDialog.setMessage(getString(R.string.saving_data)); // Setting Message
        // The fragment hands its own flag to the dialog, so it is the one to clear.
        setCancelable(false);

        return progressDialog;
    }

}
