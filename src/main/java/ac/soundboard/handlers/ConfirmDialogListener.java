/*
 * Positive-button handler with two modes: actions 0 and 1 run a Runnable held in target and
 * dismiss the dialog, while any other action resets settings. That reset clears the default shared
 * preferences, restores the defaults from root_preferences and rebuilds the fragment's preference
 * screen.
 */
package ac.soundboard.handlers;

import ac.soundboard.R;
import ac.soundboard.SettingsActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;


public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Actions 0 and 1 behave the same, and target must then be a Runnable or the cast throws
        // ClassCastException.
        switch (action) {
            case 0:
                Runnable runnable = (Runnable) target;
                runnable.run();
                dialog.dismiss();
                return;
            case 1:
                Runnable runnable2 = (Runnable) target;
                runnable2.run();
                dialog.dismiss();
                return;
            default:
        }
        // For any other action target must be a SettingsFragment attached to an activity, because
        // requireActivity throws when it is not.
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) target;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.requireActivity());
        SharedPreferences.Editor editor = sp.edit();
        // Clearing first leaves no key set, so the later setDefaultValues call with readAgain true
        // writes every default back.
        editor.clear();
        editor.apply();
        Context context = fragment.requireActivity();
        // load the default values again
        PreferenceManager.setDefaultValues(context, R.xml.root_preferences, true);
        // remove every preference from the screen
        fragment.getPreferenceScreen().removeAll();
        // then build it again, with its listeners,
        // through showPreferenceScreen(null).
        fragment.showPreferenceScreen(null);
    }

    public ConfirmDialogListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }
}
