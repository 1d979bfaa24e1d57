/*
 * Hands clip completion to the activity's stopPlayback, so reaching the end of a clip is handled
 * as a stop.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardActivity;

import android.media.MediaPlayer;

public final class SoundboardCompletionListener implements MediaPlayer.OnCompletionListener {

    public final SoundboardActivity activity;

    public SoundboardCompletionListener(SoundboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        final SoundboardActivity activity = this.activity;
        activity.stopPlayback();
    }
}
