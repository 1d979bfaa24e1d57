/*
 * When a MediaPlayer finishes preparing, resets and shows the progress bar, then starts a
 * repeating task that follows playback.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardActivity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final SoundboardActivity activity;
    public final ProgressBar progressBar;

    public PlaybackPreparedListener(SoundboardActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        final SoundboardActivity activity = this.activity;
        final ProgressBar progressBar = this.progressBar;
        progressBar.setProgress(0);
        // The maximum is the clip duration in milliseconds; a 3-second clip gives 3000, so
        // millisecond progress values fill the bar.
        progressBar.setMax(mp.getDuration());
        progressBar.setVisibility(View.VISIBLE);
        // Starts at once and then repeats every 15 ms on the activity's shared timer; nothing here
        // cancels it.
        activity.timer.scheduleAtFixedRate(new PlaybackProgressTask(activity, progressBar, mp), 0, 15);
    }
}
