/*
 * A DialogFragment that shows a ProgressDialog with the please_wait message, and that the user
 * cannot dismiss; callers find it by PROGRESS_DIALOG_FRAGMENT_TAG.
 */
package com.telririo.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.telririo.R;

public class GetWeatherProgressDialog extends DialogFragment {

    public final static String PROGRESS_DIALOG_FRAGMENT_TAG = "PROGRESS_DIALOG_FRAGMENT_TAG";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelable is set on the fragment, not the dialog, because the fragment's flag is what
        // blocks the back key and outside touches.
        setCancelable(false);
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        return progressDialog;
    }
}
