/*
 * Store callback whose target depends on kind. With kind 1, target is the MainActivity, and
 * onError shows a download-completed toast with the soundboard's name and rebuilds the list. With
 * any other kind, target is the adapter, which is only refreshed. onMessage always treats target
 * as the activity and asks whether to overwrite an existing soundboard.
 */
package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;
import ac.soundboard.SoundboardStore;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public final class SoundboardEventHandler implements SoundboardStore.MessageCallback, SoundboardStore.SoundboardCallback {
    public final int kind;
    public final Object target;

    @Override
    public void onError(Object soundboard) {
        switch (kind) {
            case 1:
                break;
            default:
                // Other kinds ignore the soundboard argument entirely.
                MainActivity.SoundboardAdapter adapter = (MainActivity.SoundboardAdapter) target;
                adapter.notifyDataSetChanged();
                return;
        }
        MainActivity activity = (MainActivity) target;
        SoundboardStore.Soundboard finalSoundboard = (SoundboardStore.Soundboard) soundboard;
        Toast.makeText(activity, activity.getString(R.string.download_completed) +
                        ": " + finalSoundboard.name,
                Toast.LENGTH_SHORT).show();
        activity.setupList();
    }

    @Override
    public void onMessage(String name, Runnable runnable) {
        MainActivity activity = (MainActivity) target;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.existing_soundboard);
        // message and negative button of the dialog
        builder.setMessage(name + " " + activity.getString(R.string.overwrite_confirm_message));
        builder.setNegativeButton(activity.getString(R.string.no), DialogAction.DISMISS);
        // Yes runs the given runnable through ConfirmDialogListener action 1 and then dismisses,
        // while No uses the shared DISMISS action, so the overwrite happens only on Yes.
        builder.setPositiveButton(activity.getString(R.string.yes), new ConfirmDialogListener(runnable, 1));
        builder.create().show();
    }

    public SoundboardEventHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
