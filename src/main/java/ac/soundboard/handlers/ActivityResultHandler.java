/*
 * Receives an activity result and has the soundboard activity reapply its preferences when the
 * result code says they changed.
 */
package ac.soundboard.handlers;

import ac.soundboard.ShakeListener;
import ac.soundboard.SoundboardActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ActivityResultHandler implements ShakeListener.ShakeCallback, ActivityResultCallback {

    public final SoundboardActivity activity;

    public ActivityResultHandler(SoundboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object o) {
        final SoundboardActivity activity = this.activity;
        // The Object is cast because the callback interface is used without a type argument. Any
        // other result code, including a cancel, leaves the activity as it is.
        ActivityResult activityResult = (ActivityResult) o;
        // 123 is returned by the settings screen when preferences changed
        if (activityResult.getResultCode() == 123) {
            activity.applyPreferences();
        }
    }
}
