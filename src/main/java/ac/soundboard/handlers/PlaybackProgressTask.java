/*
 * Timer task that, on each tick, posts a kind 2 ViewRunnable to the UI thread, which copies the
 * player's current position into the progress bar, so the timer thread itself never touches the
 * view.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardActivity;

import android.media.MediaPlayer;
import android.widget.ProgressBar;

import java.util.TimerTask;

public final class PlaybackProgressTask extends TimerTask {
    public final SoundboardActivity activity;
    public final ProgressBar progressBar;
    public final MediaPlayer mediaPlayer;

    public PlaybackProgressTask(SoundboardActivity activity, ProgressBar progressBar, MediaPlayer mediaPlayer) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ViewRunnable(progressBar, mediaPlayer, 2));
    }
}
