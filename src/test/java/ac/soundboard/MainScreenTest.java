/*
 * Robolectric tests of the main screen's board list and its imports. They cover VIEW and
 * SEND_MULTIPLE intents, the file and link buttons, web downloads with login, redirects and
 * Last-Modified dates, updates on start and from a row's menu, deletes, and the one-time renaming
 * of stored clips. Each test makes zips with Boards, serves them from a local HttpServer when a
 * download is needed, and runs the main and store loopers through Boards. Results are read from
 * the list rows, the JSON stored in the Soundboards preferences, files under the external files
 * folder, toasts and the latest dialog. Every server started through serve is stopped after its
 * test.
 */
package ac.soundboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	/**
	 * NEW and OLD are Last-Modified values two days apart, with NEW the later one. A board
	 * downloaded with NEW stores lastUpdate 1797415200, its seconds since the epoch; OLD gives
	 * 1797242400.
	 */
	public static final String NEW = "Wed, 16 Dec 2026 10:00:00 GMT", OLD = "Mon, 14 Dec 2026 10:00:00 GMT";
	public final List<Boards.Server> servers = new ArrayList<>();
	
	@After
	public void stopServers()
	{
		// stop(0) shuts each server down without waiting for open exchanges.
		for (Boards.Server server : servers) server.server.stop(0);
	}
	
	public Boards.Server serve(Boards.Server.Answer answer) throws Exception
	{
		Boards.Server server = new Boards.Server(answer);
		servers.add(server);
		return server;
	}
	
	/**
	 * Each row's listName text is followed by a semicolon: two rows give "A;B;" and an empty list
	 * gives "".
	 */
	public static String rows(MainActivity activity)
	{
		ListView list = activity.listView;
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			names.append(((TextView) row.findViewById(R.id.listName)).getText()).append(';');
		}
		return names.toString();
	}
	
	/**
	 * board is a list position, so after sorting by name, index 1 of Animals and Zebra is Zebra.
	 */
	public static String clips(MainActivity activity, int board)
	{
		StringBuilder names = new StringBuilder();
		for (SoundboardStore.Soundboard.AudioClip clip : activity.loader.soundboards.get(board).audioClips)
			names.append(clip.fileName).append(';');
		return names.toString();
	}
	
	public static JSONObject stored(String name) throws Exception
	{
		// A board with no stored entry reads as "{}", which the delete test uses to show the entry
		// is gone.
		return new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("Soundboards", 0).getString(name, "{}"));
	}
	
	public static MainActivity view(String uri)
	{
		// Boards.main idles the loopers, so the import has finished by the time this returns.
		return Boards.main(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get();
	}
	
	public static MainActivity viewZip(byte[] zip) throws Exception
	{
		return view(Uri.fromFile(Boards.file(zip)).toString());
	}
	
	@Test
	public void startListsStoredBoardsByName() throws Exception
	{
		// Zebra is stored first but lists after Animals, which shows the rows are sorted by name,
		// not by import order.
		Boards.store("Zebra", 1, null, "z");
		Boards.store("Animals", 1, null, "a");
		// A board whose audio folder is gone still lists, without clips.
		SoundboardStore.deleteRecursively(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Zebra/audio"));
		MainActivity activity = Boards.main(null).get();
		assertEquals("Animals;Zebra;", rows(activity));
		assertEquals("", clips(activity, 1));
	}
	
	@Test
	public void viewIntentImportsZipFile() throws Exception
	{
		MainActivity activity = viewZip(Boards.zip("{\"name\": \"Drums\"}", true, "Snare", "Kick drum"));
		assertEquals("import completed: Drums", ShadowToast.getTextOfLatestToast());
		assertEquals("Drums;", rows(activity));
		// The zip holds Snare before Kick drum, but the clips come back sorted by name.
		assertEquals("Kick drum;Snare;", clips(activity, 0));
		// The audio file is named after the hashCode of the key "Kick drum.mp3", with .mp3 added.
		assertTrue(new File(activity.getExternalFilesDir(null), "Drums/audio/" + "Kick drum.mp3".hashCode() + ".mp3").exists());
		assertTrue(new File(activity.getExternalFilesDir(null), "Drums/icon.png").exists());
	}
	
	@Test
	public void zipInsideAppDataIsSkipped() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// The zip is written under the app's own data folder. Viewing it imports nothing, so no
		// rows appear.
		File inside = new File(app.getApplicationInfo().dataDir, "board.zip");
		inside.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(inside))
		{
			out.write(Boards.zip("{\"name\": \"Drums\"}", false, "Kick"));
		}
		assertEquals("", rows(view(Uri.fromFile(inside).toString())));
	}
	
	@Test
	public void badZipsGiveErrorDialog() throws Exception
	{
		// A manifest without a name fails with the name error. A zip with no clips fails with the
		// audio error.
		viewZip(Boards.zip("{\"lowvolmsg\": \"x\"}", false, "Kick"));
		assertEquals("Error|The soundboard has no valid name", Boards.dialogText());
		viewZip(Boards.zip("{\"name\": \"Drums\"}", true));
		assertEquals("Error|The soundboard holds no audio", Boards.dialogText());
		// "../x" is refused with the same message as a missing name, and nothing is stored.
		MainActivity activity = viewZip(Boards.zip("{\"name\": \"../x\"}", false, "Kick"));
		assertEquals("Error|The soundboard has no valid name", Boards.dialogText());
		assertEquals("", rows(activity));
	}
	
	@Test
	public void sendMultipleImportsEachItem() throws Exception
	{
		// Each ClipData item is one zip uri, and both are imported from the single intent.
		ClipData clip = ClipData.newRawUri("zip", Uri.fromFile(Boards.file(Boards.zip("{\"name\": \"One\"}", false, "a"))));
		clip.addItem(new ClipData.Item(Uri.fromFile(Boards.file(Boards.zip("{\"name\": \"Two\"}", false, "b")))));
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/zip");
		intent.setClipData(clip);
		assertEquals("One;Two;", rows(Boards.main(intent).get()));
	}
	
	@Test
	public void addFileImportsPickedZipOrSaysCanceled() throws Exception
	{
		Boards.store("A", 1, null, "a");
		MainActivity activity = Boards.main(null).get();
		// fab opens the add choices; fabFile then asks for a zip document for a result.
		MainActivity.fab.performClick();
		activity.findViewById(R.id.fabFile).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		assertEquals("application/zip", pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.fabFile).performClick();
		pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri zip = Uri.fromFile(Boards.file(Boards.zip("{\"name\": \"Picked\"}", false, "a")));
		// A RESULT_OK reply carrying the zip's uri as its data imports the picked file.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(zip));
		// A frame that lays the list out while the store's thread imports sees no change yet.
		shadowOf(activity.loader.handler.getLooper()).idle();
		ListView list = activity.listView;
		// Growing the list by one pixel forces a layout pass while the import is still in
		// progress.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
		Boards.idle(activity.loader);
		assertEquals("A;Picked;", rows(activity));
	}
	
	@Test
	public void webLinkDownloadsWithBasicAuthorizationAndStoresDateAndUrl() throws Exception
	{
		byte[] zip = Boards.zip("{\"name\": \"Web\"}", false, "a");
		Boards.Server server = serve(exchange -> Boards.Server.send(exchange, zip, "application/zip", NEW));
		MainActivity activity = view(server.url("/web.zip"));
		// No credentials were given, so the first request carries Basic Og==.
		assertEquals("/web.zip Basic Og==", server.requests.get(0));
		assertEquals("download completed: Web", ShadowToast.getTextOfLatestToast());
		assertEquals("Web;", rows(activity));
		// The board keeps the URL it came from and, as lastUpdate, the NEW date in seconds.
		assertEquals(server.url("/web.zip"), stored("Web").getString("URL"));
		assertEquals(1797415200L, stored("Web").getLong("lastUpdate"));
	}
	
	@Test
	public void webErrorsShowTheirText() throws Exception
	{
		Boards.Server server = serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			// An HTML page is refused by its content type before any unzipping.
			if (path.equals("/page")) Boards.Server.send(exchange, new byte[1], "text/html", NEW);
			else if (path.equals("/missing")) exchange.sendResponseHeaders(404, -1);
			else
			{
				// Without a content type, without a date, or cut off in its first chunk
				if (!path.equals("/untyped")) exchange.getResponseHeaders().add("Content-Type", "application/zip");
				if (path.equals("/cut")) exchange.getResponseHeaders().add("Last-Modified", NEW);
				// A length of 0 makes HttpServer send a chunked body. Throwing after the first
				// chunk cuts the body short, and the client reports a premature end.
				exchange.sendResponseHeaders(200, path.equals("/cut") ? 0 : 10);
				exchange.getResponseBody().write(new byte[10]);
				if (path.equals("/cut")) throw new java.io.IOException("cut");
			}
		});
		view(server.url("/page"));
		assertEquals("Error|Not a soundboard zip. Content type: text/html", Boards.dialogText());
		view(server.url("/missing"));
		assertEquals("Error|404: Not Found", Boards.dialogText());
		view(server.url("/untyped"));
		assertEquals("Error|Not a soundboard zip. Content type: null", Boards.dialogText());
		// /undated is sent with no Last-Modified header, so parsing the missing date fails with
		// "null".
		view(server.url("/undated"));
		assertEquals("Error|java.text.ParseException: Unparseable date: \"null\"", Boards.dialogText());
		view(server.url("/cut"));
		assertEquals("Error|java.io.IOException: Premature EOF", Boards.dialogText());
	}
	
	@Test
	public void unauthorizedAsksForLoginAndTriesAgain() throws Exception
	{
		byte[] zip = Boards.zip("{\"name\": \"Private\"}", false, "a");
		Boards.Server server = serve(exchange -> {
			// Any other Authorization gets 401. This includes the first request, which has no
			// credentials.
			if ("Basic dXNlcjpwdw==".equals(exchange.getRequestHeaders().getFirst("Authorization")))
				Boards.Server.send(exchange, zip, "application/zip", NEW);
			else exchange.sendResponseHeaders(401, -1);
		});
		MainActivity activity = view(server.url("/private.zip"));
		// The 401 opens a login dialog titled "Log in" with no message. The positive button sends
		// the typed name and password.
		assertEquals("Log in|", Boards.dialogText());
		((EditText) Boards.dialog().findViewById(R.id.username_text)).setText("user");
		((EditText) Boards.dialog().findViewById(R.id.password_text)).setText("pw");
		Boards.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Boards.idle(activity.loader);
		assertEquals("Private;", rows(activity));
	}
	
	@Test
	public void temporaryRedirectKeepsAskedUrlPermanentStoresNewOne() throws Exception
	{
		Boards.Server server = serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/moved"))
			{
				// path.substring(6) drops "/moved", so /moved302 points to /302.zip. That path's
				// characters 1 to 3, "302", become the board name.
				exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/" + path.substring(6) + ".zip");
				exchange.sendResponseHeaders(path.endsWith("301") ? 301 : 302, -1);
			}
			else Boards.Server.send(exchange, Boards.zip("{\"name\": \"" + path.substring(1, 4) + "\"}", false, "a"), "application/zip", NEW);
		});
		view(server.url("/moved302"));
		// After a temporary redirect the board keeps the URL that was asked for.
		assertEquals(server.url("/moved302"), stored("302").getString("URL"));
		view(server.url("/moved301"));
		// After a permanent redirect the board stores the new location instead.
		assertEquals(server.url("/301.zip"), stored("301").getString("URL"));
	}
	
	@Test
	public void redirectsToAnotherHostGoWithoutCredentials() throws Exception
	{
		Boards.Server server = serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/zip")) Boards.Server.send(exchange, Boards.zip("{\"name\": \"" + path.substring(1) + "\"}", false, "a"), "application/zip", NEW);
			else
			{
				// A relative hop on the same host, then one to another host name
				String other = "http://localhost:" + exchange.getLocalAddress().getPort() + "/zip";
				exchange.getResponseHeaders().add("Location", path.equals("/302") ? "/hop" : other + path.substring(1));
				exchange.sendResponseHeaders(path.equals("/301") ? 301 : 302, -1);
			}
		});
		MainActivity activity = Boards.main(null).get();
		activity.loadUrl(server.url("/302"), "user", "pw");
		Boards.idle(activity.loader);
		// Credentials go with the request to the same host and its hop, but the request to the
		// other host name has no Authorization header.
		assertEquals("[/302 Basic dXNlcjpwdw==, /hop Basic dXNlcjpwdw==, /ziphop null]", server.requests.toString());
		// Both hops were temporary, so the asked URL and its credentials are stored under the
		// board named ziphop.
		assertEquals(server.url("/302"), stored("ziphop").getString("URL"));
		assertEquals("dXNlcjpwdw==", stored("ziphop").getString("authStr"));
		activity.loadUrl(server.url("/301"), "user", "pw");
		Boards.idle(activity.loader);
		// Requests 0 to 3 were /302, /hop, /ziphop and /301. The fifth, /zip301, goes without the
		// user's credentials and sends Og==.
		assertEquals("/zip301 Basic Og==", server.requests.get(4));
		// After a permanent move to another host, the stored authorization is Og== rather than the
		// user's credentials.
		assertEquals("Og==", stored("zip301").getString("authStr"));
	}
	
	@Test
	public void addLinkLoadsEachLine() throws Exception
	{
		Boards.Server server = serve(exchange -> Boards.Server.send(exchange,
				Boards.zip("{\"name\": \"" + exchange.getRequestURI().getPath().substring(1) + "\"}", false, "a"), "application/zip", NEW));
		MainActivity activity = Boards.main(null).get();
		MainActivity.fab.performClick();
		activity.findViewById(R.id.fabLink).performClick();
		((EditText) Boards.dialog().findViewById(R.id.linkinput)).setText(server.url("/A") + "\n" + server.url("/B"));
		Boards.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Boards.idle(activity.loader);
		assertEquals("A;B;", rows(activity));
	}
	
	@Test
	public void existingBoardIsReplacedByNewerAndAsksWhenNotNewer() throws Exception
	{
		// Drums is stored with OLD's seconds, so the first download, dated NEW, is newer and
		// replaces it without asking.
		Boards.store("Drums", 1797242400L, null, "old");
		String[] date = {NEW};
		Boards.Server server = serve(exchange -> Boards.Server.send(exchange,
				Boards.zip("{\"name\": \"Drums\"}", false, date[0] == NEW ? "new" : "older"), "application/zip", date[0]));
		MainActivity activity = view(server.url("/d.zip"));
		assertEquals("Drums;", rows(activity));
		assertEquals("new;", clips(activity, 0));
		date[0] = OLD;
		// An OLD download is not newer than the stored NEW, so the screen asks before overwriting.
		activity = view(server.url("/d.zip"));
		assertEquals("Existing soundboard|Drums exists and is not older. Overwrite it?", Boards.dialogText());
		// Declining keeps the stored clips.
		Boards.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Boards.idle(activity.loader);
		assertEquals("new;", clips(activity, 0));
		activity = view(server.url("/d.zip"));
		// Confirming replaces them with the older download.
		Boards.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Boards.idle(activity.loader);
		assertEquals("Drums;", rows(activity));
		assertEquals("older;", clips(activity, 0));
	}
	
	@Test
	public void startUpdatesBoardsWithUrlFromNewerDownload() throws Exception
	{
		Boards.Server server = serve(exchange -> Boards.Server.send(exchange,
				Boards.zip("{\"name\": \"" + exchange.getRequestURI().getPath().substring(1) + "\"}", false, "new"), "application/zip", NEW));
		// A and B have URLs and lastUpdate 1, so the NEW download on start is newer and replaces
		// them. C has no URL and keeps its clip.
		Boards.store("A", 1, server.url("/A"), "old");
		Boards.store("B", 1, server.url("/B"), "old");
		Boards.store("C", 1, null, "old");
		MainActivity activity = Boards.main(null).get();
		assertEquals("A;B;C;", rows(activity));
		assertEquals("new;", clips(activity, 0));
		assertEquals("new;", clips(activity, 1));
		assertEquals("old;", clips(activity, 2));
	}
	
	@Test
	public void rowMenuUpdatesAndDeletesAfterAsking() throws Exception
	{
		String[] clip = {"old", NEW};
		Boards.Server server = serve(exchange -> Boards.Server.send(exchange, Boards.zip("{\"name\": \"A\"}", false, clip[0]), "application/zip", clip[1]));
		// A is stored with NEW's seconds. Board "0" sorts before A, so row 0 is "0", which has no
		// URL.
		Boards.store("A", 1797415200L, server.url("/A"), "old");
		Boards.store("0", 1, null, "x");
		MainActivity activity = Boards.main(null).get();
		ListView list = activity.listView;
		View row = list.getAdapter().getView(0, null, list);
		MainActivity.SoundboardAdapter.ViewHolder holder = (MainActivity.SoundboardAdapter.ViewHolder) row.getTag();
		// Row 0 is "0"; with no URL, its update button is disabled.
		assertFalse(holder.updateButton.isEnabled());
		holder.menuButton.performClick();
		holder.deleteButton.performClick();
		Boards.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Boards.idle(activity.loader);
		// A's row reuses the deleted row's view.
		list.getAdapter().getView(0, row, list);
		assertTrue(holder.updateButton.isEnabled());
		holder.menuButton.performClick();
		Boards.idle(activity.loader);
		assertEquals(View.VISIBLE, holder.updateButton.getVisibility());
		assertEquals(View.VISIBLE, holder.deleteButton.getVisibility());
		// While the row menu is open, the menu button shows the close icon.
		assertEquals(R.drawable.ic_baseline_close_24, shadowOf(((android.widget.ImageButton) holder.menuButton).getDrawable()).getCreatedFromResId());
		clip[0] = "newer";
		// The server now answers with a later date and a new clip, so the update counts as newer.
		clip[1] = "Thu, 17 Dec 2026 10:00:00 GMT";
		holder.updateButton.performClick();
		Boards.idle(activity.loader);
		// A finished update closes the row's menu.
		assertFalse(holder.selected);
		assertEquals("newer;", clips(activity, 0));
		holder.menuButton.performClick();
		holder.deleteButton.performClick();
		assertEquals("Confirm|Delete the soundboard A?", Boards.dialogText());
		Boards.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Boards.idle(activity.loader);
		assertEquals("", rows(activity));
		// Deleting A removes its stored JSON entry and its folder.
		assertEquals("{}", stored("A").toString());
		assertFalse(new File(activity.getExternalFilesDir(null), "A").exists());
	}
	
	@Test
	public void menuOpensSettingsAndRowOpensBoard() throws Exception
	{
		Boards.store("A", 1, null, "a");
		MainActivity activity = Boards.main(null).get();
		androidx.appcompat.view.menu.MenuBuilder menu = (androidx.appcompat.view.menu.MenuBuilder) ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		// Item 0 of the toolbar menu starts SettingsActivity.
		menu.performItemAction(menu.getItem(0), 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ListView list = activity.listView;
		list.getAdapter().getView(0, null, list).findViewById(R.id.listElement).performClick();
		Intent board = shadowOf(activity).getNextStartedActivity();
		// Tapping a row starts SoundboardActivity with the board's JSON in the SoundboardElement
		// extra.
		assertEquals(SoundboardActivity.class.getName(), board.getComponent().getClassName());
		assertNotNull(board.getStringExtra("SoundboardElement"));
	}
	
	@Test
	public void storageUpdateRenamesClipsToHashedNamesWithProgress() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// STORAGE_VER 0 makes the next start rename clips stored under their plain names.
		app.getSharedPreferences("Soundboards_storage", 0).edit().putInt("STORAGE_VER", 0).commit();
		for (String name : new String[]{"Old", "Two"})
		{
			File audio = new File(app.getExternalFilesDir(null), name + "/audio");
			audio.mkdirs();
			new FileOutputStream(new File(audio, "Kick drum.mp3")).close();
			new FileOutputStream(new File(audio, "Snare.mp3")).close();
			app.getSharedPreferences("Soundboards", 0).edit().putString(name, "{\"manifest\": {\"name\": \"" + name + "\"}}").commit();
		}
		// An audio entry that is no folder cannot be listed.
		new File(app.getExternalFilesDir(null), "Three").mkdirs();
		new FileOutputStream(new File(app.getExternalFilesDir(null), "Three/audio")).close();
		MainActivity activity = Boards.main(null).get();
		// The start shows a progress dialog titled "Audio Storage Update" while the renaming runs.
		assertTrue(Boards.dialogText().startsWith("Audio Storage Update|Optimiz"));
		android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
		String completed = null;
		// The renaming runs on another thread, so the loop sleeps for real time, up to 400 × 20
		// ms, until loader is set. Along the way it records notification 1 once the dialog reports
		// completion.
		for (int i = 0; i < 400 && activity.loader == null; i++)
		{
			Thread.sleep(20);
			Boards.idle(null);
			if (completed == null && Boards.dialogText().endsWith("|Optimization completed"))
			{
				android.app.Notification notification = shadowOf(notifications).getNotification(1);
				completed = notification.getChannelId() + " " + notification.extras.getString(android.app.Notification.EXTRA_TEXT);
			}
		}
		Boards.idle(activity.loader);
		assertEquals("download_notification Optimization completed", completed);
		// Once the renaming is done, the storage version is 1, so it will not run again.
		assertEquals(1, app.getSharedPreferences("Soundboards_storage", 0).getInt("STORAGE_VER", 0));
		assertEquals("", Boards.dialogText());
		// Three has no stored entry and is not listed; Old and Two are.
		assertEquals("Old;Two;", rows(activity));
		assertEquals("Kick drum;Snare;", clips(activity, 1));
		// Two's Kick drum.mp3 now sits under its hashed name.
		assertTrue(new File(app.getExternalFilesDir(null), "Two/audio/" + "Kick drum.mp3".hashCode() + ".mp3").exists());
	}
}
