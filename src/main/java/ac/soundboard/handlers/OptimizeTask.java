/*
 * Runnable with two jobs selected by kind. Kind 0 ends an optimization display by hiding the
 * progress bar and replacing the open dialog's message. Any other kind downloads a soundboard
 * again from its source URL and wraps the given callback in a DownloadCallback, so the import
 * happens only for a newer copy.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

public final class OptimizeTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object parent;

    public OptimizeTask(Object target, Object parent, int kind) {
        this.kind = kind;
        this.target = target;
        this.parent = parent;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // This kind changes views, so it must run on the main thread.
                ProgressBar progressBar = (ProgressBar) target;
                AlertDialog dialog = (AlertDialog) parent;
                progressBar.setVisibility(View.GONE);
                // The open dialog shows the new message.
                dialog.setMessage("Optimization completed");
                break;
            }
            default: {
                SoundboardStore.Soundboard soundboard = (SoundboardStore.Soundboard) target;
                SoundboardStore.SoundboardCallback callback = (SoundboardStore.SoundboardCallback) parent;
                // Soundboards without a source URL are skipped and nothing is downloaded.
                if (soundboard.url != null) {
                    soundboard.store.download(soundboard.url, soundboard.authStr, new DownloadCallback(soundboard, callback), null, null);
                }
            }
        }
    }
}
