/*
 * A single object serves several MainActivity callbacks, and mode decides what onError does. Mode
 * 1 toasts a finished import and rebuilds the list, mode 2 shows the string in an error dialog,
 * and any other mode only rebuilds the list. onMessage asks whether to overwrite an existing
 * soundboard and leaves the import to the yes button. onActivityResult passes a returned Uri on to
 * the activity.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;
import ac.soundboard.SoundboardStore;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

public final class MultiCallback implements ActivityResultCallback, SoundboardStore.SoundboardCallback, SoundboardStore.ErrorCallback, SoundboardStore.MessageCallback {

    public final int mode;
    public final MainActivity context;

    public MultiCallback(MainActivity context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onError(Object o) {
        switch (mode) {
            case 1: {
                // In mode 1 the argument is the imported Soundboard rather than an error, so it is
                // cast and its name shown.
                Toast.makeText(context, context.getString(R.string.import_completed) + ": " + ((SoundboardStore.Soundboard) o).name, Toast.LENGTH_SHORT).show();
                context.setupList();
                return;
            }
            case 2: {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error);
                builder.setMessage((String) o);
                builder.create().show();
                return;
            }
            default:
                context.setupList();
        }
    }

    @Override
    public final void onMessage(String soundName, Runnable importRunnable) {
        final Context context = this.context;
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.existing_soundboard);
        final String message = soundName + " " + context.getString(R.string.overwrite_confirm_message);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.no, DialogAction.CANCEL_OR_NEXT);
        // The import runnable is not run here; it is handed to ConfirmDialogListener with kind 0
        // for the yes button.
        builder.setPositiveButton(R.string.yes, new ConfirmDialogListener(importRunnable, 0));
        builder.create().show();
    }

    @Override
    public final void onActivityResult(Object o) {
        final MainActivity activity = this.context;
        Uri uri = (Uri) o;
        // A null Uri means nothing was returned, so the user only sees a canceled toast.
        if (uri == null) {
            Toast.makeText(activity, R.string.canceled, Toast.LENGTH_SHORT).show();
        } else {
            activity.handleIncomingUri(uri);
        }
    }
}
