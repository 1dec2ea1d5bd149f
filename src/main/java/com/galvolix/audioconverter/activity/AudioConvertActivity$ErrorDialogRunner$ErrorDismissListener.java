package com.galvolix.audioconverter.activity;

import android.content.DialogInterface;

/**
 * Closes the activity when the error dialog is dismissed, but only when finishOnDismiss was
 * requested.
 */
final class AudioConvertActivity$ErrorDialogRunner$ErrorDismissListener implements DialogInterface.OnDismissListener {
    final AudioConvertActivity$ErrorDialogRunner runner;

    AudioConvertActivity$ErrorDialogRunner$ErrorDismissListener(AudioConvertActivity$ErrorDialogRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.runner.finishOnDismiss) {
            this.runner.activity.finish();
        }
    }
}
