/*
 * Robolectric tests of a board's own screen. Each test imports a board zip through the main
 * screen, taps that board's row, and builds the SoundboardActivity that the tap would start. The
 * tests then tap cards, use menus, send sensor readings and press keys, and check playback,
 * progress bars, toasts, media store rows and system settings. setUp runs before each test: it
 * installs the media store helper, sets the music stream to 5 and registers an accelerometer, so
 * every test starts from the same volume and has a sensor to shake.
 */
package ac.soundboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardScreenTest
{
	public HostStandIns mediaStore;
	public AudioManager audio;
	
	@Before
	public void setUp()
	{
		// The returned object keeps the media store rows. The share and notification tests count
		// these rows and look them up by uri.
		mediaStore = HostStandIns.install();
		Context app = RuntimeEnvironment.getApplication();
		audio = app.getSystemService(AudioManager.class);
		// Volume 5 is the starting value for the volume test: one key up gives 6, and two keys
		// down from there give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The shake test looks up this accelerometer with getDefaultSensor and sends its readings
		// to the activity's listener.
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}
	
	/** Opens the board the way the app does: a tap on its row on the main screen. */
	public static SoundboardActivity open(String manifest, String... clips) throws Exception
	{
		// In these tests the board opened later always sorts after earlier ones by name (Drums,
		// then Quiet or Party). The last adapter row is therefore the board just imported.
		MainActivity main = MainScreenTest.viewZip(Boards.zip(manifest, true, clips));
		ListView list = main.listView;
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.listElement).performClick();
		// Robolectric records started activities instead of launching them. The intent recorded
		// from the row click is fed into a real SoundboardActivity, which is then set up.
		return Robolectric.buildActivity(SoundboardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}
	
	public static SoundboardActivity drums() throws Exception
	{
		// The three clips give three cards. The lowvolmsg field supplies the toast text used when
		// the volume is zero.
		return open("{\"name\": \"Drums\", \"lowvolmsg\": \"Turn it up\"}", "Kick drum", "Snare", "Tom");
	}
	
	public static ProgressBar bar(SoundboardActivity activity, int card)
	{
		// The card index is a position in buttonViews; each card view holds its own buttonBar.
		return activity.buttonViews[card].findViewById(R.id.buttonBar);
	}
	
	public static MenuItem menuItem(Activity activity, Menu menu, int index)
	{
		// The item is taken from the menu passed in, which may be a submenu. It is then fired
		// through the toolbar's root MenuBuilder, so the activity's item handler runs as it would
		// for a tap.
		MenuItem item = menu.getItem(index);
		((MenuBuilder) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()).performItemAction(item, 0);
		return item;
	}
	
	/** Long-presses a card and picks an item of its context menu. */
	public static void contextMenu(SoundboardActivity activity, int card, int item)
	{
		// A long press opens the card's context menu as an AlertDialog list. performItemClick
		// picks an entry by position, and idling the main looper lets the work posted by that
		// choice finish before the caller checks.
		activity.buttonViews[card].performLongClick();
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, item, 0);
		ShadowLooper.idleMainLooper();
	}
	
	@Test
	public void cardsFillRowsAsWideAsTheScreenAllows() throws Exception
	{
		SoundboardActivity activity = drums();
		assertEquals("Drums", activity.getSupportActionBar().getTitle());
		// At the default width two cards fit in each row, so three clips need two rows. The second
		// row holds Tom and a filler view with weight 1 that takes up the empty slot.
		assertEquals(2, activity.buttonContainer.getChildCount());
		LinearLayoutCompat last = (LinearLayoutCompat) activity.buttonContainer.getChildAt(1);
		assertEquals("Tom", ((android.widget.TextView) last.getChildAt(0).findViewById(R.id.buttonTitle)).getText());
		assertEquals(1f, ((LinearLayoutCompat.LayoutParams) last.getChildAt(1).getLayoutParams()).weight, 0);
		// setQualifiers affects activities built after it, so drums() imports and opens the board
		// again at the wider screen.
		RuntimeEnvironment.setQualifiers("w800dp");
		activity = drums();
		assertEquals(1, activity.buttonContainer.getChildCount());
		// At w800dp one row holds four children: the three cards and one filler.
		assertEquals(4, ((LinearLayoutCompat) activity.buttonContainer.getChildAt(0)).getChildCount());
		activity.onSupportNavigateUp();
		assertTrue(activity.isFinishing());
		// A board whose audio folder is gone has no cards, and turning the screen builds none.
		SoundboardStore.deleteRecursively(new java.io.File(activity.getExternalFilesDir(null), "Drums/audio"));
		// The board is still listed and is the only one, so row 0 opens it.
		MainActivity main = Boards.main(null).get();
		main.listView.getAdapter().getView(0, null, main.listView).findViewById(R.id.listElement).performClick();
		activity = Robolectric.buildActivity(SoundboardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// onConfigurationChanged rebuilds the rows; with no clips, the container stays empty.
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertEquals(0, activity.buttonContainer.getChildCount());
	}
	
	@Test
	public void tapPlaysStopsThePreviousAndTheBarFollowsPlayback() throws Exception
	{
		SoundboardActivity activity = drums();
		// A tap starts the MediaPlayer and shows card 0's bar, whose maximum is the clip's
		// duration.
		activity.buttonViews[0].performClick();
		assertTrue(activity.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, bar(activity, 0).getVisibility());
		assertEquals(activity.mediaPlayer.getDuration(), bar(activity, 0).getMax());
		// The looper time is advanced by 40 ms and the thread sleeps for real, so the bar's next
		// update reads a playback position of at least 40.
		ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.MILLISECONDS);
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertTrue(bar(activity, 0).getProgress() >= 40);
		// Tapping a second card stops the first clip and hides its bar, so only one bar is shown
		// at a time.
		activity.buttonViews[1].performClick();
		assertEquals(View.GONE, bar(activity, 0).getVisibility());
		assertEquals(View.VISIBLE, bar(activity, 1).getVisibility());
		// Two seconds is long enough for the clip to end; completion clears mediaPlayer and hides
		// the bar.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(activity.mediaPlayer);
		assertEquals(View.GONE, bar(activity, 1).getVisibility());
	}
	
	@Test
	public void zeroVolumeShowsTheBoardsLowVolumeMessage() throws Exception
	{
		// The volume is set to zero before the board opens, so the tap plays nothing and shows the
		// board's lowvolmsg.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		SoundboardActivity activity = drums();
		activity.buttonViews[0].performClick();
		assertNull(activity.mediaPlayer);
		assertEquals("Turn it up", ShadowToast.getTextOfLatestToast());
		// This board's manifest has no lowvolmsg, so the toast falls back to the app's own text.
		activity = open("{\"name\": \"Quiet\"}", "a");
		activity.buttonViews[0].performClick();
		assertEquals("The volume is off", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void speedMenuSetsTitleAndTheSpeedOfNextPlays() throws Exception
	{
		SoundboardActivity activity = drums();
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		// Another app's music plays while nothing of this board does.
		shadowOf(audio).setIsMusicActive(true);
		// Item 0 of the toolbar menu is the speed submenu. Picking its sixth entry sets 1.5x and
		// writes the speed into the parent item's title.
		menuItem(activity, menu.getItem(0).getSubMenu(), 5);
		assertEquals("Speed (1.5x)", menu.getItem(0).getTitle().toString());
		activity.buttonViews[0].performClick();
		// The chosen speed is read back from the player of the next tap, so the setting carries
		// over to later plays.
		assertEquals(1.5f, activity.mediaPlayer.getPlaybackParams().getSpeed(), 0);
	}
	
	@Test
	public void shakeOverThresholdPlaysACardChosenFromTheShakeCount() throws Exception
	{
		SoundboardActivity activity = drums();
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// The first reading, with magnitude about 22.4, stays under the shake threshold and plays
		// nothing.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{20, 10, 0}).build());
		assertNull(activity.mediaPlayer);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{25, 10, 0}).build());
		// The second reading (about 26.9) counts as shake 1. The expected card is the first
		// nextInt(3) of a Random seeded with 1, which matches the activity's choice among the
		// three cards.
		assertEquals(View.VISIBLE, bar(activity, new Random(1).nextInt(3)).getVisibility());
		// Sleeping 600 ms lets the next reading count as a separate shake, number 2, so the card
		// comes from a Random seeded with 2.
		Thread.sleep(600);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{25, 10, 0}).build());
		assertEquals(View.VISIBLE, bar(activity, new Random(2).nextInt(3)).getVisibility());
	}
	
	@Test
	public void volumeKeysShowTheBarAndChangeTheVolume() throws Exception
	{
		SoundboardActivity activity = drums();
		SeekBar bar = activity.volumeBar;
		assertEquals(View.GONE, bar.getVisibility());
		// The key press raises the music stream from 5 to 6 and shows the volume bar. The bar's
		// progress follows the stream volume.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6, bar.getProgress());
		// Two presses take the volume from 6 to 4; the bar shows 4 straight away.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, bar.getProgress());
		// After three seconds without a key press the bar hides itself again.
		ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, bar.getVisibility());
		// A user drag reported through the bar's listener sets the stream volume to the bar's
		// value, 9.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 9, true);
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	@Test
	public void shareExportsTheClipOnceAndOpensAChooser() throws Exception
	{
		SoundboardActivity activity = drums();
		// Context menu entry 0 shares the card's clip through a chooser. The share intent sits in
		// the chooser's EXTRA_INTENT.
		contextMenu(activity, 0, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/mp3", share.getType());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(1, mediaStore.rows.size());
		// The exported name replaces the space with an underscore: Kick drum becomes
		// Kick_drum.mp3. The relative path puts it in the board's folder under Music/Soundboards.
		assertEquals("Kick_drum.mp3", mediaStore.row(uri).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertEquals("Music/Soundboards/Drums/", mediaStore.row(uri).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		// 1609 bytes is the 1600 bytes Boards.zip writes plus the 9 characters of "Kick drum", so
		// the export holds the whole clip.
		assertEquals(1609, activity.getContentResolver().openInputStream(uri).readAllBytes().length);
		// Sharing the same card again reuses the stored row and its uri; the row count stays 1.
		contextMenu(activity, 0, 0);
		share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(1, mediaStore.rows.size());
		// Another board's clip of the same name gets its own copy in its own folder.
		activity = open("{\"name\": \"Party\"}", "Kick drum");
		contextMenu(activity, 0, 0);
		uri = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
		// Party's copy is a new row under its own relative path, even though the display name is
		// the same.
		assertEquals("Music/Soundboards/Party/", mediaStore.row(uri).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
	}
	
	@Test
	public void notificationSoundAsksForWriteSettingsFirst() throws Exception
	{
		SoundboardActivity activity = drums();
		// Entry 1 sets the card's clip as the notification sound. With the app op at its default,
		// the setting is written straight away.
		contextMenu(activity, 0, 1);
		String sound = Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
		assertEquals("Kick_drum.mp3", mediaStore.row(Uri.parse(sound)).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		// MODE_ERRORED refuses write-settings access, so the next request opens the system page
		// for this package and waits for its result.
		shadowOf(activity.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
				android.os.Process.myUid(), activity.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
		// Clearing the started activities leaves the settings request as the next recorded one.
		shadowOf(activity).clearNextStartedActivities();
		contextMenu(activity, 1, 1);
		Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
		assertEquals("package:ac.soundboard", ask.getDataString());
		// The page always answers RESULT_CANCELED: first still refused, then allowed.
		shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
		// While access is still refused, the notification sound keeps the Kick drum uri.
		assertEquals(sound, Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
		shadowOf(activity.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
				android.os.Process.myUid(), activity.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
		// Once access is allowed, the same canceled result makes the activity retry. Snare's
		// export becomes the sound, and a toast confirms it.
		shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
		sound = Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
		assertEquals("Snare.mp3", mediaStore.row(Uri.parse(sound)).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertEquals("Notification sound set", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void settingsForThisBoardRecolourTheCardsOnResult123() throws Exception
	{
		SoundboardActivity activity = drums();
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		// Item 1 of the toolbar menu starts the settings screen for a result, with this board's
		// JSON in the SoundboardElement extra.
		menuItem(activity, menu, 1);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("Drums", SoundboardStore.GSON.fromJson(settings.getStringExtra("SoundboardElement"), SoundboardStore.Soundboard.class).name);
		// The accent colour is changed directly in the shared preferences, so only a reload of the
		// cards can show it.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("APP_ACCENT_COLOR", 0xFF2196F3).commit();
		// A RESULT_CANCELED reply leaves the cards in the colour they were built with.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		CardView card = activity.buttonViews[0].findViewById(R.id.buttonCard);
		assertEquals(0xFFFF9800, card.getCardBackgroundColor().getDefaultColor());
		// Result code 123 makes the activity re-read the accent colour and repaint the cards in
		// it.
		shadowOf(activity).receiveResult(settings, 123, null);
		assertEquals(0xFF2196F3, card.getCardBackgroundColor().getDefaultColor());
	}
}
