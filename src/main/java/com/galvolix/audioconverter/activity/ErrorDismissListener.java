/*
 * Listens for the error dialog closing in any way, including back, and reads the runner's flag and
 * activity at that moment.
 */
package com.galvolix.audioconverter.activity;

import android.content.DialogInterface;

/**
 * Closes the activity when the error dialog is dismissed, but only when finishOnDismiss was
 * requested.
 */
final class ErrorDismissListener implements DialogInterface.OnDismissListener {
    final ErrorDialogRunner runner;

    ErrorDismissListener(ErrorDialogRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.runner.finishOnDismiss) {
            this.runner.activity.finish();
        }
    }
}
