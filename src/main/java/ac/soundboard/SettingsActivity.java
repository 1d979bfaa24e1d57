/*
 * Hosts the settings screen: onCreate places a SettingsFragment in the settings container and
 * parses the soundboard passed as JSON in the "SoundboardElement" extra into the static
 * currentElement. The fragment inflates root_preferences, selects the screen named by rootKey,
 * then attaches listeners and fills in the theme summary and the soundboard's name and icon from
 * currentElement. Colour preferences from the spectrum library open their own picker dialog when
 * no callback handles them. The Up button routes to onBackPressed.
 */
package ac.soundboard;

import ac.soundboard.handlers.ClearSettingsListener;
import ac.soundboard.handlers.DownloadCallback;
import ac.soundboard.handlers.EasterEggClickListener;
import handlers.ThemePreferenceListener;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.thebluealliance.spectrum.SpectrumPreferenceCompat;
import com.thebluealliance.spectrum.SpectrumPreferenceDialogFragmentCompat;

public class SettingsActivity extends AppCompatActivity
{

	/**
	 * Static so the fragment can read it without a reference to the activity; each onCreate
	 * overwrites it, and it stays null when the extra is absent.
	 */
	public static SoundboardStore.Soundboard currentElement;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		// commit() schedules the transaction instead of running it at once, so the parse below
		// still happens before the fragment builds its preferences.
		getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();

		// Shows the back button.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);

		final String soundboardElement = getIntent().getStringExtra("SoundboardElement");
		// Gson returns null for a null JSON string, so a launch without the extra leaves
		// currentElement null and the soundboard section hidden.
		currentElement = SoundboardStore.GSON.fromJson(soundboardElement, SoundboardStore.Soundboard.class);
	}

	/**
	 * This fragment shows the app and soundboard preferences.
	 */
	public static class SettingsFragment extends PreferenceFragmentCompat
	{

		public static final int DEFAULT_STATE = 0;

		public byte state = DEFAULT_STATE;

		@Override
		public final void onDisplayPreferenceDialog(Preference preference)
		{
			boolean handled = false;

			// Mirrors the library's own dispatch order: the target fragment first, then the
			// hosting activity.
			if (getTargetFragment() instanceof PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback)
			{
				handled = ((PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback) getTargetFragment()).onPreferenceDisplayDialog(this, preference);
			}
			if (!handled && getActivity() instanceof PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback)
			{
				handled = ((PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback) getActivity()).onPreferenceDisplayDialog(this, preference);
			}
			// A dialog already shown under this tag counts as handled, so a second picker is not
			// stacked on top of it.
			if (!handled && getFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") != null)
			{
				handled = true;
			}

			// If none of the callbacks handled the dialog, show the color picker for spectrum preferences.
			if (!handled && preference instanceof SpectrumPreferenceCompat)
			{
				final String key = preference.getKey();
				final SpectrumPreferenceDialogFragmentCompat dialogFragment = new SpectrumPreferenceDialogFragmentCompat();
				final Bundle bundle = new Bundle(1);
				bundle.putString("key", key);
				dialogFragment.setArguments(bundle);

				// The target fragment plus the "key" argument let the dialog find and update the
				// preference it was opened for.
				dialogFragment.setTargetFragment(this, 0);
				dialogFragment.show(getFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
			}
			else if (!handled)
			{
				// Preferences that are not spectrum colours get the library's default dialog.
				super.onDisplayPreferenceDialog(preference);
			}
		}

		@Override
		public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
		{
			// A null rootKey shows the whole root screen; otherwise only the nested screen with
			// that key.
			showPreferenceScreen(rootKey);
		}

		@SuppressLint("SwitchIntDef")
		public final void showPreferenceScreen(final String key)
		{
			final PreferenceManager manager = getPreferenceManager();
			if (manager == null)
			{
				throw new RuntimeException(
						"This should be called after super.onCreate.");
			}

			// The full XML is inflated even for a nested screen; the sub-screen is then picked out
			// of it.
			final PreferenceScreen root = manager.inflateFromResource(requireContext(), R.xml.root_preferences, null);
			Preference preferenceScreen = root;
			if (key != null)
			{
				preferenceScreen = root.findPreference(key);
				// The instanceof test also fails when findPreference returns null, so an unknown
				// key throws as well.
				if (!(preferenceScreen instanceof PreferenceScreen))
				{
					throw new IllegalArgumentException(
							"Preference object with key " + key + " is not a PreferenceScreen");
				}
			}
			PreferenceScreen preferenceScreen1 = (PreferenceScreen) preferenceScreen;

			setPreferenceScreen(preferenceScreen1);

			// Wire up listeners for the individual preferences
			final Preference accentColorPref = findPreference("APP_ACCENT_COLOR");
			final Preference textColorPref = findPreference("APP_TEXT_COLOR");
			final ListPreference themePref = (ListPreference) findPreference("theme_preference");
			final Preference clearPreference = findPreference("clearSettings");
			final Preference soundboardInfo = findPreference("soundboardInfo");
			final Preference soundboardNameP = findPreference("soundboardName");
			final Preference email = findPreference("email");
			// Each lookup is null-checked because a nested screen holds only some of these keys.
			if (accentColorPref != null)
				accentColorPref.setOnPreferenceChangeListener(new EasterEggClickListener(this));
			if (textColorPref != null)
				textColorPref.setOnPreferenceChangeListener(new ClearSettingsListener(this));
			if (themePref != null)
			{
				// With no entry, summary and value come from the default night mode: 1 gives Light, 2
				// gives Dark, anything else Default. The value is stored as its decimal string, so
				// 2 becomes "2".
				if (themePref.getEntry() == null)
				{
					final int selected = AppCompatDelegate.getDefaultNightMode();
					int stringId;
					switch (selected)
					{
						case 1:
							stringId = R.string.theme_Light;
							break;
						case 2:
							stringId = R.string.theme_Dark;
							break;
						default:
							stringId = R.string.theme_Default;
					}
					themePref.setSummary(getString(stringId));
					themePref.setValue(String.valueOf(selected));
				}
				else
					themePref.setSummary(themePref.getEntry());

				themePref.setOnPreferenceChangeListener(ThemePreferenceListener.INSTANCE);
			}
			if (clearPreference != null)
				clearPreference.setOnPreferenceClickListener(new ClearSettingsListener(this));
			// The soundboard section is revealed only when a soundboard was passed in and the
			// current screen holds both preferences.
			if (currentElement != null && soundboardInfo != null && soundboardNameP != null)
			{
				soundboardInfo.setVisible(true);
				final String uiName = currentElement.name;
				// TextUtils.equals tolerates nulls. The title is set only when the
				// name differs.
				if (!TextUtils.equals(uiName, soundboardNameP.getTitle()))
				{
					soundboardNameP.setTitle(uiName);
				}

				// Without an icon file the preference keeps the icon it was given in XML and gets
				// no click listener.
				if (currentElement.iconFile.exists())
				{
					final BitmapDrawable value = new BitmapDrawable(getResources(), currentElement.iconFile.getAbsolutePath());
					if (soundboardNameP.getIcon() != value)
					{
						soundboardNameP.setIcon(value);
					}
					// The click listener is attached only on API level 21 and above.
					if (Build.VERSION.SDK_INT >= 21)
						soundboardNameP.setOnPreferenceClickListener(new EasterEggClickListener(this));
				}
			}
			if (email != null)
				email.setOnPreferenceClickListener(new DownloadCallback(this, email));
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		// android.R.id.home is the id the action bar reports for its Up button.
		if (item.getItemId() == android.R.id.home)
		{
			// Respond to the action bar's Up/Home button
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
