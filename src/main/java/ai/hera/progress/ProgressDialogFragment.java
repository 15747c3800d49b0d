/*
 * Dialog fragment that shows an indeterminate progress spinner with a message set by the caller,
 * or the loading string when none was set; the user can cancel neither the fragment nor its
 * dialog.
 */
package ai.hera.progress;

import ai.hera.client.R;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgressDialogFragment extends DialogFragment {

    private String message;

    public final void setMessage(@Nullable String message) {
        this.message = message;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog built by the superclass is discarded; the ProgressDialog below is returned
        // instead.
        super.onCreateDialog(savedInstanceState);

        setCancelable(false);
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        // message is read only when the dialog is created, so setMessage must be called before the
        // dialog is shown.
        progressDialog.setMessage(message != null ? message : getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        return progressDialog;
    }
}
