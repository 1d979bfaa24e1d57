package ac.soundboard.handlers;

import ac.soundboard.SettingsActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;

/**
 * Actions 0 and 1 run a Runnable target, then dismiss. Any other action treats target as a
 * SettingsFragment and resets all preferences.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    @Override
    public void onClick(DialogInterface dialog, int which) {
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
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) target;
        SharedPreferences sp = androidx.preference.e.a(fragment.requireActivity());
        SharedPreferences.Editor editor = sp.edit();
        // Empties the default shared preferences; apply writes asynchronously.
        editor.clear();
        editor.apply();
        Context context = fragment.requireActivity();
        // load the default values again
        String prefsName = androidx.preference.e.b(context);
        SharedPreferences defaultsFlag = context.getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE);
        androidx.preference.e manager = new androidx.preference.e(context);
        manager.f = prefsName;
        manager.g = 0;
        manager.c = null;
        manager.e(context);
        // Marks defaults as set after they have been reloaded into the cleared preferences.
        defaultsFlag.edit().putBoolean("_has_set_default_values", true).apply();
        // remove every preference from the screen
        PreferenceScreen prefScreen = fragment.d.h;
        // The screen's preferences are removed while holding its lock, then the screen is rebuilt
        // through showPreferenceScreen(null).
        synchronized (prefScreen) {
            ArrayList<Preference> preferences = ac.soundboard.R;
            for (int i = preferences.size() - 1; i >= 0; --i) {
                prefScreen.M(preferences.get(0));
            }
        }
        prefScreen.o();
        fragment.showPreferenceScreen(null);
    }

    public ConfirmDialogListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }
}
