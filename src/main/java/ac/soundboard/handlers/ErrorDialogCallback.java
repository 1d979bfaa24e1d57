/*
 * Turns an error from the soundboard store into a dialog on the main activity. The marker
 * "_UNAUTHORIZED_", which ActionRunnable kind 1 sends, opens a login form, and its login button
 * goes to LoginDialogListener with the sound name. Any other string appears as the message of a
 * plain error dialog.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;
import ac.soundboard.SoundboardStore;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

public final class ErrorDialogCallback implements SoundboardStore.ErrorCallback {
    public final MainActivity activity;
    public final String soundName;

    public ErrorDialogCallback(MainActivity activity, String soundName) {
        this.activity = activity;
        this.soundName = soundName;
    }

    @Override
    public final void onError(Object o) {
        final MainActivity activity = this.activity;
        final String soundName = this.soundName;
        // The payload must be a non-null String; any other type fails the cast, and a null makes
        // equals below throw.
        String error = (String) o;
        Dialog dialog;
        // An authorization failure asks for credentials instead of just showing the error
        if (error.equals("_UNAUTHORIZED_")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.log_in);
            builder.setView(R.layout.authentication_dialog);
            builder.setNegativeButton(R.string.cancel, DialogAction.DISMISS);
            builder.setPositiveButton(R.string.log_in, new LoginDialogListener(activity, soundName));
            dialog = builder.create();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.error);
            builder.setMessage(error);
            // This dialog has no buttons, so back or an outside tap closes it.
            dialog = builder.create();
        }
        dialog.show();
    }
}
