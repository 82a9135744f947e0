/*
 * Shows a yes/no alert: yes calls deleteLocation on the hosting activity, and no just dismisses.
 * The activity is looked up when the button is tapped rather than stored, so a dialog restored
 * after recreation reaches the current activity. The host must be a MainSlideActivity, or the cast
 * fails.
 */
package com.telririo.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.telririo.MainSlideActivity;
import com.telririo.R;

/**
 * Asks before the current location is deleted.
 */
public class DeleteLocationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_location_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainSlideActivity) getActivity()).deleteLocation();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
