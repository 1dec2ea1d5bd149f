/*
 * Handles the OK button of the error dialog that ErrorDialogRunner builds, reading that runner's
 * flag and activity when clicked.
 */
package com.galvolix.audioconverter.activity;

import android.content.DialogInterface;

/**
 * The button click does the same as dismissal: it finishes the activity only when finishOnDismiss
 * is set.
 */
final class ErrorClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunner runner;

    ErrorClickListener(ErrorDialogRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.runner.finishOnDismiss) {
            this.runner.activity.finish();
        }
    }
}
