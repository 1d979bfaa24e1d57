/*
 * Click handler for one sound that plays the sound at its captured position through
 * SoundboardActivity's static playSound, passing along the progress bar so the playback position
 * can be shown on it.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardActivity;

import android.view.View;
import android.widget.ProgressBar;

public final class PlaySoundClickListener implements View.OnClickListener {
    public final SoundboardActivity activity;
    public final int position;
    public final ProgressBar progressBar;

    public PlaySoundClickListener(SoundboardActivity activity, int position, ProgressBar progressBar) {
        this.activity = activity;
        this.position = position;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View view) {
        SoundboardActivity.playSound(activity, position, progressBar);
    }
}
