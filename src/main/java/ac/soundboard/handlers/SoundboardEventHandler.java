package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;
import ac.soundboard.SoundboardStore;

import android.widget.Toast;

import androidx.appcompat.app.d_2;

/**
 * The role depends on kind. kind 1 needs a MainActivity target, other kinds a SoundboardAdapter in
 * onError. onMessage always casts target to MainActivity.
 */
public final class SoundboardEventHandler implements SoundboardStore.MessageCallback, SoundboardStore.SoundboardCallback {
    public final int kind;
    public final Object target;

    @Override
    public void onError(Object soundboard) {
        // kind 1 shows a download-completed toast and rebuilds the list; any other kind only
        // refreshes the adapter.
        switch (kind) {
            case 1:
                break;
            default:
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
        d_2.a_2 builder = new d_2.a_2(activity);
        builder.e(R.string.existing_soundboard);
        // message and negative button of the dialog
        builder.a.f = name + " " + activity.getString(R.string.overwrite_confirm_message);
        builder.a.i = activity.getString(R.string.no);
        builder.a.j = DialogAction.DISMISS;
        // Yes runs the overwrite runnable through ConfirmDialogListener action 1, which then
        // dismisses the dialog. No only dismisses.
        builder.d(activity.getString(R.string.yes), new ConfirmDialogListener(runnable, 1));
        builder.a().show();
    }

    public SoundboardEventHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
