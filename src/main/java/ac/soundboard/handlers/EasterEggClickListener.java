/*
 * Listens on settings preferences. A change sets result code 123 so the soundboard screen
 * reapplies preferences. Clicks are counted in the fragment's state field, and every tenth click
 * launches the LLand game activity.
 */
package ac.soundboard.handlers;

import ac.soundboard.LLandActivity;
import ac.soundboard.SettingsActivity;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

public final class EasterEggClickListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;

    public EasterEggClickListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        Fragment fragment = this.fragment;
        // Result code 123 makes the soundboard screen reload its preferences
        fragment.requireActivity().setResult(123);
        // True stores the new value.
        return true;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.SettingsFragment fragment = this.fragment;
        // The game opens on every tenth click
        if (++fragment.state == 10) {
            fragment.state = 0;
            // The current soundboard's icon path becomes the player image, so currentElement must
            // be set before this click.
            fragment.startActivity(new Intent(fragment.getContext(), LLandActivity.class).putExtra("PLAYERIMAGE", SettingsActivity.currentElement.iconFile.getAbsolutePath()));
        }
        return false;
    }
}
