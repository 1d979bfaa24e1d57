/*
 * Context-menu action that makes the sound at the captured position the notification sound, using
 * SoundboardActivity's static helper, and returns true so the click counts as handled.
 */
package ac.soundboard.handlers;

import ac.soundboard.SoundboardActivity;

import android.view.MenuItem;

public final class NotificationSoundMenuListener implements MenuItem.OnMenuItemClickListener {
    public final SoundboardActivity activity;
    public final int position;

    public NotificationSoundMenuListener(SoundboardActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        SoundboardActivity.setNotificationSound(activity, position);
        return true;
    }
}
