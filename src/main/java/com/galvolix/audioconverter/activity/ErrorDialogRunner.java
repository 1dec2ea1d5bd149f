/*
 * Shows an error message in an alert dialog on the activity. ErrorDialogRunner builds the dialog,
 * and both listeners read its finishOnDismiss flag, so closing the dialog by OK or back either
 * finishes the activity or leaves it open.
 */
package com.galvolix.audioconverter.activity;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.audioconverter.R;

/**
 * Runs on the UI thread. It replaces any current dialog and stores the new one on the activity, so
 * onStop and onDestroy can dismiss it.
 */
class ErrorDialogRunner implements Runnable {
    final boolean finishOnDismiss;
    final AudioConvertActivity activity;
    final String message;

    ErrorDialogRunner(AudioConvertActivity activity, String message, boolean finishOnDismiss) {
        this.activity = activity;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    public void run() {
        if (this.activity.alertDialog != null) {
            // Dismissing the old dialog runs its own dismiss listener, which finishes the activity
            // if that earlier dialog's flag was set.
            this.activity.alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.customAlert);
        builder.setMessage(this.message).setPositiveButton(this.activity.getString(android.R.string.ok), new ErrorClickListener(this)).setCancelable(true);
        this.activity.alertDialog = builder.create();
        // The dismiss listener covers every way the dialog closes, not only the button.
        this.activity.alertDialog.setOnDismissListener(new ErrorDismissListener(this));
        // Not shown once the activity is finishing; the dialog stays built but is never displayed.
        if (!this.activity.isFinishing()) {
            this.activity.alertDialog.show();
        }
    }
}
