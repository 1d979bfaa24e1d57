package ac.soundboard;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: makes board zips and runs the app's threads. */
public final class Boards
{
	/** A zip with manifest (null leaves it out), one mp3 of size bytes per clip name, and an icon. */
	public static byte[] zip(String manifest, boolean icon, String... clips) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			if (manifest != null)
			{
				zip.putNextEntry(new ZipEntry("manifest.json"));
				zip.write(manifest.getBytes());
			}
			for (String clip : clips)
			{
				zip.putNextEntry(new ZipEntry("audio/" + clip + ".mp3"));
				zip.write(new byte[1600 + clip.length()]);
			}
			if (icon)
			{
				zip.putNextEntry(new ZipEntry("icon.png"));
				android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888);
				bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, zip);
			}
		}
		return bytes.toByteArray();
	}
	
	public static File file(byte[] zip) throws IOException
	{
		File file = File.createTempFile("board", ".zip");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(zip);
		}
		return file;
	}
	
	/** Stores a board through the store's own import, as a download of that date would. */
	public static void store(String name, long lastUpdate, String url, String... clips) throws IOException
	{
		new SoundboardStore(RuntimeEnvironment.getApplication()).importZip(
				zip("{\"name\": \"" + name + "\"}", true, clips), lastUpdate, url, "Og==", null, null, null, true, true);
	}
	
	public static ActivityController<MainActivity> main(Intent intent)
	{
		if (intent == null) intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle(controller.get().loader);
		return controller;
	}
	
	/** Runs the main looper and the store's looper until neither has work left. */
	public static void idle(SoundboardStore store)
	{
		for (int i = 0; i < 6; i++)
		{
			ShadowLooper.idleMainLooper();
			if (store != null) shadowOf(store.handler.getLooper()).idle();
		}
		ShadowLooper.idleMainLooper();
	}
	
	public static AlertDialog dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
	
	/** The title and message of the latest dialog, or "" when none is showing. */
	public static String dialogText()
	{
		AlertDialog dialog = dialog();
		if (dialog == null || !dialog.isShowing()) return "";
		TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
		TextView message = dialog.findViewById(android.R.id.message);
		return (title == null ? "" : title.getText()) + "|" + (message == null ? "" : message.getText());
	}
	
	/** An HTTP server on 127.0.0.1 that answers with the given handler and logs the requests. */
	public static final class Server
	{
		public final HttpServer server;
		public final List<String> requests = new ArrayList<>();
		
		public interface Answer
		{
			void answer(HttpExchange exchange) throws IOException;
		}
		
		public Server(Answer answer) throws IOException
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
				answer.answer(exchange);
				exchange.close();
			});
			server.start();
		}
		
		public String url(String path)
		{
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}
		
		/** Answers 200 with the zip as application/zip, last modified at the given time. */
		public static void send(HttpExchange exchange, byte[] zip, String type, String lastModified) throws IOException
		{
			exchange.getResponseHeaders().add("Content-Type", type);
			exchange.getResponseHeaders().add("Last-Modified", lastModified);
			exchange.sendResponseHeaders(200, zip.length);
			exchange.getResponseBody().write(zip);
		}
	}
}
