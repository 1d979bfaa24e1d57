package handlers;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

/**
 * Applies the theme chosen in settings: -1 follows the system, 1 is light and 2 is dark. The
 * summary shows the chosen entry, as when the screen is built.
 */
public final class ThemePreferenceListener implements Preference.OnPreferenceChangeListener
{
	public static final ThemePreferenceListener INSTANCE = new ThemePreferenceListener();
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		AppCompatDelegate.setDefaultNightMode(Integer.parseInt((String) newValue));
		ListPreference list = (ListPreference) preference;
		list.setSummary(list.getEntries()[list.findIndexOfValue((String) newValue)]);
		// True stores the new value.
		return true;
	}
}
