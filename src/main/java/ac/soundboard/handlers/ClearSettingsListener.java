/*
 * Handles two preference events on the settings fragment. A change to a preference it listens on
 * sets result code 123 on the hosting activity, so the soundboard screen reapplies preferences
 * once it gets control back. A click opens a yes/no confirmation, and ConfirmDialogListener with
 * kind 2 handles the yes button.
 */
package ac.soundboard.handlers;

import ac.soundboard.R;
import ac.soundboard.SettingsActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

public final class ClearSettingsListener implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment fragment;

    public ClearSettingsListener(SettingsActivity.SettingsFragment fragment) {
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
        Fragment fragment = this.fragment;
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(fragment.requireContext());
        confirmationDialog.setMessage(R.string.clear_settings_confirmation);
        // Cancelable lets back or an outside tap close the dialog without pressing either button.
        confirmationDialog.setCancelable(true);
        confirmationDialog.setPositiveButton(R.string.yes, new ConfirmDialogListener(fragment, 2));
        confirmationDialog.setNegativeButton(R.string.no, DialogAction.CANCEL);
        confirmationDialog.create().show();
        // Returning false does not mark the click as consumed, so the preference's default click
        // handling still runs.
        return false;
    }
}
