/*
 * Menu item handler that opens SettingsActivity through the activity's preferences launcher,
 * sending the current soundboard as JSON under "SoundboardElement".
 */
package ac.soundboard.handlers;

import ac.soundboard.SettingsActivity;
import ac.soundboard.SoundboardActivity;
import ac.soundboard.SoundboardStore;

import android.content.Intent;
import android.view.MenuItem;

public final class SettingsMenuListener implements MenuItem.OnMenuItemClickListener {
    public final SoundboardActivity activity;

    public SettingsMenuListener(SoundboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        activity.preferencesLauncher.launch(new Intent(activity, SettingsActivity.class)
                .putExtra("SoundboardElement", SoundboardStore.GSON.toJson(activity.soundboard)), null);
        // Returning true marks the click as handled, so the menu does no further handling for it.
        return true;
    }
}
