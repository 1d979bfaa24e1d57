/*
 * Tests for the home-screen widget. setUp stores two boards: Alpha with the clips One and Two, and
 * Beta, imported from a zip with the single clip Bass. The configure screen uses one list for both
 * steps, showing boards first and then the chosen board's clips. Picking a clip saves an entry
 * under "appwidget_" plus the id in the NewAppWidget preferences file and draws the widget through
 * ShadowAppWidgetManager. The helpers read the drawn text and icon back. The later tests follow a
 * tap's broadcast into the receiver and check how update and delete broadcasts use the saved
 * entries.
 */
package ac.soundboard;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	public Context app;
	public ShadowAppWidgetManager widgets;
	
	@Before
	public void setUp() throws Exception
	{
		HostStandIns.install();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		Boards.store("Alpha", 1, null, "One", "Two");
		new SoundboardStore(app).importZip(Boards.zip("{\"name\": \"Beta\"}", false, "Bass"), 1, null, "Og==", null, null, null, false, true);
	}
	
	/**
	 * Appends each adapter item's string form followed by ';', so the two boards read
	 * "Alpha;Beta;" and an empty list reads "".
	 */
	public static String items(ListView list)
	{
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) items.append(list.getAdapter().getItem(i)).append(';');
		return items.toString();
	}
	
	/** Places a widget and picks the clip as a person would on the configure screen. */
	public NewAppWidgetConfigureActivity configure(int id, int board, int clip)
	{
		NewAppWidgetConfigureActivity activity = Robolectric.buildActivity(NewAppWidgetConfigureActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// The first click swaps the same list to that board's clips; the second click picks a
		// clip, which saves and draws the widget.
		shadowOf(activity.listView).performItemClick(board);
		shadowOf(activity.listView).performItemClick(clip);
		return activity;
	}
	
	public String widgetText(int id)
	{
		// Both helpers read from the view the shadow manager last drew for that id. The icon width
		// is the bitmap's own pixel width.
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.appwidget_text)).getText().toString();
	}
	
	public int widgetIconWidth(int id)
	{
		return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.appwidget_image)).getDrawable()).getBitmap().getWidth();
	}
	
	@Test
	public void configureListsBoardsThenClipsAndBackReturnsToBoards()
	{
		int id = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
		NewAppWidgetConfigureActivity activity = Robolectric.buildActivity(NewAppWidgetConfigureActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		assertEquals("Alpha;Beta;", items(activity.listView));
		// Picking Beta shows only its clip and makes the board name the title. Back then returns
		// to the board list and the app title without finishing the activity.
		shadowOf(activity.listView).performItemClick(1);
		assertEquals("Bass;", items(activity.listView));
		assertEquals("Beta", activity.getSupportActionBar().getTitle());
		activity.onBackPressed();
		assertEquals("Alpha;Beta;", items(activity.listView));
		assertEquals("Soundboard", activity.getSupportActionBar().getTitle());
		assertFalse(activity.isFinishing());
		// Alpha's second clip draws "Two" with a 20-pixel icon. The activity then returns
		// RESULT_OK carrying the widget id and finishes.
		shadowOf(activity.listView).performItemClick(0);
		shadowOf(activity.listView).performItemClick(1);
		assertEquals("Two", widgetText(id));
		assertEquals(20, widgetIconWidth(id));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void configureWithoutAWidgetIdCloses()
	{
		// Without an EXTRA_APPWIDGET_ID the activity finishes at once with a cancelled result.
		NewAppWidgetConfigureActivity activity = Robolectric.buildActivity(NewAppWidgetConfigureActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
	
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapPlaysTheWidgetsClip() throws Exception
	{
		// Beta has no icon: once the main list shows it, its board screen has the placeholder thumb.
		MainActivity main = Boards.main(null).get();
		main.listView.getAdapter().getView(1, null, main.listView).findViewById(R.id.listElement).performClick();
		SoundboardActivity board = Robolectric.buildActivity(SoundboardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(100, board.volumeBar.getThumb().getIntrinsicHeight());
		int id = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
		configure(id, 1, 0);
		assertEquals(100, widgetIconWidth(id));
		View widget = widgets.getViewFor(id).findViewById(R.id.appwidget_view);
		widget.performClick();
		java.util.List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent broadcast = broadcasts.get(broadcasts.size() - 1);
		// The action is "PLAY:" followed by a path ending in Beta/audio/ and the String.hashCode
		// of "Bass.mp3" plus ".mp3", which is the stored name of the clip's file.
		assertTrue(broadcast.getAction().startsWith("PLAY:") && broadcast.getAction().endsWith("/Beta/audio/" + "Bass.mp3".hashCode() + ".mp3"));
		// Calling onReceive directly on a fresh receiver starts playback at once, so the test can
		// check isPlaying straight away.
		NewAppWidget receiver = new NewAppWidget();
		receiver.onReceive(app, broadcast);
		assertTrue(receiver.mediaPlayer.isPlaying());
		// The next tap reaches a new receiver, which stops and releases the playing clip first.
		android.media.MediaPlayer first = receiver.mediaPlayer;
		new NewAppWidget().onReceive(app, broadcast);
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}
	
	@Test
	public void updateRedrawsEachWidgetAndRemovalDeletesItsEntry()
	{
		int[] ids = widgets.createWidgets(NewAppWidget.class, R.layout.new_app_widget, 2);
		configure(ids[0], 0, 0);
		configure(ids[1], 1, 0);
		android.content.SharedPreferences saved = app.getSharedPreferences("ac.soundboard.NewAppWidget", 0);
		// Beta's saved entry is copied into the first widget's key without redrawing, so that
		// widget still shows One until an update arrives.
		saved.edit().putString("appwidget_" + ids[0], saved.getString("appwidget_" + ids[1], null)).commit();
		assertEquals("One", widgetText(ids[0]));
		// An update naming both ids redraws each widget from its saved entry, so both now show
		// Bass.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, NewAppWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		ShadowLooper.idleMainLooper();
		assertEquals("Bass", widgetText(ids[0]));
		assertEquals("Bass", widgetText(ids[1]));
		// The deleted broadcast removes only the entry for the id it names; the other widget's
		// entry stays.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, NewAppWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
		ShadowLooper.idleMainLooper();
		assertFalse(app.getSharedPreferences("ac.soundboard.NewAppWidget", 0).contains("appwidget_" + ids[0]));
		assertTrue(app.getSharedPreferences("ac.soundboard.NewAppWidget", 0).contains("appwidget_" + ids[1]));
	}
}
