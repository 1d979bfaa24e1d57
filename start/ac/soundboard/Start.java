package ac.soundboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: launches MainActivity as the launcher does, or with a view
 * intent (-Dargs="view PATH|URL") or a send intent (-Dargs="send PATH..."), runs the main thread
 * and the store's thread until idle, prints what the screen shows and writes target/screen.png.
 * -Dserve=DIR serves DIR's zips on http://127.0.0.1:${port} (default 8080) for web links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// Installed before the activity is built, so the media store provider and media info
		// provider already exist when the app first uses them.
		HostStandIns.install();
		if (!System.getProperty("serve", "").isEmpty()) serve(new File(System.getProperty("serve")));
		// With no args the split yields one empty string, so args[0] is "" and the launcher intent
		// is chosen.
		String[] args = System.getProperty("args", "").trim().split("\\s+");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (args[0].equals("view"))
		{
			// Only http and https links are kept as they are; anything else is taken as a local
			// path, made absolute so the file URI does not depend on the working directory.
			Uri uri = args[1].matches("^https?://.*") ? Uri.parse(args[1]) : Uri.fromFile(new File(args[1]).getAbsoluteFile());
			intent.setAction(Intent.ACTION_VIEW).setData(uri);
		}
		else if (args[0].equals("send"))
		{
			// "send a.zip b.zip" gives three args, so more than one path picks
			// ACTION_SEND_MULTIPLE; "send" alone leaves the clip null.
			intent.setAction(args.length > 2 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND).setType("application/zip");
			ClipData clip = null;
			for (int i = 1; i < args.length; i++)
			{
				Uri uri = Uri.fromFile(new File(args[i]).getAbsoluteFile());
				if (clip == null) clip = ClipData.newRawUri("zip", uri);
				else clip.addItem(new ClipData.Item(uri));
			}
			intent.setClipData(clip);
		}
		else intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start and resume and makes it visible before
		// idling.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle(activity);
		show(activity);
	}
	
	/** Runs the main looper and the store's looper until neither has work left. */
	public static void idle(MainActivity activity) throws InterruptedException
	{
		// At most 50 rounds of about 20 ms sleep each, so a store that never settles ends the wait
		// instead of hanging.
		for (int i = 0; i < 50; i++)
		{
			ShadowLooper.idleMainLooper();
			// While the activity has no loader only the main looper is drained.
			Looper store = activity.loader == null ? null : activity.loader.handler.getLooper();
			if (store != null) shadowOf(store).idle();
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			// The i > 2 guard forces at least four rounds, so work posted after an early idle
			// check is still run before stopping.
			if (shadowOf(Looper.getMainLooper()).isIdle() && (store == null || shadowOf(store).isIdle()) && i > 2) break;
		}
	}
	
	public static void show(Activity activity) throws Exception
	{
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			System.out.println("== toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so layout must already have run for the
		// screenshot to have any area.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing())
		{
			View window = dialog.getWindow().getDecorView();
			// Alpha 100 of 255 dims the screen; the dialog is then centred, e.g. a 1080 wide root
			// and an 800 wide dialog give an offset of 140.
			canvas.drawARGB(100, 0, 0, 0);
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: target/screen.png");
	}
	
	/** Prints the text of every shown text view below view. */
	public static void print(View view, String indent)
	{
		// A view that is not visible hides its whole subtree, so none of its text is printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
	}
	
	/** Serves dir's files as application/zip, with Last-Modified from each file's time. */
	public static void serve(File dir) throws Exception
	{
		// The port comes from the "port" property, default 8080; only the loopback address is
		// bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("port", 8080)), 0);
		// HTTP date format in GMT; the English locale keeps day and month names independent of the
		// host locale.
		SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		server.createContext("/", exchange -> {
			// The request path is resolved under dir; a missing file or a directory gets 404 with
			// no body (length -1).
			File file = new File(dir, exchange.getRequestURI().getPath());
			if (!file.isFile()) exchange.sendResponseHeaders(404, -1);
			else
			{
				exchange.getResponseHeaders().add("Content-Type", "application/zip");
				exchange.getResponseHeaders().add("Last-Modified", format.format(new Date(file.lastModified())));
				// The announced length equals the file's size, matching the bytes written next.
				exchange.sendResponseHeaders(200, file.length());
				exchange.getResponseBody().write(Files.readAllBytes(file.toPath()));
			}
			// Closing here ends the exchange on both the 404 and the 200 path.
			exchange.close();
		});
		server.start();
	}
}
