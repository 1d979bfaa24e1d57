/*
 * Runnable that reads its slots by kind. Kind 1 removes a soundboard from its store's list, from
 * the preferences and from disk, then posts a DispatchRunnable for the callback. Kind 0 passes the
 * soundboard to the callback's onError. Any other kind copies a MediaPlayer's position into a
 * ProgressBar.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardStore;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

public final class ViewRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ViewRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Shorthand for the deletion case, putting the soundboard in payload and the callback in
     * target.
     */
    public ViewRunnable(SoundboardStore.Soundboard soundboard, SoundboardStore.SoundboardCallback callback) {
        kind = 1;
        payload = soundboard;
        target = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                SoundboardStore.Soundboard soundboard = (SoundboardStore.Soundboard) payload;
                SoundboardStore.SoundboardCallback callback = (SoundboardStore.SoundboardCallback) target;
                // drop the soundboard from the store, its saved entry and its files
                soundboard.store.soundboards.remove(soundboard);
                soundboard.store.preferences.edit().remove(soundboard.name).apply();
                // The parent of the audio folder is deleted, so the soundboard's whole directory
                // goes, not just its audio.
                SoundboardStore.deleteRecursively(soundboard.audioDir.getParentFile());
                if (callback != null)
                    new Handler(Looper.getMainLooper()).post(new DispatchRunnable(callback, 1));
                return;
            case 0:
                ((SoundboardStore.SoundboardCallback) target).onError((SoundboardStore.Soundboard) payload);
                return;
            default:
        }
        ProgressBar progressBar = (ProgressBar) target;
        MediaPlayer player = (MediaPlayer) payload;
        try {
            // A tick that arrives after the player has left a usable state leaves the bar at its
            // last value.
            progressBar.setProgress(player.getCurrentPosition());
        } catch (IllegalStateException ignored) {
            // the player is no longer in a valid state
        }
    }
}
