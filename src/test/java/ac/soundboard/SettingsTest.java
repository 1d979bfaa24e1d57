/*
 * Robolectric tests for the settings screen. Each test reaches SettingsActivity the way a user
 * would, from the main screen's menu or from a board's menu, then clicks preferences and idles the
 * main looper so dialogs and listeners run. The helpers find the preference fragment, open a
 * preference's dialog and read the default shared preferences. Those preferences are the state
 * that settings, boards and the main screen share. Several tests check that a stored value changes
 * another screen, such as the theme mode, shake-to-play and the game opened from the board name.
 */
package ac.soundboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/** Opens settings from the main screen's menu. */
	public static SettingsActivity fromMain()
	{
		// Item 0 of the main toolbar menu starts settings. The started intent is then replayed to
		// build the activity, so any extras the main screen adds reach it unchanged.
		MainActivity main = Boards.main(null).get();
		BoardScreenTest.menuItem(main, ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu(), 0);
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}
	
	/** Opens settings from a board's menu, which hands over the board. */
	public static SettingsActivity fromBoard() throws Exception
	{
		SoundboardActivity board = BoardScreenTest.drums();
		// On a board, item 1 starts settings for a result, so its intent is taken from the
		// for-result queue rather than from the plain started list.
		BoardScreenTest.menuItem(board, ((androidx.appcompat.widget.Toolbar) board.findViewById(R.id.toolbar)).getMenu(), 1);
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(board).getNextStartedActivityForResult().intent).setup().get();
	}
	
	public static PreferenceFragmentCompat fragment(SettingsActivity activity)
	{
		// The preference fragment lives in the container with id settings; other helpers call this
		// again after each change so they read the fragment currently attached.
		return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
	}
	
	public static AlertDialog preferenceDialog(SettingsActivity activity, String key)
	{
		// Clicking a dialog preference only schedules its dialog fragment. Idling the looper
		// commits that transaction so the fragment can be found by the fixed tag the preference
		// library uses for its dialogs.
		fragment(activity).findPreference(key).performClick();
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ((DialogFragment) fragment(activity).getParentFragmentManager()
				.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
	}
	
	public static SharedPreferences preferences()
	{
		// This is the same default file the screens read and write, so values written in a test
		// are seen by the activities and the other way round.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
	
	@Test
	public void themeChoiceIsStoredShownAndApplied()
	{
		SettingsActivity activity = fromMain();
		assertEquals("Default", fragment(activity).findPreference("theme_preference").getSummary());
		AlertDialog dialog = preferenceDialog(activity, "theme_preference");
		// Position 1 is the second entry, which the summary then shows as Light. Position 2 below
		// stores "2" and switches the app to night mode.
		dialog.getListView().performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("Light", fragment(activity).findPreference("theme_preference").getSummary());
		dialog = preferenceDialog(activity, "theme_preference");
		dialog.getListView().performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		assertEquals("2", preferences().getString("theme_preference", null));
		// Rebuilding from the same intent shows that the Dark summary comes from the stored value,
		// not from state kept by the first fragment.
		activity = Robolectric.buildActivity(SettingsActivity.class, activity.getIntent()).setup().get();
		assertEquals("Dark", fragment(activity).findPreference("theme_preference").getSummary());
		// After the night mode is forced back to follow-system, opening the main screen must set
		// dark mode again from the stored "2".
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		Boards.main(null);
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
	}
	
	@Test
	public void colourPickedFromTheDialogIsStoredAndSetsResult123()
	{
		SettingsActivity activity = fromMain();
		AlertDialog dialog = preferenceDialog(activity, "APP_ACCENT_COLOR");
		// Cancelling the colour dialog must leave the key unset and the result code unchanged as
		// cancelled.
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(preferences().contains("APP_ACCENT_COLOR"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		dialog = preferenceDialog(activity, "APP_TEXT_COLOR");
		// The swatches sit in a GridLayout somewhere inside the dialog's window; findGrid locates
		// it without depending on the dialog's layout ids.
		GridLayout swatches = findGrid(dialog.getWindow().getDecorView());
		assertEquals(7, swatches.getChildCount());
		// Picking the swatch at index 3 of 7 stores 0xFF2196F3 and sets the activity's result code
		// to 123.
		swatches.getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0xFF2196F3, preferences().getInt("APP_TEXT_COLOR", 0));
		assertEquals(123, shadowOf(activity).getResultCode());
	}
	
	/**
	 * Searches depth-first in child order, testing the view itself first, and returns the first
	 * GridLayout it meets, or null when the tree holds none.
	 */
	public static GridLayout findGrid(View view)
	{
		if (view instanceof GridLayout) return (GridLayout) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
			{
				GridLayout grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
				if (grid != null) return grid;
			}
		return null;
	}
	
	@Test
	public void shakeSwitchOffStopsShakeToPlay() throws Exception
	{
		SettingsActivity activity = fromMain();
		SwitchPreferenceCompat shake = fragment(activity).findPreference("shakeToPlay");
		assertTrue(shake.isChecked());
		shake.performClick();
		assertFalse(preferences().getBoolean("shakeToPlay", true));
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// An accelerometer is registered with the shadow sensor manager before the board opens, so
		// the board can attach a listener to it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// A nonzero music volume rules out silence as the reason nothing plays.
		RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		HostStandIns.install();
		SoundboardActivity board = BoardScreenTest.drums();
		// A strong reading of 40 along x is delivered to the board's listener; with the switch
		// off, no media player may be created.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{40, 0, 0}).build());
		assertNull(board.mediaPlayer);
	}
	
	@Test
	public void clearSettingsAsksThenRestoresDefaults()
	{
		SettingsActivity activity = fromMain();
		// commit writes synchronously, so these non-default values are in place before the reset
		// runs.
		preferences().edit().putString("theme_preference", "2").putBoolean("shakeToPlay", false).putInt("APP_ACCENT_COLOR", 5).commit();
		fragment(activity).findPreference("clearSettings").performClick();
		assertEquals("|Reset all settings to their defaults?", Boards.dialogText());
		// Declining the confirmation leaves every stored value as it was, checked here through the
		// colour.
		Boards.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(5, preferences().getInt("APP_ACCENT_COLOR", 0));
		fragment(activity).findPreference("clearSettings").performClick();
		Boards.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(preferences().contains("APP_ACCENT_COLOR"));
		// After the reset, the theme reads back as the default "-1" and shake-to-play is on again.
		// The switch and the Default summary follow, so the fragment's views are refreshed too.
		assertEquals("-1", preferences().getString("theme_preference", null));
		assertTrue(preferences().getBoolean("shakeToPlay", false));
		assertTrue(((SwitchPreferenceCompat) fragment(activity).findPreference("shakeToPlay")).isChecked());
		assertEquals("Default", fragment(activity).findPreference("theme_preference").getSummary());
	}
	
	@Test
	public void boardSectionShowsOnlyWhenOpenedFromABoard() throws Exception
	{
		// The board section is hidden when settings come from the main screen. From a board it
		// shows that board's name as the title and a 20-pixel-wide icon.
		assertFalse(fragment(fromMain()).findPreference("soundboardInfo").isVisible());
		PreferenceFragmentCompat fragment = fragment(fromBoard());
		assertTrue(fragment.findPreference("soundboardInfo").isVisible());
		assertEquals("Drums", fragment.findPreference("soundboardName").getTitle());
		assertEquals(20, fragment.findPreference("soundboardName").getIcon().getIntrinsicWidth());
	}
	
	@Test
	public void emailOpensAChooserToTheShownAddress()
	{
		SettingsActivity activity = fromMain();
		Preference email = fragment(activity).findPreference("email");
		email.performClick();
		// The click starts a chooser, so the real mail intent is read from its EXTRA_INTENT. It is
		// a SENDTO to a bare "mailto:" with the recipient passed in EXTRA_EMAIL.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals(email.getSummary(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
	
	@Test
	public void tenthTapOnTheBoardNameOpensTheGameWithItsIcon() throws Exception
	{
		SettingsActivity activity = fromBoard();
		Preference name = fragment(activity).findPreference("soundboardName");
		// Intents started while opening settings are cleared, so only starts caused by the taps
		// below are seen.
		shadowOf(activity).clearNextStartedActivities();
		// Nine taps start nothing; the tenth opens LLandActivity with PLAYERIMAGE set to the
		// board's icon.png path.
		for (int i = 0; i < 9; i++) name.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		name.performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(LLandActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getStringExtra("PLAYERIMAGE").endsWith("Drums/icon.png"));
	}
	
	public static void tap(View view)
	{
		// Only an ACTION_DOWN at (10, 10) is sent, with down time and event time both now; the
		// game reacts to it without a matching ACTION_UP.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}
	
	@Test
	public void gameLiftsOnTapEndsOnCrashAndUnlocksForTheNextRound() throws Exception
	{
		// Frames come as the clock moves, so the game's endless animator lets the looper idle.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		// A real 30 by 30 PNG is written so that the player's width of 30 shows the image from
		// PLAYERIMAGE is used at its own size.
		java.io.File icon = java.io.File.createTempFile("icon", ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(icon))
		{
			android.graphics.Bitmap.createBitmap(30, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		LLandActivity activity = Robolectric.buildActivity(LLandActivity.class,
				new Intent().putExtra("PLAYERIMAGE", icon.getPath())).setup().get();
		LLand land = activity.land;
		// Advancing the clock by 50 ms lets layout and the first frames run before the first tap.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals(30, land.player.getWidth());
		tap(land);
		assertTrue(land.playing);
		float start = land.playerY;
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A smaller playerY means the player moved up the screen, since y grows downward.
		assertTrue(land.playerY < start);
		// Three seconds without a tap lets the player crash. The round ends locked, a tap during
		// the lock is ignored, and after one more second a tap starts a fresh round with score 0.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(land.playing);
		assertTrue(land.locked);
		tap(land);
		assertFalse(land.playing);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(land.locked);
		tap(land);
		assertTrue(land.playing);
		assertEquals(0, land.score);
	}
}
