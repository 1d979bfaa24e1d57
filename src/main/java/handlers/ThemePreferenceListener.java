package handlers;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

/**
 * Applies the theme chosen in settings: -1 follows the system, 1 is light and 2 is dark.
 */
public final class ThemePreferenceListener implements Preference.OnPreferenceChangeListener
{
	public static final ThemePreferenceListener INSTANCE = new ThemePreferenceListener();
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		AppCompatDelegate.setDefaultNightMode(Integer.parseInt((String) newValue));
		// True stores the new value.
		return true;
	}
}
