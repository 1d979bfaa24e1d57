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

import androidx.fragment.app.e0_2;
import androidx.fragment.app.w_2;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.thebluealliance.spectrum.SpectrumPreferenceCompat;

import f.h_2;

public class SettingsActivity extends h_2
{

	/**
	 * Static so the fragment can read it. It is replaced on every onCreate from the
	 * SoundboardElement extra, and when it is null the soundboard fields below are left alone.
	 */
	public static SoundboardStore.Soundboard currentElement;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		w_2 fm = m();
		e0_2 fragmentTransaction = new androidx.fragment.app.a_2(fm);
		fragmentTransaction.e(R.id.settings, new SettingsFragment());
		fragmentTransaction.c();

		// Shows the back button.
		f.a_2 actionBar = q();
		if (actionBar != null)
			actionBar.m(true);

		final String soundboardElement = getIntent().getStringExtra("SoundboardElement");
		currentElement = new j2.i_2().b(soundboardElement, SoundboardStore.Soundboard.class);
	}

	/**
	 * This fragment shows the app and soundboard preferences.
	 */
	public static class SettingsFragment extends androidx.preference.b_2
	{

		public static final int DEFAULT_STATE = 0;

		public byte state = DEFAULT_STATE;

		@Override
		public final void b(Preference preference)
		{
			// Callbacks are asked in order, target fragment first, then the activity. The first
			// that returns true stops the chain.
			boolean handled = false;

			if (getTargetFragment() instanceof androidx.preference.b_2.d_2)
			{
				handled = ((androidx.preference.b_2.d_2) getTargetFragment()).a();
			}
			if (!handled && getActivity() instanceof androidx.preference.b_2.d_2)
			{
				handled = ((androidx.preference.b_2.d_2) getActivity()).a();
			}
			// An open dialog under this tag also counts as handled, so repeated clicks never stack
			// a second dialog.
			if (!handled && getFragmentManager().F("androidx.preference.PreferenceFragment.DIALOG") != null)
			{
				handled = true;
			}

			// If none of the callbacks handled the dialog, show the color picker for spectrum preferences.
			if (!handled && preference instanceof SpectrumPreferenceCompat)
			{
				final String key = preference.n;
				final s2.d_2 dialogFragment = new s2.d_2();
				// Room for one entry, since only the preference key is passed.
				final Bundle bundle = new Bundle(1);
				bundle.putString("key", key);
				dialogFragment.setArguments(bundle);

				dialogFragment.setTargetFragment(this, 0);
				dialogFragment.show(getFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
			}
			else if (!handled)
			{
				super.b(preference);
			}
		}

		@SuppressLint("SwitchIntDef")
		@Override
		public final void d(final String key)
		{
			final androidx.preference.e manager = d;
			if (manager == null)
			{
				throw new RuntimeException(
						"This should be called after super.onCreate.");
			}

			final PreferenceScreen root = manager.e(requireContext());
			Preference preferenceScreen = root;
			if (key != null)
			{
				// A non-null key must name a nested PreferenceScreen. Anything else, including a
				// key that is not found, throws.
				preferenceScreen = root.J(key);
				if (!(preferenceScreen instanceof PreferenceScreen))
				{
					throw new IllegalArgumentException(
							"Preference object with key " + key + " is not a PreferenceScreen");
				}
			}
			PreferenceScreen preferenceScreen1 = (PreferenceScreen) preferenceScreen;

			final androidx.preference.e screenManager = d;
			PreferenceGroup preferenceScreen2 = screenManager.h;
			final boolean changed;
			// The old screen gets t() before being swapped out. Passing the same screen again
			// changes nothing.
			if (preferenceScreen1 != preferenceScreen2)
			{
				if (preferenceScreen2 != null)
				{
					preferenceScreen2.t();
				}
				screenManager.h = preferenceScreen1;
				changed = true;
			}
			else
			{
				changed = false;
			}

			if (changed && preferenceScreen1 != null)
			{
				this.f_3 = true;
				// Message 1 is posted only if none is already queued, so repeated calls queue it
				// at most once.
				if (this.g && !this.i.hasMessages(1))
				{
					this.i.obtainMessage(1).sendToTarget();
				}
			}

			// Wire up listeners for the individual preferences
			final Preference easterEgg = c("APP_ACCENT_COLOR");
			final Preference resetBtn = c("APP_TEXT_COLOR");
			final ListPreference themePref = (ListPreference) c("theme_preference");
			final Preference clearPreference = c("clearSettings");
			final Preference soundboardInfo = c("soundboardInfo");
			final Preference soundboardNameP = c("soundboardName");
			final Preference email = c("email");
			if (easterEgg != null)
				easterEgg.g_4 = new EasterEggClickListener(this);
			if (resetBtn != null)
				resetBtn.g_4 = new ClearSettingsListener(this);
			if (themePref != null)
			{
				// When K() returns null, summary and value come from f.j_2.c: 1 gives Light, 2
				// gives Dark, anything else Default. The value is stored as its decimal string, so
				// 2 becomes "2".
				if (themePref.K() == null)
				{
					final int selected = f.j_2.c;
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
					themePref.E(getString(stringId));
					themePref.L(String.valueOf(selected));
				}
				else
					themePref.E(themePref.K());

				themePref.g_4 = ThemePreferenceListener.INSTANCE;
			}
			if (clearPreference != null)
				clearPreference.h = new ClearSettingsListener(this);
			if (currentElement != null && soundboardInfo != null && soundboardNameP != null)
			{
				// The y flag is set and the callback fires only on the first false-to-true change.
				if (!soundboardInfo.y)
				{
					soundboardInfo.y = true;
					Preference.c_2 preferenceChangeCallback = soundboardInfo.I;
					if (preferenceChangeCallback != null)
						((androidx.preference.c_2) preferenceChangeCallback).l();
				}
				final String uiName = currentElement.name;
				// TextUtils.equals tolerates nulls. j is replaced and m() called only when the
				// name differs.
				if (!TextUtils.equals(uiName, soundboardNameP.j))
				{
					soundboardNameP.j = uiName;
					soundboardNameP.m();
				}

				// Without an icon file, the icon and click listener are left unchanged.
				if (currentElement.iconFile.exists())
				{
					final BitmapDrawable value = new BitmapDrawable(getResources(), currentElement.iconFile.getAbsolutePath());
					if (soundboardNameP.m != value)
					{
						soundboardNameP.m = value;
						soundboardNameP.l = 0;
						soundboardNameP.m();
					}
					if (Build.VERSION.SDK_INT >= 21)
						soundboardNameP.h = new EasterEggClickListener(this);
				}
			}
			if (email != null)
				email.h = new DownloadCallback(this, email);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		// Home goes through onBackPressed, so both buttons leave the same way.
		if (item.getItemId() == android.R.id.home)
		{
			// Respond to the action bar's Up/Home button
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
