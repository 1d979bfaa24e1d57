package ac.soundboard.handlers;

import ac.soundboard.MainActivity;
import ac.soundboard.R;
import ac.soundboard.SoundboardActivity;
import ac.soundboard.SoundboardStore;

import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

/**
 * Shared callback with two uses. As a <code>SoundboardCallback</code>
 * it refreshes a <code>MainActivity.SoundboardAdapter</code>. As an
 * <code>ActivityResultCallback</code> of a <code>SoundboardActivity</code>
 * it sets the selected sound as the notification sound after a
 * check that the app may write settings, and shows a toast.
 *
 * @see #onError(Object)
 * @see #onActivityResult(Object)
 */
public final class RingtoneResultCallback implements SoundboardStore.SoundboardCallback, ActivityResultCallback {

    /**
     * Either the <code>MainActivity.SoundboardAdapter</code> to refresh
     * or the <code>SoundboardActivity</code> that receives the result,
     * depending on which of the two callbacks is used.
     */
    public final Object obj;

    /**
     * Prepares a <code>RingtoneResultCallback</code> working on the
     * specified adapter or activity.
     *
     * @param ref a <code>MainActivity.SoundboardAdapter</code> or
     *            a <code>SoundboardActivity</code>
     */
    public RingtoneResultCallback(Object ref) {
        // The reference is kept untyped; each callback casts it to the type it expects, so an
        // instance built for one use fails with ClassCastException if the other callback is
        // invoked.
        obj = ref;
    }

    /**
     * Refreshes the items of the <code>MainActivity.SoundboardAdapter</code>
     * stored in <code>obj</code>.
     *
     * @param ref the result value, unused by this implementation
     */
    @Override
    public void onError(Object ref) {
        ((MainActivity.SoundboardAdapter) obj).notifyDataSetChanged();
    }

    /**
     * The write-settings page always answers RESULT_CANCELED, so whether the app may now write
     * settings decides: only then the notification sound changes and a toast shows.
     */
    @Override
    public void onActivityResult(Object ref) {
        SoundboardActivity activity = (SoundboardActivity) obj;
        if (Settings.System.canWrite(activity)) {
            Uri sound = activity.getSoundUri(activity.selectedIndex, true);
            // A failed export leaves the notification sound as it is.
            if (sound == null) return;
            RingtoneManager.setActualDefaultRingtoneUri(activity,
                    RingtoneManager.TYPE_NOTIFICATION,
                    sound);
            Toast.makeText(activity, activity.getString(R.string.notificationsound), Toast.LENGTH_SHORT).show();
        }
    }
}
